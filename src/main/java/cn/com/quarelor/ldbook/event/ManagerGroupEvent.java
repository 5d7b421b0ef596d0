/*
 * Describes an administrator change in a group: the creator, the group, the affected user, and
 * whether that user was made an administrator or removed. The values are fixed at construction.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A group administrator was set (setFlag true) or removed.
 */
public class ManagerGroupEvent {
    private String szCreaterID;
    private String szGroupID;
    private String szAdminUserID;
    /**
     * True means szAdminUserID became an administrator; false means that role was taken away.
     */
    private boolean setFlag;

    public ManagerGroupEvent(String szCreaterID, String szGroupID, String szAdminUserID, boolean setFlag) {
        this.szCreaterID = szCreaterID;
        this.szGroupID = szGroupID;
        this.szAdminUserID = szAdminUserID;
        this.setFlag = setFlag;
    }

    public String getSzCreaterID() {
        return szCreaterID;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public String getSzAdminUserID() {
        return szAdminUserID;
    }

    public boolean isSetFlag() {
        return setFlag;
    }
}
