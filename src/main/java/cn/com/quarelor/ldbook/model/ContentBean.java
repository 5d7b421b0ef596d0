package cn.com.quarelor.ldbook.model;

/**
 * One paragraph of an article being edited: type 0 text, 1 image, 2 video. Text items show an
 * icon (resId); media items carry a file path or URL (imgpath) and, after a crop or replacement,
 * the new local file (tempPath). content is the text or the caption.
 */
public class ContentBean {

    private int type;
    private int resId;
    private String imgpath;
    private String tempPath;
    private String content;

    public ContentBean(String imgpath, String content, int type) {
        this.imgpath = imgpath;
        this.content = content;
        this.type = type;
    }

    public ContentBean(int resId, String content, int type) {
        this.resId = resId;
        this.content = content;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
