/*
 * Wraps one page of a user's follow messages together with the counts that describe the page. All
 * four values are fixed at construction and read back through getters.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * A page of follow messages.
 */
public class FollowEvent {
    private String szUserID;
    /**
     * How many messages this request asked for; the list may hold fewer.
     */
    private int iRequestMsgNum;
    /**
     * Total number of follow messages the server reports, not the size of this page.
     */
    private int iTotalMsgNum;
    private Method.FollowMsgInfoList vFollowMsgInfoList;

    public FollowEvent(String szUserID, int iRequestMsgNum, int iTotalMsgNum, Method.FollowMsgInfoList vFollowMsgInfoList) {
        this.szUserID = szUserID;
        this.iRequestMsgNum = iRequestMsgNum;
        this.iTotalMsgNum = iTotalMsgNum;
        this.vFollowMsgInfoList = vFollowMsgInfoList;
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

    public Method.FollowMsgInfoList getvFollowMsgInfoList() {
        return vFollowMsgInfoList;
    }
}
