package cn.com.quarelor.oa.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.quarelor.oa.activity.AlarmActivity;

/**
 * Receives the schedule alarm set by OAAlarmManager (and BOOT_COMPLETED, to set it again after a
 * restart): rings and opens AlarmActivity for the stored next_alarm_id.
 */
public class OAAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OAAlarmManager.ACTION_ALARM.equals(intent.getAction())) {
            OAAlarmManager.ring(context);
            Intent show = new Intent(context, AlarmActivity.class);
            show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(show);
        } else {
            OAAlarmManager.startAlarm(context);
        }
    }
}
