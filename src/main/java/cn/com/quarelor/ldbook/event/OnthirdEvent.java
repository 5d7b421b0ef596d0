package cn.com.quarelor.ldbook.event;

/**
 * Content forwarded by a third party.
 */
public class OnthirdEvent {
    private String szContent;

    public OnthirdEvent(String szContent) {
        this.szContent = szContent;
    }

    public String getSzContent() {
        return szContent;
    }
}
