/*
 * Carries the messages of one group or meeting that match a search text. The searching user, the
 * target id and the text are stored next to the results, and all values are fixed by the
 * constructor.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Messages of a group or meeting that match a search text.
 */
public class SearchGroupOrMeetMsgEvent {
    private String szUserID;
    /**
     * One id field serves both groups and meetings; nothing here records which kind it is.
     */
    private String szGroupOrMeetingID;
    /**
     * The text used for the search, so a receiver can highlight it or ignore stale results for an
     * older query.
     */
    private String szSearchText;
    private Method.GroupMsgInfoList5 vGroupMsgInfoList5;

    public SearchGroupOrMeetMsgEvent(String szUserID, String szGroupOrMeetingID, String szSearchText, Method.GroupMsgInfoList5 vGroupMsgInfoList5) {
        this.szUserID = szUserID;
        this.szGroupOrMeetingID = szGroupOrMeetingID;
        this.szSearchText = szSearchText;
        this.vGroupMsgInfoList5 = vGroupMsgInfoList5;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public String getSzGroupOrMeetingID() {
        return szGroupOrMeetingID;
    }

    public String getSzSearchText() {
        return szSearchText;
    }

    public Method.GroupMsgInfoList5 getvGroupMsgInfoList5() {
        return vGroupMsgInfoList5;
    }
}
