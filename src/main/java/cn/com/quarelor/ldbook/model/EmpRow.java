/*
 * Serializable value object for one row of the contacts lists, where type selects between the
 * three TYPE_ constants. Every String field starts as "" so unset text reads as empty rather than
 * null, while mId is a boxed Long that stays null until set. getAllLatter and getUuid are aliases
 * that return the same fields as getAllLetter and getUuId, and isFlag reads the int flag as a
 * boolean.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * One row of the contacts lists: a person (type 0) or a department (type 1) read from
 * t_employee / t_depart, or a group (type 2).
 */
public class EmpRow implements Serializable {

    /**
     * Instances are serialized, so changing this value or a field's type makes previously
     * serialized rows fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These three values are what the type field holds; the no-argument constructor leaves type at
     * 0, which is TYPE_PERSON.
     */
    public static final int TYPE_PERSON = 0;
    public static final int TYPE_DEPART = 1;
    public static final int TYPE_GROUP = 2;

    private int type;
    private String departId = "";
    /**
     * This is the only boxed field, and it defaults to null; unboxing getmId() into a long before
     * it is set throws a NullPointerException.
     */
    private Long mId;
    private String name = "";
    private String subtitle = "";
    private String fax = "";
    private String mobile1 = "";
    private String mobile2 = "";
    private String mobile3 = "";
    private String mobileshort1 = "";
    private String mobileshort2 = "";
    private String mobileshort3 = "";
    private String officephone = "";
    private String homephone = "";
    private String mail = "";
    private String uname = "";
    private String otherDeptIds = "";
    private String firstLetter = "";
    private String allLetter = "";
    private int level;
    private String r = "";
    private String rid = "";
    private String uuId = "";
    private String groupId = "";
    private int userIndex;
    /**
     * It is kept as an int but read as a boolean by isFlag, where any nonzero value such as 2
     * counts as true.
     */
    private int flag;
    private boolean checkd;
    private String faxDepart = "";
    private String phoneDepart = "";
    private String second_choose = "";

    public EmpRow() {
    }

    /**
     * This only sets type; every other field keeps its default ("" for Strings, 0 for ints, false,
     * null for mId).
     */
    public EmpRow(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public Long getmId() {
        return mId;
    }

    public void setmId(Long mId) {
        this.mId = mId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getMobile3() {
        return mobile3;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
    }

    public String getMobileshort1() {
        return mobileshort1;
    }

    public void setMobileshort1(String mobileshort1) {
        this.mobileshort1 = mobileshort1;
    }

    public String getMobileshort2() {
        return mobileshort2;
    }

    public void setMobileshort2(String mobileshort2) {
        this.mobileshort2 = mobileshort2;
    }

    public String getMobileshort3() {
        return mobileshort3;
    }

    public void setMobileshort3(String mobileshort3) {
        this.mobileshort3 = mobileshort3;
    }

    public String getOfficephone() {
        return officephone;
    }

    public void setOfficephone(String officephone) {
        this.officephone = officephone;
    }

    public String getHomephone() {
        return homephone;
    }

    public void setHomephone(String homephone) {
        this.homephone = homephone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getOtherDeptIds() {
        return otherDeptIds;
    }

    public void setOtherDeptIds(String otherDeptIds) {
        this.otherDeptIds = otherDeptIds;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getAllLetter() {
        return allLetter;
    }

    public void setAllLetter(String allLetter) {
        this.allLetter = allLetter;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isCheckd() {
        return checkd;
    }

    public void setCheckd(boolean checkd) {
        this.checkd = checkd;
    }

    public String getFaxDepart() {
        return faxDepart;
    }

    public void setFaxDepart(String faxDepart) {
        this.faxDepart = faxDepart;
    }

    public String getPhoneDepart() {
        return phoneDepart;
    }

    public void setPhoneDepart(String phoneDepart) {
        this.phoneDepart = phoneDepart;
    }

    public String getSecond_choose() {
        return second_choose;
    }

    public void setSecond_choose(String second_choose) {
        this.second_choose = second_choose;
    }

    /**
     * This returns the same field as getAllLetter, so both names stay in step when setAllLetter is
     * called.
     */
    public String getAllLatter() {
        return allLetter;
    }

    /**
     * This returns the same field as getUuId.
     */
    public String getUuid() {
        return uuId;
    }

    /**
     * flag 0 gives false, and 1, 2 or -1 all give true.
     */
    public boolean isFlag() {
        return flag != 0;
    }

    @Override
    public String toString() {
        // Only type, departId, name and uname are printed, so phone numbers and mail never appear
        // in this text.
        return "EmpRow{type=" + type + ", departId='" + departId + "', name='" + name + "', uname='" + uname + "'}";
    }
}
