package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ntrsj.R;

/**
 * Asks for the name of a new label for the people picked in the chooser. Extra in: "tid" (the
 * NoticeList of the picked people). On save it returns result code 9988 with the same "tid" and
 * the label name as "biaoqian"; the receiver stores the label.
 */
public class BiaoQianActivity extends Activity {

    public static final int RESULT_LABEL = 9988;

    private NoticeList noticeList;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biaoqian);
        noticeList = (NoticeList) getIntent().getSerializableExtra("tid");

        TextView title = (TextView) findViewById(R.id.tv);
        title.setText(R.string.cwbq);
        Button back = (Button) findViewById(cn.com.quarelor.word.R.id.btn_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        Button save = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        TextView members = (TextView) findViewById(R.id.content);
        if (noticeList != null && !TextUtils.isEmpty(noticeList.getPersonNames())) {
            members.setText(noticeList.getPersonNames());
        }
        nameEdit = (EditText) findViewById(R.id.editText);
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(this, getString(R.string.qsrbqmc));
            return;
        }
        WorkGroupBiaoQianPojo same = new Select().from(WorkGroupBiaoQianPojo.class)
                .where("pid = ? and name = ?", MyApp.getInstance().getAccount().getUserid(), name)
                .executeSingle();
        if (same != null) {
            ToastUtil.showMessage(this, getString(R.string.bqmcycz));
            return;
        }
        Intent data = new Intent();
        data.putExtra("tid", noticeList);
        data.putExtra("biaoqian", name);
        setResult(RESULT_LABEL, data);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
