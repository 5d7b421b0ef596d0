/*
 * Carries one system-notice search result from the poster to its subscribers: a user id, two
 * message counts and the matching notices. All four are set once in the constructor and read back
 * through getters, with no setters.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * System notices that match a search text.
 */
public class SystemSeachEvent {
    private String szUserID;
    private int iRequestMsgNum;
    private int iTotalMsgNum;
    private Method.SystemNotifyMsgList2 vSystemNotifyMsgInfoList;

    public SystemSeachEvent(String szUserID, int iRequestMsgNum, int iTotalMsgNum, Method.SystemNotifyMsgList2 vSystemNotifyMsgInfoList) {
        this.szUserID = szUserID;
        this.iRequestMsgNum = iRequestMsgNum;
        this.iTotalMsgNum = iTotalMsgNum;
        // The list reference is stored as given, so the poster and every receiver share one list
        // object.
        this.vSystemNotifyMsgInfoList = vSystemNotifyMsgInfoList;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public int getiRequestMsgNum() {
        return iRequestMsgNum;
    }

    public int getiTotalMsgNum() {
        return iTotalMsgNum;
    }

    public Method.SystemNotifyMsgList2 getvSystemNotifyMsgInfoList() {
        return vSystemNotifyMsgInfoList;
    }
}
