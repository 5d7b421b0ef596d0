package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.util.TitledScreen;

/**
 * "导出通讯录": copies the organisation's employees (name and mobile numbers of the local
 * t_employee table) into the device's phone book.
 */
public class ImportContactIndexActivity extends Activity {
    private TextView status;
    private Button exportButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        final List<EmployeePojo> employees = new Select().from(EmployeePojo.class).execute();
        status = TitledScreen.text(this, "通讯录共 " + employees.size() + " 人，可导出到手机通讯录", 16);
        exportButton = new Button(this);
        exportButton.setText("导出到手机");
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export(employees);
            }
        });
        content.addView(status);
        content.addView(exportButton);
        setContentView(TitledScreen.wrap(this, "导出通讯录", content));
    }

    private void export(final List<EmployeePojo> employees) {
        exportButton.setEnabled(false);
        status.setText("正在导出…");
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int done = 0;
                for (EmployeePojo e : employees) {
                    if (TextUtils.isEmpty(e.getName())) {
                        continue;
                    }
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, e.getName()).build());
                    for (String mobile : new String[]{e.getMobile1(), e.getMobile2(), e.getMobile3()}) {
                        if (!TextUtils.isEmpty(mobile)) {
                            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
                                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                    .build());
                        }
                    }
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        done++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return done;
            }

            @Override
            protected void onPostExecute(Integer done) {
                exportButton.setEnabled(true);
                status.setText("已导出 " + done + " 人");
            }
        }.execute();
    }
}
