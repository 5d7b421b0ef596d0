/*
 * Reports a creator handover in a group by carrying the group id, the previous creator and the new
 * creator. All three values are fixed by the constructor.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A group got a new creator.
 */
public class GroupCreatorChangeEvent {
    private String szGroupID;
    /**
     * Both creators are kept, so a receiver can update the old creator's entry and the new
     * creator's entry together.
     */
    private String szOldCreator;
    private String szNewCreator;

    public GroupCreatorChangeEvent(String szGroupID, String szOldCreator, String szNewCreator) {
        this.szGroupID = szGroupID;
        this.szOldCreator = szOldCreator;
        this.szNewCreator = szNewCreator;
    }

    public String getSzGroupID() {
        return szGroupID;
    }

    public String getSzOldCreator() {
        return szOldCreator;
    }

    public String getSzNewCreator() {
        return szNewCreator;
    }
}
