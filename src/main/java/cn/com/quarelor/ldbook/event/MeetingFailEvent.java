package cn.com.quarelor.ldbook.event;

/**
 * A meeting request failed; type tells which one ("creatmeetingfail", "addmeetingfailed",
 * "endmeetingfail").
 */
public class MeetingFailEvent {
    private String szErrMsg;
    private String type;

    public MeetingFailEvent(String szErrMsg, String type) {
        this.szErrMsg = szErrMsg;
        this.type = type;
    }

    public String getSzErrMsg() {
        return szErrMsg;
    }

    public String getType() {
        return type;
    }
}
