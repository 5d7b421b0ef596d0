/*
 * Holds the results of a text search over the messages between two users. The query values are
 * stored beside the result list, all fixed by the constructor.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Messages with a user that match a search text.
 */
public class SearchUserMsgEvent {
    private String szSrcUserID;
    /**
     * The other party of the search; the order of the two ids matters, because the constructor
     * does not normalise them.
     */
    private String szDstUserID;
    /**
     * The search text, kept so the receiver can match results to its current query.
     */
    private String szSearchText;
    private Method.UserMsgInfoList3 vUserMsgInfoList3;

    public SearchUserMsgEvent(String szSrcUserID, String szDstUserID, String szSearchText, Method.UserMsgInfoList3 vUserMsgInfoList3) {
        this.szSrcUserID = szSrcUserID;
        this.szDstUserID = szDstUserID;
        this.szSearchText = szSearchText;
        this.vUserMsgInfoList3 = vUserMsgInfoList3;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public String getSzDstUserID() {
        return szDstUserID;
    }

    public String getSzSearchText() {
        return szSearchText;
    }

    public Method.UserMsgInfoList3 getvUserMsgInfoList3() {
        return vUserMsgInfoList3;
    }
}
