package cn.com.quarelor.ldbook.event;

/**
 * A system notice was deleted on the server; itemId is its message id.
 */
public class DeleteSystemEvent {
    private String szUserID;
    private String itemId;

    public DeleteSystemEvent(String szUserID, String itemId) {
        this.szUserID = szUserID;
        this.itemId = itemId;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public String getItemId() {
        return itemId;
    }
}
