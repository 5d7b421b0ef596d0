/*
 * Builds the OA home screen: a pull-to-zoom header with an avatar background and a scrolling
 * notice marquee, a grid of menu columns, and a tabbed task list whose tabs carry counts. onCreate
 * creates the task adapter and wires its row buttons. onCreateView runs init, which calls
 * initView; initView asks the server for the columns and chooses a tab configuration, then
 * initSegBar fills the parallel arrays documentTitles, documentIcons and types through initValues
 * and loads the first tab. The fragment shares the loadDialog spinner, the taskSegment control and
 * the tab arrays across many HTTP callbacks. A broadcast caught by refreshReceiver reloads
 * whichever tab is selected, and that is how read, retrieve and receive actions refresh the list.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.HomeNumEvent;
import cn.com.quarelor.ldbook.event.OAEvent;
import cn.com.quarelor.ldbook.gesturelock.fragment.GestureLockSettingFragment;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.ImageCropActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.adapter.MenuGridAdapter;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.fragment.BqFragment;
import cn.com.quarelor.oa.fragment.CloudFragment;
import cn.com.quarelor.oa.fragment.ContactFragment;
import cn.com.quarelor.oa.fragment.GloBalFragment;
import cn.com.quarelor.oa.fragment.MailDetailFragment;
import cn.com.quarelor.oa.fragment.MailMainFragament;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.fragment.ScheduleFragment;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oalibrary.widgets.ScrollTextView;
import cn.com.quarelor.word.util.LogUtil;

import com.activeandroid.util.SQLiteUtils;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.cordova.core.ProcessDBuilder;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Holds two registrations for its lifetime: the EventBus subscription made in onCreate and the
 * refresh receiver registered in init. onDestroy releases both. The onItemClick required by the
 * interface does nothing, and the list and grid use their own anonymous listeners.
 */
public class OAFragment1 extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Arrays indexed by tab position. initValues fills titles, icons and types from one
     * configuration entry per tab, and initSegBar sizes taskNum to the same length. A tab index
     * therefore maps to its server type through types[index] and to its badge count through
     * taskNum[index].
     */
    private String[] documentTitles;
    private int[] documentIcons,taskNum,types;
    /**
     * Unread conversation total counted from the local database on a worker thread in
     * requestTodoCount. getNum reads it later on the UI thread and adds it to the type-0 task
     * count for the launcher badge.
     */
    private int totleUnread;
    /**
     * Stays null until initSegBar runs, and that can happen only after an HTTP reply when the
     * TASK_RECV flag is on. Every callback that reads the selected tab must therefore tolerate a
     * null value or run after setup.
     */
    private CustomSegment taskSegment;
    private TaskCenterAdapter taskAdapter;
    private MenuGridAdapter gridAdapter1;
    private ListView todoList;
    private GridView grid1;
    private ScrollTextView mqrqueeView;

    private View noPermissionView;
    private TextView requestBtn;
    /**
     * Spinner shared by requestTaskList and open. requestTaskList reuses it while it is showing,
     * so quick tab switches do not stack several dialogs.
     */
    private Dialog loadDialog;
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Reloads the currently selected tab when the REFRESH_LISTVIEW broadcast arrives; doRead and
     * onUserEvent send that broadcast. The null check covers broadcasts that arrive before
     * initSegBar has built the segment control.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           if(taskSegment != null) {
               int index = taskSegment.getLastItem();
               requestTaskList(types[index]);
           }
        }
    };

    /**
     * imagePath is the picture handed to the crop screen. tempImgPath is the file the camera
     * writes into; it is set before the camera starts and read back when the result has no data.
     * currentTitle keeps the contacts menu title so the screen can still open after the permission
     * prompt returns.
     */
    private String imagePath, tempImgPath, currentTitle;
    private ImageView zoomView;
    private TextView loadView;
    /**
     * Notices behind the header marquee. scrollIndex is the position of the title now shown, so a
     * tap on the marquee opens the matching notice.
     */
    private List<NotifyModel> notifyList = new ArrayList<>();
    private PullToZoomScrollViewEx scrollView;
    private int scrollIndex;

    /**
     * Turns the dataArr of the list for type -1 into TaskModel rows: a missing content becomes an
     * empty post name, the time is blank, and detailArr is kept as a JSON string for BqFragment to
     * read when the row is clicked. A missing title or detailArr throws and stops the parse before
     * addAll, so nothing from that reply is added.
     */
    private void parseBQData(JSONArray result,int type) throws Exception {
        List<TaskModel> datalist = new ArrayList<>();
        for (int i = 0, len = result.length(); i < len; i++) {
            JSONObject item = result.getJSONObject(i);
            TaskModel model = new TaskModel();
            model.setType(type);
            model.setTitle(item.getString("title"));
            model.setPostName(item.has("content") ? item.getString("content"):"");
            model.setTime("");
            model.setCommentJson(item.getJSONArray("detailArr").toString());
            datalist.add(model);
        }
        taskAdapter.addAll(datalist);
        taskAdapter.notifyDataSetChanged();
    }

    private void requestTaskList(final int type) {
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = new ProcessDBuilder(getActivity()).setNormalRotate().create();
            loadDialog.show();
        }
        if (type == -1) {
            // The single format placeholder receives the user id with "&column=0" joined to it, so
            // the column parameter travels inside the same substitution.
            String url = String.format(ApiUtil.getInstance().getBQList(),
                    MyOAApp.getInstance().getAccount().getUserId()+"&column=0");
            OkHttpUtils.getInstance();
            OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject array) {
                    try {
                        loadDialog.dismiss();
                        parseBQData(array.getJSONArray("dataArr"),type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable throwable) {
                    // Clears the rows on failure so rows from the previously selected tab do not
                    // stay visible under this tab.
                    loadDialog.dismiss();
                    taskAdapter.clear();
                    taskAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Refreshes the type-0 count and the launcher badge on every non-(-1) tab load,
            // whichever tab is selected; any exception is dropped so a count problem cannot stop
            // the list request.
            try {
                requestTodoCount(0);
            } catch (Exception e) {
            }
            String url = ApiUtil.getInstance().getMainTodoList();
            try {
                // The server receives every value as a string. pagesize 10 limits the home list to
                // a first page, and the footer row opens TaskCenterActivity for the full list.
                JSONObject requestData = new JSONObject();
                requestData.put("column", "0");
                requestData.put("type", String.valueOf(type));
                requestData.put("pagesize", "10");
                requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                requestData.put("deptInfoDic", "phDepSty");
                new StringEntity(requestData.toString());
                OkHttpUtils.getInstance();
                OkHttpUtils.postString().url(url).content(requestData.toString()).build().execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        super.onSuccess(jsonArray);
                        try {
                            loadDialog.dismiss();
                            parseTaskData(jsonArray,type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        loadDialog.dismiss();
                        super.onFailure(throwable);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Leaves the parsing of the JSON array to the adapter, which knows the row format for each
     * type, then appends the rows and redraws.
     */
    private void parseTaskData(JSONArray result, int type) throws Exception {
        List<TaskModel> datalist = taskAdapter.parseTaskData(result, type);
        taskAdapter.addAll(datalist);
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles a row's favourite state: the model's current isFav picks the cancel or the add
     * endpoint. Only the reply "1" counts as a successful cancel and only "2" as a successful add.
     * On success the flag is flipped in place and the list is redrawn without reloading it from
     * the server.
     */
    private void favAction(final TaskModel model) {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("instanceId", model.getInstanceId());
            requestData.put("workFlowId", model.getWorkFlowId());
            requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            new StringEntity(requestData.toString());
            if (model.isFav()) {
                OkHttpUtils.getInstance();
                OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(requestData.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        // The reply can arrive after the fragment is detached, and getResources
                        // would then throw, so toasts and updates run only while an activity is
                        // attached.
                        if (getActivity() != null) {
                            if ("1".equals(s)) {
                                Utils.showToast(getResources().getString(R.string.fav_canceled), getActivity());
                                model.setIsFav(false);
                                taskAdapter.notifyDataSetChanged();
                            } else {
                                Utils.showToast(getResources().getString(R.string.fav_canceled_failed), getActivity());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                    }
                });
            } else {
                OkHttpUtils.getInstance();
                OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(requestData.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        if (getActivity() != null) {
                            if ("2".equals(s)) {
                                Utils.showToast(getResources().getString(R.string.faved), getActivity());
                                model.setIsFav(true);
                                taskAdapter.notifyDataSetChanged();
                            } else {
                                Utils.showToast(getResources().getString(R.string.fav_failed), getActivity());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the cached column lists in ApiUtil so initView finds them empty and fetches fresh
     * columns for this instance. The EventBus registration here is paired with the unregister call
     * in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyOAApp.getInstance().setDrawableId(R.drawable.loading);
        ApiUtil.getInstance().getMainColumn().clear();
        ApiUtil.getInstance().getBeginColumn().clear();
        EventBus.getDefault().register(this);
        taskAdapter = new TaskCenterAdapter(getActivity());
        // Each of the three row-button listeners expects the clicked view's tag to hold that row's
        // TaskModel.
        taskAdapter.setFavListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskModel model = (TaskModel) v.getTag();
                favAction(model);
            }
        });
        taskAdapter.setGetBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskModel todoObj = (TaskModel) v.getTag();
                // A force-back flag of "1" selects the force-back request, keyed by the
                // now-process id. Any other value uses the ordinary retrieve request, which needs
                // a step index.
                if ("1".equals(todoObj.getIsForceBack())) {
                    toForceBack(todoObj);
                } else {
                    toGetBack(todoObj);
                }
            }
        });
        taskAdapter.setStatusListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskModel model = (TaskModel) view.getTag();
                if (model != null) {
                    if(8 == model.getType()) {
                        recvTask(model);
                    } else if(9 == model.getType()) {
                        showMore(model);
                    }
                }
            }
        });
    }

    /**
     * Reads a JSON array stored under the given key and resolves each entry's title and icon names
     * by reflection on the string and drawable resource classes. For example, an entry with type
     * "3" yields types[i] = 3, and its title name becomes the localized string with that resource
     * name. An unknown resource name or bad JSON is caught and printed, leaving the rest of the
     * arrays at their defaults.
     */
    private void initValues(String documents) {
        String arrayString = Constant.getValue(documents);
        try {
            JSONArray array = new JSONArray(arrayString);
            int tabSize = array.length();
            documentTitles = new String[tabSize];
            documentIcons = new int[tabSize];
            types = new int[tabSize];
            for (int i = 0; i < tabSize; i++) {
                JSONObject obj = array.getJSONObject(i);
                // For a static field the object passed to getInt is ignored, so passing the Field
                // itself still returns the resource id.
                Field field = Class.forName("cn.com.quarelor.oa.R$string").getField(obj.getString("title"));
                documentTitles[i] = getString(field.getInt(field));
                field = Class.forName("cn.com.quarelor.oa.R$drawable").getField(obj.getString("icon"));
                documentIcons[i] = field.getInt(field);
                types[i] = Integer.parseInt(obj.getString("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. init then builds every sub-view and registers the refresh
        // receiver before the view is returned.
        View view = inflater.inflate(R.layout.oa_layout, null);
        init(view);
        // Hides the gesture-lock entry when the app name contains that place name. The click
        // listener is still attached but cannot be reached while the view is gone.
        if(getString(cn.com.quarelor.oa.R.string.app_name).contains("南京")) {
            view.findViewById(cn.com.quarelor.ntrsj.R.id.gesture_lock).setVisibility(View.GONE);
        }
        view.findViewById(cn.com.quarelor.ntrsj.R.id.gesture_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(), GestureLockSettingFragment.class, null);
            }
        });
        return view;
    }

    /**
     * 获取待办数
     */
    private void requestTodoCount(final int type) {
        // For type 0 the local unread conversation total is counted first, so getNum can add it to
        // the badge. Other types go straight to the server count.
        if(type == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A database query, so it runs off the UI thread. It sums is_read over this
                    // account's conversations whose is_read is at least 1.
                    totleUnread = SQLiteUtils.countQuery("select sum(is_read) from conversation where is_read>= 1 and cid=?", new String[]{String.valueOf(MyApp.getInstance().getAccount().getCid())});
                    // Returns to the UI thread for the network call and view updates. If the
                    // fragment has already detached, getNum is skipped.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getNum(type);
                            }
                        });
                    }
                }
            }).start();
        } else {
            getNum(type);
        }
    }

    public void getNum(final int type) {
        String url = String.format(ApiUtil.getInstance().getTaskCount(), type, URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                try {
                    int count = object.getInt("count");
                    //角标
                    if(type == 0) {
                        int total = totleUnread + count;
                        if(total != 0) {
                            ShortcutBadger.applyCount(getActivity(), total);
                        } else {
                            ShortcutBadger.removeCount(getActivity());
                        }
                        EventBus.getDefault().post(new HomeNumEvent(count, false));
                    }
                    // setCount updates the single matching slot, then the whole array is pushed to
                    // the segment so every tab badge is redrawn.
                    setCount(type,count);
                    taskSegment.setNums(taskNum);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }
        });
    }

    /**
     * Finds the first tab whose type matches and stores the count there. With types {0, 1, 4} and
     * type 4, taskNum[2] is set. A type with no tab leaves the array unchanged.
     */
    private void setCount(int type,int count) {
        for (int i = 0; i < types.length; i++) {
            if(types[i] == type) {
                taskNum[i] = count;
                break;
            }
        }
    }

    /**
     * Counts type 4 and writes the result straight into taskNum[2] instead of going through
     * setCount, so the third tab is the one that receives the number.
     */
    private void requestFinishCount() throws Exception {
        String url = ApiUtil.getInstance().getTaskCount1();
        JSONObject jobj = new JSONObject();
        jobj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        jobj.put("type", "4");
        new StringEntity(jobj.toString());
        OkHttpUtils.getInstance();
        OkHttpUtils.postString().url(url).content(jobj.toString()).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                try {
                    int count = object.getInt("count");
                    taskNum[2] = count;
                    taskSegment.setNums(taskNum);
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

    /**
     * Loads the menu columns. When success is true, ApiUtil.init stores them, initData fills and
     * sizes the grid, and only then is the notice marquee requested. A false flag or a network
     * failure shows a toast and the retry button.
     */
    private void requestColumns() {
        String url = String.format(Constant.MAIN_COLUMN(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    // getBoolean throws when the key is missing, and the empty catch then drops
                    // the reply without showing the retry button.
                    if (jsonObject.getBoolean("success")) {
                        ApiUtil.getInstance().init(jsonObject);
                        initData();
                        requestNotification();
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.get_column_failoed), Toast.LENGTH_SHORT).show();
                            showRequestBtn();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.server_err, Toast.LENGTH_SHORT).show();
                    showRequestBtn();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Handles the avatar flow: gallery pick (3021) or camera shot (3023) goes to ImageCropActivity
     * (3022), and the crop result reloads the zoom image from the stored avatar file. Every result
     * code except RESULT_CANCELED is processed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != FragmentActivity.RESULT_CANCELED) {
            imagePath = null;
            switch (requestCode) {
                case 3021:
                case 3023:
                    if (data != null) {
                        Uri uri = data.getData();
                        // With the drawFlag extra the URI string is passed on unchanged as the
                        // image path.
                        if (data.getBooleanExtra("drawFlag", false)) {
                            imagePath = uri.toString();
                        } else {
                            String start = "file:///";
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
                        // No data means the camera wrote straight into tempImgPath through
                        // EXTRA_OUTPUT. The picture is decoded and written back over the same file
                        // as JPEG at quality 100. Any error is swallowed, and imagePath is still
                        // set, so the crop screen opens either way.
                        try {
                            imagePath = tempImgPath;
                            Bitmap bitmap = Utils.decodeFile(imagePath);
                            if (bitmap != null) {
                                OutputStream os = new FileOutputStream(imagePath);
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                    os.flush();
                                } finally {
                                    os.close();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (imagePath != null) {
                        Intent intent = new Intent(getActivity(), ImageCropActivity.class);
                        intent.putExtra("file", imagePath);
                        startActivityForResult(intent, 3022);
                    }
                    break;
                case 3022:
                    // The avatar file is looked up by the MD5 of the user id, the same key
                    // initView uses, so a cropped picture is shown again on the next launch.
                    String avatarFile = FileUtil.getAvatar(Md5.encode(MyOAApp.getInstance().getAccount().getUserId()));
                    if (!TextUtils.isEmpty(avatarFile)) {
                        zoomView.setImageBitmap(BitmapFactory.decodeFile(avatarFile));
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the background chooser as a full-screen, focusable popup. Setting a background
     * drawable lets a touch outside or the back key dismiss it. Its three buttons share one
     * ButtonOnClickListener class, which tells them apart by view id.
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

    /**
     * Marks the notice as read in OACache before opening its detail page. The empty-list check
     * stops a marquee tap from failing before any notices have loaded.
     */
    private void toNotifyDetail(int position) {
        if (notifyList.size() != 0) {
            Bundle bundle = new Bundle();
            OACache.getInstance().addCache(notifyList.get(position).getNid());
            bundle.putSerializable("model", notifyList.get(position));
            FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class, bundle);
        }
    }

    /**
     * Fetches unread counts per menu column for the grid badges. The success flag is compared as
     * the string "true", and getString also returns that for a JSON boolean. Failures and parse
     * errors are ignored, leaving the old badges.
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

    /**
     * Restarts the marquee stopped in onPause. The column request is retried while the grid is
     * still empty, for example after a failed first load, and column counts are refreshed on every
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mqrqueeView.startMarqueen();
        if (gridAdapter1.getCount() == 0) {
            requestColumns();
        }
        requestColumnCount();
    }

    /**
     * Unregisters the receiver that init registered and the EventBus subscription from onCreate,
     * and drops the notice ids that OACache marked as read.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OACache.getInstance().clearAll();
        getActivity().unregisterReceiver(refreshReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mqrqueeView.stopMarqueen();
    }

    private void initView(View rootView) {
        noPermissionView = rootView.findViewById(R.id.no_permission);
        requestBtn = (TextView) rootView.findViewById(R.id.request);
        // The retry button hides itself and reruns the account and column setup. onUserEvent never
        // reads its event, so passing null is fine.
        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBtn.setVisibility(View.GONE);
                onUserEvent(null);
            }
        });
        initLoadImg((TextView) rootView.findViewById(R.id.load));
        scrollView = (PullToZoomScrollViewEx) rootView.findViewById(R.id.pullView);

        View headView = LayoutInflater.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_head_view, null, false);
        headView.findViewById(R.id.button_capture).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toChooseBg();
            }
        });
        mqrqueeView = (ScrollTextView) headView.findViewById(cn.com.quarelor.oa.R.id.autoTextScroll);
        mqrqueeView.setVisibility(View.VISIBLE);
        mqrqueeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNotifyDetail(scrollIndex);
            }
        });
        // Without an account or a stored avatar, the default profile background is found by its
        // resource name in this app's package.
        zoomView = (ImageView) LayoutInflater.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_zoom_view, null, false);
        if (MyOAApp.getInstance().getAccount() == null || TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
            zoomView.setImageResource(getResources().getIdentifier("oa_ic_img_profile_bg", "drawable", getActivity().getPackageName()));
        } else {
            String avatarFile = FileUtil.getAvatar(Md5.encode(MyOAApp.getInstance().getAccount().getUserId()));
            if (!TextUtils.isEmpty(avatarFile)) {
                zoomView.setImageBitmap(BitmapFactory.decodeFile(avatarFile));
            } else {
                zoomView.setImageResource(getResources().getIdentifier("oa_ic_img_profile_bg", "drawable", getActivity().getPackageName()));
            }
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_content_view1, null, false);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        int mScreenWidth = Utils.getScreenWidth(getActivity());
        // The header height is half the screen width (8/16); a 1080 px wide screen gives a 540 px
        // header.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (8 * (mScreenWidth / 16.0f)));
        scrollView.setHeaderLayoutParams(headerParams);
        if(Constant.getValue("STYLE_FRAGMENT",0) == 1) {
            scrollView.setHideHeader(true);
        }
        todoList = (ListView) scrollView.getPullRootView().findViewById(R.id.list);
        // The list and grid sit inside the zoom scroll view, so they are made non-focusable and do
        // not take focus from it.
        todoList.setFocusable(false);

        //创建listview底部View，点击进入任务中心
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.convertDIP2PX(getActivity(), 50));
        // Footer row, 50 dp high, holding a centered "show all" label with an arrow. It is added
        // to the list and opens the task center.
        LinearLayout parentView = new LinearLayout(getActivity());
        parentView.setLayoutParams(params);
        TextView logoutButton = new TextView(getActivity());
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = Utils.convertDIP2PX(getActivity(), 10);
        logoutButton.setPadding(margin, margin, margin, margin);
        logoutButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
        logoutButton.setText(cn.com.quarelor.oa.R.string.oa_show_all);
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        logoutButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, cn.com.quarelor.oa.R.drawable.oa_double_arror, 0);
        parentView.setGravity(Gravity.CENTER);
        parentView.addView(logoutButton);
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the task center on the tab currently selected. Before initSegBar has run
                // there is no tab, and the tap is ignored.
                if(taskSegment != null) {
                    Intent intent = new Intent(getActivity(), TaskCenterActivity.class);
                    intent.putExtra("tabIndex", taskSegment.getLastItem());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        parentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        todoList.addFooterView(parentView);
        todoList.setAdapter(taskAdapter);
        todoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskModel model = (TaskModel) parent.getItemAtPosition(position);
                // Row routing: type -1 opens BqFragment with its stored detail JSON. Rows with a
                // message id open the mail detail, with a sent icon for message type "1" and a
                // received icon otherwise. Message type "2" opens the document handler with the
                // flag true. Other rows pass false only for type 0.
                if (-1 == model.getType()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sub",model.getCommentJson());
                    FragmentUtil.navigateToInNewActivity(getActivity(), BqFragment.class,bundle);
                } else if (!TextUtils.isEmpty(model.getMessageId())) {
                    int currentItem;
                    currentItem = R.drawable.oa_mail_icon_rec;
                    if (model.getMessage_type().equals("1")) {
                        currentItem = R.drawable.oa_mail_icon_sent;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("drawable", currentItem);
                    MailItem mailItem = new MailItem();
                    mailItem.title = model.getTitle();
                    mailItem.date = model.getSendTime();
                    mailItem.messageId = model.getMessageId();
                    mailItem.otherName = model.getPostName();
                    bundle.putBoolean("refersh", true);
                    bundle.putSerializable("model", mailItem);
                    FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, bundle);
                } else if ("2".equals(model.getMessage_type())) {
                    WordTool.callHand(getActivity(), "", model, true);
                } else {
                    WordTool.callHand(getActivity(), "", model, model.getType() == 0 ? false : true);
                }
            }
        });
        todoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final TaskModel model = (TaskModel) parent.getItemAtPosition(position);
                // Only on the first tab, and only for mail rows or message type "2", a long press
                // offers one mark-as-read option. Returning true consumes the press so no click
                // follows; returning false lets the normal click run.
                if (taskSegment.getLastItem() == 0 && ("2".equals(model.getMessage_type()) || !TextUtils.isEmpty(model.getMessageId()))) {
                    new TwDialogBuilder(getActivity()).
                            setTitle(R.string.attention).
                            setItems(new String[]{"已阅"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doRead(model);
                                }
                            }).
                            create().show();
                    return true;
                }
                return false;
            }
        });
        grid1 = (GridView) scrollView.getPullRootView().findViewById(R.id.level_2);
        gridAdapter1 = new MenuGridAdapter(getActivity());
        grid1.setAdapter(gridAdapter1);
        grid1.setFocusable(false);
        grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) parent.getItemAtPosition(position);
                pick(item);
            }
        });
        // The cache is always empty on the first view because onCreate cleared it, so columns are
        // requested here on first display.
        if (ApiUtil.getInstance().getMainColumn() == null || ApiUtil.getInstance().getMainColumn().size() == 0) {
            requestColumns();
        }
        // With TASK_RECV on, the server decides between the DOCUMENTS1 and DOCUMENTS tab sets, and
        // a failure falls back to DOCUMENTS. The segment is then built only after the reply
        // arrives.
        if (Constant.getValue("TASK_RECV", 0) == 1) {
            OkHttpUtils.getInstance();
            OkHttpUtils.get().url(String.format(ApiUtil.getInstance().HAD_RECV_URL(), MyOAApp.getInstance().getAccount().getUserId())).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    if ("success".equals(s)) {
                        initSegBar("DOCUMENTS1");
                    } else {
                        initSegBar("DOCUMENTS");
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    LogUtil.showToast(getString(R.string.oa_server_err));
                    initSegBar("DOCUMENTS");
                }
            });
        } else {
            initSegBar("DOCUMENTS");
        }
        // When the server reports a delegate name for this user, an overlay is shown that explains
        // who holds the user's permissions. An empty name, a failure or bad JSON leaves the page
        // as it is.
        if (Constant.getValue("REQUEST_PERMISSION", 0) == 1) {
            OkHttpUtils.getInstance();
            OkHttpUtils.get().url(String.format(ApiUtil.getInstance().REQUEST_PERMISSION(), MyOAApp.getInstance().getAccount().getUserId())).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject object = new JSONObject(s);
                        String name = object.getString("entrustUserName");
                        if (!TextUtils.isEmpty(name)) {
                            showNoPermissionView(name);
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
    }

    private void showNoPermissionView(String name){
        noPermissionView.setVisibility(View.VISIBLE);
        ((TextView)noPermissionView.findViewById(R.id.message)).setText(getString(R.string.no_permission_info,name));
    }

    /**
     * The order matters: initValues must fill the arrays before the segment is sized, taskNum is
     * allocated and the first tab is loaded. The chosen key is also stored in MyOAApp for other
     * screens. taskNum starts at zero on every call and is filled by the later count replies.
     */
    private void initSegBar(String document) {
        initValues(document);
        MyOAApp.getInstance().setDocument(document);
        taskSegment = (CustomSegment) scrollView.getPullRootView().findViewById(R.id.frame);
        taskSegment.initTabItems(documentTitles.length);
        taskNum = new int[documentTitles.length];
        taskSegment.initData(documentTitles, documentIcons);
        if (documentTitles.length > 5) {
        }
        taskSegment.setDelegateListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing any running spinner before the next load means
                        // requestTaskList always creates a new one for this tab.
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        // The tab view's tag holds its index, and types maps that index to the
                        // server type for the request.
                        int index = (int) v.getTag();
                        requestTaskList(types[index]);
                    }
                }
        );
        try {
            requestTaskList(types[0]);
        } catch (Exception e) {
        }

    }

    /**
     * Marks a row as read. Mail rows send their message id to the mail endpoint, and other rows
     * send the process and user ids to the file endpoint. Only the reply "success" broadcasts
     * REFRESH_LISTVIEW, so refreshReceiver reloads the current tab.
     */
    private void doRead(final TaskModel model) {
        JSONObject requestData = new JSONObject();
        try {
            String url;
            if (!TextUtils.isEmpty(model.getMessageId())) {
                url = MailConstants.READ_MAIL_URL;
                requestData.put("messageId", model.getMessageId());
            } else {
                url = ApiUtil.getInstance().READ_FILE_URL();
                requestData.put("processId", model.getProcessId());
                requestData.put("userId", model.getUserId());
            }
            showLoadImg();
            new StringEntity(requestData.toString(), "utf-8");
            OkHttpUtils.getInstance();
            OkHttpUtils.postString().url(url).content(requestData.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    dismissLoadImg();
                    if ("success".equals(s)) {
                        getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
                    } else {
                        LogUtil.showToast(getString(R.string.qqsb));
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    dismissLoadImg();
                    LogUtil.showToast(getString(R.string.server_err));
                }
            });
        } catch (UnsupportedEncodingException e) {
            dismissLoadImg();
            LogUtil.showToast(getString(R.string.qqsb));
            e.printStackTrace();
        } catch (JSONException e) {
            dismissLoadImg();
            LogUtil.showToast(getString(R.string.qqsb));
            e.printStackTrace();
        }
    }

    /**
     * Builds the views, then registers refreshReceiver on the host activity. onDestroy unregisters
     * it from the same activity.
     */
    public void init(View view) {
        initView(view);
        IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * Copies the cached columns into the grid adapter and then sizes the grid. Callers reach this
     * only through requestColumns, which they call while the grid is empty.
     */
    private void initData() {
        List<MenuItem> menus1 = new ArrayList<MenuItem>();
        menus1.addAll(ApiUtil.getInstance().getMainColumn());
        gridAdapter1.addAll(menus1);
        gridAdapter1.notifyDataSetChanged();
        initGridView();

    }

    /**
     * With more than 5 columns, each column is one fifth of the screen and the grid is widened to
     * fit them all. For example, 1080 px and 8 columns give 216 px columns in a 1728 px grid. With
     * 5 or fewer, the screen is split evenly (3 columns give 360 px each). max(size, 1) avoids
     * dividing by zero when the grid is empty.
     */
    private void initGridView() {
        int size = gridAdapter1.getCount();
        LinearLayout.LayoutParams lp;
        int width;
        if (size > 5) {
            width = Utils.getScreenWidth(getContext()) / 5;
            lp =
                    new LinearLayout.LayoutParams(
                            width * size,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            width = Utils.getScreenWidth(getContext()) / Math.max(size, 1);
            lp = new LinearLayout.LayoutParams(
                    Utils.getScreenWidth(getContext()),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        grid1.setColumnWidth(width);
        grid1.setLayoutParams(lp);
    }

    /**
     * Request body for the first page (pageNum 0) of column 0's notices. It returns null if
     * building the JSON throws.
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
     * Notices are read from data[0].data. A non-empty list replaces notifyList, adds the ids of
     * read notices to OACache, and restarts the marquee on the first title. An empty list keeps
     * the previous notices and marquee.
     */
    private void requestNotification() {
        OkHttpUtils.getInstance();
        OkHttpUtils.postString().url(ApiUtil.getInstance().NOTIFY_LIST_URL())
                .content(getPostEntity()).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray data) {
                try {
                    JSONArray jsonArray = data.getJSONObject(0).getJSONArray("data");
                    int len = jsonArray.length();
                    if (jsonArray.length() != 0) {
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
                            if (model.getIsRead() == 1) {
                                OACache.getInstance().addCache(model.getNid());
                            }
                            notifyList.add(model);
                        }
                        mqrqueeView.restartMarqueen(notifyList.get(0).getTitle());
                        mqrqueeView.setChangeListener(new ScrollTextView.ChangeListener() {
                            @Override
                            public void change() {
                                // Moves through the notices in a loop each time the marquee asks
                                // for the next title; with 3 notices the index goes 0, 1, 2, 0.
                                scrollIndex++;
                                if (scrollIndex >= notifyList.size()) {
                                    scrollIndex = 0;
                                }
                                mqrqueeView.setText(notifyList.get(scrollIndex).getTitle(), TextView.BufferType.NORMAL);
                            }
                        });

                    }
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

    /**
     * Routes a menu tap by its numeric id. Known ids open their own screens, and any other id goes
     * through open using its link. The id must be a decimal integer string, or parseInt throws.
     */
    public void pick(MenuItem item) {
        Bundle notifyBundle;
        Bundle schudeleBundle;
        Bundle contactBundle;
        Bundle cloudBundle;
        Bundle mailBundle;
        Bundle bundle;
        switch (Integer.parseInt(item.getId())) {
            case 1:
                Intent intent = new Intent(getActivity(), TaskCenterActivity.class);
                intent.putExtra("tabIndex", taskSegment.getLastItem());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                break;
            case 2:
                notifyBundle = new Bundle();
                notifyBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), NotifyFragment.class, notifyBundle);
                break;
            case 6:
                schudeleBundle = new Bundle();
                schudeleBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleFragment.class, schudeleBundle);
                break;
            case 7:
                currentTitle = item.getTitle();
                // From Android M on, the contacts screen needs WRITE_CONTACTS. Without it the user
                // is told and asked, with request code 1003, and onRequestPermissionsResult opens
                // the screen once the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.WRITE_CONTACTS};
                    for (String str : permissions) {
                        if (getActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            LogUtil.showToast("请先开启通讯录权限!");
                            requestPermissions(permissions, 1003);
                            return;
                        }
                    }
                }
                contactBundle = new Bundle();
                contactBundle.putString("title", currentTitle);
                FragmentUtil.navigateToInNewActivity(getActivity(), ContactFragment.class, contactBundle);
                break;
            case 8:
                cloudBundle = new Bundle();
                cloudBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), CloudFragment.class, cloudBundle);
                break;
            case 48:
                mailBundle = new Bundle();
                mailBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(), MailMainFragament.class, mailBundle);
                break;
            case 55:
                bundle = new Bundle();
                bundle.putString("linkUrl", item.getLinkUrl());
                bundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInWebviewActivity(getActivity(), GloBalFragment.class, bundle);
                break;
            default:
                open(item);
                break;
        }
    }

    /**
     * Fetches the flow data for a custom menu item. userId and jsonType are joined with "&", so
     * the link is expected to already carry a query string. An empty pdfurl opens the work pad
     * directly. Otherwise the PDF's file name is checked in the base directory, and the file is
     * downloaded first if it is not there.
     */
    private void open(final MenuItem item) {
        loadDialog = new ProcessDBuilder(getActivity()).setNormalRotate().create();
        loadDialog.show();
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(item.getLinkUrl() + String.format("&userId=%s&jsonType=new", URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()))).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    loadDialog.dismiss();
                    JSONObject flowObj = jsonObject.getJSONObject("flowInfo");
                    String pdfUrl = jsonObject.getString("pdfurl");
                    if (TextUtils.isEmpty(pdfUrl)) {
                        WordTool.turntoWorkPard(getActivity(), item.getTitle(), flowObj,
                                jsonObject.toString());
                    } else {
                        // The file name is the text after the last slash; ".../files/doc.pdf"
                        // gives "doc.pdf", and a URL with no slash is used whole.
                        String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1, pdfUrl.length());
                        File file = new File(FileUtil.getBasePath(), fileName);
                        if (file.exists()) {
                            WordTool.turntoWorkPard(getActivity(), item.getTitle(), flowObj,
                                    jsonObject.toString(), "");
                        } else {
                            downloadPdf(pdfUrl, flowObj, item.getTitle(), jsonObject.toString());
                        }
                    }
                } catch (Exception e) {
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
     * Describes the PDF as a FileItem of type 2 and shows the download dialog. When the download
     * finishes, the work pad opens with the same arguments as in the already-downloaded case.
     */
    private void downloadPdf(String url, final JSONObject flowJson, final String title, final String result) {
        FileItem fileItem = new FileItem();
        fileItem.setPath(url);
        fileItem.setFileType(2);
        new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {
            @Override
            public void downloadFinish(FileItem fileItem) {
                WordTool.turntoWorkPard(getActivity(), title, flowJson,
                        result, "");
            }
        }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
    }

    /**
     * Shows the loading resource as an animated GIF above the label. If GifDrawable throws, the
     * same resource is set as a plain drawable.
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

    /**
     * loadView is set in initLoadImg during initView, so calls made before the view exists do
     * nothing.
     */
    public void showLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread for every OAEvent and is also called directly with null. With
     * REQUEST_OA_ID on and no OA user id, the OA id is looked up by login name, an OA account is
     * stored, and the columns are loaded; any failure shows the retry button. With an account
     * already present, only a refresh is broadcast.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(OAEvent event) {
        if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
            if (MyOAApp.getInstance().getAccount() == null || TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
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
                                if (getActivity() != null) {
                                    showRequestBtn();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            if (getActivity() != null) {
                                showRequestBtn();
                                Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        dismissLoadImg();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.get_oaaccount_failed), Toast.LENGTH_SHORT).show();
                            showRequestBtn();
                        }
                    }
                });
            } else {
                getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
            }
        } else {
            // With REQUEST_OA_ID off, an OA account with no real name is rebuilt from the login
            // account's id, name and username.
            if (TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getRealName())) {
                PersonModel model = new PersonModel();
                model.setUserId(MyApp.getInstance().getAccount().getUserid());
                model.setRealName(MyApp.getInstance().getAccount().getName());
                model.setUserName(MyApp.getInstance().getAccount().getUsername());
                MyOAApp.getInstance().setAccount(model);
            }
            // Loads the columns only once the tab bar exists and the grid is still empty.
            // Otherwise a refresh broadcast reloads the current tab.
            if (taskSegment != null && gridAdapter1.getCount() == 0) {
                requestColumns();
            } else {
                getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
            }
        }
    }

    private void showRequestBtn() {
        requestBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 1002 reloads the columns whenever any result comes back, granted or not. Codes 1003
        // and 1001 act only if the first permission was granted, opening contacts or the camera.
        if (grantResults.length > 0 && requestCode == 1002) {
            requestColumns();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1003) {
            Bundle contactBundle = new Bundle();
            contactBundle.putString("title", currentTitle);
            FragmentUtil.navigateToInNewActivity(getActivity(), ContactFragment.class, contactBundle);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1001) {
            // 指定开启系统相机的Action
            Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // 根据文件地址创建文件
            tempImgPath = FileUtil.tempPicPath();
            // createNewFile makes the target file exist before the camera writes to it. A failure
            // is only printed, and the camera still starts.
            File photo = new File(tempImgPath);
            try {
                photo.createNewFile();


            } catch (IOException e) {
                e.printStackTrace();
            }
            // 把文件地址转换成Uri格式
            Uri uri = Uri.fromFile(photo);
            // 设置系统相机拍摄照片完成后图片文件的存放地址
            picIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(picIntent, 3023);
            popupWindow.dismiss();
        }
    }

    /**
     * Asks the server to take back a task the user has already handled. That needs a step index,
     * and without one the user sees a toast. A reply containing "yes" clears and reloads the
     * current tab, and one containing "no" shows a toast. "yes" is checked first, so a reply with
     * both counts as success.
     */
    private void toGetBack(TaskModel model) {
        if (TextUtils.isEmpty(model.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
        } else {
            showLoadImg();
            String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), model.getInstanceId(),
                    model.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), model.getStatus());
            OkHttpUtils.getInstance();
            OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    try {
                        dismissLoadImg();
                        if (s.contains("yes")) {
                            Utils.showToast("收回成功", getActivity());
                            taskAdapter.clear();
                            taskAdapter.notifyDataSetChanged();
                            int index = taskSegment.getLastItem();
                            requestTaskList(types[index]);
                        } else if (s.contains("no")) {
                            Utils.showToast("无法收回", getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    try {
                        throwable.printStackTrace();
                        Utils.showToast("请求服务器失败", getActivity());
                        dismissLoadImg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Takes a task back by force, keyed by its now-process id. The reply is handled like
     * toGetBack: "yes" clears and reloads the current tab, and "no" shows a toast.
     */
    private void toForceBack(TaskModel model) {
        showLoadImg();
        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), model.getNowProcessId(), MyOAApp.getInstance().getAccount().getUserId());
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    dismissLoadImg();
                    if (s.contains("yes")) {
                        Utils.showToast("拿回成功", getActivity());
                        taskAdapter.clear();
                        taskAdapter.notifyDataSetChanged();
                        int index = taskSegment.getLastItem();
                        requestTaskList(types[index]);
                    } else if (s.contains("no")) {
                        Utils.showToast("无法拿回", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                try {
                    throwable.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each itemList entry gives a label (vc_sxmc) and an id. A single entry is converted at once;
     * more entries show a choice dialog whose index picks the id. Inside this method the local
     * types array hides the field with the same name. An empty or missing list does nothing.
     */
    private void showMore(final TaskModel model) {
        if(model.getItemList() == null || model.getItemList().length() == 0) {
            return;
        }
        try {
            final String[] names = new String[model.getItemList().length()];
            final int[] types = new int[model.getItemList().length()];
            for (int i = 0;i < names.length;i++) {
                JSONObject item = model.getItemList().getJSONObject(i);
                names[i] = item.getString("vc_sxmc");
                types[i] = item.getInt("vc_xxlx");
            }

            if(names.length == 1) {
                try {
                    recvToDo(model,model.getItemList().getJSONObject(0).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                new TwDialogBuilder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            recvToDo(model,model.getItemList().getJSONObject(i).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).create().show();
            }
        } catch (Exception e) {
        }
    }

    private void recvToDo(final TaskModel model, String itemId) {
        showLoadImg();
        OkHttpUtils.getInstance();
        OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL()).
                addParams("docguid", model.getUid()).
                addParams("itemId", itemId).
                addParams("userId", MyOAApp.getInstance().getAccount().getUserId()).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    dismissLoadImg();
                    if (s.contains("fail")) {
                        LogUtil.showToast("转待办失败!");
                    } else {
                        LogUtil.showToast("转待办成功!");
                        int index = taskSegment.getLastItem();
                        requestTaskList(types[index]);
                        WordTool.callHand(getActivity(), new JSONObject(s));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                dismissLoadImg();
                LogUtil.showToast("转待办失败，请重试!");
            }
        });
    }

    /**
     * Receives a task by its process id. A reply containing "success" reloads the current tab, and
     * anything else shows a failure toast.
     */
    private void recvTask(TaskModel model) {
        showLoadImg();
        OkHttpUtils.getInstance();
        OkHttpUtils.post().url(ApiUtil.getInstance().TASK_RECV_URL()).
                addParams("recId", model.getProcessId()).addParams("userId", MyOAApp.getInstance().getAccount().getUserId()).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                dismissLoadImg();
                if (s.contains("success")) {
                    LogUtil.showToast("收取成功!");
                    int index = taskSegment.getLastItem();
                    requestTaskList(types[index]);
                } else {
                    LogUtil.showToast("收取失败!");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                dismissLoadImg();
                LogUtil.showToast("收取失败，请重试!");
            }
        });
    }

    /**
     * 为弹出窗口实现监听类
     */
    private class ButtonOnClickListener implements View.OnClickListener {
        /**
         * Buttons of the background popup. button1 starts the camera into a new temp file with
         * request 3023. button2 opens the gallery with request 3021. button3 only closes the
         * popup, and every button closes it.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1: {
                    // 指定开启系统相机的Action
                    Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // 根据文件地址创建文件
                    tempImgPath = FileUtil.tempPicPath();
                    File photo = new File(tempImgPath);
                    try {
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 把文件地址转换成Uri格式
                    Uri uri = Uri.fromFile(photo);
                    // 设置系统相机拍摄照片完成后图片文件的存放地址
                    picIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // The camera result usually comes back without data because EXTRA_OUTPUT was
                    // given, and onActivityResult then reads tempImgPath.
                    startActivityForResult(picIntent, 3023);
                    popupWindow.dismiss();
                    break;
                }
                case R.id.button2: {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3021);
                    popupWindow.dismiss();
                    break;
                }
                case R.id.button3: {
                    popupWindow.dismiss();
                    break;
                }
                default: {
                }
            }
        }
    }
}
