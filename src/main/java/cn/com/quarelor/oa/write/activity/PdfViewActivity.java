/*
 * Displays one file as PDF pages: prepare hides the action, slide and top bars and starts a
 * background open of the file's temp copy into a SplitePdf. On success the main thread wraps it in
 * a MuPDFPageAdapter for the reader view; on failure it toasts and finishes. The destroyed flag
 * keeps a late open from being bound to a finished screen.
 */
package cn.com.quarelor.oa.write.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.tools.SplitePdf;

import com.artifex.mupdfdemo.MuPDFCore;

public class PdfViewActivity extends BaseActivity {
    private SplitePdf splitePdf;
    private MuPDFPageAdapter adapter;
    /**
     * Set in onDestroy and read in onPostExecute, both on the main thread, so an open that
     * finishes after destruction is cleared instead of shown.
     */
    private boolean destroyed;

    @Override
    public void prepare() {
        viewFlag = true;
        findViewById(R.id.actionBar).setVisibility(View.GONE);
        findViewById(R.id.slideBar).setVisibility(View.GONE);
        if (findViewById(R.id.ll_top_bar) != null) {
            findViewById(R.id.ll_top_bar).setVisibility(View.GONE);
        }
        magnifiterViewGroup.initView(fileObj.getMode());
        initPdf();
        if (findViewById(R.id.water) != null)
            findViewById(R.id.water).setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through onBack, which finishes the activity; other keys
        // reach the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onBack() {
        super.onBack();
        getActivity().finish();
    }

    @Override
    public void prepareToolBar() {

    }

    private void initPdf() {
        AsyncTask<Object, Void, Boolean> task = new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                // Runs off the main thread; any exception while opening becomes false.
                return doOpenPDF();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    if (destroyed) {
                        splitePdf.clear();
                        return;
                    }
                    SplitePdf.PdfModel model = splitePdf.findCore(0);
                    // Only the first core is checked; one page or fewer fixes the label to "1/1".
                    if (model.core.countPages() <= 1) {
                        pageTextView.setText("1/1");
                    }
                    adapter = new MuPDFPageAdapter(PdfViewActivity.this, splitePdf);
                    readerView.setAdapter(adapter);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (downLoadDialog != null)
                                downLoadDialog.dismiss();
                        }
                    }, 1000);
                } else {
                    Toast.makeText(PdfViewActivity.this, getString(R.string.oa_read_true_fail), Toast.LENGTH_SHORT).show();
                    finish();
                    downLoadDialog.dismiss();
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets this open run beside other AsyncTasks rather than queue on the
        // serial default.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean doOpenPDF() {
        try {
            MuPDFCore core = new MuPDFCore(this, fileObj.getTempFile());
            splitePdf = new SplitePdf();
            // Exactly one core is appended, so findCore(0) in the callback refers to this file.
            splitePdf.appendPdf(core, "", "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The adapter is non-null only if the open finished before destruction; otherwise the
        // callback clears splitePdf itself.
        if (adapter != null)
            adapter.close();
    }
}
