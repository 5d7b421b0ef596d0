package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * An image picked in the gallery grid: its file path, name and time taken.
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String path;
    public String name;
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
