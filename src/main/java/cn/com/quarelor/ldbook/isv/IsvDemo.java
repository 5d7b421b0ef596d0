package cn.com.quarelor.ldbook.isv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.quarelor.ldbook.gesturelogin.CheckGesPwdActivity;
import cn.com.quarelor.ntrsj.R;

/**
 * 声纹识别 (voiceprint unlock). The voiceprint engine is a vendor speech service that this build
 * does not carry, so this screen only says so; it never unlocks. Its button and Back return to the
 * gesture check, so the lock stays in force.
 */
public class IsvDemo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isv_demo);
        TextView tip = (TextView) findViewById(R.id.isv_tip);
        tip.setText(R.string.isv_unavailable);
        Button back = (Button) findViewById(R.id.isv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToGesture();
            }
        });
    }

    private void backToGesture() {
        Intent intent = new Intent(this, CheckGesPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToGesture();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
