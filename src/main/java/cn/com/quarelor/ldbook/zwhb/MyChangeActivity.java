/*
 * Shows the stored balance as a yuan amount under a title bar. The layout is built once in
 * onCreate, and onResume reads the cents from preferences again each time the screen comes to the
 * front, so a balance the push service changed in the meantime shows up on return.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import cn.com.quarelor.ldbook.util.TitledScreen;

/**
 * "零钱": the red-packet balance, kept in cents under LOGIN_PREFERENCE "money" by the push
 * service.
 */
public class MyChangeActivity extends Activity {
    private TextView amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView label = TitledScreen.text(this, "我的零钱", 16);
        amount = TitledScreen.text(this, "", 36);
        content.addView(label);
        content.addView(amount);
        setContentView(TitledScreen.wrap(this, "零钱", content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing key reads as 0, shown as 0.00. For example, 1234 cents becomes 12.34 after the
        // division below.
        int cents = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getInt("money", 0);
        amount.setText("¥" + new DecimalFormat("0.00").format(cents / 100f));
    }
}
