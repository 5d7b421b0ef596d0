package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.quarelor.ntrsj.R;

/**
 * The pedometer's main screen, opened from the application grid and from the step notification
 * (extra "notifiIntent"). Its step counting is not in the build yet: it shows its title only.
 */
public class PedometerMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.true_health);
        setContentView(title);
    }
}
