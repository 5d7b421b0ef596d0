package cn.com.quarelor.ldbook;

import android.os.Bundle;

/**
 * Files exchanged with one person ("targetId", "targetName").
 */
public class FileListActivity extends ChatFilesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("targetName");
        titleView.setText((name == null ? "" : name) + " 的文件");
    }

    @Override
    protected String targetId() {
        return getIntent().getStringExtra("targetId");
    }
}
