package cn.com.quarelor.ldbook;

import android.os.Bundle;

import cn.com.quarelor.ldbook.model.TalkerRow;

/**
 * Files shared in a group ("user" = the group's TalkerRow).
 */
public class GroupFileActivity extends ChatFilesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TalkerRow user = (TalkerRow) getIntent().getSerializableExtra("user");
        titleView.setText((user != null ? user.getName() : "") + " 群文件");
    }

    @Override
    protected String targetId() {
        TalkerRow user = (TalkerRow) getIntent().getSerializableExtra("user");
        return user != null ? user.getPid() : "";
    }
}
