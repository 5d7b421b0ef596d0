/*
 * Carries the result of a message recall from the code that posts it to its subscribers. All eight
 * values are set once by the constructor and have no setters, so a posted instance does not
 * change.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * A message was recalled. conversationId is the destination of the recalled message;
 * lastMsg and iMsgCount are the conversation's new preview and unread count.
 */
public class DeleteMsgSuccessEvent {
    private String msgId;
    private String szSrcUserID;
    private String conversationId;
    private Method.ChatType eChatType;
    private String lastMsg;
    /**
     * Together with szLastMsgID, identifies which message now supplies the lastMsg preview after
     * the recall.
     */
    private String szLastMsgUserID;
    private int iMsgCount;
    private String szLastMsgID;

    /**
     * Stores each argument as passed, with no null or range checks; several String parameters sit
     * side by side, so swapped arguments still compile but deliver the wrong ids.
     */
    public DeleteMsgSuccessEvent(String msgId, String szSrcUserID, String conversationId, Method.ChatType eChatType, String lastMsg, String szLastMsgUserID, int iMsgCount, String szLastMsgID) {
        this.msgId = msgId;
        this.szSrcUserID = szSrcUserID;
        this.conversationId = conversationId;
        this.eChatType = eChatType;
        this.lastMsg = lastMsg;
        this.szLastMsgUserID = szLastMsgUserID;
        this.iMsgCount = iMsgCount;
        this.szLastMsgID = szLastMsgID;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public String getConversationId() {
        return conversationId;
    }

    public Method.ChatType geteChatType() {
        return eChatType;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public String getSzLastMsgUserID() {
        return szLastMsgUserID;
    }

    public int getiMsgCount() {
        return iMsgCount;
    }

    public String getSzLastMsgID() {
        return szLastMsgID;
    }
}
