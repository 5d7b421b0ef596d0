/*
 * ActiveAndroid entity for the table emoji_fav, where each field is bound to a column through
 * @Column and rows are written and removed through the save and delete methods Model provides. The
 * class itself holds only plain getters and setters, with no queries or checks of its own.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A favourite sticker of a user: the image file and its thumbnail.
 */
@Table(name = "emoji_fav")
public class EmojiFavPojo extends Model {

    @Column(name = "userid")
    private String userid;
    /**
     * The field is stored in a column literally named key, so hand-written where clauses must use
     * that name.
     */
    @Column(name = "key")
    private String key;
    @Column(name = "mid")
    private String mid;
    @Column(name = "path")
    private String path;
    /**
     * thumbwidth and thumbheight are plain ints that default to 0 when never set.
     */
    @Column(name = "thumbwidth")
    private int thumbwidth;
    @Column(name = "thumbheight")
    private int thumbheight;
    /**
     * The Java field is thumbPath but the column is thumb_path; SQL strings must use the column
     * name.
     */
    @Column(name = "thumb_path")
    private String thumbPath;
    @Column(name = "oneid")
    private String oneid;
    /**
     * The column is is_gif, and the setter is named setIsGif rather than setGif.
     */
    @Column(name = "is_gif")
    private boolean isGif;

    public EmojiFavPojo() {
        super();
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getThumbwidth() {
        return thumbwidth;
    }

    public void setThumbwidth(int thumbwidth) {
        this.thumbwidth = thumbwidth;
    }

    public int getThumbheight() {
        return thumbheight;
    }

    public void setThumbheight(int thumbheight) {
        this.thumbheight = thumbheight;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getOneid() {
        return oneid;
    }

    public void setOneid(String oneid) {
        this.oneid = oneid;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }
}
