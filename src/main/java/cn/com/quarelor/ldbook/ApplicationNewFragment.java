/*
 * Shows a grid of tool icons that can be dragged, and opens a screen for whichever icon is tapped.
 * initView builds the icon list in one of two ways: it parses the APPLICATION_SET JSON setting and
 * stores the result through DragIconInfo.insert, or it takes the list that DragIconInfo.getAll
 * already holds. It then hands that list to a ToolNewGridAdapter on the DragSortGridView. A tap is
 * dispatched on the icon's drawable resource id, and most cases open an activity or a web page
 * with a slide-in animation. The fragment is registered on the default EventBus from onCreate to
 * onDestroy and reruns initView for each ApplicationEvent; onDestroy also empties the stored icon
 * list.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.adapter.ToolNewGridAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.SettingFragment;
import cn.com.quarelor.ldbook.adapter.fragment.WorkGroupFragment;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.kqgl.SignFirstActivity;
import cn.com.quarelor.ldbook.model.DragIconInfo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;

import com.gridview.newapplication.DragAdapter;
import com.gridview.newapplication.DragSortGridView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The OnScrollListener methods recycle decoded icon bitmaps outside the visible range. The
 * View.OnClickListener method handles only the settings button.
 */
public class ApplicationNewFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Set by ButterKnife.bind in onCreateView and set back to null by ButterKnife.unbind in
	 * onDestroyView; onUserEvent relies on that null to detect that the views are gone.
	 */
	@Bind(R.id.delete_btn)
	ImageView deleteBtn;
	@Bind(R.id.application_settings)
	ImageView applicationSettings;

	/**
	 * Looked up with findViewById in each initView call, not bound by ButterKnife, so every
	 * rebuild assigns it again.
	 */
	DragSortGridView gridView;
	/**
	 * initView either refills this list or replaces it with the list returned by
	 * DragIconInfo.getAll. The adapter and recycleBitmapCaches use whichever list was assigned
	 * last.
	 */
	private List<DragIconInfo> barItems = new ArrayList<DragIconInfo>();
	DragAdapter gridAdapter;
	private NameKeyStorage nks = new NameKeyStorage();
	/**
	 * Root of the last inflated layout, kept so that onUserEvent can run initView on it again.
	 * onDestroyView does not clear it.
	 */
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.application_new_layout, null);
		// Must run before initView, because initView dereferences deleteBtn and
		// applicationSettings; calling it later would throw a NullPointerException.
		ButterKnife.bind(this, view);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy, so ApplicationEvent posts reach this
		// fragment for its whole lifetime, including the time after its view is destroyed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties the store that initView reads through getAll. The next initView therefore finds
		// it empty and rebuilds the list from the APPLICATION_SET setting.
		DragIconInfo.deleteAll();
		barItems.clear();
		EventBus.getDefault().unregister(this);
	}

	public void initView(View view) {
		gridView = (DragSortGridView) view.findViewById(R.id.gridView);

		// Cleared first so that a rebuild triggered from onUserEvent does not add to the previous
		// items.
		barItems.clear();
		// Parses the setting only when the store is empty. Each JSON object supplies name, icon,
		// position and type.
		if (DragIconInfo.getAll().size() == 0) {
			applicationSettings.setOnClickListener(this);
			String arrayString = Constant.getValue("APPLICATION_SET")
					.toString().trim();
			try {
				JSONArray jsonArray = new JSONArray(arrayString);
				for (int i = 0; i < jsonArray.length(); i++) {
					DragIconInfo barItem = new DragIconInfo();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					barItem.setName(jsonObject.getString("name"));
					// The icon is stored as a drawable name and turned into a resource id here.
					// getIdentifier returns 0 when no drawable has that name, and an item with id
					// 0 matches no case in itemListener, so tapping it does nothing.
					int id = getResources().getIdentifier(
							jsonObject.getString("icon"), "drawable",
							getActivity().getPackageName());
					barItem.setResIconId(id);
					barItem.setPosition(jsonObject.getInt("position"));
					barItem.setType(jsonObject.getInt("type"));
					barItems.add(barItem);
				}
			} catch (Exception e) {
				// A parse error ends the loop but keeps the items read so far. For example, if the
				// third object has no "position", the first two items are still inserted below.
				e.printStackTrace();
			}
			// Persists the parsed items, so later calls take the else branch until onDestroy
			// empties the store again.
			DragIconInfo.insert(barItems);
		} else {
			// Replaces the field with the list from the store, so edits to the earlier list no
			// longer reach the grid.
			barItems = DragIconInfo.getAll();
		}
		gridAdapter = new ToolNewGridAdapter(getActivity(), barItems);

		gridView.setDragModel(1);

		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(itemListener);

		// Reset to hidden on every rebuild, including the rebuilds that onUserEvent triggers.
		deleteBtn.setVisibility(View.INVISIBLE);

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AppItemAcitivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);

			}
		});
		// A customized ID of "lyg" hides the settings button; the click listener is still set on
		// it below.
		if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
			applicationSettings.setVisibility(View.GONE);
		}
		applicationSettings.setOnClickListener(this);
	}

	/**
	 * Requests the cloud disk address for the logged-in user, with the user name formatted into
	 * ApiUtil.CLOUD_DISK_URL(). It then opens the returned "url" in WebActivity.
	 */
	private void getUrl() {
		OkHttpUtils.getInstance();
		OkHttpUtils.get()
				.url(String.format(ApiUtil.CLOUD_DISK_URL(),
						MyOAApp.getInstance().getAccount().getUserName()))
				.build().execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						super.onSuccess(jsonObject);
						// If the fragment is detached, getActivity() returns null and building the
						// Intent throws. That exception lands in the catch below, where the toast
						// is skipped for the same reason.
						try {
							Intent intent = new Intent(getActivity(),
									WebActivity.class);
							intent.putExtra("title", "网络云盘");
							intent.putExtra(
									"urladdress",
									TextUtils.isEmpty(jsonObject
											.getString("url")) ? "" : jsonObject
											.getString("url"));
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.oa_push_left_in,
									R.anim.oa_push_left_out);
						} catch (Exception e) {
							// Also reached when the response has no "url" key, because getString
							// throws in that case.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.oa_server_err,
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.oa_server_err,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 递归删除文件或目录
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {

				// Directories are emptied depth-first before the delete call after this branch,
				// because File.delete cannot remove a directory that still has entries.
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Dispatches on the drawable resource id that initView resolved from each item's icon name.
	 * The icon name in APPLICATION_SET therefore decides which screen opens, and a name that
	 * matches no case does nothing.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			DragIconInfo barItem = (DragIconInfo) adapter
					.getItemAtPosition(position);
			int iconId = barItem.getResIconId();
			switch (iconId) {
			case R.drawable.bddhb_new:
				Intent intent_phonebook = new Intent(getActivity(),
						PhoneDialerActivity.class);
				// The "index" extra picks what PhoneDialerActivity shows: "1" for this icon, "0"
				// for the sdbh_new icon below.
				intent_phonebook.putExtra("index", "1");
				getActivity().startActivity(intent_phonebook);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.sdbh_new:
				Intent intent_phonedialer = new Intent(getActivity(),
						PhoneDialerActivity.class);
				intent_phonedialer.putExtra("index", "0");
				getActivity().startActivity(intent_phonedialer);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.jsb_new:
				Intent intent = new Intent(getActivity(), NoteActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.icon_wlyp:
				// Opens the cloud disk only when the CLOUD_DISK_FLAG setting is 1. When the
				// setting is absent it defaults to 0, and the tap does nothing.
				if (Constant.getValue("CLOUD_DISK_FLAG", 0) == 1) {
					getUrl();
				}
				break;
			case R.drawable.hbsjgj_new:
				// 环保数据工具
				Intent intent_njenvironmental = new Intent(getActivity(),
						WebViewActivity.class);
				intent_njenvironmental.putExtra("url",
						"http://203.0.113.10:8989/njhbindex/");
				intent_njenvironmental.putExtra("title",
						getActivity().getResources().getString(R.string.njhbsjgj));
				getActivity().startActivity(intent_njenvironmental);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.jtydzs_new:
				// 交通运行指数
				Intent intent_njtraffic = new Intent(getActivity(),
						WebViewActivity.class);
				intent_njtraffic.putExtra("url",
						"http://203.0.113.10:8989/njjtindex/static/");
				intent_njtraffic.putExtra("title",
						getActivity().getResources().getString(R.string.njjtydzs));
				getActivity().startActivity(intent_njtraffic);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.lltj_new:
				// 流量统计
				Intent intent_traffic = new Intent(getActivity(),
						TrafficActivity.class);
				startActivity(intent_traffic);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.qxmx_new:
				// 权限明细
				Intent intent_njtraffic5 = new Intent(getActivity(),
						AuthorityDetailActivity.class);
				getActivity().startActivity(intent_njtraffic5);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.xmtjfx_new:
				// 项目分析
				Intent intent_ntChildrenLib9 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntChildrenLib9
						.putExtra(
								"url",
								"http://203.0.113.30:8080/bpManage/tjfx_appTjfx.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}");
				intent_ntChildrenLib9.putExtra("title",
						getActivity().getResources().getString(R.string.xmtjfx));
				getActivity().startActivity(intent_ntChildrenLib9);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.xmnrgl_new:
				// 项目内容管理
				Intent intent_ntChildrenLib8 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntChildrenLib8
						.putExtra(
								"url",
								"http://203.0.113.30:8080/bpManage/xmgl_getAppList.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}");
				intent_ntChildrenLib8.putExtra("title",
						getActivity().getResources().getString(R.string.xmnrgl));
				getActivity().startActivity(intent_ntChildrenLib8);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.kjg_new:
				// 科技馆
				Intent intent_ntEconomicOpe2 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntEconomicOpe2.putExtra("url",
						"http://203.0.113.21:18090/vtour/tour.html");
				intent_ntEconomicOpe2.putExtra("title", "科技馆");
				getActivity().startActivity(intent_ntEconomicOpe2);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.dwkq_new:
				// 定位考勤
				Intent intent_ntChildrenLib = new Intent(getActivity(),
						SignFirstActivity.class);
				// isgrid is passed as false when attendance is started from this grid.
				intent_ntChildrenLib.putExtra("isgrid", false);
				getActivity().startActivity(intent_ntChildrenLib);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.jjjd_new:
				// 经济运行指数
				Intent intent_ntEconomicOpe = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntEconomicOpe
						.putExtra("url",
								"http://203.0.113.20:1683/trueWorkFlow/products/showdemo/home.html");
				intent_ntEconomicOpe
						.putExtra("title",
								getActivity().getResources().getString(
										R.string.ntjjyxjd));
				getActivity().startActivity(intent_ntEconomicOpe);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.setsg_new:
				Intent intent_ntChildrenLib6 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntChildrenLib6.putExtra("url",
						"http://www.ntclib.org.cn/setsg/index.htm");
				intent_ntChildrenLib6.putExtra("title",
						getActivity().getResources().getString(R.string.ntssrtsg));
				getActivity().startActivity(intent_ntChildrenLib6);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.qj_new:
				// 全景
				Intent intent_ntChildrenLib113 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntChildrenLib113.putExtra("url",
						"http://720yun.com/t/e1123q88muf?pano_id=934586");
				intent_ntChildrenLib113.putExtra("title",
						getActivity().getResources().getString(R.string.qj));
				getActivity().startActivity(intent_ntChildrenLib113);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.xcsp_new:
				// 宣传视频
				Intent intent_ntChildrenLib2 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_ntChildrenLib2.putExtra("url",
						"http://203.0.113.22:10001/static/true.mp4");
				intent_ntChildrenLib2.putExtra("title",
						getActivity().getResources().getString(R.string.xc_video));
				getActivity().startActivity(intent_ntChildrenLib2);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.sys_new:
				Intent intent_code = new Intent(getActivity(),
						ScanActivity.class);
				getActivity().startActivity(intent_code);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.wjgl_new:
				Intent intent_file = new Intent(getActivity(),
						FileManagerActivity.class);
				getActivity().startActivity(intent_file);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.come_file:
				Intent intent_comefile = new Intent(getActivity(),
						FromFileActivity.class);
				getActivity().startActivity(intent_comefile);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.lq_new:
				Intent intent_smailchange = new Intent(getActivity(),
						MyChangeActivity.class);
				getActivity().startActivity(intent_smailchange);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.zwjk_new:
				// 步数统计
				Intent intent_health = new Intent(getActivity(),
						PedometerMainActivity.class);
				// notifiIntent is false here, which separates this launch from one that arrives
				// through a notification intent.
				intent_health.putExtra("notifiIntent", false);
				getActivity().startActivity(intent_health);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.qchc_new:
				Intent intent_qchc = new Intent(getActivity(),
						ClearCacheActivity.class);
				getActivity().startActivity(intent_qchc);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.hjzs_new:
				// 环境指数
				Intent intent_njenvironmental23 = new Intent(getActivity(),
						WebViewActivity.class);
				intent_njenvironmental23.putExtra("url",
						"http://203.0.113.10:8989/njhbindex/public.html");
				intent_njenvironmental23.putExtra("title",
						getActivity().getResources().getString(R.string.njhbsjgj));
				getActivity().startActivity(intent_njenvironmental23);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			// Shows WorkGroupFragment through FragmentUtil inside the current activity. The
			// settings icon below instead opens its fragment in a new activity titled "设置".
			case R.drawable.share_work:
				FragmentUtil.navigateToInNewFragment(getActivity(),
						WorkGroupFragment.class, null);
				break;
			// 设置
			case R.drawable.icon_setting:
				FragmentUtil.navigateToInNewActivity(getActivity(),
						SettingFragment.class, "设置", null);
				break;
			case R.drawable.drtxldbj_new:
				// Opens contact import only if the "isonline" flag in the LOGIN_PREFERENCE
				// preferences is true. When the flag is missing it is read as false, and a login
				// tip is shown instead.
				if (getActivity()
						.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getBoolean("isonline", false)) {
					startActivity(new Intent(getActivity(), ImportContactIndexActivity.class));
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else {
					ToastUtil.showMessage(getActivity(), R.string.need_login_tip);
				}
				break;
			case R.drawable.wdgj:
				Intent intne = new Intent(getActivity(), MyRouteActivity.class);
				// Passes the current account's user id and name so MyRouteActivity knows whose
				// route to show.
				intne.putExtra("mmid", MyApp.getInstance().getAccount().getUserid());
				intne.putExtra("name", MyApp.getInstance().getAccount().getName());
				getActivity().startActivity(intne);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.zwwz_new:
				Intent intent_web = new Intent(getActivity(),
						WebViewActivity.class);
				intent_web.putExtra("url", "http://www.vendor.example/");
				intent_web.putExtra("title",
						getActivity().getResources().getString(R.string.zw_web));
				getActivity().startActivity(intent_web);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.zwwg_new:
				// 移动文档跳转
				if (isAppInstalled("cn.com.quarelor.word")) {
					Intent intent1 = getActivity().getPackageManager()
							.getLaunchIntentForPackage("cn.com.quarelor.word");
					startActivity(intent1);
				} else {
					new TwDialogBuilder(getActivity())
							.setTitle(R.string.attention)
							.setMessage(getString(R.string.file_zwtx))
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// ACTION_VIEW on an http URI hands the download link
											// to whichever installed app handles web links. Cancel
											// simply closes the dialog.
											Intent intent_apk = new Intent();
											intent_apk
													.setAction(
															"android.intent.action.VIEW");
											Uri content_url = Uri
													.parse("http://app.vendor.example/apk/wordpad/2.0.2/app.apk");
											intent_apk.setData(content_url);
											startActivity(intent_apk);
										}
									}).setNegativeButton(R.string.cancel, null)
							.create().show();
				}
				break;
			case R.drawable.hyqd:
				Intent intent_njtraffics = new Intent(getActivity(),
						NewAppWebViewActivity.class);
				// The user id is appended to the query. For example, userid 42 gives
				// C.NEW_BASE_URL + "trueMoments/sign/?userid=42".
				intent_njtraffics
						.putExtra(
								"url",
								C.NEW_BASE_URL + "trueMoments/sign/?userid=" + MyApp.getInstance().getAccount().getUserid());
				intent_njtraffics.putExtra("title",
						"签到");
				getActivity().startActivity(intent_njtraffics);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.drawable.message_search:
				Intent intent_messearch = new Intent(getActivity(),
						MessageSearchActivity.class);
				getActivity().startActivity(intent_messearch);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Only the settings button uses this listener. The delete button has its own anonymous
		// listener, and grid items use itemListener.
		switch (v.getId()) {
		case R.id.application_settings:
			FragmentUtil.navigateToInNewActivity(getActivity(),
					SettingFragment.class, "设置", null);
			break;

		default:
			break;
		}

	}

	/**
	 * getPackageInfo throws NameNotFoundException when no package has this name, so the result is
	 * true only when the lookup succeeds.
	 */
	private boolean isAppInstalled(String uri) {
		PackageManager pm = getActivity().getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Calls the binder's unbind, which sets deleteBtn and applicationSettings to null. The
		// view field keeps the old layout until the next onCreateView.
		ButterKnife.unbind(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Covers every position outside the visible window. For example, with firstVisibleItem 4,
		// visibleItemCount 6 and totalItemCount 20, it handles positions 0 to 3 and 10 to 19.
		recycleBitmapCaches(0, firstVisibleItem);
		recycleBitmapCaches(firstVisibleItem + visibleItemCount, totalItemCount);
	}

	/**
	 * For each position in the half-open range [fromPosition, toPosition), decodes that item's
	 * icon resource into a new Bitmap and recycles it at once. An empty range, where fromPosition
	 * is not below toPosition, does nothing.
	 */
	private void recycleBitmapCaches(int fromPosition, int toPosition) {

		for (int del = fromPosition; del < toPosition; del++) {
			// Positions index barItems directly, so the range must stay within the list's size.
			Bitmap delBitmap = BitmapFactory.decodeStream(getResources()
					.openRawResource(barItems.get(del).getResIconId()));
			if (delBitmap != null) {
				delBitmap.recycle();
			}
		}
	}

	/**
	 * Runs on the main thread because initView touches views. Events can arrive after
	 * onDestroyView, since unregistering only happens in onDestroy, and the deleteBtn check covers
	 * that window.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(ApplicationEvent event) {
		// Rebuilds the grid in the last inflated view from the current contents of the
		// DragIconInfo store. Without a bound view, the next onCreateView rebuilds it instead.
		if (view == null || deleteBtn == null) {
			return;
		}
		initView(view);
	}
}
