package cn.com.quarelor.ldbook.event;

/**
 * The groups changed; a group id (and name) when only one group is concerned.
 */
public class RefershGroupEvent {
    private String szGroupID;
    private String szGroupName;

    public RefershGroupEvent() {
    }

    public RefershGroupEvent(String szGroupID) {
        this.szGroupID = szGroupID;
    }

    public RefershGroupEvent(String szGroupID, String szGroupName) {
        this.szGroupID = szGroupID;
        this.szGroupName = szGroupName;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public String getSzGroupName() {
        return szGroupName;
    }
}
