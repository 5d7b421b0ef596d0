package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * A row of the chat list. Used alone it is the time separator row; message rows extend it.
 */
public class ItemRow implements Serializable {

    private static final long serialVersionUID = 1L;

    protected long id;
    protected int type;
    protected String time;
    protected String speckId;
    protected String serverId;
    protected String rName;
    protected String headIcon;
    protected boolean success = true;

    public ItemRow() {
    }

    public ItemRow(String time) {
        this.time = time;
    }

    /** time: a message time on the server clock. */
    public ItemRow(long time) {
        setTime(time);
    }

    /** The row's time as "yyyy-MM-dd HH:mm:ss" (local clock). */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** Sets the time from a message time on the server clock. */
    public void setTime(long serverTime) {
        this.time = cn.com.quarelor.ldbook.util.DateUtil.chatTimeString(serverTime);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSpeckId() {
        return speckId;
    }

    public void setSpeckId(String speckId) {
        this.speckId = speckId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getrName() {
        return rName;
    }

    public void setrName(String rName) {
        this.rName = rName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }
}
