package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.widget.Toast;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.ChatRows;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;

/**
 * The files exchanged in one chat (file messages stored for the chat target); a tap opens the
 * downloaded copy or downloads it.
 */
public abstract class ChatFilesActivity extends SimpleListActivity {

    protected final List<FileMsgItem> files = new ArrayList<FileMsgItem>();

    protected abstract String targetId();

    protected void loadFiles() {
        List<MessagePojo> rows = new Select().from(MessagePojo.class)
                .where("talker = ? and cid = ? and (msg_type = ? or msg_type = ?)", targetId(),
                        MyApp.getInstance().getAccount().getCid(), MessagePojo.TYPE_FILE, MessagePojo.TYPE_GROUP_FILE)
                .orderBy("create_time DESC").execute();
        files.clear();
        List<String> texts = new ArrayList<String>();
        for (MessagePojo pojo : rows) {
            SimpleMsgItem item = ChatRows.fromPojo(pojo);
            if (item instanceof FileMsgItem) {
                FileMsgItem file = (FileMsgItem) item;
                files.add(file);
                texts.add(file.getFileName() + "  " + FileUtil.getFileLengthString(file.getFileSize())
                        + "\n" + DateUtil.getTimeschatString(file.getCreateTime()));
            }
        }
        showLines(texts);
    }

    @Override
    protected void onRowClick(int position) {
        FileMsgItem file = files.get(position);
        File local = new File(FileDownloadManager.getInstance().getBaseFile(), file.getFileName());
        String own = file.getLocalFile() == null ? "" : file.getLocalFile().replace("||", "");
        if (!own.isEmpty() && new File(own).exists()) {
            UtilsHelper.openFile(this, file.getFileName(), new File(own));
        } else if (local.exists()) {
            UtilsHelper.openFile(this, file.getFileName(), local);
        } else if (file.getFileUri().startsWith("http")) {
            FileDownloadManager.getInstance().toDownload(file, "1");
            Toast.makeText(this, "开始下载，完成后再次点击打开", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFiles();
    }
}
