/*
 * Delivers one page of favourites to subscribers. The four values are stored as given in the
 * constructor, unchecked, and exposed only through getters.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * A page of favourites; iRequestMsgNum -1 means a search result that replaces the shown list.
 */
public class CollectionListEvent {
    private String szUserID;
    private int iRequestMsgNum;
    private int iTotalMsgNum;
    /**
     * Stored as given, so it is null whenever the sender passes null.
     */
    private Method.StoreMsgList vStoreMsgInfoList;

    public CollectionListEvent(String szUserID, int iRequestMsgNum, int iTotalMsgNum, Method.StoreMsgList vStoreMsgInfoList) {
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
