/*
 * Carries one pushed follow message: the sender's id and name, the text, the time and the message
 * id. Every value is set by the constructor and cannot be changed afterwards.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A follow message pushed by the server.
 */
public class FollowTipEvent {
    private String szSrcUserID;
    /**
     * The display name travels with the id, so a receiver can show it without looking the sender
     * up.
     */
    private String szSrcUserName;
    private String szText;
    /**
     * Kept as a long exactly as given; nothing here converts or checks the time value.
     */
    private long ulMsgTime;
    private String szMsgID;

    public FollowTipEvent(String szSrcUserID, String szSrcUserName, String szText, long ulMsgTime, String szMsgID) {
        this.szSrcUserID = szSrcUserID;
        this.szSrcUserName = szSrcUserName;
        this.szText = szText;
        this.ulMsgTime = ulMsgTime;
        this.szMsgID = szMsgID;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public String getSzSrcUserName() {
        return szSrcUserName;
    }

    public String getSzText() {
        return szText;
    }

    public long getUlMsgTime() {
        return ulMsgTime;
    }

    public String getSzMsgID() {
        return szMsgID;
    }
}
