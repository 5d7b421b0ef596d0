/*
 * Maps one message sent to a notice list onto an ActiveAndroid row in table notice_msg, with plain
 * getters and setters for its columns. The targets column holds the recipient user ids as one
 * comma-joined string: setTargets writes it from a Method.StrList, and getTargets rebuilds a new
 * list from it on each call. Changes made to a returned list are therefore not stored until
 * setTargets is called again and the row is saved.
 */
package cn.com.quarelor.ldbook.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

import cn.com.quarelor.ldbook.web.Method;

/**
 * A message sent to a notice list (several targets at once). content holds the text, or
 * "name||size" for a file; filePath is the uploaded path, localPath the local file.
 */
@Table(name = "notice_msg")
public class NoticeMsg extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "nid")
    private long nid;
    @Column(name = "content")
    private String content;
    @Column(name = "msg_type")
    private int msgType;
    @Column(name = "file_path")
    private String filePath;
    @Column(name = "local_path")
    private String localPath;
    @Column(name = "create_time")
    private long createTime;
    @Column(name = "send_body")
    private String sendBody;
    @Column(name = "success")
    private boolean success;
    /**
     * Comma-joined user ids, read and written only through getTargets and setTargets.
     */
    @Column(name = "targets")
    private String targets;

    public NoticeMsg() {
        super();
    }

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSendBody() {
        return sendBody;
    }

    public void setSendBody(String sendBody) {
        this.sendBody = sendBody;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The target user ids, stored comma-separated. */
    public Method.StrList getTargets() {
        // Each call builds a fresh list; empty segments are dropped, so "u1,,u2" gives [u1, u2],
        // and a null or empty column gives an empty list. An id that itself contains a comma comes
        // back as two ids.
        Method.StrList list = new Method.StrList();
        if (!TextUtils.isEmpty(targets)) {
            for (String s : targets.split(",")) {
                if (!s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public void setTargets(Method.StrList list) {
        // A null list is stored as "", which getTargets reads back as an empty list; [u1, u2] is
        // stored as "u1,u2".
        this.targets = list == null ? "" : TextUtils.join(",", list);
    }
}
