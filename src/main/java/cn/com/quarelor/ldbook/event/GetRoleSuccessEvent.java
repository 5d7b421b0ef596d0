/*
 * Carries the current user's role in a group as a single value set by the constructor.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The own role in a group.
 */
public class GetRoleSuccessEvent {
    private Method.GroupRole eRole;

    public GetRoleSuccessEvent(Method.GroupRole eRole) {
        this.eRole = eRole;
    }

    public Method.GroupRole geteRole() {
        return eRole;
    }
}
