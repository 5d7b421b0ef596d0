/*
 * Edits the text of a note passed in the intent as a NoteFilePojo, keeping it in a file named from
 * the note's mId plus "_note.html". onCreate reads the target, overrides its mId with the "mid"
 * extra, and initView loads any existing file into the editor. The back button, the save button
 * and the system back key all go through doSave, which writes non-empty text, hides the keyboard
 * and finishes the activity.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.NoteFilePojo;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ntrsj.R;

import java.io.File;
import java.io.IOException;

public class TextWebActivity extends BaseActivity implements View.OnClickListener {

    private NoteFilePojo target;
    private ImageView back;
    private EditText editText;
    private String outFile = "note.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_web);
        target = (NoteFilePojo) getIntent().getSerializableExtra("target");
        // The "mid" extra replaces the target's mId, and it is 0 when the extra is absent; the
        // file name is built from this value.
        target.mId = getIntent().getLongExtra("mid", 0l);

        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.edit_text);

        // The path has to match the name doSave passes to createNoteFile (mId + "_" + outFile), so
        // that a saved note is found again when the editor reopens.
        File file = new File(FileUtil.getBasePath().getAbsolutePath()
                + java.io.File.separator + "note"
                + java.io.File.separator + target.mId + "_" + outFile);
        if (file.exists()) {
            String content = "";
            try {
                // If reading fails, the error is printed and the editor stays empty.
                content = FileUtil.readStringFromFile(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            editText.setText(content);
            // The cursor is placed at the end of the loaded text.
            editText.setSelection(editText.getText().length());
        }

        TextView titleView = (TextView) findViewById(com.facebook.stetho.R.id.title);
        titleView.setText(target.getFileNmae());

        back = (ImageView) findViewById(cn.com.quarelor.word.R.id.back);
        back.setOnClickListener(this);

        findViewById(R.id.save).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case cn.com.quarelor.word.R.id.back:
                doSave();
                break;
            case R.id.save:
                doSave();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        doSave();
    }

    private void doSave() {
        // Empty text is never written, so clearing the editor leaves any earlier file unchanged.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            try {
                FileUtil.writeStringToFile(FileUtil.createNoteFile(target.mId + "_" + outFile)
                        .getAbsolutePath(), editText.getText().toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The soft keyboard is hidden using the editor's window token before the activity
        // finishes.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
