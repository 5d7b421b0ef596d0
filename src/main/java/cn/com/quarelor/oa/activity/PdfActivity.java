/*
 * Shows a file handed over by an ACTION_VIEW intent inside the layout's frame, choosing the viewer
 * from the intent's MIME type. Images go to a PhotoView, text types go to a scrolling TextView,
 * and everything else goes to a MuPDF page reader. The path comes first from the EXTRA_STREAM Uri
 * and then from the intent data; with no path the activity shows a toast and closes. The MuPDF
 * core is kept in a field so onDestroy can release it.
 */
package cn.com.quarelor.oa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.adapter.PDFPageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.view.SimplePDFReaderView;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.core.PhotoView;

@SuppressWarnings("WeakerAccess")
public class PdfActivity extends BaseActivity {
    /**
     * Set only in the document branch and left null for images and text, which is why onDestroy
     * checks it.
     */
    private MuPDFCore mCore;

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_pdf_view);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
                // The home action does nothing but close the viewer.
                finish();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        changeTitle(getResources().getString(
                R.string.oa_file_viewer));

        Intent dataIntent = getIntent();
        String filePath = "";

        // Only ACTION_VIEW intents are read. Any other action leaves the path empty and leads to
        // the not-exist toast.
        if (dataIntent != null && dataIntent.getAction() != null
                && dataIntent.getAction().equals(Intent.ACTION_VIEW)) {
            Bundle bundle = dataIntent.getExtras();

            if (bundle != null) {
                Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) {
                    if (uri.toString().startsWith("content://")) {
                        filePath = Utils.getPath(this, uri);
                    } else {
                        filePath = uri.getPath();
                    }
                }
            }
            // The intent data is used only when the stream extra gave no path.
            if (TextUtils.isEmpty(filePath)) {
                if (dataIntent.getData() != null) {
                    filePath = dataIntent.getData().getPath();
                }
            }
        }
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(this,
                    getResources().getString(R.string.oa_file_not_exist),
                    Toast.LENGTH_SHORT).show();
            // finish only schedules the close, so it is the else branch that keeps a viewer from
            // being built.
            finish();
        } else {

            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame);
            // The viewer is picked by prefix: "image/png" picks the photo view, "text/plain" the
            // text view, and a type such as "application/pdf" falls through to MuPDF.
            if (dataIntent.getType().startsWith("image")) {
                Bitmap bitmap = Utils.decodeFile(filePath);
                PhotoView photoView = new PhotoView(this);
                frameLayout.addView(photoView);
                photoView.setImageBitmap(bitmap);
            } else if (dataIntent.getType().startsWith("text")) {
                TextView tv_content = new TextView(this);
                tv_content.setMovementMethod(ScrollingMovementMethod
                        .getInstance());
                frameLayout.addView(tv_content);
                tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                InputStreamReader reader = null;
                StringBuffer sb = new StringBuffer();
                String str;
                BufferedReader br = null;
                try {
                    // No charset is given, so the platform default decodes the file. readLine
                    // drops line breaks, so one is added back between lines.
                    reader = new InputStreamReader(new FileInputStream(filePath));
                    br = new BufferedReader(reader);
                    String sep = "";
                    while ((str = br.readLine()) != null) {
                        // The separator is empty for the first line, so lines "a" and "b" become
                        // "a\nb" with no trailing break.
                        sb.append(sep).append(str);
                        sep = "\n";
                    }
                } catch (Exception e) {
                    // A read error shows a toast but keeps the activity open, and whatever was
                    // read before the failure is still set below.
                    Toast.makeText(this, getString(R.string.oa_can_not_open), Toast.LENGTH_SHORT).show();
                } finally {
                    try {
                        if (reader != null)
                            reader.close();
                        if(br != null)
                            br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                tv_content.setText(sb);
            } else {
                try {
                    // Opening the core can throw for a file it cannot read; the catch shows a
                    // toast and closes the activity.
                    mCore = new MuPDFCore(this, filePath);
                    PDFPageAdapter mDocViewAdapter = new PDFPageAdapter(this,
                            mCore);
                    SimplePDFReaderView reader = new SimplePDFReaderView(this);
                    // A FileObject with mode 7 is registered on the ToolBox singleton before the
                    // reader view is attached and given its adapter.
                    FileObject file = new FileObject();
                    file.setMode(7);
                    ToolBox.getInstance().setFileObject(file);
                    frameLayout.addView(reader);
                    reader.setAdapter(mDocViewAdapter);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.oa_can_not_open), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after onDestroy means the core is released only once.
        if (mCore != null) {
            mCore.onDestroy();
            mCore = null;
        }
    }
}
