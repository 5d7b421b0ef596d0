/*
 * Names the changed meeting by its id, set once by the constructor.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A meeting changed.
 */
public class RefershMeetingEvent {
    private String szMeetingID;

    public RefershMeetingEvent(String szMeetingID) {
        this.szMeetingID = szMeetingID;
    }

    public String getSzMeetingID() {
        return szMeetingID;
    }
}
