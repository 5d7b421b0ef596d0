package cn.com.quarelor.ldbook.event;

import java.util.List;

/**
 * Users that came online but are not in the contacts yet.
 */
public class NewUserEvent {
    private List<String> list;

    public NewUserEvent(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
