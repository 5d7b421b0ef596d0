/*
 * Asks the chat to open multi-select. It carries the chat kind, the id of the conversation, the
 * message to check first and how many messages are loaded. The values are fixed by the
 * constructor.
 */
package cn.com.quarelor.ldbook.event;

/**
 * Asks the chat to open multi-select, with the message to check first and the loaded count.
 */
public class StartMoreActionActivityEvent {
    /**
     * Boolean stored as given, alongside the int chatType.
     */
    private boolean channel;
    private int chatType;
    private String pid;
    /**
     * A long message identifier of the message to start checked.
     */
    private long checkid;
    /**
     * Number of messages already loaded, so the multi-select view can cover the same range.
     */
    private int querycount;

    public StartMoreActionActivityEvent(boolean channel, int chatType, String pid, long checkid, int querycount) {
        this.channel = channel;
        this.chatType = chatType;
        this.pid = pid;
        this.checkid = checkid;
        this.querycount = querycount;
    }

    public boolean isChannel() {
        return channel;
    }

    public int getChatType() {
        return chatType;
    }

    public String getPid() {
        return pid;
    }

    public long getCheckid() {
        return checkid;
    }

    public int getQuerycount() {
        return querycount;
    }
}
