/*
 * Holds the profile of one OA account as string fields with plain getters and setters and no logic
 * of its own. The object is stored through Java serialization, so the class name, package and
 * field layout are part of a stored format: a saved login can be read back only while they stay
 * compatible.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * The signed-in OA account, also used for delegated and leader entries. Kept Java-serialized in
 * the oa_preference "login" entry by MyOAApp.
 */
public class PersonModel implements Serializable {

    /**
     * Must not change once builds are in use: a stored login written with a different
     * serialVersionUID fails to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a string that stays null until set, so callers check for null before they use
     * a value.
     */
    private String userId;
    private String userName;
    private String realName;
    private String webId;
    private String departName;
    private String station;
    private String state;
    private String office;
    /**
     * phone and officephone are separate fields; setting one leaves the other unchanged.
     */
    private String phone;
    private String officephone;
    /**
     * ssdp, jb, wylx, wyzh, wyhzw, sswyh, mz and ridtype are kept exactly as set; nothing in this
     * class reads, checks or converts them.
     */
    private String ssdp;
    private String jb;
    private String wylx;
    private String wyzh;
    private String wyhzw;
    private String sswyh;
    /**
     * Adding a field keeps older stored logins readable, with the new field null once loaded;
     * changing the type of an existing field does not.
     */
    private String address;
    private String email;
    private String mz;
    private String ridtype;
    private String postname;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOfficephone() {
        return officephone;
    }

    public void setOfficephone(String officephone) {
        this.officephone = officephone;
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

    public String getMz() {
        return mz;
    }

    public void setMz(String mz) {
        this.mz = mz;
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
}
