/*
 * Holds one ranking row: a user id, four step figures and a department name. All are set once in
 * the constructor and read only through getters, with no checks or arithmetic, so null or negative
 * values pass through unchanged.
 */
package cn.com.quarelor.ldbook.pedometer.models;

/**
 * One row of a step ranking (day, week or department).
 */
public class PedometerComModel {
    private String userId;
    private int all_step;
    private int top_step;
    private int day_step;
    private int week_step;
    private String depart_name;

    /**
     * The four int arguments sit side by side, so callers must keep the order all, top, day, week.
     */
    public PedometerComModel(String userId, int all_step, int top_step, int day_step, int week_step, String depart_name) {
        this.userId = userId;
        this.all_step = all_step;
        this.top_step = top_step;
        this.day_step = day_step;
        this.week_step = week_step;
        this.depart_name = depart_name;
    }

    public String getUserId() {
        return userId;
    }

    public int getAll_step() {
        return all_step;
    }

    public int getTop_step() {
        return top_step;
    }

    public int getDay_step() {
        return day_step;
    }

    public int getWeek_step() {
        return week_step;
    }

    public String getDepart_name() {
        return depart_name;
    }
}
