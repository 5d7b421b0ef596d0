/*
 * Keeps one system alarm pending for the earliest future reminder among all stored ScheduleModel
 * rows. startAlarm scans them, rolls each repeating reminder forward past now, and stores the
 * chosen row id under next_alarm_id. When the alarm fires, OAAlarmReceiver calls ring. stopAlarm
 * silences the sound and calls startAlarm again so the following reminder is set. The static
 * ringtone and vibrator are the only state shared between ring and stopAlarm.
 */
package cn.com.quarelor.oa.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.activeandroid.query.Select;

import java.util.Calendar;
import java.util.List;

import cn.com.quarelor.oa.models.ScheduleModel;

/**
 * Schedule reminders: startAlarm sets one system alarm for the nearest future reminder among the
 * stored schedules (its row id goes to oa_preference:next_alarm_id); when it fires, OAAlarmReceiver
 * rings, vibrates and shows AlarmActivity; stopAlarm silences it and sets the following alarm.
 * Repeat types (cycle): 0 once, 1 daily, 2 weekly, 3 monthly, 4 yearly.
 */
public class OAAlarmManager {

    /**
     * The same action string is put on the PendingIntent and tested by OAAlarmReceiver, which
     * takes any other broadcast as a request to reschedule.
     */
    public static final String ACTION_ALARM = "cn.com.quarelor.oa.clock.ALARM";
    private static final String PREF = "oa_preference";
    private static final String KEY_NEXT = "next_alarm_id";

    /**
     * Held statically so that stopAlarm, called from a different component, can stop what ring
     * started. stopSound clears both fields.
     */
    private static Ringtone ringtone;
    private static Vibrator vibrator;

    private OAAlarmManager() {
    }

    public static void startAlarm(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        long now = System.currentTimeMillis();
        ScheduleModel next = null;
        long nextTime = Long.MAX_VALUE;
        List<ScheduleModel> models;
        try {
            // A failed query is treated as no schedules, so any pending alarm is cancelled below.
            models = new Select().from(ScheduleModel.class).execute();
        } catch (Exception e) {
            models = null;
        }
        if (models != null) {
            for (ScheduleModel m : models) {
                long t = nextOccurrence(m.getRemindTime(), m.getCycle(), now);
                // The strict comparisons drop reminders that are already due. Among equal times,
                // the first one found is kept.
                if (t > now && t < nextTime) {
                    nextTime = t;
                    next = m;
                }
            }
        }
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The same component, action and request code 0 yield the same PendingIntent each time.
        // Setting it therefore replaces the earlier alarm, and cancel removes it.
        PendingIntent pi = pendingIntent(app);
        SharedPreferences prefs = app.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (next == null) {
            am.cancel(pi);
            prefs.edit().remove(KEY_NEXT).apply();
            return;
        }
        prefs.edit().putLong(KEY_NEXT, next.getId()).apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, this variant lets the alarm fire while the device is idle.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime, pi);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, nextTime, pi);
        }
    }

    /**
     * Rings and vibrates until stopAlarm.
     */
    static void ring(Context context) {
        // Stopping first means a second ring does not leave an earlier ringtone playing with
        // nothing left to stop it.
        stopSound();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (uri == null) {
            // Falls back to the notification sound when no alarm sound is configured. If neither
            // exists, only the vibration runs.
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.play();
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The pattern waits 0 ms, vibrates 800 ms, then pauses 800 ms. Repeat index 0 loops it
            // until vibrator.cancel.
            vibrator.vibrate(new long[]{0, 800, 800}, 0);
        }
    }

    public static void stopAlarm(Context context) {
        stopSound();
        // By now the fired time is in the past, so a one-time reminder drops out and a repeating
        // one moves to its next occurrence.
        startAlarm(context);
    }

    private static void stopSound() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    private static PendingIntent pendingIntent(Context context) {
        Intent intent = new Intent(context, OAAlarmReceiver.class);
        intent.setAction(ACTION_ALARM);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    private static long nextOccurrence(long remindTime, int cycle, long now) {
        // Unset, future, one-time and unknown-cycle times come back unchanged. A past one-time
        // time is then rejected by startAlarm's t > now test.
        if (remindTime <= 0 || remindTime > now || cycle <= 0 || cycle > 4) {
            return remindTime;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(remindTime);
        int field = cycle == 1 ? Calendar.DAY_OF_YEAR : cycle == 2 ? Calendar.WEEK_OF_YEAR
                : cycle == 3 ? Calendar.MONTH : Calendar.YEAR;
        int n = 0;
        // The loop runs at least once because remindTime <= now. Example: daily at Mon 9:00 with
        // now Wed 10:00 gives n=1 Tue, n=2 Wed (both <= now), then n=3 Thu 9:00, which is
        // returned. Adding n from the original time each pass keeps a monthly Jan 31 reminder at
        // Mar 31, instead of drifting to the clamped Feb day.
        while (c.getTimeInMillis() <= now) {
            c.setTimeInMillis(remindTime);
            c.add(field, ++n);
        }
        return c.getTimeInMillis();
    }
}
