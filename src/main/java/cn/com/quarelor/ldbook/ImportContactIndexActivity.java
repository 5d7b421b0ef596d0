package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.adapter.ContactIndexAdapter;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.util.TitledScreen;

/**
 * "导出通讯录": lists the address books kept on the phone (ContactVersionModel of the account's
 * organisation); one opens SecondDepartActivity in selection mode, whose people go into the
 * device's phone book.
 */
public class ImportContactIndexActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Object> versions = new ArrayList<Object>(new Select().from(ContactVersionModel.class)
                .where("vcid=?", MyApp.getInstance().getAccount().getCid()).<ContactVersionModel>execute());
        ListView list = new ListView(this);
        list.setAdapter(new ContactIndexAdapter(this, versions));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmpRow row = new EmpRow(1);
                row.setName(((ContactVersionModel) versions.get(position)).getVnumber());
                Intent intent = new Intent(ImportContactIndexActivity.this, SecondDepartActivity.class);
                intent.putExtra("obj", row);
                intent.putExtra("contact_type", 1);
                startActivity(intent);
            }
        });
        setContentView(TitledScreen.wrap(this, "导出通讯录", list));
    }
}
