/*
 * Main pedometer screen, built on the detail screen: it reuses that class's layout hook, list and
 * history request, but targets only the logged-in user. While resumed it listens to the device
 * step counter. It turns the counter's running total into today's count through a baseline stored
 * per day in NameKeyStorage, then shows and uploads that count; a successful upload reloads the
 * history. On devices without a step counter, each resume sends a single upload of the current
 * count. The uploaded flag, shared by the sensor callback and the HTTP replies, keeps at most one
 * upload in flight.
 */
package cn.com.quarelor.ldbook.pedometer;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ntrsj.R;

/**
 * The pedometer's main screen, opened from the application grid and from the step notification
 * (extra "notifiIntent", shown the same way). Shows today's steps from the device step counter (0 where the device
 * has none), uploads them, lists the user's daily history, and opens the rankings for today or
 * for a tapped day.
 */
public class PedometerMainActivity extends PedometerDetailActivity implements SensorEventListener {
    /**
     * Key for the yyyy-MM-dd day that the stored baseline belongs to.
     */
    private static final String KEY_BASE_DAY = "pedometer_base_day";
    /**
     * Key for the counter total recorded at the first reading of that day, stored as text.
     */
    private static final String KEY_BASE_COUNT = "pedometer_base_count";

    private final NameKeyStorage storage = new NameKeyStorage();
    private SensorManager sensorManager;
    private TextView todaySteps;
    /**
     * Today's count as shown and uploaded; it stays 0 until the first sensor event.
     */
    private int steps;
    /**
     * True while an upload is outstanding; readings that arrive meanwhile only refresh the
     * display.
     */
    private boolean uploaded;

    @Override
    protected int getLayoutId() {
        return R.layout.pedometer_main;
    }

    /**
     * Ignores any user-id extra and always uses the account holder, or "" when logged out.
     */
    @Override
    protected String targetUserId() {
        return MyApp.getInstance().getAccount() == null ? "" : MyApp.getInstance().getAccount().getUserid();
    }

    /**
     * The current day in the device's default time zone; the same string keys the baseline and
     * goes with each upload, so both roll over together at local midnight.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        todaySteps = (TextView) findViewById(R.id.text_today_steps);
        // Shows 0 until the sensor reports.
        todaySteps.setText(String.valueOf(steps));
        findViewById(R.id.btnSorts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSorts(today());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the ranking for the tapped row's date; position indexes history directly.
                openSorts(history.get(position).getDate());
            }
        });
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    private void openSorts(String date) {
        Intent intent = new Intent(this, PedometerSortsActivity.class);
        intent.putExtra("reqdate", date);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume, so the first reading after returning uploads even if an earlier
        // request has not yet replied.
        uploaded = false;
        // With no sensor service or no step counter, the current count (0 on a fresh screen) is
        // uploaded once and no listener is registered.
        Sensor counter = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_UI);
        } else {
            uploadSteps();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // Stops listening while hidden; onResume registers again, and the baseline logic
            // catches up from the counter's total.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The step counter reports a running total since the device booted rather than steps per
        // event, so today's figure is derived by subtracting a baseline.
        int total = (int) event.values[0];
        String day = today();
        int base;
        // On the first reading of a new day, or when no day is stored yet (getString gives ""),
        // the current total becomes the baseline and today starts at 0. Example: stored day is
        // yesterday, total 5200 gives baseline 5200 and steps 0; a later reading of 6000 gives
        // 800.
        if (!day.equals(storage.getString(KEY_BASE_DAY))) {
            storage.putString(KEY_BASE_DAY, day);
            storage.putString(KEY_BASE_COUNT, String.valueOf(total));
            base = total;
        } else {
            try {
                base = Integer.parseInt(storage.getString(KEY_BASE_COUNT));
            } catch (NumberFormatException e) {
                base = total;
            }
            // A total below the baseline means the counter restarted, for example after a reboot;
            // the baseline becomes 0 so every step since the restart counts. Example: baseline
            // 6000, total 150 gives 150 steps.
            if (total < base) {
                base = 0;
                storage.putString(KEY_BASE_COUNT, "0");
            }
        }
        steps = total - base;
        todaySteps.setText(String.valueOf(steps));
        // A reading starts an upload only when none is outstanding.
        if (!uploaded) {
            uploadSteps();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void uploadSteps() {
        // When logged out nothing is sent and uploaded stays false, so later readings try again.
        if (MyApp.getInstance().getAccount() == null) {
            return;
        }
        // Set before posting so that readings arriving during the request do not post again.
        uploaded = true;
        RequestParams params = new RequestParams();
        params.put("vid", MyApp.getInstance().getAccount().getVid());
        params.put("user_id", targetUserId());
        params.put("date", today());
        params.put("step", String.valueOf(steps));
        // Form fields are vid, user id, today's date and the count as text.
        client.post(this, ConstantPedometerURL.UPLOAD_STEP_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Success reloads the history so the new figure appears in the list; clearing the
                // flag lets the next reading upload again.
                uploaded = false;
                loadHistory();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure only clears the flag, so the next reading or resume tries again.
                uploaded = false;
            }
        });
    }
}
