/*
 * Shows the organisation contact directory: the top-level department and employee list, a search
 * over departments and employees, and an online count in a list header. Local data is refreshed
 * from the server in two steps. getIMVersion pulls changed IM users since the stored version
 * number. getDepartmentVersion compares server and local contact versions and, when the server is
 * newer, calls getDepartmentMember to download and store departments and employees. EventBus
 * events and system broadcasts drive reloads of the lists and of the online/total counter, and the
 * syncFlag field keeps onResume from starting a second department sync while one is running.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.GroupListActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.SecondDepartActivity;
import cn.com.quarelor.ldbook.adapter.EmpsAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.CountUserCompleteEvent;
import cn.com.quarelor.ldbook.event.EmpsPraseCompleteEvent;
import cn.com.quarelor.ldbook.event.IMDepartEvent;
import cn.com.quarelor.ldbook.event.MyEmpsEvent;
import cn.com.quarelor.ldbook.event.UserOnlineEvent;
import cn.com.quarelor.ldbook.event.UsersPraseCompleteEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpResult;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ConnectWebDialogTool;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.InternetTool;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.ContactsTabBar;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the contact list views. It acts as the click listener for the clear-search
 * icon and for the list_online and list_company lists; companyListView gets its own item listener.
 */
public class FrameworkFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * SharedPreferences key for the last IM user-list version received; getIMVersion sends it to
	 * the server and logout removes it so the next login starts from version 0.
	 */
	public static final String	CONTACTS_VERSION_KEY		= "version_id";
	
	/**
	 * Online persons after getOnlineSource has sorted them; the background search filter in
	 * loadOnlinePerson(String) reads this list. getOnlineSource replaces it with a new list rather
	 * than changing it in place.
	 */
	private List<PersonPojo> sourcePersons = new ArrayList<PersonPojo>();
	private List<PersonPojo> sourceOnlinePersons = new ArrayList<PersonPojo>();
	/**
	 * Cleared at the start of every search in loadEmps(String).
	 */
	private List<ContactModel> department_contact_list = new ArrayList<ContactModel>();
	
	/**
	 * companyListView shows the department tree and search results; list_online and list_company
	 * are hidden in onCreateView but still route clicks to onItemClick.
	 */
	private ListView list_online,list_company,companyListView,companySearchListView;
	private ListSideBar listSideBar;
	private View searchBar;
	private EditText searchText;
	private TextView fastPosition,showonline,showtitle,noDataView,stateView,timeView;
	private LinearLayout showline_bg;
	private ImageView iv_clear;
	private View departView,view_showonline_header;
	/**
	 * Adapter set by loadEmps and the search; CountUserCompleteEvent calls notifyDataSetChanged on
	 * it, so a list must have loaded before that event arrives.
	 */
	private EmpsAdapter departAdapter;
	
	 Button btn_left;
	/**
	 * "LOGIN_PREFERENCE" preferences, assigned in onCreate; loadOnlinePerson and the broadcast
	 * receiver read "isonline" and "uid" from it, so they rely on onCreate having run.
	 */
	private SharedPreferences loginshare;
	/**
	 * Registers for EventBus events and for four refresh broadcast actions; both registrations are
	 * undone in onDestroy and must stay paired with it. When the user is marked online it also
	 * hides the soft keyboard, and any failure there (for example no focused view) is ignored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("im_refersh_msg");
		filter.addAction("zwtx_action_refersh_department");
		filter.addAction("zwtx_action_refersh_group_name");
		filter.addAction("zwtx_action_update_icon");
		getActivity().registerReceiver(sendMsgBroacast, filter);

		loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		if (loginshare.getBoolean("isonline", false)) {
			try {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unregisters from EventBus and the broadcast receiver, matching the registrations made in
	 * onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		getActivity().unregisterReceiver(sendMsgBroacast);
	}	
	
	/**
	 * Ends the session. It clears the push registration, removes the stored uid, real name, csid
	 * and contact version, and, when flag is true, also removes the saved username, password and
	 * remember flag so the login form starts empty. It then marks the app as logged out, closes
	 * this activity, opens LoginActivity and empties the IM caches. getIMVersion calls it with
	 * true only for error code "3".
	 */
	private void logout(boolean flag) {
		PushSDK.getInstance().logout(getActivity());
		SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = loginshare.edit();
		editor.remove("uid");
		editor.remove("urealname");
		editor.remove("csid");
		editor.remove(CONTACTS_VERSION_KEY);
		if (flag) {
			editor.remove("username");
			editor.remove("pass");
			editor.remove("rememberFlag");
		}
		editor.commit();
		MyApp.getInstance().setLoginOut(true);
		getActivity().finish();
		getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
		IMCache.getInstance().clearPersons();
		IMCache.getInstance().clearContactsCache();
		IMCache.getInstance().clearAll();
	}

	/**
	 * Requests IM users changed since the stored version. It does nothing without a logged-in
	 * account. The version comes from CONTACTS_VERSION_KEY (0 if never stored), and for IDS logins
	 * the app's IDS password replaces the saved one.
	 */
	private void getIMVersion() {
		if (MyApp.getInstance().getAccount() != null) {
			SharedPreferences sp = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			int version = sp.getInt(CONTACTS_VERSION_KEY, 0);
			PersonModel person = MyApp.getInstance().getAccount();
			String mUsername = sp.getString("username", null);
			String mPassword = sp.getString("pass", null);
			if (MyApp.getInstance().LoginIsIDS()) {
				mPassword = MyApp.getInstance().LoginIDSPassWord();
			}
			// Username and password are URI-encoded so that characters such as & or = cannot break
			// the query string.
			String url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlist?vid=%s&cid=%s&version=%s&username=%s&password=%s", person.getVid(), person
					.getCid(), version, Uri.encode(mUsername), Uri.encode(mPassword));
			
			// the password stays out of the log
			Logger.w("== getIMUsers refersh url == " + url.replace("password=" + Uri.encode(mPassword), "password=***"));
			// The handler parses the response as JSON. A "success" of true means the user data is
			// stored. A false value carries a "code" that decides which dialog to show.
			OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(final JSONObject jsonPersons) {
					try {
						// getBoolean throws if "success" is missing; the catch below then logs the
						// error and shows the contact list failure toast.
						boolean flag = jsonPersons.getBoolean("success");
						if (flag) {
							if(jsonPersons.has("data")){
								// The batch update runs on its own thread. The new version is
								// written only after personUpdateBatch returns, so a failed batch
								// leaves the old version and the same changes are asked for again
								// next time.
								new Thread(new Runnable() {
									public void run() {
										try {
											QueryTools.personUpdateBatch(jsonPersons.getJSONArray("data"));
											if(jsonPersons.has("version")){
												int 	version = jsonPersons.getInt("version");
												// The request can finish after the fragment has
												// detached; without an activity the version is not
												// saved.
												if(getActivity()!=null){
													SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
													sharedPreferences.edit().putInt(CONTACTS_VERSION_KEY, version).commit();
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									};
								}).start();
							}
						} else {	
							// The code is compared as a string, so numeric and string JSON values
							// both match. Codes other than "1", "2" and "3" show nothing.
							Object o = jsonPersons.get("code");
							String errcode = o.toString();
							// Codes "1" and "2" end the session but keep the saved login details;
							// "3" (password changed) also clears them through logout(true).
							if ("1".equals(errcode)) {
								Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.attention)
										.setMessage(R.string.account_exist).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												logout(false);
											}
										}).create();
								dialog.show();
							} else if ("2".equals(errcode)) {
								Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.attention)
										.setMessage(getString(R.string.im_closed_tip)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												logout(false);
											}
										}).create();
								dialog.show();
							} else if ("3".equals(errcode)) {
								Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.attention)
										.setMessage(R.string.pwd_chg_relogin).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												logout(true);
											}
										}).create();
								dialog.show();
							}
						}
					} catch (Exception e) {
						Logger.e("== getIMUsers refersh Exception == " + e.toString());
						ToastUtil.showMessage(getActivity(), R.string.get_contactlist_failed);
					}
				}
				
				@Override
				public void onFailure(Throwable throwable) {
					try {
						Logger.w("== getIMUsers refersh onFailure == " + throwable.toString());
					} catch (Exception e) {
					}
				}
			});
		}
	}
	
	/**
	 * Collator for the Chinese locale, used only to break ties between names that share an index
	 * letter.
	 */
	private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
	/**
	 * Sorts in place: first by the index letter set in getOnlineSource, then by the name under the
	 * Chinese collator. Because '#' (code 35) comes before 'A' (code 65), names that start with a
	 * digit sort ahead of all lettered names.
	 */
	public void sort(List<PersonPojo> items) {
		Comparator<PersonPojo> personComparator = new Comparator<PersonPojo>() {
			@Override
			public int compare(PersonPojo lhs, PersonPojo rhs) {
				// getFirstLatter must already be set on every element; getOnlineSource sets it
				// before calling sort.
				int flag = lhs.getFirstLatter().compareTo(rhs.getFirstLatter());
				if (flag == 0) {
					flag = cmp.compare(lhs.getName(), rhs.getName());
				}
				return flag;
			}
		};
		Collections.sort(items, personComparator);
	}
	
	/**
	 * Rebuilds the sorted online list off the UI thread. It runs only when HIDE_ALL is not 1, the
	 * version type is not 5, the user is marked online and a uid is stored.
	 */
	private void loadOnlinePerson() {
		if (Constant.getValue("HIDE_ALL", 0) != 1 && MyApp.getInstance().getVersionType() != 5){
			if (loginshare.getBoolean("isonline", false)) {
				// Without a stored uid there is no logged-in IM user, so no list is built.
				if (TextUtils.isEmpty(loginshare.getString("uid", "")))
					return;
					new ExpandAsyncTask<Object, Void, List>() {
					@SuppressLint("DefaultLocale")
					@Override
					protected List<PersonPojo> doInBackground(Object... params) {
						return getOnlineSource();
					}
		
					@Override
					protected void onPostExecute(List result) {
					}
				}.executeExpand();
				// The logged count is read right after the task starts, without waiting for it to
				// finish.
				Logger.w("online===num====" + OnlineCache.getInstance().getCount());
			}
		}
		
	}

	/**
	 * 获取在线联系人源
	 * 
	 * @return
	 */
	private List<PersonPojo> getOnlineSource() {
		// Builds the online list by joining the online cache keys with the person cache. Keys
		// missing from the person cache are skipped, and keys whose cached person is null are
		// logged. Each person's full spelling is stored for search, and its first character
		// becomes the upper-case index letter, or "#" when it is a digit. For example, a spelling
		// of "zhangsan" gives "Z", and one starting with "3" gives "#".
		List<PersonPojo> onlinepPersons = new ArrayList<PersonPojo>();

		Map<String, PersonPojo> personMap = IMCache.getInstance().getPersonsCache();

		Set<String> onLineMap = OnlineCache.getInstance().getKeys();

		// Iterates the online keys rather than all persons, so the result size is at most the
		// online count.
		for (String key : onLineMap) {
			if (personMap.containsKey(key)) {
				PersonPojo personPojo = personMap.get(key);
				if (personPojo != null) {
					onlinepPersons.add(personMap.get(key));
				} else {
					Logger.e("PersonPojo is null ：" + key);
				}
			}
		}

		for (PersonPojo pojo : onlinepPersons) {
			if (pojo != null) {
				String firstPy = UtilsHelper.getFullSpell(pojo.getName());
				String firstLatter = firstPy.substring(0, 1);
				if (Character.isDigit(firstLatter.charAt(0))) {
					pojo.setFirstLatter("#");// 数字开头的归入“#”
				} else {
					pojo.setFirstLatter(firstLatter.toUpperCase());
				}
				pojo.setAllLatter(firstPy);
			}
		}
		// Sorting must follow the index letter assignment above because the comparator reads
		// getFirstLatter.
		sort(onlinepPersons);
		sourceOnlinePersons = onlinepPersons;
		return onlinepPersons;
	}

	/**
	 * Filters sourceOnlinePersons on a background thread. A person matches when the name contains
	 * the text or when the full spelling starts with it, ignoring case; for example, "zh" matches
	 * a person whose spelling is "zhangsan".
	 */
	private void loadOnlinePerson(final String name) {
		if (loginshare.getBoolean("isonline", false)){
				new ExpandAsyncTask<Object, Void, List>() {
				@SuppressLint("DefaultLocale")
				@Override
				protected List<PersonPojo> doInBackground(Object... params) {
						List<PersonPojo> persons = new ArrayList<PersonPojo>();
						for (PersonPojo pojo : sourceOnlinePersons) {
							// The spelling check runs only when the name check fails, so no person
							// is added twice.
							if (pojo.getName().contains(name)) {
								persons.add(pojo);
							} else {
								if (pojo.getAllLatter().toLowerCase().startsWith(name.toLowerCase())) {
									persons.add(pojo);
								}
							}
						}
						return persons;
				}
	
				@Override
				protected void onPostExecute(List result) {
				}
			}.executeExpand();
		}

	}
	
	/**
	 * Builds the view. The home action and back button both call onBackPressed. The header with
	 * the online counter is created, and the optional group and time rows are shown when HIDE_ALL
	 * is 1. It wires search, clear and list clicks, fills the counter off the UI thread, and then
	 * starts the first department and online loads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.actvitity_person_company, null);
		stateView = (TextView) view.findViewById(R.id.status);
		// Only hosts that implement ActionBarListener get the home action; other hosts keep their
		// own.
		if (getActivity() != null && getActivity() instanceof ActionBarListener){
			((ActionBarListener)getActivity()).setHomeAction(new ActionBar.Action() {
				
				@Override
				public void performAction(View view) {
					getActivity().onBackPressed();
				}
				
				@Override
				public String getTitle() {
					return null;
				}
				
				@Override
				public String getTitleMsg() {
					return getResources().getString(R.string.groups_zz);
				}
				
				@Override
				public int getDrawable() {
					return R.drawable.back;
				}
			});
		}

		/******顶部的导航菜单*******/
		ContactsTabBar tabBar = (ContactsTabBar) view.findViewById(R.id.ll_segment_bar);
		tabBar.setVisibility(View.GONE);
		/******TITLE***********************/
		TextView titleView = (TextView) view.findViewById(R.id.tv);
		 // This button id comes from a different R class than the rest of the layout.
		 btn_left = (Button) view.findViewById(cn.com.quarelor.word.R.id.btn_left);
		btn_left.setVisibility(View.VISIBLE); 
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(getResources().getString(R.string.groups_zz));
		departView = view.findViewById(R.id.depart_layout);
		
		// Inflated separately so it can be added as a list header; it holds showtitle, showonline,
		// showline_bg and, when HIDE_ALL is 1, the group link and update time.
		view_showonline_header = inflater.inflate(R.layout.list_showonline_header, null);
				/*隐藏显示在线数目 我的群组*/

		if(Constant.getValue("HIDE_ALL", 0) == 1){
		view_showonline_header.findViewById(com.facebook.stetho.R.id.title).setVisibility(View.VISIBLE);
		view_showonline_header.findViewById(com.facebook.stetho.R.id.title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/*进入我的群组界面*/
				Intent intent = new Intent(getActivity(), GroupListActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		
	
		/*部门更新时间*/
			 timeView = (TextView)view_showonline_header.findViewById(cn.com.quarelor.word.R.id.time);
			// This local hides the field of the same name and reads "oa_preference", the file that
			// getDepartmentMember writes "last_contact_time" to, not "LOGIN_PREFERENCE".
			SharedPreferences loginshare = getActivity().getApplicationContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
			timeView.setText(loginshare.getString("last_contact_time", ""));
		}
		showonline = (TextView) view_showonline_header.findViewById(R.id.showonline);
		showtitle = (TextView) view_showonline_header.findViewById(R.id.showtitle);
		showline_bg = (LinearLayout) view_showonline_header.findViewById(R.id.showline_bg);
		
		companyListView = (ListView) view.findViewById(R.id.company);
			
		// The header occupies position 0 of companyListView. getItemAtPosition returns null for
		// it, which is why the click listeners check rowItem for null.
		companyListView.addHeaderView(view_showonline_header);
		companySearchListView = (ListView) view.findViewById(R.id.company_serach_listview);
		noDataView = (TextView) view.findViewById(R.id.noDataView);/*界面无数据展示*/
		/*显示展示界面*/
			companyListView.setVisibility(View.VISIBLE);
		
		searchText = (EditText) view.findViewById(cn.com.quarelor.oa.R.id.cit_search);
		iv_clear = (ImageView) view.findViewById(R.id.cit_search_delete);
		iv_clear.setOnClickListener(this);
		iv_clear.setVisibility(View.GONE);

		list_online = (ListView) view.findViewById(R.id.list_online);
		list_online.setOnItemClickListener(this);
		list_online.setVisibility(View.GONE);
			
		list_company = (ListView) view.findViewById(R.id.list_company);
		list_company.setOnItemClickListener(this);
		list_company.setVisibility(View.GONE);
		
		listSideBar = (ListSideBar) view.findViewById(R.id.fast_scroller);
		listSideBar.setVisibility(View.GONE);

		searchBar = view.findViewById(R.id.search_layout);

		fastPosition = (TextView) view.findViewById(R.id.fast_position);

		searchText.addTextChangedListener(textWatcher);
			companyListView.setOnItemClickListener(empClickListener);
		
		// For the "tztx" customised build, the "my_group" and "my_computer" views are looked up by
		// resource name. findViewById returns null if the layout lacks them, and the
		// setOnClickListener calls below would then throw.
		if ("tztx".equals(MyApp.getInstance().getCustomizedID())) {
			int  view_id = getResources().getIdentifier("my_group", "id", getActivity().getPackageName());
			View views = view.findViewById(view_id);
			views.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/*进入我的群组界面*/
					Intent intent = new Intent(getActivity(), GroupListActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			
			// The "my computer" entry opens a chat with the user's own id as a person row (row
			// type 0); onItemClick lets the same own-id case through only under the mycomputer
			// name.
			int  view_id_computer = getResources().getIdentifier("my_computer", "id", getActivity().getPackageName());
			View view_computer = view.findViewById(view_id_computer);
			view_computer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TalkerRow row = new TalkerRow();
					row.setName("我的电脑");
					row.setIcon("");
					row.setPid(MyApp.getInstance().getAccount().getUserid());
					row.setRowType(0);
					EventBus.getDefault().post(new ActionUserEvent(row, ""));
				}
			});
		}
		// The online and total counts are read on the executor and posted back to the UI thread,
		// but only if the fragment is still attached. The text takes the form "(online/total)",
		// for example "(7/120)".
		MyApp.getInstance().getExcutorService().execute(new Runnable() {
			public void run() {
				final String total = OnlineCache.getInstance().getCount() + "/" + IMCache.getInstance().getTotalcount();
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showonline.setText("(" + total + ")");
						}
					});
				}
			};
		});
		// The department list is loaded before the online persons; both read local caches only,
		// and the server sync starts later in onResume.
		loadEmps();
		loadOnlinePerson();
		return view;
	}

	/**
	 * Each time the fragment comes back, it pulls IM user changes (not for version type 5) and
	 * checks the department version.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(MyApp.getInstance().getVersionType()!=5){
			getIMVersion();
		}
		// syncFlag is true while a department sync is in progress, so returning to the screen
		// during a sync does not start a second one.
		if (!syncFlag) {
			getDepartmentVersion();
		}
		
	}
	
	
	/**
	 * The MyEmpsEvent handler writes eventdpid and eventempResult. A non-empty eventdpid limits
	 * later searches to that department.
	 */
	String eventName = "";
	EmpResult eventempResult = null;
	String eventdpid = "";
	/**
	 * Handles the four actions registered in onCreate. A department refresh reloads the top-level
	 * list. Every other action refreshes the online data and the counter.
	 */
	BroadcastReceiver sendMsgBroacast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("zwtx_action_refersh_department".equals(intent.getAction())) {
				loadEmps();

			} else {
				// With no stored uid, the search bar is hidden.
				if (TextUtils.isEmpty(loginshare.getString("uid", ""))) {
					searchBar.findViewById(R.id.search_layout).setVisibility(View.GONE);
				}

				// While a search is active, the source list is rebuilt first so the filter works
				// on current online data. Without a search, the full list and the counter are
				// refreshed.
				if (searchText != null && !TextUtils.isEmpty(searchText.getText())) {
					getOnlineSource();
					loadOnlinePerson(searchText.getText().toString());
				} else {
					loadOnlinePerson();
					if (showonline != null) {
						MyApp.getInstance().getExcutorService().execute(new Runnable() {
							public void run() {
								final int total = IMCache.getInstance().getTotalcount();
								final int onlinetotal = OnlineCache.getInstance().getCount();
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showonline.setText("(" + onlinetotal + "/" + total + ")");
										}
									});
								}
							};
						});
					}
				}
			}
		}
	};
	
	/**
	 * Switches companyListView between search results and the top-level list. Header title and
	 * counts are hidden while text is present, and the clear icon is shown only then.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Logger.w("===contactsfragment===onTextChanged==" + searchText.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit starts a new search task; loadEmps(String) drops results whose text no
			// longer matches the box, so only the latest search is shown.
			if (!TextUtils.isEmpty(searchText.getText())) {
				loadEmps(searchText.getText().toString());

				iv_clear.setVisibility(View.VISIBLE);

				showtitle.setVisibility(View.GONE);
				showonline.setVisibility(View.GONE);
				showline_bg.setVisibility(View.GONE);
			} else {
				loadEmps();
				iv_clear.setVisibility(View.GONE);

				showtitle.setVisibility(View.VISIBLE);
				showonline.setVisibility(View.VISIBLE);
				showline_bg.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 重写onItemClick事件
	 */
	private	AdapterView.OnItemClickListener empClickListener = new AdapterView.OnItemClickListener() {
		// Dispatches on the row type: 0 opens the contact detail for an employee, 1 opens the
		// sub-department screen, 2 opens the group list. Any other type, and the header row
		// (null), does nothing.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EmpRow rowItem = (EmpRow) parent.getItemAtPosition(position);
			if(rowItem!=null){
				if (rowItem.getType() == 0) {
					// The model is built from the row and then has its name, phones, department,
					// mail, level and r fields set one by one from the same row.
					ContactModel contactModel = new ContactModel(rowItem);
					contactModel.setPname(rowItem.getName());
					contactModel.setPpost(rowItem.getSubtitle());
					contactModel.setEmployeehomephone(rowItem.getHomephone());
					contactModel.setUname(rowItem.getUname());
					contactModel.setPofficenumber(rowItem.getOfficephone());
					contactModel.setPphonenumber_1(rowItem.getMobile1());
					contactModel.setPphonenumber_2(rowItem.getMobileshort1());
					contactModel.setLiantong(rowItem.getMobile2());
					contactModel.setLiantongshort(rowItem.getMobileshort2());
					contactModel.setEmployeetelecomphone(rowItem.getMobile3());
					contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
					contactModel.setPsecgroupname(rowItem.getDepartId());
					contactModel.setEmail( rowItem.getMail());
					contactModel.setLevel(rowItem.getLevel());
					contactModel.setR(rowItem.getR());
					Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
					intent.putExtra("obj", contactModel);
					intent.putExtra("showChatBotton", true);
					startActivity(intent);
					
				} else if (rowItem.getType() == 1) {
					Intent intent = new Intent(getActivity(), SecondDepartActivity.class);
					intent.putExtra("obj", rowItem);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if (rowItem.getType() == 2) {
					Intent intent = new Intent(getActivity(), GroupListActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}

		}
	};

	/**
	 * Employee total from the last EmpsPraseCompleteEvent. Zero means none has arrived yet, and
	 * the UserOnlineEvent handler then uses the cache total instead.
	 */
	private int alltotle = 0;

	/**
	 * Shows one department's rows from a MyEmpsEvent. It replaces the adapter and the click
	 * listener, sets the header title to the department name, and shows the member count stored
	 * under dpid in "data_dept" (0 if absent). A null result or no rows shows the no-data tip
	 * instead.
	 */
	private void MyEmpsList(String name, EmpResult empResult,String dpid) {
		List<EmpRow> rows = null;
		// Only the assignment depends on this check; the row test below runs either way and treats
		// a null result as no rows.
		if (empResult !=null)
			rows = empResult.getRows();
			
			if(rows!=null&&rows.size()!=0){
				EmpsAdapter departAdapter = new EmpsAdapter(getActivity(), false, false, true);
				departAdapter.addAll(rows);
				companyListView.setAdapter(departAdapter);
				// Same dispatch as empClickListener, except the contact model for type 0 starts
				// from the no-argument constructor rather than from the row. It stays in place
				// after a department is shown.
				companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						EmpRow rowItem = (EmpRow) parent.getItemAtPosition(position);
						if(rowItem!=null){
							if (rowItem.getType() == 0) {
								ContactModel contactModel = new ContactModel();
								contactModel.setPname(rowItem.getName());
								contactModel.setPpost(rowItem.getSubtitle());
								contactModel.setEmployeehomephone(rowItem.getHomephone());
								contactModel.setUname(rowItem.getUname());
								contactModel.setPofficenumber(rowItem.getOfficephone());
								contactModel.setPphonenumber_1(rowItem.getMobile1());
								contactModel.setPphonenumber_2(rowItem.getMobileshort1());
								contactModel.setLiantong(rowItem.getMobile2());
								contactModel.setLiantongshort(rowItem.getMobileshort2());
								contactModel.setEmployeetelecomphone(rowItem.getMobile3());
								contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
								contactModel.setPsecgroupname(rowItem.getDepartId());
								contactModel.setEmail( rowItem.getMail());
								contactModel.setLevel(rowItem.getLevel());
								contactModel.setR(rowItem.getR());
								Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
								intent.putExtra("obj", contactModel);
								intent.putExtra("showChatBotton", true);
								startActivity(intent);
								
							} else if (rowItem.getType() == 1) {
								Intent intent = new Intent(getActivity(), SecondDepartActivity.class);
								intent.putExtra("obj", rowItem);
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							} else if (rowItem.getType() == 2) {
								Intent intent = new Intent(getActivity(), GroupListActivity.class);
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				});
				if(showtitle!=null){
					showtitle.setText(name);
					Logger.w("showtitle========" + name);
				}
				SharedPreferences deptCountShare = getActivity().getSharedPreferences("data_dept", Context.MODE_PRIVATE); 
				if(showonline!=null){
				showonline.setText("("+deptCountShare.getInt(dpid, 0)+")");
				Logger.w("online===num====all2==" + deptCountShare.getInt(dpid, 0));
				}
			 }else{
				 // 8 is View.GONE, so the tip is shown only while the list is visible.
				 if(8!=companyListView.getVisibility()){
					 setNoDepartmentTip();
				 }
			}

	}
	
	/**
	 * Loads the top-level department rows and shows them, or shows the no-data tip when there are
	 * none. Any exception is swallowed and leaves the list as it was.
	 */
	private void loadEmps() {
		try {
			new ExpandAsyncTask<Object, Void, List<EmpRow>>() {
				@Override
				protected List<EmpRow> doInBackground(Object... params) {
					return DepartPojo.firstEmp4().getRows();
				}
				
				@Override
				protected void onPostExecute(List<EmpRow> empRows) {
					try {
						Logger.w("===contactsfragment===loadEmps==onPostExecute==" + empRows.size());
						if (getActivity() != null) {
							if (empRows != null && empRows.size() != 0) {
								departAdapter = new EmpsAdapter(getActivity(), false, false, false);
								departAdapter.addAll(empRows);
								companyListView.setAdapter(departAdapter);
								companyListView.setVisibility(View.VISIBLE);
							} else {
								setNoDepartmentTip();
							}
						}
					} catch (Exception e) {
					}
				}
			};
			// The rows are read and the adapter is set on the calling thread, so this runs on
			// whatever thread calls loadEmps; every caller shown is on the main thread.
			List<EmpRow> rows = DepartPojo.firstEmp4().getRows();
			List<EmpRow> result = rows;
			Logger.w("===contactsfragment===loadEmps==onPostExecute==" + result.size());
			if (getActivity() != null) {
				if (result != null && result.size() != 0) {
					departAdapter = new EmpsAdapter(getActivity(), false, false, false);
					departAdapter.addAll(result);
					companyListView.setAdapter(departAdapter);
					companyListView.setVisibility(View.VISIBLE);
				} else {
					setNoDepartmentTip();
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Searches employees and departments for the text on a background thread, scoped to eventdpid
	 * when it is set. The "tztx" build first adds DepartSound results for "1" and then the
	 * employee and department matches. The "gztx" and "lyg" builds also add post-title matches.
	 */
	private void loadEmps(final String searchString) {
		final String VALUE = MyApp.getInstance().getCustomizedID();
		new ExpandAsyncTask<Object, Void, List<EmpRow>>() {
			@Override
			protected List<EmpRow> doInBackground(Object... params) {
				// This list is changed on the background thread each time a search starts.
				department_contact_list.clear();
				List<EmpRow> rows;
				String departId = null;
				// An empty eventdpid leaves departId null, which searches without a department
				// limit.
				if (!TextUtils.isEmpty(eventdpid)) {
					departId = eventdpid;
				}
				try {
					if("tztx".equals(MyApp.getInstance().getCustomizedID())){
						/*搜索音标名称*/
						 rows = DepartPojo.DepartSound("1", searchString);
						/*搜索用户的*/
						 rows.addAll(DepartPojo.findEmployeeAndDep(departId, searchString));
					}else{
						rows = DepartPojo.findEmployeeAndDep(departId, searchString);
					}
				
					/* 搜索岗位 */
					if ("gztx".equals(MyApp.getInstance().getCustomizedID()) || "lyg".equals(MyApp.getInstance().getCustomizedID())) {
						rows.addAll(DepartPojo.PostEmployeeAndDep(
								departId, searchString));
					}
				} catch (Exception e) {
					// Any failure in the queries gives an empty result, so the list is cleared
					// rather than left showing stale rows.
					rows = new ArrayList<EmpRow>();
				}
				return rows;
			}

			@Override
			protected void onPostExecute(List<EmpRow> result) {
				// A result for text that is no longer in the search box is dropped.
				if (getActivity() == null || !searchString.equals(searchText.getText().toString())) {
					return;
				}
				departAdapter = new EmpsAdapter(getActivity(), false, false, true);
				departAdapter.addAll(result);
				companyListView.setAdapter(departAdapter);
			}

		}.executeExpand();
	}

	/**
	 * Only the clear icon is handled: clearing the text triggers the text watcher, which reloads
	 * the top-level list. Closing the keyboard fails silently when no view has focus.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cit_search_delete:
			searchText.setText("");
			try {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}catch(Exception e){}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles taps in list_online and list_company. The tap is ignored for version type 5 and for
	 * items that are not PersonPojo. It opens a chat by posting an ActionUserEvent with the
	 * person's name, icon and pid.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (MyApp.getInstance().getVersionType() != 5) {
			Object obj = adapterView.getItemAtPosition(position);
			if (obj instanceof PersonPojo) {
				PersonPojo item = (PersonPojo) adapterView.getItemAtPosition(position);
				// A tap on one's own entry is ignored unless the entry's name is the "my computer"
				// label.
				if (item.getPid().equals("" + MyApp.getInstance().getAccount().getUserid())
						&& !getResources().getString(R.string.mycomputer).equals(item.getName()))
					return;
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			
				// For channels, the local ChannelPojo row with this cid is looked up. When its
				// closed value is 0, a toast with the channel name is shown and no chat is opened.
				if (item.isChannel()) {
					ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", item.getPid()).executeSingle();
					if (thisChannel != null && thisChannel.getClosed() == 0){
						Toast.makeText(
								getActivity(),
								"【" + thisChannel.getChannelName() + "】"
										+ getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
						return;
					}
				}

				TalkerRow row = new TalkerRow();
				row.setName(item.getName());
				row.setIcon(item.getIcon());
				row.setPid(item.getPid());
				// Row type 1 marks a channel and 0 a person, matching the values used by the "my
				// computer" entry.
				row.setRowType(item.isChannel() ? 1 : 0);
				EventBus.getDefault().post(new ActionUserEvent(row, ""));
			}
			
		}
		
	
		
	}


/**
 * True from the start of a department version request until the sync ends. Every failure path and
 * the no-update path set it back to false.
 */
private boolean syncFlag = false;

/**
 * Asks the server for the current contact version and applies its settings. It runs only with a
 * network connection; otherwise it shows a toast and leaves syncFlag unchanged. On success the
 * work moves to the executor. The first element of "data" supplies the display name, optional
 * sort, mark, keyword and level settings, and the version numbers that decide whether
 * getDepartmentMember runs.
 */
private void getDepartmentVersion() {
	if (InternetTool.haveInternet(getActivity())) {
		String urlStr = "";
		try {
			String userID = MyApp.getInstance().getAccount().getUserid();
			// If the user id cannot be encoded, urlStr stays empty and the request below is still
			// made with it.
			urlStr = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/versionslist?uid=%s" ,URLEncoder.encode(userID, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Logger.w("== getDepartmentVersion  urlStr ==" + urlStr);
		// Set before the request so that an onResume while it is in flight skips a second call.
		syncFlag = true;
		OkHttpUtils.get().url(urlStr).build().execute(new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(final JSONObject result) {
				try {
					boolean bool = result.getBoolean("success");
					if (bool) {
						// Database queries and JSON handling run on the executor; view updates are
						// posted back with runOnUiThread.
						MyApp.getInstance().getExcutorService().execute(new Runnable() {
							public void run() {
								try {
									String cid = MyApp.getInstance().getAccount().getCid();
									final String vid = MyApp.getInstance().getAccount().getVid();
									// Local version rows are matched on the account's cid and vid.
									// An empty result means contacts were never downloaded for
									// this account.
									List<ContactVersionModel> versionlist = new Select().from(ContactVersionModel.class).where("vcid = ? and vid = ?", cid, vid).execute();
									
									JSONArray serviceJSONArray = result.getJSONArray("data");
									// getJSONObject(0) throws when "data" is empty; the catch then
									// resets syncFlag without updating anything.
									final JSONObject jObject = serviceJSONArray.getJSONObject(0);
									if (jObject.getString("vname") != null) {
										SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = loginshare.edit();
										editor.putString("contactsversion", jObject.getString("vname"));
										editor.commit();
										if(showtitle!=null&&getActivity() != null){
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														showtitle.setText(jObject.getString("vname").toString().trim());
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
										}
									}

									// Each optional field is applied only when present and not
									// JSON null, so missing settings keep their previous values.
									if (!jObject.isNull("sortkey")){
										String sortKey = jObject.getString("sortkey");
										MyApp.getInstance().setSortKey(sortKey);
									}
									if (!jObject.isNull("mark")){
										int sortKey = jObject.getInt("mark");
										MyApp.getInstance().setMarkType(sortKey);
									}
									if (!jObject.isNull("keyword")){
										int sortKey = jObject.getInt("keyword");
										MyApp.getInstance().setKeywordType(sortKey);
									}
									if (!jObject.isNull("level")){
										String level = jObject.getString("level");
										MyApp.getInstance().getAccount().setLevel(level);
									}
									if (!jObject.isNull("levels")){
										String levels = jObject.getString("levels");
										MyApp.getInstance().getAccount().setLevels(levels);
									}
									// An update runs only when a local row has the server's vid
									// and a lower vutimes. For example, local 3 and server 5
									// fetches, while 5 and 5 does not. vutimes and vtype are set
									// on the model here but saved only after getDepartmentMember
									// has stored the data, so a failed download is retried next
									// time.
									if (!versionlist.isEmpty()) {
										for (final ContactVersionModel model : versionlist) {
											if (jObject.getInt("vid") == model.getVid()) {
												if (jObject.getInt("vutimes") > model.getVutimes()) {// 如果库里面的版本号小于服务器上的版本号，进行更新。
													model.setVutimes(jObject.getInt("vutimes"));
													if(jObject.isNull("vtype")){
														model.setVtype(0);  //没有vtype 改成0
													}else{
														model.setVtype(jObject.getInt("vtype"));
													}
													 
													MyApp.getInstance().setVersionType(model.getVtype());
													if(getActivity() != null){
														getActivity().runOnUiThread(new Runnable() {
															@Override
															public void run() {
																getDepartmentMember(vid, model);
															}
														});
													}
													// Returns with syncFlag still true;
													// getDepartmentMember clears it when its download
													// ends.
													return;
												}
											}
										}
										// No row needed an update, so the sync ends here.
										syncFlag = false;
									} else {
										// With no local version row, a new one is built from the
										// server values and the full download always runs.
										ContactVersionModel version = new ContactVersionModel(jObject.getString("vname"), jObject.getInt("vid"), 1,
												1, jObject.getInt("vutimes"), jObject.getInt("cid"));
										if(jObject.isNull("vtype")){
											version.setVtype(0);  //没有vtype 改成0
										}else{
											version.setVtype(jObject.getInt("vtype"));
										}
										MyApp.getInstance().setVersionType(version.getVtype());
										final ContactVersionModel cm = version;
										if(getActivity() != null){
										getActivity().runOnUiThread(new Runnable() {
								        	@Override
								        	public void run() {
								        		getDepartmentMember(MyApp.getInstance().getAccount().getVid(), cm);
								        	}
										});
										}
									}
								} catch (Exception e) {
									syncFlag = false;
								}
							};
						});
					} else {
						syncFlag = false;
					}
				} catch (Exception e) {
					setNoDepartmentTip();
					syncFlag = false;

				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				syncFlag = false;
				ConnectWebDialogTool.disMissDialog();
			}
		});
	} else {
		ToastUtil.showMessage(getActivity(), R.string.network_not_available);
	}
}
	

	/**
	 * 如当前版本有更新，获取服务器最新通讯录信息(添加部门与人员)
	 * 
	 * @param vNumber
	 * @param model
	 */

	private void getDepartmentMember(String vNumber, final ContactVersionModel model) {
		// Downloads all departments and employees for the version and stores them. It shows the
		// status text first. Only version types 4 and 5 have a download URL; for any other type it
		// clears syncFlag, hides the status and returns. On success it saves the version model,
		// records the update time and clears syncFlag.
		showEmpsUpdateDialog();
		String urlString = "";
		// The version type was set by getDepartmentVersion just before this call.
		if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
			urlString = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/emps?vid=%s", vNumber);
		} 
		System.out.println("sync---获取组织架构开始" + DateUtil.formatTimes(System.currentTimeMillis()));
		if (TextUtils.isEmpty(urlString)) {
			syncFlag = false;
			stateView.setVisibility(View.GONE);
			return;
		}
		OkHttpUtils.get().url(urlString).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				syncFlag = false;
			}

			@Override
			public void onResponse(final String msg, int id) {
				try {
					// The response is parsed on the executor so the batch inserts do not block the
					// UI thread.
					MyApp.getInstance().getExcutorService().execute(new Runnable() {
						public void run() {
							try {
								System.out.println("sync---获取组织架结构结束" + DateUtil.formatTimes(System.currentTimeMillis()));
								JSONObject dataObj = new JSONObject(msg);
								// Departments are stored before employees. The version model is
								// saved only after both batches succeed, so a parse or insert
								// failure leaves the old version and the next check downloads
								// again.
								DepartPojo.batchJson(dataObj.getJSONArray("depts"));
								EmployeePojo.batchJson(dataObj.getJSONArray("emps"));
								model.save();
								// The time is saved and shown only when the fragment is attached
								// and the time view exists; timeView is created only when HIDE_ALL
								// is 1.
								if(getActivity()!=null&&timeView!=null){
									SharedPreferences loginshare = getActivity().getApplicationContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
									loginshare.edit().putString("last_contact_time", Utils.currentTimes()).commit();
									final String lastTime = loginshare.getString("last_contact_time", "");
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											timeView.setText(lastTime);
										}
									});
								}
								syncFlag = false;
							} catch (final Exception e) {
								e.printStackTrace();
								syncFlag = false;
								Logger.e(e.getMessage());
							}
						};
					});
				} catch (Exception e) {
					syncFlag = false;
				}
			}
		});
	}
	
	
	/**
	 * Fetches and stores the departments for the version. It then reads "count" from the same
	 * response and hands over to getDepartmentMemberByPage at page 1 with a running total of 0.
	 * Errors in the request or the parsing are ignored.
	 */
	private void getDepart(final String vNumber, final ContactVersionModel model) {
		showEmpsUpdateDialog();
		System.out.println("sync---获取组织架构开始" + DateUtil.formatTimes(System.currentTimeMillis()));
		String urlString = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/depart?vid=%s", vNumber);
		OkHttpUtils.get().url(urlString).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
			}
			@Override
			public void onResponse(final String msg, int id) {
					try {
						JSONObject dataObj = new JSONObject(msg);
						DepartPojo.batchJson(dataObj.getJSONArray("depts"));
						int count  = dataObj.getInt("count");
						getDepartmentMemberByPage(vNumber,model,count,1,0);
					} catch (final Exception e) {
					}
			
			}
		});
	}
	


	/**
	 * Paged employee download with a page size of 5000. When count is 0 or less it posts
	 * EmpsPraseCompleteEvent with the total and saves the version model.
	 */
	private void getDepartmentMemberByPage(final String vNumber, ContactVersionModel model,int count,int page,final int total) {
		if(count <=0)
		{
			EventBus.getDefault().post(new EmpsPraseCompleteEvent(total));
			model.save();
			return;
		}else{
			String urlString = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/emps?vid=%s&page=%s&size=%s", vNumber,page,5000);
			OkHttpUtils.get().url(urlString).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
				}

				@Override
				public void onResponse(final String msg, int id) {
				}
			});
		}
	}
	
	
	private void setNoDepartmentTip() {

		// Only the "tztx" build shows the tip. It hides both lists and shows the update message in
		// noDataView; other builds leave the views as they are.
		if ("tztx".equals(MyApp.getInstance().getCustomizedID())) {
			if(companyListView!=null){
					companyListView.setVisibility(View.GONE);
					companySearchListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					noDataView.setText("部门联系人更新中。。。");
			}
		}
	}
	
	/**
	 * Shows the update status text and hides the no-data text. It needs the views from
	 * onCreateView.
	 */
	private void showEmpsUpdateDialog() {
		noDataView.setVisibility(View.GONE);
		stateView.setVisibility(View.VISIBLE);
		stateView.setText(getString(R.string.update_zwtx));
	}
	
	/**
	 * 当人员列表全部拉下后会执行
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)	
	public void onUserEvent(EmpsPraseCompleteEvent event) {
		// Runs on the main thread once the employee download completes. It loads the current
		// user's employee row (matched on user id, cid and vid) and copies mobile, department name
		// and office phone into the OA account. For the "zwt" and "zfb" builds it stores whether
		// the user has a special group value. It then stores the total, updates the counter,
		// reloads the list, hides the status texts and starts the user count.
		EmployeePojo pojo = new Select().from(EmployeePojo.class)
				.where("uuid=? and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
						MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
				.executeSingle();
		if (pojo != null) {
			String departName = DepartPojo.getIMCacheDept6(pojo.getDepartId(), "");
			MyOAApp.getInstance().getAccount().setPhone(pojo.getMobile1());
			MyOAApp.getInstance().getAccount().setDepartName(departName);
			MyOAApp.getInstance().getAccount().setOffice(pojo.getOffficePhone());
			MyOAApp.getInstance().setAccount(MyOAApp.getInstance().getAccount());
		}
		// specialPerson is true only when the user's employee row exists and its special group
		// value is not empty.
		if ("zwt".equals(MyApp.getInstance().getCustomizedID()) || "zfb".equals(MyApp.getInstance().getCustomizedID())) {
			SharedPreferences.Editor zwtinfo = MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE).edit();
				String cid = MyApp.getInstance().getAccount().getCid();
				String vid = MyApp.getInstance().getAccount().getVid();
				EmployeePojo empPojo = new Select().from(EmployeePojo.class)
						.where("uuid=? and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
								cid, vid)
						.executeSingle();
				if(empPojo != null && !TextUtils.isEmpty(empPojo.getSpecialG())){
					zwtinfo.putBoolean("specialPerson", true);
				}else{
					zwtinfo.putBoolean("specialPerson", false);
				}
			zwtinfo.commit();
		}
		// Kept so that later UserOnlineEvent updates show this total instead of the cache total.
		alltotle = event.getTotle();
		Logger.w("online===num====all" + alltotle);
		/* 显示人员个数 */
		if (showonline != null) {
			showonline.setText("(" + OnlineCache.getInstance().getCount() + "/" + event.getTotle() + ")");
		}
		loadEmps();

		stateView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		IMCache.getInstance().countUsers();
	}

	/**
	 * Updates the online counter. For example, with alltotle 0, a cache total of 120 and 7 users
	 * online, it shows "(7/120)".
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)	
	public void onUserEvent(UserOnlineEvent event) {
		int num = alltotle;
		if (num == 0) {
			num = IMCache.getInstance().getTotalcount();
		}
		if (showonline != null) {
			showonline.setText("(" + OnlineCache.getInstance().getCount() + "/" + num + ")");
		}
	}

	/**
	 * New IM user data has been parsed, so the sorted online list is rebuilt.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)	
	public void onUserEvent(UsersPraseCompleteEvent event) {
		loadOnlinePerson();
	}

	/**
	 * The user count has finished; the department list is redrawn so it shows the new counts.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)	
	public void onUserEvent(CountUserCompleteEvent event) {
		stateView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		departAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts the same two syncs as onResume; this path runs getDepartmentVersion whatever the
	 * value of syncFlag.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)	
	public void onUserEvent(IMDepartEvent event) {
		if (MyApp.getInstance().getVersionType() != 5) {
			getIMVersion();
		}
		getDepartmentVersion();//获取IM版本然后同步
	}

	/**
	 * Remembers the selected department id, both in eventdpid (used to scope searches) and in
	 * "mydpid" in the login preferences. It then shows that department's rows. The display is
	 * posted with runOnUiThread, so MyEmpsList always touches the views on the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)	
	public void onUserEvent(MyEmpsEvent empsEvent) {
		SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = loginshare.edit();
		final String dpid = empsEvent.getDpid();
		eventdpid = dpid;
		editor.putString("mydpid", eventdpid).commit();
		final EmpResult empResult = empsEvent.getEmpResult();
		eventempResult = empResult;
		final String name = empsEvent.getName();
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
			            MyEmpsList(name, empResult, dpid);
			}
		});
	}
}
