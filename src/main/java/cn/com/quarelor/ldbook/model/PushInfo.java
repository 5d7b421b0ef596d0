package cn.com.quarelor.ldbook.model;

/**
 * Push information. As an event it carries a push-channel registration: type 0 GeTui, 2 Xiaomi
 * (token = the channel's client id), -1 logout. As a push-settings row it is one push project
 * of the user with its state (0 off, otherwise on).
 */
public class PushInfo {

    public int type;
    public String token;

    private String szPushProjectID = "";
    private String szPushProjectName = "";
    private int szPushProjectState;

    public PushInfo() {
    }

    public PushInfo(String szPushProjectID, String szPushProjectName, int szPushProjectState) {
        this.szPushProjectID = szPushProjectID;
        this.szPushProjectName = szPushProjectName;
        this.szPushProjectState = szPushProjectState;
    }

    public String getSzPushProjectID() {
        return szPushProjectID;
    }

    public String getSzPushProjectName() {
        return szPushProjectName;
    }

    public int getSzPushProjectState() {
        return szPushProjectState;
    }

    public void setSzPushProjectState(int szPushProjectState) {
        this.szPushProjectState = szPushProjectState;
    }
}
