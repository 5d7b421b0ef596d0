/*
 * Mutable serializable bean describing one account through 26 string fields, each with a matching
 * getter and setter that store and return the value unchanged. Nothing is parsed, checked or
 * derived, so fields that read like numbers or levels stay text, and any of them may be null.
 * Instances start empty or with only the user id and name, and setters fill the rest afterwards.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * The logged-in IM account (built from LOGIN_PREFERENCE or from the login reply).
 */
public class PersonModel implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable while the fields are unchanged; a different
     * value makes old copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The only fields the two-argument constructor sets; getUserid and getName return null on an
     * instance built with no arguments.
     */
    private String userid;
    private String name;
    private String username;
    /**
     * sipname and siphost are set independently; nothing here keeps them consistent or requires
     * both.
     */
    private String sipname;
    private String siphost;
    /**
     * cid and csid are separate strings; setting one does not touch the other.
     */
    private String cid;
    private String csid;
    private String icon;
    private String vid;
    /**
     * level, levels and olevels are stored separately as text; no method here compares, splits or
     * converts them into each other.
     */
    private String level;
    private String levels;
    private String olevels;
    private String ssdp;
    private String jb;
    private String wylx;
    private String wyzh;
    private String wyhzw;
    private String sswyh;
    private String mz;
    /**
     * address and email are free text with no format check.
     */
    private String address;
    private String email;
    private String ridtype;
    private String postname;
    private String officephone;
    /**
     * Held like every other field: stored as given, returned as given, and written out with the
     * rest when the object is serialized.
     */
    private String password;
    private String g;

    /**
     * Leaves all 26 fields null; callers fill them with setters.
     */
    public PersonModel() {
    }

    /**
     * Sets only userid and name; the other 24 fields stay null.
     */
    public PersonModel(String userid, String name) {
        this.userid = userid;
        this.name = name;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSipname() {
        return sipname;
    }

    public void setSipname(String sipname) {
        this.sipname = sipname;
    }

    public String getSiphost() {
        return siphost;
    }

    public void setSiphost(String siphost) {
        this.siphost = siphost;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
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

    public String getSsdp() {
        return ssdp;
    }

    public void setSsdp(String ssdp) {
        this.ssdp = ssdp;
    }

    public String getJb() {
        return jb;
    }

    public void setJb(String jb) {
        this.jb = jb;
    }

    public String getWylx() {
        return wylx;
    }

    public void setWylx(String wylx) {
        this.wylx = wylx;
    }

    public String getWyzh() {
        return wyzh;
    }

    public void setWyzh(String wyzh) {
        this.wyzh = wyzh;
    }

    public String getWyhzw() {
        return wyhzw;
    }

    public void setWyhzw(String wyhzw) {
        this.wyhzw = wyhzw;
    }

    public String getSswyh() {
        return sswyh;
    }

    public void setSswyh(String sswyh) {
        this.sswyh = sswyh;
    }

    public String getMz() {
        return mz;
    }

    public void setMz(String mz) {
        this.mz = mz;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRidtype() {
        return ridtype;
    }

    public void setRidtype(String ridtype) {
        this.ridtype = ridtype;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    public String getOfficephone() {
        return officephone;
    }

    public void setOfficephone(String officephone) {
        this.officephone = officephone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns g as stored, null until setG is called.
     */
    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }
}
