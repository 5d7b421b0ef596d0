/*
 * Voice-message row that adds to SimpleMsgItem's fields a recording path and an int length, stored
 * and returned without checks.
 */
package cn.com.quarelor.ldbook.model;

/**
 * A voice message: the recorded file and its length in seconds.
 */
public class RecordMsgItem extends SimpleMsgItem {

    private static final long serialVersionUID = 1L;

    private String recordFilePath;
    /**
     * Defaults to 0, and the path to null, until set; no range is enforced.
     */
    private int recordTime;

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(int recordTime) {
        this.recordTime = recordTime;
    }
}
