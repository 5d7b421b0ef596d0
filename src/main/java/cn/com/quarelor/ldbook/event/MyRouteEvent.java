/*
 * Unlike most events here, this one has no constructor that takes arguments; it is filled through
 * setters after default construction. Each field stays null until its setter is called, so readers
 * must allow for null.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The check-ins of a user, for the route map.
 */
public class MyRouteEvent {
    private String szSrcUserID;
    private String szGroupID;
    /**
     * Replaced wholesale by its setter; the reference is stored, not copied.
     */
    private Method.GroupMsgInfoList5 vGroupMsgInfoList;

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public void setSzGroupID(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    public Method.GroupMsgInfoList5 getvGroupMsgInfoList() {
        return vGroupMsgInfoList;
    }

    public void setvGroupMsgInfoList(Method.GroupMsgInfoList5 vGroupMsgInfoList) {
        this.vGroupMsgInfoList = vGroupMsgInfoList;
    }
}
