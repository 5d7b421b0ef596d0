package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Members left a group: its avatar (file named after the group id) must be merged again without
 * them.
 */
public class DeleteGroupHeadEvent {
    private String targetFile;
    private Method.StrList list;

    public DeleteGroupHeadEvent(String targetFile, Method.StrList list) {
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
