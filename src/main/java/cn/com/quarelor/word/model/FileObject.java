package cn.com.quarelor.word.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The document a word-pad screen works on: its display mode, file type, title, local file and the
 * ids that tie it to the server and to the local .true folder.
 */
public class FileObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mode;
    private int type;
    private String fileTitle;
    private String tempFile;
    private String folderId;
    private String allId;
    private String fileId;
    private File file;
    private List<ContentPage> pages;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getTempFile() {
        return tempFile;
    }

    public void setTempFile(String tempFile) {
        this.tempFile = tempFile;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getAllId() {
        return allId;
    }

    public void setAllId(String allId) {
        this.allId = allId;
    }

    public String getFileId() {
        return fileId != null ? fileId : folderId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public List<ContentPage> getPages() {
        return pages;
    }

    public void setPages(List<ContentPage> pages) {
        this.pages = pages;
    }

    public void addPage(ContentPage page) {
        if (pages == null) {
            pages = new ArrayList<ContentPage>();
        }
        pages.add(page);
    }

    /**
     * One page of a note or of a .true document; the id names the page's file in the folder.
     */
    public static class ContentPage implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;

        public ContentPage() {
            this(String.valueOf(System.currentTimeMillis()));
        }

        public ContentPage(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
