/*
 * Carries the fields of one file row as a plain serializable bean with no logic; each getter
 * returns exactly what its setter stored, with strings null and numbers 0 until set.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A file row: cloud-disk entry, mail attachment or document download. fileType picks the local
 * folder in FileDownloadTool: 0 cloud (default), 1 mail, 2 base folder, 3 true folder, other html.
 */
public class FileItem implements Serializable {

    /**
     * Fixed so that items serialized by an earlier build of the class still deserialize after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String name;
    private String id;
    /**
     * path and filePath are separate fields; setting one does not change the other.
     */
    private String path;
    private String filePath;
    private String uploader;
    private String uploadTime;
    /**
     * size is text, not a byte count, so anything that sorts or adds up sizes has to parse it
     * first.
     */
    private String size;
    /**
     * icon, type, index and num are ints whose unset value is 0, so a stored 0 cannot be told
     * apart from a value that was never set.
     */
    private int icon;
    private int type;
    private int fileType;
    private int index;
    private int num;
    /**
     * version is a free string; nothing here compares or orders versions.
     */
    private String version;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
