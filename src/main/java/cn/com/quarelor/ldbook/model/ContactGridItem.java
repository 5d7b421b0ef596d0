package cn.com.quarelor.ldbook.model;

/**
 * One tile of a member grid: a member (remote, or a device contact when localID is not 0), or
 * the trailing add/invite tile.
 */
public class ContactGridItem {

    private String id;
    private String name;
    private String icon;
    private long localID;
    private boolean creator;
    private boolean add;

    public ContactGridItem() {
    }

    public ContactGridItem(String id, String name, String icon, boolean creator) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.creator = creator;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public long getLocalID() {
        return localID;
    }

    public void setLocalID(long localID) {
        this.localID = localID;
    }

    public boolean isCreator() {
        return creator;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
