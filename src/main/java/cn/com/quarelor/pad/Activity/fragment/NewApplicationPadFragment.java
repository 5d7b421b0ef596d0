/*
 * Shows a grid of application tiles and opens a screen, a web page or an external app for the
 * tapped tile. On each build the tile list comes from DragIconInfo storage or, when that is empty,
 * from the APPLICATION_SET configuration array, which is parsed and handed to DragIconInfo.insert.
 * Taps are routed by each tile's drawable resource id, so the icon name in the configuration
 * decides what a tile does. The fragment stays registered on the default EventBus from onCreate to
 * onDestroy, and an ApplicationEvent or ScreenEvent rebuilds the grid while the bound view exists.
 * One tile fetches a cloud disk address over HTTP before opening it.
 */
package cn.com.quarelor.pad.Activity.fragment;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.AppItemAcitivity;
import cn.com.quarelor.ldbook.AuthorityDetailActivity;
import cn.com.quarelor.ldbook.ClearCacheActivity;
import cn.com.quarelor.ldbook.FileManagerActivity;
import cn.com.quarelor.ldbook.FromFileActivity;
import cn.com.quarelor.ldbook.ImportContactIndexActivity;
import cn.com.quarelor.ldbook.MessageSearchActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.MyRouteActivity;
import cn.com.quarelor.ldbook.NewAppWebViewActivity;
import cn.com.quarelor.ldbook.NoteActivity;
import cn.com.quarelor.ldbook.PhoneDialerActivity;
import cn.com.quarelor.ldbook.ScanActivity;
import cn.com.quarelor.ldbook.TrafficActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.adapter.fragment.SettingFragment;
import cn.com.quarelor.ldbook.adapter.fragment.WorkGroupFragment;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.event.ScreenEvent;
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
import cn.com.quarelor.pad.Activity.adapter.ToolNewGridPadAdapter;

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
 * Acts as its own click listener for the settings icon and as a scroll listener whose callbacks
 * release decoded icon bitmaps outside a visible range of grid positions.
 */
public class NewApplicationPadFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Root of the inflated layout, kept so the EventBus handlers can call initView again; it is
     * not cleared in onDestroyView, which is why the handlers also test deleteBtn.
     */
    View view;
    @Bind(R.id.application_settings)
    ImageView applicationSettings;
    /**
     * Tiles shown by the grid, in adapter order. initView either refills this list or swaps in the
     * list from DragIconInfo.getAll, and a new adapter is built from it each time, so
     * recycleBitmapCaches can index it by grid position.
     */
    private List<DragIconInfo> barItems = new ArrayList<>();
    private NameKeyStorage nks = new NameKeyStorage();

    @Bind(R.id.delete_btn)
    ImageView deleteBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated without a parent, so the view is not attached here; the fragment manager adds
        // the returned view to the container.
        view = inflater.inflate(R.layout.application_newpad_layout, null);
        // Binding has to run before initView, which calls methods on applicationSettings and
        // deleteBtn; unbound, both fields would still be null.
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
        // Registered for the whole fragment lifetime rather than the view lifetime, so events can
        // arrive between onDestroyView and onDestroy; both handlers guard for that.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds the grid from scratch and may run many times, from onCreateView and from both event
     * handlers; it needs the fragment attached because it uses getActivity and getResources.
     */
    public void initView(View view) {

        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        // Cleared first because the seeding branch appends to this list; without it a second
        // seeding call would show every tile twice.
        barItems.clear();
        // Storage is seeded only when DragIconInfo.getAll returns no items; once it returns tiles,
        // the stored list and its order are used as they are and the configuration is not read.
        if (DragIconInfo.getAll().size() == 0) {
            applicationSettings.setOnClickListener(this);
            // 初始化默认数据
            String arrayString = Constant.getValue("APPLICATION_SET").toString().trim();
            // Each array element needs the keys name, icon, position and type. A missing key or
            // malformed JSON throws, and the catch keeps the tiles parsed before that element, so
            // only part of the list reaches storage.
            try {
                JSONArray jsonArray = new JSONArray(arrayString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    DragIconInfo barItem = new DragIconInfo();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    barItem.setName(jsonObject.getString("name"));
                    // The icon string is looked up as a drawable name in this app's package.
                    // getIdentifier returns 0 when no such drawable exists, and such a tile
                    // matches no case in itemListener, so tapping it does nothing.
                    int id = getResources().getIdentifier(jsonObject.getString("icon"), "drawable", getActivity().getPackageName());
                    barItem.setResIconId(id);
                    barItem.setPosition(jsonObject.getInt("position"));
                    barItem.setType(jsonObject.getInt("type"));
                    barItems.add(barItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try even when parsing failed, so an empty or partial list may be
            // passed to storage.
            DragIconInfo.insert(barItems);
        } else {
            // Replaces the field with the stored list instead of copying the items into the
            // existing one.
            barItems = DragIconInfo.getAll();
        }
        // A new adapter is made on every call, so a rebuild after an event shows the list just
        // loaded.
        ToolNewGridPadAdapter gridAdapter = new ToolNewGridPadAdapter(getActivity(), barItems);
        gridAdapter.notifyDataSetChanged();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(itemListener);
        // Reset to invisible on every build; its listener opens AppItemAcitivity with the same
        // left-push transition as the tiles.
        deleteBtn.setVisibility(View.INVISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AppItemAcitivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // 特定定制版本隐藏设置
        if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
            applicationSettings.setVisibility(View.GONE);
        }
        applicationSettings.setOnClickListener(this);
    }


    /**
     * Routes a tap by the tile's resource icon id rather than its position or name, so reordering
     * tiles keeps their actions; most branches start their target with the push_left_in and
     * push_left_out transition.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            DragIconInfo barItem = (DragIconInfo) adapter.getItemAtPosition(position);
            int iconId = barItem.getResIconId();
            // Ids not listed below, including 0 from an unknown icon name, fall through with no
            // action.
            switch (iconId) {
                case R.drawable.come_file:// 来自文件
                    Intent intent_comefile = new Intent(getActivity(), FromFileActivity.class);
                    getActivity().startActivity(intent_comefile);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.message_search:// 消息查询
                    Intent intent_messearch = new Intent(getActivity(), MessageSearchActivity.class);

                    getActivity().startActivity(intent_messearch);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    break;
                case R.drawable.bddhb_new:// 本地通讯录
                    Intent intent_phonebook = new Intent(getActivity(), PhoneDialerActivity.class);
                    // Opens the same dialer activity as the dialing tile further down; the two
                    // tiles differ only in this index extra, "1" here and "0" there.
                    intent_phonebook.putExtra("index", "1");
                    getActivity().startActivity(intent_phonebook);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.dwkq_new:// 外勤
                    Intent intent_ntChildrenLib = new Intent(
                            getActivity(), SignFirstActivity.class);
                    intent_ntChildrenLib.putExtra("isgrid", false);
                    getActivity().startActivity(intent_ntChildrenLib);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.jjjd_new:// 经济运行节点
                    Intent intent_ntEconomicOpe = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_ntEconomicOpe.putExtra("url", "http://203.0.113.11:1683/trueWorkFlow/products/showdemo/home.html");
                    intent_ntEconomicOpe.putExtra("title",
                            getActivity().getResources().getString(R.string.ntjjyxjd));
                    getActivity().startActivity(intent_ntEconomicOpe);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.xcsp_new:// 宣传片
                    Intent intent_ntChildrenLib2 = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_ntChildrenLib2.putExtra("url", "http://203.0.113.13:10001/static/true.mp4");
                    intent_ntChildrenLib2.putExtra("title",
                            getActivity().getResources().getString(R.string.xc_video));
                    getActivity().startActivity(intent_ntChildrenLib2);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;


                case R.drawable.jtydzs_new:// 交通网络
                    Intent intent_njtraffic = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_njtraffic.putExtra("url", "http://203.0.113.10:8989/njjtindex/static/");
                    intent_njtraffic.putExtra("title",
                            getActivity().getResources().getString(R.string.njjtydzs));
                    getActivity().startActivity(intent_njtraffic);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.hjzs_new:// 环境展示
                    Intent intent_njenvironmental2 = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_njenvironmental2.putExtra("url", "http://203.0.113.10:8989/njhbindex/public.html");
                    intent_njenvironmental2.putExtra("title",
                            getActivity().getResources().getString(R.string.njhbsjgj));
                    getActivity().startActivity(intent_njenvironmental2);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.hbsjgj_new:// 环保数据管家
                    Intent intent_njenvironmental = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_njenvironmental.putExtra("url", "http://203.0.113.10:8989/njhbindex/");
                    intent_njenvironmental.putExtra("title",
                            getActivity().getResources().getString(R.string.njhbsjgj));
                    getActivity().startActivity(intent_njenvironmental);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.jsb_new://记事本
                    Intent intent = new Intent(getActivity(), NoteActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.drtxldbj_new://导入通讯录
                    // Reads the isonline flag from the LOGIN_PREFERENCE preferences; when the flag
                    // was never written it defaults to false and the login tip is shown instead of
                    // the import screen.
                    if (getActivity().getSharedPreferences("LOGIN_PREFERENCE",
                            Context.MODE_PRIVATE).getBoolean("isonline", false)) {
                        startActivity(new Intent(getActivity(), ImportContactIndexActivity.class));
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        ToastUtil.showMessage(getActivity(), R.string.need_login_tip);
                    }
                    break;
                case R.drawable.share_work://共享工作
                    // Opens WorkGroupFragment through FragmentUtil with no arguments and without
                    // the transition the other tiles apply.
                    FragmentUtil.navigateToInNewFragment(getActivity(), WorkGroupFragment.class, null);
                    break;
                case R.drawable.sys_new:// 扫一扫
                    Intent intent_code = new Intent(getActivity(), ScanActivity.class);
                    getActivity().startActivity(intent_code);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.wjgl_new://文件管理
                    Intent intent_file = new Intent(getActivity(), FileManagerActivity.class);
                    getActivity().startActivity(intent_file);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.zwwg_new:// 文稿
                    // When the package is installed its launch intent is started. Otherwise a
                    // dialog offers to open a download address with a VIEW intent, and cancel only
                    // closes the dialog.
                    if (isAppInstalled("cn.com.quarelor.word")) {
                        Intent intent1 = getActivity().getPackageManager()
                                .getLaunchIntentForPackage("cn.com.quarelor.word");

                        startActivity(intent1);
                    } else {
                        TwDialogBuilder builder = new TwDialogBuilder(getActivity());
                        builder.setTitle(R.string.attention)
                                .setMessage(getString(R.string.file_zwtx))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 如果没有，下载文件
                                        Intent intent_apk = new Intent();
                                        intent_apk.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse("http://app.vendor.example/apk/wordpad/2.0.2/app.apk");
                                        intent_apk.setData(content_url);
                                        startActivity(intent_apk);
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                                .create().show();
                    }
                    break;
                case R.drawable.sdbh_new://手机拨号
                    Intent intent_phonedialer = new Intent(getActivity(), PhoneDialerActivity.class);
                    intent_phonedialer.putExtra("index", "0");
                    getActivity().startActivity(intent_phonedialer);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.setsg_new:
                    Intent intent_ntChildrenLib6 = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_ntChildrenLib6.putExtra("url", "http://www.ntclib.org.cn/setsg/index.htm");
                    intent_ntChildrenLib6.putExtra("title",
                            getActivity().getResources().getString(R.string.ntssrtsg));
                    getActivity().startActivity(intent_ntChildrenLib6);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.wdgj://我的轨迹
                    Intent intent_myroute = new Intent(getActivity(), MyRouteActivity.class);
                    // Both extras are read from the current account held by MyApp, the user id and
                    // the display name.
                    intent_myroute.putExtra("mmid", MyApp.getInstance().getAccount().getUserid());
                    intent_myroute.putExtra("name", MyApp.getInstance().getAccount().getName());
                    getActivity().startActivity(intent_myroute);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;

                case R.drawable.xmtjfx_new:// 项目统计分析
                    Intent intent_ntChildrenLib9 = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_ntChildrenLib9
                            .putExtra(
                                    "url",
                                    "http://203.0.113.14:8080/bpManage/tjfx_appTjfx.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}");
                    intent_ntChildrenLib9.putExtra("title",
                            getActivity().getResources().getString(R.string.xmtjfx));
                    getActivity().startActivity(intent_ntChildrenLib9);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.xmnrgl_new:// 项目内容管理
                    Intent intent_ntChildrenLib8 = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_ntChildrenLib8
                            .putExtra(
                                    "url",
                                    "http://203.0.113.14:8080/bpManage/xmgl_getAppList.do?empid={09A26CCC-0000-0000-5A43-A5A000000005}");
                    intent_ntChildrenLib8.putExtra("title",
                            getActivity().getResources().getString(R.string.xmnrgl));
                    getActivity().startActivity(intent_ntChildrenLib8);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.zwjk_new:// 健康
                    Intent intent_health = new Intent(getActivity(), PedometerMainActivity.class);
                    intent_health.putExtra("notifiIntent", false);
                    getActivity().startActivity(intent_health);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.zwwz_new:// 官方网站
                    Intent intent_web = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_web.putExtra("url", "http://www.vendor.example/");
                    intent_web.putExtra("title", getActivity().getResources().getString(R.string.zw_web));
                    getActivity().startActivity(intent_web);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.kjg_new:// 科技馆
                    Intent intent_ntEconomicOpe2 = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_ntEconomicOpe2.putExtra("url", "http://203.0.113.12:18090/vtour/tour.html");
                    intent_ntEconomicOpe2.putExtra("title",
                            "科技馆");
                    getActivity().startActivity(intent_ntEconomicOpe2);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.lq_new:
                    Intent intent_smailchange = new Intent(
                            getActivity(), MyChangeActivity.class);
                    getActivity().startActivity(intent_smailchange);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.lltj_new:// 流量统计
                    Intent intent_traffics = new Intent(
                            getActivity(), TrafficActivity.class);
                    startActivity(intent_traffics);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.icon_wlyp:// 网络云盘
                    // Only a CLOUD_DISK_FLAG value of 1 starts the request; any other value leaves
                    // the tap without effect. The page itself opens later, from getUrl's response
                    // handler.
                    if (Constant.getValue("CLOUD_DISK_FLAG", 0) == 1) {
                        getUrl();
                    }
                    break;
                case R.drawable.icon_setting:// 系统设置
                    // Same destination and title as the settings icon in onClick, so the tile and
                    // the icon behave alike.
                    FragmentUtil.navigateToInNewActivity(getActivity(), SettingFragment.class, "设置", null);
                    break;
                case R.drawable.qchc_new:// 清除缓存
                    Intent intent_qchc = new Intent(getActivity(), ClearCacheActivity.class);
                    getActivity().startActivity(intent_qchc);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    break;

                case R.drawable.qxmx_new:// 权限明细
                    Intent intent_njtraffic5 = new Intent(
                            getActivity(), AuthorityDetailActivity.class);
                    getActivity().startActivity(intent_njtraffic5);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.drawable.hyqd://签到
                    Intent intent_njtraffics = new Intent(
                            getActivity(), NewAppWebViewActivity.class);
                    // The sign-in address is C.NEW_BASE_URL, then a fixed path, then the current
                    // account's user id as the userid query parameter.
                    intent_njtraffics.putExtra("url", C.NEW_BASE_URL + "trueMoments/sign/?userid=" + MyApp.getInstance().getAccount().getUserid());
                    intent_njtraffics.putExtra("title", "签到");
                    getActivity().startActivity(intent_njtraffics);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.drawable.qj_new:// 全景

                    Intent intent_ntChildrenLib11 = new Intent(
                            getActivity(), WebViewActivity.class);
                    intent_ntChildrenLib11.putExtra("url", "http://720yun.com/t/e1123q88muf?pano_id=934586");
                    intent_ntChildrenLib11.putExtra("title",
                            getActivity().getResources().getString(R.string.qj));
                    getActivity().startActivity(intent_ntChildrenLib11);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

            }
        }
    };

    /**
     * Asks the server for the cloud disk page address and opens it in WebActivity. The request URL
     * is ApiUtil.CLOUD_DISK_URL with the account user name filled in by String.format. The answer
     * arrives asynchronously, so the fragment may already be detached when a handler runs.
     */
    private void getUrl() {
        OkHttpUtils.getInstance();
        OkHttpUtils
                .get()
                .url(String.format(ApiUtil.CLOUD_DISK_URL(), MyOAApp.getInstance()
                        .getAccount().getUserName()))
                .build()
                .execute(new MyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        // A response without a "url" key throws here. The catch shows the server
                        // error and no page opens.
                        try {
                            // If the fragment was detached before the response, getActivity is
                            // null and building or starting the intent throws, so control lands in
                            // the catch, where the null check skips the toast.
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("title", "网络云盘");
                            intent.putExtra(
                                    "urladdress",
                                    TextUtils.isEmpty(jsonObject.getString("url")) ? ""
                                            : jsonObject.getString("url"));
                            startActivity(intent);
                            // Uses the oa_push_left transition resources, unlike the push_left
                            // ones of the other tiles.
                            getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);

                        } catch (Exception e) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.oa_server_err,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        // The toast is only shown while attached, since a failed request can
                        // complete after the fragment has left its activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.oa_server_err,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }


    /**
     * Deletes depth first: a directory's entries are removed before the directory itself, because
     * File.delete removes a directory only when it is empty. A path that does not exist is left
     * alone, and the results of delete are ignored, so the method reports nothing either way.
     */
    public void deleteFile(File file) {
        if (file.exists()) {// 判断文件是否存在
            if (file.isFile()) {// 判断是否是文件
                file.delete();// 删除文件
            } else if (file.isDirectory()) {// 否则如果它是一个目录
                File[] files = file.listFiles();// 目录下所有的文件
                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                    deleteFile(files[i]);// 递归删除每个文件
                }
            }
            file.delete();// 删除文件夹
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids other than the two listed do nothing.
        switch (v.getId()) {
            case R.id.application_settings:// 设置
                FragmentUtil.navigateToInNewActivity(getActivity(), SettingFragment.class, "设置", null);
                break;
            case R.id.application_traffic:// 流量分析
                Intent intent_traffic = new Intent(getActivity(), TrafficActivity.class);
                startActivity(intent_traffic);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    /**
     * 判断某个apk是否已经安装
     */
    private boolean isAppInstalled(String uri) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that is turned into false; the GET_ACTIVITIES flag only widens the returned info, which
        // is discarded.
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
        // Runs the generated unbind, which sets applicationSettings and deleteBtn to null; the
        // EventBus handlers rely on deleteBtn being null to skip rebuilding a destroyed view.
        ButterKnife.unbind(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Covers the positions on both sides of the visible window: for firstVisibleItem 3,
        // visibleItemCount 4 and totalItemCount 10, the two calls cover positions 0 to 2 and 7 to
        // 9.
        recycleBitmapCaches(0, firstVisibleItem);
        recycleBitmapCaches(firstVisibleItem + visibleItemCount, totalItemCount);
    }

    /**
     * Walks the half-open range from fromPosition up to toPosition, decoding each tile's icon
     * resource into a bitmap and recycling that bitmap. An empty range such as 0 to 0 does
     * nothing, and toPosition must not exceed the size of barItems.
     */
    private void recycleBitmapCaches(int fromPosition, int toPosition) {
        int del = 0;
        Bitmap delBitmap = null;
        for (del = fromPosition; del < toPosition; del++) {
            delBitmap = BitmapFactory.decodeStream(getResources().openRawResource(barItems.get(del).getResIconId()));
            // decodeStream returns null when the resource cannot be decoded, so only bitmaps that
            // were actually created are recycled.
            if (delBitmap != null) {
                delBitmap.recycle();
            }
        }
    }

    /**
     * EventBus 主线程接受
     *
     * @param s
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ApplicationEvent s) {
        // Delivered on the main thread because initView touches views. Rebuilds the grid from
        // storage. Without a bound view, the next onCreateView rebuilds it instead.
        if (view == null || deleteBtn == null) {
            return;
        }
        initView(view);
    }

    /**
     * EventBus 主线程接受
     *
     * @param s
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ScreenEvent s) {
        // Same guard as the ApplicationEvent handler: a screen change rebuilds the grid only while
        // the view is bound, since the view field stays set after onDestroyView and only deleteBtn
        // shows the unbind.
        if (view == null || deleteBtn == null) {
            return;
        }
        initView(view);
    }
}
