/*
 * Holds a start and an end time as plain long values with getters and setters; nothing here checks
 * their order or units.
 */
package cn.com.quarelor.ldbook.util;

public class TimeInfo {
    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public long getEndTime() {
        return endTime;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
