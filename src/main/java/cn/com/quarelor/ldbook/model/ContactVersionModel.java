/*
 * Maps one row of the contact_version table through ActiveAndroid, holding each version field as a
 * column with plain getters and setters. Instances are Serializable so they can be passed whole
 * between components, and toString exposes only vnumber.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A contacts-book version synced from the server (api version list): one row per company
 * (vcid) and version (vid); vutimes is the server's update counter.
 */
@Table(name = "contact_version")
public class ContactVersionModel extends Model implements Serializable {

    /**
     * Fixed serial version so serialized instances stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    @Column(name = "vnumber")
    private String vnumber;

    @Column(name = "vid")
    private int vid;

    @Column(name = "vstate")
    private int vstate;

    @Column(name = "vcurrent")
    private int vcurrent;

    @Column(name = "vutimes")
    private int vutimes;

    @Column(name = "vcid")
    private int vcid;

    @Column(name = "vtype")
    private int vtype;

    /**
     * ActiveAndroid builds rows loaded by queries through this no-argument constructor, so it must
     * stay.
     */
    public ContactVersionModel() {
        super();
    }

    /**
     * Sets every column except vtype, which stays 0 until setVtype is called.
     */
    public ContactVersionModel(String vnumber, int vid, int vstate, int vcurrent, int vutimes, int vcid) {
        super();
        this.vnumber = vnumber;
        this.vid = vid;
        this.vstate = vstate;
        this.vcurrent = vcurrent;
        this.vutimes = vutimes;
        this.vcid = vcid;
    }

    public String getVnumber() {
        return vnumber;
    }

    public void setVnumber(String vnumber) {
        this.vnumber = vnumber;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getVstate() {
        return vstate;
    }

    public void setVstate(int vstate) {
        this.vstate = vstate;
    }

    public int getVcurrent() {
        return vcurrent;
    }

    public void setVcurrent(int vcurrent) {
        this.vcurrent = vcurrent;
    }

    public int getVutimes() {
        return vutimes;
    }

    public void setVutimes(int vutimes) {
        this.vutimes = vutimes;
    }

    public int getVcid() {
        return vcid;
    }

    public void setVcid(int vcid) {
        this.vcid = vcid;
    }

    public int getVtype() {
        return vtype;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }

    /**
     * Anything that renders this object by toString, such as string concatenation, shows only
     * vnumber, or null when it was never set.
     */
    @Override
    public String toString() {
        return vnumber;
    }
}
