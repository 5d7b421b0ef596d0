/*
 * Serializable chat-target row holding ids, display text, unread and mention counters, sort data
 * and online state. Accessors only store and return values; isChannel is the one derived answer,
 * read from rowType, and toString prints a short summary.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * A chat target shown in lists and passed to the chat screen: a person (rowType 0), group (1),
 * meeting (2), system notices (3) or follow tips (4), with its unread state and last message.
 */
public class TalkerRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pid;
    private String name;
    private String icon;
    private String uname;
    private int rowType;
    private int isRead;
    /**
     * lastMsg starts as an empty string and time as the string "0", so neither getter returns null
     * on a new row.
     */
    private String lastMsg = "";
    private String time = "0";
    /**
     * isAtmessage and specialSort are plain ints, 0 by default, with no range check.
     */
    private int isAtmessage;
    private int specialSort;
    private String topTime;
    /**
     * Separate from rowType; isChannel ignores it.
     */
    private int type;
    private boolean onLine;

    /**
     * Leaves pid, name, icon, uname and topTime null and the ints at 0, so a new row has rowType
     * 0.
     */
    public TalkerRow() {
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIsAtmessage() {
        return isAtmessage;
    }

    public void setIsAtmessage(int isAtmessage) {
        this.isAtmessage = isAtmessage;
    }

    public int getSpecialSort() {
        return specialSort;
    }

    public void setSpecialSort(int specialSort) {
        this.specialSort = specialSort;
    }

    public String getTopTime() {
        return topTime;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public boolean isChannel() {
        // Only rowType 1 and 2 count as channels; 0, 3, 4 or any other value gives false, e.g.
        // rowType 3 is false.
        return rowType == 1 || rowType == 2;
    }

    @Override
    public String toString() {
        // Includes only pid, name, rowType and isRead; lastMsg, time and the other fields are left
        // out.
        return "TalkerRow{pid='" + pid + "', name='" + name + "', rowType=" + rowType + ", isRead=" + isRead + "}";
    }
}
