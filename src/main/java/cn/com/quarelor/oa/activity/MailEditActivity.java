/*
 * Fills an ACTION_SEND intent from the three fields and the attachment and passes it through a
 * chooser. The screen closes only once a mail app has been started. The attachment's name is shown
 * and used as the default subject; the attachment line is hidden when no path was given.
 */
package cn.com.quarelor.oa.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;

/**
 * Writes a mail with the file of the extra "path" attached (for example a signed document) and
 * hands it to the device's mail app.
 */
public class MailEditActivity extends BaseActivity {

    private String path;
    private EditText toEdit;
    private EditText subjectEdit;
    private EditText bodyEdit;

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_mail_edit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        changeTitle(getString(R.string.oa_mail_write));
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            public String getTitle() {
                return null;
            }

            public String getTitleMsg() {
                return null;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        toEdit = (EditText) findViewById(R.id.edit);
        subjectEdit = (EditText) findViewById(R.id.title);
        bodyEdit = (EditText) findViewById(R.id.comment);
        TextView attach = (TextView) findViewById(R.id.text);
        if (!TextUtils.isEmpty(path)) {
            attach.setText(new File(path).getName());
            subjectEdit.setText(new File(path).getName());
        } else {
            attach.setVisibility(View.GONE);
        }
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The mail MIME type steers the chooser toward mail apps.
        intent.setType("message/rfc822");
        // The input is trimmed first so surrounding spaces don't produce empty addresses. Three
        // addresses separated by a comma plus space and by a full-width semicolon become three
        // entries, because runs of ASCII or full-width commas, semicolons and spaces all split.
        String to = toEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, to.split("[,;，； ]+"));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectEdit.getText().toString());
        intent.putExtra(Intent.EXTRA_TEXT, bodyEdit.getText().toString());
        // If the file at the path no longer exists, the mail is sent without an attachment instead
        // of failing.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            Uri uri;
            try {
                // The provider authority is the package name plus ".fileprovider". When the file
                // lies outside the provider's configured paths, getUriForFile throws and a file
                // Uri is used instead.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
            } catch (Exception e) {
                uri = Uri.fromFile(new File(path));
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the chosen app read a content Uri it receives.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.oa_mail_write)));
            finish();
        } catch (Exception e) {
            // Without a matching app the screen stays open, keeping what was typed.
            showToast(R.string.oa_can_not_open);
        }
    }
}
