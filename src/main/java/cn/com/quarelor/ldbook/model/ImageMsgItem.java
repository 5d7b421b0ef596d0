/*
 * Adds a full-image path, a local path, a GIF flag and a cached LocalThumb to the message fields
 * from SimpleMsgItem.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.loader.ImageLoaderPro;

/**
 * An image or sticker message: msg holds the thumbnail path, bigImg the full image.
 */
public class ImageMsgItem extends SimpleMsgItem {

    private static final long serialVersionUID = 1L;

    private String bigImg;
    private String localPath;
    private boolean isGif;
    /**
     * Being transient, this is skipped by Java serialization, so a deserialized item has a null
     * localThumb until setLocalThumb is called again.
     */
    private transient ImageLoaderPro.LocalThumb localThumb;

    public String getBigImg() {
        return bigImg;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    public ImageLoaderPro.LocalThumb getLocalThumb() {
        return localThumb;
    }

    public void setLocalThumb(ImageLoaderPro.LocalThumb localThumb) {
        this.localThumb = localThumb;
    }
}
