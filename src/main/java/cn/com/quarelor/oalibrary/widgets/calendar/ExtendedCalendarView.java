/*
 * Builds a month grid from one Calendar that stays on the first day of the shown month. rebuild
 * fills cells with leading nulls for the weekdays before day 1, then one Day per date. It then
 * marks reminders, highlights today and refreshes the title and the adapter. Reminder strings are
 * kept apart and matched against every Day by markReminders, so a new list or a new month marks
 * the cells again. DayAdapter draws only from cells and selected, so each change to them is
 * followed by notifyDataSetChanged.
 */
package cn.com.quarelor.oalibrary.widgets.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar: a week-day header and a 7-column grid of days. The month title and the
 * previous/next buttons live in the host layout (setButtonView). Days with a reminder are marked;
 * tapping a day or changing the month is reported to the OnDayClickListener (month as "yyyy-MM").
 */
public class ExtendedCalendarView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);

        void monthChange(String date);
    }

    /**
     * Sunday comes first, to match rebuild, which counts the leading blanks from Calendar.SUNDAY.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Kept on day 1 of the shown month by init, setCalendar and moveMonth, so DAY_OF_WEEK gives
     * the weekday of the first.
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Positions match grid positions; null entries are blanks before day 1. For example, a month
     * that starts on a Wednesday has three nulls, so day 1 sits at position 3.
     */
    private final List<Day> cells = new ArrayList<Day>();
    private final List<String> reminders = new ArrayList<String>();
    private OnDayClickListener listener;
    private TextView titleView;
    private GridView grid;
    private DayAdapter adapter;
    /**
     * Grid position to highlight, or -1 for none.
     */
    private int selected = -1;

    public ExtendedCalendarView(Context context) {
        super(context);
        init(context);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Calendar.getInstance starts at the current moment, so the first month shown is the
        // current month, moved to its first day.
        month.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout header = new LinearLayout(context);
        for (String w : WEEK) {
            TextView tv = new TextView(context);
            tv.setText(w);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.GRAY);
            header.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setSelector(android.R.color.transparent);
        adapter = new DayAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Day day = cells.get(position);
                // Leading blank cells ignore taps and keep the highlight where it was.
                if (day == null) {
                    return;
                }
                selected = position;
                // Redraws the grid so the highlight moves to the tapped cell.
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onDayClicked(parent, view, position, id, day);
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Must run after adapter is assigned, because rebuild calls adapter.notifyDataSetChanged.
        rebuild();
    }

    public void setOnDayClickListener(OnDayClickListener l) {
        listener = l;
    }

    public void setButtonView(TextView title, ImageView prev, ImageView next) {
        titleView = title;
        if (prev != null) {
            prev.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveMonth(-1);
                }
            });
        }
        if (next != null) {
            next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveMonth(1);
                }
            });
        }
        // The title may be attached after rebuild has already run, so the current month is written
        // into it at once.
        showTitle();
    }

    /**
     * Shows the given month; month is 1-based (1 = January).
     */
    public void setCalendar(int year, int month) {
        // Converts to Calendar's 0-based month: setCalendar(2016, 5) gives index 4, that is 1 May
        // 2016. Reminders are kept and matched against the new days.
        this.month.set(year, month - 1, 1);
        rebuild();
    }

    /**
     * Marks days of the shown month; entries are a day number ("5") or a date ("2016-05-05").
     */
    public void setDayReminder(List<String> days) {
        // Copies the entries, so later changes to the caller's list have no effect; null clears
        // every mark.
        reminders.clear();
        if (days != null) {
            reminders.addAll(days);
        }
        // Only the marks are recomputed, so the cells and the highlight stay.
        markReminders();
        adapter.notifyDataSetChanged();
    }

    private void moveMonth(int delta) {
        // Calendar.add carries into the year, so December plus 1 gives January of the next year.
        // Reminders are dropped because they were given for the old month.
        month.add(Calendar.MONTH, delta);
        reminders.clear();
        rebuild();
        if (listener != null) {
            // Reports the 1-based month, zero-padded, for example "2017-01".
            listener.monthChange(String.format(Locale.CHINA, "%04d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        }
    }

    private void rebuild() {
        cells.clear();
        // Clears the highlight so it does not stay on the old month's position; it is set again
        // only if today falls in this month.
        selected = -1;
        int year = month.get(Calendar.YEAR);
        int m = month.get(Calendar.MONTH);
        // SUNDAY is 1, so a month starting on Sunday has 0 blanks and one starting on Saturday (7)
        // has 6.
        int lead = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < lead; i++) {
            cells.add(null);
        }
        // Gives the real length of the month, for example 29 for February 2016.
        int max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        for (int d = 1; d <= max; d++) {
            cells.add(new Day(year, m, d));
            // Compares year, month and day one by one, and points selected at today's cell.
            if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == m && today.get(Calendar.DAY_OF_MONTH) == d) {
                selected = cells.size() - 1;
            }
        }
        markReminders();
        showTitle();
        adapter.notifyDataSetChanged();
    }

    private void markReminders() {
        for (Day day : cells) {
            if (day == null) {
                continue;
            }
            boolean mark = false;
            for (String s : reminders) {
                // Uses |= with no early exit, so any entry that matches marks the day.
                mark |= matches(s, day);
            }
            // Also writes false, which clears marks left from an earlier list.
            day.setReminder(mark);
        }
    }

    private static boolean matches(String text, Day day) {
        if (text == null) {
            return false;
        }
        // Splits on dash, slash or space: "2016-05-05" gives three parts, "5" gives one.
        String[] parts = text.trim().split("[-/ ]");
        try {
            if (parts.length >= 3) {
                // The month part is 1-based, so "2016-05-05" matches Day(2016, 4, 5).
                return Integer.parseInt(parts[0]) == day.getYear() && Integer.parseInt(parts[1]) == day.getMonth() + 1
                        && Integer.parseInt(parts[2]) == day.getDay();
            }
            // With fewer than three parts only the last one counts, so "05-09" marks the 9th. An
            // empty string gives a single empty part, parseInt throws, and it does not match.
            return Integer.parseInt(parts[parts.length - 1]) == day.getDay();
        } catch (NumberFormatException e) {
            // Any part that is not a number means no match.
            return false;
        }
    }

    private void showTitle() {
        if (titleView != null) {
            // Shows the 1-based month, for example "2016年5月".
            titleView.setText(String.format(Locale.CHINA, "%d年%d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        }
    }

    private class DayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled TextView if there is one, so every property below is set on each
            // bind.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            // Converts 8dp to pixels for the screen density.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            tv.setPadding(0, pad, 0, pad);
            tv.setGravity(Gravity.CENTER);
            Day day = cells.get(position);
            if (day == null) {
                // Clears text and background, since a recycled view may still show a day.
                tv.setText("");
                tv.setBackgroundColor(Color.TRANSPARENT);
                return tv;
            }
            // Reminder days show a dot on a second line under the number.
            tv.setText(day.hasReminder() ? day.getDay() + "\n•" : String.valueOf(day.getDay()));
            tv.setTypeface(null, day.hasReminder() ? Typeface.BOLD : Typeface.NORMAL);
            tv.setTextColor(day.hasReminder() ? Color.parseColor("#E53935") : Color.parseColor("#333333"));
            // Only the selected position gets the blue background; every other cell is set back to
            // transparent.
            tv.setBackgroundColor(position == selected ? Color.parseColor("#BBDEFB") : Color.TRANSPARENT);
            return tv;
        }
    }
}
