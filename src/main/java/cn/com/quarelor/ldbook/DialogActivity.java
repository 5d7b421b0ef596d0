package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.models.FinishMainTabEvent;

import de.greenrobot.event.EventBus;

/**
 * The session-ended notice (kick, rejected TCP login, account disabled or deleted). It is
 * started by class name with NEW_TASK|SINGLE_TOP and an optional extra "model" holding the
 * message. Its OK ends the session: the kick flag is cleared, the socket service is left, the
 * main tabs are closed and the login screen opens.
 */
public class DialogActivity extends Activity {

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showMessage(intent);
    }

    private void showMessage(Intent intent) {
        String message = intent != null ? intent.getStringExtra("model") : null;
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.kick_tip);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(message);
            return;
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.offline_notice)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        backToLogin();
                    }
                })
                .create();
        dialog.show();
    }

    private void backToLogin() {
        SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        loginshare.edit()
                .putBoolean("isKick", false)
                .putBoolean("hasquitlog", true)
                .commit();
        MyApp.getInstance().setLoginOut(true);
        PushSDK.getInstance().exit();
        EventBus.getDefault().post(new FinishMainTabEvent());
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
