/*
 * Shows a grid of office menu columns loaded from a server, with a header avatar image and a
 * pull-to-refresh scroll view, and routes each tapped column to a screen. onCreate clears the
 * ApiUtil column lists and registers with EventBus. initView then requests columns while the main
 * column list is empty, and onResume requests them again only while the grid is still empty.
 * Column taps arrive through onClick, which calls pick; pick dispatches on the item's numeric id
 * to fragments, a web activity, or open, which fetches a document and hands it to WordTool, after
 * a PDF download if needed. The avatar flow runs from a popup to the camera or gallery, then to a
 * crop activity, linked by request codes 3021, 3023 and 3022 in onActivityResult.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.DataRefreshEvent;
import cn.com.quarelor.ldbook.event.OAEvent;
import cn.com.quarelor.ldbook.gesturelock.fragment.GestureLockSettingFragment;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.ImageCropActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.MenuGridAdapter;
import cn.com.quarelor.oa.fragment.CloudFragment;
import cn.com.quarelor.oa.fragment.ContactFragment;
import cn.com.quarelor.oa.fragment.ContactListFragment;
import cn.com.quarelor.oa.fragment.DiaryFragment;
import cn.com.quarelor.oa.fragment.GloBalFragment;
import cn.com.quarelor.oa.fragment.MailMainFragament;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.fragment.ScheduleFragment;
import cn.com.quarelor.oa.fragment.TaskListFragment;
import cn.com.quarelor.oa.fragment.TaskNewFragment;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.LineGridView;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oalibrary.widgets.ScrollTextView;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XScrollView;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.core.OffLineDataUtil;
import org.apache.cordova.core.ProcessDBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Acts as the click listener for every grid cell, through gridAdapter1.setOnClickListener(this).
 * Each cell's tag is read back as the MenuItem it shows.
 */
public class OAFragment2 extends Fragment implements View.OnClickListener {


    /**
     * initView replaces the instance created in onCreate, so the adapter attached to grid1 is the
     * one from initView. Its getCount() == 0 is the test that onResume, requestColumns and
     * onUserEvent use for "columns not yet shown".
     */
    private MenuGridAdapter gridAdapter1;
    private GridView grid1;
    private ScrollTextView mqrqueeView;
    /**
     * Filled by requestNotification and read by toNotifyDetail and the marquee listener. It is
     * cleared and refilled only when a response holds at least one entry.
     */
    private List<NotifyModel> notifyList = new ArrayList<>();
    private TextView loadView;
    private PopupWindow popupWindow;
    /**
     * Reset to null on every non-cancelled result. It then holds the path of the picked or
     * captured image that is passed to the crop activity.
     */
    private String imagePath;
    private View popupWindowView;
    /**
     * Path of the file that is created before the camera starts and passed as EXTRA_OUTPUT.
     * onActivityResult reads it back when the camera returns no result intent.
     */
    private String tempImgPath;
    private ImageView zoomView;
    private TextView requestBtn;
    /**
     * Kept across the contacts permission request, so that onRequestPermissionsResult can open the
     * contact screen with the same title after the permission is granted.
     */
    private String currentTitle;
    private Dialog loadDialog;
    /**
     * Index into notifyList of the title the marquee shows. The change listener wraps it back to 0
     * at the end of the list.
     */
    private int scrollIndex;
    /**
     * Only ever set to true, by the requestPermission response. pick forwards it to the task
     * screen.
     */
    private boolean isShowDb;
    /**
     * Set when initView has already started a column request, so that the onResume following it
     * does not start a second one. onResume clears it, so later resumes check the grid again.
     */
    private boolean columnsRequestedInView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clearing both ApiUtil column lists means initView always finds the main column empty on
        // first creation and fetches fresh columns. The document key set here can later be
        // switched to "DOCUMENTS1" by requestPermission.
        super.onCreate(savedInstanceState);
        MyOAApp.getInstance().setDrawableId(R.drawable.loading);
        ApiUtil.getInstance().getMainColumn().clear();
        ApiUtil.getInstance().getBeginColumn().clear();
        MyOAApp.getInstance().setDocument("DOCUMENTS");
        // Paired with the unregister call in onDestroy. Registration must stay before any OAEvent
        // is posted, or onUserEvent will not receive it.
        EventBus.getDefault().register(this);
        gridAdapter1 = new MenuGridAdapter(getActivity());
        gridAdapter1.setLoadImage(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.oa_layout2, null);
        initView(view);
        // The gesture-lock entry is hidden. Its listener is attached anyway, and only fires if the
        // view is made visible again.
        view.findViewById(R.id.gesture_lock).setVisibility(View.GONE);
        view.findViewById(R.id.gesture_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), GestureLockSettingFragment.class, null);
            }
        });
        return view;
    }


    /**
     * Always fetches the main columns for the current OA user. When the configured APP_NAME
     * contains the given text and the grid is empty, it first fills the grid from the offline copy
     * stored for the same URL, so items appear before the network answers. A successful reply is
     * stored as the new offline copy and loaded into ApiUtil and the grid. A reply with success
     * false, a parse error or a network failure shows a toast and the retry button.
     */
    private void requestColumns() {
        // Requires MyOAApp to hold an account. The user id is URL-encoded, so characters such as
        // '&' or spaces cannot split the query string.
        String url = String.format(Constant.MAIN_COLUMN(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        // The cached copy is applied only while the grid is empty, so cached items are never added
        // on top of items already shown.
        if (Constant.getValue("APP_NAME").contains("高淳") && gridAdapter1.getCount() == 0) {
            String data = OffLineDataUtil.readDate(getActivity(), url);
            try {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jObj = new JSONObject(data);
                    if (jObj.getBoolean("success")) {
                        ApiUtil.getInstance().init(jObj);
                        initData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // The raw reply is saved before "success" is checked, so a reply with success
                // false also replaces the offline copy.
                OffLineDataUtil.saveDate(url, jsonObject.toString());
                try {
                    if (jsonObject.getBoolean("success")) {
                        ApiUtil.getInstance().init(jsonObject);
                        // DataRefreshEvent is posted right after ApiUtil is refilled, so
                        // subscribers read the new column data.
                        EventBus.getDefault().post(new DataRefreshEvent());
                        initData();
                    } else {
                        // The callback can arrive after the fragment has detached. With no
                        // activity there is nothing to toast on, and getResources would fail.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), getResources().getString(R.string.get_column_failoed), Toast.LENGTH_SHORT).show();
                        showRequestBtn();
                    }
                } catch (Exception e) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), getResources().getString(R.string.get_column_failoed), Toast.LENGTH_SHORT).show();
                    showRequestBtn();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                if (null == getActivity()) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.server_err, Toast.LENGTH_SHORT).show();
                showRequestBtn();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The adapter is expected to tag each cell with its MenuItem. Any other tag type makes
        // this cast throw.
        MenuItem item = (MenuItem) v.getTag();
        pick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED is skipped. Any other result code is processed, including custom
        // codes returned by the crop activity.
        if (resultCode != Activity.RESULT_CANCELED) {
            imagePath = null;
            switch (requestCode) {
                case 3021:
                case 3023:
                    if (data != null) {
                        Uri uri = data.getData();
                        // A result that carries the "drawFlag" extra uses the URI text as the path
                        // unchanged, with no file or content resolution.
                        if (data.getBooleanExtra("drawFlag", false)) {
                            imagePath = uri.toString();
                        } else {
                            final String start = "file:///";
                            if (uri == null) {
                                return;
                            }
                            if (uri.toString().startsWith(start)) {
                                imagePath = uri.toString().substring(start.length());
                            } else {
                                imagePath = Uri2Path.getImageAbsolutePath(getActivity(), uri);
                            }
                        }
                    } else {
                        // The camera, started with EXTRA_OUTPUT, returned no intent, so the photo
                        // is in tempImgPath. It is decoded and written back in place as JPEG at
                        // quality 100. Any failure is ignored and the raw file is still sent to
                        // cropping.
                        try {
                            imagePath = tempImgPath;
                            Bitmap bitmap = Utils.decodeFile(imagePath);
                            if (bitmap != null) {
                                OutputStream os = new FileOutputStream(imagePath);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                os.flush();
                                os.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (null != imagePath) {
                        Intent intent = new Intent(getActivity(), ImageCropActivity.class);
                        intent.putExtra("file", imagePath);
                        // The crop activity receives the path in the "file" extra. Its result
                        // comes back here as 3022.
                        startActivityForResult(intent, 3022);
                    }
                    break;
                case 3022:
                    // The cropped avatar is looked up by the MD5 of the OA user id, the same key
                    // initView uses to show the header image.
                    String avatarFile = FileUtil.getAvatar(Md5.encode(MyOAApp.getInstance().getAccount().getUserId()));
                    if (!TextUtils.isEmpty(avatarFile))
                        zoomView.setImageBitmap(BitmapFactory.decodeFile(avatarFile));
                    break;
            }
        }
    }


    /**
     * Builds a full-screen, focusable popup with three buttons, each with its own
     * ButtonOnClickListener. Setting a background drawable is what lets a PopupWindow close on an
     * outside touch or the back key.
     */
    private void toChooseBg() {
        popupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.pick_window, null);
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        popupWindowView.findViewById(R.id.button1).setOnClickListener(new ButtonOnClickListener());
        popupWindowView.findViewById(R.id.button2).setOnClickListener(new ButtonOnClickListener());
        popupWindowView.findViewById(R.id.button3).setOnClickListener(new ButtonOnClickListener());
        popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
    }

    private void toNotifyDetail(int position) {
        // Only an empty list is guarded. The position must still lie within notifyList, or get
        // throws.
        if (notifyList.size() != 0) {
            Bundle bundle = new Bundle();
            // Records the id in OACache, the same cache that requestNotification fills for items
            // the server reports as read.
            OACache.getInstance().addCache(notifyList.get(position).getNid());
            bundle.putSerializable("model", notifyList.get(position));
            FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class, bundle);
        }
    }

    /**
     * Fetches unread counts for the grid cells. The text form of "success" must equal "true".
     * Parse errors and network failures are ignored, so the previous counts stay shown.
     */
    private void requestColumnCount() {
        String url = String.format(Constant.MAIN_UNREAD(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if ("true".equals(obj.getString("success"))) {
                        gridAdapter1.initColumnCount(obj.getJSONArray("data"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // First show: initView has started a request and set the flag, so this call is skipped and
        // the flag is cleared. A later resume with an empty grid, for example after a failed
        // request, requests again. Unread counts are fetched on every resume.
        if (gridAdapter1.getCount() == 0 && !columnsRequestedInView)
            requestColumns();
        columnsRequestedInView = false;
        requestColumnCount();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every read mark kept in OACache, so read state does not outlive this fragment.
        // Unregistering matches the register call in onCreate.
        OACache.getInstance().clearAll();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binds the retry button, the loading view, the pull-to-refresh view, the header image and the
     * column grid. It starts the column request when ApiUtil has no main columns, then runs
     * requestPermission.
     */
    private void initView(View rootView) {
        requestBtn = (TextView) rootView.findViewById(R.id.request);
        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBtn.setVisibility(View.GONE);
                // onUserEvent does not read its argument, so null is passed to rerun the account
                // and column loading.
                onUserEvent(null);
            }
        });
        initLoadImg((TextView) rootView.findViewById(R.id.load));
        final XScrollView scrollView = (XScrollView) rootView.findViewById(R.id.pullView);
        scrollView.setView(LayoutInflater.from(getActivity()).inflate(R.layout.oa_layout_child, null, false));
        scrollView.setPullLoadEnable(false);
        scrollView.setIXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onRefresh() {
                // Columns are requested at once. The unread counts follow 500 ms later, together
                // with stopping the refresh indicator, without waiting for the column reply.
                requestColumns();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        requestColumnCount();
                        scrollView.stopRefresh();
                        scrollView.setRefreshTime(Utils.getTime());
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {

            }
        });
        int mScreenWidth = Utils.getScreenWidth(getActivity());
        zoomView = (ImageView) rootView.findViewById(cn.com.quarelor.oa.R.id.iv_zoom);
        zoomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The avatar file is shown only when an OA account with a user id exists and the file is
        // found. Otherwise the default profile background is loaded by resource name.
        if (null != MyOAApp.getInstance().getAccount() && !TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
            String avatarFile = FileUtil.getAvatar(Md5.encode(MyOAApp.getInstance().getAccount().getUserId()));
            if (!TextUtils.isEmpty(avatarFile))
                zoomView.setImageBitmap(BitmapFactory.decodeFile(avatarFile));
            else
                zoomView.setImageResource(getResources().getIdentifier("oa_ic_img_profile_bg", "drawable", getActivity().getPackageName()));
        } else {
            zoomView.setImageResource(getResources().getIdentifier("oa_ic_img_profile_bg", "drawable", getActivity().getPackageName()));
        }
        // The header keeps a fixed aspect ratio. For a 1080-pixel-wide screen the height is
        // (int)(1080 × 0.376) = 406 pixels. These params replace the ones set a few lines above.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth * 0.376f));
        zoomView.setLayoutParams(layoutParams);

        grid1 = (GridView) rootView.findViewById(R.id.level_2);
        grid1.setNumColumns(4);
        gridAdapter1 = new MenuGridAdapter(getActivity());
        gridAdapter1.setLoadImage(true);
        grid1.setAdapter(gridAdapter1);
        grid1.setFocusable(false);
        gridAdapter1.setOnClickListener(this);
        // GRIDTYPE 1 shows the title and divider with zero spacing between cells. Any other value
        // hides the grid lines and adds 20 dp padding on the left, top and right, with 55 dp
        // columns. That branch casts grid1, so level_2 must be a LineGridView.
        if (Constant.getValue("GRIDTYPE", 0) == 1) {
            TextView title = (TextView) scrollView.findViewById(com.facebook.stetho.R.id.title);
            title.setVisibility(View.VISIBLE);
            View line = scrollView.findViewById(R.id.line);
            line.setVisibility(View.VISIBLE);
            grid1.setVerticalSpacing(0);
            grid1.setHorizontalSpacing(0);
        } else {
            int padding = Utils.convertDIP2PX(getActivity(), 20);
            ((LineGridView) grid1).setShow_line(false);
            grid1.setPadding(padding, padding, padding, 0);
            grid1.setColumnWidth(Utils.convertDIP2PX(getActivity(), 55));
        }
        // Always true on the first view after onCreate, because onCreate cleared the list. The
        // flag tells the onResume that follows not to repeat this request.
        if (ApiUtil.getInstance().getMainColumn() == null || ApiUtil.getInstance().getMainColumn().size() == 0) {
            requestColumns();
            columnsRequestedInView = true;
        }
        requestPermission();
    }

    /**
     * Runs only when TASK_RECV is 1. A "status" of "exist" switches the document key to
     * "DOCUMENTS1", and an "isShowDb" of "true" enables the flag passed to the task screen.
     * Because getString throws on a missing key, a reply without "status" stops before "isShowDb"
     * is read.
     */
    private void requestPermission() {
        if (Constant.getValue("TASK_RECV", 0) == 1) {
            OkHttpUtils.getInstance();
            OkHttpUtils.get().url(String.format(
                    ApiUtil.getInstance().HAD_RECV_URL_GC(),
                    MyOAApp.getInstance().getAccount().getUserId())).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        if ("exist".equals(obj.getString("status"))) {
                            MyOAApp.getInstance().setDocument("DOCUMENTS1");
                        }
                        if ("true".equals(obj.getString("isShowDb"))) {
                            isShowDb = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    if (null != getActivity()) {
                        LogUtil.showToast(getString(R.string.oa_server_err));
                    }
                }
            });
        }
    }

    /**
     * Copies the current main column list from ApiUtil into the adapter and redraws the grid.
     */
    private void initData() {
        List<MenuItem> menus1 = new ArrayList<>();
        menus1.addAll(ApiUtil.getInstance().getMainColumn());
        gridAdapter1.addAll(menus1);
        gridAdapter1.notifyDataSetChanged();
    }

    /**
     * Builds the notification list body, with every value as a string, for example
     * {"columnId":"0","pageNum":"0","userId":"7"}. Any exception, such as a missing account, makes
     * it return null.
     */
    private String getPostEntity() {
        String s = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("columnId", "0");
            jobj.put("pageNum", String.valueOf(0));
            jobj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            s = jobj.toString();
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Expects a JSON array whose first object holds a "data" array of notifications. An empty
     * array returns early and keeps the old list and marquee.
     */
    private void requestNotification() {
        OkHttpUtils.getInstance();
        OkHttpUtils
                .postString()
                .url(ApiUtil.getInstance().NOTIFY_LIST_URL())
                .content(this.getPostEntity())
                .build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray data) {
                try {
                    JSONArray jsonArray = data.getJSONObject(0).getJSONArray("data");
                    int len = jsonArray.length();
                    if (jsonArray.length() == 0) {
                        return;
                    }
                    // The list is cleared before parsing. If an entry lacks one of the keys read
                    // below, the exception leaves only the entries parsed before it.
                    notifyList.clear();
                    scrollIndex = 0;
                    for (int i = 0; i < len; i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        NotifyModel model = new NotifyModel();
                        model.setTitle(item.getString("title"));
                        model.setNid(item.getString("id"));
                        model.setTime(item.getString("date"));
                        model.setAuthor(item.getString("author"));
                        model.setIsRead(item.getInt("isRead"));
                        // Items the server reports as read (isRead 1) are marked in OACache at
                        // load time.
                        if (model.getIsRead() == 1) {
                            OACache.getInstance().addCache(model.getNid());
                        }
                        notifyList.add(model);
                    }
                    // The marquee starts on the first title. Each change advances scrollIndex and
                    // wraps it, so with 3 items it shows 0, 1, 2, 0.
                    mqrqueeView.restartMarqueen(notifyList.get(0).getTitle());
                    mqrqueeView.setChangeListener(new ScrollTextView.ChangeListener() {
                        @Override
                        public void change() {
                            scrollIndex = scrollIndex + 1;
                            if (scrollIndex >= notifyList.size())
                                scrollIndex = 0;
                            mqrqueeView.setText(notifyList.get(scrollIndex).getTitle(), TextView.BufferType.NORMAL);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }
        });
    }

    public void pick(MenuItem item) {
        // For the "elyg" customization, an item with an empty link, or a link containing "null",
        // shows a toast and opens nothing.
        if ("elyg".equals(MyApp.getInstance().getCustomizedID())) {
            if (TextUtils.isEmpty(item.getLinkUrl()) || item.getLinkUrl().contains("null")) {
                ToastUtil.showMessage(getActivity(), "正在建设中");
                return;
            }
        }
        // The item id must be numeric, or parseInt throws. Ids not listed below open their link
        // unchanged in WebActivity.
        switch (Integer.parseInt(item.getId())) {
            case 0:
                open(item);
                break;
            case 1:
                Bundle taskBundle = new Bundle();
                taskBundle.putBoolean("isShowDb", isShowDb);
                taskBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), TaskNewFragment.class, taskBundle);
                break;
            case 2:
                Bundle notifyBundle = new Bundle();
                notifyBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), NotifyFragment.class, notifyBundle);
                break;
            case 5:
                Bundle dBundle = new Bundle();
                dBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), DiaryFragment.class, dBundle);
                break;
            case 6:
                Bundle schudeleBundle = new Bundle();
                schudeleBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleFragment.class, schudeleBundle);
                break;
            case 7:
                // CONTACT_MODEL 1 opens the contact list with a fixed title and type 0. Otherwise,
                // on Android 6.0 and later, WRITE_CONTACTS must be granted first. The title is
                // stored in currentTitle before the request so onRequestPermissionsResult (code
                // 1003) can finish the navigation.
                if (Constant.getValue("CONTACT_MODEL", 0) == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "通讯录");
                    bundle.putInt("type", 0);
                    bundle.putBoolean("model", true);
                    FragmentUtil.navigateToInNewActivity(getActivity(), ContactListFragment.class, bundle);
                } else {
                    this.currentTitle = item.getTitle();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = new String[]{Manifest.permission.WRITE_CONTACTS};
                        for (String str : permissions) {
                            if (getActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                                //申请权限
                                LogUtil.showToast("请先开启通讯录权限!");
                                requestPermissions(permissions, 1003);
                                return;
                            }
                        }
                    }
                    Bundle contactBundle = new Bundle();
                    contactBundle.putString("title", currentTitle);
                    FragmentUtil.navigateToInNewActivity(getActivity(), ContactFragment.class, contactBundle);
                }

                break;
            case 8:
                // When APP_NAME contains the given text, the cloud screen also gets type 1 and
                // folder id "1". Otherwise it gets only the title.
                if (Constant.getValue("APP_NAME").contains("高淳")) {
                    Bundle cloudBundle = new Bundle();
                    cloudBundle.putString("title", item.getTitle());
                    cloudBundle.putInt("type", 1);
                    cloudBundle.putString("folderId", "1");
                    FragmentUtil.navigateToInNewActivity(getActivity(), CloudFragment.class, cloudBundle);
                } else {
                    Bundle cloudBundle = new Bundle();
                    cloudBundle.putString("title", item.getTitle());
                    FragmentUtil.navigateToInNewActivity(getActivity(), CloudFragment.class, cloudBundle);
                }
                break;
            case 40:
                this.getStartItems(item);
                break;
            case 42:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
                String title = item.getTitle();
                String url = item.getLinkUrl();
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", title);
                // The user id from MyApp's account is appended with the right separator. For
                // example, "list" becomes "list?userId=7" and "list?a=1" becomes
                // "list?a=1&userId=7".
                url += (url.contains("?") ? "&" : "?") + "userId=" + MyApp.getInstance().getAccount().getUserid();
                intent.putExtra("urladdress", url);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                break;
            case 48:
                Bundle mailBundle = new Bundle();
                mailBundle.putString("title", item.getTitle());
                // With MAIL_TYPE 1, the adapter's count map must hold an entry for this id,
                // because a missing entry would unbox null.
                if (Constant.getValue("MAIL_TYPE", 0) == 1)
                    mailBundle.putInt("mail_count", gridAdapter1.getStrCountIndex().get(item.getId()));
                FragmentUtil.navigateToInNewActivity(getActivity(), MailMainFragament.class, mailBundle);
                break;
            case 55:
                Bundle bundle = new Bundle();
                bundle.putString("linkUrl", item.getLinkUrl());
                bundle.putString("title",item.getTitle());
                FragmentUtil.navigateToInWebviewActivity(getActivity(), GloBalFragment.class, bundle);
                break;
            case 58:
                Bundle allBundle = new Bundle();
                allBundle.putString("title", item.getTitle());
                // The two task-list entries share one fragment and differ only in the type passed:
                // 15 here and 3 for id 59.
                allBundle.putInt("type", 15);
                FragmentUtil.navigateToInNewActivity(getActivity(), TaskListFragment.class, allBundle);
                break;
            case 59:
                Bundle favBundle = new Bundle();
                favBundle.putString("title", item.getTitle());
                favBundle.putInt("type", 3);
                FragmentUtil.navigateToInNewActivity(getActivity(), TaskListFragment.class, favBundle);
                break;
            case 64:
                Bundle infoBundle = new Bundle();
                infoBundle.putString("title", item.getTitle());
                infoBundle.putString("type", "xxzx");
                FragmentUtil.navigateToInNewActivity(getActivity(), NotifyFragment.class, infoBundle);
                break;
            default:
                Intent in = new Intent(getActivity(), WebActivity.class);
                in.putExtra("title", item.getTitle());
                in.putExtra("urladdress", item.getLinkUrl());
                startActivity(in);
                getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                break;
        }
    }

    /**
     * Fetches the sub-items behind a column and lists them in a dialog. Choosing one passes it to
     * open. The loading view stays visible until a reply or failure arrives.
     */
    private void getStartItems(final MenuItem item) {
        showLoadImg();
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(item.getLinkUrl()).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                dismissLoadImg();
                try {
                    final List<MenuItem> models = parseBeginItems(jsonObject.getJSONArray("columns"));
                    new TwDialogBuilder(getActivity()).setTitle(item.getTitle()).setImageItems(models, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // models is final and not changed after parsing, so which indexes the
                            // same list the dialog shows.
                            open(models.get(which));
                        }
                    }).create().show();

                } catch (Exception e) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                dismissLoadImg();
                Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();

            }

        });
    }

    /**
     * Maps each column object to a MenuItem. Missing keys give "" or 0 through the opt methods.
     * The icon is the FUNCTIONS1 base value followed by "photopath". No id is set, so these items
     * are meant for open rather than pick.
     */
    private List<MenuItem> parseBeginItems(JSONArray columns) throws JSONException {
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < columns.length(); i++) {
            JSONObject obj = columns.getJSONObject(i);
            MenuItem item = new MenuItem();
            item.setLinkUrl(obj.optString("actionurl"));
            item.setIndex(obj.optInt("index"));
            item.setTitle(obj.optString("name"));
            item.setIcon(Constant.getValue("FUNCTIONS1") + obj.optString("photopath"));
            items.add(item);
        }
        return items;
    }

    /**
     * Fetches a document's flow data with a blocking progress dialog. With an empty "pdfurl" it
     * goes straight to WordTool. Otherwise it uses the local copy if one exists, or downloads the
     * PDF first, then calls the five-argument WordTool method.
     */
    private void open(final MenuItem item) {
        loadDialog = new ProcessDBuilder(getActivity()).setNormalRotate().create();
        loadDialog.show();
        OkHttpUtils.getInstance();
        // The link must already carry a query string, because userId and jsonType are appended
        // with '&'. The link is not part of the format pattern, so any '%' in it is kept as it
        // is.
        OkHttpUtils.get().url(item.getLinkUrl() + String.format("&userId=%s&jsonType=new",
                URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()))).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    // The dialog is dismissed first, so a missing "flowInfo" or "pdfurl" key ends
                    // with an error toast and no dialog left showing.
                    loadDialog.dismiss();
                    JSONObject flowObj = jsonObject.getJSONObject("flowInfo");
                    String pdfUrl = jsonObject.getString("pdfurl");
                    if (TextUtils.isEmpty(pdfUrl)) {
                        WordTool.turntoWorkPard(getActivity(), item.getTitle(), flowObj, jsonObject.toString());
                    } else {
                        // The file name is the text after the last '/', so "a/b/c.pdf" gives
                        // "c.pdf". With no '/', lastIndexOf returns -1 and the whole string is
                        // used.
                        String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1, pdfUrl.length());
                        File file = new File(FileUtil.getBasePath(), fileName);
                        if (file.exists()) {
                            WordTool.turntoWorkPard(getActivity(), item.getTitle(), flowObj, jsonObject.toString(), "");
                        } else {
                            downloadPdf(pdfUrl, flowObj, item.getTitle(), jsonObject.toString());
                        }
                    }
                } catch (Exception e) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                loadDialog.dismiss();
                Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Passes the URL to the download dialog as file type 2. When the download finishes, WordTool
     * is called with the same arguments as the branch for an existing local copy.
     */
    private void downloadPdf(String url, final JSONObject flowJson, final String title, final String result) {
        FileItem fileItem = new FileItem();
        fileItem.setPath(url);
        fileItem.setFileType(2);
        new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {
            @Override
            public void downloadFinish(FileItem fileItem) {
                WordTool.turntoWorkPard(getActivity(), title, flowJson, result, "");
            }
        }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
    }

    /**
     * Keeps the view for showLoadImg and dismissLoadImg and shows an animated GIF above its text.
     * If the GIF cannot be built, the same resource id is set as a static drawable.
     */
    public void initLoadImg(TextView loadView) {
        try {
            this.loadView = loadView;
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.loading);
            loadView.setCompoundDrawablesWithIntrinsicBounds(null, gifDrawable, null, null);
        } catch (Exception e) {
            loadView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);
        }
    }

    public void showLoadImg() {
        // Null until initLoadImg runs, so a call before initView is ignored.
        if (null != loadView) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadImg() {
        if (null != loadView) {
            loadView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives OAEvent on the main thread and is also called directly with null by the retry
     * button. With REQUEST_OA_ID 1 and no OA user id yet, it fetches the OA id by login name,
     * stores a PersonModel built from it and the MyApp account, then loads columns. If an OA user
     * id already exists, it only sends the refresh broadcast.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(OAEvent event) {
        if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
            if (null != MyOAApp.getInstance().getAccount() && !TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
                // getActivity must be non-null here, since this runs without a detach check.
                getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
            } else {
                showLoadImg();
                OkHttpUtils.getInstance();
                OkHttpUtils.get().url(String.format(Constant.REQUEST_OA_ID, MyApp.getInstance().getAccount().getUsername())).build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        dismissLoadImg();
                        try {
                            JSONObject obj = new JSONObject(s);
                            if (obj.has("status") && "success".equals(obj.getString("status"))) {
                                PersonModel model = new PersonModel();
                                model.setUserId(obj.getString("oaId"));
                                model.setRealName(MyApp.getInstance().getAccount().getName());
                                model.setUserName(MyApp.getInstance().getAccount().getUsername());
                                MyOAApp.getInstance().setAccount(model);
                                requestColumns();
                            } else {
                                if (null == getActivity()) return;
                                showRequestBtn();
                                Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            if (null == getActivity()) return;
                            showRequestBtn();
                            Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        dismissLoadImg();
                        if (null == getActivity()) return;
                        Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
                        showRequestBtn();
                    }
                });
            }
        } else {
            // This branch requires MyOAApp to hold an account. An account without a real name is
            // replaced with one copied from MyApp's account before any request uses it.
            if (TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getRealName())) {
                PersonModel model = new PersonModel();
                model.setUserId(MyApp.getInstance().getAccount().getUserid());
                model.setRealName(MyApp.getInstance().getAccount().getName());
                model.setUserName(MyApp.getInstance().getAccount().getUsername());
                MyOAApp.getInstance().setAccount(model);
            }
            // An empty grid triggers a column load. A filled grid only sends the refresh
            // broadcast.
            if (gridAdapter1.getCount() == 0)
                requestColumns();
            else
                getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
        }
    }

    private void showRequestBtn() {
        // Requires initView to have set requestBtn.
        requestBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the three popup buttons: camera (3023), gallery (3021) and cancel. The popup is
     * dismissed after each choice.
     */
    private class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1:
                    Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    picIntent.putExtra("android.intent.extra.videoQuality", 1);
                    tempImgPath = FileUtil.tempPicPath();
                    File photo = new File(tempImgPath);
                    try {
                        // The empty target file is created before the camera starts, so the
                        // EXTRA_OUTPUT URI points at an existing file. onActivityResult later
                        // reads it through tempImgPath.
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    startActivityForResult(picIntent, 3023);
                    popupWindow.dismiss();
                    break;
                case R.id.button2:
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3021);
                    popupWindow.dismiss();
                    break;
                case R.id.button3:
                    popupWindow.dismiss();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1002 reloads columns whenever any result arrives, granted or not. Codes 1003 and
        // 1001 act only when the first permission is granted.
        if (grantResults.length > 0 && requestCode == 1002) {
            requestColumns();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1003) {
            Bundle contactBundle = new Bundle();
            contactBundle.putString("title", currentTitle);
            FragmentUtil.navigateToInNewActivity(getActivity(), ContactFragment.class, contactBundle);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1001) {
            //激活相机
            Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            picIntent.putExtra("android.intent.extra.videoQuality", 1);
            tempImgPath = FileUtil.tempPicPath();
            File photo = new File(tempImgPath);
            try {
                photo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(picIntent, 3023);
            // This path needs popupWindow to exist, that is, toChooseBg must have run before the
            // 1001 request.
            popupWindow.dismiss();
        }

    }
}
