package cn.com.quarelor.ldbook.event;

/**
 * Members were removed from a group.
 */
public class DelGroupMumberSuccessEvent {
    private String szGroupID;

    public DelGroupMumberSuccessEvent(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    public String getSzGroupID() {
        return szGroupID;
    }
}
