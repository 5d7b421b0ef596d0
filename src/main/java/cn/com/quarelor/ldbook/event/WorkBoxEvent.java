package cn.com.quarelor.ldbook.event;

/**
 * The number of unread system notices.
 */
public class WorkBoxEvent {
    private int num;

    public WorkBoxEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
