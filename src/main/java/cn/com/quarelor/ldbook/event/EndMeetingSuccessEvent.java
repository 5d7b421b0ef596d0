package cn.com.quarelor.ldbook.event;

/**
 * The open meeting was ended, with its conclusion.
 */
public class EndMeetingSuccessEvent {
    private String szConclusion;

    public EndMeetingSuccessEvent(String szConclusion) {
        this.szConclusion = szConclusion;
    }

    public String getSzConclusion() {
        return szConclusion;
    }
}
