/*
 * Maps a schedule entry to a row of the ScheduleModel table through ActiveAndroid; the fields are
 * only stored and returned, and this class does no checks on time, state or cycle.
 */
package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A schedule entry; rows are kept in the table (matched on serverId, the server's scheduleId) so
 * the alarm can ring at remindTime. time and remindTime are epoch milliseconds; cycle is the
 * repeat type (0 = once), level 0..3 the importance, state 1 = handled.
 */
@Table(name = "ScheduleModel")
public class ScheduleModel extends Model implements Serializable {

    /**
     * serverId is a column beside the row id that ActiveAndroid assigns; nothing here makes it
     * unique, so finding the row for a server entry takes a query on this column.
     */
    @Column(name = "serverId")
    private String serverId;
    @Column(name = "title")
    private String title;
    @Column(name = "text")
    private String text;
    @Column(name = "time")
    private long time;
    /**
     * 0, the value of a new object, is the epoch itself, so an entry whose remindTime was never
     * set has a reminder time far in the past.
     */
    @Column(name = "remindTime")
    private long remindTime;
    @Column(name = "state")
    private int state;
    @Column(name = "level")
    private int level;
    @Column(name = "cycle")
    private int cycle;
    @Column(name = "scheduleType")
    private String scheduleType;
    /**
     * is_public is a string column, not a boolean, and keeps whatever text it was given.
     */
    @Column(name = "is_public")
    private String is_public;

    /**
     * ActiveAndroid needs this no-argument constructor to build objects from query results.
     */
    public ScheduleModel() {
        super();
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getIs_public() {
        return is_public;
    }

    public void setIs_public(String is_public) {
        this.is_public = is_public;
    }
}
