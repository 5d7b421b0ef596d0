/*
 * Pairs a user id with that user's push projects and their states, both fixed at construction.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The push projects and their states for a user.
 */
public class GetPushListEvent {
    private String szUserID;
    /**
     * Stored as passed, with no null check.
     */
    private Method.PushProjectInfoList vPushProjectInfoList;

    public GetPushListEvent(String szUserID, Method.PushProjectInfoList vPushProjectInfoList) {
        this.szUserID = szUserID;
        this.vPushProjectInfoList = vPushProjectInfoList;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public Method.PushProjectInfoList getvPushProjectInfoList() {
        return vPushProjectInfoList;
    }
}
