/*
 * Shows the schedule entry whose alarm has gone off and stops that alarm. The entry id comes from
 * the next_alarm_id preference; the entry's title and text fill the layout, and the button stops
 * the alarm and closes the screen. onDestroy stops the alarm too when the button was not used, so
 * leaving the screen any other way still silences it.
 */
package cn.com.quarelor.oa.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.clock.OAAlarmManager;
import cn.com.quarelor.oa.models.ScheduleModel;

import com.activeandroid.query.Select;

public class AlarmActivity extends BaseActivity {
    /**
     * Set by the button so onDestroy does not call stopAlarm a second time.
     */
    private boolean isClick;

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_alarm_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView titleView = (TextView) findViewById(R.id.title);
        final TextView textView = (TextView) findViewById(R.id.text);
        // A missing preference gives -1; when no row has that Id the query returns null, the
        // layout keeps its defaults and the button gets no handler.
        long mid = getSharedPreferences("oa_preference", MODE_PRIVATE).getLong("next_alarm_id", -1);
        ScheduleModel model = new Select().from(ScheduleModel.class).where("Id=?", mid).executeSingle();
        if (model != null) {
            titleView.setText(model.getTitle());
            if (!TextUtils.isEmpty(model.getText())) {
                textView.setText(model.getText());
            } else {
                // An entry with empty text hides the text view rather than leaving a blank line.
                textView.setVisibility(View.GONE);
            }
            findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isClick = true;
                    stopAlarm();
                    finish();
                }
            });
        }
    }

    private void stopAlarm() {
        OAAlarmManager.stopAlarm(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isClick) {
            stopAlarm();
        }
    }
}
