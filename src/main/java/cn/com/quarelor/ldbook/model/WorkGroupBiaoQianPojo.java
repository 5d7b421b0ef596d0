package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A work-group tag: a named, saved group of people owned by one user (pid). cid is the tag's
 * own id (creation millis), pids and pnames the members' ids and names joined by commas;
 * isSelected marks the tags chosen in the current "who can see" pick.
 */
@Table(name = "workgroup_biaoqian")
public class WorkGroupBiaoQianPojo extends Model {

    @Column(name = "pid")
    private String pid;

    @Column(name = "cid")
    private String cid;

    @Column(name = "name")
    private String name;

    @Column(name = "pids")
    private String pids;

    @Column(name = "pnames")
    private String pnames;

    @Column(name = "isSelected")
    private boolean isSelected;

    public WorkGroupBiaoQianPojo() {
        super();
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPids() {
        return pids;
    }

    public void setPids(String pids) {
        this.pids = pids;
    }

    public String getPnames() {
        return pnames;
    }

    public void setPnames(String pnames) {
        this.pnames = pnames;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
