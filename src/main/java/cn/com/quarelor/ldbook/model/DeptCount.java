package cn.com.quarelor.ldbook.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Head count of a department: its own people plus the counts of its sub-departments.
 */
public class DeptCount {

    private int count;
    private final List<DeptCount> subDepts = new ArrayList<DeptCount>();

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void addDeptCount(DeptCount sub) {
        if (sub != null && sub != this && !subDepts.contains(sub)) {
            subDepts.add(sub);
        }
    }

    public List<DeptCount> getSubDepts() {
        return subDepts;
    }

    /**
     * Total of this department and all departments below it.
     */
    public int count() {
        return count(Collections.newSetFromMap(new IdentityHashMap<DeptCount, Boolean>()));
    }

    private int count(Set<DeptCount> visited) {
        if (!visited.add(this)) {
            return 0;
        }
        int total = count;
        for (DeptCount sub : subDepts) {
            total += sub.count(visited);
        }
        return total;
    }
}
