/*
 * Holds one entry of the login reply's data array, with its fields filled in by name. levels and
 * olevels start as "" and the int fields start at 0, so keys missing from the reply leave those
 * values rather than null.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * One item of the login reply's "data" array (api/userlogin), filled by Gson.
 */
public class LoginModel implements Serializable {

    /**
     * Instances are serialized, so changing this value or a field's type breaks reading previously
     * stored instances.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String urealname;
    private String cid;
    private String csid;
    private String icon;
    private String vid;
    /**
     * The implicit no-argument constructor runs this initializer before Gson sets fields, so a
     * reply without levels leaves "" here.
     */
    private String levels = "";
    private String olevels = "";
    /**
     * level and vtype are primitives, so a reply that omits them leaves 0.
     */
    private int level;
    private int vtype;
    private String g;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrealname() {
        return urealname;
    }

    public void setUrealname(String urealname) {
        this.urealname = urealname;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCsid() {
        return csid;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getLevels() {
        return levels;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public String getOlevels() {
        return olevels;
    }

    public void setOlevels(String olevels) {
        this.olevels = olevels;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getVtype() {
        return vtype;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }
}
