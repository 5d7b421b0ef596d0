/*
 * Carries a department name, its id and a result holding the first people of that department. All
 * three values are set once by the constructor.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.EmpResult;

/**
 * The first people of the own department, for the contacts header.
 */
public class MyEmpsEvent {
    private String name;
    /**
     * Stored as passed, with no null check.
     */
    private EmpResult empResult;
    private String dpid;

    public MyEmpsEvent(String name, EmpResult empResult, String dpid) {
        this.name = name;
        this.empResult = empResult;
        this.dpid = dpid;
    }

    public String getName() {
        return name;
    }

    public EmpResult getEmpResult() {
        return empResult;
    }

    public String getDpid() {
        return dpid;
    }
}
