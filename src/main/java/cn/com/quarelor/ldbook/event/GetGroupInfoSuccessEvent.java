/*
 * Delivers fetched group details, member list included, as one reference set by the constructor
 * and never replaced.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Group details with its members.
 */
public class GetGroupInfoSuccessEvent {
    private Method.GroupInfo2 groupInfo;

    public GetGroupInfoSuccessEvent(Method.GroupInfo2 groupInfo) {
        this.groupInfo = groupInfo;
    }

    public Method.GroupInfo2 getGroupInfo() {
        return groupInfo;
    }
}
