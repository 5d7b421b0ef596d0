package cn.com.quarelor.ldbook.event;

/**
 * A user (or meeting) went online or offline.
 */
public class UserOnlineEvent {
    private String szUserID;

    public UserOnlineEvent(String szUserID) {
        this.szUserID = szUserID;
    }

    public String getSzUserID() {
        return szUserID;
    }
}
