/*
 * Plain holder for one search hit with four string fields, each null until set and returned as
 * stored.
 */
package cn.com.quarelor.ldbook.model;

/**
 * One hit of a message search: sender name, icon, text and time.
 */
public class SearchMsgInfo {

    private String name;
    private String icon;
    private String msg;
    /**
     * Kept as text: nothing here parses or formats the time, so any ordering by it compares
     * strings.
     */
    private String time;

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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
