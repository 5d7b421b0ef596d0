package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.MeetingPojo;

/**
 * Members were removed from a meeting; me is true when the current user was removed.
 */
public class DelMeetingMemberEvent {
    private MeetingPojo meetingPojo;
    private boolean me;
    private String szDeltedUserID;

    public DelMeetingMemberEvent(MeetingPojo meetingPojo, boolean me, String szDeltedUserID) {
        this.meetingPojo = meetingPojo;
        this.me = me;
        this.szDeltedUserID = szDeltedUserID;
    }

    public MeetingPojo getMeetingPojo() {
        return meetingPojo;
    }

    public boolean isMe() {
        return me;
    }

    public String getSzDeltedUserID() {
        return szDeltedUserID;
    }
}
