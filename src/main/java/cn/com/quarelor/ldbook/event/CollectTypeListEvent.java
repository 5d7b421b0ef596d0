/*
 * Carries one reply of favourites of a single message type to subscribers. All four values are
 * fixed in the constructor and only read back through getters, with no checks on null or range.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Favourites of one message type; iRequestMsgNum -1 means the list replaces the shown one.
 */
public class CollectTypeListEvent {
    private String szUserID;
    private int iRequestMsgNum;
    /**
     * The total count the reply reports, kept apart from the requested count.
     */
    private int iTotalMsgNum;
    private Method.StoreMsgList vStoreMsgInfoList;

    public CollectTypeListEvent(String szUserID, int iRequestMsgNum, int iTotalMsgNum, Method.StoreMsgList vStoreMsgInfoList) {
        this.szUserID = szUserID;
        this.iRequestMsgNum = iRequestMsgNum;
        this.iTotalMsgNum = iTotalMsgNum;
        this.vStoreMsgInfoList = vStoreMsgInfoList;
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

    public Method.StoreMsgList getvStoreMsgInfoList() {
        return vStoreMsgInfoList;
    }
}
