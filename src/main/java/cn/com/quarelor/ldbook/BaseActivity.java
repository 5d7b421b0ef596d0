/*
 * Common base for the app's activities. onCreate applies, as configured, a block on screenshots, a
 * portrait lock on non-pad devices, a status bar color taken from the bg_mode preference, and a
 * stored font scale. While resumed, each activity listens for the local back-click broadcast and
 * finishes when it arrives. On the first resume, a subclass that implements ConfigureTitleBar has
 * its title bar attached through ActionBarService; onDestroy releases that reference. One lazily
 * created ProgressDialog is shared by the show, message and dismiss helpers.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.service.ActionBarService;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.githang.statusbar.StatusBarCompat;

/**
 * Fragment Activity base on R.id.action_bar;
 */
public abstract class BaseActivity extends FragmentActivity {

	private boolean isConfigure;
	protected ProgressDialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//flag_secure
		if(Constant.getValue("FLAG_SECURE", 0) == 1){
			// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		if(!Constant.PAD_FLAG()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        // On Android M and later, bg_mode 0 uses the title_bg color with dark status bar icons;
        // any other mode uses a dark blue with light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0) == 0) {
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,
                    R.color.title_bg), true);
            }
            else {
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"), false);
            }
        }
		// Reset for each instance so onResume attaches the title bar once, not each time the
		// activity returns to the foreground.
		isConfigure = false;
		initFontScales();
	}

	/**
	 * 初始化字体大小
	 * 
	 */
	public void initFontScales() {
		float zt = getSharedPreferences("sharedziti", Activity.MODE_PRIVATE)
				.getFloat("zt", 1.0f);
		Configuration configuration = getResources().getConfiguration();
		configuration.fontScale = zt;// 1为标准字体
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// sp units use scaledDensity, so zt 1.2 on a density of 3.0 gives 3.6 pixels per sp, and
		// 10sp text is drawn 36 pixels tall.
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(configuration,
				metrics);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBackBtnReceiver,
				new IntentFilter("cn.com.quarelor.im.action_bar_back_click"));
		// Attaching waits until onResume, after the subclass has called setContentView, because
		// the action_bar view is looked up here.
		if (!isConfigure && this instanceof ConfigureTitleBar) {
			isConfigure = true;
			ActionBarService.getInstance().attach((ConfigureTitleBar) this,
				findViewById(cn.com.quarelor.oa.R.id.action_bar));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Because the receiver is unregistered here, only the resumed activity reacts to the back
		// broadcast, not the activities beneath it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mBackBtnReceiver);
	}

	/**
	 * OA左上角监听
	 */
	private BroadcastReceiver mBackBtnReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes with the same slide-out animation that onBackPressed uses.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
		ActionBarService.getInstance().releaseReference();
	}

	/**
	 * 显示进度条
	 * 
	 */
	protected void showProgressDialog(String msg) {
		// The message is set only when the dialog is created; later calls reuse the old text, so
		// use setProgressDialogMsg to change it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	/**
	 * set progress dialog message
	 * 
	 */
	protected void setProgressDialogMsg(String msg) {
		if (progressDialog != null) {
			progressDialog.setMessage(msg);
		}
	}
	
	/**
	 * set progress dialog message
	 * 
	 */
	protected void setProgressDialogMsg(int resid) {
		if (progressDialog != null) {
			progressDialog.setMessage(getString(resid));
		}
	}

	/**
	 * 显示进度条
	 * 
	 */
	protected void showProgressDialog(int resid) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(resid));
		}
		// Unlike the String overload, this one refreshes the message whenever the dialog is not
		// already showing.
		if (!progressDialog.isShowing()) {
			progressDialog.setMessage(getString(resid));
			progressDialog.show();
		}
	}

	/**
	 * 提示关闭当前对话框
	 * 
	 */
	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
