/*
 * Holds the data of one row of the organisation tree as plain fields with getters and setters, and
 * can be serialized. Several text fields start as a non-null value instead of null, and getName
 * hands back the same text as getLable. Node's constructor copies most of these fields, and
 * TreeListViewAdapter links rows through id and pId.
 */
package com.melmerel.treeview.bean;

import java.io.Serializable;

/**
 * One node of the organisation tree: a person (type 0) or a department (type 1).
 */
public class OrgBean implements Serializable {

    /**
     * Fixed serialization version: serialized instances are read back only by a class that
     * declares the same value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * TreeListViewAdapter treats any non-zero type as a department that may parent other rows, and
     * type 0 as a person who never does.
     */
    private int type;
    private String id;
    /**
     * Id of the parent department; a row whose pId is null or matches no department id becomes a
     * root in TreeListViewAdapter.
     */
    private String pId;
    /**
     * Starts non-null, so getName and a Node built from a fresh bean have a name even when
     * setLable is never called.
     */
    private String lable = "";
    private String uname;
    private String email;
    private String r = "";
    private String subtitle;
    private String mobile1;
    /**
     * Starts as "#" until a caller sets a letter.
     */
    private String firstLetter = "#";
    private int userIndex;
    private String aletter = "";
    private String pofficenumber;
    private int levels;
    private String rid = "";
    /**
     * Copied into Node.checkd when the tree is built; later changes here do not reach that Node.
     */
    private boolean checkd;

    public OrgBean() {
    }

    public OrgBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public String getAletter() {
        return aletter;
    }

    public void setAletter(String aletter) {
        this.aletter = aletter;
    }

    public String getPofficenumber() {
        return pofficenumber;
    }

    public void setPofficenumber(String pofficenumber) {
        this.pofficenumber = pofficenumber;
    }

    public int getLevels() {
        return levels;
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public boolean isCheckd() {
        return checkd;
    }

    public void setCheckd(boolean checkd) {
        this.checkd = checkd;
    }

    /**
     * Same value as getLable, so callers using either name see one label.
     */
    public String getName() {
        return lable;
    }

    @Override
    public String toString() {
        // Shows only type, id, pId and lable; the person fields are left out.
        return "OrgBean{type=" + type + ", id='" + id + "', pId='" + pId + "', lable='" + lable + "'}";
    }
}
