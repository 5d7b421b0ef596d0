/*
 * Returns one batch of messages received by a user, together with the query values that produced
 * it (time, type and limit). The receiver can compare these values with its own request before
 * using the list.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Messages of one type received by a user (e.g. the received files).
 */
public class GetMsgByUserIDEvent {
    private String szUserID;
    /**
     * Time value of the query, stored unchanged next to the result.
     */
    private long ulMsgTime;
    private int iType;
    /**
     * Maximum number of messages asked for; the list may be shorter.
     */
    private int iLimit;
    private Method.UserMsgInfoList3 vUserMsgInfoList3;

    public GetMsgByUserIDEvent(String szUserID, long ulMsgTime, int iType, int iLimit, Method.UserMsgInfoList3 vUserMsgInfoList3) {
        this.szUserID = szUserID;
        this.ulMsgTime = ulMsgTime;
        this.iType = iType;
        this.iLimit = iLimit;
        this.vUserMsgInfoList3 = vUserMsgInfoList3;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public long getUlMsgTime() {
        return ulMsgTime;
    }

    public int getiType() {
        return iType;
    }

    public int getiLimit() {
        return iLimit;
    }

    public Method.UserMsgInfoList3 getvUserMsgInfoList3() {
        return vUserMsgInfoList3;
    }
}
