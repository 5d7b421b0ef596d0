/*
 * Runs the sign-in screen. It restores saved credentials and gates the login button behind an SMS
 * code and runtime permissions. It then finds the server a user belongs to and signs in by
 * account, through the OA/IDS endpoints, as a device-bound guest, or as a supervisor. Results move
 * from asynchronous HTTP callbacks into the MyApp and MyOAApp account singletons and into the
 * LOGIN_PREFERENCE shared preferences, which the next launch reads again. Most successful paths
 * end in loginClick or a copy of its steps, which commits the preferences, finishes this activity
 * and opens MainTabActivity or the URI the launching intent carried. loginProgressdialog is
 * created by requestIpConfig or requestIpConfig_yk and is meant to be dismissed by whichever
 * callback ends that attempt.
 */
package cn.com.quarelor.ldbook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.event.LoginFirstEvent;
import cn.com.quarelor.ldbook.facelogin.FaceLoginActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.LoginModel;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.UpdateApk;
import cn.com.quarelor.ldbook.tools.UpdateManager;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.CommonUtils;
import cn.com.quarelor.ldbook.util.CountDownTextView;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the login button, the guest button and the first-use text;
 * onClick dispatches on the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@Bind(R.id.username) public EditText nameText; // 用户名
	@Bind(R.id.password) public EditText passText; // 密码
	@Bind(R.id.but_login) public Button btn_login; // 登录按钮
	@Bind(R.id.but_yk) public Button but_yk; // 游客登录按钮
	/**
	 * State of this checkbox decides the rememberFlag written on every successful login, and
	 * LoadUserDate sets it again from that flag.
	 */
	@Bind(R.id.check_savepwd) public CheckBox cb_savepwd;
	@Bind(R.id.text_first) public TextView FirstTV;//首次使用
	@Bind(R.id.text_forget) public TextView ForgetTV;//忘记密码
	@Bind(R.id.code) public EditText codeET;//验证码

	@Bind(R.id.image_wenan) public ImageView iamgeWenan;
	/**
	 * Countdown shown after an SMS code is requested; it runs for 60 seconds (set in onCreate) and
	 * is started from IfFirst and getCode.
	 */
	@Bind(R.id.code_time) public CountDownTextView code_time;
	private ImageView image_icon;
	private ImageView image_icon2;// 人脸登录图标
	/**
	 * Created anew for each attempt in requestIpConfig or requestIpConfig_yk, so it holds the
	 * dialog of the latest attempt only.
	 */
	private Dialog loginProgressdialog;
	private Dialog registerProgressdialog;
	String url;
	/**
	 * Holds the last URL built by loginSupervisor or login_OA; both overwrite it before each
	 * request.
	 */
	String login_oa_url = null;
	String login_sso_url = null;
	/**
	 * Set-password dialog from setPassDialog; dismissed after a successful change and again in
	 * onDestroy.
	 */
	private Dialog mDialog;
	private SharedPreferences traffic;
	/**
	 * Read from configuration with -1 as default; only the value 0 hides the register button in
	 * onCreate.
	 */
	private int mFlagSupervisor = Constant.getValue("FLAG_SUPERVISOR", -1);
	/**
	 * Replaced by the Gson parse of the data array on every successful login; only element 0 is
	 * ever used.
	 */
	private List<LoginModel> loginModels_list = new ArrayList<LoginModel>();
	/**
	 * Boolean in LOGIN_PREFERENCE, true when absent, set to false once the statement dialog is
	 * accepted.
	 */
	public static final String firstLauncher_key = "firstLauncher";

	/**
	 * Store for the face-login credentials (FACE_ID, FACE_LOGIN_NAME, FACE_PASSWORD) and for the
	 * last name and password as un and pd.
	 */
	private NameKeyStorage nks = new NameKeyStorage();
	/**
	 * Preference keys written by login and login_yk; LEVEL_KEY, OLEVELS and LEVEL get "0" (or null
	 * for guests) when the server sends nothing.
	 */
	public static final String LEVEL_KEY = "levels_key";
	public static final String OLEVELS = "olevels";
	public static final String VID_KEY = "new_vid";
	public static final String LEVEL = "level";

	/**
	 * Reached only from showLauncher with flag true. It registers push with true, forwards the
	 * imgPath extra and closes this screen.
	 */
	private void jumpMain() {
		PushSDK.getInstance().registerApp(true);
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("imgPath",getIntent().getStringExtra("imgPath"));
		// 删除moa的帐号
		if(Constant.getValue("REQUEST_OA_ID",0)==1) {
			MyOAApp.getInstance().setAccount(null);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Shows the LAUNCHER_BG drawable over the form for 1.5 s, then either hides it (flag false) or
	 * jumps to the main screen (flag true). Nothing happens when the view is missing or the
	 * setting is empty.
	 */
	private void showLauncher(boolean flag) {
		final ImageView launcerImg = (ImageView) findViewById(R.id.img);
		if (launcerImg != null
				&& !TextUtils.isEmpty(Constant.getValue("LAUNCHER_BG"))) {
			launcerImg.setVisibility(View.VISIBLE);
			launcerImg.setScaleType(ImageView.ScaleType.FIT_XY);
			// Height is derived from width at a 720:1281 ratio: a 720 px wide screen gives
			// 720*1281/720 = 1281 px, a 1080 px screen gives 1383480/720 = 1921 px after integer
			// division.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					Utils.getScreenWidth(this), Utils.getScreenWidth(this)
					* 1281 / 720);
			launcerImg.setLayoutParams(lp);
			// getIdentifier returns 0 when no drawable has that name, so the setting must name an
			// existing drawable in this package.
			int id = getResources().getIdentifier(
					Constant.getValue("LAUNCHER_BG"), "drawable",
					getPackageName());
			launcerImg.setImageResource(id);
			// The delay is posted on the view itself, so it runs on the main thread 1500 ms later.
			launcerImg.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (flag) {
						jumpMain();
					} else {
						launcerImg.setVisibility(View.GONE);
					}
				}
			}, 1500);
		}
	}

	SharedPreferences first_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any branch so onUserEvent can fire even when the form is never bound;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.login_activity);
		// Clears the launcher badge count each time the login screen is created.
		ShortcutBadger.applyCount(this, 0);
		String userid = Constant.getValue("USER_ID");
		// A non-empty USER_ID setting skips the form and signs in with an account built from that
		// id alone.
		if(!TextUtils.isEmpty(userid)) {
			debugJump(userid);
		} else {
			// loginNext may call finish(), but finish does not stop this method, so the rest of
			// onCreate still runs and can start a second activity.
			loginNext();
			//判断是踢下线过来的 并且是IM系统或者关闭
			SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			traffic = getSharedPreferences(
					"traffic", Context.MODE_PRIVATE);
			first_login = getSharedPreferences(
					"FIRST_LOGIN", Context.MODE_PRIVATE);
			// isKick is read with false as default; when true the main screen opens at once
			// without binding the form.
			boolean kick = loginshare.getBoolean("isKick", false);
			if(kick) {
				Intent intent = new Intent(this, MainTabActivity.class);
				// 删除moa的帐号
				if(Constant.getValue("REQUEST_OA_ID",0)==1) {
					MyOAApp.getInstance().setAccount(null);
				}
				startActivity(intent);
				finish();
			} else {
				// The @Bind fields are bound only here, so in the USER_ID and kick branches every
				// view field stays null; onUserEvent checks for that.
				ButterKnife.bind(this);
				showLauncher(false);
				// With THEME_STYLE 1 the form is narrowed and centered: on a 1080 px screen it
				// becomes 972 px when DEVICE is 1, else 648 px.
				if (Constant.getValue("THEME_STYLE", 0) == 1) {
					int width = CommonUtils.getWidthPixels(this);
					if(Constant.getValue("DEVICE", 0) == 1) {
						width = (int) (width * 0.9);
					} else {
						width = (int) (width * 0.6);
					}
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);

					// The layout view is found by resource name; a missing "linearLayout" id makes
					// findViewById return null and setLayoutParams throw.
					int view_id = getResources().getIdentifier(
							"linearLayout", "id", getPackageName());
					View view = findViewById(view_id);
					view.setLayoutParams(params);
				}
				// Customized ids zwtx and gctx show both text lines, tongztx hides them while
				// keeping their space; other ids keep the layout's default.
				if("zwtx".equals(MyApp.getInstance().getCustomizedID())){
					findViewById(R.id.tv_one).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_two).setVisibility(View.VISIBLE);
				}
				if("gctx".equals(MyApp.getInstance().getCustomizedID())){
					findViewById(R.id.tv_one).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_two).setVisibility(View.VISIBLE);
				}
				if("tongztx".equals(MyApp.getInstance().getCustomizedID())){
					findViewById(R.id.tv_one).setVisibility(View.INVISIBLE);
					findViewById(R.id.tv_two).setVisibility(View.INVISIBLE);
				}
				TextView version = (TextView) findViewById(R.id.tv_one);
				// tv_one gets the full app name unless APP() contains "协同办公"; for xczwxt the
				// version is appended, e.g. "<name> V2.3".
				if(!Constant.APP().contains("协同办公")) {
					version.setText(getString(R.string.app_full_name));
				}
				if("xczwxt".equals(MyApp.getInstance().getCustomizedID())){
					version.setText(getString(R.string.app_full_name)+" V"+getVersionString(this));
				}
				findViewById(R.id.login_relative_layout).setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Hides the soft keyboard on any touch-down in the background; returning
						// false lets the touch still reach the touched view.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
						}
						return false;
					}
				});
				// Looks up the same view that @Bind already injected and installs this activity as
				// its click handler.
				btn_login = (Button) findViewById(R.id.but_login);
				btn_login.setOnClickListener(this);
				// The register button is looked up by name because not every layout has it; id 0
				// means absent and is skipped.
				if (mFlagSupervisor == 0) {
					int btnRegisterId = getResources().getIdentifier(
							"btn_register", "id", getPackageName());
					if (btnRegisterId != 0) {
						findViewById(btnRegisterId).setVisibility(View.GONE);
					}
				}
				// 游客登录
				but_yk.setOnClickListener(this);
				if (!UtilsHelper.haveInternet()) {
				}
				// 展示用户信息
				LoadUserDate();

				// 检查新版本
				checkApp();

				// Plain lookups because these two icons have no @Bind field.
				image_icon = (ImageView) findViewById(R.id.image_icon);

				image_icon2 = (ImageView) findViewById(R.id.image_icon2);

				// The statement dialog appears only for zwtx, when isShowStatement is true and the
				// first-launch flag has not yet been cleared.
				if (isFirstLauncher()&& MyApp.getInstance().isShowStatement()&&"zwtx".equals(MyApp.getInstance().getCustomizedID())) {
					showStatementDialog();
				}

				// image_icon2 starts hidden below and is shown only for zwtx and ghj.
				iamgeWenan.setImageResource(R.drawable.wenan);
				image_icon2.setImageResource(R.drawable.rlsbicon);
				image_icon2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// 人脸登录
						String faceId = nks.getString("FACE_ID");
						// Face login needs a stored FACE_ID; without one only a toast is shown.
						if (TextUtils.isEmpty(faceId)) {
							Toast.makeText(LoginActivity.this,
									getString(R.string.qxlrrl), Toast.LENGTH_SHORT)
									.show();
						} else {
							Intent intent = new Intent(LoginActivity.this, FaceLoginActivity.class);
							// Request code 1999 is the one onActivityResult checks for.
							startActivityForResult(intent, 1999);
						}
					}
				});

				image_icon2.setVisibility(View.GONE);
				// Two customized ids enable face login; for all others the icon stays GONE.
				if("zwtx".equals(MyApp.getInstance().getCustomizedID())||"ghj".equals(MyApp.getInstance().getCustomizedID())){
					image_icon2.setVisibility(View.VISIBLE);
				}

				//显示密码
				int view_id = getResources().getIdentifier(
						"ifshowpass", "id", getPackageName());
				// ifclick true means the password is masked. Each tap swaps the eye icon and the
				// transformation method.
				ifshowpass = (ImageView) findViewById(view_id);
				ifshowpass.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ifclick){
							ifclick = false;
							ifshowpass.setImageResource( R.drawable.eye_blue);
							passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
							// Changing the transformation method resets the caret, so it is put
							// back at the end of the text.
							passText.setSelection(passText.getText().length());
						}else{
							ifclick = true;
							ifshowpass.setImageResource(R.drawable.eye);
							passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
							passText.setSelection(passText.getText().length());
						}
					}
				});
				//首次使用
				FirstTV.getPaint().setFlags(FirstTV.getPaint().UNDERLINE_TEXT_FLAG);
				// The first-use text is underlined and opens the first-use screen through onClick.
				FirstTV.getPaint().setAntiAlias(true);//抗锯齿
				FirstTV.setOnClickListener(LoginActivity.this);
				// Forgot-password opens ForgetPassActivity with no extras, unlike the first-use
				// path, which adds a title.
				ForgetTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
						startActivity(intent);
					}
				});
				//获取验证码
				code_time.setCountDownMillis(60*1000);
				// Requesting a code needs a phone number in the name field; IfFirst then checks
				// the account before any code is sent.
				code_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String loginName = nameText.getText().toString();
						if(TextUtils.isEmpty(loginName)){
							ToastUtil.showMessage(LoginActivity.this, "手机号码不能为空");
						}else {
							IfFirst();
						}

					}
				});
			}
		}
	}

	/**
	 * Auto-login: when the user did not log out and a username is saved, it goes straight to the
	 * main screen and registers push with true.
	 */
	private void loginNext() {
		SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		String hasName = loginshare.getString("username", "");

		// 判断是否为点击注销客户端按钮
		if(!MyApp.getInstance().isLoginOut() && !TextUtils.isEmpty(hasName)) {
			// 开启IM socket连接
			PushSDK.getInstance().registerApp(true);
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.putExtra("imgPath",getIntent().getStringExtra("imgPath"));
			// 删除moa的帐号
			if(Constant.getValue("REQUEST_OA_ID",0)==1) {
				MyOAApp.getInstance().setAccount(null);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Builds minimal accounts for MyApp and MyOAApp from the id alone, with empty cid, username
	 * and vid, then opens the main screen.
	 */
	private void debugJump(String userid) {
		PersonModel person = new PersonModel(userid, "");
		person.setCid("");
		person.setUsername("");
		person.setVid("");
		MyApp.getInstance().setAccount(person);

		cn.com.quarelor.oa.models.PersonModel model = new cn.com.quarelor.oa.models.PersonModel();
		model.setUserId(person.getUserid());
		model.setUserName(person.getUsername());
		MyOAApp.getInstance().setAccount(model);

		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			if (requestCode == 1999) {
				if (!TextUtils.isEmpty(nks.getString("FACE_LOGIN_NAME"))
						&& !TextUtils.isEmpty(nks.getString("FACE_PASSWORD"))) {
					nameText.setText(nks.getString("FACE_LOGIN_NAME"));
					passText.setText(nks.getString("FACE_PASSWORD"));
					// This path calls requestIpConfig directly, so it skips the SMS code check
					// that the login button requires.
					if (checkInput()) {
						requestIpConfig();
					}
				} else {
					ToastUtil.showMessage(this, getString(R.string.zwryxx));
				}
			}
		}
	}

	/**
	 * Unregisters from EventBus to match the register in onCreate, and closes any open
	 * set-password dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * 显示声明窗口
	 */
	private void showStatementDialog() {
		// Not cancelable: Cancel closes the screen and OK stores firstLauncher as false. Declining
		// therefore shows the dialog again on the next launch.
		Dialog dialog = new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setStateMessage(R.string.statement).setCancelable(false)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								finish();
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								SharedPreferences preferences = getSharedPreferences(
										"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
								preferences.edit().putBoolean(firstLauncher_key,
										false).commit();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Mode 0 equals Context.MODE_PRIVATE, so this reads the same LOGIN_PREFERENCE file written
	 * elsewhere.
	 */
	private boolean isFirstLauncher() {

		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE",
				0);
		return preferences.getBoolean(firstLauncher_key, true);
	}

	/**
	 * Hands the update URL to UpdateApk, which does the version check and any update prompt.
	 */
	private void checkApp() {
		UpdateApk update = new UpdateApk(this, MyApp.getInstance()
				.getUpAPKUrl());// 检查是否更新版本
		update.xmlCheckAPP();// 跟新版本
	}

	/**
	 * Signs in against the server chosen for cid. With LoginIsIDS the stored IDS password is sent
	 * instead of the typed one. On success it fills the account singletons and preferences, then
	 * either finishes login or asks for a new password.
	 */
	public void login(final String cid) throws Exception {

		final String pass = passText.getText().toString();
		final String username = nameText.getText().toString().trim();
		String url;
		if (MyApp.getInstance().LoginIsIDS()) {
			url = String
					.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?username=%s&password=%s&cid=%s",
							Uri.encode(username), Uri.encode(MyApp.getInstance().LoginIDSPassWord()), cid);

		} else {
			url = String
					.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?username=%s&password=%s&cid=%s",
							Uri.encode(username), Uri.encode(pass), cid);
		}

		// The URL is built first, but it is sent only when a base URL is configured; otherwise a
		// toast is shown and nothing is sent.
		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
			try {
				String androidVersion = android.os.Build.VERSION.RELEASE;
				String androidModel = android.os.Build.MODEL;
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				// getDeviceId can throw, for example without the phone-state permission; the catch
				// then appends fixed model and version values and uses the current time in
				// milliseconds as deviceId.
				String DEVICE_ID = tm.getDeviceId();
				 url += "&terminalType=android&phoneType=" + androidModel.trim() + "&sysVersion=" + androidVersion.trim()
						+ "&deviceId=" + DEVICE_ID + "&appVersion=" + UpdateManager.getVersionCode2(this);
			} catch (Exception e) {
				url += "&terminalType=android&phoneType=HuaWeiMate9&sysVersion=7&deviceId=" + System.currentTimeMillis()
						+ "&appVersion=" + UpdateManager.getVersionCode2(this);
				e.printStackTrace();
			}

			// 地址中含有密码，只记录接口地址
			Logger.w("==login_activity WEB_Server url:" + MyApp.getInstance().getHttpBaseUrl() + "api/userlogin");

			// getInstance is called before the builder so the shared client exists before get() is
			// used.
			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(url)
					.build()
					.execute(new MyJsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject json) {
							try {
								Logger.w("==login_activity WEB_Server onSuccess == " + json.toString());

								// A missing "success" key throws JSONException, which goes to the
								// catch below and shows the generic failure toast.
								boolean success = json.getBoolean("success");
								if (!success) {

									// Only a non-zero error code takes the switch. Codes outside
									// -1 to -5 dismiss the dialog without any toast.
									if (json.has("error")
											&& json.getInt("error") != 0
											&& !success) {
										if (loginProgressdialog != null)
											loginProgressdialog.dismiss();
										int errorid = json.getInt("error");
										switch (errorid) {
											case -1:
												Toast.makeText(
														LoginActivity.this,
														getResources()
																.getString(
																		R.string.csbwz),
														Toast.LENGTH_SHORT).show();
												break;
											case -2:
												Toast.makeText(
														LoginActivity.this,
														getString(R.string.im_closed_tip),
														Toast.LENGTH_SHORT).show();
												break;
											case -3:
												// Error -3 opens the register-by-phone dialog with
												// the form's trimmed user name.
												String loginname = nameText.getText().toString().trim();
												registerByPhone(loginname);
												break;
											case -4:
												Toast.makeText(LoginActivity.this,
														getResources().getString(R.string.wbdqlxgly),
														Toast.LENGTH_SHORT).show();
												break;
											case -5:
												Toast.makeText(
														LoginActivity.this,
														getResources()
																.getString(R.string.yhmhmmcw),
														Toast.LENGTH_SHORT).show();
												break;
										}
									} else {
										// Without an error code the server message is shown as is
										// when it contains the "close" string, else a generic
										// failure toast.
										String msg = json.getString("message");
										if (msg.contains(getResources().getString(R.string.close))) {
											Toast.makeText(LoginActivity.this, msg,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													LoginActivity.this,
													getResources()
															.getString(R.string.yhmmmyzsb),
													Toast.LENGTH_SHORT).show();
										}
										if (loginProgressdialog != null)
											loginProgressdialog.dismiss();
									}
									return;
								}
								// From here a missing or empty data array returns silently after
								// dismissing the dialog, so the user stays on the form.
								if (loginProgressdialog != null) loginProgressdialog.dismiss();

								if(!json.has("data")) return;

								JSONArray array = json.getJSONArray("data");

								if (array.length() < 1) {
									return;
								}

								Gson gson = new GsonBuilder().create();
								loginModels_list = gson.fromJson(
										array.toString().trim(),
										new TypeToken<List<LoginModel>>() {
										}.getType());

								// Only the first entry of the array is used, even when the server
								// returns several.
								final LoginModel entity = loginModels_list.get(0);

								PersonModel person = new PersonModel(entity
										.getUid(), String.valueOf(entity
										.getUrealname()));
								person.setSipname("");
								person.setPassword(pass);
								person.setSiphost(MyApp.getInstance()
										.getSocketHost());
								person.setCid(cid);
								person.setCsid(String.valueOf(entity.getCid())
										.toString());
								person.setUsername(username);
								person.setIcon(entity.getIcon());
								person.setVid(String.valueOf(entity.getVid()));
								// With SPECIAL_G_MESSAGE set to 1, a g of "0" marks the user as
								// special in the zwtinfo preferences and any other value clears
								// the mark.
								if(array.getJSONObject(0).has("g")) {
									person.setG(array.getJSONObject(0).getString("g"));
									// g为0的用户标记为特殊用户
									SharedPreferences.Editor zwtinfo = MyApp.getContext().
											getSharedPreferences("zwtinfo", Context.MODE_PRIVATE).edit();
									if(Constant.getValue("SPECIAL_G_MESSAGE",0) == 1){
										if(array.getJSONObject(0).getString("g").equals("0")){
											zwtinfo.putBoolean("specialPerson",true);
										}else{
											zwtinfo.putBoolean("specialPerson",false);
										}
										zwtinfo.commit();
									}
								}
								SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
								Editor editor = loginshare.edit();
								// getLevels must not be null; a null here throws into the catch
								// and shows the failure toast. An empty value is stored as "0".
								if (!entity.getLevels().equals("")) {
									String levels = entity.getLevels();
									person.setLevels(levels);
									editor.putString(LEVEL_KEY, levels);
								}else {
									editor.putString(LEVEL_KEY, "0");
									person.setLevels("0");
								}
								// For syj_zwtx olevels is neither stored nor reset, so a value
								// saved by an earlier login stays in preferences.
								if(!"syj_zwtx".equals(MyApp.getInstance().getCustomizedID())){
									if (!entity.getOlevels().equals("")) {
										String olevels = entity.getOlevels();
										person.setOlevels(olevels);
										editor.putString(OLEVELS, olevels);
									} else {
										editor.putString(OLEVELS, "0");
										person.setOlevels("0");
									}
								}
								editor.putBoolean("CAN_CHANGE", false);
								// A level of 0 is written as the string "0", the same as an empty
								// levels value.
								if (entity.getLevel() != 0) {
									String level = String.valueOf(entity
											.getLevel());
									person.setLevel(level);
									editor.putString(LEVEL, level);
								}else {
									editor.putString(LEVEL, "0");
									person.setLevel("0");
								}
								editor.putBoolean("CAN_CHANGE", false);
								// The MyApp account set here is what postPassword and pass_OA
								// later read for username, cid and vid.
								MyApp.getInstance().setAccount(person);

								// The existing OA account is reused when present, so its other
								// fields survive and only id, real name and user name are
								// overwritten.
								cn.com.quarelor.oa.models.PersonModel p = MyOAApp.getInstance().getAccount();
								if (p == null) {
									p = new cn.com.quarelor.oa.models.PersonModel();
								}
								p.setUserId(person.getUserid());
								p.setRealName(person.getName());
								p.setUserName(person.getUsername());
								MyOAApp.getInstance().setAccount(p);

								// Marks the session online and saves the server ids; loginClick
								// commits these edits together with the credentials.
								editor.putBoolean("isonline", true);
								editor.putString("uid", entity.getUid());
								editor.putString("urealname",
										entity.getUrealname());
								editor.putString("csid", String.valueOf(entity
										.getCsid()));
								editor.putString("cid", cid);
								editor.putString("icon", entity.getIcon());
								editor.putString(VID_KEY,
										String.valueOf(entity.getVid()));
								// version_type is written only when non-zero, so a 0 keeps
								// whatever value was stored before.
								if(entity.getVtype()!=0) {
									editor.putInt("version_type",entity.getVtype());
								}
								// A typed password that passes checkPassword logs in at once.
								// Otherwise, unless LOGIN_PASSWORD is set to 0 (default 1), the
								// user must first set a new password.
								String pwd = passText.getText().toString().trim();
								if(UtilsHelper.checkPassword(pwd)) {
									loginClick(editor);
								} else {
									if(Constant.getValue("LOGIN_PASSWORD",1)!=0) {
										setPassDialog(editor);
									} else {
										loginClick(editor);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.e("==login_activity WEB_Server Exception == "+ e.getMessage());
								if (loginProgressdialog != null) loginProgressdialog.dismiss();
								Toast.makeText(LoginActivity.this,
										getResources().getString(R.string.dlsbqtccs),
										Toast.LENGTH_SHORT).show();
								return;
							}
							try {
								// Clears every cached contact version so contacts reload. It is
								// reached only after a record was parsed; each early return above
								// skips it, and its errors are ignored.
								new Delete().from(ContactVersionModel.class).execute();
							} catch (Exception e1) {
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							// Network failures only dismiss the dialog and show a toast; the form
							// stays as typed.
							super.onFailure(throwable);
							Logger.w("==login_activity WEB_Server onFailure == "+ throwable.toString());
							if (loginProgressdialog != null)
								loginProgressdialog.dismiss();
							ToastUtil.showMessage(
									LoginActivity.this,
									R.string.connect_fail_tip);
						}
					});
		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}
	}

	/**
	 * Commits a login: it writes the credentials into the given editor with the checkbox deciding
	 * rememberFlag, mirrors them into nks, finishes this screen and opens the target. The editor
	 * carries the session values already put by the caller, and they are committed here.
	 */
	public void loginClick(Editor editor) {
		// Both branches save name and password; only rememberFlag differs, plus lastpass being
		// untrimmed when remembering.
		if (cb_savepwd.isChecked()) {
			editor.putString("username", nameText.getText().toString()
					.trim());
			editor.putString("pass", passText.getText().toString()
					.trim());
			editor.putString("lastpass",passText.getText().toString());
			editor.remove("rememberFlag");
			editor.putBoolean("rememberFlag", true);
		} else {
			editor.putString("username", nameText.getText().toString()
					.trim());
			editor.putString("pass", passText.getText().toString()
					.trim());
			editor.putString("lastpass", passText.getText().toString()
					.trim());
			editor.remove("rememberFlag");
			editor.putBoolean("rememberFlag", false);
		}

		nks.putString("un", nameText.getText().toString().trim());
		nks.putString("pd", passText.getText().toString().trim());

		// Everything, including the caller's session values, is committed in this single commit.
		editor.putBoolean("login_action_self", false);
		editor.commit();
		MyApp.getInstance().setLoginOut(false);
		// Result code 1 tells a caller that started this screen for a result that login succeeded;
		// finish is called first, but the activity stays usable until destroyed, so the starts
		// below still run.
		setResult(1);
		finish();
		PushSDK.getInstance().registerApp(false);

		// 如果有传地址，直接跳转
		String uri = getIntent().getDataString();
		// A data URI on the launching intent is opened with ACTION_VIEW instead of the main
		// screen.
		if (!TextUtils.isEmpty(uri)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
			finish();
		} else {
			Intent intent = new Intent(this, MainTabActivity.class);
			MyApp.getInstance().setCurrentConversationId("");
			intent.putExtra("imgPath",getIntent().getStringExtra("imgPath"));
			startActivity(intent);

			// 删除moa的帐号
			if(Constant.getValue("REQUEST_OA_ID",0)==1) {
				MyOAApp.getInstance().setAccount(null);
			}
		}
	}

	/**
	 * Signs in against a fixed host with the form's name and password. A msg of "success" fills an
	 * OA account from the data object and then commits through loginClick; "fail" shows a toast.
	 * Any other msg does nothing.
	 */
	public void loginSupervisor() {
		String username = nameText.getText().toString().trim();
		String pass = passText.getText().toString();
		login_oa_url = String
				.format("http://203.0.113.10:2904/ERSunshine/mobile_registerLogin.do?loginName=%s&password=%s", Uri.encode(username), Uri.encode(pass));

		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(login_oa_url)
				.build()
				.execute(new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						try {
							Logger.i(">>>>>Supervisor login success == " + json.toString());
							String success = json.getString("msg");
							if (success.equals("success")) {
								JSONObject jsonObject = json
										.getJSONObject("data");

								cn.com.quarelor.oa.models.PersonModel personModel = new cn.com.quarelor.oa.models.PersonModel();
								personModel.setUserId(jsonObject
										.getString("guid"));
								personModel.setRealName(jsonObject
										.getString("userName"));
								// 项目的Id
								personModel.setWebId(jsonObject
										.getString("project_guid"));
								personModel.setDepartName(jsonObject
										.getString("project_name"));
								// 督查角色类型
								personModel.setStation(jsonObject
										.getString("station"));

								Intent intent = new Intent(LoginActivity.this,
										MainTabActivity.class);
								intent.putExtra("imgPath",getIntent().getStringExtra("imgPath"));
								startActivity(intent);
								MyOAApp.getInstance().setAccount(personModel);

								SharedPreferences sp = getSharedPreferences(
										"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
								Editor editor = sp.edit();
								loginClick(editor);
							} else if (success.equals("fail")) {
								Toast.makeText(LoginActivity.this, "用户名或密码错误",
										Toast.LENGTH_SHORT).show();
								loginProgressdialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.e("==login_activity WEB_Server Exception == "+ e.getMessage());
							Toast.makeText(LoginActivity.this, "登录出错，请退出重试！",
									Toast.LENGTH_SHORT).show();
							if (loginProgressdialog != null)
								loginProgressdialog.dismiss();
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
						Logger.w("==login_activity WEB_Server onFailure == "+ throwable.toString());
						if (loginProgressdialog != null)
							loginProgressdialog.dismiss();
						ToastUtil.showMessage(LoginActivity.this, "服务器连接失败");
					}
				});

	}

	/**
	 * Signs in through the OA endpoint first. A true success fills the OA account, then either
	 * commits directly (elyg), checks the department flag first (lyg), or continues into
	 * login("1") for the main account.
	 */
	public void login_OA(final String cid) throws Exception {
		String pass = passText.getText().toString();
		final String username = nameText.getText().toString().trim();
		// With BASESIXFOUR set to 1 the password is sent Base64-encoded without line breaks, e.g.
		// "abc" becomes "YWJj".
		if(Constant.getValue("BASESIXFOUR", 0) == 1) {
			pass = Base64.encodeToString(pass.getBytes(), Base64.NO_WRAP);
		}
		// The checks run in order: an SSO_URL containing "TrueIDS" wins, then CHINESE_LOGIN, then
		// TRUEIDS_LOGININ; the middle two use the same template.
		if(Constant.getValue("SSO_URL").contains("TrueIDS")) {
			login_oa_url = String.format(C.OA_TRUEIDS, Uri.encode(username), Uri.encode(pass));
		} else if (Constant.getValue("CHINESE_LOGIN",0) ==1){
			getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			login_oa_url = String
					.format(C.OA_TRUEIDS_LOGININ, Uri.encode(username), Uri.encode(pass));
		} else if(Constant.getValue("TRUEIDS_LOGININ",0) ==1) {
			login_oa_url = String
					.format(C.OA_TRUEIDS_LOGININ, Uri.encode(username), Uri.encode(pass));
		} else {
			login_oa_url = String
					.format(C.OA_LOGIN, Uri.encode(username), Uri.encode(pass));
		}

		// 地址中含有密码，只记录用户名
		Logger.w("==login_OA WEB_Server user : " + username);

		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(login_oa_url)
				.build()
				.execute(new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);

						try {
							Logger.w("==login_OA JSON onSuccess == " + json.toString());
							// getString turns a JSON boolean into "true" or "false", so both
							// boolean and string replies match the comparisons below.
							String success = json.getString("success");
							if (success.equals("true")) {
								cn.com.quarelor.oa.models.PersonModel personModel = MyOAApp.getInstance().getAccount();
								if (personModel == null) {
									personModel = new cn.com.quarelor.oa.models.PersonModel();
								}
								personModel.setDepartName(json
										.getString("departmentName"));
								personModel.setUserId(json.getString("userid"));
								personModel.setRealName(json
										.getString("realname"));
								MyOAApp.getInstance().setAccount(personModel);

								// elyg skips the main-server login: it writes the session values
								// itself, commits through loginClick and then clears the MyApp
								// account.
								if("elyg".equals(MyApp.getInstance().getCustomizedID())) {
									SharedPreferences loginshare = getSharedPreferences(
											"LOGIN_PREFERENCE",
											Context.MODE_PRIVATE);
									Editor editor = loginshare.edit();
									editor.putBoolean("isonline", true);
									editor.putString("uid",
											json.getString("userid"));
									editor.putString("urealname",
											json.getString("realname"));
									editor.putString("cid", cid);
									editor.putString("icon", "");
									editor.putString("new_vid", "1");
									loginClick(editor);

									MyApp.getInstance().setAccount(null);
								} else if ("lyg".equals(MyApp.getInstance()
										.getCustomizedID())) {

									// lyg first fetches the department setting, and that call
									// continues with login("1") whether it succeeds or fails.
									LYGmyDepartOpen(json.getString("userid"));

								} else {
									// The login progress dialog stays open, because login()
									// dismisses it when its own request ends.
									login("1");
								}
							} else if (success.equals("false")) {
								// A false reply shows the server's error text when present,
								// otherwise a generic wrong-credentials toast.
								if(json.has("error")) {
									String error_text = json.getString("error");
									Toast.makeText(LoginActivity.this, error_text,
											Toast.LENGTH_SHORT).show();
								} else Toast.makeText(LoginActivity.this, "用户名或密码错误",
										Toast.LENGTH_SHORT).show();
								loginProgressdialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.e("==login_activity WEB_Server Exception == "+ e.getMessage());
							Toast.makeText(LoginActivity.this, "登录出错，请退出重试！",
									Toast.LENGTH_SHORT).show();
							if (loginProgressdialog != null)
								loginProgressdialog.dismiss();
						}
					}

					@Override
					public void onResponse(String s) {
						super.onResponse(s);
						Logger.w("==login_activity WEB_Server onFailure == "+ s);
						if(!s.contains("success")){
							if (loginProgressdialog != null)
								loginProgressdialog.dismiss();
							ToastUtil.showMessage(LoginActivity.this,
									"用户名密码错误");
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
						Logger.w("==login_activity WEB_Server onFailure == "+ throwable.toString());
						if (loginProgressdialog != null)
							loginProgressdialog.dismiss();
						ToastUtil.showMessage(LoginActivity.this, "服务器连接失败");
					}
				});
	}

	/**
	 * Asks for a new password twice. OK changes it through pass_OA for IDS logins or postPassword
	 * otherwise; the second button skips the change and commits the login with the current
	 * password.
	 */
	private void setPassDialog(final Editor editor) {
		View view = LayoutInflater.from(this).inflate(R.layout.pass_dialog,
				null);
		final EditText newPass = (EditText) view.findViewById(R.id.new_pass);
		final EditText rePass = (EditText) view.findViewById(R.id.pass);
		view.findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String pass = newPass.getText().toString();
						// The new password must be non-empty, match the repeat field and pass
						// checkPassword.
						if (!TextUtils.isEmpty(pass)
								&& pass.equals(rePass.getText().toString())
								&& UtilsHelper.checkPassword(newPass.getText()
								.toString())) {
							if (MyApp.getInstance().LoginIsIDS()) {
								pass_OA(editor, pass);
							} else {
								postPassword(editor, pass);
							}
							mDialog.dismiss();
						} else {
							// The chain always sets a message for a rejected entry, e.g. "abc"
							// gets the minimum-length text, and 6 to 16 matching characters that
							// fail checkPassword get the format text.
							String msg = "";
							if (pass.length() < 6) {
								msg = getResources().getString(R.string.pwdmin);
							} else if (pass.length() > 16) {
								msg = getResources().getString(R.string.pwdmax);
							} else if (!pass.equals(rePass.getText()
									.toString())) {
								msg = getResources().getString(R.string.newpwdnoyz);
							} else if (!UtilsHelper.checkPassword(pass)) {
								msg = getResources().getString(R.string.pwdnoright);
							}
							Toast.makeText(LoginActivity.this, msg,
									Toast.LENGTH_LONG).show();
						}
					}
				});
		view.findViewById(R.id.button2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// These steps match loginClick except that the password is stored
						// untrimmed, nks is not updated and setToLogin(true) is added.
						if (cb_savepwd.isChecked()) {
							editor.putString("username", nameText.getText()
									.toString().trim());
							editor.putString("pass", passText.getText()
									.toString());
							editor.putBoolean("rememberFlag", true);
							editor.putString("lastpass", passText.getText()
									.toString());
						} else {
							editor.putString("username", nameText.getText()
									.toString().trim());
							editor.putString("pass", passText.getText()
									.toString());
							editor.putBoolean("rememberFlag", false);
							editor.putString("lastpass", passText.getText()
									.toString());
						}
						editor.putBoolean("login_action_self", false);
						editor.commit();
						MyApp.getInstance().setLoginOut(false);
						setResult(1);
						finish();
						PushSDK.getInstance().registerApp(false);
						MyApp.getInstance().setToLogin(true);// 用户登录帐号
						// 如果有传地址，直接跳转
						String uri = getIntent().getDataString();
						if (!TextUtils.isEmpty(uri)) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(uri)));
							finish();
						} else {
							Intent intent = new Intent(LoginActivity.this,
									MainTabActivity.class);
							// 删除moa的帐号
							if(Constant.getValue("REQUEST_OA_ID",0)==1) {
								MyOAApp.getInstance().setAccount(null);
							}
							MyApp.getInstance().setCurrentConversationId("");
							intent.putExtra("imgPath",getIntent().getStringExtra("imgPath"));
							startActivity(intent);
						}

					}
				});
		// Kept in mDialog so a successful change and onDestroy can dismiss it.
		mDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.set_pass).setView(view).create();
		mDialog.show();
	}

	@SuppressWarnings("deprecation")
	private void postPassword(final Editor editor, final String password) {
		final Dialog dialog = new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.chgingpwd))
				.setRotate().create();
		dialog.show();
		Map<String, String> requestParam = new HashMap<String, String>();

		requestParam.put("uname", MyApp.getInstance().getAccount().getUsername());
		requestParam.put("opswd", passText.getText().toString());
		requestParam.put("npswd", password);

		OkHttpUtils.getInstance();
		OkHttpUtils.post()
				.url(MyApp.getInstance().getHttpBaseUrl() + "api/editpswd")
				.params(requestParam)
				.build()
				.execute(new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							dialog.dismiss();
							// A false success shows the server message and keeps the set-password
							// dialog open for another try.
							if (json.getBoolean("success")) {
								if (cb_savepwd.isChecked()) {
									editor.putString("username", nameText
											.getText().toString().trim());
									editor.putString("pass", password);
									editor.putString("lastpass", password);
									editor.putBoolean("rememberFlag", true);
								} else {
									editor.putString("username", nameText
											.getText().toString().trim());
									// Without remember-me the stored pass is blank but lastpass
									// keeps the new password.
									editor.putString("pass", "");
									editor.putString("lastpass", password);
									editor.putBoolean("rememberFlag", false);
								}
								MyApp.getInstance().setLoginOut(false);
								// Only the contact-version rows for this account's cid and vid are
								// deleted, so contacts reload after the change.
								new Delete()
										.from(ContactVersionModel.class)
										.where("vcid=? and vid=?",
												MyApp.getInstance().getAccount()
														.getCid(),
												MyApp.getInstance().getAccount()
														.getVid()).execute();
								editor.commit();
								setResult(1);
								finish();
								// Push registration runs 2000 ms later on a new Handler of the
								// current thread, after this screen has finished.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										PushSDK.getInstance().registerApp(false);
									}
								}, 2000);
								// 如果有传地址，直接跳转
								String uri = getIntent().getDataString();
								if (!TextUtils.isEmpty(uri)) {
									startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(uri)));
									finish();
								} else {
									Intent intent = new Intent(LoginActivity.this,
											MainTabActivity.class);
									// 删除moa的帐号
									if(Constant.getValue("REQUEST_OA_ID",0)==1) {
										MyOAApp.getInstance().setAccount(null);
									}
									MyApp.getInstance().setToLogin(true);
									MyApp.getInstance().setCurrentConversationId("");
									intent.putExtra("imgPath",getIntent().getStringExtra("imgPath"));
									startActivity(intent);
									mDialog.dismiss();
								}
							} else {
								Toast.makeText(LoginActivity.this,
										json.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(LoginActivity.this,
									getResources().getString(R.string.chgpwd_wrong),
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
						dialog.dismiss();
						Toast.makeText(LoginActivity.this,
								"连接失败，请检查网络连接是否正常！",
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	/**
	 * Changes the password through the OA endpoint. The URL carries the account username (or the
	 * saved loginname under CHINESE_LOGIN), the current form password and the new one. Success
	 * commits the login much like postPassword.
	 */
	public void pass_OA(final Editor editor, String password) {
		final Dialog dialog = new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage("修改密码中，请稍后").setRotate().create();
		dialog.show();

		String url = String.format(C.OA_PWD, Uri.encode(MyApp.getInstance()
				.getAccount().getUsername()), Uri.encode(passText.getText().toString()),
				Uri.encode(password));
		if (Constant.getValue("CHINESE_LOGIN",0) ==1){
			SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			String loginname = loginshare.getString("loginname", "");
			url = String.format(C.OA_PWD, Uri.encode(loginname), Uri.encode(passText.getText().toString()),
					Uri.encode(password));
		}
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url)
				.build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {

						try {
							dialog.dismiss();
							if (json.getString("success").equals("true")) {
								if (cb_savepwd.isChecked()) {
									editor.putString("username", nameText
											.getText().toString().trim());
									// The stored password is LoginIDSPassWord(), not the new
									// password passed in.
									editor.putString("pass", MyApp.getInstance().LoginIDSPassWord());
									editor.putString("lastpass", MyApp.getInstance().LoginIDSPassWord());
									editor.putBoolean("rememberFlag", true);
								} else {
									editor.putString("username", nameText
											.getText().toString().trim());
									editor.putString("pass", "");
									editor.putString("lastpass", MyApp.getInstance().LoginIDSPassWord());
									editor.putBoolean("rememberFlag", false);
								}
								MyApp.getInstance().setLoginOut(false);
								// 修改密码后删除联系人版本号
								if(!"gztx".equals(MyApp.getInstance().getCustomizedID())) {
									new Delete()
											.from(ContactVersionModel.class)
											.where("vcid=? and vid=?",
													MyApp.getInstance().getAccount()
															.getCid(),
													MyApp.getInstance().getAccount()
															.getVid()).execute();
								}
								editor.commit();
								setResult(1);
								finish();
								new Handler().postDelayed(new Runnable() {
									public void run() {
										PushSDK.getInstance().registerApp(false);
									}
								}, 2000);
								Intent intent = new Intent(LoginActivity.this,
										MainTabActivity.class);
								// 删除moa的帐号
								if(Constant.getValue("REQUEST_OA_ID",0)==1) {
									MyOAApp.getInstance().setAccount(null);
								}
								MyApp.getInstance().setToLogin(true);
								MyApp.getInstance().setCurrentConversationId("");
								intent.putExtra("imgPath",getIntent().getStringExtra("imgPath"));
								startActivity(intent);
								mDialog.dismiss();
							} else {
								Toast.makeText(LoginActivity.this, "修改密码出错，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(LoginActivity.this, "修改密码出错，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
						// Dismissing and toasting are wrapped because the callback may arrive
						// after this screen has gone.
						try {
							dialog.dismiss();
							Toast.makeText(LoginActivity.this, "修改密码出错，请稍后再试",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {

						}

					}
				});
	}

	/**
	 * Entry point for a form login. It hides the keyboard, falls back to offline mode without
	 * network, and otherwise asks the lookup service which server holds this user before calling
	 * login(cid).
	 */
	private void requestIpConfig() {
		try {
			// getCurrentFocus can be null, and the resulting exception is swallowed so login
			// continues.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e1) {
		}

		if (!UtilsHelper.haveInternet()) {
			ToastUtil.showMessage(this, R.string.offline_tip);
			// With the boolean extra "model" the screen just closes offline; otherwise the session
			// is marked offline and the main screen opens.
			if(getIntent().getBooleanExtra("model", false)) {
				finish();
			} else {
				SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
				Editor editor = loginshare.edit();
				editor.putBoolean("isonline", false);
				editor.commit();
				Intent intent = new Intent(this, MainTabActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			loginProgressdialog = new TwDialogBuilder(this)
					.setTitle(R.string.login).setMessage(R.string.on_login_tip)
					.setRotate().create();
			loginProgressdialog.show();
			// Customized builds skip the server lookup and use cid "1" with the preconfigured
			// addresses.
			if(MyApp.getInstance().isCustomized()) {// 判断是否特制
				try {
					if(MyApp.getInstance().LoginIsIDS()) {
						login_OA("1");
					} else {
						login("1");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Logger.e(e1.getMessage());
				}
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", nameText.getText().toString().trim());

				OkHttpUtils.getInstance();
				// Looks up the user's server by username. Each returned entry carries the cid and
				// the http, chat, file and p2p addresses for it.
				OkHttpUtils.get().url(C.CHECK_URL)
						.params(params)
						.build()
						.execute(new MyJsonHttpResponseHandler() {

							@Override
							public void onSuccess(JSONObject json) {
								super.onSuccess(json);
								try {
									if (json.has("success")
											&& json.getBoolean("success")) {
										if (json.has("data")) {
											// 获得配置信息
											JSONArray array = json.getJSONArray("data");
											Gson gson = new GsonBuilder().create();
											List<CustomerModel> customers_list = new ArrayList<CustomerModel>();
											customers_list = gson.fromJson(
													array.toString(),
													new TypeToken<List<CustomerModel>>() {
													}.getType());
											String[] names = new String[customers_list
													.size()];
											// One entry is applied and used at once; several open
											// a chooser; an empty list shows a toast and dismisses
											// the dialog.
											if (customers_list.size() == 1) {
												myappAssignment(customers_list, 0);
												String cid = String.valueOf(
														customers_list.get(0)
																.getCid())
														.toString();
												login(cid);
											} else if (customers_list.size() > 1) {
												for (int i = 0; i < customers_list
														.size(); i++) {
													if (customers_list.get(i)
															.getCname()
															.equals("")) {
														// An entry with an empty cname is shown by cid, e.g.
														// cid 7 becomes the server label followed by "：7".
														names[i] = getResources()
																.getString(
																		R.string.server)
																+ "："
																+ customers_list
																.get(
																		i)
																.getCid();
													} else {
														names[i] = customers_list
																.get(i)
																.getCname();
													}
												}
												// Passing null for phone and pass tells
												// selectNetwork to use the form login rather than
												// the guest login.
												selectNetwork(names,
														customers_list, null, null);
											} else {
												ToastUtil
														.showMessage(
																LoginActivity.this,
																getResources()
																		.getString(
																				R.string.check_serverfail));
												loginProgressdialog
														.dismiss();
											}
										}
									} else {
										ToastUtil
												.showMessage(
														LoginActivity.this,
														getString(R.string.request_ip_config_failed));
										loginProgressdialog.dismiss();
									}
								} catch (Exception e) {
									Logger.e("== requestIpConfig Exception == "
											+ e.toString());
									ToastUtil
											.showMessage(
													LoginActivity.this,
													getString(R.string.request_ip_config_error));
									loginProgressdialog.dismiss();
								}
							}

							@Override
							public void onFailure(Throwable throwable) {
								Logger.w("== requestIpConfig onFailure == "+ throwable.toString());

								// If the lookup fails, the cid saved by the last successful login
								// is reused with whatever base URL is still configured.
								SharedPreferences loginshare = getSharedPreferences(
										"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
								String cid = loginshare.getString("cid", "");
								if (!TextUtils.isEmpty(cid)) {
									try {
										login(cid);
									} catch (Exception e) {
									}
								} else {
									if (loginProgressdialog != null)
										loginProgressdialog.dismiss();
									ToastUtil.showMessage(LoginActivity.this,
											R.string.connect_fail_tip);
								}
							}
						});
			}
		}
	}

	/**
	 * Guest counterpart of requestIpConfig: it does the same offline handling and server lookup,
	 * but passes phone and pass through to login_yk.
	 */
	private void requestIpConfig_yk(final String phone, final String pass) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e1) {
		}

		if (!UtilsHelper.haveInternet()) {
			ToastUtil.showMessage(this, R.string.offline_tip);
			if(getIntent().getBooleanExtra("model", false)) {
				finish();
			} else {
				SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
				Editor editor = loginshare.edit();
				editor.putBoolean("isonline", false);
				editor.commit();
				// Unlike the form path, the offline guest path also clears the OA account when
				// REQUEST_OA_ID is 1.
				if(Constant.getValue("REQUEST_OA_ID",0)==1) {
					MyOAApp.getInstance().setAccount(null); // 删除moa的帐号数据
				}
				Intent intent = new Intent(this, MainTabActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			loginProgressdialog = new TwDialogBuilder(this)
					.setTitle(R.string.login).setMessage(R.string.on_login_tip)
					.setRotate().create();
			loginProgressdialog.show();
			if(MyApp.getInstance().isCustomized()) {// 判断是否特制
				try {
					// Customized builds use cid "1" directly, as in requestIpConfig.
					login_yk("1", phone, pass);
				} catch (Exception e1) {
					e1.printStackTrace();
					Logger.e(e1.getMessage());
				}
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", phone);
				OkHttpUtils.getInstance();
				OkHttpUtils.get().url(C.CHECK_URL)
						.params(params)
						.build()
						.execute(new MyJsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONObject json) {
								Logger.w("== requestIpConfig onSuccess== "
										+ json.toString());
								try {
									if (json.has("success")
											&& json.getBoolean("success")) {
										if (json.has("data")) {
											// 获得配置信息
											JSONArray array = json.getJSONArray("data");
											Gson gson = new GsonBuilder().create();
											List<CustomerModel> customers_list = new ArrayList<CustomerModel>();
											customers_list = gson.fromJson(
													array.toString(),
													new TypeToken<List<CustomerModel>>() {
													}.getType());
											String[] names = new String[customers_list
													.size()];
											if (customers_list.size() == 1) {
												myappAssignment(customers_list, 0);
												String cid = String.valueOf(
														customers_list.get(0).getCid()).toString();
												login_yk(cid, phone, pass);
											} else if (customers_list.size() > 1) {
												for (int i = 0; i < customers_list.size(); i++) {
													if (customers_list.get(i).getCname().equals("")) {
														names[i] = getResources().getString(R.string.server)
																+ "："+ customers_list.get(i).getCid();
													} else {
														names[i] = customers_list.get(i).getCname();
													}
												}
												selectNetwork(names, customers_list, phone, pass);
											} else {
												ToastUtil.showMessage(LoginActivity.this, getResources()
														.getString(R.string.check_serverfail));
												loginProgressdialog.dismiss();
											}
										}
									} else {
										ToastUtil.showMessage(LoginActivity.this,getString(R.string.request_ip_config_failed));
										loginProgressdialog.dismiss();
									}
								} catch (Exception e) {
									Logger.e("== requestIpConfig Exception == "+ e.toString());
									ToastUtil.showMessage(LoginActivity.this,getString(R.string.request_ip_config_error));
									loginProgressdialog.dismiss();
								}
							}

							@Override
							public void onFailure(Throwable throwable) {
								Logger.w("== requestIpConfig onFailure == "+ throwable.toString());
								SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
								String cid = loginshare.getString("cid", "");
								if (!TextUtils.isEmpty(cid)) {
									try {
										login_yk(cid, phone, pass);
									} catch (Exception e) {

									}
								} else {
									if (loginProgressdialog != null)
										loginProgressdialog.dismiss();
									ToastUtil.showMessage(LoginActivity.this,
											R.string.connect_fail_tip);
								}
							}
						});
			}
		}
	}

	/**
	 * Signs in a guest account with the given phone and password. On success it stores the
	 * session, marks the account as tourist and commits by itself instead of calling loginClick.
	 */
	public void login_yk(final String cid, String phone, String pasd)
			throws Exception {
		String pass = pasd;
		String username = phone;
		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
			String url = String.format(MyApp.getInstance().getHttpBaseUrl()
							+ "api/userlogin?username=%s&password=%s&cid=%s", Uri.encode(username), Uri.encode(pass), cid);
			try {
				String androidVersion = android.os.Build.VERSION.RELEASE;
				String androidModel = android.os.Build.MODEL;
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String DEVICE_ID = tm.getDeviceId();
				 url += "&terminalType=android&phoneType=" + androidModel.trim() + "&sysVersion=" + androidVersion.trim()
						+ "&deviceId=" + DEVICE_ID + "&appVersion=" + UpdateManager.getVersionCode2(this);
			} catch (Exception e) {
				// Same device-info fallback as login: fixed model values and the current time as
				// deviceId when the real data cannot be read.
				url += "&terminalType=android&phoneType=HuaWeiMate9&sysVersion=7&deviceId=" + System.currentTimeMillis()
						+ "&appVersion=" + UpdateManager.getVersionCode2(this);
				e.printStackTrace();
			}
			// 地址中含有密码，只记录接口地址
			Logger.w("==login_activity WEB_Server url : " + MyApp.getInstance().getHttpBaseUrl() + "api/userlogin");
			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(url)
					.build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject json) {
							super.onSuccess(json);
							try {
								Logger.w("==login_activity WEB_Server onSuccess == "+ json.toString());

								boolean success = json.getBoolean("success");
								if (success) {
									// The dialog is dismissed before the data checks, so a reply
									// without data or with an empty array just returns with the
									// form still shown.
									loginProgressdialog.dismiss();
									if(json.has("data")) {
										JSONArray array = json.getJSONArray("data");

										if (array.length() < 1) {
											return;
										}

										Gson gson = new GsonBuilder().create();
										loginModels_list = gson
												.fromJson(
														array.toString()
																.trim(),
														new TypeToken<List<LoginModel>>() {
														}.getType());

										final LoginModel entity = loginModels_list.get(0);

										PersonModel person = new PersonModel(entity.getUid(), String.valueOf(entity.getUrealname()));
										person.setSipname("");
										person.setPassword(pass);
										person.setSiphost(MyApp.getInstance().getSocketHost());
										person.setCid(cid);
										person.setCsid(String.valueOf(entity.getCid()).toString());
										person.setUsername(username);
										person.setIcon(entity.getIcon());
										person.setVid(String.valueOf(entity.getVid()));

										SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
										Editor editor = loginshare.edit();
										// Guests get null for empty levels and olevels, where
										// login writes "0"; the person's levels are then left
										// unset.
										if (!entity.getLevels().equals("")) {
											String levels = entity.getLevels();
											person.setLevels(levels);
											editor.putString(LEVEL_KEY, levels);
										} else {
											editor.putString(LEVEL_KEY, null);
										}
										if (!TextUtils.isEmpty(entity.getOlevels())) {
											String olevels = entity.getOlevels();
											person.setOlevels(olevels);
											editor.putString(OLEVELS, olevels);
										} else {
											editor.putString(OLEVELS, null);
										}
										editor.putBoolean("CAN_CHANGE", false);
										if (entity.getLevel() != 0) {
											String level = String.valueOf(entity.getLevel());
											person.setLevel(level);
											editor.putString(LEVEL, level);
										} else {
											editor.putString(LEVEL, "0");
										}
										editor.putBoolean("CAN_CHANGE", false);
										MyApp.getInstance().setAccount(person);

										editor.putBoolean("isonline", true);
										editor.putString("uid", entity.getUid());
										editor.putString("urealname", entity.getUrealname());
										editor.putString("csid", String.valueOf(entity.getCsid()));
										editor.putString("cid", cid);
										editor.putString("icon", entity.getIcon());
										editor.putString(VID_KEY, String.valueOf(entity.getVid()));
										if(entity.getVtype()!=0) {
											editor.putInt("version_type",entity.getVtype());
										}
										// tourist and uuid let a later login() with the same phone
										// go through verification_yk instead of the normal lookup.
										editor.putString("tourist", username);
										editor.putString("uuid", entity.getUid());
										if (cb_savepwd.isChecked()) {
											editor.putString("username", username);
											// The saved pass and lastpass are always "123456" for
											// guests; the checkbox changes only rememberFlag.
											editor.putString("pass", "123456");
											editor.putString("lastpass", "123456");
											editor.putBoolean("rememberFlag", true);
										} else {
											editor.putString("username", username);
											editor.putString("pass", "123456");
											editor.putString("lastpass", "123456");
											editor.putBoolean("rememberFlag", false);
										}
										editor.putBoolean("login_action_self", false);
										editor.commit();
										MyApp.getInstance().setLoginOut(false);
										// Deletes contact versions for the account just set, so
										// they reload for this guest.
										new Delete().from(ContactVersionModel.class) .where("vcid=? and vid=?",
												MyApp.getInstance().getAccount().getCid(),
												MyApp.getInstance().getAccount().getVid()).execute();
										setResult(1);
										finish();
										PushSDK.getInstance().registerApp(false);
										Intent intent = new Intent(LoginActivity.this,
												MainTabActivity.class);
										MyApp.getInstance().setCurrentConversationId("");
										intent.putExtra("imgPath",getIntent().getStringExtra("imgPath"));
										startActivity(intent);
										if(Constant.getValue("REQUEST_OA_ID",0)==1) {
											MyOAApp.getInstance().setAccount(null);
										}
									}
									return;
								}
								// A failed guest login uses the same error-code and message
								// mapping as login.
								if(json.has("error") && json.getInt("error") != 0 && !success) {
									loginProgressdialog.dismiss();
									int errorid = json.getInt("error");
									switch (errorid) {
										case -1:
											Toast.makeText(
													LoginActivity.this,
													getResources()
															.getString(
																	R.string.csbwz),
													Toast.LENGTH_SHORT).show();
											break;
										case -2:
											Toast.makeText(
													LoginActivity.this,
													getString(R.string.im_closed_tip),
													Toast.LENGTH_SHORT).show();
											break;
										case -3:
											String loginname = nameText.getText().toString().trim();
											registerByPhone(loginname);
											break;
										case -4:
											Toast.makeText(LoginActivity.this,
													getResources().getString(R.string.wbdqlxgly),
													Toast.LENGTH_SHORT).show();
											break;
										case -5:
											Toast.makeText(
													LoginActivity.this,
													getResources().getString(R.string.yhmhmmcw),
													Toast.LENGTH_SHORT).show();
											break;
									}
								} else {
									String msg = json.getString("message");
									if (msg.contains(getResources().getString(R.string.close))) {
										Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(LoginActivity.this,getResources()
												.getString(R.string.yhmmmyzsb),
												Toast.LENGTH_SHORT).show();
									}
									loginProgressdialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.e("==login_activity WEB_Server Exception == "
										+ e.getMessage());
								loginProgressdialog.dismiss();
								Toast.makeText(
										LoginActivity.this,
										getResources().getString(
												R.string.dlsbqtccs),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							super.onFailure(throwable);
							Logger.w("==login_activity WEB_Server onFailure == "+ throwable.toString());
							loginProgressdialog.dismiss();
							ToastUtil.showMessage(LoginActivity.this,
									R.string.connect_fail_tip);
						}
					});
		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}
	}

	/**
	 * Checks that a saved guest account, identified by its uuid and this device's IMEI, is still
	 * valid. "0" continues with the guest login using the form's name and password; "-2" reports
	 * expiry, and any other value does nothing.
	 */
	public void verification_yk(String uid) {
		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
			String url = String.format(MyApp.getInstance().getHttpBaseUrl()+ "api/temp_user?method=check&uuid=%s&mac=%s",uid, getIMIE());
			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(url).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject json) {
							super.onSuccess(json);
							try {
								String success = json.getString("success");
								if (success.equals("0")) {
									String phone = nameText.getText().toString().trim();
									String pass = passText.getText().toString();
									requestIpConfig_yk(phone, pass);
								} else if (success.equals("-2")) {
									Toast.makeText(
											LoginActivity.this,
											getResources().getString(R.string.yk_expired),
											Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										LoginActivity.this,
										getResources().getString(R.string.yk_expired),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							super.onFailure(throwable);
							ToastUtil.showMessage(LoginActivity.this,R.string.connect_fail_tip);
						}
					});
		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}
	}

	/**
	 * Shows a register dialog with an empty number field. It requires a readable SIM serial and
	 * registers the number together with IMEI, SIM serial and MAC address; on success it saves the
	 * number as tempusername and tells the user to wait.
	 */
	private void registerByPhone(String phonenumber) {
		TwDialogBuilder builder = new TwDialogBuilder(LoginActivity.this);
		final EditText phone = builder.setEditView(null);
		phone.setText(null);
		builder.setTitle(R.string.register)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (TextUtils.isEmpty(phone.getText().toString()
										.trim())) {
									Toast.makeText(LoginActivity.this,
											getString(R.string.noempty),
											Toast.LENGTH_SHORT).show();
								} else {
									// A null or empty SIM serial stops registration before any
									// request is sent.
									if (getSeriaNumber() == null
											|| "".equals(getSeriaNumber())) {
										ToastUtil.showMessage(LoginActivity.this,
												getString(R.string.insert_sim));
									} else {
										registerProgressdialog = new TwDialogBuilder(LoginActivity.this).setTitle(
												R.string.regist).setMessage(getString(R.string.registing))
												.setRotate().create();
										registerProgressdialog.show();
										String url = String.format(MyApp.getInstance().getHttpBaseUrl()
														+ "api/idRegister?id=%s&sim=%s&mac=%s&username=%s", getIMIE(), getSeriaNumber(),
												getMacAddress(), phone.getText().toString().trim());

										OkHttpUtils.getInstance();
										OkHttpUtils.get().url(url)
												.build()
												.execute(new MyJsonHttpResponseHandler() {

													@Override
													public void onSuccess(
															JSONObject jsonObject) {
														super.onSuccess(jsonObject);

														try {
															if (jsonObject.has("success")
																	&& jsonObject.getBoolean("success")) {
																SharedPreferences loginshare = getSharedPreferences(
																		"LOGIN_PREFERENCE",
																		Context.MODE_PRIVATE);
																Editor editor = loginshare.edit();
																editor.putString("tempusername",
																				phone.getText()
																						.toString()
																						.trim());
																editor.commit();
																registerProgressdialog
																		.dismiss();
																new TwDialogBuilder(
																		LoginActivity.this)
																		.setTitle(
																				R.string.notice)
																		.setMessage(
																				getString(R.string.wait_sh))
																		.setPositiveButton(
																				R.string.ok,
																				null)
																		.create()
																		.show();
															} else if (jsonObject.has("error")
																	&& jsonObject.getInt("error") != 0
																	&& !jsonObject
																	.getBoolean("success")) {

																int errorid = jsonObject
																		.getInt("error");
																// Errors -3 and -4 share the same message; other
																// non-zero codes leave the progress dialog open with
																// no toast.
																switch (errorid) {
																	case -3:
																		if (registerProgressdialog != null)
																			registerProgressdialog
																					.dismiss();
																		Toast.makeText(
																				LoginActivity.this,
																				getString(R.string.gsbybdqtzh),
																				Toast.LENGTH_SHORT)
																				.show();
																		break;
																	case -2:
																		if (registerProgressdialog != null)
																			registerProgressdialog
																					.dismiss();
																		Toast.makeText(
																				LoginActivity.this,
																				getString(R.string.user_noexist),
																				Toast.LENGTH_SHORT)
																				.show();
																		break;
																	case -1:
																		if (registerProgressdialog != null)
																			registerProgressdialog
																					.dismiss();
																		Toast.makeText(
																				LoginActivity.this,
																				getString(R.string.csbwz),
																				Toast.LENGTH_SHORT)
																				.show();
																		break;
																	case -4:
																		if (registerProgressdialog != null)
																			registerProgressdialog
																					.dismiss();
																		Toast.makeText(
																				LoginActivity.this,
																				getString(R.string.gsbybdqtzh),
																				Toast.LENGTH_SHORT)
																				.show();
																		break;
																}
															} else {
																ToastUtil
																		.showMessage(
																				LoginActivity.this,
																				getString(R.string.jyfwqsb));
																registerProgressdialog
																		.dismiss();
															}
														} catch (Exception e) {
															ToastUtil
																	.showMessage(
																			LoginActivity.this,
																			getString(R.string.jyfwqsb));
															registerProgressdialog
																	.dismiss();
														}
													}

													@Override
													public void onFailure(
															Throwable throwable) {
														super.onFailure(throwable);
														ToastUtil
																.showMessage(
																		LoginActivity.this,
																		R.string.connect_fail_tip);
													}
												});
									}
								}
							}
						}).setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * The user name is checked after trimming, the password as typed, so a password of spaces
	 * passes here.
	 */
	private boolean checkInput() {
		if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
			ToastUtil.showMessage(LoginActivity.this,
					R.string.username_empty_tip);
			return false;
		}
		if (TextUtils.isEmpty(passText.getText().toString())) {
			ToastUtil.showMessage(LoginActivity.this,
					R.string.password_empty_tip);
			return false;
		}
		return true;
	}

	/**
	 * Once a code matches, this stays true for the life of the activity, so later taps skip the
	 * comparison.
	 */
	private boolean if_code = false;
	/**
	 * True while the password is masked; toggled by the eye icon in onCreate.
	 */
	private boolean ifclick = true;
	private ImageView ifshowpass;

	/**
	 * Starts as "-1", which contains '-', a character standard Base64 never produces, so no typed
	 * code matches until getCode stores the server's value.
	 */
	String code_s = "-1";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.but_login: {
				// For gctx and ghj the IDS login and the friend-feature query are sent on every
				// tap, before the permission and code checks.
				if("gctx".equals(MyApp.getInstance().getCustomizedID())||"ghj".equals(MyApp.getInstance().getCustomizedID())){
					LoginCode_GC();
					//是否开启好友
					isOpenFriend();
				}
				// On Android 6 and later, one missing permission among storage, camera and
				// microphone triggers a request for all three; login resumes in
				// onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String[] permissions = new String[] {
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA,
							Manifest.permission.RECORD_AUDIO};
					for (String str : permissions) {
						// 申请权限
						if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(permissions, 1002);
							return;
						}
					}
				}
				checkCodeAndLogIn();
				break;
			}
			case R.id.but_yk: {
				getykId();
				break;
			}
			case R.id.text_first: {
				Intent intent = new Intent(this, ForgetPassActivity.class);
				intent.putExtra("title", "首次使用");
				startActivity(intent);
				break;
			}
		}
	}

	/** Logs in once the typed SMS code matches the one sent; else says the code failed. */
	private void checkCodeAndLogIn() {
		String code_num = codeET.getText().toString().trim();

		// The server reply is compared with the typed code in Base64 form, e.g. typing "1234"
		// gives "MTIzNA==".
		if(code_s.equals(Base64.encodeToString(code_num.getBytes(), Base64.NO_WRAP))){
			if_code = true;
		}
		if (!if_code) {
			ToastUtil.showMessage(LoginActivity.this,"验证码验证失败！");
		}else{
			logInAction();
		}
	}

	/**
	 * 账号登陆操作
	 */
	private void logInAction() {
		// Checks for empty fields before login(), which runs checkInput again with its own toasts.
		String pass = passText.getText().toString();
		String username = nameText.getText().toString().trim();
		if (username == null || username.equals("") || pass == null
				|| pass.equals("")) {
			ToastUtil.showMessage(LoginActivity.this,"账号或密码不可以为空，请重新输入！");
			return;
		}
		login();
	}

	/**
	 * A phone equal to the saved tourist value goes to guest verification with the saved uuid; any
	 * other name takes the normal server lookup.
	 */
	private void login() {
		// 点击登录
		if (checkInput()) {
			// 判断是否是游客
			SharedPreferences loginshare = getSharedPreferences(
					"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			String isyk = loginshare.getString("tourist", "");
			String phone = nameText.getText().toString().trim();
			if (isyk.equals(phone)) {
				SharedPreferences loginshare2 = getSharedPreferences(
						"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
				String uuid = loginshare2.getString("uuid", "");
				verification_yk(uuid);
			} else {
				requestIpConfig();
			}
		}
	}

	// 游客用户使用
	public void getykId() {
		// Asks the server for a guest account bound to this device's IMEI. "0" returns the guest
		// phone in data, which is signed in with the password "123456"; "-2" means none is
		// available.
		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
			String url = String.format(MyApp.getInstance().getHttpBaseUrl()+ "api/temp_user?method=apply&mac=%s",	getIMIE());
			Logger.w("==login_activity WEB_Server url : " + url);
			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(url)
					.build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject json) {
							super.onSuccess(json);
							try {
								String success = json.getString("success");
								if (success.equals("0")) {
									String data = json.getString("data");
									requestIpConfig_yk(data, "123456");
								} else if (success.equals("-2")) {
									Toast.makeText(
											LoginActivity.this,
											getResources().getString(
													R.string.myykzhkyfp),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.e("==login_activity WEB_Server Exception == "
										+ e.getMessage());
								if (loginProgressdialog != null)
									loginProgressdialog.dismiss();
								Toast.makeText(
										LoginActivity.this,
										getResources().getString(
												R.string.dlsbqtccs),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							super.onFailure(throwable);
							ToastUtil.showMessage(LoginActivity.this,
									R.string.connect_fail_tip);
						}
					});
		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}
	}

	@SuppressWarnings("deprecation")
	private void LoadUserDate() {
		SharedPreferences sp = getSharedPreferences("LOGIN_PREFERENCE",
				Context.MODE_PRIVATE);

		if(sp.getBoolean("rememberFlag", true)){
			String username = sp.getString("username", "");
			String userpassword = sp.getString("pass","");

			// The fields are filled when either value is non-empty, and the checkbox then follows
			// the flag.
			if(!"".equals(username)||!"".equals(userpassword)){
				nameText.setText(username);
				passText.setText(userpassword);
				cb_savepwd.setChecked(true);
			}
		}else{
			String username = sp.getString("username", "");
			String userpassword = sp.getString("password","");
			if(!"".equals(username)||!"".equals(userpassword)){
				nameText.setText(username);
				passText.setText(userpassword);
				cb_savepwd.setChecked(false);
			}
		}
	}

	/**
	 * Gson fills these fields by name from each entry of the lookup's data array; cid is numeric
	 * and is turned into a string before login.
	 */
	private class CustomerModel {
		public int cid;
		public String fileip;
		public String chatip;
		public String cname;
		public String p2pip;
		public String httpip;

		public int getCid() {
			return cid;
		}

		public void setCid(int cid) {
			this.cid = cid;
		}

		public String getFileip() {
			return fileip;
		}

		public void setFileip(String fileip) {
			this.fileip = fileip;
		}

		public String getChatip() {
			return chatip;
		}

		public void setChatip(String chatip) {
			this.chatip = chatip;
		}

		public String getCname() {
			return cname;
		}

		public void setCname(String cname) {
			this.cname = cname;
		}

		public String getP2pip() {
			return p2pip;
		}

		public void setP2pip(String p2pip) {
			this.p2pip = p2pip;
		}

		public String getHttpip() {
			return httpip;
		}

		public void setHttpip(String httpip) {
			this.httpip = httpip;
		}
	}

	/**
	 * Applies entry i's http, chat, file and p2p addresses to MyApp. It must run before login or
	 * login_yk, because they read the base URL from MyApp.
	 */
	public void myappAssignment(List<CustomerModel> customers_list, int i) {
		// 保存http root url

		MyApp.getInstance().saveHttpBaseUrl(customers_list.get(i).getHttpip());
		MyApp.getInstance().parseChatAddress(customers_list.get(i).getChatip());
		MyApp.getInstance().saveFileBaseUrl(customers_list.get(i).getFileip());
		MyApp.getInstance().saveP2PIP(customers_list.get(i).getP2pip());
	}

	/** Logs in on the server picked: as the guest phone and password given, or with the form when phone is null. */
	public void selectNetwork(final String[] names,
							  final List<CustomerModel> customers, final String phone, final String pass) {
		new TwDialogBuilder(this)
				.setTitle(R.string.choose_cid)
				.setItems(names, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {

						// The addresses are applied first so the login call below targets the
						// chosen server.
						myappAssignment(customers, position);

						try {
							String cid = String.valueOf(customers.get(position).getCid());
							if (phone == null) {
								login(cid);
							} else {
								login_yk(cid, phone, pass);
							}
						} catch (Exception e) {
							ToastUtil.showMessage(
									LoginActivity.this,
									getResources().getString(R.string.login_wrong)
											+ ": " + e.getMessage());
							loginProgressdialog.dismiss();
						}
					}
				}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only dismisses the progress dialog; with setCancelable(false) the user
				// must pick a server or cancel.
				loginProgressdialog.dismiss();
			}
		}).setCancelable(false).create().show();
	}

	/**
	 * Returns the Wi-Fi MAC and caches it under "mac_address"; when the system gives none, the
	 * last cached value is returned, which is null if never cached.
	 */
	private String getMacAddress() {
		String macAddress;
		WifiManager mwifiManager;
		WifiInfo mwifiInfo;
		mwifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		mwifiInfo = mwifiManager.getConnectionInfo();
		if (mwifiInfo == null || mwifiInfo.getMacAddress() == null) {
			macAddress = PreferencesUtils.getString(this, "mac_address");
		} else {
			PreferencesUtils.putString(this, "mac_address",
					mwifiInfo.getMacAddress());
			macAddress = mwifiInfo.getMacAddress();
		}
		return macAddress;
	}

	// 获取IMEI
	private String getIMIE() {
		// The device id returned here is sent as the mac parameter in guest calls and as id when
		// registering.
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String simei = mTelephonyMgr.getDeviceId();
		return simei;
	}

	// 获取SIM卡唯一序列号
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") private String getSeriaNumber() {
		String iccId;

		// From API level 22 the ICCID comes from the subscription in SIM slot 0, and is null when
		// no subscription is active; older versions ask TelephonyManager.
		if (Build.VERSION.SDK_INT >= 22) {
			SubscriptionManager subscriptionManager = SubscriptionManager
					.from(this);

			Logger.w("sim card count : "
					+ subscriptionManager.getActiveSubscriptionInfoCount());

			SubscriptionInfo si = subscriptionManager
					.getActiveSubscriptionInfoForSimSlotIndex(0); // sim卡索引
			// 未插卡时没有订阅信息
			iccId = si != null ? si.getIccId() : null;
		} else {
			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			iccId = mTelephonyMgr.getSimSerialNumber();
		}

		return iccId;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Any non-empty result for request 1002 resumes the code check and login, whether or not
		// the permissions were granted.
		if (grantResults.length > 0) {
			if (requestCode == 1002) {
				checkCodeAndLogIn();
			}
		}
	}

	/**
	 * Stores the server's "status" boolean as "isfrend" in the "friend" preferences; on failure or
	 * a missing key the old value stays.
	 */
	public void isOpenFriend(){
		final SharedPreferences.Editor friend = MyApp.getContext().
				getSharedPreferences("friend", Context.MODE_PRIVATE).edit();

		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(Constant.FUNCTION_URL()+"mobileApp/mobileApp_getTrueMomentsStatus.do")
				.build().execute(new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);

				try {
					friend.putBoolean("isfrend",response.getBoolean("status"));
					friend.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Logger.w("isOpenFriend======SUCCESS====>" + response);
			}

			@Override
			public void onFailure(Throwable throwable) {
				super.onFailure(throwable);
			}
		});

	}

	/**
	 * Sends the typed name and password to the TRUE_IDS login endpoint and only logs the reply;
	 * nothing here depends on its result.
	 */
	public void LoginCode_GC() {

		final String pass = passText.getText().toString();
		final String username = nameText.getText().toString().trim();


		String url = Constant.TRUE_IDS() + "user/loginOn?username=" + Uri.encode(username) + "&password=" + Uri.encode(pass);
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url)
				.build()
				.execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);

						Logger.w("LoginCode_GC======success====>" + s);

					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
						Logger.w("LoginCode_GC======FAIL====>");
					}
				});
	}

	/**
	 * Sets lyg_openmydepart to false when the department query reports "success" and true
	 * otherwise, then signs in with cid "1"; a failed request signs in without changing the flag.
	 */
	public void LYGmyDepartOpen(String userId) {
		String url = Constant.FUNCTION_URL() + "saveDept_queryDeptByEmpid.do?empid=" + userId;

		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url)
				.build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);

						try {
							if (response.getString("status").equals("success")) {
								CacheUtils.setBoolean(LoginActivity.this, "lyg_openmydepart", false);
							} else {
								CacheUtils.setBoolean(LoginActivity.this, "lyg_openmydepart", true);
							}

							login("1");

						} catch (Exception e) {
							e.printStackTrace();
						}
						Logger.w("isOpenFriend======SUCCESS====>" + response);
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);

						try {
							login("1");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	//获取版本号
	private String getVersionString(Context context) {
		// Returns the installed versionName, or an empty string if the package cannot be found.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Opens the register page in WebActivity with the REGISTER_URL from ApiUtil and a slide-in
	 * animation.
	 */
	public void registerView(View v) {
		Intent intent = new Intent(LoginActivity.this, WebActivity.class);
		intent.putExtra("title", getString(R.string.regist));
		intent.putExtra("urladdress", ApiUtil.getInstance().REGISTER_URL());
		startActivity(intent);
		overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
	}
	//获取验证码
	public void getCode(){
		// Sends the SMS code for the phone in the name field; the reply's result is kept in code_s
		// for checkCodeAndLogIn.
		String username = nameText.getText().toString().trim();

		if(TextUtils.isEmpty(username)){
			ToastUtil.showMessage(this, "请先填写正确的手机账号");
		}else{
			String cardNum = getNowDateStr() + "SALT_PLACEHOLDER";
			Md5.encode(cardNum);

			// CODE_ADDRESS must hold one %s, which is replaced by the user name.
			String url = Constant.getValue("CODE_ADDRESS");
			String baseUrl = String.format(url,username);

			OkHttpUtils.getInstance();
		OkHttpUtils.get().url(baseUrl).build()
				.execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						try {
							// Newlines are removed from the reply before it is parsed as JSON.
							String text = s.replaceAll("\\n", "");

							JSONObject jsonObject = new JSONObject(text);
							code_s = jsonObject.getString("result");

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The countdown starts even when parsing fails, in which case code_s keeps
						// its previous value.
						code_time.start();

					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
					}
				});
		}
	}

	/**
	 * 检查账号是否存在以及是否需要首次设置密码
	 */
	public void IfFirst(){
		// Checks that the login name exists and whether it still needs a first password. An
		// existing account that needs none gets the countdown and an SMS code; one that needs a
		// password is sent to the first-use screen.
		final String loginName = nameText.getText().toString().trim();
		// The TrueIDS setting is the base address, followed by the checkLoginName path with %s for
		// the name.
		String url = Constant.getValue("TrueIDS")+"user/checkLoginName?loginName=%s";
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(String.format(url,loginName)).build()
				.execute(new MyJsonHttpResponseHandler(){
					@Override
					public void onSuccess(JSONObject jsonObject) {
						super.onSuccess(jsonObject);
						try {
							String needReset = jsonObject.getString("needReset");
							String isExist = jsonObject.getString("isExist");
							if(isExist.equals("false")){
								ToastUtil.showMessage(LoginActivity.this, "用户不存在");
							}else{
								if(needReset.equals("true")){
									ToastUtil.showMessage(LoginActivity.this, "您还未设置密码，请点击”首次使用”");
									Intent intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
									intent.putExtra("title", "首次使用");
									startActivity(intent);
								}else {
									code_time.start();
									getCode();
								}

							}


						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
					}
				});
	}
	/**
	 * Formats today's date as eight digits, year then month then day, in the device's default time
	 * zone.
	 */
	public String getNowDateStr() {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(d);
	}
	/**
	 * 收到首次登录事件后填入账号密码并登录
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(LoginFirstEvent event) {
		// The event's credentials fill whichever fields are bound; a non-empty password then logs
		// in through logInAction, skipping the SMS code check.
		String pass = event.getPass();
		String loginName = event.getLoginName();
		if(passText!=null) {
			passText.setText(pass);
		}
		if(nameText!=null) {
			nameText.setText(loginName);
		}
		if(!TextUtils.isEmpty(pass)) {
			logInAction();
		}
	}
}
