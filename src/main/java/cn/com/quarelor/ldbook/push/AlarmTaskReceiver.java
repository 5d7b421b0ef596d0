/*
 * Handles the app's alarm broadcasts, dropping every one of them after an exit or a logout. The
 * socket check goes straight to PushSDK. The two step actions read the hardware step counter once
 * through a listener that unregisters itself on its first event. Both actions share the stored
 * base day and count with the pedometer screen: the start action resets that base, and the upload
 * action posts the reading minus the base.
 */
package cn.com.quarelor.ldbook.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.tools.Logger;

/**
 * The app's alarms. "AlarmTaskReceiver" (every 30 s while AutostartServer lives) checks the IM
 * socket: a heartbeat when connected, a connect when not, the service started again when it is
 * gone. "stepsalarm" (00:01:10) starts the day's step count at the device counter's reading;
 * "uploadsteps" (23:58:12) uploads the day's steps. Nothing runs after an exit (LOGIN_PREFERENCE
 * loginout_tcp == 1) or a logout.
 */
public class AlarmTaskReceiver extends BroadcastReceiver {

    public static final String ACTION_CHECK = "AlarmTaskReceiver";
    public static final String ACTION_STEPS_START = "stepsalarm";
    public static final String ACTION_STEPS_UPLOAD = "uploadsteps";

    /** The same keys PedometerMainActivity counts the day's steps from. */
    private static final String KEY_BASE_DAY = "pedometer_base_day";
    private static final String KEY_BASE_COUNT = "pedometer_base_count";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both gates come before the action test, so an alarm still scheduled after exit or logout
        // does nothing at all.
        if (context.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getInt("loginout_tcp", 0) == 1
                || MyApp.getInstance().isLoginOut()) {
            return;
        }
        if (ACTION_CHECK.equals(action)) {
            PushSDK.getInstance().checkSocket();
        } else if ((ACTION_STEPS_START.equals(action) || ACTION_STEPS_UPLOAD.equals(action))
                && MyApp.getInstance().getShowPedometer()) {
            // The application context is passed because the sensor callback that uses it runs
            // after onReceive has returned.
            readSteps(context.getApplicationContext(), ACTION_STEPS_UPLOAD.equals(action));
        }
    }

    private static String today() {
        // Day keys use a fixed yyyy-MM-dd pattern in the device's time zone, so a stored day
        // compares equal only on the same calendar day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** Reads the step counter once; a device without one has no steps to count. */
    private void readSteps(final Context context, final boolean upload) {
        final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter == null) {
            Logger.w("AlarmTaskReceiver: no step counter");
            return;
        }
        sensors.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The listener unregisters on the first event, so each alarm takes exactly one
                // reading.
                sensors.unregisterListener(this);
                // The step counter reports a cumulative total as a float; the cast truncates it.
                int total = (int) event.values[0];
                NameKeyStorage storage = new NameKeyStorage(context);
                String day = today();
                // The start action always makes the current reading the base. An upload rebases
                // only when no base exists for today, so it then sends 0 steps.
                if (!upload || !day.equals(storage.getString(KEY_BASE_DAY))) {
                    storage.putString(KEY_BASE_DAY, day);
                    storage.putString(KEY_BASE_COUNT, String.valueOf(total));
                }
                if (upload) {
                    int base;
                    try {
                        // A missing or non-numeric stored count throws here, and the fallback
                        // makes the uploaded count 0.
                        base = Integer.parseInt(storage.getString(KEY_BASE_COUNT));
                    } catch (NumberFormatException e) {
                        base = total;
                    }
                    // A reading below the base means the counter restarted, so the whole reading
                    // counts as today's steps. With a base of 8000, a reading of 9500 sends 1500;
                    // a reading of 1200 sends 1200.
                    uploadSteps(context, day, total < base ? total : total - base);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, counter, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void uploadSteps(Context context, String day, int steps) {
        // Without an account nothing is sent, and that day's count is not retried later.
        if (MyApp.getInstance().getAccount() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("vid", MyApp.getInstance().getAccount().getVid());
        params.put("user_id", MyApp.getInstance().getAccount().getUserid());
        params.put("date", day);
        params.put("step", String.valueOf(steps));
        // Both handlers only log, so a failed upload is lost.
        MyApp.getInstance().getHttpClient().post(context, ConstantPedometerURL.UPLOAD_STEP_URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.w("AlarmTaskReceiver: steps uploaded");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Logger.w("AlarmTaskReceiver: steps not uploaded");
                    }
                });
    }
}
