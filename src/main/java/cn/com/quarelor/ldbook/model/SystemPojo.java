/*
 * Serializable holder for one system notice: mostly string fields initialised to empty strings,
 * two int codes, two boolean flags and an attached TaskModel. Accessors store and return values
 * without parsing, so the string and long time fields are kept independently and callers must fill
 * each one they need.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * A system notice (work board entry) as listed in SystemNotificaActivity; the fields come from the notice JSON.
 */
public class SystemPojo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only public field, so it can be written directly as well as through setSzMsgID; starts
     * as an empty string.
     */
    public String szMsgID = "";
    private String szSrcUserID = "";
    private String szSrcUserName = "";
    private String szDstUserID = "";
    private String szMsgContent = "";
    /**
     * ulTime, time and aLongtime hold time three ways with no conversion between them; setting one
     * leaves the others unchanged.
     */
    private String ulTime = "";
    private String time = "";
    /**
     * Defaults to 0, unlike the string fields, which default to empty text.
     */
    private long aLongtime;
    private String title = "";
    private String imageUrl = "";
    /**
     * type and iReadState default to 0; no value range is checked.
     */
    private int type;
    private String action = "";
    /**
     * action and mobileAction are separate strings; neither falls back to the other when empty.
     */
    private String mobileAction = "";
    private String processId = "";
    private String instanceId = "";
    private int iReadState;
    /**
     * check and deletetype start false and change only through their setters.
     */
    private boolean check;
    private boolean deletetype;
    /**
     * Not transient, so serializing a SystemPojo with a non-null model requires TaskModel to be
     * Serializable, or writeObject throws NotSerializableException; null by default.
     */
    private cn.com.quarelor.oa.models.TaskModel model;

    public String getSzMsgID() {
        return szMsgID;
    }

    public void setSzMsgID(String szMsgID) {
        this.szMsgID = szMsgID;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
    }

    public String getSzSrcUserName() {
        return szSrcUserName;
    }

    public void setSzSrcUserName(String szSrcUserName) {
        this.szSrcUserName = szSrcUserName;
    }

    public String getSzDstUserID() {
        return szDstUserID;
    }

    public void setSzDstUserID(String szDstUserID) {
        this.szDstUserID = szDstUserID;
    }

    public String getSzMsgContent() {
        return szMsgContent;
    }

    public void setSzMsgContent(String szMsgContent) {
        this.szMsgContent = szMsgContent;
    }

    public String getUlTime() {
        return ulTime;
    }

    public void setUlTime(String ulTime) {
        this.ulTime = ulTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getaLongtime() {
        return aLongtime;
    }

    public void setaLongtime(long aLongtime) {
        this.aLongtime = aLongtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMobileAction() {
        return mobileAction;
    }

    public void setMobileAction(String mobileAction) {
        this.mobileAction = mobileAction;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public int getiReadState() {
        return iReadState;
    }

    public void setiReadState(int iReadState) {
        this.iReadState = iReadState;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isDeletetype() {
        return deletetype;
    }

    public void setDeletetype(boolean deletetype) {
        this.deletetype = deletetype;
    }

    /**
     * Returns the attached task as stored, null until setModel is called.
     */
    public cn.com.quarelor.oa.models.TaskModel getModel() {
        return model;
    }

    public void setModel(cn.com.quarelor.oa.models.TaskModel model) {
        this.model = model;
    }
}
