package cn.com.quarelor.ldbook.event;

/**
 * Members were added to a meeting by this user.
 */
public class AddMeetingMemberSuccessEvent {
    private String szMeetingID;

    public AddMeetingMemberSuccessEvent(String szMeetingID) {
        this.szMeetingID = szMeetingID;
    }

    public String getSzMeetingID() {
        return szMeetingID;
    }
}
