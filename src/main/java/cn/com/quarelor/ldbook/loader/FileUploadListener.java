package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.model.FileMsgItem;

/**
 * Progress and result of a chat file upload (FileUploadManager).
 */
public interface FileUploadListener {
    void uploadProgress(FileMsgItem item, long loading, long total);

    void uploadSuccess(FileMsgItem item);

    void uploadFail(FileMsgItem item);

    /** The upload finished; response is the server's "path||name||size". */
    void uploadEnd(FileMsgItem item, String response);
}
