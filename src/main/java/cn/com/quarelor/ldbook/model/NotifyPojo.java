/*
 * ActiveAndroid record stored in table notify, one row per saved announcement with nine string
 * columns. Rows are written only through the static methods: insert builds and saves a new row,
 * updateLastnotifyId rewrites the content fields of rows already matching a group, uid and userid,
 * and getAll reads every row back. There are no setters, so outside code can read a loaded row but
 * not change it.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * The last group announcement seen per group and author, so a new one pops up once.
 */
@Table(name = "notify")
public class NotifyPojo extends Model {

    @Column(name = "content")
    private String content;
    /**
     * Filled from the groupId parameter; together with uid and userid it is the key
     * updateLastnotifyId matches on.
     */
    @Column(name = "cid")
    private String cid;
    @Column(name = "uid")
    private String uid;
    @Column(name = "name")
    private String name;
    @Column(name = "notice_id")
    private String noticeId;
    @Column(name = "img_url")
    private String imgUrl;
    @Column(name = "msg_time")
    private String msgTime;
    @Column(name = "title")
    private String title;
    @Column(name = "userid")
    private String userid;

    public NotifyPojo() {
        super();
    }

    public String getContent() {
        return content;
    }

    public String getCid() {
        return cid;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public String getTitle() {
        return title;
    }

    public String getUserid() {
        return userid;
    }

    public static List<NotifyPojo> getAll() {
        // Returns every row in the table, unfiltered and in no order that the query fixes.
        return new Select().from(NotifyPojo.class).execute();
    }

    public static void insert(String content, String groupId, String uid, String name, String noticeId,
                              String imgUrl, String msgTime, String title, String userid) {
        NotifyPojo pojo = new NotifyPojo();
        pojo.content = content;
        pojo.cid = groupId;
        pojo.uid = uid;
        pojo.name = name;
        pojo.noticeId = noticeId;
        pojo.imgUrl = imgUrl;
        pojo.msgTime = msgTime;
        pojo.title = title;
        pojo.userid = userid;
        // No lookup happens first, so inserting the same group, uid and userid twice stores two
        // rows, and a later update rewrites both.
        pojo.save();
    }

    public static void updateLastnotifyId(String groupId, String uid, String userid, String title, String content,
                                          String imgUrl, String msgTime, String name, String noticeId) {
        // When no row matches, the loop does nothing and no row is created; a new key needs insert
        // first.
        List<NotifyPojo> rows = new Select().from(NotifyPojo.class)
                .where("cid = ? and uid = ? and userid = ?", groupId, uid, userid).execute();
        for (NotifyPojo pojo : rows) {
            pojo.title = title;
            pojo.content = content;
            pojo.imgUrl = imgUrl;
            pojo.msgTime = msgTime;
            pojo.name = name;
            pojo.noticeId = noticeId;
            // Each match is saved on its own; cid, uid and userid keep their values, so the row
            // stays findable by the same key.
            pojo.save();
        }
    }
}
