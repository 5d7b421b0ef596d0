package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.MessagePojo;

/**
 * A message was received and saved. chatType: 0 user, 1 group, 2 meeting, 3 system notice,
 * 4 follow; isRead is the unread count of the conversation, isatmsg 1 if it mentions this user.
 */
public class ReceiveMsgEvent {
    private MessagePojo message;
    private String channelName;
    private int isRead;
    private int isatmsg;
    private int chatType;
    private long ulMsgTime;

    public ReceiveMsgEvent(MessagePojo message, String channelName, int isRead, int isatmsg, int chatType, long ulMsgTime) {
        this.message = message;
        this.channelName = channelName;
        this.isRead = isRead;
        this.isatmsg = isatmsg;
        this.chatType = chatType;
        this.ulMsgTime = ulMsgTime;
    }

    public MessagePojo getMessage() {
        return message;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getIsatmsg() {
        return isatmsg;
    }

    public int getChatType() {
        return chatType;
    }

    public long getUlMsgTime() {
        return ulMsgTime;
    }
}
