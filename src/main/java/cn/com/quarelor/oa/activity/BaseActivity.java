/*
 * Base for the OA screens. onCreate fixes orientation, status bar color, screen capture and theme,
 * then calls the subclass's initLayout and finds the shared action bar that the ActionBarListener
 * methods forward to. It also offers an optional loading indicator, a single replaceable back-key
 * handler and toast helpers. initLayout must set a layout that contains an actionBar view;
 * otherwise actionBar stays null and every method that forwards to it fails.
 */
package cn.com.quarelor.oa.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.listener.BackListener;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.githang.statusbar.StatusBarCompat;
import com.zhy.http.okhttp.OkHttpUtils;

import pl.droidsonroids.gif.GifDrawable;

public abstract class BaseActivity extends FragmentActivity implements ActionBarListener {
    protected ActionBar actionBar;
    private BackListener backListener;
    private TextView loadView;

    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        Resources res = super.getResources();
        // Whenever fontScale is not 1, the whole configuration is replaced by defaults and pushed
        // into the resources, so later calls see a scale of 1 and skip the update.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void initLoadImg(TextView loadView) {
        try {
            this.loadView = loadView;
            // Tries to load the loading resource as an animated GIF; if that throws, the same
            // resource is set as a static drawable instead. The view is kept so showLoadImg and
            // dismissLoadImg can toggle it.
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.loading);
            loadView.setCompoundDrawablesWithIntrinsicBounds(null, gifDrawable, null, null);
        } catch (Exception e) {
            loadView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);
        }
    }

    public void showLoadImg() {
        // Does nothing until initLoadImg has supplied a view; the same holds for dismissLoadImg.
        if (loadView != null)
            loadView.setVisibility(View.VISIBLE);
    }

    public void dismissLoadImg() {
        if (loadView != null)
            loadView.setVisibility(View.GONE);
    }


    @Override
    public OkHttpUtils getHttpClient() {
        return OkHttpUtils.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked unless Constant.PAD_FLAG() returns true.
        if (!Constant.PAD_FLAG()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Status bar tinting runs only on API 23 and above. bg_mode 0, also the default, uses the
        // title_bg color with the flag true; any other mode uses a fixed dark color with the flag
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SharedPreferences preferences = getSharedPreferences("oa_preference", MODE_PRIVATE);
            int mode = preferences.getInt("bg_mode", 0);
            if (mode == 0) {
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_bg), true);
            } else {
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"), false);
            }
        }
        if (Constant.getValue("FLAG_SECURE", 0) == 1) {
            // FLAG_SECURE marks the window content as secure, so the system keeps it out of
            // screenshots and non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The theme follows the same bg_mode value and must be set before initLayout inflates the
        // content so the new views pick it up.
        if (Constant.getValue("THEME", 0) == 1) {
            SharedPreferences preferences = getSharedPreferences("oa_preference", MODE_PRIVATE);
            int mode = preferences.getInt("bg_mode", 0);
            if (mode == 0)
                setTheme(R.style.oa_AppLignBaseTheme);
            else
                setTheme(R.style.oa_AppDarkBaseTheme);
        }
        initLayout();
        // Looked up only after initLayout, because the view exists once the subclass has set its
        // layout.
        actionBar = (ActionBar) findViewById(R.id.actionBar);
    }

    public abstract void initLayout();

    @Override
    public void changeTitle(String title) {
        actionBar.setTitle(title);
    }

    @Override
    public void setHomeAction(cn.com.quarelor.oa.widgets.ActionBar.Action action) {
        actionBar.setHomeAction(action);
    }

    @Override
    public void openMenu() {

    }

    @Override
    public View addRightAction(cn.com.quarelor.oa.widgets.ActionBar.Action action) {
        return actionBar.addRightAction(action);
    }

    @Override
    public EditText setSearch(cn.com.quarelor.oa.widgets.ActionBar.Action action) {
        return actionBar.setSearchAction(action);
    }

    @Override
    public void removeRightActions() {
        actionBar.removeRightActions();
    }


    @Override
    public void addBaclListener(BackListener listener) {
        // Only one listener is kept; a new one replaces the previous one.
        backListener = listener;
    }

    @Override
    public void removeBaclListener() {
        backListener = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Only the key-up of Back is taken over while a listener is set. The key-down still
        // reaches the default dispatch, but the consumed up event is the one that normally
        // completes a back press, so default back navigation does not run.
        if (backListener != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backListener.onBackListener();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideActionBar() {
        actionBar.hideActionBar();
    }

    @Override
    public void hideLeftView() {
        actionBar.getLeftView().setVisibility(View.GONE);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
