package cn.com.quarelor.ldbook.event;

/**
 * Departments picked as the target of a file; ids is the comma-separated id list.
 */
public class DepartmentEvent {
    private String ids;

    public DepartmentEvent(String ids) {
        this.ids = ids;
    }

    public String getIds() {
        return ids;
    }
}
