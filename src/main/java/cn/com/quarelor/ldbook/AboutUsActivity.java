/*
 * Shows one of two about screens, chosen by the "title" extra. When the title equals the sysm
 * string, a text view shows the installed version code and name, with the version part in red,
 * followed by the usage text. Otherwise a web view loads the bundled about_us.html asset. When the
 * THEME constant is 1, the stored bg_mode preference picks a light or dark theme before the layout
 * is inflated, and after inflation it sets matching backgrounds for the root, the action bar and
 * the back button. The same title also becomes the bar title through ConfigureTitleBar.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

public class AboutUsActivity extends BaseActivity implements ConfigureTitleBar{
	private LinearLayout rootView;
	private String title;
	private WebView webView;
	/**
	 * 获取版本号
	 * 
	 */
	private int getVersionCode(Context ctx) {
		// Stays 0 if the package lookup throws.
		int versionCode = 0;
		try {
			versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		return versionCode;
	}
	
	/**
	 * 获取版本名称
	 * 
	 */
	private String getVersionString(Context ctx) {
		// Left empty if the lookup throws; the exception is ignored here.
		String versionName = "";
		try {
			versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionName;
	}


	public SpannableString getForegroundColorSpan(String text, int from,
			int to, int color) {
		// Offsets are character positions in text, with the end exclusive; offsets outside the
		// text make setSpan throw.
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new ForegroundColorSpan(color), from, to,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setTheme must run before setContentView, or the inflated views keep the default theme;
		// bg_mode 0 means light and any other value means dark.
		if (Constant.getValue("THEME", 0) == 1) {
			int mode = getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0);

			if (mode == 0) {
				setTheme(R.style.oa_AppLignBaseTheme);
			}else{
				setTheme(R.style.oa_AppDarkBaseTheme);
			}
		}

		setContentView(R.layout.activity_aboutus);

		rootView = (LinearLayout) findViewById(R.id.root);
		title = getIntent().getStringExtra("title");
		webView = (WebView) findViewById(R.id.content);
		TextView textView = (TextView) findViewById(R.id.input_edit);
		if(getResources().getString(R.string.sysm).equals(title)){
			textView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			String versonId = getVersionCode(this) + " - " +getVersionString(this);
			// The red span starts at offset 6, which assumes the version label plus the full-width
			// colon take six characters. For example, code 12 and name "1.2" give "12 - 1.2",
			// which has length 8, so characters 6 to 14 are red.
			SpannableString content = getForegroundColorSpan(getResources().getString(R.string.nowversion) + "："+ versonId + "\n\n"+ getText(R.string.use_desc), 6, versonId.length() + 6, Color.RED);
			textView.setText(content);
		} else {
			textView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl("file:///android_asset/about_us.html");
		}
		
		// Runs after setContentView because it looks up the root, action bar and back button
		// views.
		if (Constant.getValue("THEME", 0) == 1) {
			changeBgColor();
		}
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		return item;
	}

	@Override
	public String getBarTitle() {
		return title;
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	private void changeBgColor(){
		//设置背景
		SharedPreferences sp = getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
		int mode = sp.getInt("bg_mode", 0);
		if (mode == 0) {
			rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
			findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#1770ce"));
			//返回按钮背景
			findViewById(cn.com.quarelor.word.R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn);
		}else {
			rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
			findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#001830"));
			//返回按钮背景
			findViewById(cn.com.quarelor.word.R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn_dark);
		}
	}
}
