/*
 * Reports the result of renaming a group. The two constructors differ only in whether the new name
 * and avatar are supplied. Readers should check isSuccess() before trusting the other fields.
 */
package cn.com.quarelor.ldbook.event;

/**
 * Result of renaming a group, with the new name and avatar on success.
 */
public class RenameGroupEvent {
    private String szGroupID;
    private String szNewGroupName;
    private String szNewGroupHeadPic;
    private boolean success;

    /**
     * Leaves szNewGroupName and szNewGroupHeadPic null; this constructor is meant for the failure
     * path, although success is still taken as an argument.
     */
    public RenameGroupEvent(String szGroupID, boolean success) {
        this.szGroupID = szGroupID;
        this.success = success;
    }

    /**
     * Fills every field; the success flag still comes from the caller and is not derived from the
     * values passed.
     */
    public RenameGroupEvent(String szGroupID, String szNewGroupName, String szNewGroupHeadPic, boolean success) {
        this.szGroupID = szGroupID;
        this.szNewGroupName = szNewGroupName;
        this.szNewGroupHeadPic = szNewGroupHeadPic;
        this.success = success;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public String getSzNewGroupName() {
        return szNewGroupName;
    }

    public String getSzNewGroupHeadPic() {
        return szNewGroupHeadPic;
    }

    public boolean isSuccess() {
        return success;
    }
}
