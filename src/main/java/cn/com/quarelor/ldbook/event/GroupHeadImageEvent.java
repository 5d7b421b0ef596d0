package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * A group was created or got members: its avatar (file named after the group id) must be merged
 * from these members.
 */
public class GroupHeadImageEvent {
    private String targetFile;
    private Method.StrList list;

    public GroupHeadImageEvent(String targetFile, Method.StrList list) {
        this.targetFile = targetFile;
        this.list = list;
    }

    public String getArgetFile() {
        return targetFile;
    }

    public Method.StrList getList() {
        return list;
    }
}
