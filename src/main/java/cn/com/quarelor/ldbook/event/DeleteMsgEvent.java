/*
 * Carries a chat's type and the new last message's text, sender, id and time to subscribers after
 * a deletion. Every value is fixed in the constructor and only read through getters.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Messages were deleted from a chat; carries the chat's new last message.
 */
public class DeleteMsgEvent {
    private Method.ChatType eChatType;
    private String szLastMsgText;
    private String szLastMsgUserID;
    private String szLastMsgID;
    /**
     * Kept as a long time value, not as text like the other last-message fields.
     */
    private long szLastMsgTime;

    public DeleteMsgEvent(Method.ChatType eChatType, String szLastMsgText, String szLastMsgUserID, String szLastMsgID, long szLastMsgTime) {
        this.eChatType = eChatType;
        this.szLastMsgText = szLastMsgText;
        this.szLastMsgUserID = szLastMsgUserID;
        this.szLastMsgID = szLastMsgID;
        this.szLastMsgTime = szLastMsgTime;
    }

    public Method.ChatType geteChatType() {
        return eChatType;
    }

    public String getSzLastMsgText() {
        return szLastMsgText;
    }

    public String getSzLastMsgUserID() {
        return szLastMsgUserID;
    }

    public String getSzLastMsgID() {
        return szLastMsgID;
    }

    public long getSzLastMsgTime() {
        return szLastMsgTime;
    }
}
