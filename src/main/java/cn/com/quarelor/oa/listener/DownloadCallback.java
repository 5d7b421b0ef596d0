package cn.com.quarelor.oa.listener;

import cn.com.quarelor.oa.models.FileItem;

/**
 * Result of a TwDownloadDialogBuilder download, delivered on the UI thread. Only the finish
 * callback is required; failure and cancel do nothing unless overridden.
 */
public abstract class DownloadCallback {

    public abstract void downloadFinish(FileItem fileItem);

    public void downloadFail(FileItem fileItem) {
    }

    public void cancelDownload() {
    }
}
