package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A group notice (one message sent to many people): the owner (pid), the targets as a JSON
 * array string of user ids (tids, e.g. ["u1","u2"]), their names joined by commas, and the
 * summary of the last message with its creation time.
 */
@Table(name = "notice_list")
public class NoticeList extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "pid")
    private String pid;

    @Column(name = "tids")
    private String tids;

    @Column(name = "personNames")
    private String personNames;

    @Column(name = "lastMsg")
    private String lastMsg;

    @Column(name = "createTime")
    private String createTime;

    public NoticeList() {
        super();
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTids() {
        return tids;
    }

    public void setTids(String tids) {
        this.tids = tids;
    }

    public String getPersonNames() {
        return personNames;
    }

    public void setPersonNames(String personNames) {
        this.personNames = personNames;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
