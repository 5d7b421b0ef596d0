/*
 * Opens a handwritten-annotation document in one of several modes chosen by the "type" intent
 * extra, loads its pages into either a PageAdapter of stored or blank pages or a MuPDF-backed
 * adapter, and wires the toolbar for saving, submitting, returning or forwarding it. prepare picks
 * the load path: a local note folder read by readZipFile, a PDF or packed file resolved by
 * downloadPdf and opened by initPdf, or a JSON strokes file parsed by readTrueFile before its PDF
 * is fetched. Stroke data lives in the ToolBox shape cache keyed by getHashId(). showAttach reads
 * that cache to draw attachment widgets, and the save, submit and forward paths serialize it.
 * Heavy reads run on worker threads and hand UI work back through handler.post or runOnUiThread.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.TwActionMoreBuilder;
import cn.com.quarelor.oa.widgets.TwActionMoreBuilder.ActionMore;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.adapter.PageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.model.FileObject.ContentPage;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.util.TrueZipUtil;
import cn.com.quarelor.word.widget.RecordWidget;

import com.artifex.mupdfdemo.MuPDFCore;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrueActivity extends BaseActivity {
    /**
     * Built for notes whose stored mode is 9 and for new blank notes. The add-page handler checks
     * this adapter before pdfAdapter.
     */
    private PageAdapter adapter;
    /**
     * MuPDF-backed adapter built by initPdf or readZipFile. onDestroy closes it.
     */
    private MuPDFPageAdapter pdfAdapter;
    /**
     * Set by readTrueFile when any page of the loaded JSON holds at least one shape. saveTrueFile
     * then forwards without passing the local PDF path.
     */
    private boolean signFlag;
    /**
     * Copy of the "type" intent extra, read in prepare. 0 opens a local note folder or a new note,
     * 1 and 5 open the file named by "url", and 2 reads a JSON strokes file. It also steers
     * showSaveBtn and saveTrue.
     */
    private int type;

    @Override
    public void showSaveBtn() {
        super.showSaveBtn();
        // Type 5, and viewFlag with any other type, enter this branch but change nothing further
        // here.
        if (type == 2 || viewFlag || type == 5) {
            if (type == 2) {
                // For type 2 the sign, process and text-input tools are removed.
                findViewById(R.id.showSign).setVisibility(View.GONE);
                findViewById(R.id.view_process).setVisibility(View.GONE);
                findViewById(R.id.input_edit).setVisibility(View.GONE);
                TextView btn = (TextView) findViewById(R.id.forward);
                TextView commonBtn = (TextView) findViewById(R.id.commonBtn);
                // With either btn_mode value, the forward button is hidden and commonBtn is shown
                // as "Forward". It calls saveTrueFile(false), which opens the forward screen
                // without uploading anything.
                SharedPreferences sp = getSharedPreferences("oa_preference", MODE_PRIVATE);
                if (sp.getInt("btn_mode", 0) == 1) {
                    btn.setVisibility(View.GONE);
                    commonBtn.setVisibility(View.VISIBLE);
                    commonBtn.setText("转发");
                    commonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveTrueFile(false);
                        }
                    });
                } else {
                    btn.setVisibility(View.GONE);
                    commonBtn.setVisibility(View.VISIBLE);
                    commonBtn.setText("转发");
                    commonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveTrueFile(false);
                        }
                    });
                }

                // The "view" extra sets the second button's label: "1" shows "Submit" and "2"
                // shows "Return". saveTrue later compares that label text to choose deleteTrueFile
                // over uploading. Views "2" and "0" also hide the reading and editing tools.
                if ("1".equals(getIntent().getStringExtra("view"))) {
                    ((TextView) findViewById(R.id.button2)).setText("提交");
                } else if ("2".equals(getIntent().getStringExtra("view"))) {
                    ((TextView) findViewById(R.id.button2)).setText("退回");
                    findViewById(R.id.read).setVisibility(View.GONE);
                    findViewById(R.id.normal_edit).setVisibility(View.GONE);
                    findViewById(R.id.earse).setVisibility(View.GONE);
                    findViewById(R.id.undo).setVisibility(View.GONE);
                } else if ("0".equals(getIntent().getStringExtra("view"))) {
                    findViewById(R.id.read).setVisibility(View.GONE);
                    findViewById(R.id.normal_edit).setVisibility(View.GONE);
                    findViewById(R.id.earse).setVisibility(View.GONE);
                    findViewById(R.id.undo).setVisibility(View.GONE);
                }
            }
        } else {
            //初始化加页相关
            findViewById(R.id.add_new).setVisibility(View.GONE);
            findViewById(R.id.edit_move).setVisibility(View.GONE);
            findViewById(R.id.button2).setVisibility(View.GONE);
            // Tapping calls combine() first. After the user confirms, a ContentPage keyed by the
            // MD5 of the current time in milliseconds is appended.
            findViewById(R.id.add_new).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    combine();
                    new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention)
                            .setMessage(R.string.oa_add_new_page)
                            .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (adapter != null) {
                                        adapter.addItem(new ContentPage(TrueManager.Md5String(String.valueOf(System
                                                .currentTimeMillis()))));
                                        adapter.notifyDataSetChanged();
                                        // getCount() - 1 is the index of the page just appended.
                                        // With 3 pages before the add, the reader jumps to index
                                        // 3.
                                        readerView.setDisplayedViewIndex(adapter.getCount() - 1);
                                    } else if (pdfAdapter != null) {
                                        pdfAdapter.addItem(new ContentPage(TrueManager.Md5String(String.valueOf(System
                                                .currentTimeMillis()))));
                                        pdfAdapter.notifyDataSetChanged();
                                        readerView.setDisplayedViewIndex(pdfAdapter.getCount() - 1);
                                    }
                                }
                            }).setNegativeButton(R.string.oa_cancel, null).create().show();
                }
            });
        }
    }

    @Override
    public void showAttach(final int page) {
        MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                // The cache is looked up per document through getHashId(), so each loaded document
                // has its own page histories.
                final ShapeCache shapeCache = ToolBox.getInstance().getShapeCache(getHashId());
                ShapesHistory his = shapeCache.get(page - 1);
                if (his == null) {
                    // The worker stays in this loop until another thread stores the entry. The
                    // sleep only spaces out the checks.
                    while (shapeCache.get(page - 1) == null) {
                        try {
                            Thread.currentThread().sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    his = shapeCache.get(page - 1);
                }
                if (his != null) {
                    while (shapeCache.get(page - 1) == null) {
                        try {
                            Thread.currentThread().sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    final ShapesHistory finalHistory = shapeCache.get(page - 1);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Old widgets are cleared first so switching pages does not stack
                            // attachments from earlier pages.
                            recordLayout.removeAllViews();
                            List<MoveAttach> attachs = finalHistory.getAttachShapes();
                            OnClickListener listener = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showAttachDialog(finalHistory, v);
                                }
                            };
                            if (attachs.size() > 0) {
                                for (MoveAttach attach : attachs) {
                                    // Each MoveAttach gets a RecordWidget. A click on it opens
                                    // showAttachDialog for this page's history and the clicked
                                    // view.
                                    RecordWidget widget = new RecordWidget(getApplicationContext(), attach, listener);
                                    recordLayout.addView(widget);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void prepare() {

        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
            if (type == 0) {
                // When fileObj reports type 1, the folder named by its folder id must exist under
                // FileUtil.getTurePath(), otherwise the screen closes with a toast. The folder is
                // read on a new thread, and any exception ends in readError.
                if (fileObj.getType() == 1) {
                    final File folder = new File(FileUtil.getTurePath(), fileObj.getFolderId());

                    if (!folder.exists()) {
                        Utils.showToast(getString(R.string.oa_file_not_exist), TrueActivity.this);
                        finish();
                        return;
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                readZipFile(folder);
                            } catch (Exception e) {
                                readError();
                            }
                        }
                    }).start();
                } else {
                    // Otherwise a new note starts with a single page keyed by the MD5 of the
                    // current milliseconds, so the counter reads "1/1".
                    List<ContentPage> pages = new ArrayList<ContentPage>();
                    pages.add(new ContentPage(TrueManager.Md5String(String.valueOf(System.currentTimeMillis()))));
                    adapter = new PageAdapter(TrueActivity.this, pages);
                    pageTextView.setText("1/" + adapter.getCount());
                    magnifiterViewGroup.initView(fileObj.getMode());
                    readerView.setAdapter(adapter);
                }
            } else if (type == 1) {
                // Types 1 and 5 hide the editing bars and resolve the "url" extra through
                // downloadPdf. Type 5 also hides the action bar and the add-page button.
                if (mTopEditBar != null) {
                    mTopEditBar.setVisibility(View.GONE);
                }
                if (slideBar != null) {
                    slideBar.setVisibility(View.GONE);
                }
                String pdfUrl = getIntent().getStringExtra("url");
                downloadPdf(pdfUrl);
            } else if (type == 5) {
                if (mTopEditBar != null) {
                    mTopEditBar.setVisibility(View.GONE);
                }
                if (slideBar != null) {
                    slideBar.setVisibility(View.GONE);
                }
                findViewById(R.id.actionBar).setVisibility(View.GONE);
                findViewById(R.id.add_new).setVisibility(View.GONE);
                String pdfUrl = getIntent().getStringExtra("url");
                downloadPdf(pdfUrl);
            } else if (type == 2) {
                if (mTopEditBar != null) {
                    mTopEditBar.setVisibility(View.GONE);
                }
                if (slideBar != null) {
                    slideBar.setVisibility(View.GONE);
                }
                // Type 2 treats "url" as a local JSON strokes file.
                readTrueFile(getIntent().getStringExtra("url"));
            }

            // viewFlag is assigned only after the load calls above. initPdf may already have run
            // showSaveBtn synchronously, and showSaveBtn runs again here when viewFlag is false.
            // View "0" replaces the action bar with a Forward button.
            viewFlag = "0".equals(getIntent().getStringExtra("view"));
            if (viewFlag) {
                findViewById(R.id.actionBar).setVisibility(View.GONE);
                TextView button = (TextView) findViewById(R.id.commonBtn);
                button.setText("转发");
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveTrueFile(false);
                    }
                });
            } else {
                showSaveBtn();
            }
        }

        // Applied after every intent branch, including when no intent is present.
        findViewById(R.id.form_edit).setVisibility(View.GONE);
        findViewById(R.id.btn_temp_save).setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pdfAdapter != null) {
            pdfAdapter.close();
        }
        ToolBox.getInstance().setAttach(false);
    }

    /**
     * Resolves a path or URL to a local file for initPdf. An existing local path is used as is.
     * Otherwise the last path segment names a file under FileUtil.getBasePath(), which is reused
     * if present and downloaded with a progress dialog if not. An empty argument shows a toast and
     * finishes.
     */
    private void downloadPdf(String pdfUrl) {
        if (TextUtils.isEmpty(pdfUrl)) {
            Utils.showToast(getString(R.string.oa_file_not_exist), TrueActivity.this);
            finish();
        } else {
            File trueFile = new File(pdfUrl);
            if (trueFile.exists()) {
                TrueActivity.this.fileObj.setTempFile(trueFile.getAbsolutePath());
                initPdf();
            } else {
                final String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1, pdfUrl.length());
                final File downloadFile = new File(FileUtil.getBasePath(), fileName);
                if (!downloadFile.exists()) {
                    FileItem fileItem = new FileItem();
                    fileItem.setPath(pdfUrl);
                    fileItem.setFileType(2);
                    // Download failure or cancel closes the screen. A finished download whose file
                    // is still missing finishes and also calls readError.
                    new TwDownloadDialogBuilder(TrueActivity.this).setFinishListener(new DownloadCallback() {
                        @Override
                        public void downloadFinish(FileItem fileItem) {
                            if (downloadFile.exists()) {
                                fileObj.setTempFile(downloadFile.getAbsolutePath());
                                initPdf();
                            } else {
                                finish();
                                readError();
                            }

                        }

                        @Override
                        public void downloadFail(FileItem fileItem) {
                            finish();
                        }

                        @Override
                        public void cancelDownload() {
                            finish();
                        }
                    }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
                } else {
                    // A previously downloaded copy with the same file name is opened without
                    // contacting the server.
                    fileObj.setTempFile(downloadFile.getAbsolutePath());
                    initPdf();
                }
            }
        }
    }

    @Override
    protected void onBack() {
        super.onBack();
        if (fileObj.getType() == 1) {
            saveNote();
        } else {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so onBack alone decides whether and when the
        // screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a non-cancelable spinner and writes the strokes for getHashId() back into the note
     * folder on the thread pool. The screen finishes on the UI thread whatever the result.
     */
    private void saveNote() {
        final Dialog saveDialog = new TwDialogBuilder(this).setTitle(R.string.oa_attention).setMessage(R.string.word_saving).setRotate()
                .setCancelable(false).create();
        saveDialog.show();
        AsyncTask<Object, Void, String> saveTask = new AsyncTask<Object, Void, String>() {

            @Override
            protected String doInBackground(Object... params) {
                String s = "";
                try {
                    // Exceptions are swallowed so the empty default result signals failure to
                    // onPostExecute.
                    s = TrueZipUtil.saveTrueFile(getHashId(), fileObj.getFolderId());
                } catch (Exception e) {
                }
                return s;
            }

            protected void onPostExecute(String result) {
                if (saveDialog.isShowing())
                    saveDialog.dismiss();
                // An empty result shows a failure toast, but the screen still closes.
                if (TextUtils.isEmpty(result)) {
                    Utils.showToast(getString(R.string.oa_file_save_fail), getActivity());
                }
                finish();
            }

        };
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void saveTrue() {
        if (type == 2) {
            if ("退回".equals(((TextView) findViewById(R.id.button2)).getText().toString())) {
                deleteTrueFile();
            } else {
                saveTrueFile(true);
            }
        } else {
            if (fileObj.getType() == 1) {
                saveNote();
            } else {
                final Dialog saveDialog = new TwDialogBuilder(this).setTitle(R.string.word_to_save)
                        .setMessage(R.string.word_saving).setRotate().setCancelable(false).create();
                saveDialog.show();
                AsyncTask<Object, Void, String> saveTask = new AsyncTask<Object, Void, String>() {

                    @Override
                    protected String doInBackground(Object... params) {
                        String s = "";
                        try {
                            // Any exception leaves s empty, which onPostExecute treats as failure,
                            // keeping the screen open.
                            s = TrueZipUtil.zipTrueFile(getHashId());
                        } catch (Exception e) {
                        }
                        return s;
                    }

                    protected void onPostExecute(String result) {
                        if (saveDialog.isShowing())
                            saveDialog.dismiss();
                        // A non-empty zip path goes back to the caller with result code 1 in the
                        // "path" extra.
                        if (!TextUtils.isEmpty(result)) {
                            Intent intent = new Intent();
                            intent.putExtra("path", result);
                            setResult(1, intent);
                            finish();
                        } else {
                            Utils.showToast(getString(R.string.oa_gen_true_fail), getActivity());
                        }
                    }

                };
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Branches on the extension of fileObj's temp file, compared case-insensitively. A .true
     * package is unzipped on the executor and loaded with readZipFile. A .pdf is opened directly
     * on the calling thread. Any other extension does nothing.
     */
    private void initPdf() {
        final String pdfPath = TrueActivity.this.fileObj.getTempFile();
        if (pdfPath.toLowerCase().endsWith(".true")) {
            Utils.showToast(getString(R.string.oa_parse_true), TrueActivity.this);
            MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
                @Override
                public void run() {
                    File file = new File(pdfPath);
                    try {
                        FileObject fileObject = ToolBox.getInstance().getFileObject();
                        // The folder id and the unzip target both use the MD5 of the file name, so
                        // the same file name always maps to the same folder id.
                        fileObject.setFolderId(Md5.encode(file.getName()));
                        File zipFile = TrueZipUtil.unZipTrueFile(file, Md5.encode(file.getName()));
                        readZipFile(zipFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showToast(getString(R.string.oa_parse_true_fail), getActivity());
                                finish();
                            }
                        });
                    }
                }
            });
        } else if (pdfPath.toLowerCase().endsWith(".pdf")) {
            try {
                magnifiterViewGroup.initView(fileObj.getMode());
                // The PDF is wrapped in a SplitePdf, with two empty string arguments, before the
                // page adapter is built.
                MuPDFCore core = new MuPDFCore(TrueActivity.this, fileObj.getTempFile());
                SplitePdf splitePdf = new SplitePdf();
                splitePdf.appendPdf(core, "", "");
                pdfAdapter = new MuPDFPageAdapter(TrueActivity.this, splitePdf);
                // If the stored page list is longer than the PDF, the adapter count is raised to
                // match. A 3-page PDF with 5 stored pages reports 5, and the counter reads "1/5".
                int pdfCount = pdfAdapter.getCount();
                if (ToolBox.getInstance().getFileObject().getPages() != null
                        && pdfCount < ToolBox.getInstance().getFileObject().getPages().size()) {
                    pdfCount = ToolBox.getInstance().getFileObject().getPages().size();
                    pdfAdapter.setCount(pdfCount);
                }
                pageTextView.setText("1/" + pdfAdapter.getCount());
                readerView.setAdapter(pdfAdapter);
                // Attachments for page 1 are requested before buttons are set up. showAttach does
                // its waiting off the UI thread.
                showAttach(1);
                showSaveBtn();
            } catch (Exception e) {
                readError();
            }
        }
    }

    /**
     * Parses the content file of an unpacked folder into the ToolBox FileObject on the calling
     * worker thread, then builds the adapter on the UI thread. Exceptions from readContentFile
     * propagate to the caller.
     */
    private void readZipFile(File zipFile) throws Exception {
        TrueZipUtil.readContentFile(zipFile);
        handler.post(new Runnable() {

            @Override
            public void run() {
                FileObject obj = ToolBox.getInstance().getFileObject();
                magnifiterViewGroup.initView(obj.getMode());
                // Mode 9 renders stored pages through PageAdapter. Mode 10 opens the PDF at
                // obj.getTempFile() through MuPDF with the same page-count padding as initPdf. Any
                // other mode closes the screen with a parse-failure toast.
                if (obj.getMode() == 9) {
                    adapter = new PageAdapter(getActivity(), obj.getPages());
                    pageTextView.setText("1/" + adapter.getCount());
                    readerView.setAdapter(adapter);
                    showSaveBtn();
                    showAttach(1);
                } else if (obj.getMode() == 10) {
                    try {
                        MuPDFCore core = new MuPDFCore(getActivity(), obj.getTempFile());
                        SplitePdf splitePdf = new SplitePdf();
                        splitePdf.appendPdf(core, "", "");
                        pdfAdapter = new MuPDFPageAdapter(getActivity(), splitePdf);
                        int pdfCount = pdfAdapter.getCount();
                        if (ToolBox.getInstance().getFileObject().getPages() != null
                                && pdfCount < ToolBox.getInstance().getFileObject().getPages().size()) {
                            pdfCount = ToolBox.getInstance().getFileObject().getPages().size();
                            pdfAdapter.setCount(pdfCount);
                        }
                        pageTextView.setText("1/" + pdfAdapter.getCount());
                        readerView.setAdapter(pdfAdapter);
                        showSaveBtn();
                        showAttach(1);
                    } catch (Exception e) {
                        Utils.showToast(getString(R.string.oa_parse_true_fail), getActivity());
                        finish();
                    }
                } else {
                    Utils.showToast(getString(R.string.oa_parse_true_fail), getActivity());
                    finish();
                }
            }
        });

    }

    private void readError() {
        // Posted to the UI thread because callers run on worker threads. After the toast,
        // MyApplication.exit() is called instead of finishing only this activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrueActivity.this, getString(R.string.oa_read_file_error), Toast.LENGTH_SHORT).show();
                MyApplication.exit();
            }
        });
    }

    @Override
    protected void addMoreListener(View more) {
        // Each tap calls combine() first, then shows a drop-down anchored to the tapped view.
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                combine();
                new TwActionMoreBuilder(getActivity()).bindAction(new ActionMore() {

                    @Override
                    public String[] getItems() {
                        return new String[]{getString(R.string.oa_audio), getString(R.string.oa_video), getString(R.string.oa_picture)};
                    }

                    @Override
                    public String getTitle() {
                        return null;
                    }

                    @Override
                    public int getDrawable() {
                        return 0;
                    }

                    @Override
                    public OnItemClickListener getItemListener() {
                        return new OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Positions follow the order returned by getItems(): 0 records
                                // audio, 1 records video, 2 picks a picture. Reordering one list
                                // requires reordering the other.
                                switch (position) {
                                    case 0:
                                        toRecord();
                                        break;
                                    case 1:
                                        toVideo();
                                        break;
                                    case 2:
                                        pickImage();
                                        break;
                                }
                            }
                        };
                    }
                }).showAsDropDown(v);
            }
        });
    }

    private void pickImage() {
        // Index 0 of the list is the gallery. Any other index, which here is the camera item,
        // takes a photo.
        new TwDialogBuilder(this).setTitle(R.string.word_add_pic)
                .setItems(new String[]{getString(R.string.word_albrum), getString(R.string.oa_camera)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            doPickPhotoFromGallery();
                        } else {
                            doTakePhoto();
                        }
                    }
                }).create().show();
    }

    /**
     * Parses a JSON object with "pdfurl" and a "pages" array of {"page", "datas"} entries into one
     * ShapesHistory per page in the shape cache, then downloads the PDF it names. With no local
     * file it goes straight to the "pdfurl" intent extra. Any read or parse error ends in
     * readError.
     */
    private void readTrueFile(String localFile) {
        if (TextUtils.isEmpty(localFile)) {
            downloadPdf(getIntent().getStringExtra("pdfurl"));
            return;
        }

        InputStreamReader ins = null;
        try {
            ins = new InputStreamReader(new FileInputStream(new File(localFile)));
            BufferedReader br = new BufferedReader(ins);
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are trimmed and joined without separators before JSON parsing, so line
                // breaks inside the file do not matter.
                sb.append(line.trim());
            }
            br.close();

            String data = sb.toString();
            JSONObject jsonObject = new JSONObject(data);
            JSONArray array = jsonObject.getJSONArray("pages");
            // Stroke coordinates are scaled by screen width over 1024. On a 1080 px wide screen
            // the factor is 1.0546875.
            float proportion = MyApplication.getDispalyMetrics().widthPixels / 1024.0f;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                int mPageNumber = item.getInt("page");
                ShapesHistory sh = new ShapesHistory();
                JSONArray pageArray = item.getJSONArray("datas");
                for (int j = 0; j < pageArray.length(); j++) {
                    JSONObject shapeObject = pageArray.getJSONObject(j);
                    String type = shapeObject.getString("type");
                    Shape shape = null;
                    // Only entries whose "type" is "line" are built, as SuperLine scaled by
                    // proportion.
                    if ("line".equals(type)) {
                        shape = new SuperLine(shapeObject, proportion, false);
                    }
                    sh.addShape(shape);
                }
                // Any page with shapes marks the document as signed, which changes what
                // saveTrueFile forwards.
                if (sh.getShapes().size() > 0) {
                    signFlag = true;
                }
                // Each history is cached under the "page" value exactly as it appears in the JSON.
                ToolBox.getInstance().getShapeCache(getHashId()).put(mPageNumber, sh);
            }

            // The PDF is fetched only after every page has been parsed, so an error earlier leaves
            // it unloaded.
            downloadPdf(jsonObject.getString("pdfurl"));
        } catch (Exception e) {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            readError();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the current pages for getHashId() to a JSON file with TrueManager.savePagesJson,
     * tagged with the "pdfurl" extra. It then uploads that file when submit is true, or opens the
     * forward screen otherwise. Any exception thrown synchronously shows a generation-failure
     * toast.
     */
    private void saveTrueFile(boolean submit) {
        try {
            String pdfurl = getIntent().getStringExtra("pdfurl");
            String filePath = TrueManager.savePagesJson(getHashId(), pdfurl);
            if (submit) {
                final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                        .setMessage(R.string.oa_sending).setRotate().setCancelable(false).create();
                opendDialog.show();
                File file = new File(filePath);
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                map.put("speakId", getIntent().getStringExtra("speakId"));
                map.put("attaId", getIntent().getStringExtra("attaId"));
                // Uploads the file as multipart field "signAtta", with the user, speak and
                // attachment ids, to Constant.SPEAK_URL().
                OkHttpUtils.post().url(Constant.SPEAK_URL()).addFile("signAtta", file.getName(), file).params(map).build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                opendDialog.dismiss();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    opendDialog.dismiss();
                                    // Only a body of exactly "success" closes the screen and
                                    // broadcasts a refresh flag to the web screen action. Any
                                    // other body keeps the screen open with a "Submit failed"
                                    // toast.
                                    if ("success".equals(response)) {
                                        finish();
                                        Intent intent = new Intent("cn.com.quarelor.oa.activity.WebActivity");
                                        intent.putExtra("refersh", true);
                                        sendBroadcast(intent);
                                    } else {
                                        Utils.showToast("提交失败", getActivity());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
            } else {
                // A null fileObj shows a "not downloaded yet, try again later" toast and opens
                // nothing.
                if (fileObj == null) {
                    Utils.showToast("尚未下载完毕，请稍后再试", getActivity());
                } else if (signFlag) {
                    Intent intent = new Intent();
                    intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.ForwardActivity");
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("sendType", "OA");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.ForwardActivity");
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("pdfurl", fileObj.getTempFile());
                    intent.putExtra("filetype", "filemanager");
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            Utils.showToast(getString(R.string.oa_gen_true_fail), getActivity());
        }
    }

    /**
     * Asks the server to delete the signature attachment at the "trueUrl" extra. A body of
     * "success" closes the screen and broadcasts a refresh. Any other body, or a network error,
     * shows "Submit failed".
     */
    private void deleteTrueFile() {

        final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                .setMessage(R.string.oa_sending).setRotate().setCancelable(false).create();
        opendDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("signAttaPath", getIntent().getStringExtra("trueUrl"));
        OkHttpUtils.post().url(Constant.FUNCTION_URL() + "speakPermission_" + "deleteSpeakSignApp.do").params(map).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        opendDialog.dismiss();
                        Utils.showToast("提交失败", getActivity());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            opendDialog.dismiss();
                            if ("success".equals(response)) {
                                finish();
                                Intent intent = new Intent("cn.com.quarelor.oa.activity.WebActivity");
                                intent.putExtra("refersh", true);
                                sendBroadcast(intent);
                            } else {
                                Utils.showToast("提交失败", getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    protected void forward(ArrayList<String> ids, int chatType) {
        final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                .setMessage(R.string.oa_sending).setRotate().setCancelable(false).create();
        opendDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        String mIds = "";
        // Ids are joined with commas, so ["a","b","c"] becomes "a,b,c".
        for (String id : ids) {
            mIds += id + ",";
        }
        // The trailing comma is dropped only when something was appended, so an empty list stays
        // "".
        if (mIds.length() > 0) {
            mIds = mIds.substring(0, mIds.length() - 1);
        }
        // chatType 1 sends the ids as groupIds. Any other value sends them as userIds. The unused
        // field is still sent as an empty string.
        if (chatType == 1) {
            map.put("groupIds", mIds);
            map.put("userIds", "");
        } else {
            map.put("groupIds", "");
            map.put("userIds", mIds);
        }
        map.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        map.put("speakId", getIntent().getStringExtra("speakId"));
        map.put("attaId", getIntent().getStringExtra("attaId"));
        // The page strokes are sent inline as JSON text. If building it throws, the dialog closes
        // and nothing is posted.
        try {
            map.put("signAttaJson", TrueManager.getPagesJson(getHashId()).toString());
        } catch (Exception e) {
            opendDialog.dismiss();
            Utils.showToast("数据合成失败！", getActivity());
            return;
        }
        // Posted to the addSpeakSign endpoint under Constant.FUNCTION_URL(), built by the same
        // string concatenation as the delete call.
        OkHttpUtils.post().url(Constant.FUNCTION_URL() + "speakPermission_" + "addSpeakSign.do").params(map).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        opendDialog.dismiss();
                        Utils.showToast("提交失败", getActivity());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            opendDialog.dismiss();
                            if ("success".equals(response)) {
                                finish();
                                Intent intent = new Intent("cn.com.quarelor.oa.activity.WebActivity");
                                intent.putExtra("refersh", true);
                                sendBroadcast(intent);
                            } else {
                                Utils.showToast("提交失败", getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
