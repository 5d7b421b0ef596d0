/*
 * Unlock screen that checks the user's gesture before the app continues, with voiceprint, face and
 * fingerprint as alternatives. The expected key is the per-user pass from GestureLockInfo, or a
 * cached value when that is empty. GestureLockView reports each attempt: success records the time
 * and an input flag, then closes. Failures count down fail_num, and at zero the gesture view is
 * blocked and failonclick logs the user out to the login screen. Face success arrives as a
 * FaceLoginEvent through EventBus, registered in onCreate and unregistered in onDestroy.
 */
package cn.com.quarelor.ldbook.gesturelogin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.FaceLoginEvent;
import cn.com.quarelor.ldbook.facelogin.FaceLoginActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.isv.IsvDemo;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.GestureLockInfo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.models.FinishMainTabEvent;
import cn.com.quarelor.oa.tools.Constant;

import com.am.gesturelocklib.widget.GestureLockView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 校验手势密码
 */
public class CheckGesPwdActivity extends BaseActivity implements View.OnClickListener {

    private GestureLockView mGlvSet;

    private TextView mTvTip;
    /**
     * Remaining attempts: starting at 4, wrong tries leave 3, 2, 1, and the fourth wrong try
     * reaches 0 and triggers the logout path.
     */
    private int fail_num = 4;

    private LinearLayout password_again;
    private TextView choose_lock;
    private View popupWindowView;
    private PopupWindow popupWindow;
    private ImageView mic_image;

    /**
     * Read in the face branch: an empty FACE_ID means no face is enrolled.
     */
    private NameKeyStorage nks = new NameKeyStorage();

    /**
     * Handle of the pending fingerprint request; cancelled before a new request starts and in
     * onDestroy.
     */
    private CancellationSignal mCancellationSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ges_pwd);
        // Needed for onUserEvent to receive FaceLoginEvent; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initGesLock();

    }

    private void initView() {
        mTvTip = (TextView) findViewById(R.id.mTvTip);

        // Only the presence of the set_lock extra is checked, not its value.
        if (getIntent().getStringExtra("set_lock") != null) {
            mTvTip.setVisibility(View.VISIBLE);
            mTvTip.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_color));
            mTvTip.setText("手势密码设置成功，请解锁进入示例应用");
        }
        mic_image = (ImageView) findViewById(R.id.mic_image);
        mGlvSet = (GestureLockView) findViewById(R.id.mGlvSet);
        password_again = (LinearLayout) findViewById(R.id.password_again);
        // An empty icon string shows the local placeholder avatar instead of loading a remote one.
        if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
            AvatarUtil.displayLoginLocalIcon(mic_image);
        } else {
            AvatarUtil.displayLoginIcon(MyApp.getInstance().getAccount().getIcon(), mic_image);
        }
        choose_lock = (TextView) findViewById(R.id.choose_lock);
        choose_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseClick();
            }
        });
    }

    /**
     * 初始化手势锁
     */
    private void initGesLock() {

        //设置手势密码
        String pass = GestureLockInfo.getPass(MyApp.getInstance().getAccount().getUserid());
        // An empty per-user pass (null or "") falls back to the cached value under
        // GESTRUE_PWD_KEY, with "no" when nothing is cached.
        if (TextUtils.isEmpty(pass)) {
            pass = MyConst.GESTRUE_PWD_KEY;
            mGlvSet.setKey(CacheUtils.getString(this, pass, "no"));
        } else {
            mGlvSet.setKey(pass);
        }


        //设置手势监听
        mGlvSet.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String gestureCode) {
                if (success) {
                    // Records the unlock time and marks the gesture as entered before closing the
                    // screen.
                    fail_num = 0;
                    CacheUtils.setString(CheckGesPwdActivity.this, MyConst.NOW_TIME, DateUtil.msgCurrentTime());
                    Toast.makeText(CheckGesPwdActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                    CacheUtils.setBoolean(CheckGesPwdActivity.this, MyConst.GESTRUE_HAS_INPUT_PWD, true);
                    finish();
                } else {
                    // Decrement first, then test, so the attempt that reaches 0 both locks the
                    // view and runs the logout below.
                    fail_num--;
                    if (fail_num == 0) {
                        password_again.setVisibility(View.VISIBLE);
                        mGlvSet.setClickable(false);
                        // A touch listener that returns true consumes every touch, so no more
                        // gestures reach the view once attempts run out.
                        mGlvSet.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }
                    mTvTip.setVisibility(View.VISIBLE);
                    mTvTip.setTextColor(ContextCompat.getColor(getContext(), R.color.red));

                    // Example: after the first wrong try fail_num is 3 and the tip shows 3; when
                    // it hits 0 there is no tip, and failonclick runs right away.
                    if (fail_num > 0) {
                        mTvTip.setText("手势密码输入错误，您还可以输入" + String.valueOf(fail_num) + "次");
                    } else if (fail_num == 0) {
                        failonclick();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed, so the unlock check cannot be skipped with the back key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared handler for the popup buttons wired in chooseClick and for the password_again id;
     * popupWindow is set by chooseClick before those buttons get this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // Voiceprint path: opens IsvDemo and closes both the popup and this screen.
                Intent intent = new Intent(CheckGesPwdActivity.this, IsvDemo.class);
                startActivity(intent);
                popupWindow.dismiss();
                finish();
                break;
            case R.id.button2: //人脸识别
                popupWindow.dismiss();
                String faceId = nks.getString("FACE_ID");
                if (TextUtils.isEmpty(faceId)) {
                    Toast.makeText(this, getString(R.string.qxlrrl), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intents = new Intent(CheckGesPwdActivity.this, FaceLoginActivity.class);
                    // Starts face login with request code 20004; onUserEvent closes this screen
                    // when a FaceLoginEvent is posted.
                    startActivityForResult(intents, 20004);
                }
                break;
            case R.id.button3:
                popupWindow.dismiss();
                break;
            case R.id.button5:
                try {
                    // startVerify runs before dismiss, so if it throws, the catch closes the popup.
                    startVerify();
                    popupWindow.dismiss();
                } catch (Exception e) {
                    popupWindow.dismiss();
                    Toast.makeText(this, "不支持指纹识别", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.password_again:
                failonclick();
                break;
        }
    }

    /**
     * Logout path: ends the push session, clears the login fields in LOGIN_PREFERENCE while
     * leaving its other keys, marks the app logged out, empties the IM and draft caches, and sets
     * GESTRUE_IS_LIVE to false. It then opens a login screen, closes this one and posts
     * FinishMainTabEvent so subscribers can close the main tabs.
     */
    public void failonclick() {
        PushSDK.getInstance().logout(CheckGesPwdActivity.this);
        SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = loginshare.edit(); // 获取编辑器
        editor.putBoolean("hasquitlog", true);
        editor.putBoolean("rememberFlag", false);
        editor.remove("uid");
        editor.remove("urealname");
        editor.remove("csid");
        editor.remove("version_id");
        // commit writes synchronously, so the cleared values are stored before the login screen
        // starts.
        editor.commit();
        MyApp.getInstance().setLoginOut(true);
        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        DraftCache.getInstance().clearDraftCache();
        CacheUtils.setBoolean(CheckGesPwdActivity.this, MyConst.GESTRUE_IS_LIVE, false);
        IMCache.getInstance().clearAll();
        IMCache.getInstance().clearRequest();
        Intent intent = null;
        // A LoginVPN value of 1 picks the login activity by class name in this package; any other
        // value, including the default 0 when unset, uses the ldbook LoginActivity.
        if (Constant.getValue("LoginVPN", 0) == 1) {
            intent = new Intent();
            intent.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }
        startActivity(intent);
        finish();
        EventBus.getDefault().post(new FinishMainTabEvent());
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending fingerprint scan from calling back into a destroyed activity.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds a new popup on every call and replaces popupWindow. Buttons 1, 2 and 5 get their
     * labels, button4 is hidden, and all four shown buttons send clicks to onClick.
     */
    public void chooseClick() {
        popupWindowView = LayoutInflater.from(this).inflate(
                R.layout.pick_window, null);
        popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        Button voiceprintButton = (Button) popupWindowView.findViewById(R.id.button1);
        voiceprintButton.setText("声纹识别");
        Button faceButton = (Button) popupWindowView.findViewById(R.id.button2);
        faceButton.setText("人脸识别");
        Button cancelButton = (Button) popupWindowView.findViewById(R.id.button3);
        Button unusedButton = (Button) popupWindowView.findViewById(R.id.button4);
        unusedButton.setVisibility(View.GONE);

        Button fingerprintButton = (Button) popupWindowView.findViewById(R.id.button5);
        fingerprintButton.setText("指纹识别");
        fingerprintButton.setVisibility(View.VISIBLE);
        fingerprintButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        voiceprintButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        // 显示窗口
        popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1),
                Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
    }


    /**
     * Below API 23 it only shows a toast. On 23 and up it proceeds only when the permission is
     * granted, hardware is present and a finger is enrolled, and otherwise returns without
     * feedback. Exceptions inside the inner try are swallowed, so the catch in onClick sees only
     * failures outside it.
     */
    public void startVerify() {
        //判断安卓版本是否支持指纹识别
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
//            取得我们处理指纹的类
            FingerprintManager fingerprintManager = getSystemService(
                    FingerprintManager.class);
            //判断硬件是否支持和都否录入指纹等
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED &&
                    fingerprintManager.isHardwareDetected() &&
                    fingerprintManager.hasEnrolledFingerprints()) {
//                防止出现异常
                try {
                    //验证指纹
                    if (mCancellationSignal != null) {
                        // A scan already in progress is cancelled before the new one starts; its
                        // callback then gets the canceled error, which is ignored below.
                        mCancellationSignal.cancel();
                    }
                    mCancellationSignal = new CancellationSignal();
                    // Null crypto object and flags 0 request a plain match; the null handler
                    // delivers callbacks on the main looper.
                    fingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            //验证成功后调用
                            CheckGesPwdActivity.this.finish();
                            Toast.makeText(CheckGesPwdActivity.this, "指纹验证成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            //多次指纹验证失败后，进入此方法；不能短时间内调用指纹验证硬件
                            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                                return;
                            }
                            Toast.makeText(CheckGesPwdActivity.this, "指纹验证失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            // Help strings come from the system, such as a partial or dirty read,
                            // and are shown as they are.
                            Toast.makeText(CheckGesPwdActivity.this, helpString, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // The finger was read but did not match; the scan keeps listening
                            // until success or an error.
                            Toast.makeText(CheckGesPwdActivity.this, "不能识别", Toast.LENGTH_SHORT).show();
                        }
                    }, null);
                } catch (Exception e) {
                }
            }
        } else {
            Toast.makeText(this, "不支持指纹识别", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(FaceLoginEvent event) {
        finish();
    }

    private Context getContext() {
        return this;
    }
}
