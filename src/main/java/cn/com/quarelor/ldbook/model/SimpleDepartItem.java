package cn.com.quarelor.ldbook.model;

import java.util.List;
import java.util.Map;

/**
 * A person listed under a department in the department/people chooser, with its checked state.
 */
public class SimpleDepartItem {

    /** People grouped by department name; keys gives the display order of the departments. */
    public static class DepartItem {
        public Map<String, List<SimpleDepartItem>> map;
        public String[] keys;
    }

    private String pid;
    private String name;
    private String departName;
    private boolean checked;

    public SimpleDepartItem(String pid, String name, String departName) {
        this.pid = pid;
        this.name = name;
        this.departName = departName;
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getDepartName() {
        return departName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
