/*
 * Carries a further page of group announcements with the same four fields as NotifyMsgEvent; its
 * distinct class is the only difference between the two types.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * A further page of group announcements.
 */
public class NewNotifyMsgEvent {
    /**
     * Count value set by the constructor for this page, stored next to totalNum.
     */
    private int mNum;
    /**
     * Total announcements reported for the group, not the size of infoList.
     */
    private int totalNum;
    private String groupId;
    private Method.NoticeMsgInfoList infoList;

    public NewNotifyMsgEvent(int mNum, int totalNum, String groupId, Method.NoticeMsgInfoList infoList) {
        this.mNum = mNum;
        this.totalNum = totalNum;
        this.groupId = groupId;
        this.infoList = infoList;
    }

    public int getmNum() {
        return mNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public Method.NoticeMsgInfoList getInfoList() {
        return infoList;
    }
}
