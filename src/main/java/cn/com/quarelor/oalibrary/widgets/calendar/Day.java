/*
 * Holds one calendar cell's date, fixed once built, and a reminder flag that ExtendedCalendarView
 * sets again each time it rebuilds the month or gets a new reminder list.
 */
package cn.com.quarelor.oalibrary.widgets.calendar;

/**
 * A day cell of ExtendedCalendarView; month is 0-based like java.util.Calendar.
 */
public class Day {

    private final int year;
    private final int month;
    private final int day;
    /**
     * Starts false and changes only through setReminder.
     */
    private boolean reminder;

    public Day(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean hasReminder() {
        return reminder;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }
}
