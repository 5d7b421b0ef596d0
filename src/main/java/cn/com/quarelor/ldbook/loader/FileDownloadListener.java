package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.model.FileMsgItem;

/**
 * Progress and result of a chat file download (FileDownloadManager).
 */
public interface FileDownloadListener {
    void downloadSuccess(FileMsgItem item);

    void downloadFail(FileMsgItem item);

    void setProgress(FileMsgItem item, long progress);
}
