package cn.com.quarelor.ldbook.event;

/**
 * A group was dismissed; deleteSelf tells the member screen to clean up and close.
 */
public class DeleteSelfGroupEvent {
    private String szGroupID;
    private boolean deleteSelf;

    public DeleteSelfGroupEvent(String szGroupID, boolean deleteSelf) {
        this.szGroupID = szGroupID;
        this.deleteSelf = deleteSelf;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public boolean isDeleteSelf() {
        return deleteSelf;
    }
}
