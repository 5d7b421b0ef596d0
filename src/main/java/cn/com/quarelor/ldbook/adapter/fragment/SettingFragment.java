/*
 * Builds the settings screen: a header with the signed-in user's name, id or post text and avatar,
 * a list of SettingItem rows, and a logout button added as the list footer. A row tap is routed by
 * the row's icon drawable id to another screen, a dialog or a preference toggle, and the
 * gesture-lock row's switch is re-read from CacheUtils on every onResume. Avatar and user-name
 * changes run through a popup driven by ButtonOnClickListener, then through chained activity
 * results (camera or gallery, then crop, then display) and HTTP posts. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy; in between it rebuilds the header and rows
 * when employee details finish parsing and rescales text on font-size events. Fields such as
 * avatarView, person_id, nameText and logoutButton are set only in onCreateView, so every handler
 * that touches them assumes the view already exists.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.AboutUsActivity;
import cn.com.quarelor.ldbook.BellsActivity;
import cn.com.quarelor.ldbook.ClearCacheActivity;
import cn.com.quarelor.ldbook.FeedbackActivity;
import cn.com.quarelor.ldbook.ImageCropActivity;
import cn.com.quarelor.ldbook.ImportContactIndexActivity;
import cn.com.quarelor.ldbook.LogFileManagerActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MineSettingActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.PersonInfoActivity;
import cn.com.quarelor.ldbook.PushSettingActivity;
import cn.com.quarelor.ldbook.SetPasswordActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.XwDownloadActivity;
import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.event.DataRefreshEvent;
import cn.com.quarelor.ldbook.event.EmpsPraseCompleteEvent;
import cn.com.quarelor.ldbook.event.FontSizeEvent;
import cn.com.quarelor.ldbook.facelogin.FaceImportActivity;
import cn.com.quarelor.ldbook.gesturelogin.SetGesPwdActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.UpdateApk;
import cn.com.quarelor.ldbook.tools.UpdateManager;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.models.FinishMainTabEvent;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
	/**
	 * The hosting activity, captured in onCreate; the row and popup listeners use it to start
	 * activities and read LOGIN_PREFERENCE.
	 */
	private Context context;
	private ListView listView;
	private SettingAdapter adapter;
	/**
	 * Row models handed to the adapter, built in onCreate and rebuilt in place by the
	 * EmpsPraseCompleteEvent handler.
	 */
	private List<SettingItem> items;

	private TextView more_tool_text_title;

	/**
	 * Text box of the rename dialog; modifyNameDialog swaps in the builder's own edit view, and
	 * the OK listener reads this field only when it is clicked, so it sees that swapped-in box.
	 */
	private EditText inputView;
	/**
	 * Path passed to the crop screen; onActivityResult resets it to null for every result that is
	 * not a cancel.
	 */
	private String imagePath;
	/**
	 * File the camera writes into, set by button1 before the capture starts and read back when the
	 * camera returns no data.
	 */
	private String tempImgPath;
	/**
	 * Popup holding the avatar and name buttons; it is created only when a view with id main is
	 * clicked through ButtonOnClickListener, and every button handler dismisses it first.
	 */
	private PopupWindow popupWindow;
	private View popupWindowView;
	private SimpleDraweeView avatarView;
	/**
	 * LOGIN_PREFERENCE, read after cropping to get the stored icon URL.
	 */
	private SharedPreferences loginshare;
	private TextView nameText, set_depart;
	private TextView person_id;
	private LinearLayout rootView;
	private LinearLayout mainView;
	/**
	 * Checked for null in onResume; when it is set, its switch mirrors the MACADDRESS_ANDROID_ID
	 * flag that saveshebeiPath writes.
	 */
	private SettingItem deviceBindItem;
	/**
	 * Gesture-lock row; the same instance is put back when the list is rebuilt, so its switch
	 * listener survives the rebuild.
	 */
	private SettingItem lockItem;
	private SettingItem swtichItemLbs;
	private SettingItem swtichItem;
	private SettingItem swtichAudioItem;
	private SettingItem SmsItem;
	private NameKeyStorage nks = new NameKeyStorage();
	/**
	 * Footer logout button, built in code rather than inflated, and rescaled by initFontScale.
	 */
	Button logoutButton;
	/**
	 * Rename progress dialog, shown before the request and dismissed in both the failure and the
	 * response callbacks.
	 */
	Dialog loadDialog;

	/**
	 * 获取当前版本号
	 * 
	 * @param context 上下文环境
	 * @return 当前版本号
	 */
	private String getVersionCode(Context context) {
		// Falls back to "1.0" when the package lookup fails; on success it returns versionName,
		// the display string, not the numeric versionCode.
		String versionCode = "1.0";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// 获取当前应用的包信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// versionName是版本号
			versionCode = packInfo.versionName;

		} catch (NameNotFoundException e) {

			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		return versionCode;

	}

	/**
	 * Same package lookup as getVersionCode, but an empty string is returned when the lookup
	 * fails.
	 */
	private String getVersionName(Context context) {
		String versionCode = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// 获取当前应用的包信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// versionName是版本号
			versionCode = packInfo.versionName;

		} catch (NameNotFoundException e) {

			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		return versionCode;

	}

	/**
	 * Subscribes to EventBus before any view exists, so the subscriber methods below can run
	 * before onCreateView; the unregister is in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE",
				Context.MODE_PRIVATE);
		context = getActivity();
		adapter = new SettingAdapter(context, 0);

		items = new ArrayList<SettingItem>();
		// Rows with icon 0 and title "1" match no case in the click switch, because resource ids
		// are never 0, so tapping them does nothing.
		items.add(new SettingItem(0, "1", ""));
		items.add(new SettingItem(R.drawable.set_shoucang,
				"我的收藏", ""));
		items.add(new SettingItem(0, "1", ""));
		items.add(new SettingItem(R.drawable.set_set,
				"设置", ""));
		items.add(new SettingItem(R.drawable.set_password,
				"修改密码", ""));
		lockItem = new SettingItem(R.drawable.more_password, "手势密码", "");
		// Turning the switch off clears GESTRUE_IS_LIVE and redraws at once; turning it on only
		// opens SetGesPwdActivity, and the switch shows on after onResume reads the stored flag
		// back.
		lockItem.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lockItem.isSwtich()) {
					CacheUtils.setBoolean(context, MyConst.GESTRUE_IS_LIVE, false);
					lockItem.setSwtich(false);
					adapter.notifyDataSetChanged();
				} else {
					startActivity(new Intent(context, SetGesPwdActivity.class));
				}
			}
		});
		items.add(lockItem);
		items.add(new SettingItem(0, "1", ""));
		items.add(new SettingItem(R.drawable.set_clear,
				"清除缓存", ""));
		items.add(new SettingItem(R.drawable.set_pdf,
				"操作手册", ""));
		items.add(new SettingItem(R.drawable.set_code,
				"版本更新", ""));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params from XML are not applied
		// against a container.
		View view = inflater.inflate(R.layout.fragment_setting, null);

		rootView = (LinearLayout) view.findViewById(R.id.root);
		listView = (ListView) view.findViewById(android.R.id.list);
		person_id = (TextView) view.findViewById(R.id.person_id);
		set_depart = (TextView) view.findViewById(R.id.set_depart);
		// A null ridtype leaves both header texts as the layout defines them; "zxgb" shows the
		// post name and hides the department line, and any other value shows wyzh and wyhzw.
		if (MyApp.getInstance().getAccount().getRidtype() != null) {

			if (MyApp.getInstance().getAccount().getRidtype().equals("zxgb")) {
				person_id.setText(MyApp.getInstance().getAccount()
						.getPostname());
				set_depart.setVisibility(View.GONE);
			} else {
				person_id.setText(MyApp.getInstance().getAccount().getWyzh());
				set_depart.setText(MyApp.getInstance().getAccount().getWyhzw());
			}
		}

		// Footer row 70dp tall; the button inside fills it apart from 10dp top and bottom margins.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(70));
		LinearLayout parentView = new LinearLayout(getActivity());
		parentView.setLayoutParams(params);

		{
			logoutButton = new Button(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			int margin = DisplayUtil.convertDIP2PX(10);
			lp.setMargins(0, margin, 0, margin);
			logoutButton.setLayoutParams(lp);
			logoutButton.setTextColor(Color.BLACK);
			logoutButton.setText(R.string.exist_login);
			logoutButton.setGravity(Gravity.CENTER);
			logoutButton.setBackgroundResource(cn.com.quarelor.oa.R.color.white);
			logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			parentView.addView(logoutButton);
		}

		// Added before setAdapter further down, the order older ListView versions require for
		// footers; the footer's data item is null, which the row click handler relies on.
		listView.addFooterView(parentView);

		nameText = (TextView) view.findViewById(cn.com.quarelor.word.R.id.name);

		nameText.setText(MyApp.getInstance().getAccount().getName());

		avatarView = (SimpleDraweeView) view.findViewById(cn.com.quarelor.word.R.id.image);
		// With AVATAR_MODE 1 and no cached icon, the avatar is a 250 bitmap drawn from the user's
		// name; with an icon URL, 500 name bitmaps serve as placeholder and failure images while
		// the URL loads; any other mode shows the locally stored icon.
		if (Constant.getValue("AVATAR_MODE", 0) == 1) {
			if (TextUtils.isEmpty(IMCache.getInstance().getIcon(
					MyApp.getInstance().getAccount().getUserid()))) {
				avatarView.setImageBitmap(BitmapUtils.textAsBitmap(getContext(),
						R.color.title_bg, MyApp.getInstance().getAccount()
								.getName(), 250));
			} else {
				avatarView.getHierarchy()
						.setFailureImage(
								new BitmapDrawable(BitmapUtils.textAsBitmap2(
										getContext(), R.color.title_bg,
										MyApp.getInstance().getAccount()
												.getName(), 500)));
				avatarView.getHierarchy().setPlaceholderImage(
						new BitmapDrawable(BitmapUtils.textAsBitmap2(
								getContext(), R.color.title_bg, MyApp
										.getInstance().getAccount().getName(),
								500)));
				Uri uri = Uri.parse(IMCache.getInstance().getIcon(
						MyApp.getInstance().getAccount().getUserid()));
				avatarView.setImageURI(uri);
			}
		} else {
			AvatarUtil.displaySettingLocalIcon(avatarView);
		}

		mainView = (LinearLayout) view.findViewById(R.id.main);
		mainView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PersonInfoActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		more_tool_text_title = (TextView) view
				.findViewById(cn.com.quarelor.oa.R.id.more_tool_text_title);
		if (Constant.getValue("THEME", 0) == 1) {
			changeBgColor();
		}
		if (Constant.getValue("SETTING_VISIBLE", 0) == 1) {
			more_tool_text_title.setVisibility(View.GONE);
		}
		if (Constant.getValue("SETTING_VISIBLE_HEADIMG", 0) == 1) {
			view.findViewById(R.id.main).setVisibility(View.GONE);
		}

		// The background task only hops back to the UI thread, and it ignores AVATAR_MODE, so once
		// it runs it replaces whatever image was set just above; the getActivity null check skips
		// it when the fragment has been detached meanwhile.
		MyApp.getInstance().getExcutorService().execute(new Runnable() {

			@Override
			public void run() {
				try {

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (TextUtils.isEmpty(IMCache.getInstance()
										.getIcon(
												MyApp.getInstance()
														.getAccount()
														.getUserid()))) {
									avatarView.setImageBitmap(BitmapUtils
											.textAsBitmap(
													getContext(),
													R.color.title_bg,
													MyApp.getInstance()
															.getAccount()
															.getName(), 250));
								} else {
									avatarView
											.getHierarchy()
											.setFailureImage(
													new BitmapDrawable(
															BitmapUtils
																	.textAsBitmap2(
																			getContext(),
																			R.color.title_bg,
																			MyApp.getInstance()
																					.getAccount()
																					.getName(),
																			500)));
									avatarView
											.getHierarchy()
											.setPlaceholderImage(
													new BitmapDrawable(
															BitmapUtils
																	.textAsBitmap2(
																			getContext(),
																			R.color.title_bg,
																			MyApp.getInstance()
																					.getAccount()
																					.getName(),
																			500)));
									Uri uri = Uri.parse(IMCache.getInstance()
											.getIcon(
													MyApp.getInstance()
															.getAccount()
															.getUserid()));
									avatarView.setImageURI(uri);
								}
							}
						});

					}

				} catch (Exception e) {
				}

			}
		});
		// Logout order: log request, local wipes, push shutdown, preference and gesture cleanup,
		// cache clears, optional VPN logout, then the login screen opens before this activity
		// finishes.
		logoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 try {
					 // showProgressDialog(int) resets the message each time it shows; getText only
					 // fires an asynchronous log request, and any exception here is ignored so
					 // logout goes on.
					 showProgressDialog(R.string.logged_off_tip);
					 getText();
				 } catch (Exception e) {
				 }
				try {
					// Drops every saved ContactVersionModel row; a failure is ignored.
					new Delete().from(ContactVersionModel.class).execute();
				} catch (Exception e) {
				}

				// A PushInfo with type -1 is posted on the bus for other subscribers before push
				// is turned off.
				PushInfo info = new PushInfo();
				info.type = -1;
				EventBus.getDefault().post(info);
				TruePushManager.getInstance().off();

				PushSDK.getInstance().logout(getActivity());

				SharedPreferences loginshare = getActivity()
						.getSharedPreferences("LOGIN_PREFERENCE",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = loginshare.edit();
				// hasquitlog and isOpengesture are set to true while the login keys uid, weblevel,
				// urealname, csid and version_id are removed; commit writes synchronously before
				// the next steps read anything.
				editor.putBoolean("hasquitlog", true);

				editor.putBoolean("isOpengesture", true);

				editor.remove("uid");
				editor.remove("weblevel");
				editor.remove("urealname");
				editor.remove("csid");
				editor.remove("version_id");

				editor.commit();

				// Disables the gesture lock and empties its stored pattern key, so no gesture lock
				// carries over into the next login.
				CacheUtils.setBoolean(getContext(), MyConst.GESTRUE_IS_LIVE,
						false);
				CacheUtils.setString(getContext(), MyConst.GESTRUE_PWD_KEY, "");
				DragIconHttpInfo.Delete();
				MyApp.getInstance().setLoginOut(true);
				// The default of 1 means persons and contacts are cleared unless the configuration
				// sets another value.
				if (Constant.getValue("LOGINOUT_CLEAR_PERSON", 1) == 1) {
					IMCache.getInstance().clearPersons();
					IMCache.getInstance().clearContactsCache();
				}
				DraftCache.getInstance().clearDraftCache();

				// 若存在VPN工具，则通过反射调用其注销方法
				Class<?> threadClazz = null;
				Method methods = null;
				// Class.forName throws when the VPN class is not in the app, and the catch lets
				// logout continue; invoke with a null target works only because loginOut is looked
				// up as a static method taking a Context.
				try {
					threadClazz = Class.forName("cn.com.quarelor.vpntool.VPNTool");
					methods = threadClazz.getMethod("loginOut", Context.class);
					methods.invoke(null, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A count of 0 clears the launcher icon badge.
				ShortcutBadger.applyCount(getActivity(), 0);
				// 清理缓存
				IMCache.getInstance().clearAll();
				IMCache.getInstance().clearRequest();
				Intent intent;
				// With LoginVPN set to 1 the login screen is started by class name inside this
				// app's package; otherwise LoginActivity is used.
				if (Constant.getValue("LoginVPN", 0) == 1) {
					intent = new Intent();
					intent.setClassName(getActivity().getPackageName(),
							"cn.com.quarelor.activity.LoginActivity");
				} else {
					intent = new Intent(getActivity(), LoginActivity.class);
				}
				getActivity().startActivity(intent);
				// Dismissed before finish so the dialog's window is not left attached to a
				// finished activity.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				getActivity().finish();
				// Posted after finish so other screens subscribed to this event can close
				// themselves too.
				EventBus.getDefault().post(new FinishMainTabEvent());
			}

		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Read on every tap, defaulting to false, so rows that need a login are refused
				// until isonline is stored as true.
				boolean isOnLine = context.getSharedPreferences(
						"LOGIN_PREFERENCE", Context.MODE_PRIVATE).getBoolean(
						"isonline", false);

				SettingItem item = (SettingItem) parent
						.getItemAtPosition(position);

				// The footer button row has a null data item, so taps on it stop here.
				if (item == null) {
					return;
				}
				Intent intent = null;
				// Rows are identified by their icon resource id, so two rows sharing an icon would
				// do the same thing.
				switch (item.getIconDrawable()) {
				case R.drawable.input_version: {
					if (isOnLine) {
						startActivity(new Intent(context,
								ImportContactIndexActivity.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						ToastUtil.showMessage(context,
								R.string.need_login_tip);
					}
				}
					break;

				case R.drawable.set_password: {
					if (isOnLine) {
						Intent i = new Intent(context,
								SetPasswordActivity.class);
						// Request 0x0BD3 is answered in onActivityResult by finishing this
						// activity and opening the login screen.
						startActivityForResult(i, 0x0BD3);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						ToastUtil.showMessage(context,
								R.string.need_login_tip);
					}
				}
					break;
				case R.drawable.notifyset: {
					Intent pintent = new Intent(context,
							PushSettingActivity.class);
					startActivity(pintent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
					break;
				case R.drawable.audio: {
					Intent mIntent = new Intent(context, BellsActivity.class);
					startActivity(mIntent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}

					break;

				case R.drawable.qrcode_sys:
					// 实现分享APP
					if (Constant.getValue("APP_SHARE_SET", 0) == 1) {
						Intent intent_njtraffic = new Intent(getActivity(),
								WebViewActivity.class);
						intent_njtraffic.putExtra("url",
								"http://203.0.113.10/sso/images/tzhltx.png");
						intent_njtraffic.putExtra("title", "app分享");
						getActivity().startActivity(intent_njtraffic);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					}
					Intent eintent = new Intent(getActivity(),
							XwDownloadActivity.class);
					startActivity(eintent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.drawable.set_tongjifenxi:
					ToastUtil.showMessage(getActivity(), "开发中");
					break;
				case R.drawable.set_theme: {

					// Choice index 1 stores bg_mode 1 and every other index stores 0; after the
					// commit, changeBgColor repaints this screen and a DataRefreshEvent of type 1
					// tells other subscribers.
					new TwDialogBuilder(getActivity()).setItems(
							new String[] { "清新玉兰", "深邃星空" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									SharedPreferences.Editor editor = getActivity()
											.getSharedPreferences(
													"oa_preference",
													Context.MODE_PRIVATE)
											.edit();
									if (i == 1) {
										editor.putInt("bg_mode", 1);
										ToastUtil.showMessage(getActivity(),
												"已切换深邃星空");
									} else {
										editor.putInt("bg_mode", 0);
										ToastUtil.showMessage(getActivity(),
												"已切换清新玉兰");
									}
									editor.commit();
									changeBgColor();
									DataRefreshEvent event = new DataRefreshEvent();
									event.type = 1;
									EventBus.getDefault().post(event);
								}
							}).create().show();
				}
					break;

				case R.drawable.sln:
					intent = new Intent(context, FaceImportActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case R.drawable.set_set:
					intent = new Intent(context, MineSettingActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;

				case R.drawable.set_gongzuoquan:
					Bundle b = new Bundle();
					// The URL repeats the user id on both sides of the hash, e.g. for user id 42
					// it ends in toShowMoments/42#/myself/42.
					b.putString("url", C.NEW_BASE_URL
							+ "trueMoments/moments/toShowMoments/"
							+ MyApp.getInstance().getAccount().getUserid()
							+ "#" + "/myself/"
							+ MyApp.getInstance().getAccount().getUserid());
					FragmentUtil.navigateToInNewActivity(getActivity(),
							MineWorkGroupFragment.class,
							"我的工作圈", b);

					break;
				case R.drawable.set_clear: {
					// CLEAR_CACHE 1 hands clearing to ClearCacheActivity; otherwise a confirm
					// dialog runs clearCache on OK and its cancel button does nothing.
					if (Constant.getValue("CLEAR_CACHE", 0) == 1) {
						Intent intent_qchc = new Intent(getActivity(),
								ClearCacheActivity.class);
						getActivity().startActivity(intent_qchc);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					}
					new TwDialogBuilder(getActivity())
							.setTitle("提示")
							.setMessage("是否清除所有缓存！")
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											clearCache();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();

				}
					break;
				case R.drawable.set_shoucang:
					FragmentUtil.navigateToInNewFragment(getActivity(),
							CollectionFragment.class, null);
					break;
				case R.drawable.set_pdf: {
					Intent intent_pdf = new Intent(getActivity(),
							TrueActivity.class);
					FileObject obj = new FileObject();
					obj.setFileTitle("操作手册");
					obj.setMode(10);
					// The item id is the MD5 of the current time in milliseconds, so each opening
					// gets a fresh id; result 0x0BD0 falls into the default case of
					// onActivityResult.
					intent_pdf.putExtra("itemid",
							Md5.encode(String.valueOf(System
									.currentTimeMillis())));
					intent_pdf.putExtra("fileobj", obj);
					intent_pdf.putExtra("type", 1);
					// The manual's URL is the TRUEOA_URL value with the help file path appended.
					intent_pdf.putExtra("url",
							Constant.getValue("TRUEOA_URL") + "help/shzx_help.pdf");
					startActivityForResult(intent_pdf, 0x0BD0);

				}
					break;

				case R.drawable.as_alias: // 意见反馈
					if (isOnLine) {
						startActivity(new Intent(context,
								FeedbackActivity.class));
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						ToastUtil.showMessage(context,
								R.string.need_login_tip);
					}

					break;
				case R.drawable.trashlog:
					startActivity(new Intent(context,
							LogFileManagerActivity.class));
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;

				case R.drawable.set_update: {
					SharedPreferences setting = getActivity()
							.getSharedPreferences("oa_preference",
									Context.MODE_PRIVATE);
					// Flips btn_mode between 0 and 1 in oa_preference; reading and editing go
					// through two handles to the same file.
					int btn_mode = setting.getInt("btn_mode", 0);
					SharedPreferences pref = getActivity()
							.getSharedPreferences("oa_preference",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					if (btn_mode == 0) {
						editor.putInt("btn_mode", 1);
						ToastUtil.showMessage(getActivity(), "已切换成横排样式");
					} else {
						editor.putInt("btn_mode", 0);
						ToastUtil.showMessage(getActivity(), "已切换成竖排样式");
					}
					editor.commit();

				}
					break;
				case R.drawable.about:
					intent = new Intent(context, AboutUsActivity.class);
					intent.putExtra("title", getResources().getString(
							R.string.about_us));
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;

				case R.drawable.set_code: {

					SharedPreferences sharedPreferences = MyApp.getContext()
							.getSharedPreferences("LOGIN_PREFERENCE",
									Context.MODE_PRIVATE);

					// A missing lastversion key counts as up to date, so the update check runs
					// only once it is stored as false.
					if (sharedPreferences.getBoolean("lastversion", true)) {
						ToastUtil
								.showMessage(
										getActivity(),
										getResources()
												.getString(
														cn.com.quarelor.oa.R.string.oa_recent_version));
					} else {

						// 如果此刻有更新，则弹出升级框
						new UpdateApk(getActivity(), MyApp.getInstance()
								.getUpAPKUrl()).xmlCheckAPP();

					}
				}
					break;
				case R.drawable.notifysetnew:
					// Started by class name within this app's package.
					Intent intent_about = new Intent();
					intent_about.setClassName(getActivity().getPackageName(),
							"cn.com.quarelor.activity.AboutCodeActivity");
					startActivity(intent_about);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);

					break;
				case R.drawable.icon_small_change: {
					startActivity(new Intent(context, MyChangeActivity.class));
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
					break;
				}
			}
		});

		// 设置数据
		adapter.clear();
		// The adapter is cleared first so a recreated view does not append the rows a second time.
		adapter.addItems(items);

		// Runs last because it sets sizes on views found above, including the footer button.
		initFontScale();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the gesture flag each resume, which is how the switch turns on after
		// SetGesPwdActivity returns.
		if (lockItem != null) {
			if (CacheUtils.getBoolean(getActivity().getApplicationContext(),
					MyConst.GESTRUE_IS_LIVE)) {
				lockItem.setSwtich(true);
			} else {
				lockItem.setSwtich(false);
			}
		}
		if (deviceBindItem != null) {
			if (CacheUtils.getBoolean(getActivity(),
					MyConst.MACADDRESS_ANDROID_ID)) {
				deviceBindItem.setSwtich(true);
			} else {
				deviceBindItem.setSwtich(false);
			}
		}
		if (adapter != null) {
			// Redraws so the adapter shows the switch states set just above.
			adapter.notifyDataSetChanged();
		}

		if (avatarView != null) {

			// In AVATAR_MODE 1 the name bitmap shows at once; the task below then swaps in the
			// cached icon, whatever the mode, when one exists.
			if (Constant.getValue("AVATAR_MODE", 0) == 1) {
				avatarView.setImageBitmap(BitmapUtils.textAsBitmap(getContext(),
						R.color.title_bg, MyApp.getInstance().getAccount()
								.getName(), 250));
			} else {
				AvatarUtil.displaySettingLocalIcon(avatarView);
			}
			MyApp.getInstance().getExcutorService().execute(new Runnable() {

				@Override
				public void run() {
					try {

						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (TextUtils.isEmpty(IMCache
											.getInstance()
											.getIcon(
													MyApp.getInstance()
															.getAccount()
															.getUserid()))) {
										avatarView
												.setImageBitmap(BitmapUtils
														.textAsBitmap(
																getContext(),
																R.color.title_bg,
																MyApp.getInstance()
																		.getAccount()
																		.getName(),
																250));
									} else {
										avatarView
												.getHierarchy()
												.setFailureImage(
														new BitmapDrawable(
																BitmapUtils
																		.textAsBitmap2(
																				getContext(),
																				R.color.title_bg,
																				MyApp.getInstance()
																						.getAccount()
																						.getName(),
																				500)));
										avatarView
												.getHierarchy()
												.setPlaceholderImage(
														new BitmapDrawable(
																BitmapUtils
																		.textAsBitmap2(
																				getContext(),
																				R.color.title_bg,
																				MyApp.getInstance()
																						.getAccount()
																						.getName(),
																				500)));
										Uri uri = Uri
												.parse(IMCache
														.getInstance()
														.getIcon(
																MyApp.getInstance()
																		.getAccount()
																		.getUserid()));
										avatarView.setImageURI(uri);
									}
								}
							});

						}
					} catch (Exception e) {
					}

				}
			});
		}
	}

	/**
	 * 修改名字
	 * 
	 * @param context
	 * @param title
	 * @param name
	 * @param listener
	 */
	public Dialog modifyNameDialog(Context context, String title, String name,
			DialogInterface.OnClickListener listener) {
		// The name argument is not placed in the dialog; the edit box always starts empty.
		TwDialogBuilder builder = new TwDialogBuilder(context)
				.setTitle(title)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel hides the soft keyboard using the edit box's window token
								// before the dialog closes.
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(inputView
										.getWindowToken(), 0);
							}
						}).setPositiveButton(R.string.ok, listener);
		// Replaces inputView with the dialog's own edit box, so the OK listener passed in reads
		// the text typed here.
		inputView = builder.setEditView("");
		// Puts the cursor at the end of the text; with the empty start text that is offset 0.
		inputView.setSelection(inputView.getText().length());
		return builder.create();
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreate; without it the bus would keep delivering
		// events to a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * One dialog instance reused for every call to either showProgressDialog overload.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * The message is set only when the dialog is first created, so later calls with other text
	 * keep the first message.
	 */
	protected void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(msg);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Unlike the String overload, this one also resets the message each time the dialog is about
	 * to be shown.
	 */
	protected void showProgressDialog(int resId) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(resId));
		}
		if (!progressDialog.isShowing()) {
			progressDialog.setMessage(getString(resId));
			progressDialog.show();
		}
	}

	/**
	 * Looks up the media DATA column; a null cursor throws, an empty cursor yields null, and the
	 * cursor is closed before returning.
	 */
	public String getPath(Uri uri) {
		Cursor cursor = getActivity().getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null,
				null, null);
		if (cursor == null) {
			throw new RuntimeException(String.format(
					"Could not resolve file name for url: %s", uri.toString()));
		}
		String ret = null;
		if (cursor.moveToFirst()) {
			ret = cursor.getString(0);
		}
		cursor.close();
		return ret;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result returns before imagePath is reset, so the previous value is kept.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;// cancel
		}

		imagePath = null;
		switch (requestCode) {
		// After a password change the user must sign in again, so this activity finishes and the
		// login screen opens.
		case 0x0BD3: {
			// 修改密码后重新登录
			getActivity().finish();
		    Intent intent = new Intent(getActivity(), LoginActivity.class);
		    startActivity(intent);
		}
			break;

		case 0x0BCD: // 从图库选择图片
		case 0x0BCF: // 通过拍摄获得图片
			if (data != null) {
				Uri uri = data.getData();

				// When drawFlag is set, the URI string is passed on as the path unchanged.
				if (data.getBooleanExtra("drawFlag", false)) {
					imagePath = uri.toString();
				} else {
					String start = "file:///";
					// A null URI breaks out of the switch, so no crop screen opens.
					if (uri == null)
						break;

					if (uri.toString().startsWith(start)) {
						imagePath = uri.toString().substring(
								start.length());
					} else {
						imagePath = getPath(uri);
					}

				}
			} else {
				// 通过拍摄获得图片
				try {
					// A camera started with EXTRA_OUTPUT can return null data. The photo then sits
					// at tempImgPath, which button1 set when it started the capture. It is decoded
					// and rewritten in place as JPEG at quality 100. A failure here is only logged and
					// imagePath stays set, so the crop screen still opens.
					imagePath = tempImgPath;
					Bitmap bitmap = DisplayUtil.decodeFile(imagePath);

					OutputStream os = new FileOutputStream(imagePath);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						os.flush();
					} finally {
						os.close();
					}
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}

			}

			// getPath can return null for an empty query, and then nothing more happens.
			if (imagePath == null)
				return;
			Intent intent = new Intent(getActivity(), ImageCropActivity.class);
			intent.putExtra("file", imagePath);
			// Result 0x0BD2 comes back from the crop screen and is handled in the case below.
			startActivityForResult(intent, 0x0BD2);
			break;

		case 0x0BD2: // 裁剪图片
			// The icon URL is read from LOGIN_PREFERENCE; an empty URL leaves the avatar as it is,
			// but in AVATAR_MODE 1 the event is still posted carrying that empty URL.
			String iconUrl = loginshare.getString("icon", "");
			if (!TextUtils.isEmpty(iconUrl)) {
				AvatarUtil.displayNetIcon(iconUrl, avatarView);
			}
			if (Constant.getValue("AVATAR_MODE", 0) == 1) {
				DataRefreshEvent event = new DataRefreshEvent();
				event.urlAvatar = iconUrl;
				EventBus.getDefault().post(event);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * External files are deleted only while storage is mounted; the WebView databases and the
	 * image loader caches are cleared in any case, and the toast appears before the loader caches
	 * are cleared.
	 */
	private void clearCache() {
		// 清除SDcard上的图片缓存
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			deleteFile(FileUtil.getBasePath());
			deleteFile(cn.com.quarelor.oa.tools.FileUtil.getBasePath());
		}

		// 清除WebView数据库缓存
		getActivity().deleteDatabase("WebView.db");
		getActivity().deleteDatabase("webviewCache.db");
		getActivity().deleteDatabase("webviewCookiesChromium.db");
		Toast.makeText(getActivity(),
				getResources().getString(R.string.cleared), Toast.LENGTH_SHORT)
				.show();
		AvatarUtil.getImageLoader().clearDiscCache();
		AvatarUtil.getImageLoader().clearMemoryCache();
		AvatarUtil.getImageLoader().clearDiskCache();

	}

	/**
	 * Depth first: each child is deleted before its directory, and a missing path is skipped
	 * without error.
	 */
	public void deleteFile(File file) {

		if (file.exists()) { // 判断文件是否存在

			if (file.isFile()) { // 判断是否是文件

				file.delete(); // 删除文件

			} else if (file.isDirectory()) { // 否则如果它是一个目录

				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];

				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件

					deleteFile(files[i]); // 把每个文件用这个方法进行迭代

				}

			}

			file.delete(); // 删除文件夹

		}

	}

	public void deleteImage() {
		// The delete request reuses the photo-saving endpoint with an empty iconfile and icontype
		// set to delete.
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", MyApp.getInstance().getAccount().getUserid());
		param.put("iconfile", "");
		param.put("icontype", "delete");

		// A rotating dialog stays up until the response or failure callback dismisses it.
		final Dialog dialog = new TwDialogBuilder(getActivity())
				.setTitle(R.string.attention)
				.setMessage(
						getResources().getString(R.string.delete_headimg))
				.setRotate().create();
		dialog.show();
		OkHttpUtils.post().url(
				MyApp.getInstance().getHttpBaseUrl() + "api/savephoto")
				.params(param).build().execute(new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {

						try {

							// Dismissed first so the dialog closes even if reading success throws
							// below, where a missing key is caught and only logged.
							dialog.dismiss();
							if (response.getString("success").equals("true")) {
								// 删除了,将头像修改为默认
								Toast.makeText(getActivity(), "删除成功",
										Toast.LENGTH_SHORT).show();
								SharedPreferences loginshare = getActivity()
										.getSharedPreferences(
												"LOGIN_PREFERENCE",
												Context.MODE_PRIVATE);
								// The icon is cleared in three places: LOGIN_PREFERENCE, the
								// in-memory account and the PersonPojo row matched by pid, cid and
								// vid, which is skipped when not found.
								loginshare.edit().putString("icon", "")
										.commit();
								PersonModel account = MyApp.getInstance()
										.getAccount();
								account.setIcon("");

								PersonPojo pojo = new Select()
										.from(PersonPojo.class)
										.where("pid=? and cid=? and vid=?",
												account.getUserid(),
												account.getCid(),
												account.getVid())
										.executeSingle();
								if (pojo != null) {
									pojo.setIcon("");
									pojo.save();
								}

								if (Constant.getValue("AVATAR_MODE", 0) == 1) {
									avatarView
											.setImageBitmap(BitmapUtils
													.textAsBitmap(
															getContext(),
															R.color.title_bg,
															MyApp.getInstance()
																	.getAccount()
																	.getName(),
															250));
									DataRefreshEvent event = new DataRefreshEvent();
									// The literal text null is sent as the avatar URL, not a null
									// reference.
									event.urlAvatar = "null";
									EventBus.getDefault().post(event);
								} else {
									AvatarUtil.displaySettingLocalIcon(avatarView);
								}
								// Broadcasts zwtx_action_update_icon so receivers elsewhere can
								// redraw the icon.
								getActivity().sendBroadcast(
										new Intent("zwtx_action_update_icon"));
							} else {
								Toast.makeText(getActivity(), "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Logger.e(e.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
						if (dialog != null) {

							dialog.dismiss();
						}
						Toast.makeText(
								getActivity(),
								getResources()
										.getString(R.string.upload_fail),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 点击弹出相机、图库等
	private class ButtonOnClickListener implements OnClickListener {
		/**
		 * One listener class serves every popup button, choosing the action by the clicked view's
		 * id.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1: { // 摄像图
				Intent picIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				picIntent
						.putExtra(
								android.provider.MediaStore.EXTRA_VIDEO_QUALITY,
								1);

				// The temp file is created before the capture and its path kept, because the
				// camera may return no data and onActivityResult then reads this file; a failed
				// createNewFile is only logged and the capture still starts.
				tempImgPath = FileUtil.tempPicPath();
				File photo = new File(tempImgPath);

				try {
					photo.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
				picIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photo));

				// Result 0x0BCF is handled together with gallery result 0x0BCD in
				// onActivityResult.
				startActivityForResult(picIntent, 0x0BCF);

				popupWindow.dismiss();
			}
				break;
			case R.id.button2: { // 本地图片
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The pick returns a content URI, which onActivityResult resolves to a path
				// through getPath.
				startActivityForResult(intent, 0x0BCD);

				popupWindow.dismiss();
			}
				break;
			case R.id.button3: { // 取消
				popupWindow.dismiss();
			}
				break;
			case R.id.button4: { // 修改用户名
				popupWindow.dismiss();
				// This EditText is replaced inside modifyNameDialog by the dialog's own edit box.
				inputView = new EditText(getActivity());
				modifyNameDialog(
						getActivity(),
						getResources().getString(R.string.insert_new_username),
						"", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Checks run in order: empty after trim, longer than 10 characters
								// (an 11-character name is refused), no network; only a name
								// passing all three is sent.
								if (TextUtils.isEmpty(inputView.getText()
										.toString().trim())) {
									Toast.makeText(
											getActivity(),
											getResources()
													.getString(
															R.string.insert_groupname),
											Toast.LENGTH_SHORT).show();
								} else if (inputView.getText().toString().trim()
										.length() > 10) {
									Toast.makeText(
											getActivity(),
											getResources()
													.getString(
															R.string.notice_username_maxlength),
											Toast.LENGTH_SHORT).show();
								} else if (!UtilsHelper.haveInternet()) {
									ToastUtil.showMessage(getActivity(),
											R.string.network_not_available);
								} else {
									loadDialog = new TwDialogBuilder(
											getActivity())
											.setTitle(R.string.chg_username)
											.setMessage(R.string.chging)
											.setRotate().setCancelable(true)
											.create();
									loadDialog.show();

									Map<String, String> params = new HashMap<String, String>();
									PersonModel pm = MyApp.getInstance()
											.getAccount();
									// The server receives the account's vid, the trimmed new name
									// and the user id as uuid.
									params.put("vid", pm.getVid());
									params.put("name", inputView.getText()
											.toString().trim());
									params.put("uuid", pm.getUserid());

									OkHttpUtils
											.post()
											.url(C.CHANGE_NAME)
											.params(params).build()
											.execute(
													new MyAsyncHttpResponseHandler() {

														@Override
														public void onFailure(
																Throwable throwable) {

															super.onFailure(throwable);

															loadDialog
																	.dismiss();
															ToastUtil
																	.showMessage(
																			getActivity(),
																			getResources()
																					.getString(
																							R.string.chg_failed));
														}

														@Override
														public void onResponse(
																String s) {
															// Dismissed first in every outcome; a response that
															// parses but is not successful shows no message,
															// while a parse error shows the failure toast.
															loadDialog
																	.dismiss();
															try {
																// Success means the response's "success" value is
																// true.
																if ("true".equals(new JSONObject(s)
																		.optString("success"))) {
																	SharedPreferences loginshare = getActivity()
																			.getApplicationContext()
																			.getSharedPreferences(
																					"LOGIN_PREFERENCE",
																					Context.MODE_PRIVATE);
																	// On success the new name is stored as urealname,
																	// shown in the header and set on the shared account
																	// before the push message and Utils.changeName
																	// spread it.
																	loginshare
																			.edit()
																			.putString(
																					"urealname",
																					inputView
																							.getText()
																							.toString()
																							.trim())
																			.commit();
																	nameText.setText(inputView
																			.getText()
																			.toString()
																			.trim());

																	PersonModel pm = MyApp
																			.getInstance()
																			.getAccount();
																	pm.setName(inputView
																			.getText()
																			.toString()
																			.trim());

																	MyApp.getInstance()
																			.setAccount(
																					pm);

																	ToastUtil
																			.showMessage(
																					getActivity(),
																					getResources()
																							.getString(
																									R.string.chg_success));
																	// 发送命令，修改用户真实姓名
																	byte[] data = SendRequest
																			.ChangeUserName(
																					MyApp.getInstance()
																							.getAccount()
																							.getUserid(),
																					inputView
																							.getText()
																							.toString()
																							.trim());
																	PushSDK.getInstance()
																			.sendData(
																					getActivity(),
																					data);
																	Utils.changeName(
																			MyApp.getInstance()
																					.getAccount()
																					.getUserid(),
																			inputView
																					.getText()
																					.toString()
																					.trim());

																}

															} catch (Exception e) {

																ToastUtil
																		.showMessage(
																				getActivity(),
																				getResources()
																						.getString(
																								R.string.chg_failed));
															}
														}
													});
								}
							}
						}).show();

			}
				break;
			case R.id.button7: {
				popupWindow.dismiss();
				deleteImage();
			}
				break;
			case R.id.main: { // 头像
				boolean isOnLine = context.getSharedPreferences(
						"LOGIN_PREFERENCE", Context.MODE_PRIVATE).getBoolean(
						"isonline", false);
				// The popup opens only for an online user; otherwise a login hint is shown.
				if (isOnLine) {
					LayoutInflater inflater = LayoutInflater
							.from(getActivity());
					popupWindowView = inflater.inflate(R.layout.pick_window,
							null);
					// A full-screen, focusable popup; a background drawable is set, which
					// PopupWindow needs on older Android versions to close on an outside touch or
					// back press.
					popupWindow = new PopupWindow(popupWindowView,
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT, true);
					popupWindow
							.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setAnimationStyle(R.style.popupAnimation);

					popupWindowView.findViewById(R.id.button1)
							.setOnClickListener(new ButtonOnClickListener());
					popupWindowView.findViewById(R.id.button2)
							.setOnClickListener(new ButtonOnClickListener());
					popupWindowView.findViewById(R.id.button3)
							.setOnClickListener(new ButtonOnClickListener());
					popupWindowView.findViewById(R.id.button7)
							.setOnClickListener(new ButtonOnClickListener());

					SharedPreferences loginshare = getActivity()
							.getApplicationContext()
							.getSharedPreferences("LOGIN_PREFERENCE",
									Context.MODE_PRIVATE);
					String iconUrl = loginshare.getString("icon", "");

					// 显示删除
					if (Constant.getValue("DELETEIMAGE_GONE", 0) == 1
							&& !TextUtils.isEmpty(iconUrl)) {
						popupWindowView.findViewById(R.id.button7)
								.setVisibility(View.VISIBLE);
					} else {
						popupWindowView.findViewById(R.id.button7)
								.setVisibility(View.GONE);
					}
					// Renaming is offered only when CAN_CHANGE is stored as true; the key defaults
					// to false.
					if (loginshare.getBoolean("CAN_CHANGE", false)) {
						popupWindowView.findViewById(R.id.button4)
								.setVisibility(View.VISIBLE);
					} else {
						popupWindowView.findViewById(R.id.button4)
								.setVisibility(View.GONE);
					}
					((Button) popupWindowView.findViewById(R.id.button4))
							.setText(R.string.chg_username);
					popupWindowView.findViewById(R.id.button4)
							.setOnClickListener(new ButtonOnClickListener());

					popupWindow.showAtLocation(
							(View) popupWindowView.findViewById(R.id.button1),
							Gravity.CENTER, 0, 0);
				} else {
					ToastUtil.showMessage(context, R.string.need_login_tip);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * bg_mode 0 gives the light background with black text, and any other value the dark
	 * background with transparent rows and white text; rootView, mainView, the title view and
	 * adapter must already exist.
	 */
	private void changeBgColor() {
		SharedPreferences setting = getActivity().getSharedPreferences(
				"oa_preference", Context.MODE_PRIVATE);
		int mode = setting.getInt("bg_mode", 0);
		if (mode == 0) {
			rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
			more_tool_text_title.setBackgroundColor(Color.parseColor("#1770ce"));

			mainView.setBackgroundResource(R.drawable.setting_item);
			adapter.setItemBgColor(R.drawable.setting_item);
			adapter.setTextColor(Color.BLACK);
		} else {
			rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
			more_tool_text_title.setBackgroundColor(Color.parseColor("#001830"));

			mainView.setBackgroundResource(R.color.transparent);
			adapter.setItemBgColor(R.color.transparent);
			adapter.setTextColor(Color.WHITE);
		}
	}

	private void saveshebeiPath(final String type) {
		String url = Constant.FUNCTION_URL()
				+ "settings_saveMobileId.do?userId=%s&mobileId=%s&type=%s";
		OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Logger.w("设备绑定成功========" + s);
				// Only a successful response changes the flag: type "1" stores true, any other
				// type stores false, and a failure is only logged.
				if (type.equals("1")) {
					CacheUtils.setBoolean(getActivity(),
							MyConst.MACADDRESS_ANDROID_ID, true);
				} else {
					CacheUtils.setBoolean(getActivity(),
							MyConst.MACADDRESS_ANDROID_ID, false);
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				super.onFailure(throwable);
				Logger.w("设备绑定失败========");
			}
		});

	}

	private String getMacAddress() {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Without READ_PHONE_STATE this returns "000000"; otherwise it returns the telephony
		// device id, which may be null.
		if (ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "000000";
		}
		return telephonyManager.getDeviceId();
	}

	/**
	 * Delivered on the main thread, so the views can be updated directly after the database read.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(EmpsPraseCompleteEvent event) {
		// Looks up the signed-in user's EmployeePojo by cid, vid and uuid; a missing row or an
		// empty JSON string ends the handler.
		EmployeePojo employeePojo = new Select().from(EmployeePojo.class)
				.where("cid = ? and vid = ?  and uuid = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(),
						MyApp.getInstance().getAccount().getUserid())
				.executeSingle();
		if (employeePojo == null || TextUtils.isEmpty(employeePojo.getR())) {
			return;
		}
		String detailJson = employeePojo.getR();
		Logger.w("==EmpsPraseCompleteEvent=" + detailJson);
		PersonModel personModel = MyApp.getInstance().getAccount();
		JSONObject json_test;
		try {
			// Parsing comes before any write, so malformed JSON is caught below and leaves
			// preferences and account unchanged.
			json_test = new JSONObject(detailJson);
			if (!TextUtils.isEmpty(detailJson)) {
				SharedPreferences.Editor loginshare = getActivity()
						.getApplicationContext().getSharedPreferences(
								"LOGIN_PREFERENCE", Context.MODE_PRIVATE)
						.edit();

				// Every JSON key is optional and defaults to an empty string when absent.
				String jb = "";
				if (json_test.has("jb")) {
					jb = json_test.getString("jb");
				}
				String ssdp = "";
				if (json_test.has("ssdp")) {
					ssdp = json_test.getString("ssdp");
				}
				String wylx = "";
				if (json_test.has("wylx")) {
					wylx = json_test.getString("wylx");
				}
				String wyzh = "";
				if (json_test.has("wyzh")) {
					wyzh = json_test.getString("wyzh");
				}
				String mz = "";
				if (json_test.has("mz")) {
					mz = json_test.getString("mz");
				}
				String address = "";
				if (json_test.has("address")) {
					address = json_test.getString("address");
				}
				String email = "";
				if (json_test.has("email")) {
					email = json_test.getString("email");
				}
				String wyhzw = "";

				loginshare.putString("ssdp", ssdp);
				loginshare.putString("jb", jb);
				loginshare.putString("wylx", wylx);
				// wyzh is stored with a fixed label prefix, e.g. a value A1 is saved as that label
				// followed by A1, both in preferences and on the account.
				loginshare.putString("wyzh", "委员证号:" + wyzh);
				loginshare.putString("mingzu", mz);
				loginshare.putString("address", address);
				loginshare.putString("email", email);
				if (json_test.has("wyhzw")) {
					wyhzw = json_test.getString("wyhzw");
				}
				loginshare.putString("wyhzw", wyhzw);

				String sswyh = "";
				if (json_test.has("sswyh")) {
					sswyh = json_test.getString("sswyh");
				}
				// ridtype, postname and officephone come from the database row's columns, not from
				// the JSON.
				String ridtype = employeePojo.getRid();
				String postname = employeePojo.getJob();
				String officephone = employeePojo.getOffficePhone();
				loginshare.putString("ridtype", ridtype);
				loginshare.putString("sswyh", sswyh);
				loginshare.putString("postname", postname);
				loginshare.putString("officephone", officephone);
				loginshare.commit();
				personModel.setSsdp(ssdp);
				personModel.setJb(jb);
				personModel.setWylx(wylx);
				personModel.setWyzh("委员证号:" + wyzh);
				personModel.setWyhzw(wyhzw);
				personModel.setSswyh(sswyh);
				personModel.setAddress(address);
				personModel.setEmail(email);
				personModel.setMz(mz);
				personModel.setRidtype(ridtype);
				personModel.setPostname(postname);
				personModel.setOfficephone(officephone);
				// The updated account is stored before the view check, so a view created later
				// shows the new values.
				MyApp.getInstance().setAccount(personModel);
				// Without a view yet, onCreateView shows these values from the account.
				if (person_id == null) {
					return;
				}

				// Same header rule as onCreateView: zxgb shows the post name and hides the
				// department.
				if ("zxgb".equals(ridtype)) {
					person_id.setText(MyApp.getInstance().getAccount()
							.getPostname());
					set_depart.setVisibility(View.GONE);
				} else {
					if (person_id != null) {
						person_id.setText(MyApp.getInstance().getAccount()
								.getWyzh());
						set_depart.setText(MyApp.getInstance().getAccount()
								.getWyhzw());
					}
				}
				// Rebuilds the same rows as onCreate, reusing lockItem so its switch listener and
				// state are kept.
				items.clear();
				items.add(new SettingItem(0, "1", ""));
				items.add(new SettingItem(R.drawable.set_shoucang,
						"我的收藏", ""));
				items.add(new SettingItem(0, "1", ""));
				items.add(new SettingItem(R.drawable.set_set,
						"设置", ""));
				items.add(new SettingItem(R.drawable.set_password,
						"修改密码", ""));
				items.add(lockItem);
				items.add(new SettingItem(0, "1", ""));
				items.add(new SettingItem(R.drawable.set_clear,
						"清除缓存", ""));
				items.add(new SettingItem(R.drawable.set_pdf,
						"操作手册", ""));
				items.add(new SettingItem(R.drawable.set_code,
						"版本更新", ""));
				// Same avatar choice as onCreateView, now using the freshly stored account.
				if (Constant.getValue("AVATAR_MODE", 0) == 1) {
					if (TextUtils.isEmpty(IMCache.getInstance().getIcon(
							MyApp.getInstance().getAccount().getUserid()))) {
						avatarView.setImageBitmap(BitmapUtils.textAsBitmap(
								getContext(), R.color.title_bg, MyApp
										.getInstance().getAccount().getName(),
								250));
					} else {
						avatarView.getHierarchy().setFailureImage(
								new BitmapDrawable(BitmapUtils.textAsBitmap2(
										getContext(), R.color.title_bg,
										MyApp.getInstance().getAccount()
												.getName(), 500)));
						avatarView.getHierarchy().setPlaceholderImage(
								new BitmapDrawable(BitmapUtils.textAsBitmap2(
										getContext(), R.color.title_bg,
										MyApp.getInstance().getAccount()
												.getName(), 500)));
						Uri uri = Uri.parse(IMCache
								.getInstance()
								.getIcon(
										MyApp.getInstance().getAccount()
												.getUserid()));
						avatarView.setImageURI(uri);
					}
				} else {
					AvatarUtil.displaySettingLocalIcon(avatarView);
				}
				// Hands the rebuilt list to the adapter and redraws.
				adapter.addItems(items);
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(FontSizeEvent event) {
		// Resizes the header texts, then redraws the rows so the adapter can redraw with the new
		// size.
		initFontScale();
		adapter.notifyDataSetChanged();
	}

	public void initFontScale() {
		SharedPreferences shareZIti = getActivity().getSharedPreferences(
				"sharedziti", Context.MODE_PRIVATE);
		float zt = shareZIti.getFloat("zt", 1.0f);
		more_tool_text_title.setTextSize(18f * zt);
		nameText.setTextSize(18f * zt);
		person_id.setTextSize(12f * zt);
		logoutButton.setTextSize(16f * zt);
	}
	/**
	 * 注销日志请求接口
	 */
	public void getText() {
		// The TrueIDS base plus a four-placeholder query is filled in order with user name, device
		// model, Android release and app version; the response is ignored and any exception is
		// discarded so logout is never blocked.
		try {
		String androidVersion = Build.VERSION.RELEASE;
		String androidModel = Build.MODEL;


		String url = Constant.getValue("TrueIDS") + "user/setloginlog?loginName=%s&type=1&deviceType=%s&deviceVersion=%s&appVersion=%s";
		String mainurl = String.format(url, MyApp.getInstance().getAccount().getUsername(), androidModel, androidVersion,
				UpdateManager.getVersionCode2(getActivity()));
		OkHttpUtils.getInstance();
		// Both callbacks only call the superclass, so the request's outcome does not affect this
		// screen.
		OkHttpUtils.get().url(mainurl).build().execute(new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
			}

			@Override
			public void onFailure(Throwable throwable) {
				super.onFailure(throwable);
			}
		});
		}catch (Exception e1){
		}
	}
}
