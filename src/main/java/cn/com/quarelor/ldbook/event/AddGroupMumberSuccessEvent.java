package cn.com.quarelor.ldbook.event;

/**
 * Members were added to a group.
 */
public class AddGroupMumberSuccessEvent {
    private String szGroupID;

    public AddGroupMumberSuccessEvent(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    public String getSzGroupID() {
        return szGroupID;
    }
}
