/*
 * Runs the home screen of the office module. It shows a pull-to-zoom header with an avatar image
 * and a scrolling notice line, a SegmentBar that swaps three panels (the task list, grid1 and
 * grid2), and a CustomSegment of task tabs above the list. initView wires the views and starts the
 * column request and requestRecv. requestRecv or filterData then calls initSegBar, which fills the
 * parallel arrays documentTitles, types and taskNum (one slot per tab) and loads the first tab
 * through requestTaskList. Each task action posts to the server and, on success, clears
 * taskAdapter and reloads the tab taskSegment.getLastItem() points at. EventBus is registered in
 * onCreate and the refresh receiver in init, and onDestroy releases both.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.LYGShowMumEvent;
import cn.com.quarelor.ldbook.event.OAEvent;
import cn.com.quarelor.ldbook.gesturelock.fragment.GestureLockSettingFragment;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.ImageCropActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.MenuGridAdapter;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.fragment.BqFragment;
import cn.com.quarelor.oa.fragment.CloudFragment;
import cn.com.quarelor.oa.fragment.ContactFragment;
import cn.com.quarelor.oa.fragment.DiaryAllFragment;
import cn.com.quarelor.oa.fragment.DiaryFragment;
import cn.com.quarelor.oa.fragment.GloBalFragment;
import cn.com.quarelor.oa.fragment.MailDetailFragment;
import cn.com.quarelor.oa.fragment.MailMainFragament;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.fragment.ScheduleFragment;
import cn.com.quarelor.oa.fragment.TaskListFragment;
import cn.com.quarelor.oa.fragment.TaskNewFragment;
import cn.com.quarelor.oa.fragment.TaskSearchFragment;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.CacheUrlModel;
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
import cn.com.quarelor.oa.widgets.MyHorizontalScrollView;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oalibrary.widgets.ScrollTextView;
import cn.com.quarelor.oalibrary.widgets.SegmentBar;
import cn.com.quarelor.oalibrary.widgets.SegmentBar.OnSegmentBarChangedListener;
import cn.com.quarelor.word.util.LogUtil;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.twotoasters.jazzylistview.JazzyGridView;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class OAFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    /**
     * The interface method has an empty body. Clicks on the list and the two grids are handled by
     * the anonymous listeners that initView sets.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Handles three request codes. 3021 comes from the gallery pick and 3023 from the camera
     * capture, both started by ButtonOnClickListener (3023 also by onRequestPermissionsResult).
     * Both resolve a file path and hand it to ImageCropActivity under 3022. The 3022 result
     * reloads the stored avatar into zoomView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop returns before imagePath is reset, so nothing is sent to the
        // crop screen.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        // Cleared so that a path from an earlier pick is never forwarded when this result cannot
        // be resolved.
        imagePath = null;
        switch (requestCode) {

            case 3021:
            case 3023:
                // A gallery pick returns an Intent that carries a Uri. A capture that wrote to
                // EXTRA_OUTPUT usually returns null data, so the else branch reads the file that
                // was pre-created at tempImgPath.
                if (null != data) {
                    Uri uri = data.getData();
                    // When the caller sets the boolean extra "drawFlag", the Uri string itself is
                    // used as the path and no resolution takes place.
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
                            // Uris in other forms, such as content Uris from the media store, are
                            // turned into a filesystem path by Uri2Path.
                            imagePath = Uri2Path.getImageAbsolutePath(getActivity(), uri);
                        }
                    }

                } else {
                    // Re-encodes the captured photo as a quality-100 JPEG over the same path. Any
                    // exception is swallowed, and imagePath keeps the temp path, so the crop step
                    // still runs.
                    try {
                        imagePath = tempImgPath;
                        Bitmap bitmap = Utils.decodeFile(imagePath);
                        if (bitmap != null) {
                        // A file that cannot be decoded leaves the original bytes on disk
                        // unchanged.
                        OutputStream os = new FileOutputStream(imagePath);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            os.flush();
                        } finally {
                            // The stream is closed in the finally block, even when compress or
                            // flush throws.
                            os.close();
                        }
                        }
                    } catch (Exception e) {

                    }

                }

                // The crop screen reports back under request code 3022, which is handled in the
                // case below.
                if (imagePath != null) {
                    Intent intent = new Intent(getActivity(), ImageCropActivity.class);
                    intent.putExtra("file", imagePath);
                    startActivityForResult(intent, 3022);
                }
                break;
            case 3022:

                // The avatar file is found by the MD5 of the user id. An empty result means no
                // avatar is stored, and the current image stays as it is.
                String tempFile = FileUtil.getAvatar(Md5.encode(MyOAApp.getInstance().getAccount().getUserId()));
                if (!TextUtils.isEmpty(tempFile)) {
                    zoomView.setImageBitmap(BitmapFactory.decodeFile(tempFile));
                }
                break;
        }
    }

    /**
     * Builds a full-screen, focusable popup with three buttons: capture, pick and cancel. A fourth
     * "restore default" button is added and shown when the RESTORE_DEFAULT config value is 1.
     * popupWindow is kept in a field because each button handler dismisses it.
     */
    private void toChooseBg() {
        popupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.pick_window, null);
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Giving a PopupWindow a background drawable lets touches outside it and the back key
        // dismiss it on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        popupWindowView.findViewById(R.id.button1).setOnClickListener(new ButtonOnClickListener());
        popupWindowView.findViewById(R.id.button2).setOnClickListener(new ButtonOnClickListener());
        popupWindowView.findViewById(R.id.button3).setOnClickListener(new ButtonOnClickListener());
        // button4 stays in its layout state unless this flag turns it on. When it is off, the
        // restore option is never reachable.
        if (Constant.getValue("RESTORE_DEFAULT", 0) == 1) {
            Button restoreButton = (Button) popupWindowView.findViewById(R.id.button4);
            restoreButton.setText(getText(R.string.restore_default));
            restoreButton.setOnClickListener(new ButtonOnClickListener());
            restoreButton.setVisibility(View.VISIBLE);
        }
        popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
    }

    /**
     * Routes clicks from the popup buttons. Every branch dismisses the popup after starting its
     * action.
     */
    private class ButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1:
                    // tempImgPath is stored in the field before launching, so onActivityResult can
                    // find the photo when the camera returns null data under 3023.
                    Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    tempImgPath = FileUtil.tempPicPath();
                    File photo = new File(tempImgPath);
                    try {
                        // A failure to pre-create the file is only logged, and the capture intent
                        // is still sent.
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    startActivityForResult(picIntent, 3023);
                    popupWindow.dismiss();
                    break;
                case R.id.button2:
                    // The picked image comes back as a content Uri and is handled under request
                    // code 3021.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3021);
                    popupWindow.dismiss();
                    break;
                case R.id.button3:
                    popupWindow.dismiss();
                    break;
                case R.id.button4:
                    // Deletes the stored avatar, keyed by the MD5 of the user id. zoomView is not
                    // reloaded here, so the old image stays until the header is rebuilt.
                    FileUtil.deleteAvatar(Md5.encode(MyOAApp.getInstance().getAccount().getUserId()));
                    if (Constant.getValue("APP_NAME").contains("连云港")){
                    }
                    popupWindow.dismiss();
                    break;
            }

        }
    }

    /**
     * Path of the file the camera writes into. It is set just before each capture and read when
     * the capture result arrives.
     */
    private String tempImgPath;
    /**
     * Resolved image path that is passed to ImageCropActivity as the "file" extra.
     */
    private String imagePath;
    /**
     * Title of the contacts menu item. It is kept across the permission request so
     * onRequestPermissionsResult (code 1003) can open the contacts screen with it.
     */
    private String currentTitle;
    private MyHorizontalScrollView horizontalScrollView;
    private View popupWindowView;
    /**
     * Scroll arrows for the task tabs. initSegBar makes them visible when there are more than five
     * tabs.
     */
    private ImageView leftView;
    private ImageView rightView;
    /**
     * Created by toChooseBg. The button handlers and the 1001 permission branch dismiss it, so it
     * must exist before they run.
     */
    private PopupWindow popupWindow;

    /**
     * Turns each JSON element into a TaskModel with the given type. "content" becomes the post
     * name, or "" when absent, and the "detailArr" array is stored as a JSON string.
     * getString("title") and getJSONArray("detailArr") throw on a missing key. Because the items
     * are added only after the loop, a bad element means none of the batch reaches the adapter.
     */
    private void parseBQData(JSONArray result, int type) throws Exception {
        List<TaskModel> datalist = new ArrayList<TaskModel>();
        int len = result.length();
        for (int i = 0; i < len; i++) {
            JSONObject item = result.getJSONObject(i);
            TaskModel model = new TaskModel();
            model.setType(type);
            model.setTitle(item.getString("title"));
            model.setPostName(item.has("content") ? item.getString("content") : "");
            model.setTime("");
            model.setCommentJson(item.getJSONArray("detailArr").toString());
            datalist.add(model);
        }
        taskAdapter.addAll(datalist);
        taskAdapter.notifyDataSetChanged();
    }

    // request
    private void requestTaskList(final int type) {

        showLoadImg();
        try {
            // The count requests are wrapped separately, so a failure there is swallowed and the
            // list request still goes out.
            requestTodoCount();

            // When the app name contains the given substring, both receive counts are fetched:
            // type 2 and type 8. Otherwise only the type-2 count is fetched, and only when the
            // first tab's title equals the literal shown.
            if (Constant.getValue("APP_NAME").contains("港闸")) {
                requestRecvCount();
                requestRecvCount2();
            } else if (taskSegment.getFirstItem() != null && "待收".equals(taskSegment.getFirstItem())) {
                requestRecvCount();
            }
        } catch (Exception e) {
        }

        String url = ApiUtil.getInstance().getMainTodoList();
        try {
            // column 0 with a pagesize of 10 asks for the first ten items of the type. The user id
            // comes from the OA account, which must be set by this point.
            Map<String, String> param = new HashMap();
            param.put("column", "0");
            param.put("type", String.valueOf(type));
            param.put("pagesize", String.valueOf(10));
            param.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            OkHttpUtils
                    .post()
                    .url(url)
                    .params(param)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            super.onSuccess(jsonArray);
                            try {
                                // The loader is hidden before parsing, so it disappears even if
                                // parseTaskData throws. The retry view is hidden because data did
                                // arrive.
                                dismissLoadImg();
                                parseTaskData(jsonArray, type);
                                requestBtn.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // On failure the retry view is also hidden. showRequestBtn is not
                            // consulted here.
                            requestBtn.setVisibility(View.GONE);
                            dismissLoadImg();
                            super.onFailure(throwable);
                        }
                    });

        } catch (Exception e) {

        }
    }

    /**
     * Parsing is delegated to the adapter, which knows the field layout for each type. The result
     * is appended and the list redrawn.
     */
    private void parseTaskData(JSONArray result, int type) throws Exception {
        List<TaskModel> datalist = taskAdapter.parseTaskData(result, type);
        taskAdapter.addAll(datalist);
        taskAdapter.notifyDataSetChanged();
    }



    /**
     * Recalls a task. It needs a non-empty step index; without one a toast is shown and no request
     * is made. The URL comes from String.format, so the values must match the order of the
     * placeholders in RECYCLE_TASK_URL: instance id, step index, user id, status.
     */
    private void toGetBack(final TaskModel model) {
        if (TextUtils.isEmpty(model.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
        } else {
            showLoadImg();
            String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), model.getInstanceId(),
                    model.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), model.getStatus());

            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                dismissLoadImg();
                                // The response is tested by substring, and "yes" is checked first,
                                // so a body containing both words counts as success. A body with
                                // neither word hides the loader and shows nothing.
                                if (s.contains("yes")) {
                                    Utils.showToast("收回成功", getActivity());
                                    // The adapter is cleared before the reload because
                                    // requestTaskList appends.
                                    taskAdapter.clear();
                                    taskAdapter.notifyDataSetChanged();
                                    // The selected tab index is used to look up the server type in
                                    // types, so that tabs and types must be built by initSegBar
                                    // before any action completes.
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
                                if (getActivity() != null) {
                                    Utils.showToast("请求服务器失败", getActivity());
                                }
                                dismissLoadImg();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }

    }

    /**
     * Forced retrieval, chosen over toGetBack when the model's isForceBack is "1". It formats
     * FORCE_BACK_URL with the current process id and the user id, and on "yes" reloads the current
     * tab exactly as toGetBack does.
     */
    private void toForceBack(final TaskModel model) {
        showLoadImg();
        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), model.getNowProcessId(),
                MyOAApp.getInstance().getAccount().getUserId());

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new MyAsyncHttpResponseHandler() {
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
                            if (getActivity() != null) {
                                Utils.showToast("请求服务器失败", getActivity());
                            }
                            dismissLoadImg();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Toggles a task's favourite state. A task already marked as favourite goes to the cancel
     * endpoint and expects the exact body "1"; any other task goes to the add endpoint and expects
     * "2". Either success clears the list and reloads the current tab. The getActivity() checks
     * keep getResources() from running after the fragment has been detached.
     */
    private void favAction(final TaskModel model) {
        try {
            // The JSON names the task by instance id and workflow id together with the user id.
            // The same body is sent to both endpoints.
            JSONObject requestData = new JSONObject();
            requestData.put("instanceId", model.getInstanceId());
            requestData.put("workFlowId", model.getWorkFlowId());
            requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            StringEntity entity = new StringEntity(requestData.toString());
            if (model.isFav()) {
                OkHttpUtils
                        .postString()
                        .url(ApiUtil.getInstance().cancelFav())
                        .content(requestData.toString())
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String s) {
                                if (getActivity() != null) {
                                    if ("1".equals(s)) {
                                        Utils.showToast(getResources().getString(R.string.fav_canceled), getActivity());
                                        taskAdapter.clear();
                                        taskAdapter.notifyDataSetChanged();
                                        int index = taskSegment.getLastItem();
                                        requestTaskList(types[index]);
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
                OkHttpUtils
                        .postString()
                        .url(ApiUtil.getInstance().toFav())
                        .content(requestData.toString())
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String s) {
                                if (getActivity() != null) {
                                    if ("2".equals(s)) {
                                        Utils.showToast(getResources().getString(R.string.faved), getActivity());
                                        taskAdapter.clear();
                                        taskAdapter.notifyDataSetChanged();
                                        int index = taskSegment.getLastItem();
                                        requestTaskList(types[index]);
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
     * Set by initValues when the urgency text contains "true". That adds an extra tab of type 7.
     * The flag is forwarded to TaskCenterActivity.
     */
    private boolean isCB = false;
    /**
     * Position in notifyList of the notice currently on the marquee. toNotifyDetail opens this
     * entry, and both marquee listeners advance the same counter.
     */
    private int scrollIndex;
    private LinearLayout notification_header;
    private ScrollTextView autoTextScroll;
    /**
     * Remaining retries for requestRecv, set to 3 by initView.
     */
    private int failCount;
    /**
     * Retry view. showRequestBtn decides its visibility, and tapping it hides it and replays
     * onUserEvent(null).
     */
    private TextView requestBtn;

    /**
     * The ApiUtil column lists are cleared here, so the emptiness check at the end of initView
     * sends a fresh column request each time the fragment is created. EventBus registration pairs
     * with the unregister call in onDestroy. handler must exist before any tab switch or refresh
     * broadcast, because both post delayed work through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyOAApp.getInstance().setDrawableId(R.drawable.loading);
        ApiUtil.getInstance().getMainColumn().clear();
        ApiUtil.getInstance().getBeginColumn().clear();
        EventBus.getDefault().register(this);
        handler = new Handler();

        // adapter init
        taskAdapter = new TaskCenterAdapter(getActivity());
        // The adapter stores each row's TaskModel in the clicked view's tag, and every listener
        // here reads it back from there.
        taskAdapter.setFavListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskModel model = (TaskModel) v.getTag();
                favAction(model);
            }
        });

        taskAdapter.setGetBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskModel todoObj = (TaskModel) v.getTag();
                // The value "1" in isForceBack selects the forced path. Any other value, including
                // null, uses the normal recall.
                if ("1".equals(todoObj.getIsForceBack())) {
                    toForceBack(todoObj);
                } else {
                    toGetBack(todoObj);
                }
            }
        });

        taskAdapter.setStatusListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                final TaskModel model = (TaskModel) view.getTag();
                if (model == null) return;

                // Chooses the status-button action by task type. For types 8, 2 and 20 with
                // TRANSFER_OR_OPEN=1 and FORWARD_MODE=1, a govDep of "yes" opens the item menu and
                // anything else receives the task directly. With only FORWARD_MODE=1 the menu
                // opens; with neither flag the task is received. Types 9, 10 and 21 open the menu,
                // type 11 runs operateRead, and other types do nothing.
                if (8 == model.getType() || 2 == model.getType() || 20 == model.getType()) {
                    if (Constant.getValue("TRANSFER_OR_OPEN", 0) == 1 && Constant.getValue("FORWARD_MODE", 0) == 1) {
                        if (TextUtils.isEmpty(model.getGovDep()) || !model.getGovDep().equals("yes")) {
                            recvTask(model);
                        } else {
                            showMore(model);
                        }
                    } else if (Constant.getValue("FORWARD_MODE", 0) == 1) {
                        showMore(model);
                    } else {
                        recvTask(model);
                    }

                } else if (9 == model.getType() || 10 == model.getType() || 21 == model.getType()) {
                    showMore(model);
                } else if (model.getType() == 11) { // 操作并办理
                    operateRead(model);
                }
            }
        });
    }

    /**
     * Builds the task tabs and the panel bar, then loads the first tab. It is called from network
     * callbacks, so the getActivity() check skips the work once the fragment is detached. With
     * TASK_MODEL=1, document is a JSON array of server columns and the icons are URLs. Otherwise
     * document is a config key and the icons are drawable ids. The document value is also stored
     * on MyOAApp.
     */
    private void initSegBar(String document, String urgency) {
        if (getActivity() != null) {
            MyOAApp.getInstance().setDocument(document);
            taskSegment = (CustomSegment) scrollView.getPullRootView().findViewById(R.id.frame);
            if (Constant.getValue("TASK_MODEL", 0) == 1) {
                initServerValues(document);
                taskSegment.initTabItems(documentTitles.length);
                taskSegment.initData(documentTitles, documentIconUrl);
            } else {
                initValues(document, urgency);
                taskSegment.initTabItems(documentTitles.length);
                taskSegment.initData(documentTitles, documentIcons);
            }

            // With more than five tabs, arrows are shown beside the scrollable tab row.
            if (documentTitles.length > 5){
                leftView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.VISIBLE);
            }

            taskSegment.setDelegateListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLoadImg();
                    // Each tab view carries its own index as its tag. That index selects the
                    // server type passed to requestTaskList.
                    int index = (int) v.getTag();
                    requestTaskList(types[index]);
                }

            });
            segBar.setWeightFlag(true);
            // MY_START=0 picks the alternative title array for the three panels.
            String[] tabTitles = Constant.getValue("MY_START", 1) == 0 ? getResources().getStringArray(
                    cn.com.quarelor.oa.R.array.oa_main_tabs2) : getResources().getStringArray(cn.com.quarelor.oa.R.array.oa_main_tabs);
            segBar.setValue(getActivity(), tabTitles);

            OnSegmentBarChangedListener barChangedListener = new OnSegmentBarChangedListener() {
                @Override
                public void onBarItemChanged(final int segmentItemIndex) {
                    // A lastTabIndex of -1 marks the first callback after initSegBar. Panel 0 is
                    // shown at once with the "in" animation, and no delayed switch is scheduled.
                    if (lastTabIndex == -1) {
                        lastTabIndex = 0;
                        Animation tabAnimation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.in);
                        tabsView[lastTabIndex].startAnimation(tabAnimation);
                        tabsView[lastTabIndex].setVisibility(View.VISIBLE);
                        segBar.changeLast(lastTabIndex);
                        segBar.setChooseBarItem(segmentItemIndex);
                    } else {
                        // Later switches hide the current panel and then show the new one after
                        // duration milliseconds. Leaving panel 0 uses the "out" animation and sets
                        // GONE when it ends, with no delay. Leaving panel 1 turns grid1's show
                        // flag off with no delay. Leaving panel 2 waits 400 ms before the new
                        // panel appears.
                        int duration = 0;
                        // The unread counts for the main columns are refreshed on every panel
                        // switch after the first.
                        requestColumnCount();
                        if (lastTabIndex == 0) {
                            Animation tabAnimation = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.out);
                            tabAnimation.setAnimationListener(new AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    tabsView[0].setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            tabsView[lastTabIndex].startAnimation(tabAnimation);
                        } else if (lastTabIndex == 1) {
                            // Panels 1 and 2 are cast to JazzyGridView, so tabsView[1] and
                            // tabsView[2] must be the two grids (level_2 and level_3).
                            JazzyGridView grid = (JazzyGridView) tabsView[lastTabIndex];
                            grid.removeAnimation();
                            grid.setShowFlag(false);
                            gridAdapter1.notifyDataSetChanged();
                        } else {
                            duration = 400;
                            JazzyGridView grid = (JazzyGridView) tabsView[lastTabIndex];
                            grid.removeAnimation();
                            grid.setShowFlag(false);
                            gridAdapter2.notifyDataSetChanged();
                        }

                        // When the runnable runs, lastTabIndex still holds the old panel, so the
                        // old panel is hidden before the field is updated. For example, going from
                        // 2 to 0 waits 400 ms, hides grid2, animates panel 0 in, then records 0.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tabsView[lastTabIndex].setVisibility(View.GONE);
                                if (segmentItemIndex != 0) {
                                    JazzyGridView grid = (JazzyGridView) tabsView[segmentItemIndex];
                                    grid.removeAnimation();
                                    grid.setShowFlag(true);
                                    if (segmentItemIndex == 1) {
                                        gridAdapter1.notifyDataSetChanged();
                                    } else if (segmentItemIndex == 2) {
                                        gridAdapter2.notifyDataSetChanged();
                                    }
                                    grid.setVisibility(View.VISIBLE);
                                } else {
                                    Animation tabAnimation = AnimationUtils.loadAnimation(getActivity(),
                                            R.anim.in);
                                    tabsView[segmentItemIndex].startAnimation(tabAnimation);
                                    tabsView[segmentItemIndex].setVisibility(View.VISIBLE);
                                }
                                lastTabIndex = segmentItemIndex;
                                segBar.setChooseBarItem(segmentItemIndex);
                                segBar.changeLast(lastTabIndex);
                            }
                        }, duration);
                    }
                }
            };
            segBar.setOnSegmentBarChangedListener(barChangedListener);
            segBar.setDefaultBarItem(0);

            try {
                // Loads the first tab. If parsing left types null or empty, the exception is
                // swallowed and no list request is sent.
                requestTaskList(types[0]);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Reads server columns with the keys "columnname", "icon_yuan" and "pid". All four arrays are
     * allocated with the same size, so index i refers to the same tab in each, and taskNum starts
     * at zero. A parse error is only logged, which can leave the arrays partly filled.
     */
    private void initServerValues(String documents) {
        try {
            JSONArray array = new JSONArray(documents);
            int size = array.length();
            documentTitles = new String[size];
            documentIconUrl = new String[size];
            types = new int[size];
            taskNum = new int[size];
            for (int i = 0; i < size; i++) {
                JSONObject obj = array.getJSONObject(i);
                documentTitles[i] = obj.getString("columnname");
                documentIconUrl[i] = obj.getString("icon_yuan");
                types[i] = obj.getInt("pid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * documents is a config key whose value is a JSON array of {title, icon, type}. title and icon
     * are names of fields in the module's R.string and R.drawable classes, and they are resolved
     * by reflection. An urgency containing "true" adds one extra tab. For example, four entries
     * plus urgency "true" give size 5: slots 0 to 3 come from the array, and slot 4 gets the oa_cb
     * title and type 7.
     */
    private void initValues(String documents, String urgency) {
        try {
            String arrayString = Constant.getValue(documents);
            JSONArray array = new JSONArray(arrayString);
            int size = array.length();
            // urgency must not be null here, because contains() is called on it directly. Every
            // caller in this class passes a string, "" in most cases.
            if (urgency.contains("true")) {
                isCB = true;
                size++;
            }
            documentTitles = new String[size];
            documentIcons = new int[size];
            types = new int[size];
            taskNum = new int[size];
            Class<?> clz, clz2;
            Field field;
            // The loop runs over array.length(), not size, so the extra urgency slot is left for
            // the block below.
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                clz = Class.forName("cn.com.quarelor.oa.R$string");
                field = clz.getField(obj.getString("title"));
                // R fields are static, so the object passed to getInt is ignored and the field's
                // constant value is returned.
                documentTitles[i] = getString(field.getInt(field));
                clz2 = Class.forName("cn.com.quarelor.oa.R$drawable");
                field = clz2.getField(obj.getString("icon"));
                documentIcons[i] = field.getInt(field);
                types[i] = obj.getInt("type");
            }
            if (isCB) {
                documentTitles[size - 1] = getString(R.string.oa_cb);
                documentIcons[size - 1] = R.drawable.oa_icon_db;
                types[size - 1] = 7;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid behind panel 1 of segBar, filled from the main columns through gridAdapter1.
     */
    private JazzyGridView grid1;
    private JazzyGridView grid2;
    private TaskCenterAdapter taskAdapter;
    private MenuGridAdapter gridAdapter1, gridAdapter2;
    /**
     * Pull-to-zoom container. Its pull root view holds the task list, the tab segment and the
     * three panels.
     */
    private PullToZoomScrollViewEx scrollView;
    private SegmentBar segBar;
    private ListView todoList;
    /**
     * The three panels that segBar switches between: level_1 holds the task list, level_2 is grid1
     * and level_3 is grid2.
     */
    private View[] tabsView;

    /**
     * Tab titles, one per task tab, in the same order as types.
     */
    private String[] documentTitles;
    private String[] documentIconUrl;
    private int[] documentIcons;
    /**
     * Server task type for each tab. requestTaskList and setCount look types up by tab index.
     */
    private int[] types;
    /**
     * Badge count for each tab. setCount writes it, and showCircle sums it.
     */
    private int[] taskNum;
    private CustomSegment taskSegment;
    /**
     * Panel index currently shown by segBar. It is -1 until the first bar callback.
     */
    private int lastTabIndex = -1;

    /**
     * Inflates the layout and runs init. The app-name checks then hide the gesture-lock button for
     * some builds and change the title text. For one build the same button becomes a search entry
     * that opens TaskSearchFragment for the current tab's type, with the main to-do list URL.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.oa_layout, null);
        init(view);
        if (getString(cn.com.quarelor.oa.R.string.app_name).contains("连云港")){
            ((TextView)view.findViewById(com.facebook.stetho.R.id.title)).setText("连云港办公");
        }

        if (getString(cn.com.quarelor.oa.R.string.app_name).contains("连云港") || getString(cn.com.quarelor.oa.R.string.app_name).contains("南京")
            || getString(cn.com.quarelor.oa.R.string.app_name).contains("高港")){
            view.findViewById(R.id.gesture_lock).setVisibility(View.GONE);
        }

        // The gesture-settings listener is set even when the button is hidden. The search branch
        // below replaces it.
        view.findViewById(R.id.gesture_lock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        GestureLockSettingFragment.class, null);
            }
        });
        if (getString(cn.com.quarelor.oa.R.string.app_name).contains("泰州")){
            ((TextView)view.findViewById(R.id.gesture_lock)).setText("搜索");
            view.findViewById(R.id.gesture_lock).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The selected tab picks the type the search screen starts with, so the tabs
                    // must have been built before this button is tapped.
                    int index = taskSegment.getLastItem();
                    bundle.putInt("type", types[index]);
                    bundle.putString("loadUrl", ApiUtil.getInstance().getMainTodoList());
                    FragmentUtil.navigateToInNewActivity(getActivity(),
                            TaskSearchFragment.class, bundle);
                }
            });
        }

        return view;
    }

    /**
     * Badge counts for type 0 are fetched only when the SHOW_NUM config value is 1.
     */
    private void requestTodoCount() {
        if (Constant.getValue("SHOW_NUM", 0) == 1) {
            getNum();
        }
    }

    /**
     * Fetches the type-0 task count. The count is stored under "num1" in the "totle_unread_oa"
     * preferences, posted as LYGShowMumEvent, and written into the tab whose type is 0. The badges
     * are then resent and the unread flag recomputed. Any exception, including a detached fragment
     * making getActivity() null, is swallowed.
     */
    public void getNum() {
        // The single-argument URLEncoder.encode uses the platform default charset.
        String url = String.format(ApiUtil.getInstance().getTaskCount(), 0, URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        super.onSuccess(object);
                        try {
                            int count = object.getInt("count");
                            SharedPreferences preferences = getActivity().getSharedPreferences("totle_unread_oa",
                                    Context.MODE_PRIVATE);
                            preferences.edit().putInt("num1", count).commit();
                            EventBus.getDefault().post(new LYGShowMumEvent(count));
                            setCount(0,count);
                            showCircle();
                            taskSegment.setNums(taskNum);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onResponse(String s) {
                        super.onResponse(s);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                    }
                });

    }

    /**
     * Writes the count into the first tab whose type matches. No match changes nothing, and with
     * duplicate types only the first is updated. For example, with types {0,2,8}, setCount(8,5)
     * sets taskNum[2] to 5.
     */
    private void setCount(int type, int count){
        for (int i = 0; i < types.length; i ++){
            if (types[i] == type){
                taskNum[i] = count;
                break;
            }
        }
    }


    /**
     * Posts a JSON body {userId, type "2"} and writes the returned count into the type-2 tab's
     * badge. When SHOW_NUM=1 it also stores the count as "num2" and posts LYGShowMumEvent. A
     * response without "count" throws JSONException, which is logged.
     */
    private void requestRecvCount() throws Exception {
        final String url = ApiUtil.getInstance().getTaskCount1();
        JSONObject jobj = new JSONObject();
        jobj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        jobj.put("type", "2");

        OkHttpUtils
                .postString()
                .url(url)
                .content(jobj.toString())
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        super.onSuccess(object);
                        try {
                            int count = object.getInt("count");
                            setCount(2,count);
                            showCircle();
                            taskSegment.setNums(taskNum);
                            if (Constant.getValue("SHOW_NUM", 0) == 1) {
                                SharedPreferences preferences = getActivity().getSharedPreferences("totle_unread_oa",
                                        Context.MODE_PRIVATE);
                                preferences.edit().putInt("num2", count).commit();
                                EventBus.getDefault().post(new LYGShowMumEvent(count));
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
     * Count for type "8". It is written into the type-8 tab's badge.
     */
    private void requestRecvCount2() throws Exception {
        // Uses the same count endpoint as requestRecvCount. This path does not call showCircle, so
        // the unread flag is recomputed only when another count arrives.
        final String url = ApiUtil.getInstance().getTaskCount1();
        JSONObject jobj = new JSONObject();
        jobj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        jobj.put("type", "8");
        StringEntity entity = new StringEntity(jobj.toString());

        OkHttpUtils
                .postString()
                .url(url)
                .content(jobj.toString())
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        super.onSuccess(object);
                        try {
                            int count = object.getInt("count");
                            setCount(8,count);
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
     * Requests the column configuration. The "column" tag lets onUserEvent cancel a request still
     * in flight before issuing a new one. On a true "success" flag with TASK_MODEL=1, filterData
     * builds both the grid and the tabs. Otherwise ApiUtil is initialised, the grids are filled
     * and notices are requested. A false flag or a failure brings up the retry view.
     */
    private void requestColumns() {
        String url = String.format(Constant.MAIN_COLUMN(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        OkHttpUtils
                .get()
                .tag("column")
                .url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (getActivity() != null) {
                            try {
                                if (jsonObject.getBoolean("success")) {
                                    if (Constant.getValue("TASK_MODEL", 0) == 1) {
                                        filterData(jsonObject);
                                    } else {
                                        ApiUtil.getInstance().init(jsonObject);
                                        initData();
                                        requestNotification();
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        showRequestBtn();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        if (getActivity() != null) {
                            showRequestBtn();
                        }
                    }
                });

    }

    /**
     * Splits the server columns. Entries whose name contains the literal shown are dropped. A
     * belongmodel of "0" becomes a task tab and "1" an entry in the main grid; any other value is
     * discarded. ApiUtil is initialised from a new object holding only the main columns plus the
     * original "tags", because init reads the "columns" key. A missing "tags" or "belongmodel"
     * throws, and the whole split is abandoned with only a log entry.
     */
    private void filterData(JSONObject jsonObject) {
        try {
            JSONArray columns = jsonObject.getJSONArray("columns");
            JSONArray segColumns = new JSONArray();
            JSONArray mainColumns = new JSONArray();
            JSONObject tempObject = new JSONObject();
            for (int i = 0; i < columns.length(); i++) {
                JSONObject object = columns.getJSONObject(i);
                if (object.getString("columnname").contains("待办中心")) continue;

                String belongmodel = object.getString("belongmodel");
                if (belongmodel.equals("0")) {
                    segColumns.put(object);
                } else if (belongmodel.equals("1")) {
                    mainColumns.put(object);
                }
            }
            tempObject.put("columns", mainColumns);
            tempObject.put("tags", jsonObject.getJSONArray("tags"));
            ApiUtil.getInstance().init(tempObject);

            // main column
            gridAdapter1.addAll(ApiUtil.getInstance().getMainColumn());

            // notify segBar
            initSegBar(segColumns.toString(), "");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the second grid from "data.content" of the response. After a successful fill the raw
     * JSON is cached under the request URL through CacheUrlModel. A parse error or a failed
     * request brings up the retry view.
     */
    private void requestBeginColumns() {
        final String url = String.format(Constant.BEGIN_COLUMN(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        Logger.w("====sss===" + url);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            JSONArray content = jsonObject.getJSONObject("data").getJSONArray("content");
                            ApiUtil.getInstance().initBeginColumn(content);
                            gridAdapter2.addAll(ApiUtil.getInstance().getBeginColumn());
                            gridAdapter2.notifyDataSetChanged();
                            CacheUrlModel.addUrlCache(url, jsonObject.toString());
                        } catch (Exception e) {
                            if (getActivity() != null) {
                                showRequestBtn();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        if (getActivity() != null) {
                            showRequestBtn();
                        }
                    }
                });

    }

    /**
     * The notice is marked as read in OACache by its id before its detail page opens. With no
     * notices loaded it returns without doing anything, and position is normally scrollIndex.
     */
    private void toNotifyDetail(int position) {
        if (notifyList.size() == 0) return;
        Bundle bundle = new Bundle();
        OACache.getInstance().addCache(notifyList.get(position).getNid());
        bundle.putSerializable("model", notifyList.get(position));
        FragmentUtil.navigateToInWebviewActivity(getActivity(),
                NotifyDetailFragment.class, bundle);
    }

    /**
     * Fetches unread counts for the main columns. Reading "success" with getString turns a JSON
     * boolean into "true", so either a boolean or a string matches. initColumnCount returns the
     * total. When DOCUMENT_NOT_READ=1, a DocumentUnread for that total is posted, and showCircle
     * then posts one based on the task badges.
     */
    private void requestColumnCount() {
        String url = String.format(Constant.MAIN_UNREAD(), URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            if ("true".equals(obj.getString("success"))) {
                                int count = gridAdapter1.initColumnCount(obj.getJSONArray("data"));
                                if (Constant.getValue("DOCUMENT_NOT_READ", 0) == 1) {
                                    EventBus.getDefault().post(new DocumentUnread(count > 0));
                                    showCircle();
                                }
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
     * EventBus payload saying whether anything is unread. As a non-static inner class, each
     * instance holds a reference to this fragment.
     */
    public class DocumentUnread {
        public boolean hasData;

        public DocumentUnread(boolean hasData) {
            this.hasData = hasData;
        }
    }

    /**
     * Restarts the notice marquee that onPause stopped, and refreshes the column counts each time
     * the screen becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        mqrqueeView.startMarqueen();
        requestColumnCount();
    }

    /**
     * Clears the read marks in OACache. It then releases the receiver registered in init and the
     * EventBus subscription made in onCreate.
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

    // init view
    private ImageView zoomView;
    /**
     * Marquee inside the zoom header. It shows notifyList titles and is started and stopped with
     * the fragment's resume and pause.
     */
    private ScrollTextView mqrqueeView;
    /**
     * Action broadcast after a successful doRead and by onUserEvent. refreshReceiver reacts by
     * reloading the current tab.
     */
    private static final String REFRESH_UI = "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW";
    /**
     * Main-thread handler used for the delayed panel switch and the delayed refresh.
     */
    private Handler handler;

    /**
     * Wires every view and listener. It ends by starting the column request and, unless
     * TASK_MODEL=1, requestRecv, which builds the task tabs.
     */
    private void initView(View view) {
        requestBtn = (TextView) view.findViewById(R.id.request);
        // Retry replays onUserEvent with a null event. A null event skips the connection dialog
        // and goes straight to the reload logic.
        requestBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestBtn.setVisibility(View.GONE);
                onUserEvent(null);
            }
        });

        initLoadImg((TextView) view.findViewById(R.id.load));
        scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.pullView);
        // The header, zoom image and content are inflated separately, then attached to the
        // pull-to-zoom container by the three setters below.
        View headView = LayoutInflater.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_head_view, null, false);
        headView.findViewById(R.id.button_capture).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toChooseBg();
            }
        });
        mqrqueeView = (ScrollTextView) headView.findViewById(cn.com.quarelor.oa.R.id.autoTextScroll);
        mqrqueeView.setVisibility(View.VISIBLE);
        mqrqueeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toNotifyDetail(scrollIndex);
            }
        });

        zoomView = (ImageView) LayoutInflater.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_zoom_view, null, false);

        // With a logged-in OA account, a stored avatar is shown if one exists. Otherwise the
        // default background drawable is looked up by name, except in the build whose app name
        // contains the given substring. Without an account the default is always used.
        if (MyOAApp.getInstance().getAccount() != null &&
                !TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
            String tempFile = FileUtil.getAvatar(Md5.encode(MyOAApp.getInstance().getAccount().getUserId()));
            if (!TextUtils.isEmpty(tempFile)) {
                zoomView.setImageBitmap(BitmapFactory.decodeFile(tempFile));
            } else {
                if (!Constant.getValue("APP_NAME").contains("连云港")) {
                    zoomView.setImageResource(getResources().getIdentifier("oa_ic_img_profile_bg", "drawable", getActivity().getPackageName()));
                }
            }
        } else {
            zoomView.setImageResource(getResources().getIdentifier("oa_ic_img_profile_bg", "drawable", getActivity().getPackageName()));
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(cn.com.quarelor.oa.R.layout.oa_profile_content_view, null, false);
        horizontalScrollView = (MyHorizontalScrollView) contentView.findViewById(cn.com.quarelor.oa.R.id.horizontal_scrollview);
        leftView = (ImageView) contentView.findViewById(cn.com.quarelor.word.R.id.btn_left);
        rightView = (ImageView) contentView.findViewById(cn.com.quarelor.word.R.id.btn_right);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        // Pads, and builds with HIDEHEADER=1, start with the zoom header hidden.
        if (Constant.PAD_FLAG() || Constant.getValue("HIDEHEADER", 0) == 1) {
            scrollView.setHideHeader(true);
        }

        // The header is sized at a 2:1 ratio: height = width / 16 * 8. For example, a 1080 px
        // width gives 540 px. With SHOWIMG=1 in landscape, the width is the screen height plus 50
        // dp and the header starts hidden. For example, 720 px plus 100 px at density 2 gives 820
        // px by 410 px.
        if (Constant.getValue("SHOWIMG", 0) == 1) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int mScreenWidth = Utils.getScreenHeight(getActivity()) + Utils.convertDIP2PX(getContext(), 50);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth,
                        (int) (mScreenWidth / 16.0F * 8.0F));
                scrollView.setHeaderLayoutParams(headerParams);
                scrollView.setHideHeader(true);
            } else {
                int mScreenWidth = Utils.getScreenWidth(getActivity());
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth,
                        (int) (mScreenWidth / 16.0F * 8.0F));
                scrollView.setHeaderLayoutParams(headerParams);
                scrollView.setHideHeader(false);
            }
        } else {
            int mScreenWidth = Utils.getScreenWidth(getActivity());
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth,
                    (int) (mScreenWidth / 16.0F * 8.0F));
            scrollView.setHeaderLayoutParams(headerParams);
        }

        // AUTO_SCROLL moves the notices to a second marquee inside the page and hides the zoom
        // header. notification_header is shown once notices arrive in requestNotification.
        if (Constant.getValue("AUTO_SCROLL", 0) == 1) {
            scrollView.setHideHeader(true);
            notification_header = (LinearLayout) view.findViewById(cn.com.quarelor.oa.R.id.notification_header);
            autoTextScroll = (ScrollTextView) view.findViewById(cn.com.quarelor.oa.R.id.autoTextScrollView);
            autoTextScroll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toNotifyDetail(scrollIndex);
                }
            });
        }

        // The task list and the three panels sit inside the pull root view, not the fragment's
        // top-level layout.
        todoList = (ListView) scrollView.getPullRootView().findViewById(R.id.list);

        ScrollView lastView = scrollView.getPullRootView();
        tabsView = new View[]{
                lastView.findViewById(R.id.level_1),
                lastView.findViewById(R.id.level_2),
                lastView.findViewById(R.id.level_3)};
        segBar = (SegmentBar) view.findViewById(R.id.custom_bar);

        // task list
        todoList.setFocusable(false);

        // footer that opens the full task list
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.convertDIP2PX(getActivity(), 50));

        // Footer row, 50 dp high, with a "show all" label and an arrow. Tapping it opens
        // TaskCenterActivity at the current tab (tab 0 when no tabs exist yet), or TaskNewFragment
        // when TASK_LEFT_COLUMN is not 0.
        LinearLayout parentView = new LinearLayout(getActivity());
        parentView.setLayoutParams(layoutParams);

        TextView logoutButton = new TextView(getActivity());
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT);
        int padding = Utils.convertDIP2PX(getActivity(), 10);
        logoutButton.setPadding(padding, padding, padding, padding);
        logoutButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
        logoutButton.setText(cn.com.quarelor.oa.R.string.oa_show_all);
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        logoutButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, cn.com.quarelor.oa.R.drawable.oa_double_arror, 0);

        parentView.setGravity(Gravity.CENTER);
        parentView.addView(logoutButton);
        parentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.getValue("TASK_LEFT_COLUMN", 0) == 0) {
                    Intent intent = new Intent(getActivity(), TaskCenterActivity.class);
                    if (taskSegment == null) {
                        intent.putExtra("tabIndex", 0);
                    } else {
                        intent.putExtra("tabIndex", taskSegment.getLastItem());
                    }
                    intent.putExtra("isCB", isCB);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    FragmentUtil.navigateToInNewActivity(getActivity(),
                            TaskNewFragment.class, null);
                }
            }
        });

        parentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView once an adapter is set.
        todoList.addFooterView(parentView);

        todoList.setAdapter(taskAdapter);
        todoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routes a row tap. Type -1 opens BqFragment with the stored detail JSON. A
                // non-empty message id opens the mail detail screen, with the sent icon when
                // message_type is "1". message_type "2" opens the document with the flag true.
                // Other rows pass true, except type 0, which passes whether cirStatues is "1".
                TaskModel model = (TaskModel) parent.getItemAtPosition(position);
                if (-1 == model.getType()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sub", model.getCommentJson());
                    FragmentUtil.navigateToInNewActivity(getActivity(),
                            BqFragment.class, bundle);
                    return;
                } else if (!TextUtils.isEmpty(model.getMessageId())) {
                    int currentItem = R.drawable.oa_mail_icon_rec;
                    // Mail rows must carry a non-null message_type, because equals is called on it
                    // directly.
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
                    bundle.putInt("drawable", currentItem);
                    bundle.putBoolean("refersh", true);
                    bundle.putSerializable("model", mailItem);
                    FragmentUtil.navigateToInNewActivity(getActivity(),
                            MailDetailFragment.class, bundle);
                } else if ("2".equals(model.getMessage_type())) {
                    WordTool.callHand(getActivity(), "", model, true);
                } else {
                    WordTool.callHand(getActivity(), "", model, model.getType() == 0 ? "1".equals(model.getCirStatues()) : true);
                }
            }
        });

        todoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final TaskModel model = (TaskModel) parent.getItemAtPosition(position);
                // Long press offers a single "mark read" choice, and only on the first tab for
                // mail rows or message_type "2" rows. Returning true consumes the press so the tap
                // handler does not also fire.
                if (taskSegment.getLastItem() == 0
                        && ("2".equals(model.getMessage_type()) || !TextUtils.isEmpty(model.getMessageId()))) {

                    new TwDialogBuilder(getActivity())
                            .setTitle(R.string.attention)
                            .setItems(new String[]{"已阅"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doRead(model);
                                }
                            })
                            .create().show();

                    return true;
                }
                return false;
            }
        });

        // level 2 grid
        grid1 = (JazzyGridView) view.findViewById(R.id.level_2);
        // Two customized ids show the main grid with three columns; all others use four.
        if ("ggtx".equals(MyApp.getInstance().getCustomizedID()) || "jjtx"
                .equals(MyApp.getInstance().getCustomizedID())) {
            grid1.setNumColumns(3);
        } else {
            grid1.setNumColumns(4);
        }

        grid1.setNoscrollFalg(true);
        gridAdapter1 = new MenuGridAdapter(getActivity());
        grid1.setAdapter(gridAdapter1);
        grid1.setFocusable(false);
        grid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MenuItem item = (MenuItem) parent.getItemAtPosition(position);
                pick(item);

            }
        });

        // level 3 grid
        grid2 = (JazzyGridView) view.findViewById(R.id.level_3);
        grid2.setNumColumns(4);
        grid2.setNoscrollFalg(true);
        grid2.setFocusable(false);
        gridAdapter2 = new MenuGridAdapter(getActivity());
        // The second grid loads item images, which the first grid's adapter does not do.
        gridAdapter2.setLoadImage(true);
        // When the app name contains the given substring, the second grid is narrowed to two
        // columns with a light grey cell background.
        if (Constant.getValue("APP_NAME").contains("中威通讯")) {
            grid2.setNumColumns(2);
            gridAdapter2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        }
        grid2.setAdapter(gridAdapter2);
        grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MenuItem item = (MenuItem) parent.getItemAtPosition(position);
                pick(item);
            }
        });

        // onCreate cleared the main columns, so this normally sends requestColumns. With
        // TASK_MODEL=1 the tabs come from filterData, so requestRecv is skipped. Otherwise three
        // retries are allowed and the tabs are built from the local config.
        if (ApiUtil.getInstance().getMainColumn() == null || ApiUtil.getInstance().getMainColumn().size() == 0) {
            requestColumns();
            if (Constant.getValue("TASK_MODEL", 0) == 1) {
                return;
            }
        }
        failCount = 3;
        requestRecv(false);

    }

    /**
     * Picks which config key supplies the task tabs, then calls initSegBar with it. With
     * TASK_RECV=1 the server is asked first; without it, "DOCUMENTS" is used directly. A true flag
     * requests the columns after the tabs are built. A failure retries while failCount-- > 0:
     * starting from 3 that is three retries, four requests in all, and the fourth failure falls
     * back to "DOCUMENTS".
     */
    private void requestRecv(final boolean flag) {
        if (Constant.getValue("TASK_RECV", 0) == 1) {
            OkHttpUtils
                    .get()
                    .url(String.format(ApiUtil.getInstance().HAD_RECV_URL(), MyOAApp.getInstance().getAccount().getUserId()))
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null && getString(cn.com.quarelor.oa.R.string.app_name).contains("港闸")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // For one build the response is JSON. "qianzhi" true selects
                                    // DOCUMENTS1, then "inner" true selects DOCUMENTS2, otherwise
                                    // DOCUMENTS, and "urgency" is passed along. A missing key
                                    // throws JSONException, which is logged and leaves the tabs
                                    // unbuilt, though the flag step below still runs.
                                    if (!TextUtils.isEmpty(jsonObject.getString("qianzhi")) && jsonObject.getString("qianzhi").equals("true")) {
                                        initSegBar("DOCUMENTS1", jsonObject.getString("urgency"));
                                    } else if (!TextUtils.isEmpty(jsonObject.getString("inner")) && jsonObject.getString("inner").equals("true")) {
                                        initSegBar("DOCUMENTS2", jsonObject.getString("urgency"));
                                    } else {
                                        initSegBar("DOCUMENTS", jsonObject.getString("urgency"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Other builds compare the whole body: exactly "success" selects
                                // DOCUMENTS1, and anything else selects DOCUMENTS.
                                if ("success".equals(s)) {
                                    initSegBar("DOCUMENTS1", "");
                                } else {
                                    initSegBar("DOCUMENTS", "");
                                }
                            }


                            if (flag) {
                                requestColumns();
                            }

                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                            if (failCount-- > 0) {
                                requestRecv(flag);
                            } else {
                                if (getActivity() != null) {
                                    initSegBar("DOCUMENTS", "");
                                }
                            }
                        }
                    });
        } else {
            initSegBar("DOCUMENTS", "");
        }
    }


    /**
     * Marks an item as read. Mail rows post their message id to the mail endpoint; document rows
     * post process id and user id. Only the exact body "success" counts as done. It triggers the
     * REFRESH_UI broadcast, so refreshReceiver reloads the list two seconds later.
     */
    private void doRead(TaskModel model) {
        JSONObject requestData = new JSONObject();

        String url;
        try {
            if (!TextUtils.isEmpty(model.getMessageId())) {
                url = MailConstants.READ_MAIL_URL;
                requestData.put("messageId", model.getMessageId());
            } else {
                url = ApiUtil.getInstance().READ_FILE_URL();
                requestData.put("processId", model.getProcessId());
                requestData.put("userId", model.getUserId());
            }

            showLoadImg();
            StringEntity entity = new StringEntity(requestData.toString(), "utf-8");
            OkHttpUtils
                    .postString()
                    .url(url)
                    .content(requestData.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            dismissLoadImg();
                            if ("success".equals(response)) {
                                getActivity().sendBroadcast(new Intent(REFRESH_UI));
                            } else {
                                LogUtil.showToast(getString(R.string.qqsb));
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                            dismissLoadImg();
                            if (getActivity() != null) {
                                LogUtil.showToast(getString(R.string.server_err));
                            }
                        }
                    });

        } catch (Exception e) {
            dismissLoadImg();
            LogUtil.showToast(getString(R.string.qqsb));
            e.printStackTrace();
        }
    }

    /**
     * Must run while the fragment is attached, since it registers the receiver on the activity.
     * onDestroy unregisters it.
     */
    public void init(View view) {
        initView(view);

        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_UI);
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * Waits 2000 ms and then reloads the selected tab. The list is not cleared first. Broadcasts
     * that arrive before the tabs exist are ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (taskSegment != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int index = taskSegment.getLastItem();
                        requestTaskList(types[index]);
                    }
                }, 2000);
            }
        }
    };

    /**
     * Fills grid1 from a copy of ApiUtil's main columns. TYPE_BEGIN then chooses grid2's source: 0
     * fetches it from the server, 2 uses ApiUtil's begin columns, and any other value builds a
     * fixed local list.
     */
    private void initData() {
        // main grid
        List<MenuItem> menus1 = new ArrayList<>();
        menus1.addAll(ApiUtil.getInstance().getMainColumn());
        gridAdapter1.addAll(menus1);
        gridAdapter1.notifyDataSetChanged();

        try {
            if (Constant.getValue("TYPE_BEGIN", 0) == 0) {
                requestBeginColumns();
            } else if (2 == Constant.getValue("TYPE_BEGIN", 0)) {
                gridAdapter2.addAll(ApiUtil.getInstance().getBeginColumn());
                gridAdapter2.notifyDataSetChanged();
            } else {
                List<MenuItem> menus2 = new ArrayList<>();
                try {
                    // The titles, icons and ids are parallel arrays walked by the number of
                    // titles, so the title array must not exceed the ten icons and ids. Otherwise
                    // the out-of-bounds exception is swallowed, and only the items built before it
                    // are added.
                    String[] titls = getResources().getStringArray(cn.com.quarelor.oa.R.array.oa_myprojects);
                    int[] icons = {R.drawable.oa_task_2, R.drawable.oa_task_6,
                            R.drawable.oa_task_7, R.drawable.oa_task_1, R.drawable.oa_task_4,
                            R.drawable.oa_icon_done, R.drawable.oa_task_5,
                            R.drawable.oa_task_2, R.drawable.oa_task_3, R.drawable.oa_task_7};

                    String[] actionUrl = {"5764F15F-6A97-422B-A42F-E0B39994F843", "47B5ACC7-0C30-46C1-A3EF-601E766149D4",
                            "BEFCE429-1195-473D-B064-4F95FEB2E74B", "138D6DA4-BEBA-4FCB-849A-E7A5DD6C724B",
                            "6CD93D99-3A19-4ABD-B9B4-A1B190E15127", "66F15E6E-7E6E-4EE9-B2EB-F8C9952F0035",
                            "970D00DD-94C0-475C-B6CE-2987E1F478D4", "4499399D-B748-45A7-A44B-868111D5B836",
                            "E511CECC-7B6A-43A7-887D-5D27439ABA8E", "FD851078-9CAB-4DA9-BDA5-B68593A27DB4"};

                    for (int i = 0; i < titls.length; i++) {
                        MenuItem item = new MenuItem(icons[i], titls[i]);
                        // Id "0" makes pick() route the item to open(). The link already carries a
                        // query string, so open() can append "&userId=...".
                        item.setId("0");
                        item.setLinkUrl(Constant.WORKFLOW_URL() + "table_getFirstOfMoblie.do?itemId="
                                + actionUrl[i] + "&needFj=0");
                        menus2.add(item);
                    }
                } catch (Exception e) {
                }
                gridAdapter2.addAll(menus2);
                gridAdapter2.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Body for the notice list: column 0, page 0, and the current user. It returns null if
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
     * Notices shown by the marquees. Each successful non-empty fetch replaces the whole list.
     */
    private List<NotifyModel> notifyList = new ArrayList<>();

    /**
     * Notices come from "data" inside the first element of the response array. An empty array
     * returns early, so the previous list and marquee text stay. Notices flagged as read are
     * recorded in OACache by id before the list is shown.
     */
    private void requestNotification() {
        OkHttpUtils
                .postString()
                .url(ApiUtil.getInstance().NOTIFY_LIST_URL())
                .content(getPostEntity())
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONArray data) {
                        try {
                            JSONArray jsonArray = data.getJSONObject(0).getJSONArray("data");

                            int len = jsonArray.length();
                            if (jsonArray.length() == 0) return;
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
                                if (model.getIsRead() == 1)
                                    OACache.getInstance().addCache(model.getNid());
                                notifyList.add(model);
                            }

                            // The marquee restarts on the first title and advances cyclically on
                            // each change callback. For example, with three notices the index runs
                            // 0, 1, 2, 0.
                            mqrqueeView.restartMarqueen(notifyList.get(0).getTitle());
                            mqrqueeView.setChangeListener(new ScrollTextView.ChangeListener() {
                                @Override
                                public void change() {
                                    scrollIndex++;
                                    if (scrollIndex >= notifyList.size()) {
                                        scrollIndex = 0;
                                    }
                                    mqrqueeView.setText(notifyList.get(scrollIndex).getTitle(), TextView.BufferType.NORMAL);
                                }
                            });

                            // In AUTO_SCROLL mode the in-page marquee gets the same list. Both
                            // listeners advance the shared scrollIndex, so a tap on either opens
                            // the notice at that index.
                            if (Constant.getValue("AUTO_SCROLL", 0) == 1) {
                                if (notifyList.size() > 0) {
                                    autoTextScroll.restartMarqueen(notifyList.get(0).getTitle());
                                    autoTextScroll.setChangeListener(new ScrollTextView.ChangeListener() {
                                        @Override
                                        public void change() {
                                            scrollIndex++;
                                            if (scrollIndex >= notifyList.size()) {
                                                scrollIndex = 0;
                                            }
                                            autoTextScroll.setText(notifyList.get(scrollIndex).getTitle(), TextView.BufferType.NORMAL);
                                        }
                                    });
                                    notification_header.setVisibility(View.VISIBLE);
                                } else {
                                    notification_header.setVisibility(View.GONE);
                                }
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
     * Dispatches a grid item by its numeric id. Integer.parseInt throws NumberFormatException for
     * a non-numeric id, and nothing here catches it. Id 0 fetches a workflow document, 55 opens a
     * web fragment, 97 and the default case open WebActivity, and the remaining ids open the
     * matching screen.
     */
    public void pick(final MenuItem item) {
        switch (Integer.parseInt(item.getId())) {
            case 0:
                open(item);
                break;

            case 1:

                if (Constant.getValue("TASK_LEFT_COLUMN", 0) == 0) {
                    Intent intent = new Intent(getActivity(), TaskCenterActivity.class);
                    // Id 1 reads the selected tab, so the tabs must already be built.
                    intent.putExtra("tabIndex", taskSegment.getLastItem());
                    intent.putExtra("isCB", isCB);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                } else {
                    FragmentUtil.navigateToInNewActivity(getActivity(),
                            TaskNewFragment.class, null);
                }
                break;

            case 2:
                // 消息通告
                Bundle notifyBundle = new Bundle();
                notifyBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        NotifyFragment.class, notifyBundle);
                break;
            case 55:
                Bundle bundle = new Bundle();
                bundle.putString("linkUrl", item.getLinkUrl());
                bundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInWebviewActivity(getActivity(),
                        GloBalFragment.class, bundle);
                break;
            case 7:
                currentTitle = item.getTitle();
                // On Android 6.0 and later, contacts need WRITE_CONTACTS. If it is missing, a
                // toast is shown, the permission is requested with code 1003, and the method
                // returns. onRequestPermissionsResult then opens the screen using currentTitle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_CONTACTS};
                    for (String str : permissions) {
                        if (getActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                            LogUtil.showToast("请先开启通讯录权限!");
                            requestPermissions(permissions, 1003);
                            return;
                        }
                    }
                }

                Bundle contactBundle = new Bundle();
                contactBundle.putString("title", currentTitle);
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        ContactFragment.class, contactBundle);
                break;
            case 48:
                Bundle mailBundle = new Bundle();
                mailBundle.putString("title", item.getTitle());
                FragmentUtil
                        .navigateToInNewActivity(getActivity(), MailMainFragament.class, mailBundle);
                break;
            case 8:
                Bundle cloudBundle = new Bundle();
                cloudBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        CloudFragment.class, cloudBundle);
                break;
            case 100:
                String url = ApiUtil.getInstance().getMainTodoList();
                Bundle searchBundle = new Bundle();
                searchBundle.putInt("type", 15);
                searchBundle.putString("loadUrl", url);
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        TaskSearchFragment.class, searchBundle);
                break;
            case 6:
                Bundle schudeleBundle = new Bundle();
                schudeleBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        ScheduleFragment.class, schudeleBundle);
                break;
            case 5:

                Bundle dBundle = new Bundle();
                dBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        DiaryFragment.class, dBundle);
                break;
            case 97:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", item.getTitle());
                // A link ending in "=" gets the login user name appended. For example, "...?user="
                // becomes "...?user=<username>". Other links are used unchanged.
                intent.putExtra(
                        "urladdress",
                        item.getLinkUrl().endsWith("=") ? item.getLinkUrl()
                                + MyApp.getInstance().getAccount().getUsername() : item.getLinkUrl());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                break;
            case 82:
                // Id 82 does nothing unless CLOUD_DISK_FLAG is 1.
                if (Constant.getValue("CLOUD_DISK_FLAG", 0) == 1) {
                    getUrl(item);
                }
                break;
            case 61:
                Bundle jBundle = new Bundle();
                jBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        DiaryAllFragment.class, jBundle);
                break;
            case 101:
                Bundle taskListBundle = new Bundle();
                taskListBundle.putInt("type", 4);
                // The link must contain '#', and the text between the first and second '#' becomes
                // itemIds. For example, "x#a,b#c" gives "a,b". A link without '#' throws
                // ArrayIndexOutOfBoundsException.
                taskListBundle.putString("itemIds", item.getLinkUrl().split("\\#")[1]);
                taskListBundle.putString("title", item.getTitle());
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        TaskListFragment.class, taskListBundle);
                break;
            default:
                Intent intentWeb = new Intent(getActivity(), WebActivity.class);
                intentWeb.putExtra("title", item.getTitle());
                intentWeb.putExtra("urladdress", item.getLinkUrl());
                startActivity(intentWeb);
                getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                break;
        }
    }

    /**
     * Fetches the cloud-disk address for the user name and opens it in WebActivity. An empty "url"
     * opens "". A response without "url" throws inside the try, and the exception is swallowed
     * after the loader is hidden.
     */
    private void getUrl(final MenuItem item) {
        showLoadImg();
        OkHttpUtils
                .get()
                .url(String.format(ApiUtil.CLOUD_DISK_URL(), MyOAApp.getInstance().getAccount().getUserName()))
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            dismissLoadImg();
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("urladdress", TextUtils.isEmpty(jsonObject.getString("url")) ? "" : jsonObject.getString("url"));
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                        } catch (Exception e) {


                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        dismissLoadImg();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * linkUrl must already carry a query, since "&userId=..." is appended to it. It is kept out
     * of the format string, so any '%' in it is left as it is.
     */
    private void open(final MenuItem item) {
        // The response must contain "flowInfo" and "pdfurl"; a missing key shows the server-error
        // toast. An empty pdfurl opens the workflow page directly. Otherwise the file name after
        // the last "/" is checked under FileUtil.getBasePath(). For example, ".../docs/a.pdf"
        // gives "a.pdf". An existing file opens at once, and a missing one is downloaded first.
        showLoadImg();
        OkHttpUtils
                .get()
                .url(item.getLinkUrl() + String.format("&userId=%s&jsonType=new", URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId())))
                .build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        try {
                            dismissLoadImg();
                            JSONObject flowObj = jsonObject.getJSONObject("flowInfo");
                            String pdfUrl = jsonObject.getString("pdfurl");

                            if (TextUtils.isEmpty(pdfUrl)) {
                                WordTool.turntoWorkPard(getActivity(), item.getTitle(), flowObj, jsonObject.toString());
                            } else {
                                String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1, pdfUrl.length());
                                File file = new File(FileUtil.getBasePath(), fileName);
                                if (file.exists()) {
                                    WordTool.turntoWorkPard(getActivity(), item.getTitle(), flowObj, jsonObject.toString(),"");
                                } else {
                                    downloadPdf(pdfUrl, flowObj, item.getTitle(), jsonObject.toString());
                                }
                            }
                        } catch (Exception e) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                            }


                        }


                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        super.onFailure(throwable);
                        dismissLoadImg();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The download dialog is given a FileItem of file type 2 holding the remote path. When it
     * reports completion, the same workflow page opens as in the cached-file case of open().
     */
    private void downloadPdf(String path, final JSONObject jsonObject, final String title, final String result) {
        FileItem fileItem = new FileItem();
        fileItem.setPath(path);
        fileItem.setFileType(2);
        new TwDownloadDialogBuilder(getActivity())
                .setFinishListener(new DownloadCallback() {
                    @Override
                    public void downloadFinish(FileItem fileItem) {
                        WordTool.turntoWorkPard(getActivity(), title, jsonObject, result,"");
                    }
                })
                .setTitle(R.string.oa_downloading)
                .setData(fileItem).create().show();
    }

    // loadview
    private TextView loadView;

    /**
     * Shows an animated GIF as the loader. If the GIF cannot be created, the same resource is set
     * as a plain drawable instead.
     */
    public void initLoadImg(TextView view) {
        try {
            loadView = view;
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.loading);
            view.setCompoundDrawablesWithIntrinsicBounds(null, gifFromResource, null, null);
        } catch (Exception e) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);
        }
    }

    /**
     * Null-safe because loadView is set in initView. Requests started before then do not touch the
     * loader.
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
     * Runs on the main thread for OAEvent posts, and directly with null from the retry view. The
     * VPN check uses reflection; if the class or method is absent, onlineFlag stays true. So the
     * blocking dialog appears only for a type-1 event when that tool reports offline. Confirming
     * it finishes the activity and opens LoginActivity.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(OAEvent event) {
        boolean onlineFlag = true;
        try {
            Class<?> clz = Class.forName("cn.com.quarelor.vpntool.VPNTool");
            Method method = clz.getMethod("isOnline", Context.class);
            onlineFlag = (boolean) method.invoke(null, getActivity());
        } catch (Exception e) {

        }
        if (event != null && event.type == 1 && getContext() != null && !onlineFlag) {
            new TwDialogBuilder(getContext())
                    .setTitle(R.string.oa_attention)
                    .setMessage("vpn连接失败，点击确定重试")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (getActivity() != null) {
                                getActivity().finish();
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                getActivity().startActivity(intent);
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            // With REQUEST_OA_ID=1 and no OA user id, the OA id is fetched by login user name. A
            // "status" of "success" builds the OA account from "oaId" and the main account's
            // names, then reloads the current tab and the columns. Any other reply, a parse error
            // or a failure shows a toast and the retry view. An account that already exists just
            // triggers the refresh broadcast.
            if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
                if (MyOAApp.getInstance().getAccount() == null ||
                        TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getUserId())) {
                    showLoadImg();
                    OkHttpUtils
                            .get()
                            .url(String.format(Constant.REQUEST_OA_ID, MyApp.getInstance().getAccount().getUsername()))
                            .build()
                            .execute(new MyAsyncHttpResponseHandler() {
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
                                            if (taskSegment != null) {
                                                int index = taskSegment.getLastItem();
                                                requestTaskList(types[index]);
                                            }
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
                    getActivity().sendBroadcast(new Intent(REFRESH_UI));
                }
            } else {
                // Otherwise, if the OA account has no real name, it is rebuilt from the main app
                // account's id and names. getAccount() must not be null on this path.
                if (TextUtils.isEmpty(MyOAApp.getInstance().getAccount().getRealName())) {
                    PersonModel model = new PersonModel();
                    model.setUserId(MyApp.getInstance().getAccount().getUserid());
                    model.setRealName(MyApp.getInstance().getAccount().getName());
                    model.setUserName(MyApp.getInstance().getAccount().getUsername());
                    MyOAApp.getInstance().setAccount(model);
                }

                // When the tabs or the main grid are missing, any pending column request is
                // cancelled before a new one starts. Without tabs, requestRecv(true) builds them
                // and then requests the columns. With tabs, the columns are requested directly,
                // and with TASK_MODEL=1 the current tab is also reloaded. When everything is
                // present, only the current tab is reloaded.
                if (taskSegment == null || (taskSegment != null && gridAdapter1.getCount() == 0)) {
                    OkHttpUtils
                            .getInstance()
                            .cancelTag("column");
                    if (taskSegment == null) {
                        requestRecv(true);
                    } else {
                        requestColumns();
                    }
                    if (Constant.getValue("TASK_MODEL", 0) == 1 && taskSegment != null) {
                        int index = taskSegment.getLastItem();
                        requestTaskList(types[index]);
                    }
                } else {
                    if (taskSegment != null) {
                        int index = taskSegment.getLastItem();
                        requestTaskList(types[index]);
                    }
                }
            }
        }
    }


    /**
     * The retry view appears only when the tabs exist and the task list is empty. For example, an
     * adapter holding items, or tabs not yet built, keep it hidden.
     */
    private void showRequestBtn() {
        if ((taskAdapter != null && taskAdapter.getCount() != 0) || taskSegment == null) {
            requestBtn.setVisibility(View.GONE);
        } else {
            requestBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code 1002 requests the columns whenever any result comes back, granted or not. Code
     * 1003 opens contacts with currentTitle once the permission is granted. Code 1001 starts a
     * camera capture exactly like the popup's capture button, including dismissing popupWindow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && requestCode == 1002) {
            requestColumns();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1003) {
            Bundle contactBundle = new Bundle();
            contactBundle.putString("title", currentTitle);
            FragmentUtil.navigateToInNewActivity(getActivity(),
                    ContactFragment.class, contactBundle);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1001) {
            Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            tempImgPath = FileUtil.tempPicPath();
            File photo = new File(tempImgPath);
            try {
                photo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(picIntent, 3023);
            popupWindow.dismiss();
        }
    }

    /**
     * The item list is a JSON array of {vc_sxmc name, vc_xxlx, id}; a null or empty list returns
     * without acting. With FORWARD_MODE=1 the choice goes to recvAndToDo, and otherwise to
     * recvToDo. A single item is used directly, except on the second path when the app name
     * contains the given substring, where the chooser appears even for one item. The local array
     * named types hides the field inside this method.
     */
    private void showMore(final TaskModel model) {
        if (model.getItemList() == null || model.getItemList().length() == 0) return;
        try {
            final String[] names = new String[model.getItemList().length()];
            int[] types = new int[model.getItemList().length()];
            for (int i = 0; i < names.length; i++) {
                JSONObject item = model.getItemList().getJSONObject(i);
                names[i] = item.getString("vc_sxmc");
                types[i] = item.getInt("vc_xxlx");
            }

            if (Constant.getValue("FORWARD_MODE", 0) == 1) {
                if (names.length == 1) {
                    try {
                        recvAndToDo(model, model.getItemList().getJSONObject(0).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new TwDialogBuilder(getActivity())
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        recvAndToDo(model, model.getItemList().getJSONObject(i).getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .create().show();
                }
            } else {
                if (!getString(cn.com.quarelor.oa.R.string.app_name).contains("港闸") && names.length == 1) {
                    try {
                        recvToDo(model, model.getItemList().getJSONObject(0).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new TwDialogBuilder(getActivity())
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        recvToDo(model, model.getItemList().getJSONObject(i).getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .create().show();
                }
            }

        } catch (Exception e) {
        }
    }


    /**
     * Types 10 and 21 go to the JSON-body endpoint recvToDoGC. Others post form fields, including
     * receiveType "1" and the task status. A body containing "fail" counts as failure. On success
     * the tab is reloaded and the body is parsed as JSON for WordTool. A non-JSON body throws
     * after the toast and reload, and is only logged.
     */
    private void recvAndToDo(final TaskModel model, String itemId) {
        if (10 == model.getType() || 21 == model.getType()) {
            recvToDoGC(model, itemId);
        } else {
            showLoadImg();
            OkHttpUtils
                    .post()
                    .url(ApiUtil.getInstance().RECV_AND_TO_DO_URL())
                    .addParams("id", model.getId())
                    .addParams("processId", model.getProcessId())
                    .addParams("receiveType", "1")
                    .addParams("itemId", itemId)
                    .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                    .addParams("status", model.getStatus())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                dismissLoadImg();
                                if (result.contains("fail")) {
                                    LogUtil.showToast("转待办失败!");
                                } else {
                                    LogUtil.showToast("转待办成功!");
                                    int index = taskSegment.getLastItem();
                                    requestTaskList(types[index]);
                                    WordTool.callHand(getActivity(), new JSONObject(result));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            if (getActivity() != null) {
                                LogUtil.showToast("转待办失败，请重试!");
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as recvAndToDo, but it posts the document guid, item id and user id to
     * RECV_TO_DO_URL. Types 10 and 21 are routed to recvToDoGC.
     */
    private void recvToDo(final TaskModel model, String itemId) {
        if (10 == model.getType() || 21 == model.getType()) {
            recvToDoGC(model, itemId);
        } else {
            showLoadImg();
            OkHttpUtils
                    .post()
                    .url(ApiUtil.getInstance().RECV_TO_DO_URL())
                    .addParams("docguid", model.getUid())
                    .addParams("itemId", itemId)
                    .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                dismissLoadImg();
                                if (result.contains("fail")) {
                                    LogUtil.showToast("转待办失败!");
                                } else {
                                    LogUtil.showToast("转待办成功!");
                                    int index = taskSegment.getLastItem();
                                    requestTaskList(types[index]);
                                    WordTool.callHand(getActivity(), new JSONObject(result));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            if (getActivity() != null) {
                                LogUtil.showToast("转待办失败，请重试!");
                            }
                        }
                    });
        }
    }

    /**
     * Posts {id, itemId, userId} as a JSON string. A body containing "success" reloads the tab and
     * opens the result through WordTool. Results that arrive after the fragment is detached are
     * ignored.
     */
    private void recvToDoGC(final TaskModel model, String itemId) {
        showLoadImg();
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", model.getId());
            obj.put("itemId", itemId);
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            OkHttpUtils
                    .postString()
                    .url(ApiUtil.getInstance().RECV_TO_DO_URL_GC())
                    .content(obj.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                try {
                                    dismissLoadImg();
                                    if (s.contains("success")) {
                                        Utils.showToast("转待办成功!", getActivity());
                                        int index = taskSegment.getLastItem();
                                        requestTaskList(types[index]);
                                        WordTool.callHand(getActivity(), new JSONObject(s));
                                    } else {
                                        Utils.showToast("转待办失败!", getActivity());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            dismissLoadImg();
                            Utils.showToast("转待办失败，请重试!", getActivity());
                        }
                    });
        } catch (JSONException e) {
            dismissLoadImg();
            Utils.showToast("转待办失败，请重试!", getActivity());
        }
    }

    /**
     * Types 2 and 20 use the JSON endpoint in recvTaskGC. Others post the process id as recId, and
     * a body containing "success" counts as received.
     */
    private void recvTask(TaskModel model) {
        if (2 == model.getType() || 20 == model.getType()) {
            recvTaskGC(model);
        } else {
            showLoadImg();
            OkHttpUtils
                    .post()
                    .url(ApiUtil.getInstance().TASK_RECV_URL())
                    .addParams("recId", model.getProcessId())
                    .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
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
                            if (getActivity() != null) {
                                LogUtil.showToast("收取失败，请重试!");
                            }
                        }
                    });
        }
    }

    /**
     * Sends a JSON array holding one task object. The reply must be JSON whose "success" field
     * equals "yes"; any other value, or an unparsable body, shows the failure toast.
     */
    private void recvTaskGC(final TaskModel model) {
        showLoadImg();
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", model.getId());
            obj.put("processId", model.getProcessId());
            obj.put("itemId", model.getItemId());
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            JSONArray array = new JSONArray();
            array.put(obj);
            OkHttpUtils
                    .postString()
                    .url(ApiUtil.getInstance().TASK_RECV_URL_GC())
                    .content(array.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    if ("yes".equals(obj.getString("success"))) {
                                        Utils.showToast("收取成功!", getActivity());
                                        int index = taskSegment.getLastItem();
                                        requestTaskList(types[index]);
                                    } else {
                                        Utils.showToast("收取失败!", getActivity());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Utils.showToast("收取失败!", getActivity());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                Utils.showToast("收取失败，请重试!", getActivity());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts instance id and user id. optString returns "" when "result" is missing, so such a
     * reply is treated as a failure.
     */
    private void operateRead(TaskModel model) {
        showLoadImg();
        try {
            Map<String, String> param = new HashMap();
            param.put("instanceId", model.getInstanceId());
            param.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            OkHttpUtils
                    .post()
                    .url(ApiUtil.getInstance().OPERATE_READ())
                    .params(param)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            super.onSuccess(object);
                            dismissLoadImg();
                            String result = object.optString("result");
                            if ("success".equals(result)) {
                                Utils.showToast("办理成功!", getActivity());
                                int index = taskSegment.getLastItem();
                                requestTaskList(types[index]);
                            } else {
                                Utils.showToast("办理失败，请重试!", getActivity());
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            dismissLoadImg();
                            super.onFailure(throwable);
                            Utils.showToast("办理失败，请重试!", getActivity());
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Called only when the activity handles configuration changes itself. Landscape, pads and
     * HIDEHEADER=1 hide the zoom header. The header size set in initView is not recalculated here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || Constant.PAD_FLAG() || Constant.getValue("HIDEHEADER", 0) == 1) {
            scrollView.setHideHeader(true);
        } else {
            scrollView.setHideHeader(false);
        }
    }

    /**
     * Sums the tab badges over types.length, which equals taskNum.length because both arrays are
     * allocated together. With DOCUMENT_NOT_READ=1 it posts whether the sum is positive. For
     * example, {3,0,2} sums to 5 and posts true.
     */
    private void showCircle(){
        int sumCount = 0;
        for (int i = 0; i < types.length; i ++){
            sumCount = sumCount + taskNum[i];
        }
        if (Constant.getValue("DOCUMENT_NOT_READ", 0) == 1) {
            EventBus.getDefault().post(new DocumentUnread(sumCount > 0));
        }
    }
}
