package cn.com.quarelor.ldbook.model;

import java.io.File;
import java.io.Serializable;

/**
 * One file of an article upload: the form key it is sent under (e.g. "file0.jpg") and the file.
 */
public class ParagraphModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private File file;

    public ParagraphModel(String key, File file) {
        this.key = key;
        this.file = file;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }
}
