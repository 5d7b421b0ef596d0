/*
 * Hands the newly saved meeting to subscribers; it is stored as given and read through
 * getMeetingPojo.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.MeetingPojo;

/**
 * A meeting was created and saved locally.
 */
public class CreateMeetingEvent {
    private MeetingPojo meetingPojo;

    public CreateMeetingEvent(MeetingPojo meetingPojo) {
        this.meetingPojo = meetingPojo;
    }

    public MeetingPojo getMeetingPojo() {
        return meetingPojo;
    }
}
