package cn.com.quarelor.ldbook.event;

/**
 * A message was sent from a chat: the request bytes, the target, the preview text and the
 * row type of the target (0 person, 1 group, 2 meeting).
 */
public class RefreshConverEvent {
    private byte[] msgBody;
    private String targetId;
    private String content;
    private int rowType;

    public RefreshConverEvent(byte[] msgBody, String targetId, String content, int rowType) {
        this.msgBody = msgBody;
        this.targetId = targetId;
        this.content = content;
        this.rowType = rowType;
    }

    public byte[] getMsgBody() {
        return msgBody;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getContent() {
        return content;
    }

    public int getRowType() {
        return rowType;
    }
}
