/*
 * Lets the signed-in user change their password and, once the server accepts it, signs them out
 * and returns them to the login screen. onCreate applies the theme and font scale and wires the
 * submit button. The button calls change_pass (a form POST to the app's base URL) or pass_OA (a
 * GET with the values in the query string), depending on LoginIsIDS. Both first run
 * validateResult, which returns null when the form passes or else a message to show. Both then
 * show a spinner dialog and send the request, and on success run the same sign-out sequence: stop
 * push, rewrite LOGIN_PREFERENCE, clear caches, log out of the VPN helper by reflection, open the
 * login activity and post FinishMainTabEvent.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.models.FinishMainTabEvent;
import cn.com.quarelor.oa.tools.Constant;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements
		ConfigureTitleBar {

	/**
	 * Font scale read from the "sharedziti" preferences under key "zt" in initFontScale; the
	 * default 1 leaves text at its normal size.
	 */
	private float zt;
	private static final String fileName = "sharedziti";
	/**
	 * oldPassText holds the current password, newPassText the new one and passwordText its second
	 * entry. Only oldPassText and passwordText are sent to the server; newPassText is only
	 * compared with passwordText in validateResult.
	 */
	EditText passwordText, newPassText, oldPassText;
	LinearLayout rootView;
	// 异步访问的 http网络请求 对象
	private AsyncHttpClient httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme has to be set before setContentView so the layout inflates with it; bg_mode 0
		// picks the light theme and any other value the dark one.
		if (Constant.getValue("THEME", 0) == 1) {
			int bg_mode = getSharedPreferences("oa_preference",
					Context.MODE_PRIVATE).getInt("bg_mode", 0);
			if (bg_mode == 0) {
				this.setTheme(R.style.oa_AppLignBaseTheme);
			} else {
				this.setTheme(R.style.oa_AppDarkBaseTheme);
			}
		}

		setContentView(R.layout.set_password_activity);
		ButterKnife.bind(this);
		rootView = (LinearLayout) findViewById(R.id.root);
		oldPassText = (EditText) findViewById(R.id.old_pass);
		newPassText = (EditText) findViewById(R.id.new_pass);
		passwordText = (EditText) findViewById(R.id.pass);

		httpClient = new AsyncHttpClient();
		httpClient.setTimeout(30000);

		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// When the login is not of the IDS kind, the password goes to the app's
						// own api/editpswd endpoint; otherwise pass_OA sends it as a GET request.
						if (!MyApp.getInstance().LoginIsIDS()) {
							change_pass();
						} else {
							pass_OA();
						}
					}
				});
		// changeBgColor runs after setContentView because it looks up views by id and restyles
		// them.
		if (Constant.getValue("THEME", 0) == 1) {
			changeBgColor();
        }
		initFontScale();
	}

	// 字体实际比例
	private void initFontScale() {
		// Copies the stored scale into the resource Configuration and sets scaledDensity to
		// fontScale times density, so sp-sized text follows the setting. For example, zt 1.2 on a
		// screen with density 2.0 gives scaledDensity 2.4.
		zt = getSharedPreferences(fileName, Context.MODE_PRIVATE).getFloat(
				"zt", 1);// 获取当前字体大小
		Configuration configuration = getResources().getConfiguration();
		configuration.fontScale = zt;
		// 获取更新后的DisplayMetrics对象
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		// 更新资源
		getBaseContext().getResources().updateConfiguration(configuration,
				metrics);
	}

	// 修改密码的方法
	public void change_pass() {
		// A null result means every check passed; anything else is the message that the else
		// branch shows.
		final String result = validateResult();
		if (result == null) {
			// The spinner is shown before the request, and both onSuccess and onFailure dismiss it
			// first.
			final Dialog dialog = new TwDialogBuilder(SetPasswordActivity.this)
					.setTitle(R.string.attention)
					.setMessage(getString(R.string.chgingpwd)).setRotate()
					.create();
			dialog.show();
			// 发送修改密码请求
            Map<String, String> requestParam = new HashMap<>();
            // The form fields are uname, opswd and npswd. npswd takes the second entry, which
            // validateResult has already checked is equal to the first.
            requestParam.put("uname", MyApp.getInstance().getAccount().getUsername());
            requestParam.put("opswd", oldPassText.getText().toString());
            requestParam.put("npswd", passwordText.getText().toString());
            // The response is handed to MyJsonHttpResponseHandler, which calls onSuccess with the
            // parsed JSON object or onFailure with the error.
            OkHttpUtils.post()
                    .url(MyApp.getInstance().getHttpBaseUrl() + "api/editpswd")
                    .params(requestParam)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            try {
                                dialog.dismiss();
                                // getBoolean throws if "success" is missing or not a boolean, and
                                // the outer catch then shows chgpwd_wrong; the dialog is already
                                // dismissed by that point.
                                boolean success = json
                                        .getBoolean("success");
                                if (success) {
                                    // 退出登录
                                    TruePushManager.getInstance().off();
                                    PushSDK.getInstance().logout(SetPasswordActivity.this);
                                    SharedPreferences loginshare = getSharedPreferences(
                                            "LOGIN_PREFERENCE", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = loginshare
                                            .edit();
                                    // The flags are set and the user-specific keys removed in a
                                    // single edit. commit writes synchronously, so the login
                                    // screen started below reads the updated values.
                                    editor.putBoolean("hasquitlog", true);// 记录已经成功退出登录了
                                    editor.putBoolean("rememberFlag", true);
                                    editor.putBoolean("isOpengesture", true);
                                    editor.remove("uid");
                                    editor.remove("urealname");
                                    editor.remove("csid");
                                    editor.remove("version_id");
                                    editor.commit();
                                    MyApp.getInstance().setLoginOut(true);
                                    // 清空最近联系人数据
                                    if (!"gctx".equals(MyApp.getInstance().getCustomizedID())){
                                        IMCache.getInstance().clearPersons();
                                        IMCache.getInstance()
                                                .clearContactsCache();
                                    }
                                    DraftCache.getInstance()
                                            .clearDraftCache();
                                    // 断开VPN
                                    try {
                                        // VPNTool is looked up by name and its static
                                        // loginOut(Context) is invoked with a null receiver. Any
                                        // failure, such as the class being absent, is only
                                        // printed, and sign-out continues.
                                        Class<?> threadClazz = Class
                                                .forName("cn.com.quarelor.vpntool.VPNTool");
                                        Method methods = threadClazz
                                                .getMethod(
                                                        "loginOut",
                                                        new Class<?>[]{Context.class});
                                        methods.invoke(null,
                                                SetPasswordActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    IMCache.getInstance().clearAll();
                                    IMCache.getInstance().clearRequest();
                                    Intent intent;
                                    // When LoginVPN is 1, the login activity is resolved by class
                                    // name inside this app's package; otherwise this package's
                                    // LoginActivity is used.
                                    if (Constant.getValue("LoginVPN", 0) == 1) {
                                        intent = new Intent();
                                        intent.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                                    }else{
                                        intent = new Intent(
                                                SetPasswordActivity.this,
                                                LoginActivity.class);
                                    }
                                    startActivity(intent);
                                    finish();
                                    // Posted after finish() so that subscribers to
                                    // FinishMainTabEvent can react to the sign-out.
                                    EventBus.getDefault().post(
                                            new FinishMainTabEvent());
                                    Toast.makeText(
                                            SetPasswordActivity.this,
                                            getString(R.string.chg_success_login),
                                            Toast.LENGTH_LONG).show();

                                } else {
                                    // When success is false, the server's "message" is shown; if
                                    // that key is missing, getString throws and the catch below
                                    // shows the generic error.
                                    Toast.makeText(SetPasswordActivity.this,
                                            json.getString("message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // This catch covers JSON errors and any exception thrown while
                                // running the sign-out steps above.
                                Toast.makeText(
                                        SetPasswordActivity.this,
                                        getString(R.string.chgpwd_wrong),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // The dismiss and toast are wrapped so that an exception thrown while
                            // dismissing or showing the toast is swallowed.
                            super.onFailure(throwable);
                            try {
                                dialog.dismiss();
                                Toast.makeText(SetPasswordActivity.this,
                                        getString(R.string.chgpwd_wrong),
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }

                        }

                    });
		} else {
			// The message returned by validateResult is shown and no request is sent.
			Toast.makeText(SetPasswordActivity.this, result, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 修改密码的方法
	public void pass_OA() {
		// Same validation as change_pass, so both paths reject the same input before any network
		// call.
		final String result = validateResult();
		if (result == null) {
			final Dialog dialog = new TwDialogBuilder(SetPasswordActivity.this)
					.setTitle(R.string.attention)
					.setMessage("修改密码中，请稍后").setRotate()
					.create();
			dialog.show();
			// 发送修改密码请求

			// 拼接url----密码提交
			String url = String.format(C.OA_PWD, encodeParam(MyApp.getInstance()
					.getAccount().getUsername()), encodeParam(oldPassText.getText()
					.toString()), encodeParam(passwordText.getText().toString()));

			// When CHINESE_LOGIN is 1, the URL is rebuilt with "loginname" from LOGIN_PREFERENCE
			// in place of the account user name; if nothing is stored, an empty name is encoded.
			if (Constant.getValue("CHINESE_LOGIN", 0) == 1) {
				String loginname = getSharedPreferences("LOGIN_PREFERENCE",
						MODE_PRIVATE).getString("loginname", "");
				url = String.format(C.OA_PWD, encodeParam(loginname), encodeParam(oldPassText.getText()
						.toString()), encodeParam(passwordText.getText().toString()));
			}

			// Unlike change_pass, the credentials go in a GET URL; the response is handled by the
			// same kind of JSON handler.
			OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        dialog.dismiss();
                        // "success" is read as a string and compared with "true"; if the key is
                        // missing, getString throws into the catch below.
                        String success = json.getString("success");
                        if (success.equals("true")) {

                            // 同步修改VPN中保存的密码
                            if ("gztx".equals(MyApp.getInstance().getCustomizedID())) {
                                try {
                                Class<?> threadClazz = Class
                                        .forName("cn.com.quarelor.vpntool.VPNTool");
                                Method method = threadClazz.getMethod(
                                        "changePassword",
                                        new Class<?>[]{Context.class,
                                                String.class, String.class}
                                );
                                method.invoke(null,
                                        SetPasswordActivity.this, oldPassText
                                                .getText().toString(),
                                        passwordText.getText().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // 退出登录
                            TruePushManager.getInstance().off();
                            PushSDK.getInstance().logout(SetPasswordActivity.this);
                            SharedPreferences loginshare = getSharedPreferences(
                                    "LOGIN_PREFERENCE", MODE_PRIVATE);
                            SharedPreferences.Editor editor = loginshare
                                    .edit();
                            editor.putBoolean("hasquitlog", true);// 记录已经成功退出登录了
                            editor.putBoolean("rememberFlag", true);
                            editor.putBoolean("isOpengesture", true);
                            editor.remove("uid");
                            editor.remove("urealname");
                            editor.remove("csid");
                            editor.remove("version_id");
                            editor.commit();
                            MyApp.getInstance().setLoginOut(true);
                            // 清空最近联系人数据
                            if (!"gctx".equals(MyApp.getInstance().getCustomizedID())) {
                                IMCache.getInstance().clearPersons();
                                IMCache.getInstance()
                                        .clearContactsCache();
                            }
                            DraftCache.getInstance().clearDraftCache();
                            // 断开VPN
                            try {
                                Class<?> threadClazz = Class
                                        .forName("cn.com.quarelor.vpntool.VPNTool");
                                Method methods = threadClazz
                                        .getMethod(
                                                "loginOut",
                                                new Class<?>[]{Context.class});
                                methods.invoke(null,
                                        SetPasswordActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            IMCache.getInstance().clearAll();
                            IMCache.getInstance().clearRequest();
                            Intent intent;
                            if (Constant.getValue("LoginVPN", 0) == 1) {
                                intent = new Intent();
                                intent.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                            }else{
                                intent = new Intent(
                                        SetPasswordActivity.this,
                                        LoginActivity.class);
                            }
                            startActivity(intent);
                            finish();
                            EventBus.getDefault().post(
                                    new FinishMainTabEvent());
                            Toast.makeText(
                                    SetPasswordActivity.this,
                                    "修改密码成功",
                                    Toast.LENGTH_LONG).show();

                        } else {
                            // Here a failed change shows a fixed message rather than any text
                            // returned by the server.
                            Toast.makeText(SetPasswordActivity.this, "修改密码出错，请稍后再试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SetPasswordActivity.this, "修改密码出错，请稍后再试",
                                Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    try {
                        dialog.dismiss();
                        Toast.makeText(SetPasswordActivity.this, "修改密码出错，请稍后再试",
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }

                }
            });
		} else {
			Toast.makeText(SetPasswordActivity.this, result, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * A null value is encoded as an empty string. UTF-8 is a charset every Java platform must
	 * support, so the checked exception is only rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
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
		return getString(R.string.chg_pwd);
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	/**
	 * Runs the checks in a fixed order and returns the message of the first one that fails, or
	 * null if all pass. The order is: all three fields non-blank; no space in the second entry;
	 * the second entry contains a number; both new entries equal; the old password matches the
	 * stored one; finally UtilsHelper.checkPassword. For example, "abc 1" in both new fields stops
	 * at the space check.
	 */
	private String validateResult() {
		String result = null;
		// Each field is tested both raw and trimmed, so a field holding only spaces counts as
		// empty.
		if (TextUtils.isEmpty(oldPassText.getText())
				|| TextUtils.isEmpty(oldPassText.getText().toString().trim()))
			result = getString(R.string.old_pwd_noempty);

		else if (TextUtils.isEmpty(newPassText.getText())
				|| TextUtils.isEmpty(newPassText.getText().toString().trim()))
			result = getString(R.string.new_pwd_noempty);

		else if (TextUtils.isEmpty(passwordText.getText())
				|| TextUtils.isEmpty(passwordText.getText().toString().trim()))
			result = getString(R.string.twice_pwd_noempty);
		else if (passwordText.getText().toString().indexOf(" ") != -1) {
			// Any space in the second entry is rejected, including inside the text; a space only
			// in the first entry fails the equality check below instead.
			result = "密码不能有空格";
		} else if (!UtilsHelper.isContainNumber(passwordText.getText()
				.toString()))
			result = getString(R.string.pwd_incorrect);

		else if (!newPassText.getText().toString()
				.equals(passwordText.getText().toString()))
			result = getString(R.string.new_pwd_byz);

		else if (!checkOldPass())
			result = getString(R.string.old_pwd_byz);

		else if (!UtilsHelper.checkPassword(passwordText.getText().toString())) {

			// Reached only after checkPassword has rejected the password, and the length picks the
			// message. For example, "abc12" (5 characters) gets the minimum-length message, and a
			// 20-character value gets the maximum-length message.
			String pass = passwordText.getText().toString();

			if (pass.length() < 8) {
				result = getString(R.string.pwd_min_six);// 密码不能小于8个字符！
			} else if (pass.length() > 16) {
				result = getString(R.string.pwd_max_sixty);// 密码不能大于16个字符!
			} else if (!UtilsHelper.checkPassword(pass)) {
				if ("gztx".equals(MyApp.getInstance().getCustomizedID())) {
					result = getString(R.string.pwd_incorrect_gz);
				} else {
					result = getString(R.string.pwd_incorrect);
				}
			}
		}
		return result;
	}

	// 检测原密码是否正确
	private boolean checkOldPass() {
		// Compares the trimmed old-password input with "lastpass" in LOGIN_PREFERENCE. If nothing
		// is stored, the non-empty input cannot match and the check fails.
		boolean result = false;
		String userpassword = getSharedPreferences("LOGIN_PREFERENCE",
				MODE_PRIVATE).getString("lastpass", "");

		String oldPass = oldPassText.getText().toString().trim();
		result = oldPass.equals(userpassword);

		return result;
	}

	/**
	 * Called only when THEME is 1 and after setContentView. bg_mode 0 gives the light background
	 * and button drawables; any other value gives the dark ones. Some ids come from other modules'
	 * R classes.
	 */
	private void changeBgColor() {
		int bg_mode = getSharedPreferences("oa_preference",
				Context.MODE_PRIVATE).getInt("bg_mode", 0);
		if (bg_mode == 0) {
			rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
			findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(
					Color.parseColor("#1770ce"));
			findViewById(cn.com.quarelor.word.R.id.btn_left)
					.setBackgroundResource(R.drawable.actionbar_btn);
			findViewById(R.id.button1)
					.setBackgroundResource(R.drawable.btn_blue);
		} else {
			rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
			findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(
					Color.parseColor("#001830"));
			findViewById(cn.com.quarelor.word.R.id.btn_left)
					.setBackgroundResource(R.drawable.actionbar_btn_dark);
			findViewById(R.id.button1)
					.setBackgroundResource(R.drawable.actionbar_btn_dark);
		}
	}
}
