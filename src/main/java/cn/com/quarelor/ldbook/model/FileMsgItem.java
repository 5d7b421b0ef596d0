/*
 * Adds file details and a download state to the message fields from SimpleMsgItem. The state is an
 * int holding one of the three DOWNLOAD_ constants, and isDownload and isDownloading each test for
 * exactly one of them.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.web.Method;

/**
 * A file message. fileUri starting with "||" is a local file not uploaded yet.
 */
public class FileMsgItem extends SimpleMsgItem {

    private static final long serialVersionUID = 1L;

    /**
     * A new item starts at 0, which is DOWNLOAD_NONE, because download is never given another
     * initial value.
     */
    public static final int DOWNLOAD_NONE = 0;
    public static final int DOWNLOAD_RUNNING = 1;
    public static final int DOWNLOAD_DONE = 2;

    /**
     * The name, URI and local path start as "" rather than null.
     */
    private String fileName = "";
    private String fileUri = "";
    private String localFile = "";
    private long fileSize;
    private boolean uploadFlag;
    private int download;
    private boolean needTip;
    private Method.StrList targets;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    /**
     * This is true only for DOWNLOAD_DONE; a running download reads false here and true in
     * isDownloading.
     */
    public boolean isDownload() {
        return download == DOWNLOAD_DONE;
    }

    public boolean isDownloading() {
        return download == DOWNLOAD_RUNNING;
    }

    public int getDownload() {
        return download;
    }

    /**
     * The value is not checked, so an int outside the three constants, such as 3, makes both
     * isDownload and isDownloading return false.
     */
    public void setDownload(int download) {
        this.download = download;
    }

    public boolean isNeedTip() {
        return needTip;
    }

    public void setNeedTip(boolean needTip) {
        this.needTip = needTip;
    }

    public Method.StrList getTargets() {
        return targets;
    }

    public void setTargets(Method.StrList targets) {
        this.targets = targets;
    }
}
