/*
 * Maps a notice to a row of the NotifyModel table through ActiveAndroid, so the save and delete
 * calls inherited from Model write or remove a row holding the eight annotated fields. It also
 * implements Serializable, so one object can be passed around whole.
 */
package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A notice of the notice lists; rows saved in the table are the user's favourite notices.
 * nid is the server's notice id.
 */
@Table(name = "NotifyModel")
public class NotifyModel extends Model implements Serializable {

    /**
     * nid is a column separate from the row id that ActiveAndroid manages; no uniqueness is
     * declared on it here, so saving two objects with the same nid gives two rows.
     */
    @Column(name = "nid")
    private String nid;
    @Column(name = "title")
    private String title;
    @Column(name = "time")
    private String time;
    @Column(name = "author")
    private String author;
    /**
     * isRead is an int column, unlike the string column isfx.
     */
    @Column(name = "isRead")
    private int isRead;
    @Column(name = "isfx")
    private String isfx;
    @Column(name = "path")
    private String path;
    @Column(name = "typeName")
    private String typeName;

    /**
     * ActiveAndroid builds objects from query results through this no-argument constructor, so it
     * has to stay.
     */
    public NotifyModel() {
        super();
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getIsfx() {
        return isfx;
    }

    public void setIsfx(String isfx) {
        this.isfx = isfx;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
