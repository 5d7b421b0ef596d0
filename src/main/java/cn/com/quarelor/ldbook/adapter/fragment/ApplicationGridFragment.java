/*
 * Shows the user's application shortcuts in a drag-sortable grid, and opens the matching screen,
 * web page, external link or installed app when a tile is tapped. On each resume, getApp fetches
 * the app list from the server and passes the parsed JSON to DragIconHttpInfo on a worker thread.
 * loadApp reads the stored list in the background and puts a fresh adapter on the grid. loadApp
 * runs once after the view is built, again on every ApplicationEvent, and on an OAEvent when the
 * stored LoginIsVPN value is 1. Views must be bound in onCreateView before initView runs in
 * onActivityCreated, and EventBus registration lasts from onCreate to onDestroy.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.AppGridItemActivity;
import cn.com.quarelor.ldbook.AuthorityDetailActivity;
import cn.com.quarelor.ldbook.ClearCacheActivity;
import cn.com.quarelor.ldbook.FileManagerActivity;
import cn.com.quarelor.ldbook.FromFileActivity;
import cn.com.quarelor.ldbook.ImportContactIndexActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.MyRouteActivity;
import cn.com.quarelor.ldbook.NewAppWebViewActivity;
import cn.com.quarelor.ldbook.NoteActivity;
import cn.com.quarelor.ldbook.PhoneDialerActivity;
import cn.com.quarelor.ldbook.ScanActivity;
import cn.com.quarelor.ldbook.TrafficActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.adapter.ToolNewGridWebAdapter;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.event.OAEvent;
import cn.com.quarelor.ldbook.kqgl.SignFirstActivity;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.MyChangeActivity;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.gridview.newapplication.DragAdapter;
import com.gridview.newapplication.DragSortGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.core.OffLineDataUtil;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the settings icon can send its clicks to onClick below; the
 * delete button uses its own anonymous listener instead.
 */
public class ApplicationGridFragment extends Fragment implements View.OnClickListener{
    /**
     * Filled by the generated view binder during ButterKnife.bind, and set back to null by
     * ButterKnife.unbind in onDestroyView.
     */
    @Bind(R.id.application_settings)
    ImageView applicationSettings;
    @Bind(R.id.delete_btn)
    ImageView deleteBtn;
    /**
     * Looked up directly in initView rather than through ButterKnife; this is the grid whose
     * adapter loadApp replaces.
     */
    private DragSortGridView dragSortGridView;
    private List<DragIconHttpInfo> barItems = new ArrayList<>();
    /**
     * Replaced by a new ToolNewGridWebAdapter each time loadApp completes, so it reflects only the
     * latest stored list.
     */
    DragAdapter dragAdapter;
    /**
     * Root of the inflated layout, kept so onActivityCreated can pass it to initView after
     * onCreateView has returned.
     */
    View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the container does not supply layout parameters here;
        // the fragment manager attaches the returned view itself.
        view=inflater.inflate(R.layout.application_grid_layout,null);
        // Must run before initView, which dereferences deleteBtn and applicationSettings; the
        // fragment lifecycle calls onCreateView before onActivityCreated, which gives that order.
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy means the two onUserEvent handlers
        // receive events for as long as the fragment exists, including before onCreateView and
        // after onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs the bound views, and loadApp needs the dragSortGridView that initView
        // looks up, so these two calls must stay in this order.
        initView(view);

        loadApp();
    }

    /**
     * Does nothing when no account is logged in. Otherwise it sends a GET through the hosting
     * activity's HTTP client; the host must be a MainTabActivity, or the cast throws
     * ClassCastException. The response is only parsed and passed to DragIconHttpInfo.batchJson,
     * and this method does not call loadApp to redraw the grid.
     */
    private void getApp() {
        if (MyApp.getInstance().getAccount() != null) {
            AsyncHttpResponseHandler getIMUsers = new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(final int statusCode, Header[] headers,
                                      final byte[] bytes) {
                    // Parsing and batchJson run on a new plain thread, off the thread that
                    // delivers the callback. Any exception, including a missing "apps" key, is
                    // logged, and nothing here touches the grid.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Logger.w("== getIMUsers mobileApp success == " + new String(bytes));
                                JSONObject new_json = new JSONObject(new String(bytes));
                                JSONArray array = new_json.getJSONArray("apps");
                                DragIconHttpInfo.batchJson(array);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.e(e.getMessage());
                            }

                        }
                    }).start();


                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] bytes, Throwable throwable) {
                    // bytes can be null when no response body arrived, and new String then throws
                    // NullPointerException; the empty catch swallows it, so the failure handler
                    // only logs.
                    try {
                        Logger.w("== getIMUsers mobileApp Exception == " + new String(bytes));
                    } catch (Exception e) {

                    }
                }
            };
            String path ;

            // Chooses the endpoint by customization ID. The six IDs listed here use the path
            // without the mobileApp/ segment, zwtx uses a fixed absolute URL, and any other ID,
            // including null, gets the mobileApp/ path.
            if ("gctx".equals(MyApp.getInstance().getCustomizedID()) ||
                    "zwt".equals(MyApp.getInstance().getCustomizedID())||
                    "ghj".equals(MyApp.getInstance().getCustomizedID())||
                    "zfb".equals(MyApp.getInstance().getCustomizedID())||
                    "tongztx".equals(MyApp.getInstance().getCustomizedID())||
                    "tgtx".equals(MyApp.getInstance().getCustomizedID())) {
                path = Constant.FUNCTION_URL() + "mobileApp_getApps4Mobile.do?userId=" + MyApp.getInstance().getAccount().getUserid();
            } else if ("zwtx".equals(MyApp.getInstance().getCustomizedID())) {
                path = "http://api.vendor.example:26065/static/programJson";
            } else {
                path = Constant.FUNCTION_URL() + "mobileApp/mobileApp_getApps4Mobile.do?userId=" + MyApp.getInstance().getAccount().getUserid();
            }
            Logger.w("== getIMUsers mobileApp url == " + path);

            ((MainTabActivity) getActivity()).getHttpClient().get(getActivity(), path, getIMUsers);
        }

    }

    /**
     * Reloads only when the stored LoginIsVPN value is 1; with the default 0, or any other value,
     * the OAEvent is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(OAEvent event) {
        if (Constant.getValue("LoginIsVPN", 0) == 1) {
            Logger.w("== getIMUsers mobileApp VPN == ");
            loadApp();
        }
    }



    private void loadApp() {
        // doInBackground reads the stored app list through DragIconHttpInfo.getAllSwitch, and
        // onPostExecute builds the grid's adapter from that result.
        ExpandAsyncTask<Object, Void, List<DragIconHttpInfo>> queryTask = new ExpandAsyncTask<Object, Void, List<DragIconHttpInfo>>() {

            @Override
            protected List<DragIconHttpInfo> doInBackground(Object... params) {
                return DragIconHttpInfo.getAllSwitch();
            }

            @Override
            protected void onPostExecute(List<DragIconHttpInfo> result) {
                // A new adapter is built from the whole result each time instead of updating the
                // old one, and the grid becomes visible only once it has an adapter. An exception
                // here, for example from a null activity or grid, is logged instead of crashing.
                try {
                    dragAdapter = new ToolNewGridWebAdapter(getActivity(), result);
                    dragSortGridView.setAdapter(dragAdapter);

                    dragSortGridView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }

            }
        };
        queryTask.executeExpand();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the server list each time the fragment returns to the
        // foreground. The first grid render comes from the stored data that onActivityCreated
        // loads.
        getApp();
    }

    private void initView(View view) {
        dragSortGridView = (DragSortGridView) view.findViewById(R.id.dragSort1);
        barItems.clear();
        dragSortGridView.setDragModel(1);
        // Only an explicit 0 hides the button; when the key is absent, the default 1 keeps it
        // visible. INVISIBLE rather than GONE keeps the button's space in the layout.
        if (Constant.getValue("SETTING_CONFIG", 1) == 0) //配置文件是key 0 不需要编辑
        {
            deleteBtn.setVisibility(View.INVISIBLE);
        }
        // The delete button opens AppGridItemActivity with the same left-push transition used for
        // the grid items.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AppGridItemActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        applicationSettings.setOnClickListener(this);
        // itemListener is a field initialised when the fragment is constructed, so it already
        // exists when initView attaches it.
        dragSortGridView.setOnItemClickListener(itemListener);
    }


    /**
     * Dispatches on the item's appType. "1" is a built-in feature picked by name, "0" opens
     * getIosUrl in WebViewActivity, and "2" passes getIosUrl to any app that can view it. One
     * special name shows a toast, and anything else is treated as an external package. A null or
     * empty appType makes the tap do nothing.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The adapter's getItemAtPosition must return DragIconHttpInfo objects, or this cast
            // throws ClassCastException.
            DragIconHttpInfo barItem = (DragIconHttpInfo) adapterView.getItemAtPosition(i);
            final String name = barItem.getName();
            String apptype = barItem.getAppType();
            if (!TextUtils.isEmpty(apptype)) {
                // Built-in names are matched exactly, so a name that differs by even one character
                // opens nothing; only the contacts-export entry uses contains.
                if (apptype.equals("1")) {
                    if (name.equals("文件管理")) {
                        Intent intent_file = new Intent(getActivity(), FileManagerActivity.class);
                        getActivity().startActivity(intent_file);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    } else if (name.equals("本地电话簿")) {
                        Intent intent_phonebook = new Intent(getActivity(), PhoneDialerActivity.class);
                        // PhoneDialerActivity receives index "1" here and "0" for the manual-dial
                        // entry below; both entries open the same activity.
                        intent_phonebook.putExtra("index", "1");
                        getActivity().startActivity(intent_phonebook);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    } else if (name.equals("扫一扫")) {
                        Intent intent_code = new Intent(getActivity(), ScanActivity.class);
                        getActivity().startActivity(intent_code);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    } else if (name.equals("定位考勤")) {
                        Intent intent_ntChildrenLib = new Intent(getActivity(), SignFirstActivity.class);
                        intent_ntChildrenLib.putExtra("isgrid", false);
                        getActivity().startActivity(intent_ntChildrenLib);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("宣传视频")) {
                        Intent intent_ntChildrenLib = new Intent(getActivity(), WebViewActivity.class);
                        intent_ntChildrenLib.putExtra("url", "http://203.0.113.1:10001/static/true.mp4");
                        intent_ntChildrenLib.putExtra("title", getActivity().getResources().getString(R.string.xc_video));
                        getActivity().startActivity(intent_ntChildrenLib);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("交通拥堵指数")) {
                        Intent intent_njtraffic = new Intent(getActivity(), WebViewActivity.class);
                        intent_njtraffic.putExtra("url", "http://203.0.113.2:8989/njjtindex/static/");
                        intent_njtraffic.putExtra("title", getActivity().getResources().getString(R.string.njjtydzs));
                        getActivity().startActivity(intent_njtraffic);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("记事本")) {
                        Intent intent1 = new Intent(getActivity(), NoteActivity.class);
                        getActivity().startActivity(intent1);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("环保数据管家")) {
                        Intent intent_njenvironmental = new Intent(getActivity(), WebViewActivity.class);
                        intent_njenvironmental.putExtra("url", "http://203.0.113.2:8989/njhbindex/");
                        intent_njenvironmental.putExtra("title", getActivity().getResources().getString(R.string.njhbsjgj));
                        getActivity().startActivity(intent_njenvironmental);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("中威网站")) {
                        Intent intent_web = new Intent(getActivity(), WebViewActivity.class);
                        intent_web.putExtra("url", "http://www.vendor.example/");
                        intent_web.putExtra("title", getActivity().getResources().getString(R.string.zw_web));
                        getActivity().startActivity(intent_web);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("经济运行解读")) {
                        Intent intent_ntEconomicOpe = new Intent(getActivity(), WebViewActivity.class);
                        intent_ntEconomicOpe.putExtra("url", "http://203.0.113.3:1683/trueWorkFlow/products/showdemo/home.html");
                        intent_ntEconomicOpe.putExtra("title", getActivity().getResources().getString(R.string.ntjjyxjd));
                        getActivity().startActivity(intent_ntEconomicOpe);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("少儿图书馆")) {
                        Intent intent_ntChildrenLib = new Intent(getActivity(), WebViewActivity.class);
                        intent_ntChildrenLib.putExtra("url", "http://www.ntclib.org.cn/setsg/index.htm");
                        intent_ntChildrenLib.putExtra("title", getActivity().getResources().getString(R.string.ntssrtsg));
                        getActivity().startActivity(intent_ntChildrenLib);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("项目内容管理")) {
                        Intent intent_ntChildrenLib = new Intent(getActivity(), WebViewActivity.class);
                        intent_ntChildrenLib.putExtra("url", "http://203.0.113.4:8080/bpManage/xmgl_getAppList.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}");
                        intent_ntChildrenLib.putExtra("title", getActivity().getResources().getString(R.string.xmnrgl));
                        getActivity().startActivity(intent_ntChildrenLib);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("项目统计分析")) {
                        Intent intent_ntChildrenLib = new Intent(getActivity(), WebViewActivity.class);
                        intent_ntChildrenLib.putExtra("url", "http://203.0.113.4:8080/bpManage/tjfx_appTjfx.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}");
                        intent_ntChildrenLib.putExtra("title", getActivity().getResources().getString(R.string.xmtjfx));
                        getActivity().startActivity(intent_ntChildrenLib);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("360全景")) {
                        Intent intent_ntChildrenLib = new Intent(getActivity(), WebViewActivity.class);
                        intent_ntChildrenLib.putExtra("url", "http://720yun.com/t/e1123q88muf?pano_id=934586");
                        intent_ntChildrenLib.putExtra("title", getActivity().getResources().getString(R.string.qj));
                        getActivity().startActivity(intent_ntChildrenLib);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("环境指数")) {
                        Intent intent_njenvironmental2 = new Intent(getActivity(), WebViewActivity.class);
                        intent_njenvironmental2.putExtra("url", "http://203.0.113.2:8989/njhbindex/public.html");
                        intent_njenvironmental2.putExtra("title", getActivity().getResources().getString(R.string.njhbsjgj));
                        getActivity().startActivity(intent_njenvironmental2);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("科技馆")) {
                        Intent intent_ntEconomicOpe = new Intent(getActivity(), WebViewActivity.class);
                        intent_ntEconomicOpe.putExtra("url", "http://203.0.113.5:18090/vtour/tour.html");
                        intent_ntEconomicOpe.putExtra("title", "科技馆");
                        getActivity().startActivity(intent_ntEconomicOpe);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("我的健康") || name.equals("中威健康")) {
                        Intent intent_health = new Intent(getActivity(), PedometerMainActivity.class);
                        intent_health.putExtra("notifiIntent", false);
                        getActivity().startActivity(intent_health);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("手动拨号")) {
                        Intent intent_phonedialer = new Intent(getActivity(), PhoneDialerActivity.class);
                        intent_phonedialer.putExtra("index", "0");
                        getActivity().startActivity(intent_phonedialer);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.contains("导出通讯录")) {
                        SharedPreferences sp = getActivity().getSharedPreferences("LOGIN_PREFERENCE", getActivity().MODE_PRIVATE);
                        boolean isonln = sp.getBoolean("isonline", false);
                        if (isonln) {
                            startActivity(new Intent(getActivity(), ImportContactIndexActivity.class));
                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            ToastUtil.showMessage(getActivity(),R.string.need_login_tip);
                        }
                    } else if (name.equals("流量统计")) {
                        Intent intent_traffic = new Intent(getActivity(), TrafficActivity.class);
                        startActivity(intent_traffic);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("清除缓存")) {
                        // The application context is captured before the task starts, so the
                        // background deletions do not depend on the fragment still being attached.
                        final Context appContext = getActivity().getApplicationContext();
                        final AsyncTask<Void, Void, Object> clearTask = new AsyncTask<Void, Void, Object>() {

                            @Override
                            protected Object doInBackground(Void... params) {
                                // The offline data cache is removed only when external storage is
                                // mounted; the image loader disk cache and the two WebView
                                // databases are cleared in either case.
                                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                    deleteFile(new File(OffLineDataUtil.getCacheFile()));

                                }
                                deleteFile(ImageLoader.getInstance().getDiskCache().getDirectory());
                                appContext.deleteDatabase("WebView.db");
                                appContext.deleteDatabase("webviewCookiesChromium.db");
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object aVoid) {
                                // The fragment may be detached while the deletions run, so the
                                // result screen opens only if an activity is still attached.
                                if (getActivity() != null) {

                                    Intent intent = new Intent(getActivity(), ClearCacheActivity.class);
                                    getActivity().startActivity(intent);

                                }
                            }
                        };
                        // THREAD_POOL_EXECUTOR lets the clearing run in parallel with other
                        // AsyncTasks instead of queuing behind them on the serial default
                        // executor.
                        clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                    } else if (name.equals("权限明细")) {
                        Intent intent_njtraffic5 = new Intent(getActivity(), AuthorityDetailActivity.class);
                        getActivity().startActivity(intent_njtraffic5);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    } else if (name.equals("零钱")) {
                        Intent intent_smailchange = new Intent(getActivity(), MyChangeActivity.class);
                        getActivity().startActivity(intent_smailchange);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    } else if (name.equals("我的轨迹")) {
                        Intent intne = new Intent(getActivity(), MyRouteActivity.class);
                        // Reads the logged-in account directly, so this entry depends on an
                        // account being present.
                        intne.putExtra("mmid", MyApp.getInstance().getAccount().getUserid());
                        intne.putExtra("name", MyApp.getInstance().getAccount().getName());
                        getActivity().startActivity(intne);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("会议签到")) {
                        Intent intent_njtraffics = new Intent(getActivity(), NewAppWebViewActivity.class);
                        // The sign-in page URL is C.NEW_BASE_URL plus a fixed path, with the
                        // user's id as the userid parameter.
                        intent_njtraffics.putExtra("url", C.NEW_BASE_URL + "trueMoments/sign/?userid=" + MyApp.getInstance().getAccount().getUserid());
                        intent_njtraffics.putExtra("title", "签到");
                        getActivity().startActivity(intent_njtraffics);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("来往文件")) {
                        Intent intent_comefile = new Intent(getActivity(), FromFileActivity.class);
                        getActivity().startActivity(intent_comefile);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (name.equals("工作圈")) {
                    }
                } else if (apptype.equals("0")) {
                    // Web apps take their link from getIosUrl; the "2" type and the package
                    // fallback read their links from the same getter.
                    String androidUri = barItem.getIosUrl();
                    if ("gctx".equals(MyApp.getInstance().getCustomizedID()) ||"zwt".equals(MyApp.getInstance().getCustomizedID())||"zfb".equals(MyApp.getInstance().getCustomizedID())) {
                        androidUri = barItem.getIosUrl();
                    }
                    Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                    intent1.putExtra("title", name);
                    intent1.putExtra("url", androidUri);
                    startActivity(intent1);

                } else if (apptype.equals("2")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task. When no installed
                    // app can handle the URI, the ActivityNotFoundException is only logged.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri contentUrl = Uri.parse(barItem.getIosUrl());
                    intent.setData(contentUrl);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(e.getMessage());
                    }


                } else if (name.equals("中威文稿")) {
                    ToastUtil.showMessage(getActivity(), "尚未开发，敬请期待");
                } else {
                    // Both values are final because the dialog's click listener below reads them
                    // after this method has returned.
                    final String packgeName = barItem.getPackageName();
                    final String androidUri = barItem.getIosUrl();
                    // An installed package is launched through its launcher intent. Otherwise a
                    // confirm dialog offers to open androidUri with ACTION_VIEW, and cancel does
                    // nothing.
                    if (isAppInstalled(packgeName)) {
                        Intent intent1 = getActivity().getPackageManager().getLaunchIntentForPackage(packgeName);
                        startActivity(intent1);
                    } else {
                        TwDialogBuilder dialog = new TwDialogBuilder(getActivity());
                        dialog.setTitle(R.string.attention)
                                .setMessage(getString(R.string.file_zwtx) + name + "?")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent_apk = new Intent();
                                        intent_apk.setAction(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(androidUri);
                                        intent_apk.setData(content_url);
                                        startActivity(intent_apk);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create().show();
                    }
                }
            }
        }
    };

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. For a directory a
     * holding b.txt and a subfolder c with d.txt, d.txt goes before c, and both b.txt and c go
     * before a. For a plain file, the final delete runs on a file already removed and returns
     * false. A path that does not exist is skipped.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }



    /**
     * Returns false for a null or empty package name without querying. Otherwise getPackageInfo
     * throws NameNotFoundException for a package that is not installed; the GET_ACTIVITIES flag
     * only changes the returned info, which is discarded.
     */
    private boolean isAppInstalled(String uri) {
        if (TextUtils.isEmpty(uri)) return false;
        PackageManager pm = getActivity().getPackageManager();
        boolean installed;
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
        // Sets the two bound ImageView fields to null; the grid and adapter fields are left as
        // they are.
        ButterKnife.unbind(this);
    }
    /**
     * Reloads on every ApplicationEvent, unlike the OAEvent handler, which depends on the
     * LoginIsVPN value.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ApplicationEvent event) {
            loadApp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it, EventBus would keep holding this
        // fragment and delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Only the settings icon uses this listener, so any other id falls through without action.
        // The settings case opens SettingFragment in a new activity with the given title.
        switch (view.getId()){
            case R.id.application_settings:
                FragmentUtil.navigateToInNewActivity(getActivity(),SettingFragment.class,"设置",null);
                break;
        }
    }
}
