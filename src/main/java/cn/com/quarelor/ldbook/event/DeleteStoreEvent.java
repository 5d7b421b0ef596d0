/*
 * Holds a user id and the ids of that user's deleted favourites, both fixed by the constructor and
 * exposed through getters only.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Favourites were deleted on the server.
 */
public class DeleteStoreEvent {
    private String szUserID;
    /**
     * Stored as passed, with no null check.
     */
    private Method.StrList szMsgIDList;

    public DeleteStoreEvent(String szUserID, Method.StrList szMsgIDList) {
        this.szUserID = szUserID;
        this.szMsgIDList = szMsgIDList;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public Method.StrList getSzMsgIDList() {
        return szMsgIDList;
    }
}
