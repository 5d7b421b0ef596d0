package cn.com.quarelor.ldbook.model;

import com.melmerel.treeview.bean.OrgBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of a contacts query: the list rows, the tree nodes and what the rows hold
 * (0 people only, 1 departments only, 2 both).
 */
public class EmpResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EmpRow> rows = new ArrayList<EmpRow>();
    private List<OrgBean> orgBeans = new ArrayList<OrgBean>();
    private int type;

    public List<EmpRow> getRows() {
        return rows;
    }

    public void setRows(List<EmpRow> rows) {
        this.rows = rows;
    }

    public List<OrgBean> getOrgBeans() {
        return orgBeans;
    }

    public void setOrgBeans(List<OrgBean> orgBeans) {
        this.orgBeans = orgBeans;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
