/*
 * Base message row on top of ItemRow, holding text, recipient, direction, ids, message type and
 * two timestamps as plain fields that the voice and video rows extend. All accessors only store
 * and return values.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.web.Method;

/**
 * A message row: text, tip or notice; the other kinds extend it.
 */
public class SimpleMsgItem extends ItemRow {

    private static final long serialVersionUID = 1L;

    /**
     * msg and sendTo start as empty strings, not null, while mid and senderName start null.
     */
    private String msg = "";
    private String sendTo = "";
    private boolean isSend;
    private String mid;
    private String senderName;
    /**
     * Null until setTypeMsg is called, so a switch on it throws NullPointerException on a fresh
     * row.
     */
    private Method.MessageType typeMsg;
    /**
     * ultime and createTime are separate longs, both 0 by default; neither is set from the other.
     */
    private long ultime;
    private long createTime;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSendTo() {
        return sendTo;
    }

    public void setSendTo(String sendTo) {
        this.sendTo = sendTo;
    }

    public boolean getIsSend() {
        return isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * Declared here among the accessors; it defaults to false and changes only through setChannel.
     */
    private boolean channel;

    /** True for a group or meeting message. */
    public boolean isChannel() {
        return channel;
    }

    public void setChannel(boolean channel) {
        this.channel = channel;
    }

    public Method.MessageType getTypeMsg() {
        return typeMsg;
    }

    public void setTypeMsg(Method.MessageType typeMsg) {
        this.typeMsg = typeMsg;
    }

    public long getUltime() {
        return ultime;
    }

    public void setUltime(long ultime) {
        this.ultime = ultime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
