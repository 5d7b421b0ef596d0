package cn.com.quarelor.ldbook.event;

/**
 * Title of the latest announcement of a group.
 */
public class GroupNotifyEvent {
    private String title;

    public GroupNotifyEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
