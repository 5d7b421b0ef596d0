/*
 * Runs one chat screen for a single conversation, chosen by the row type of the TalkerRow passed
 * as the "user" extra: 0 is a person (or the user's own device when the pid equals the account's
 * userid), 1 is a group channel and 2 is a meeting. onCreate reads that target first, then builds
 * the views and the matching adapter, loads local history from the database in the background, and
 * asks the server for roamed messages over the push channel. Server answers come back as EventBus
 * events and broadcasts, and each one refreshes the adapter. Every outgoing message (text, voice,
 * image, file, video, location, sign-in, tip) ends in savePojo. savePojo stores a MessagePojo,
 * adds the row to the list and, except for upload-first types, encodes and sends a packet. State
 * shared across callbacks includes the target, the adapter, the parallel @-mention lists and the
 * roaming timeout posted on the main handler.
 */
package cn.com.quarelor.ldbook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.BaseChatAdapter;
import cn.com.quarelor.ldbook.adapter.ChannelAdapter;
import cn.com.quarelor.ldbook.adapter.ChatAdapter;
import cn.com.quarelor.ldbook.adapter.EmojiPagerAdapter;
import cn.com.quarelor.ldbook.adapter.MeetingAdapter;
import cn.com.quarelor.ldbook.adapter.ToolGridAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.CollectionFragment;
import cn.com.quarelor.ldbook.event.DeleteMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.LocationSignEvent;
import cn.com.quarelor.ldbook.event.NewNotifyMsgEvent;
import cn.com.quarelor.ldbook.event.NotifyEvent;
import cn.com.quarelor.ldbook.event.RecvAVConnectStateEvent;
import cn.com.quarelor.ldbook.event.RedBagEvent;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.event.RomaMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.StartMoreActionActivityEvent;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro.LocalThumb;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.DraftPojo;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NotifyItem;
import cn.com.quarelor.ldbook.model.NotifyPojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.RedBugInfo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.recog.ActivityAbstractRecog;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.util.MessageFrequence;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.util.PermissionUtils;
import cn.com.quarelor.ldbook.util.ScrollLayout;
import cn.com.quarelor.ldbook.util.SensitivewordFilter;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.Method.AttachFile;
import cn.com.quarelor.ldbook.web.Method.ChatType;
import cn.com.quarelor.ldbook.web.Method.PacketDetailList;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.ChatListView;
import cn.com.quarelor.ldbook.widget.CircleIndicator;
import cn.com.quarelor.ldbook.widget.GifView;
import cn.com.quarelor.ldbook.widget.RecordingView;
import cn.com.quarelor.ldbook.widget.RedBagWindow;
import cn.com.quarelor.ldbook.widget.SlidingDrawerUp;
import cn.com.quarelor.ldbook.widget.SlidingDrawerUp.SlidingCallback;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.RedBagListActivity;
import cn.com.quarelor.ldbook.zwhb.RedBagSendActivity;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.oa.write.activity.DrawActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.widget.WaterMarkWidget;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.aip.asrwakeup3.core.recog.listener.ChainRecogListener;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.aip.asrwakeup3.uiasr.params.CommonRecogParams;
import com.baidu.aip.asrwakeup3.uiasr.params.OnlineRecogParams;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DigitalDialogInput;
import com.dalong.recordlib.RecordVideoActivity;
import com.githang.statusbar.StatusBarCompat;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speech recognition comes from the ActivityAbstractRecog base class. The touch listener serves
 * the hold-to-talk button, the location listener sends map messages, the click listener serves the
 * title and popup buttons, and the scroll listener updates the unread @-mention tip.
 */
@SuppressLint("NewApi")
public class ChatActivity extends ActivityAbstractRecog implements OnTouchListener, AMapLocationListener, OnClickListener, OnScrollListener {
    private static final String IMAGE_JPEG = "image/jpeg";

    /**
     * Top edge of the input bar as first laid out; -1 means no layout pass has been seen yet. A
     * later layout with a different top means the keyboard or a panel moved the bar, and the list
     * is then scrolled to its end.
     */
    private int originTop = -1;

    public ChatActivity() {
        super(R.raw.uidialog_recog, false);
    }

    /**
     * Key under which image pickers return their chosen paths; onActivityResult reads the same
     * "select_result" key for request 3040.
     */
    public final static String EXTRA_RESULT = "select_result";
    public static final int SIP_MENU = 2;

    private TextView title;
    private EditText msgText;

    private ChatListView listView;
    private BaseChatAdapter adapter;

    /**
     * The other side of the conversation, taken from the intent in onCreate. Nearly every method
     * reads its pid, name or row type, so it must be set before initViews runs.
     */
    private TalkerRow target;
    /**
     * Group id of the last group-notice batch received in the NewNotifyMsgEvent handler.
     */
    private String groupId;
    private PersonModel account;

    /**
     * Created non-reference-counted in onCreate, so the one release in onBackClick frees it
     * whatever the acquire count; it is released there only if held.
     */
    private PowerManager.WakeLock mWakeLock;
    private PowerManager powerManager;
    private RecordMsgItem mFileMsg, mSendMsg;
    private RecordingView recordingView;
    private PopupWindow popupWindow, popupWindow2;

    /**
     * Font settings sent inside every outgoing packet; onCreate sets an empty font type and color
     * 0.
     */
    private Method.FontInfo fontInfo;

    /**
     * Main-thread handler created in onCreate. It runs the delayed file send, the send-throttle
     * reset, the 15 s roaming timeout and the 30 s red-bag timeout.
     */
    private Handler handler;

    private String imgPath;
    /**
     * Send throttle used by sendMsgClick. flag blocks sending once MessageFrequence rejects a
     * click, and isFirstFlag makes sure only one 2-second reset is queued while blocked.
     */
    private boolean flag, isFirstFlag;

    private TimeCount time;
    private ScrollLayout scrollLayoutView;
    private LinearLayout layoutBottom;
    private GridView gridView;
    /**
     * isSend is true while the finger stays on the record button and false once it slides past its
     * left or top edge, which tells dismissListener to discard the recording. showFlag records
     * that the list was already scrolled to the end after the input bar moved; touching the list
     * clears it.
     */
    private boolean isSend, showFlag;
    /**
     * Preferences file "auto". Its "autos" int becomes 1 once the record permission (request 300)
     * is granted, and onTouch then skips the permission check.
     */
    SharedPreferences auto;
    SharedPreferences.Editor editor;

    private SlidingDrawerUp drawerUp;
    private MeetingPojo meetingPojo;
    private RelativeLayout connecterror;
    private FrameLayout chattip;
    private LinearLayout tipmessage;
    private TextView tipcontext;
    private TextView connectext;
    private ImageButton tipclose;
    /**
     * Set when a reconnect broadcast triggers a fresh roaming request; cleared by the roaming
     * timeout and by the retry dialog.
     */
    private boolean doesfromreconnect = false;
    private int lvIndex = 0;
    /**
     * Positions in the adapter source of unread @-mention messages, filled by getAtmessage. The
     * first entry is where the list jumps when the tip is tapped.
     */
    private ArrayList<Integer> indexoffirstAtmsg = new ArrayList<Integer>();

    /**
     * Once true, the @-mention tip is closed for good and onScroll stops showing or hiding it.
     */
    private boolean doestipdismiss = false;
    /**
     * Created only when the app's keyword type is 1; sendMsgClick then masks sensitive words with
     * "*" before sending.
     */
    private SensitivewordFilter wordFilter;


    private android.widget.RelativeLayout emojiLinearLayout;
    /**
     * Root view of the group-notice popup. It is inflated once in getpopWindowNotify and reused
     * for later notices.
     */
    public View popupWindowNotify;
    private View popupWindowView;

    EmojiPagerAdapter mAdapter;
    ViewPager mPager;

    /**
     * Recognition input rebuilt each time the voice-input tool item opens the speech dialog.
     */
    private DigitalDialogInput input;
    public CommonRecogParams apiParams;
    private ChainRecogListener chainRecogListener;
    /**
     * Ids of people @-mentioned in the pending group message, index-aligned with AtpersonNames.
     * savePojo sends them with a group message and then clears both lists.
     */
    private Method.StrList userIds = new Method.StrList();
    private View bottomBar;

    /*-------聊天local  begin--------*/
    private String chatLocal;
    private FrameLayout localchat_text;
    /*-------聊天local   end--------*/
    private Dialog loadDialog;
    private GifView firstloadImgView;//首次加载图标
    private boolean loadStatue;//第一次加载状态

    NameKeyStorage nks = new NameKeyStorage();

    /**
     * Timeout task scheduled on locTimer when a location is requested from the map tool item.
     */
    private TimerTask trackerTask;
    // 定位相关
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient = null;
    /**
     * Six-second timer for one location request. It is cancelled when a fix arrives, when the
     * location client reports error code 7, and in onDestroy.
     */
    private Timer locTimer;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Returns the live mention-id list rather than a copy. getAtlistatlast can swap the field for
     * a new list, so a caller holding an older reference keeps the old list.
     */
    public Method.StrList getuserlist() {
        return userIds;
    }


    /**
     * Handles the "isClear" broadcast. It blanks the last-message preview of the conversation row
     * matched by own userid, target pid and company id, then empties the on-screen list.
     * MessagePojo rows are not deleted by this method.
     */
    private void clearAllMsg() {

        ConversationPojo conversation = new Select().from(ConversationPojo.class).
                where("pid = ? and tid = ? and cid = ?",
                        MyApp.getInstance().getAccount().getUserid(),
                        target.getPid(),
                        MyApp.getInstance().getAccount().getCid()
                ).executeSingle();

        if (conversation != null) {
            conversation.setLastMsg("");
            conversation.save();
        }
        adapter.clear();
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate. The recognizer is released only when leaving
        // through onBackClick, which sets finishing. The location client may already be destroyed
        // and nulled by onBackClick, which the null check covers.
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (receiverMsg != null) {
            unregisterReceiver(receiverMsg);
        }
        if (finishing) {
            myRecognizer.release();
        }
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
        if (locTimer != null) {
            locTimer.cancel();
        }
        FileUploadManager.getInstance().removeListener();
    }

    /**
     * Picks one of three network states for the tip area. With no network it shows "no network".
     * With network but the push connection down and the user not kicked, it shows "network
     * unusable". Otherwise it hides both bars and restores the title. Many callbacks call it, so
     * it returns early when the views are not bound yet.
     */
    private void Showtipbarofnetwork() {

        SharedPreferences preferences = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
        boolean iskickoff = preferences.getBoolean("isKick", false);
        if (connecterror == null || chattip == null) {
            return;
        }
        if (!NetworkUtil.isNetworkConnected(ChatActivity.this)) {
            chattip.setVisibility(View.VISIBLE);
            connecterror.setVisibility(View.VISIBLE);
            connectext.setText(R.string.nonet);
        } else if (NetworkUtil.isNetworkConnected(ChatActivity.this) && !MyApp.getInstance().isConnected() && !iskickoff) {
            chattip.setVisibility(View.VISIBLE);
            connecterror.setVisibility(View.VISIBLE);
            connectext.setText(getResources().getString(R.string.netcannotuse));
        } else {
            // Meeting titles are left alone because setTitle already gave them the fixed meeting
            // string.
            if (target.getRowType() != 2) {
                if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                    ((TextView) findViewById(R.id.title)).setText(R.string.mycomputer);
                } else {
                    ((TextView) findViewById(R.id.title)).setText(target.getName());
                }
            }

            chattip.setVisibility(View.GONE);
            connecterror.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Showtipbarofnetwork();
        SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
        boolean kicked = preferences.getBoolean("isKick", false);
        if (kicked) {
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.DialogActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * value2 holds the local path of a favourited image; an empty value sends nothing. Static
     * images carry their width, height and thumbnail into the local thumb, while GIFs get an empty
     * thumb. The message goes through savePojo as TYPE_FACE, which is upload-first, so no packet
     * is sent here.
     */
    private void sendFavImojiMsg(Emoji emj) {
        if (!TextUtils.isEmpty(emj.value2)) {
            ImageMsgItem msgItem = new ImageMsgItem();
            msgItem.setIsSend(true);
            LocalThumb mmb = new LocalThumb();
            if (!emj.isGif) {
                mmb.w = emj.w;
                mmb.h = emj.h;
                mmb.thumbPath = emj.thumbPath;
            }
            msgItem.setLocalThumb(mmb);
            msgItem.setIsGif(emj.isGif);
            msgItem.setSendTo(target.getPid());
            msgItem.setTime(DateUtil.currentTime());
            msgItem.setLocalPath(emj.value2);
            msgItem.setType(MessagePojo.TYPE_FACE);
            savePojo(msgItem, 1, "", true);
        }
    }

    /* 聊天Local */
    public void chatLocal() {
        if (chatLocal != null) {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar = findViewById(cn.com.quarelor.word.R.id.input_edit);
                bottomBar.setVisibility(View.GONE);
            }

            localchat_text = (FrameLayout) findViewById(R.id.localchat_text);
            localchat_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull-to-refresh handler. Offline, it reads older rows from the database, passing the number
     * already loaded as the offset argument. It then selects position result.size(), so the row
     * that was at the top stays in view: with 8 rows loaded, position 8 is the former first row.
     * Online, it asks the server for messages older than the adapter's top time. The spinner is
     * then stopped by RomaMsgSuccessEvent or by the timeout.
     */
    public void beginLoad() {
        List<MessagePojo> result;
        int count = adapter.getCurrentCount();
        if (!UtilsHelper.haveInternet()) {
            if (isChannel()) {
                result = QueryTools.queryChannelMsg(target.getPid(), count, -1);
            } else if (isMeeting()) {
                result = QueryTools.queryChannelMsg(target.getPid(), count, -1);
            } else {
                result = QueryTools.queryChatMsg(account.getUserid(), target.getPid(), count, -1);
            }

            if (result != null && !result.isEmpty()) {
                adapter.addLoadContents(result);
                int index = result.size();
                adapter.notifyDataSetChanged();
                listView.setSelection(index);
            }
            swipeLayout.setRefreshing(false);
        } else {
            requestRomaMsg(adapter.getTopTime());
        }
    }

    @Override
    protected Map<String, Object> fetchParams() {
        apiParams = new OnlineRecogParams();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return apiParams.fetch(sp);
    }

    /**
     * cmd 0 starts a video call and 1 an audio call, following the tool-item mapping. The request
     * is sent only when OnlineCache has an entry for the target; otherwise a "not online" toast is
     * shown.
     */
    private void requestAV(int cmd) {
        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(this, R.string.network_not_available);
        } else {
            boolean local = false;
            if (OnlineCache.getInstance().getCache(target.getPid()) != null) {
                local = true;
            }
            if (local) {
                byte[] data = SendRequest.RequestAV(MyApp.getInstance().getAccount().getUserid(), target.getPid(), cmd);
                MyApp.getInstance().sendTCPRequest(data);
            } else {
                ToastUtil.showMessage(this, R.string.not_on_line);
            }
        }
    }

    /**
     * An empty file is created at tempImgPath first, and its Uri is passed as EXTRA_OUTPUT. The
     * camera writes the full image there, so result 3023 can arrive with null data, and
     * onActivityResult then falls back to tempImgPath. A failure to create the file is only
     * logged.
     */
    protected void doTakePhoto() {
        // Launch camera to take photo for selected contact
        Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        tempImgPath = FileUtil.tempPicPath();
        File photo = new File(tempImgPath);
        try {
            photo.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(picIntent, 3023);
    }

    /**
     * Gallery pick intent over external images, used with request 3021.
     */
    public android.content.Intent getPhotoPickIntent() {
        return new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }


    /**
     * Result 3025 returns the chosen file's "path", which onActivityResult checks and sends as a
     * chat file.
     */
    public void chooseFile() {
        Intent intent = new Intent(ChatActivity.this, ChooseFileActivity.class);
        startActivityForResult(intent, 3025);
    }

    /**
     * If no app can handle the pick intent, the exception is caught and nothing happens.
     */
    protected void doPickPhotoFromGallery() {
        try {

            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, 3021);


        } catch (ActivityNotFoundException e) {
            // No components found to pick contact photo
        }
    }

    /**
     * Opens the multi-image picker without a camera tile and with at most 5 images. Earlier
     * selections are passed in as default_list. The paths come back under "select_result" for
     * request 3040, and mSelectPaths is cleared after they are sent.
     */
    protected void doSelectMultiPhoto() {
        boolean showCamera = false;
        int maxNum = 5;
        int selectedMode = 1;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxNum);
        intent.putExtra("select_count_mode", selectedMode);
        if (mSelectPaths != null && mSelectPaths.size() > 0) {
            intent.putExtra("default_list", mSelectPaths);
        }
        startActivityForResult(intent, 3040);
    }

    /**
     * Single-image picker. It shares request code 3099 with emoji management, so onActivityResult
     * treats its result as an emoji pager rebuild.
     */
    protected void doSelectOnePhoto() {
        boolean showCamera = false;
        int maxNum = 1;
        int selectedMode = 1;
        Intent intent = new Intent(this, OneImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxNum);
        intent.putExtra("select_count_mode", selectedMode);
        if (mSelectPaths != null && mSelectPaths.size() > 0) {
            intent.putExtra("default_list", mSelectPaths);
        }
        startActivityForResult(intent, 3099);
    }

    private ArrayList<String> mSelectPaths;

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. A null cursor
     * throws a RuntimeException, and an empty cursor yields null.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));
        }
        String ret = null;
        if (cursor.moveToFirst()) {
            ret = cursor.getString(0);
        }
        cursor.close();
        return ret;
    }

    private boolean isChannel() {
        return target.getRowType() == 1;
    }

    private boolean isMeeting() {
        return target.getRowType() == 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*** 这里是百度语音转文字 ***/
        chainRecogListener = new ChainRecogListener();
        chainRecogListener.addListener(new MessageStatusRecogListener(handler));
        myRecognizer.setEventListener(chainRecogListener);
        //更改状态栏背景色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SharedPreferences oa_preference = getSharedPreferences("oa_preference", MODE_PRIVATE);
            int bg_mode = oa_preference.getInt("bg_mode", 0);
            if (bg_mode == 0) {
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_bg), true);
            } else {
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"), false);
            }
        }

        // Refreshes the emoji list on the app executor so the main thread is not blocked.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                Smilies.updateImojiList();
            }
        });

        EventBus.getDefault().register(this);

        // Each of these actions is dispatched in receiverMsg, which is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("im_receive_msg");
        filter.addAction("zwtx_action_refersh_current_msg");
        filter.addAction("zwtx_action_refersh_group_name");
        filter.addAction("zwtx_action_refersh_meeting_detail");
        filter.addAction("zwtx_action_reconnect");
        filter.addAction("zwtx_action_disconnect");
        filter.addAction("zwtx_action_connected");
        filter.addAction("zwtx_action_notify_listview");
        filter.addAction("zwtx_action_refersh_conversation222");
        registerReceiver(receiverMsg, filter);

        target = (TalkerRow) getIntent().getSerializableExtra("user");
        if (getIntent().getStringExtra("localChat") != null) {
            chatLocal = getIntent().getStringExtra("localChat");
        }

        auto = this.getSharedPreferences("auto",
                Context.MODE_PRIVATE);
        editor = auto.edit();

        // Marks this conversation as the open one. DeleteMsgSuccessEvent compares against this id,
        // and onBackClick resets it to "".
        MyApp.getInstance().setCurrentConversationId(target.getPid());

        if (atmsg != null && atmsg.size() > 0) {
            atmsg.clear();
        }
        if (indexoffirstAtmsg != null && indexoffirstAtmsg.size() > 0) {
            indexoffirstAtmsg.clear();
        }
        doestipdismiss = false;

        imgPath = getIntent().getStringExtra("imgPath");
        handler = new Handler();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The tag passed to newWakeLock is just a label. FLAG_KEEP_SCREEN_ON independently keeps
        // the screen on while this window is visible.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "com.csipsimple.onIncomingCall");
        mWakeLock.setReferenceCounted(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;

        initViews();
        if (MyApp.getInstance().getKeywordType() == 1) {
            wordFilter = new SensitivewordFilter();
        }

        Showtipbarofnetwork();
        account = MyApp.getInstance().getAccount();
        initData();

        fileTransmit();

        IMCache.getInstance().clearRequest();
        requestRomaMsg(0L);
        chatLocal();
        // The "gctx" customization gets no location client. mlocationClient then stays null, so
        // the map tool item starts no location request.
        if (!"gctx".equals(MyApp.getInstance().getCustomizedID())) {
            setLocation();
        }
        MyApp.getInstance().initFontScale(this);
        initPermission();

    }

    /**
     * Builds the screen from the target's row type. The own-device chat (pid equals own userid
     * with row type 0) uses its own layout. The method then picks the adapter and tool items for
     * the conversation kind and splits the tool items into pages of a scrolling grid.
     */
    private void initViews() {
        if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid())
                && target.getRowType() == 0) {
            setContentView(R.layout.chat_mydevice);
        } else {
            setContentView(R.layout.chat);
        }
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                beginLoad();
            }
        });
        setTitle();
        setLeftButton();
        setRightMenu();
        // 火印的水印
        final WaterMarkWidget mark_view = (WaterMarkWidget) findViewById(R.id.mark);
        mark_view.setVisibility(View.VISIBLE);
        mark_view.setMark(MyApp.getInstance().getAccount().getName() + " " + MyApp.getInstance().getAccount().getUsername());

        bottomBar = findViewById(cn.com.quarelor.word.R.id.input_edit);
        // The first layout pass records the input bar's top. Any later pass where the top differs,
        // for example when the keyboard or a panel opens, scrolls the list to its last row once;
        // it does not scroll again until a touch on the list clears showFlag.
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (originTop == -1) {
                    originTop = bottomBar.getTop();
                } else if (originTop != bottomBar.getTop()) {
                    if (!showFlag) {
                        listView.setSelection(listView.getCount() - 1);
                        showFlag = true;
                    }
                }
            }
        });
        connecterror = (RelativeLayout) findViewById(R.id.connecterror);
        connectext = (TextView) findViewById(R.id.connecttext);
        // Tapping the connection-error bar opens the system settings screen.
        connecterror.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        /*******未读@消息添加begin****************/
        chattip = (FrameLayout) findViewById(R.id.chattip);
        tipmessage = (LinearLayout) findViewById(R.id.tipmessage);
        tipcontext = (TextView) findViewById(R.id.tipcontext);
        tipclose = (ImageButton) findViewById(R.id.tipdelete);
        tipclose.setClickable(true);
        // Closing the tip also sets doestipdismiss, so onScroll will not show it again.
        tipclose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (chattip.getVisibility() == View.VISIBLE && tipmessage.getVisibility() == View.VISIBLE) {
                    chattip.setVisibility(View.GONE);
                    tipmessage.setVisibility(View.GONE);
                    doestipdismiss = true;
                }
            }
        });
        // Jumps to the first unread @-mention. The guard keeps the stored position within the list
        // count. Re-setting the adapter before setSelection puts the list back at the stored
        // index.
        tipmessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipmessage.setVisibility(View.GONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (indexoffirstAtmsg != null && indexoffirstAtmsg.size() > 0 && listView != null
                                && listView.getAdapter() != null && listView.getAdapter().getCount() >= indexoffirstAtmsg.get(0)) {
                            doestipdismiss = true;
                            if (chattip != null && tipmessage != null &&
                                    chattip.getVisibility() == View.VISIBLE
                                    && tipmessage.getVisibility() == View.VISIBLE) {
                                chattip.setVisibility(View.GONE);
                                tipmessage.setVisibility(View.GONE);
                            }
                            listView.setAdapter(adapter);
                            listView.setSelection(indexoffirstAtmsg.get(0));
                            adapter.notifyDataSetInvalidated();
                        }
                    }
                });
            }
        });
        /*******未读@消息添加end****************/

        msgText = (EditText) findViewById(R.id.msg_box);

        // On delete with the cursor at the end, Smilies.delEditText removes the last character or
        // whole emoji code. The event is then consumed so the default delete does not remove a
        // second character. With the cursor elsewhere, the default key handling runs. Key events
        // other than ACTION_DOWN are always reported as consumed.
        msgText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keycode, KeyEvent event) {
                boolean flag = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    flag = false;
                    if (keycode == KeyEvent.KEYCODE_DEL) {
                        if (msgText.getSelectionEnd() == msgText.getText().toString().length()) {
                            msgText.setText(Smilies.delEditText(msgText.getText().toString().substring(0, msgText.getSelectionEnd())));
                            Selection.setSelection(msgText.getText(), msgText.getText().length());
                            msgText.requestFocus();
                            flag = true;
                        }

                    }
                }
                return flag;
            }
        });

        msgText.addTextChangedListener(textWatcher);

        // Touches on the hold-to-talk button go to this activity's onTouch.
        findViewById(R.id.record_btn).setOnTouchListener(this);
        listView = (ChatListView) findViewById(android.R.id.list);
        listView.setOnScrollListener(this);

        firstloadImgView = (GifView) findViewById(R.id.chatprogress);
        firstloadImgView.setMovieResource(R.drawable.chatbottom);
        firstloadImgView.setVisibility(View.GONE);
        // Tapping the input closes the emoji panel, the tool panel and the meeting drawer. It
        // returns false so the EditText still takes focus and opens the keyboard.
        msgText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.showToolClickk).setBackgroundResource(R.drawable.skin_aio_more_nor);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
                        emojiLinearLayout.setVisibility(View.GONE);
                    }

                    if (scrollLayoutView.getVisibility() == View.VISIBLE) {
                        scrollLayoutView.setVisibility(View.GONE);
                        layoutBottom.setVisibility(View.GONE);
                    }
                    if (drawerUp != null) {
                        drawerUp.close();
                    }
                }
                return false;
            }
        });
        // Touching the list clears showFlag, so the next input-bar move scrolls to the end again.
        // It also closes both panels and the keyboard. It returns false so scrolling still works.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showFlag = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
                        emojiLinearLayout.setVisibility(View.GONE);
                    }
                    if (scrollLayoutView.getVisibility() == View.VISIBLE) {
                        scrollLayoutView.setVisibility(View.GONE);
                        layoutBottom.setVisibility(View.GONE);
                    }
                    findViewById(R.id.showToolClickk).setBackgroundResource(R.drawable.skin_aio_more_nor);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                }
                return false;
            }
        });

        // A 150 dp recording popup. dismissListener runs when it closes and decides whether to
        // send or discard the recording.
        View popupWindow_view = getLayoutInflater().inflate(R.layout.recording_view, null, false);
        recordingView = new RecordingView(this, popupWindow_view, DisplayUtil.dip2px(150.0F), DisplayUtil.dip2px(150.0F),
                true);
        recordingView.setListener(dismissListener);

        scrollLayoutView = (ScrollLayout) findViewById(R.id.menu_gridView);

        layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);

        ToolGridAdapter tb = new ToolGridAdapter(this);

        BarItem item_emoj = new BarItem();
        item_emoj.drawable = R.drawable.emoji;
        item_emoj.title = getString(R.string.emoji);

        BarItem item_picture = new BarItem();
        item_picture.drawable = R.drawable.image;
        item_picture.title = getString(R.string.image);

        BarItem item_photo = new BarItem();
        item_photo.drawable = R.drawable.photo;
        item_photo.title = getString(R.string.take_photo);
        // Tool items are matched by drawable id in toolClickListener, so each drawable may appear
        // only once. List order fixes each item's page and cell.
        final ArrayList<BarItem> barItems = new ArrayList<BarItem>();
        barItems.add(item_picture);
        barItems.add(item_photo);

        // Person chats get audio and video call items only when the account's vid is "1". They
        // also get a file-list button, video recording and a ChatAdapter whose link taps go to
        // myHandler.
        if (target.getRowType() == 0) {
            if ("1".equals(MyApp.getInstance().getAccount().getVid())) {
                BarItem itemAudio = new BarItem();
                itemAudio.drawable = R.drawable.media_audio;
                itemAudio.title = getString(R.string.audio);
                barItems.add(itemAudio);

                BarItem itemVedio = new BarItem();
                itemVedio.drawable = R.drawable.media_video;
                itemVedio.title = getString(R.string.video);
                barItems.add(itemVedio);
            }
            Button btn_more = (Button) findViewById(R.id.btn_more);
            btn_more.setBackgroundResource(R.drawable.icon_files);
            btn_more.setVisibility(View.VISIBLE);
            btn_more.setOnClickListener(this);

            BarItem itemVideo = new BarItem();
            itemVideo.drawable = R.drawable.video_play;
            itemVideo.title = getResources().getString(R.string.mvideo);
            barItems.add(itemVideo);

            adapter = new ChatAdapter(this, new ArrayList<MessagePojo>(), target.getPid(), myHandler);
            adapter.setOtherIcon(target.getIcon());
        } else if (target.getRowType() == 1) {
            adapter = new ChannelAdapter(this, new ArrayList<MessagePojo>(), target.getPid(), medithandler);
            adapter.setGroupname(target.getName());
            BarItem itemVideo = new BarItem();
            itemVideo.drawable = R.drawable.video_play;
            itemVideo.title = getResources().getString(R.string.mvideo);
            barItems.add(itemVideo);
        } else if (target.getRowType() == 2) {
            drawerUp = (SlidingDrawerUp) findViewById(R.id.drawerUp);
            drawerUp.setVisibility(View.VISIBLE);
            drawerUp.setCallback(slidingCB);
            if (IMCache.getInstance().containsMeeting(target.getPid())) {
                drawerUp.setData(IMCache.getInstance().getFileByMeetingId(target.getPid()));
            } else {
                byte[] requestMeetingData = SendRequest.GetMeetingDetailInfo(MyApp.getInstance().getAccount().getUserid(), target.getPid());
                PushSDK.getInstance().sendData(ChatActivity.this, requestMeetingData);
            }
            meetingPojo = new Select().from(MeetingPojo.class).where("meetingId=?", target.getPid()).executeSingle();
            if (meetingPojo != null) {
                drawerUp.setTitle(meetingPojo.getMeetingName(), meetingPojo.getStartTime() * 1000L);
                drawerUp.setState(meetingPojo.getStatus());
                drawerUp.setCreateID(meetingPojo.getCreaterId());
            } else {
                drawerUp.setVisibility(View.GONE);
            }
            adapter = new MeetingAdapter(this, new ArrayList<MessagePojo>(), target.getPid());
            adapter.setGroupname(target.getName());
            adapter.notifyDataSetChanged();
        }

        if (target.getRowType() == 1 && Constant.getValue("SET_SIGN_IN", 0) == 1) {
            BarItem item_redbag = new BarItem();
            item_redbag.drawable = R.drawable.dwkq_item;
            item_redbag.title = "签到";
        }
        adapter.setListView(listView);

        if (target.getRowType() == 0 || target.getRowType() == 1) {
            BarItem item_file = new BarItem();
            item_file.drawable = R.drawable.file;
            item_file.title = getString(R.string.file);
            barItems.add(item_file);
        }

        // The config value is turned into a string and parsed back to int; a value of 1 adds the
        // share-location item.
        int date = Integer.parseInt(Constant.getValue("IM_SHARE_LOCATION", 0) + "");
        if (date == 1) {
            BarItem item_map = new BarItem();
            item_map.drawable = R.drawable.map_loc;
            item_map.title = getString(R.string.my_loc);
            barItems.add(item_map);
        }

        BarItem itemCollection = new BarItem();
        itemCollection.drawable = R.drawable.chat_collect;
        itemCollection.title = getString(R.string.favorite_icon);
        barItems.add(itemCollection);

        BarItem redBagMail2 = new BarItem();
        redBagMail2.drawable = R.drawable.yysr;
        redBagMail2.title = "语音输入";
        barItems.add(redBagMail2);

        BarItem darw = new BarItem();
        darw.drawable = R.drawable.darw;
        darw.title = getString(R.string.draws);
        barItems.add(darw);

        if (target.getRowType() == 1) {
            int isCheck = Constant.getValue("REDBAG", 0);
            if (isCheck == 1) {
                BarItem item_redbag = new BarItem();
                item_redbag.drawable = R.drawable.icon_redbag;
                item_redbag.title = getResources().getString(R.string.redbag);
                barItems.add(item_redbag);
            }
        }

        // Grid paging: columns = screen width / 90 dp, two rows per page. For example, 1080 px at
        // density 3 gives 1080/270 = 4 columns and 8 items per page, so 11 items make pages of 8
        // and 3. At most three pages are built, so items past 3 × onePageNum get no cell.
        final int totalWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        final int spaceWidth = Utils.convertDIP2PX(ChatActivity.this, 90);
        final int columnNum = totalWidth / spaceWidth;
        final int onePageNum = columnNum * 2;

        ToolGridAdapter gridAdapter3 = new ToolGridAdapter(ChatActivity.this);
        for (int i = 0; i < onePageNum; i++) {
            if (barItems.size() > i) {
                gridAdapter3.addItem(barItems.get(i));
            }
        }
        // Each non-empty page adds one GridView through setGrid and one to PageCount, which sets
        // how many dots setCurPage draws.
        if (gridAdapter3.getCount() > 0) {
            setGrid(gridAdapter3);
            PageCount++;
        }

        ToolGridAdapter gridAdapter4 = new ToolGridAdapter(ChatActivity.this);
        for (int i = onePageNum; i < onePageNum * 2 && i < barItems.size(); i++) {
            gridAdapter4.addItem(barItems.get(i));
        }
        if (gridAdapter4.getCount() > 0) {
            setGrid(gridAdapter4);
            PageCount++;
        }

        ToolGridAdapter gridAdapter5 = new ToolGridAdapter(ChatActivity.this);
        for (int i = onePageNum * 2; i < barItems.size(); i++) {
            gridAdapter5.addItem(barItems.get(i));
        }
        if (gridAdapter5.getCount() > 0) {
            setGrid(gridAdapter5);
            PageCount++;
        }


        setCurPage(0);

        scrollLayoutView.setPageListener(new ScrollLayout.PageListener() {
            @Override
            public void page(int page) {
                setCurPage(page);
            }
        });

        // Rows fade and slide in when the adapter is set. TRANSCRIPT_MODE_NORMAL scrolls to new
        // rows only when the list is already at its bottom.
        listView.setLayoutAnimation(getAnimationController());
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setAdapter(adapter);
        // The recording popup and sendRecordMsg both use the adapter's recorder loader, so a
        // recorded file name resolves to the same folder when it is uploaded.
        recordingView.setLoader(adapter.getRecorderLoader());

        emojiLinearLayout = (RelativeLayout) findViewById(R.id.emoji);
        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), emojiListener,
                mPager,
                (LinearLayout) findViewById(R.id.emoji_tab),
                (CircleIndicator) findViewById(R.id.circle), 0);
        mPager.setAdapter(mAdapter);

        // Reads any saved draft on the executor and fills the input on the UI thread. It also
        // swaps the tools button for the send button, because setting the text by code shows the
        // same state the text watcher would.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                final DraftPojo draftPojo = DraftPojo.getDraft(target.getPid(),
                        MyApp.getInstance().getAccount().getUserid());
                if (draftPojo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msgText.setText(draftPojo.getContent());
                            findViewById(R.id.send).setVisibility(View.VISIBLE);
                            findViewById(R.id.showToolClickk).setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        // These customization ids skip the permission gate. For the others, getLevel() returns 0
        // in this class, so the IstatusOk() check only runs when a subclass overrides getLevel.
        String VALUE = MyApp.getInstance().getCustomizedID();
        String tztx = "tztx";
        String tzhlq = "tzhlq";
        String ntrsj = "ntrsj";
        String zwtx = "zwtx";
        String tongztx = "tongztx";
        if (tztx.equals(VALUE) || tzhlq.equals(VALUE) || ntrsj.equals(VALUE)
                || zwtx.equals(VALUE) || tongztx.equals(VALUE)) {

        } else {
            if (getLevel() != 0) {
                if (IstatusOk()) {

                } else {
                    msgText.setHint("您没有权限操作");
                }
            }
        }

    }


    /**
     * Adds one GridView page to the ScrollLayout, so a page's index equals its child order. The
     * column count uses the same width / 90 dp rule as initViews.
     */
    private void setGrid(ToolGridAdapter gridAdapter3) {
        final int totalWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        final int spaceWidth = Utils.convertDIP2PX(ChatActivity.this, 90);
        final int columnNum = totalWidth / spaceWidth;
        gridView=new GridView(this);
        gridView.setAdapter(gridAdapter3);
        gridView.setNumColumns(columnNum);
        gridView.setHorizontalSpacing(15);
        gridView.setVerticalSpacing(15);
        gridView.setColumnWidth(60);
        gridView.setSelector(R.drawable.tmtp);
        gridView.setOnItemClickListener(toolClickListener);
        scrollLayoutView.addView(gridView);

    }

    /**
     * Number of tool-grid pages added by initViews; setCurPage draws one dot per page.
     */
    int PageCount = 0;// 页码记录


    /**
     * Redraws the page dots: PageCount dots of 6 dp with a 5 dp right margin. Each dot's view id
     * is its index, and the dot whose id equals page gets the "current" drawable.
     */
    public void setCurPage(int page) {
        layoutBottom.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Utils.convertDIP2PX(this, 6), Utils.convertDIP2PX(this, 6));
        params.rightMargin = Utils.convertDIP2PX(this, 5);
        for (int i = 0; i < PageCount; i++) {
            ImageView imgCur = new ImageView(this);
            imgCur.setLayoutParams(params);
            imgCur.setBackgroundResource(R.drawable.iqe_02);
            imgCur.setId(i);
            if (imgCur.getId() == page) {
                imgCur.setBackgroundResource(R.drawable.qie_01);
            }
            layoutBottom.addView(imgCur);
        }
    }

    /**
     * Sends a file shared into the chat through the "imgPath" extra, URL-decoded first. The order
     * of checks is: size limit, then missing or empty file, then network, each with its own toast.
     * The server part before "||" in the file Uri is empty. imgPath is cleared so the file is not
     * sent twice, and savePojo is posted to run 2000 ms later.
     */
    private void fileTransmit() {
        if (!TextUtils.isEmpty(imgPath)) {
            imgPath = URLDecoder.decode(imgPath);
            final File file = new File(imgPath);

            if (file != null && file.length() > MyApp.defaultLimitSize) {
                ToastUtil.showMessage(this, R.string.file_size_limit_tip);
            } else if (!file.exists() || file.length() == 0) {
                ToastUtil.showMessage(this, R.string.file_empty_err);
            } else if (!UtilsHelper.haveInternet()) {
                ToastUtil.showMessage(this, R.string.network_not_available);
            } else {
                final FileMsgItem mFileMsg = new FileMsgItem();
                mFileMsg.setIsSend(true);
                mFileMsg.setMsg(file.getName());
                mFileMsg.setFileName(file.getName());
                mFileMsg.setLocalFile(imgPath);
                mFileMsg.setFileUri("||" + imgPath);
                mFileMsg.setFileSize(file.length());
                mFileMsg.setSendTo(target.getPid());
                mFileMsg.setTime(DateUtil.currentTime());
                mFileMsg.setCreateTime(MyApp.getInstance().getCurrentTime());
                if (isChannel()) {
                    mFileMsg.setType(MessagePojo.TYPE_GROUP_FILE);
                } else {
                    mFileMsg.setType(MessagePojo.TYPE_FILE);
                }

                mFileMsg.setUploadFlag(true);
                imgPath = null;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        savePojo(mFileMsg, 1, "", true);

                    }
                }, 2000);
            }
        }
    }

    /**
     * Unread @-mention messages. The tip shows the first one, and onScroll compares visible rows
     * against its id.
     */
    private ArrayList<MessagePojo> atmsg = new ArrayList<MessagePojo>();

    /**
     * Scans the last `unread` entries of source for messages with atmessage == 1 and records their
     * positions in indexoffirstAtmsg, which it clears first. For example, 30 rows with unread 5
     * scans indices 25 to 29. Callers make sure source has at least `unread` rows, so the start
     * index is never negative.
     */
    private ArrayList<MessagePojo> getAtmessage(List<MessagePojo> source, int unread) {
        ArrayList<MessagePojo> atmsg = new ArrayList<MessagePojo>();
        if (atmsg != null && atmsg.size() > 0) {
            atmsg.clear();
        }
        if (indexoffirstAtmsg != null && indexoffirstAtmsg.size() > 0) {
            indexoffirstAtmsg.clear();
        }
        for (int i = source.size() - unread; i < source.size(); i++) {
            if (source.get(i).getatmessage() == 1) {
                System.out.println("source.size():===" + source.size() + "----i====" + i);
                atmsg.add(source.get(i));
                indexoffirstAtmsg.add(i);
            }
        }

        return atmsg;
    }

    /**
     * Loads the first page of local history in the background. For channels the page size follows
     * the unread count: 0 or 1–8 gives 8, 20 or more gives 20, and 9–19 gives the count itself, so
     * 12 unread loads 12. Meetings and person chats use the query's default size.
     */
    private void initData() {
        ExpandAsyncTask<Object, Void, List<MessagePojo>> queryTask = new ExpandAsyncTask<Object, Void, List<MessagePojo>>() {
            @Override
            protected List<MessagePojo> doInBackground(Object... params) {
                List<MessagePojo> list;
                if (isChannel()) {
                    int message_total = 8;
                    if (target.getIsRead() <= 8 && target.getIsRead() > 0) {
                        message_total = 8;
                    } else if (target.getIsRead() >= 20) {
                        message_total = 20;
                    } else if (target.getIsRead() == 0) {
                        message_total = 8;
                    } else {
                        message_total = target.getIsRead();
                    }
                    list = QueryTools.queryChannelMsg2(target.getPid(), 0, -1, message_total);
                } else if (isMeeting()) {
                    list = QueryTools.queryChannelMsg(target.getPid(), 0, -1);
                } else {
                    list = QueryTools.queryChatMsg(String.valueOf(account.getUserid()), target.getPid(), 0, -1);
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<MessagePojo> result) {
                super.onPostExecute(result);
                if (target.getPid() != null) {
                    if (IMCache.getInstance().containsBychatKey(target.getPid())) {
                        if (result.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ChatActivity.this, R.string.no_msg_info, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                adapter.clear();
                adapter.addLoadContents(result);
                adapter.notifyDataSetChanged();

                if (isChannel()) {
                    if (target.getIsRead() > 0) {
                        int unread = target.getIsRead();
                        if (unread > 20) {
                            unread = 20;
                        }
                        if (adapter.getSource() == null || adapter.getSource().size() < unread
                                || getAtmessage(adapter.getSource(), unread).size() <= 0) {
                            chattip.setVisibility(View.GONE);
                        } else {

                            if (atmsg != null && atmsg.size() > 0) {
                                atmsg.clear();
                            }
                            atmsg = getAtmessage(adapter.getSource(), unread);
                        }
                    } else {
                        chattip.setVisibility(View.GONE);
                    }
                } else {
                    chattip.setVisibility(View.GONE);
                    tipmessage.setVisibility(View.GONE);
                }
                // Re-evaluated here because the @-mention logic above may have hidden the shared
                // tip frame that also holds the network bar.
                Showtipbarofnetwork();
            }
        };

        queryTask.executeExpand();
    }

    /**
     * Asks the server for the group's notices from offset 0. The answer arrives as a
     * NewNotifyMsgEvent. An empty group id sends nothing.
     */
    private void loadDataList(String groupID) {
        if (!TextUtils.isEmpty(groupID)) {
            byte[] msgBytes = SendRequest.GetNoticeMessageByGroupID(MyApp.getInstance().getAccount().getUserid(), groupID, 0);
            PushSDK.getInstance().sendData(ChatActivity.this, msgBytes);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (target.getRowType() == 1) {
            loadDataList(target.getPid());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setLeftButton() {
        ImageView left_btn = (ImageView) findViewById(cn.com.quarelor.word.R.id.btn_left);
        left_btn.setImageResource(R.drawable.back);
        left_btn.setOnClickListener(this);
    }

    /**
     * Meetings get a fixed title, the own device gets "my computer", and everyone else gets the
     * target's name.
     */
    public void setTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        if (target.getRowType() == 2) {
            title.setText(R.string.internet_meet);
        } else if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
            title.setText(R.string.mycomputer);
        } else {
            title.setText(target.getName());
        }
    }

    /**
     * Directory row of the chat partner, filled on a background thread by setRightMenu for version
     * types 4 and 5.
     */
    EmpRow rowItem = null;

    /**
     * Sets the title-bar buttons for each conversation kind. Channels open the member list
     * (request 3030). Meetings open their detail screen. Person chats look the contact up off the
     * main thread: they hide the right button when no stored person exists and wire it to contact
     * details only when a directory row was found.
     */
    public void setRightMenu() {
        final Button btn_right = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
        final Button btn_more = (Button) findViewById(R.id.btn_more);

        if (isChannel()) {
            btn_right.setBackgroundResource(R.drawable.groupinfo);
            btn_more.setVisibility(View.INVISIBLE);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);

                    Intent intent = null;
                    // The "lyg" customization loads its member screen by class name through
                    // reflection rather than the bundled ChannelMemberActivity.
                    if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
                        Class<?> clazz;
                        try {
                            clazz = Class.forName("cn.com.quarelor.ChannelMemberActivity");
                            intent = new Intent(ChatActivity.this, clazz);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        intent = new Intent(ChatActivity.this, ChannelMemberActivity.class);
                    }
                    intent.putExtra("user", target);
                    startActivityForResult(intent, 3030);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        } else if (isMeeting()) {
            btn_right.setVisibility(View.VISIBLE);
            btn_more.setVisibility(View.INVISIBLE);
            btn_right.setText(R.string.detail);
            btn_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatActivity.this, MeetingDetailActivity.class);
                    intent.putExtra("mId", meetingPojo.getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        } else {
            btn_right.setVisibility(View.VISIBLE);
            if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                btn_right.setVisibility(View.GONE);
            }
            MyApp.getInstance().getExcutorService().execute(new Runnable() {
                @Override
                public void run() {
                    final PersonPojo personPojo = new Select().from(PersonPojo.class)
                            .where("pid=? and cid=? and vid=?", target.getPid(),
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid()
                            ).executeSingle();
                    ContactModel contactModel = null;
                    // Only version types 4 and 5 consult the department directory. Any exception,
                    // including a missing person row, leaves rowItem null, so the contact button
                    // is not wired.
                    if (MyApp.getInstance().getVersionType() == 4
                            || MyApp.getInstance().getVersionType() == 5) {
                        try {
                            if (!TextUtils.isEmpty(personPojo.getUname())) {
                                rowItem = DepartPojo.findEmployeeRow(personPojo.getUname());
                            }
                        } catch (Exception e) {
                            rowItem = null;
                        }
                    }
                    if (rowItem != null) {
                        contactModel = new ContactModel();
                        contactModel.setPname(rowItem.getName());
                        contactModel.setPpost(rowItem.getSubtitle());
                        contactModel.setEmployeehomephone(rowItem.getHomephone());
                        contactModel.setUname(rowItem.getUname());
                        contactModel.setPofficenumber(rowItem.getOfficephone());
                        contactModel.setPphonenumber_1(rowItem.getMobile1());
                        contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                        contactModel.setEmployeetelecomphone(rowItem.getMobile3());
                        contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                        contactModel.setLiantong(rowItem.getMobile2());
                        contactModel.setLiantongshort(rowItem.getMobileshort2());
                        contactModel.setPsecgroupname(rowItem.getDepartId());
                        contactModel.setEmail(rowItem.getMail());
                        contactModel.setLevel(rowItem.getLevel());
                        contactModel.setR(rowItem.getR());
                        contactModel.setRid(rowItem.getRid());
                    }
                    // View changes are posted to the UI thread because this runnable runs on the
                    // executor.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (personPojo == null) {
                                btn_right.setVisibility(View.GONE);
                            }
                            btn_more.setVisibility(View.VISIBLE);
                            btn_right.setBackgroundResource(R.drawable.contact_detail);
                        }
                    });
                    if (contactModel != null) {
                        final ContactModel finalContactModel = contactModel;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_right.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ChatActivity.this, ContactDetailActivity.class);
                                        intent.putExtra("back", true);
                                        intent.putExtra("obj", finalContactModel);
                                        intent.putExtra("pid", target.getPid());
                                        intent.putExtra("contactId", finalContactModel.getId());
                                        intent.putExtra("showChatBotton", false);
                                        intent.putExtra("level", getLevel());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.push_left_in,
                                                R.anim.push_left_out);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shows the notice popup centred 500 ms after getpopWindowNotify schedules it.
     */
    private Handler mmhander = new Handler();

    private Runnable mgetrunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow2 != null) {
                popupWindow2.showAtLocation((View) popupWindowNotify.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
            }
        }

    };

    /**
     * Called from the executor thread in the NewNotifyMsgEvent handler, so all view work is moved
     * to the UI thread. The popup is built once and its texts are refreshed on each call. Notices
     * the user posted themselves update the popup without showing it.
     */
    private void getpopWindowNotify(final String userId, final String title, final String name, final String time, final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow2 == null) {
                    LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);
                    popupWindowNotify = inflater.inflate(R.layout.notify_window, null);
                    popupWindow2 = new PopupWindow(popupWindowNotify, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popupWindow2.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow2.setAnimationStyle(R.style.popupAnimation);
                }

                Button button1 = (Button) popupWindowNotify.findViewById(R.id.button1);
                TextView more_notify = (TextView) popupWindowNotify.findViewById(R.id.more_notify);
                button1.setText(R.string.iknown);

                TextView newnotify_title = (TextView) popupWindowNotify.findViewById(R.id.newnotify_title);
                newnotify_title.setText(title);

                TextView newnotify_name = (TextView) popupWindowNotify.findViewById(R.id.newnotify_name);
                newnotify_name.setText(name);

                TextView newnotify_time = (TextView) popupWindowNotify.findViewById(R.id.newnotify_time);
                newnotify_time.setText(time);

                TextView newnotify_content = (TextView) popupWindowNotify.findViewById(R.id.newnotify_content);
                newnotify_content.setText(content);

                button1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow2.dismiss();
                    }
                });

                more_notify.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent notifyIntent = new Intent(ChatActivity.this, NotifyActivity.class);
                        notifyIntent.putExtra("user", target);
                        startActivity(notifyIntent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        popupWindow2.dismiss();
                    }
                });

                if (!userId.equals(MyApp.getInstance().getAccount().getUserid())) {
                    mmhander.postDelayed(mgetrunnable, 500);
                }
            }
        });
    }

    private ArrayList<SimpleMsgItem> deleteitems2 = new ArrayList<SimpleMsgItem>();
    /**
     * Dispatches the broadcasts registered in onCreate by action name.
     */
    BroadcastReceiver receiverMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // "im_receive_msg" has three modes: "isClear" empties the chat, "finish" leaves it,
            // and otherwise a "messageid" other than -1 is passed as the last query argument. The
            // rows found are appended and the list scrolls to the last row.
            if ("im_receive_msg".equals(action)) {
                boolean clearFlag = intent.getBooleanExtra("isClear", false);
                if (clearFlag) {
                    clearAllMsg();
                } else {
                    final boolean finishFlag = intent.getBooleanExtra("finish", false);
                    if (finishFlag) {
                        onBackClick();
                    } else {
                        long messageid = intent.getLongExtra("messageid", -1);
                        if (messageid != -1) {
                            List<MessagePojo> lastMsgs;
                            if (isChannel() || isMeeting()) {
                                lastMsgs = QueryTools.queryChannelMsg(target.getPid(), -1, messageid);
                            } else {
                                lastMsgs = QueryTools.queryChatMsg(String.valueOf(account.getUserid()), target.getPid(), -1, messageid);
                            }

                            if (lastMsgs != null && lastMsgs.size() > 0) {
                                adapter.addLastContents(lastMsgs);
                                adapter.notifyDataSetChanged();
                                listView.setSelection(listView.getCount() - 1);
                            }
                        }
                    }
                }
            } else if ("zwtx_action_notify_listview".equals(action)) {
                adapter.notifyDataSetChanged();
            } else if ("zwtx_action_refersh_current_msg".equals(action)) {
                new ExpandAsyncTask<Object, Void, List<MessagePojo>>() {
                    @Override
                    protected List<MessagePojo> doInBackground(Object... params) {
                        List<MessagePojo> list;
                        if (isChannel() || isMeeting()) {
                            list = QueryTools.queryChannelMsg(target.getPid(), 0, -1);
                        } else {
                            list = QueryTools.queryChatMsg(String.valueOf(account.getUserid()), target.getPid(), 0, -1);
                        }
                        return list;
                    }

                    @Override
                    protected void onPostExecute(List<MessagePojo> result) {
                        super.onPostExecute(result);
                        adapter.clear();
                        adapter.addLoadContents(result);
                        adapter.notifyDataSetChanged();
                    }
                }.executeExpand();
            } else if ("zwtx_action_refersh_group_name".equals(action)) {
                final String newName = intent.getStringExtra("newName");
                final String groupid = intent.getStringExtra("groupid");
                if (groupid != null && groupid.equals(target.getPid())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView title_name = (TextView) findViewById(R.id.title);
                            title_name.setText(newName);
                            target.setName(newName);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            } else if ("zwtx_action_refersh_meeting_detail".equals(action)) {
                if (intent.getBooleanExtra("refersh", false)) {
                    meetingPojo = new Select().from(MeetingPojo.class).where("meetingId=?", target.getPid()).executeSingle();
                } else {
                    if (!isMeeting()) {
                        return;
                    }
                    if ("del".equals(intent.getStringExtra("model"))) {
                        onBackClick();
                        return;
                    } else if ("end".equals(intent.getStringExtra("model"))) {
                        drawerUp.setState(0);
                        meetingPojo.setStatus(0);
                        OnlineCache.getInstance().removeMeeting(meetingPojo.getMeetId());
                        return;
                    }
                }
                if (IMCache.getInstance().containsMeeting(target.getPid())) {
                    drawerUp.setData(IMCache.getInstance().getFileByMeetingId(target.getPid()));
                }
                if (meetingPojo == null) {
                    meetingPojo = new Select().from(MeetingPojo.class).where("meetingId=?", target.getPid()).executeSingle();
                }
                if (meetingPojo != null) {
                    drawerUp.setState(meetingPojo.getStatus());
                }
            } else if ("zwtx_action_reconnect".equals(action)) {
                Showtipbarofnetwork();
                doesfromreconnect = true;
                requestRomaMsg(0);
            } else if ("zwtx_action_disconnect".equals(action) || "zwtx_action_connected".equals(action)) {
                Showtipbarofnetwork();
            } else if ("zwtx_action_refersh_conversation222".equals(action)) {
                MyApp.getInstance().getExcutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        ConversationPojo conversation = new Select().from(ConversationPojo.class).
                                where("pid = ? and tid = ? and cid=?",
                                        MyApp.getInstance().getAccount().getUserid(),
                                        MyApp.getInstance().getSzChatIdTMPStr(),
                                        MyApp.getInstance().getAccount().getCid()
                                )
                                .executeSingle();
                        if (conversation != null) {
                            conversation.setLastMsg(MyApp.getInstance().getLastMsgTmpStr());
                            conversation.setCreateTime(MyApp.getInstance().getLastMsgTime());
                            conversation.updateTime(true, conversation.getTid(), conversation.getCreateTime());
                        }
                    }
                });

            }
        }
    };

    /**
     * Handles emoji taps. Value 0 is ignored. The delete key removes the last character or code.
     * "add##add" opens management with result 3099, which rebuilds the pager. "manage" opens it
     * without a result. "fav##fav" sends the favourite image. Keys not starting with "/" are sent
     * at once as a text message joined to the current input. "/" keys are inserted at the cursor
     * as inline codes.
     */
    private EmojiListener emojiListener = new EmojiListener() {
        @Override
        public void addEmoji(Emoji emoji) {
            if (emoji.value != 0) {
                if (emoji.value == R.drawable.emoji_del) {
                    msgText.setText(Smilies.delEditText(msgText.getText().toString()));
                    Selection.setSelection(msgText.getText(), msgText.getText().length());
                    msgText.requestFocus();
                } else if (emoji.key.equals("add##add")) {
                    Intent intent = new Intent(ChatActivity.this, ChatEmojiMangeActivity.class);
                    startActivityForResult(intent, 3099);
                } else if (emoji.key.equals("manage")) {
                    Intent intent = new Intent(ChatActivity.this, ChatEmojiMangeActivity.class);
                    startActivity(intent);
                } else if (emoji.key.equals("fav##fav")) {
                    sendFavImojiMsg(emoji);
                } else {
                    if (!emoji.key.startsWith("/")) {
                        SimpleMsgItem sendMsg = new SimpleMsgItem();
                        if (msgText.getText().toString() != null) {
                            sendMsg.setMsg(msgText.getText().toString() + emoji.key);
                            msgText.setText("");
                            msgText.requestFocus();

                            if (sendMsg.getMsg() != null) {
                                // Trims the pending mention lists to names still present in the
                                // text being sent.
                                getAtlistatlast(sendMsg.getMsg());
                            }
                        } else {
                            sendMsg.setMsg(emoji.key);
                        }
                        sendMsg.setSendTo(target.getPid());
                        sendMsg.setIsSend(true);
                        sendMsg.setTime(DateUtil.currentTime());
                        sendMsg.setType(MessagePojo.TYPE_TEXT);
                        savePojo(sendMsg, 1, null, false);
                    } else {
                        int index = msgText.getSelectionStart();
                        Editable editable = msgText.getText();
                        editable.insert(index, emoji.key);
                    }
                }
            }
        }
    };

    /**
     * Runs when the recording popup closes and acts only if recording is still active. The order
     * of checks is: auto-stop toast, stop recording, network, no recording info (too short), empty
     * file, then duration. A positive duration with the finger still on the button sends a voice
     * message by uploading first. Sliding off the button deletes the file.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (recordingView.isRecording()) {
                if (recordingView.isAutoFlag()) {
                    Toast.makeText(ChatActivity.this, getResources().getString(R.string.audio_outtime),
                            Toast.LENGTH_SHORT).show();
                }
                recordingView.stopRecording();
                if (!UtilsHelper.haveInternet()) {
                    ToastUtil.showMessage(ChatActivity.this, R.string.network_not_available);
                } else {
                    Log.e("OnDismissListener", "onDismiss");
                    Bundle bundle = recordingView.getRecordInfo();
                    if (bundle == null) {
                        Toast.makeText(ChatActivity.this, getResources().getString(R.string.audio_short),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        File currentRecordFile = (File) bundle.getSerializable("record_file");
                        if (currentRecordFile.length() == 0) {
                            Toast.makeText(ChatActivity.this, getResources().getString(R.string.audio_author),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            int count = bundle.getInt("time_count");
                            if (currentRecordFile != null) {
                                if (isSend) {
                                    if (count > 0) {
                                        RecordMsgItem sendMsg = new RecordMsgItem();
                                        sendMsg.setIsSend(true);
                                        sendMsg.setMsg(DateUtil.formatTimeByS(count));
                                        sendMsg.setRecordFilePath(currentRecordFile.getName());
                                        sendMsg.setRecordTime(count);
                                        sendMsg.setSendTo(target.getPid());
                                        sendMsg.setTime(DateUtil.currentTime());
                                        sendMsg.setType(MessagePojo.TYPE_SOUND);
                                        sendRecordMsg(sendMsg);
                                    } else {
                                        // Zero-second recordings are deleted and reported as too
                                        // short.
                                        Log.e("ChatActivity", "文件太短，删除文件是否成功：" + FileUtil.deleteFile(currentRecordFile));
                                        Toast.makeText(ChatActivity.this, getResources().getString(R.string.audio_short),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Log.e("ChatActivity", "取消发送，删除文件是否成功：" + FileUtil.deleteFile(currentRecordFile));
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The upload reply starts with the stored file path before "||". That part becomes the record
     * path, and the whole reply becomes the send body. It reads mSendMsg, so only the latest voice
     * upload's row is saved when a reply arrives. A reply of one character or less is ignored.
     */
    private AsyncHttpResponseHandler recordResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (responseString.length() > 1) {
                String[] record = responseString.split("\\|\\|");
                mSendMsg.setRecordFilePath(record[0]);
                savePojo(mSendMsg, 1, responseString, true);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(ChatActivity.this, ChatActivity.this.getResources().getString(R.string.uploadfail), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Tool items are identified by their drawable id.
     */
    private AdapterView.OnItemClickListener toolClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            BarItem barItem = (BarItem) parent.getItemAtPosition(position);

            switch (barItem.drawable) {
                case R.drawable.emoji:
                    scrollLayoutView.setVisibility(View.GONE);
                    layoutBottom.setVisibility(View.GONE);
                    emojiLinearLayout.setVisibility(View.VISIBLE);
                    break;

                case R.drawable.icon_redbag:
                    Intent mIntent = new Intent(ChatActivity.this, RedBagSendActivity.class);
                    mIntent.putExtra("user", target);
                    startActivity(mIntent);

                    break;
                case R.drawable.video_play:
                    toRecordVideo();//视频录像
                    break;

                case R.drawable.media_video:
                    requestAV(0);
                    break;
                case R.drawable.media_audio:
                    requestAV(1);
                    break;
                case R.drawable.photo:

                    if (drawerUp != null)
                        drawerUp.close();
                    MainTabActivity.KEEPFLAG = true;
                    doTakePhoto();
                    break;
                case R.drawable.file:
                    chooseFile();
                    break;
                case R.drawable.image:
                    if (drawerUp != null)
                        drawerUp.close();
                    MainTabActivity.KEEPFLAG = true;
                    doSelectMultiPhoto();
                    break;
                // Starts location and a 6 s timeout. onLocationChanged cancels the timer and sends
                // the first good fix. If the timer fires first, location is stopped and a timeout
                // toast is shown.
                case R.drawable.map_loc:
                    Logger.e("-----------> check map msg bug : press map button <-------------");
                    if (!UtilsHelper.haveInternet()) {
                        ToastUtil.showMessage(ChatActivity.this, R.string.network_not_available);
                        Logger.e("-----------> check map msg bug : network not available <-------------");
                    } else {
                        Logger.e("-----------> check map msg bug : getting location <-------------");
                        if (mlocationClient != null) {
                            mlocationClient.startLocation();
                        }
                        locTimer = new Timer();
                        trackerTask = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mlocationClient != null) {
                                            locTimer.cancel();
                                            mlocationClient.stopLocation();
                                            ToastUtil.showMessage(ChatActivity.this, getResources().getString(R.string.location_outtime));
                                        }
                                    }
                                });
                            }
                        };
                        locTimer.schedule(trackerTask, 6000);
                    }
                    break;
                case R.drawable.chat_collect:
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "chat");
                    bundle.putString("targetID", target.getPid());
                    bundle.putString("name", target.getName());
                    bundle.putBoolean("ischannel", isChannel());
                    FragmentUtil.navigateToInNewFragment(ChatActivity.this, CollectionFragment.class, bundle);
                    break;
                // The drawing is saved to the base "image" folder under the MD5 of the current
                // time in milliseconds. Mode 3 is passed in the FileObject, and the result comes
                // back as request 3024 with "drawFlag".
                case R.drawable.darw:
                    Intent intent = new Intent(ChatActivity.this, DrawActivity.class);
                    File personFile = new File(FileUtil.getBasePath(), "image");
                    File imgFile = new File(personFile, Md5.encode("" + System.currentTimeMillis()));
                    FileObject fileObj = new FileObject();
                    fileObj.setMode(3);
                    fileObj.setFileTitle(ChatActivity.this.getResources().getString(R.string.sbty));
                    intent.putExtra("img", imgFile.getAbsolutePath());
                    intent.putExtra("fileobj", fileObj);
                    startActivityForResult(intent, 3024);
                    break;
                // On M and later, a missing record permission triggers the request and returns
                // without opening the dialog. Otherwise the speech dialog gets fresh parameters
                // through a static input, running is set, and the text returns with request 521.
                case R.drawable.yysr:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {
                                Manifest.permission.RECORD_AUDIO
                        };
                        for (String str : permissions) {
                            if (ChatActivity.this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                                //没有授权，申请权限
                                requestPermissions(permissions, 1004);
                                return;
                            }
                        }
                    }

                    Map<String, Object> params = fetchParams();
                    input = new DigitalDialogInput(myRecognizer, chainRecogListener, params);
                    BaiduASRDigitalDialog.setInput(input);
                    Intent intents = new Intent(ChatActivity.this, BaiduASRDigitalDialog.class);
                    running = true;
                    startActivityForResult(intents, 521);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Callbacks from the meeting file drawer. Upload opens the file chooser with request 3038.
     * Delete tells the meeting server and also asks the file server to remove the stored path,
     * ignoring that HTTP reply. End meeting sends the end request under the creator's id.
     */
    private SlidingCallback slidingCB = new SlidingCallback() {
        @Override
        public void uploadFile() {
            Intent intent = new Intent(ChatActivity.this, ChooseFileActivity.class);
            startActivityForResult(intent, 3038);
        }

        @Override
        public void delete(AttachFile attach) {
            byte[] param1 = SendRequest.DelFileInMeet(MyApp.getInstance().getAccount().getUserid(), target.getPid(), attach.szFileID);
            PushSDK.getInstance().sendData(ChatActivity.this, param1);
            String delete_url = String.format(MyApp.getInstance().getFileBaseUrl(0) + "file/file_remove?filepath=%s", attach.szDownPath);
            MyApp.getInstance().getHttpClient().get(ChatActivity.this, delete_url, new com.loopj.android.http.BlackholeHttpResponseHandler());
        }

        @Override
        public void endMeeting() {
            byte[] data = SendRequest.EndMeeting(meetingPojo.getCreaterId(), meetingPojo.getMeetId(), "");
            PushSDK.getInstance().sendData(ChatActivity.this, data);
        }

    };

    /**
     * ChatAdapter posts a URL string in msg.obj, and it is opened in the default viewer.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = (String) msg.obj;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    };

    private Handler medithandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String name = msg.getData().getString("name");
            String userid = msg.getData().getString("userid");

            switch (msg.what) {
                case 1:

                    if (name != null) {
                        userIds.add(userid);
                        AtpersonNames.add(name);
                    }
                    msgText.setText(msgText.getText() + "@" + name + " ");
                    Selection.setSelection(msgText.getText(), msgText.getText().length());
                    msgText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(msgText, 0);

                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Emptying the input clears the mention names, but the ids are kept. In a channel,
            // typing '@' as the last character as a pure insertion (before == 0) opens the person
            // picker for request 3042. The send button shows only while there is text.
            char lastChar = '\0';
            if (s != null && s.length() >= 1) {
                lastChar = s.charAt(s.length() - 1);
            }
            if (s.length() == 0 && AtpersonNames != null && AtpersonNames.size() > 0) {
                AtpersonNames.clear();
            }
            if (lastChar == '@' && isChannel()) {
                if (before == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                    Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
                    intent.putExtra("user", target);
                    intent.putExtra("pid", target.getPid());
                    intent.putExtra("model", "atperson");
                    intent.putExtra("checked", true);
                    startActivityForResult(intent, 3042);
                }
            }
            if (s.length() > 0) {
                findViewById(R.id.send).setVisibility(View.VISIBLE);
                findViewById(R.id.showToolClickk).setVisibility(View.GONE);

            } else {
                findViewById(R.id.send).setVisibility(View.GONE);
                findViewById(R.id.showToolClickk).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Posts the raw recording to the file server as "postdata?type=sound&other=<seconds>", for
     * example other=7 for a 7 s clip. mSendMsg is set before posting so recordResponseHandler can
     * save this row when the reply arrives. Any failure is only logged.
     */
    private void sendRecordMsg(RecordMsgItem sendMsg) {
        String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "sound",
                sendMsg.getRecordTime());
        try {
            HttpEntity entity = new FileEntity(new File(adapter.getRecorderLoader()
                    .getRecordFile(sendMsg.getRecordFilePath())), "binary/octet-stream");
            mSendMsg = sendMsg;
            MyApp.getInstance().getHttpClient().post(this, url, entity, null, recordResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Main send path. addChatMsg may first insert a time divider. For each type it fills content
     * (stored text), messageType, content (conversation preview) and sendBody (wire payload). The
     * row is saved with a new time-based server id, which links the database row, the tracker and
     * the adapter row. Non-upload types are encoded, tracked and sent. Any exception is swallowed
     * after printing.
     */
    public void savePojo(ItemRow row, int isSend, String fileMsg, boolean isHide) {
        try {
            Logger.e("-----------> check map msg bug : savePojo row type : " + row.getType() + " <-------------");
            addChatMsg(row);
            MessagePojo pojo = new MessagePojo();
            pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
            pojo.setSender(String.valueOf(account.getUserid()));
            pojo.setTalker(target.getPid());
            pojo.setIssend(isSend);
            pojo.setMsgType(row.getType());
            Logger.e("-----------> check map msg bug : target id : " + target.getPid() + " <-------------");
            Method.MessageType messageType;
            String content;
            String sendBody;
            if (row.getType() == MessagePojo.TYPE_TEXT) {
                SimpleMsgItem sendMsg = (SimpleMsgItem) row;
                pojo.setContent(sendMsg.getMsg());
                messageType = Method.MessageType.MessageType_Text;
                content = sendMsg.getMsg();
                sendBody = content;
            } else if (row.getType() == MessagePojo.TYPE_SIGNED) {
                SimpleMsgItem sendMsg = (SimpleMsgItem) row;
                pojo.setContent(sendMsg.getMsg());
                messageType = Method.MessageType.MessageType_Signed;
                content = sendMsg.getMsg();
                sendBody = content;
            } else if (row.getType() == MessagePojo.TYPE_TIP) {
                SimpleMsgItem sendMsg = (SimpleMsgItem) row;
                pojo.setContent(sendMsg.getMsg());
                messageType = Method.MessageType.MessageType_Tip;
                content = sendMsg.getMsg();
                sendBody = content;
            } else if (row.getType() == MessagePojo.TYPE_SOUND) {
                RecordMsgItem sendMsg = (RecordMsgItem) row;
                pojo.setContent("" + sendMsg.getRecordTime());
                pojo.setFilePath(sendMsg.getRecordFilePath());
                messageType = Method.MessageType.MessageType_Sound;
                content = "[" + getResources().getString(R.string.audio_info) + "]";
                sendBody = fileMsg;
            } else if (row.getType() == MessagePojo.TYPE_FILE || row.getType() == MessagePojo.TYPE_GROUP_FILE) {
                FileMsgItem sendMsg = (FileMsgItem) row;
                pojo.setContent(sendMsg.getMsg() + "||" + sendMsg.getFileSize());
                pojo.setFilePath(sendMsg.getFileUri());
                pojo.setUploadflag(true);
                pojo.setLocalPath(sendMsg.getLocalFile());
                if (row.getType() == MessagePojo.TYPE_GROUP_FILE) {
                    messageType = Method.MessageType.MessageType_NoticeFile;
                } else {
                    messageType = Method.MessageType.MessageType_File;
                }
                sendMsg.setCreateTime(Utils.getTrueTime(pojo.getCreateTime()));
                content = "[" + getResources().getString(R.string.file_info) + "]";
                sendBody = fileMsg;
            } else if (row.getType() == MessagePojo.TYPE_MAP) {
                Logger.e("-----------> check map msg bug : type_map <-------------");
                MapMsgItem sendMsg = (MapMsgItem) row;
                pojo.setContent(sendMsg.getMsg());
                pojo.setFilePath("map");
                messageType = Method.MessageType.MessageType_Image;
                content = "[" + getResources().getString(R.string.mlocationinfo) + "]";
                sendBody = sendMsg.getMsg() + "||" + pojo.getFilePath();
            } else if (row.getType() == MessagePojo.TYPE_VIDEO) {
                VideoMsgItem sendMsg = (VideoMsgItem) row;
                pojo.setContent(sendMsg.getMsg());
                pojo.setFilePath(sendMsg.getVideoUrl());
                messageType = Method.MessageType.MessageType_MicroVideo;
                content = "[" + getResources().getString(R.string.video_info) + "]";
                sendBody = fileMsg;
            } else if (row.getType() == MessagePojo.TYPE_MERGER) {
                MergeMsgItem sendMsg = (MergeMsgItem) row;
                pojo.setContent(sendMsg.getMsg());
                messageType = Method.MessageType.MessageType_Merger;
                content = sendMsg.getMsg();
                sendBody = content;
            } else if (row.getType() == MessagePojo.TYPE_FACE) {
                ImageMsgItem sendMsg = (ImageMsgItem) row;
                pojo.setContent(sendMsg.getMsg());
                pojo.setFilePath(sendMsg.getBigImg());
                messageType = Method.MessageType.MessageType_Face;
                pojo.setLocalPath(sendMsg.getLocalPath());
                content = "[表情信息]";
                sendBody = fileMsg;
            } else {
                ImageMsgItem sendMsg = (ImageMsgItem) row;
                pojo.setContent(sendMsg.getMsg());
                pojo.setFilePath(sendMsg.getBigImg());
                messageType = Method.MessageType.MessageType_Image;
                pojo.setLocalPath(sendMsg.getLocalPath());
                content = "[" + getResources().getString(R.string.image_info) + "]";
                sendBody = fileMsg;
            }
            pojo.setSendBody(sendBody);
            pojo.setCid(MyApp.getInstance().getAccount().getCid());
            pojo.setVid(MyApp.getInstance().getAccount().getVid());
            pojo.setSuccess(true);
            pojo.setMid(MyApp.getInstance().getAccount().getUserid());
            // A unique id generated on the client, carried in the packet and used later to match
            // server acknowledgements and deletions.
            pojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
            pojo.save();
            row.setSpeckId(pojo.getSender());
            row.setId(pojo.getId());
            // video, face, image and file messages are sent after their upload finishes
            if (row.getType() != MessagePojo.TYPE_VIDEO && row.getType() != MessagePojo.TYPE_FACE
                    && row.getType() != MessagePojo.TYPE_IMAGE && row.getType() != MessagePojo.TYPE_FILE
                    && row.getType() != MessagePojo.TYPE_GROUP_FILE) {
                // The packet builder depends on the kind of chat: meeting, group (with pending
                // mention ids, cleared right after), own device (Android to PC), or person.
                byte[] msgBody;
                if (target.getRowType() == 2) {
                    Logger.e("-----------> check map msg bug : meeting <-------------");
                    msgBody = SendRequest.MeetMessage(target.getPid(), target.getName(), account.getUserid(),
                            account.getName(), messageType, sendBody, fontInfo, pojo.getServerId());
                } else if (target.getRowType() == 1) {
                    Logger.e("-----------> check map msg bug : group <-------------");
                    msgBody = RequestTCPMessage.GroupMessage3(target.getPid(), target.getName(), account.getUserid(),
                            account.getName(), messageType, sendBody, fontInfo, pojo.getServerId(), userIds);
                    if (userIds != null && userIds.size() > 0) {
                        userIds.clear();
                    }
                    if (AtpersonNames != null && AtpersonNames.size() > 0) {
                        AtpersonNames.clear();
                    }
                } else {
                    Logger.e("-----------> check map msg bug : user <-------------");
                    if (target.getPid().equals(account.getUserid())) {
                        msgBody = SendRequest.UserDeviceMessage(target.getPid(),
                                Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                                account.getName(), messageType, sendBody, fontInfo, pojo.getServerId());
                    } else {
                        msgBody = RequestTCPMessage.UserMessage2(target.getPid(), account.getUserid(),
                                account.getName(), messageType, sendBody, fontInfo, pojo.getServerId());
                    }
                }
                // Registered with the tracker before the packet goes out.
                MessageTracker.getInstance().trackMsg(pojo.getServerId(), pojo.getCreateTime(), MessageTracker.TYPE_CHAT);
                EventBus.getDefault().post(new RefreshConverEvent(msgBody, target.getPid(), content, target.getRowType()));
                // Packets of length 0 or 1 are not sent. The send itself runs on the executor off
                // the main thread.
                if (msgBody != null && msgBody.length > 1) {
                    final byte[] finalMsgBody = msgBody;
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(ChatActivity.this, finalMsgBody);
                        }
                    });
                }
            }
            // The converted time is set after save() and is not saved again here, so the database
            // keeps the raw create time while the adapter row gets the converted one.
            pojo.setCreateTime(Utils.getTrueTime(pojo.getCreateTime()));
            row.setServerId(pojo.getServerId());
            adapter.addItem(row, pojo);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MessagePojo getUnreadAtMessage(int groupId) {
        return null;
    }

    /**
     * Send button handler. The permission gate applies as in initViews. Empty text toasts and
     * drops pending mentions, text over 1000 characters is refused, and no network blocks the
     * send. If MessageFrequence rejects click N, click N is still sent but N+1 is refused with a
     * "too fast" toast until a single 2 s reset clears the block. The sent text is filtered when a
     * word filter exists.
     */
    public void sendMsgClick(final View view) {
        String VALUE = MyApp.getInstance().getCustomizedID();
        String tztx = "tztx";
        String tzhlq = "tzhlq";
        String ntrsj = "ntrsj";
        String zwtx = "zwtx";
        String tongztx = "tongztx";
        if (tztx.equals(VALUE) || tzhlq.equals(VALUE) || ntrsj.equals(VALUE)
                || zwtx.equals(VALUE) || tongztx.equals(VALUE)) {

        } else {
            if (getLevel() != 0) {
                if (IstatusOk()) {

                } else {
                    msgText.setHint("您没有权限操作");
                    ToastUtil.showMessage(ChatActivity.this, "您没有权限操作！");
                    return;
                }
            }
        }

        if (TextUtils.isEmpty(msgText.getText())) {
            Toast.makeText(this, getResources().getString(R.string.enter_sth), Toast.LENGTH_SHORT).show();
            if (userIds != null && userIds.size() > 0) {
                userIds.clear();
            }
            if (AtpersonNames != null && AtpersonNames.size() > 0) {
                AtpersonNames.clear();
            }
            return;
        } else if (msgText.getText().length() > 1000) {
            Toast.makeText(this, getResources().getString(R.string.enter_sth_maxlen), Toast.LENGTH_SHORT).show();
            return;
        } else if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(this, R.string.network_not_available);
            return;
        }
        if (flag) {
            ToastUtil.showMessage(this, getResources().getString(R.string.sofast));
            if (!isFirstFlag) {
                isFirstFlag = true;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        flag = false;
                        isFirstFlag = false;

                    }
                }, 2000);
            }
            return;
        }
        if (!MessageFrequence.getInstance().btnClick(System.currentTimeMillis())) {
            flag = true;
        }
        SimpleMsgItem sendMsg = new SimpleMsgItem();
        if (wordFilter == null) {
            sendMsg.setMsg(msgText.getText().toString());
        } else {
            sendMsg.setMsg(wordFilter.replaceSensitiveWord(msgText.getText().toString(), 1, "*"));
        }

        if (msgText.getText().toString() != null) {
            // Mentions are matched against the unfiltered input, so masking a name does not drop
            // its id.
            getAtlistatlast(msgText.getText().toString());
        }
        sendMsg.setSendTo(target.getPid());
        sendMsg.setIsSend(true);
        sendMsg.setTime(DateUtil.currentTime());
        sendMsg.setType(MessagePojo.TYPE_TEXT);
        savePojo(sendMsg, 1, null, true);
        msgText.setText("");
    }

    /**
     * Names of people @-mentioned in the pending message, index-aligned with userIds.
     */
    private ArrayList<String> AtpersonNames = new ArrayList<String>();

    public void getAtlistatlast(String sendmsg) {
        ArrayList<String> names = new ArrayList<String>();
        Method.StrList newuserIds = new Method.StrList();
        ArrayList<String> newAtpersonNames = new ArrayList<String>();
        if (sendmsg != null) {
            Pattern p = Pattern.compile("@([\\w/\\.]*) ");
            Matcher m = p.matcher(sendmsg);
            while (!m.hitEnd() && m.find()) {
                names.add(m.group(1));
            }

            if (AtpersonNames != null && AtpersonNames.size() > 0 && names != null && names.size() > 0 && userIds != null && userIds.size() > 0) {
                for (int i = 0; i < names.size(); i++) {
                    if (AtpersonNames.contains(names.get(i))) {
                        int index = AtpersonNames.lastIndexOf(names.get(i));
                        newuserIds.add(userIds.get(index));
                        newAtpersonNames.add(AtpersonNames.get(index));
                    }
                }
                AtpersonNames.clear();
                userIds.clear();
                AtpersonNames = newAtpersonNames;
                userIds = newuserIds;
            } else {
                if (AtpersonNames != null && AtpersonNames.size() > 0) {
                    AtpersonNames.clear();
                }
                if (userIds != null && userIds.size() > 0) {
                }
            }
        }
    }

    /**
     * Applies the same permission gate as sending, then toggles the tool panel.
     */
    public void showToolClick(View view) {
        String VALUE = MyApp.getInstance().getCustomizedID();
        String tztx = "tztx";
        String tzhlq = "tzhlq";
        String ntrsj = "ntrsj";
        String zwtx = "zwtx";
        String tongztx = "tongztx";
        if (tztx.equals(VALUE) || tzhlq.equals(VALUE) || ntrsj.equals(VALUE)
                || zwtx.equals(VALUE) || tongztx.equals(VALUE)) {

        } else {
            if (getLevel() != 0) {
                if (IstatusOk()) {

                } else {
                    ToastUtil.showMessage(ChatActivity.this, "您没有权限操作！");
                    return;
                }
            }
        }
        shootoolClick();
    }

    /**
     * Opens the emoji panel in place of the tool grid and hides the keyboard.
     */
    public void showEmojClick(View view) {
        scrollLayoutView.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);
        emojiLinearLayout.setVisibility(View.VISIBLE);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Switches to text input. If the tool panel is open, it closes the panel and toggles the
     * keyboard back; otherwise it opens the panel and hides the keyboard. Exceptions are ignored.
     */
    public void shootoolClick() {
        try {
            findViewById(R.id.record_btn).setVisibility(View.GONE);
            msgText.setVisibility(View.VISIBLE);
            msgText.setCursorVisible(true);
            msgText.requestFocus();

            if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
                emojiLinearLayout.setVisibility(View.GONE);
            }

            if (scrollLayoutView.getVisibility() == View.VISIBLE) {
                findViewById(R.id.showToolClickk).setBackgroundResource(R.drawable.skin_aio_more_nor);
                scrollLayoutView.setVisibility(View.GONE);
                layoutBottom.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                scrollLayoutView.setVisibility(View.VISIBLE);
                layoutBottom.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200: {
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        shootoolClick();
                        Log.i("用户同意权限", "user granted the permission!");

                    } else {
                        Log.i("用户不同意权限", "user denied the permission!");
                    }
                } catch (Exception e) {
                    shootoolClick();
                }
                return;
            }
            case 300: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    editor.putInt("autos", 1);
                    editor.commit();
                    Log.i("用户同意权限", "user granted the permission!");

                } else {
                    Log.i("用户不同意权限", "user denied the permission!");
                }

                return;
            }
        }
    }

    /**
     * Inserts a time divider row before a new message when the list is empty or when
     * DateUtil.getIntervalTime from the last row to the new one is more than 5. For example, an
     * interval of 3 adds none.
     */
    public void addChatMsg(ItemRow sendMsg) {
        ItemRow lastItem = adapter.getItem(adapter.getCount() - 1);
        if (lastItem != null) {
            long intervalTim = DateUtil.getIntervalTime(lastItem.getTime(), sendMsg.getTime());
            if (intervalTim > (5)) {
                adapter.addItem(new ItemRow(sendMsg.getTime()));
            }
        } else {
            adapter.addItem(new ItemRow(sendMsg.getTime()));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emojiLinearLayout != null && emojiLinearLayout.getVisibility() == View.VISIBLE) {
                emojiLinearLayout.setVisibility(View.GONE);
            } else if (scrollLayoutView != null && scrollLayoutView.getVisibility() == View.VISIBLE) {
                scrollLayoutView.setVisibility(View.GONE);
                layoutBottom.setVisibility(View.GONE);
            } else {
                onBackClick();
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBackClick();
    }

    /**
     * True only after onBackClick; onDestroy releases the recognizer only in that case.
     */
    private boolean finishing = false;

    /**
     * Leaves the chat in order. It cancels the roaming timeout, then returns early if no account
     * exists. Otherwise it releases the wake lock, stops location, clears the open-conversation
     * id, tells the server chat state 0 if connected, clears the send-rate queue, stops audio
     * playback, destroys the meeting drawer, saves the trimmed input as a draft, and finishes with
     * a slide animation.
     */
    private void onBackClick() {
        finishing = true;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
        try {
            if (timeOutRunable != null)
                handler.removeCallbacks(timeOutRunable);
        } catch (Exception e) {
        }


        if (account == null) {
            return;
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
        MyApp.getInstance().setCurrentConversationId("");
        if (MyApp.getInstance().isConnected()) {
            byte[] data = RequestTCPMessage.SetClientUserChatState(account.getUserid(), target.getPid(), 0);
            PushSDK.getInstance().sendData(ChatActivity.this, data);
        }
        MessageFrequence.getInstance().clearQueue();
        MediaPlayService.getInstance().stopPlay();
        if (drawerUp != null) {
            drawerUp.destory();
        }

        DraftPojo.DraftData(this, msgText.getText().toString().trim(), target.getPid(), target.getLastMsg());
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private StrList getIdList() {
        StrList persons = new StrList();
        persons.add(target.getPid());
        return persons;
    }

    /**
     * Toggles between the text box and the hold-to-talk button after the same permission gate,
     * closing both panels first.
     */
    public void changeInputClick(View view) {
        String VALUE = MyApp.getInstance().getCustomizedID();
        String tztx = "tztx";
        String tzhlq = "tzhlq";
        String ntrsj = "ntrsj";
        String zwtx = "zwtx";
        String tongztx = "tongztx";
        if (tztx.equals(VALUE) || tzhlq.equals(VALUE) || ntrsj.equals(VALUE)
                || zwtx.equals(VALUE) || tongztx.equals(VALUE)) {

        } else {
            if (getLevel() != 0) {
                if (IstatusOk()) {

                } else {
                    ToastUtil.showMessage(ChatActivity.this, "您没有权限操作！");
                    return;
                }
            }
        }
        emojiLinearLayout.setVisibility(View.GONE);
        scrollLayoutView.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);
        if (msgText.getVisibility() == View.VISIBLE) {
            msgText.setVisibility(View.GONE);
            findViewById(R.id.record_btn).setVisibility(View.VISIBLE);
        } else {
            msgText.setVisibility(View.VISIBLE);
            msgText.setCursorVisible(true);
            msgText.requestFocus();
            findViewById(R.id.record_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Level used by the permission gates; 0 means the IstatusOk check is skipped.
     */
    public int getLevel() {
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        switch (v.getId()) {
            case R.id.record_btn:
                int autos = auto.getInt("autos", 0);
                if (autos > 0) {
                    record(event);
                } else {
                    if (PermissionUtils.autoPermission(this, 300)) {
                        record(event);
                    }
                }
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * DOWN stops playback and shows the recording popup, but only with external storage mounted.
     * UP or CANCEL dismisses the popup, which runs dismissListener. MOVE with x or y below 0
     * relative to the button (slid off its left or top edge) marks the recording for cancel;
     * moving back marks it for sending. Any exception asks the user to enable the record
     * permission.
     */
    public void record(MotionEvent event) {
        try {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    MediaPlayService.getInstance().stopPlay();
                    recordingView.showAtLocation((View) findViewById(R.id.chat_layout), Gravity.CENTER, 0, 0);
                } else {
                    ToastUtil.showMessage(this, R.string.sdcard_not_avaliable);
                }
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                if (recordingView.isShowing()) {

                    recordingView.dismiss();
                } else {
                    Toast.makeText(ChatActivity.this, getResources().getString(R.string.audio_short),
                            Toast.LENGTH_SHORT).show();
                    recordingView.dismiss();
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (event.getX() < 0 || event.getY() < 0) {
                        isSend = false;
                        recordingView.changRecordInfo(getString(R.string.cancel_send_up), true);
                    } else {
                        isSend = true;
                        recordingView.changRecordInfo(getString(R.string.cancel_send_nor), false);
                    }
                }
            }
        } catch (Exception e) {
            ToastUtil.showMessage(this, "请打开录音权限！");
        }
    }

    /**
     * Uses imagePath, localThumb and isGif as left by onActivityResult. TYPE_IMAGE is
     * upload-first, so savePojo stores and shows the row without sending a packet.
     */
    private void sendImageMsg() {
        if (!TextUtils.isEmpty(imagePath)) {
            ImageMsgItem msgItem = new ImageMsgItem();
            msgItem.setIsSend(true);
            msgItem.setLocalThumb(localThumb);
            msgItem.setIsGif(isGif);
            msgItem.setSendTo(target.getPid());
            msgItem.setTime(DateUtil.currentTime());
            msgItem.setLocalPath(imagePath);
            msgItem.setType(MessagePojo.TYPE_IMAGE);
            savePojo(msgItem, 1, "", true);
        }
    }

    private String imagePath = null;
    /**
     * Future of the current meeting-file upload, kept so the progress dialog's cancel button can
     * cancel it.
     */
    Future<String> uploading = null;
    private LocalThumb localThumb = null;
    private boolean isGif = false;

    Intent lastResultData = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 521) {
            running = false;
            String resultTemp = "";
            ArrayList<String> results = data.getStringArrayListExtra("results");
            if (results != null && results.size() > 0) {
                resultTemp += results.get(0);
            }
            msgText.setText(resultTemp);
        } else {
            if (requestCode == 3099) // 删除或添加
            {
                mAdapter = null;
                mAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), emojiListener,
                        mPager,
                        (LinearLayout) findViewById(R.id.emoji_tab),
                        (CircleIndicator) findViewById(R.id.circle), 4);
                mPager.setAdapter(mAdapter);
                mPager.setCurrentItem(8);
            }

            lastResultData = data;
            if (resultCode != RESULT_CANCELED) {
                switch (requestCode) {
                    case 3021:
                    case 3023:
                    case 3024:
                        if (data != null) {
                            Uri uri = data.getData();
                            if (data.getBooleanExtra("drawFlag", false)) {
                                imagePath = uri.toString();
                                localThumb = ImageLoaderPro.createThumbImage(imagePath);
                            } else {
                                String start = "file:///";
                                if (uri != null) {
                                    if (uri.toString().startsWith(start)) {
                                        imagePath = uri.toString().substring(start.length());
                                    } else {
                                        imagePath = getPath(uri);
                                    }
                                } else {
                                    return;
                                }
                            }
                        } else {
                            localThumb = ImageLoaderPro.createThumbImage(tempImgPath);
                            if (localThumb == null) {
                                ToastUtil.showMessage(this, getResources().getString(R.string.cjsltsb));
                                break;
                            }
                            imagePath = tempImgPath;
                        }
                        String type = null;
                        if (imagePath != null) {
                            type = Utils.getMIMEType(new File(imagePath));
                        }
                        if ((data != null && data.getBooleanExtra("drawFlag", false))
                                || (type != null && type.startsWith("image"))) {
                            sendImageMsg();
                        } else {
                            ToastUtil.showMessage(this, R.string.chose_img_tip);
                        }
                        break;
                    // Each selected path is sent as its own image message. GIFs get an empty
                    // thumb, and a failed thumbnail skips just that path. isGif and the selection
                    // are reset afterwards so later sends start clean.
                    case 3040:
                        if (data != null) {
                            mSelectPaths = data.getStringArrayListExtra(
                                    "select_result");
                            for (String p : mSelectPaths) {
                                if (p != null) {
                                    imagePath = p;
                                    isGif = p.endsWith(".gif");
                                    if (!p.endsWith(".gif")) {
                                        localThumb = ImageLoaderPro.createThumbImage(imagePath);
                                        if (localThumb == null) {
                                            ToastUtil.showMessage(this, getResources().getString(R.string.cjsltsb));
                                            continue;
                                        }
                                    } else {
                                        localThumb = new LocalThumb();
                                    }
                                    sendImageMsg();
                                }
                            }
                            isGif = false;
                            if (mSelectPaths != null && mSelectPaths.size() > 0) {
                                mSelectPaths.clear();
                            }
                        }
                        break;
                    // Files go through the same size, empty and network checks as fileTransmit.
                    // The upload URL carries the URL-encoded "name||length". Chat files (3025) are
                    // saved as upload-first rows. Meeting files (3038) are uploaded here as
                    // multipart "attachment" with a progress dialog whose button cancels the
                    // future.
                    case 3025:
                    case 3038:
                        String path = data.getStringExtra("path");
                        final File file = new File(path);
                        if (file != null && file.length() > MyApp.defaultLimitSize) {
                            ToastUtil.showMessage(this, R.string.file_size_limit_tip);
                        } else if (!file.exists() || file.length() == 0) {
                            ToastUtil.showMessage(this, R.string.file_empty_err);
                        } else if (!UtilsHelper.haveInternet()) {
                            ToastUtil.showMessage(this, R.string.network_not_available);
                        } else {
                            String url =
                                    String.format(MyApp.getInstance().getFileBaseUrl(1)
                                                    + "postdata?type=%s&other=%s",
                                            "file", URLEncoder.encode(file.getName() + "||" + file.length()));
                            if (3038 != requestCode) {
                                FileMsgItem fileMsg = new FileMsgItem();
                                fileMsg.setIsSend(true);
                                fileMsg.setMsg(file.getName());
                                fileMsg.setFileName(file.getName());
                                fileMsg.setLocalFile(path);
                                fileMsg.setFileUri("||" + path);
                                fileMsg.setFileSize(file.length());

                                fileMsg.setSendTo(target.getPid());
                                fileMsg.setTime(DateUtil.currentTime());

                                if (isChannel()) {
                                    fileMsg.setType(MessagePojo.TYPE_GROUP_FILE);
                                } else {
                                    fileMsg.setType(MessagePojo.TYPE_FILE);
                                }

                                fileMsg.setUploadFlag(true);
                                savePojo(fileMsg, 1, "", true);
                            } else {


                                try {
                                    TwDialogBuilder builder = new TwDialogBuilder(ChatActivity.this);
                                    final Dialog progressDialog = builder.setTitle(R.string.attention)
                                            .setMessage(R.string.upload_file)
                                            .setCancelable(false)
                                            .showProgress()
                                            .setPositiveButton(R.string.canel_upload, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    uploading.cancel();
                                                    uploading = null;
                                                }
                                            })
                                            .create();
                                    progressDialog.show();
                                    ProgressBar progressbar = builder.getProgressBar();
                                    progressbar.setProgress(0);
                                    uploading =
                                            Ion.with(this, url)
                                                    .uploadProgressBar(progressbar)
                                                    .setMultipartFile("attachment", file)
                                                    .asString()
                                                    .setCallback(new FutureCallback<String>() {
                                                        @Override
                                                        public void onCompleted(Exception e, String response) {

                                                            // Success passes the server reply to
                                                            // uploadMeetingFile. A cancelled upload shows a
                                                            // "cancelled" toast, and other errors show "upload
                                                            // failed".
                                                            if (null == e) {
                                                                progressDialog.dismiss();
                                                                uploadMeetingFile(response, file);
                                                            } else if (e instanceof CancellationException) {
                                                                Toast.makeText(ChatActivity.this, ChatActivity.this.getResources().getString(R.string.uploadcancel), Toast.LENGTH_SHORT).show();
                                                                progressDialog.dismiss();
                                                            } else {
                                                                e.printStackTrace();
                                                                Logger.e(e.getMessage());
                                                                Toast.makeText(ChatActivity.this, ChatActivity.this.getResources().getString(R.string.uploadfail), Toast.LENGTH_SHORT).show();
                                                                progressDialog.dismiss();
                                                            }
                                                        }
                                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                }
                            }
                        }
                        break;
                    // Returning from the member screen always leaves the chat. Unless "modle" is
                    // true, the returned data is passed up with result code 1.
                    case 3030:
                        final boolean toFinish = data.getBooleanExtra("modle", false);
                        if (!toFinish)
                            setResult(1, data);
                        onBackClick();
                        break;
                    // Only the text after "video" in the path is kept, so
                    // "/sdcard/app/video/a.mp4" gives "/a.mp4". The screenshot path and the video
                    // path each get a trailing "||".
                    case 3035:
                        String videoPath = data.getStringExtra("TAKE_VIDEO_PATH");
                        String temp = videoPath.split("video")[1];
                        if (!TextUtils.isEmpty(videoPath)) {
                            VideoMsgItem fileMsg = new VideoMsgItem();
                            fileMsg.setIsSend(true);
                            fileMsg.setMsg(data.getStringExtra("VIDEO_SCREENSHOT") + "||");
                            fileMsg.setVideoUrl(temp + "||");
                            fileMsg.setSendTo(target.getPid());
                            fileMsg.setTime(DateUtil.currentTime());
                            fileMsg.setType(MessagePojo.TYPE_VIDEO);
                            savePojo(fileMsg, 1, "", true);
                        }
                        break;
                    // Adds each picked person not already mentioned. atname starts as null, so
                    // concatenation yields for example "null@A ". Dropping everything up to the
                    // first '@' leaves "A ", which follows the '@' the user already typed: "hi @"
                    // becomes "hi @A ". If everyone picked was already mentioned, nothing is
                    // appended.
                    case 3042:
                        if (data != null) {
                            ArrayList<String> personids = data.getStringArrayListExtra("personids");
                            ArrayList<String> personnames = data.getStringArrayListExtra("names");
                            String atname = null;
                            if (personids != null && personids.size() > 0) {
                                for (int i = 0; i < personids.size(); i++) {
                                    if (userIds.contains(personids.get(i))) continue;
                                    userIds.add(personids.get(i));
                                    AtpersonNames.add(personnames.get(i));
                                    atname += "@" + personnames.get(i) + " ";
                                }
                                if (atname != null) {
                                    int index = atname.indexOf("@");
                                    msgText.setText(msgText.getText() + atname.substring(index + 1, atname.length()));
                                }

                                Selection.setSelection(msgText.getText(), msgText.getText().length());
                                msgText.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(msgText, 0);
                            }
                        }
                        break;
                    // Deletes the rows chosen on the multi-select screen while a loading dialog is
                    // shown. If fewer than 8 rows remain and a top time was returned, older
                    // messages are requested from that time to refill the list.
                    case 3043:
                        if (data != null) {
                            ArrayList<SimpleMsgItem> deleteitems = (ArrayList<SimpleMsgItem>) data.getSerializableExtra("deleteitems");
                            deleteitems2 = deleteitems;
                            long toptime = data.getLongExtra("toptime", -1);
                            final Dialog mLoadDialog = new TwDialogBuilder(this)
                                    .setRotate()
                                    .setTitle(R.string.attention)
                                    .setMessage(getResources().getString(R.string.scsjz))
                                    .create();
                            mLoadDialog.show();
                            adapter.multideleteandsavetolocalforall(deleteitems);
                            mLoadDialog.dismiss();
                            if (deleteitems != null && deleteitems.size() > 0) {
                                deleteitems.clear();
                            }

                            if (adapter.getCurrentCount() < 8 && toptime > 0) {
                                requestRomaMsg(toptime);
                            }
                        }
                        break;
                    case 3099:
                        mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        Logger.e("-----------> check map msg bug : onLocationChanged <-------------");
        if (location != null
                && location.getErrorCode() == 0) {
            Logger.e("-----------> check map msg bug : onLocationChanged no error<-------------");
            locTimer.cancel();
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            MapMsgItem sendMsg = new MapMsgItem();
            sendMsg.setMsg(lng + "," + lat);
            sendMsg.setSendTo(target.getPid());
            sendMsg.setIsSend(true);
            sendMsg.setTime(DateUtil.currentTime());
            sendMsg.setType(MessagePojo.TYPE_MAP);
            savePojo(sendMsg, 1, null, true);
            if (mlocationClient != null) {
                mlocationClient.stopLocation();
            }
        } else if (location != null && location.getErrorCode() == 7) {
            locTimer.cancel();
        }
    }

    /**
     * Configures high-accuracy, continuous, GPS-first location with a 1000 ms interval, delivering
     * to onLocationChanged. Nothing starts until the map tool item calls startLocation.
     */
    public void setLocation() {
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        mLocationOption.setOnceLocation(false);//是否只定位一次
        mLocationOption.setGpsFirst(true);
        mLocationOption.setInterval(1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case cn.com.quarelor.word.R.id.btn_left:
                onBackClick();
                break;
            case R.id.btn_more:
                Intent fileListIntent = new Intent(this, FileListActivity.class);
                fileListIntent.putExtra("targetId", target.getPid());
                fileListIntent.putExtra("targetName", target.getName());
                startActivity(fileListIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.button1:
                Intent intent = null;
                if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
                    Class<?> clazz;
                    try {
                        clazz = Class.forName("cn.com.quarelor.ChannelMemberActivity");
                        intent = new Intent(this, clazz);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    intent = new Intent(this, ChannelMemberActivity.class);
                }
                intent.putExtra("user", target);
                startActivityForResult(intent, 3030);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                popupWindow.dismiss();
                break;
            case R.id.button2:
                Intent notifyIntent = new Intent(this, NotifyActivity.class);
                notifyIntent.putExtra("user", target);
                startActivity(notifyIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                popupWindow.dismiss();
                break;

            case R.id.button3:
                popupWindow.dismiss();
                break;
            case R.id.button4:
                Intent sharingIntent = new Intent(this, GroupFileActivity.class);
                sharingIntent.putExtra("user", target);
                startActivity(sharingIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recordingView != null && recordingView.isRecording()) {
            recordingView.stopRecording();
            recordingView.dismiss();
        }
    }

    /**
     * Each row fades in while sliding down from one row height above over 300 ms. A 0.35 delay
     * gives 0.35 × 300 = 105 ms between rows, and reverse order starts the animation from the
     * bottom rows.
     */
    protected LayoutAnimationController getAnimationController() {
        final int duration = 300;
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.35f);
        controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        return controller;
    }

    private String tempImgPath;

    /**
     * The recorder writes to the video folder under the current time in milliseconds with ".mp4".
     * The path comes back as TAKE_VIDEO_PATH for request 3035.
     */
    private void toRecordVideo() {
        String folderPath = FileUtil.getVideoPath().getAbsolutePath();
        Intent intent = new Intent(this, RecordVideoActivity.class);

        intent.putExtra("video_path", folderPath + File.separator
                + System.currentTimeMillis() + ".mp4");
        startActivityForResult(intent, 3035);
    }

    /**
     * The upload reply is "downPath||name||size", so "p||a.doc||2048" gives path p, name a.doc and
     * size 2048. The local file is copied into "files" under that name. The file gets a random id
     * and an upload time in seconds and is announced to the meeting. A tip message naming the
     * uploader and file is then saved and sent, since TYPE_TIP is not upload-first.
     */
    private void uploadMeetingFile(String msg, File source) {
        String fileObj[] = msg.split("\\|\\|");
        AttachFile file = new AttachFile();
        file.szUpUserID = MyApp.getInstance().getAccount().getUserid();
        file.szFileName = fileObj[1];
        file.ulFileSize = Long.parseLong(fileObj[2]);
        file.ulUpTime = System.currentTimeMillis() / 1000;
        FileUtil.copyFile(source.getAbsolutePath(), "files", file.szFileName);
        file.szDownPath = fileObj[0];
        file.szFileID = UUID.randomUUID().toString();

        byte[] data = SendRequest.UpFileFinishInMeet(MyApp.getInstance().getAccount().getUserid(), target.getPid(), file);
        PushSDK.getInstance().sendData(ChatActivity.this, data);
        //send msg
        SimpleMsgItem sendMsg = new SimpleMsgItem();
        sendMsg.setMsg(MyApp.getInstance().getAccount().getName() + getResources().getString(R.string.sclwj) + "【" + file.szFileName + "】");
        sendMsg.setSendTo(target.getPid());
        sendMsg.setIsSend(true);
        sendMsg.setTime(DateUtil.currentTime());
        sendMsg.setType(MessagePojo.TYPE_TIP);
        savePojo(sendMsg, 1, null, true);
    }


    /**
     * Countdown whose only action is calling outanimation when it finishes.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {

            outanimation();

        }

    }

    /* 离线消息加载动画 */
    private void showloading(final boolean flag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (flag == true) {
                    firstloadImgView.setVisibility(View.VISIBLE);


                } else {
                    if (firstloadImgView.getVisibility() == View.VISIBLE) {
                        firstloadImgView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /* 离线加载失败 */
    private void showloadfiledialog() {
        TwDialogBuilder builder = new TwDialogBuilder(getParent());
        builder.setTitle(R.string.notice).setMessage(getResources().getString(R.string.load_fail))
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (timeOutRunable != null)
                            handler.removeCallbacks(timeOutRunable);
                        doesfromreconnect = false;
                        showloading(false);
                        requestRomaMsg(0L);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    /**
     * time 0 asks for the latest page, and a non-zero time asks for messages older than that time.
     * A request goes out only with internet and a live push connection. It stores the time as
     * "toptimemsg" and schedules a 15 s timeout that RomaMsgSuccessEvent cancels. The loading GIF
     * shows only for the first page.
     */
    private void requestRomaMsg(long time) {

        if (timeOutRunable != null)
            handler.removeCallbacks(timeOutRunable);
        if (connecterror != null && chattip != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Showtipbarofnetwork();
                }
            });
        }
        if (UtilsHelper.haveInternet() && MyApp.getInstance().isConnected()) {
            if (time != 0) {
                showloading(false);
            } else {
                showloading(true);
            }
            SharedPreferences loginshare = MyApp.getContext()
                    .getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
            loginshare.edit().putLong("toptimemsg", time).commit();
            byte[] param;
            if (isChannel() || isMeeting()) {
                if (time == 0) {
                    if (isChannel()) {
                        int message_total;
                        // Channel first-page size uses the same unread-count rule as initData, for
                        // example 12 unread gives 12. Meetings and older pages ask for 8.
                        if (target.getIsRead() <= 8 && target.getIsRead() > 0) {
                            message_total = 8;
                        } else if (target.getIsRead() >= 20) {
                            message_total = 20;
                        } else if (target.getIsRead() == 0) {
                            message_total = 8;
                        } else {
                            message_total = target.getIsRead();
                        }
                        param = RequestTCPMessage.GroupRoamMessage5(MyApp.getInstance().getAccount().getUserid(),
                                target.getPid(), 0L,
                                message_total,
                                2);
                    } else {
                        param = RequestTCPMessage.GroupRoamMessage5(MyApp.getInstance().getAccount().getUserid(),
                                target.getPid(), 0L,
                                8,
                                2);
                    }
                } else {
                    param = RequestTCPMessage.GroupRoamMessage5(MyApp.getInstance().getAccount().getUserid(),
                            target.getPid(),
                            time,
                            8,
                            0);
                }

            } else {
                if (time == 0) {
                    if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                        param = SendRequest.UserRoamDeviceMessage(MyApp.getInstance().getAccount().getUserid(), 0L, 8, 2);
                    } else {
                        param = SendRequest.UserRoamMessage2(MyApp.getInstance().getAccount().getUserid(), target.getPid(), 0L, 8, 2);
                    }
                } else {
                    if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                        param = RequestTCPMessage.UserRoamDeviceMessage(MyApp.getInstance().getAccount().getUserid(), time, 8, 0);
                    } else {
                        param = SendRequest.UserRoamMessage2(MyApp.getInstance().getAccount().getUserid(), target.getPid(), time, 8, 0);
                    }
                }
            }
            PushSDK.getInstance().sendData(ChatActivity.this, param);
            handler.postDelayed(timeOutRunable, 15 * 1000);
        } else if (!MyApp.getInstance().isConnected()) {
            showloading(false);
        } else {
            showloading(false);
        }
    }

    /**
     * Runs when the server has not answered a roaming request within 15 s. It stops both spinners,
     * clears the reconnect flag and, while the device still has network, shows the "no network"
     * bar.
     */
    private Runnable timeOutRunable = new Runnable() {

        @Override
        public void run() {
            swipeLayout.setRefreshing(false);
            if (!doesfromreconnect) {
                doesfromreconnect = false;
            }
            doesfromreconnect = false;
            showloading(false);
            if (NetworkUtil.isNetworkConnected(ChatActivity.this)) {
                chattip.setVisibility(View.VISIBLE);
                connecterror.setVisibility(View.VISIBLE);
                connectext.setText(R.string.nonet);
            }
        }
    };

    /**
     * Sends a location sign-in as a TYPE_SIGNED message whose text is a JSON object. Only the part
     * of the place name before the first comma is kept, and the attachments are stored as a JSON
     * string. A JSON error shows a "send failed" toast and sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(LocationSignEvent event) {
        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(this, R.string.network_not_available);
        } else {
            JSONObject jo = new JSONObject();
            try {
                jo.put("time", event.getQdsj());
                jo.put("location", event.getQddd().split(",")[0]);
                jo.put("detaillocation", event.getQddddetail());
                jo.put("remark", event.getBz());
                jo.put("longitude", event.getLantitude());
                jo.put("latitude", event.getLongtitude());
                new JSONArray();
                for (int i = 0; i < event.getFjArr().length(); i++) {
                }
                jo.put("files", event.getFjArr().toString());
                jo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showMessage(getApplicationContext(), "发送失败");
                return;
            }
            SimpleMsgItem sendMsg = new SimpleMsgItem();
            sendMsg.setMsg(jo.toString());
            sendMsg.setSendTo(target.getPid());
            sendMsg.setIsSend(true);
            sendMsg.setTime(DateUtil.currentTime());
            sendMsg.setType(MessagePojo.TYPE_SIGNED);
            savePojo(sendMsg, 1, null, true);
        }
    }

    /**
     * Server reply to a roaming request. It stops the spinners, cancels the timeout and broadcasts
     * "connected". Size 0 with a non-empty list shows "no more messages". With flag set, the list
     * is fully reloaded. Otherwise the next rows after those already shown are read from the
     * database on the main thread and added above. Selecting sizeAfter − sizeBefore keeps the
     * former top row in place, so 20 rows growing to 28 selects 8.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final RomaMsgSuccessEvent event) {
        swipeLayout.setRefreshing(false);
        final boolean flag = event.isFlag();
        final int size = event.getSize();
        showloading(false);
        handler.removeCallbacks(timeOutRunable);
        if (connecterror != null && chattip != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Showtipbarofnetwork();
                    Intent i = new Intent("zwtx_action_connected");
                    sendBroadcast(i);

                }
            });
        }
        if (size == 0 && adapter.getCount() != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    firstloadImgView.setVisibility(View.GONE);
                    Toast.makeText(ChatActivity.this, R.string.last_msg_info, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            if (flag) {
                initData();
                inanimation();
            } else {
                int count = adapter.getCurrentCount();
                final List<MessagePojo> messages;
                if (isChannel()) {
                    messages = QueryTools.queryChannelMsg3(target.getPid(), count, -1, size);
                } else if (isMeeting()) {
                    messages = QueryTools.queryChannelMsg(target.getPid(), count, -1);
                } else {
                    messages = QueryTools.queryChatMsg(account.getUserid(), target.getPid(), count, -1);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (messages != null && messages.size() > 0) {
                            int sizeBefore = adapter.getdatalist().size();
                            adapter.addLoadContents(messages);
                            int newcount = messages.size();
                            adapter.notifyDataSetChanged();
                            int sizeAfter = adapter.getdatalist().size();
                            int positon = sizeAfter - sizeBefore;
                            listView.setSelection(positon);
                        }
                    }
                });
            }
        }
    }

    public void outanimation() {

        AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.safety_out);

    }

    public void inanimation() {

    }

    /**
     * Last notice shown in the popup, kept from the NewNotifyMsgEvent handler.
     */
    String newnotify_title;
    String newnotify_name;
    String newnotif_time;
    String newnotify_content;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(NotifyEvent event) {
        if (target.getRowType() == 1) {
            loadDataList(target.getPid());
        }
    }

    private int totalPageNum;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final NewNotifyMsgEvent event) {
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                int mNum = event.getmNum();
                int totalNum = event.getTotalNum();
                groupId = event.getGroupId();
                if (totalNum < 15) {
                    totalPageNum = 1;
                } else {
                    if (totalNum % 15 == 0) {
                        totalPageNum = totalNum / 15;
                    } else {
                        totalPageNum = totalNum / 15 + 1;
                    }
                }
                String groupId = event.getGroupId();
                Method.NoticeMsgInfoList infoList = event.getInfoList();
                Map<String, String> names = new HashMap<>();
                for (int i = 0; i < infoList.size(); i++) {
                    Method.NoticeMsgInfo info = infoList.get(0);
                    NotifyItem item = new NotifyItem();
                    item.setContent(info.szText);
                    item.setTitle(info.szTitle);
                    item.setSzImgUrl(info.szImgUrl);
                    item.setSzMsgTime(info.szMsgTime);
                    item.setiSrcUserID(info.szSrcUserID);
                    item.setNoticeId(info.szNoticeID);
                    if (!names.containsKey(info.szSrcUserID)) {
                        PersonPojo person = new Select().from(PersonPojo.class).
                                where("pid = ? and cid = ? and vid =?", info.szSrcUserID,
                                        MyApp.getInstance().getAccount().getCid(),
                                        MyApp.getInstance().getAccount().getVid()).
                                executeSingle();
                        if (person != null) {
                            names.put(info.szSrcUserID, person.getName());
                        }
                    }
                    if (names.containsKey(info.szSrcUserID)) {
                        item.setName(names.get(info.szSrcUserID));
                    }

                    // If no notices are stored at all, this one is inserted and shown. Otherwise
                    // the stored notice for this group, sender and user is checked: if none exists
                    // it is inserted and shown, if its id differs it is updated and shown, and if
                    // the id is the same nothing happens.
                    if (i == 0) {
                        List<NotifyPojo> notifyPojoList = NotifyPojo.getAll();
                        if (notifyPojoList.size() == 0) {
                            NotifyPojo.insert(info.szText, groupId, info.szSrcUserID,
                                    names.get(info.szSrcUserID), info.szNoticeID, info.szImgUrl,
                                    info.szMsgTime, info.szTitle, MyApp.getInstance().getAccount().getUserid());
                            newnotify_title = info.szTitle;
                            newnotify_name = names.get(info.szSrcUserID);
                            newnotif_time = info.szMsgTime;
                            newnotify_content = info.szText;
                            getpopWindowNotify(info.szSrcUserID, newnotify_title, newnotify_name,
                                    getRealTime(newnotif_time), newnotify_content);
                        } else {
                            NotifyPojo notify = new Select().from(NotifyPojo.class).where("cid = ? and uid=? and userid=?", groupId, info.szSrcUserID,
                                    MyApp.getInstance().getAccount().getUserid()).executeSingle();
                            if (notify == null) {
                                NotifyPojo.insert(info.szText, groupId, info.szSrcUserID,
                                        names.get(info.szSrcUserID), info.szNoticeID, info.szImgUrl,
                                        info.szMsgTime, info.szTitle, MyApp.getInstance().getAccount().getUserid());
                                newnotify_title = info.szTitle;
                                newnotify_name = names.get(info.szSrcUserID);
                                newnotif_time = info.szMsgTime;
                                newnotify_content = info.szText;
                                getpopWindowNotify(info.szSrcUserID, newnotify_title, newnotify_name,
                                        getRealTime(newnotif_time), newnotify_content);
                            } else if (!info.szNoticeID.equals(notify.getNoticeId())) {
                                NotifyPojo.updateLastnotifyId(groupId, info.szSrcUserID,
                                        MyApp.getInstance().getAccount().getUserid(), info.szTitle, info.szText,
                                        info.szImgUrl, info.szMsgTime, names.get(info.szSrcUserID), info.szNoticeID);
                                newnotify_title = info.szTitle;
                                newnotify_name = names.get(info.szSrcUserID);
                                newnotif_time = info.szMsgTime;
                                newnotify_content = info.szText;
                                getpopWindowNotify(info.szSrcUserID, newnotify_title, newnotify_name,
                                        getRealTime(newnotif_time), newnotify_content);
                            }
                        }
                    }
                }
            }
        });


    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final DeleteMsgSuccessEvent event) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String msgId = event.getMsgId();
                String szSrcUserID = event.getSzSrcUserID();
                String conversationId = event.getConversationId();
                ChatType eChatType = event.geteChatType();
                String lastMsg = event.getLastMsg();
                int iMsgCount = event.getiMsgCount();
                if (msgId != null) {
                    if (conversationId.equals(MyApp.getInstance().getCurrentConversationId())
                            || szSrcUserID.equals(MyApp.getInstance().getCurrentConversationId())) {
                        List<MessagePojo> messages = adapter.getSource();
                        if (messages != null && messages.size() > 0) {
                            for (int i = 0; i < messages.size(); i++) {
                                MessagePojo message = new Select().from(MessagePojo.class).where("Id = ? ", messages.get(i).getId()).executeSingle();
                                if (message != null && message.getServerId() != null && message.getServerId().equals(msgId)) {
                                    final SimpleMsgItem msgitem = new SimpleMsgItem();
                                    msgitem.setId(message.getId());
                                    msgitem.setSendTo(message.getTalker());
                                    msgitem.setSpeckId(message.getSender());

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.deleteItem2(msgitem);
                                        }
                                    });
                                    break;
                                }
                            }
                            new Delete().from(MessagePojo.class).where("server_id=?", msgId).execute();
                            // In user chats the conversation is keyed by the sender, unless the
                            // sender is the user themselves; otherwise it is keyed by the
                            // conversation id.
                            ConversationPojo conversation = new Select().from(ConversationPojo.class).
                                    where("pid = ? and tid = ? and cid=?",
                                            MyApp.getInstance().getAccount().getUserid(),
                                            (eChatType == ChatType.User_Chat && !szSrcUserID.equals(MyApp.getInstance().getAccount().getUserid())) ? szSrcUserID : conversationId,
                                            MyApp.getInstance().getAccount().getCid()
                                    ).executeSingle();
                            if (conversation != null) {
                                // An empty last message means the conversation has no messages
                                // left, so its row is removed and the list is told to refresh.
                                if ("".equals(lastMsg)) {
                                    new Delete().from(ConversationPojo.class)
                                            .where("tid=?", eChatType == ChatType.User_Chat ? szSrcUserID : conversationId)
                                            .execute();
                                    if (conversation != null) {
                                        conversation.delete();
                                    }
                                    sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                                    return;
                                }

                                conversation.setLastMsg(lastMsg);
                                conversation.updateTime(true, conversation.getTid(), conversation.getCreateTime());
                                sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                            }
                        }
                    } else {
                        new Delete().from(MessagePojo.class).where("server_id=?", msgId).execute();
                        ConversationPojo conversation = new Select().from(ConversationPojo.class).
                                where("pid = ? and tid = ? and cid=?",
                                        MyApp.getInstance().getAccount().getUserid(),
                                        (eChatType == ChatType.User_Chat) ? szSrcUserID : conversationId,
                                        MyApp.getInstance().getAccount().getCid()
                                ).executeSingle();
                        if (conversation != null) {
                            conversation.setIsRead(iMsgCount);
                            conversation.update(true, conversation.getTid());
                        }
                        sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                    }
                }
            }
        });
        thread.start();

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final RecvAVConnectStateEvent event) {
        if (event.getAvConnectState() == 1 && event.getAvFlag() != 1 && event.getAvFlag() == 0) {
        }
    }

    private void openRedBag(String szPacketID) {
    }

    /**
     * Wraps each packet detail entry in a RedBugInfo so the list can go into the intent.
     */
    private ArrayList<RedBugInfo> convertRed(PacketDetailList vPacketDetailList) {
        ArrayList<RedBugInfo> list = new ArrayList<RedBugInfo>();
        int len = vPacketDetailList.size();
        for (int i = 0; i < len; i++) {
            Method.PacketDetailInfo info = vPacketDetailList.get(i);
            list.add(new RedBugInfo(info));
        }
        return list;
    }

    /**
     * Opens the red-packet detail list with the claim records, count, amounts, sender and greeting
     * text.
     */
    private void jumpActivity(String senderId, PacketDetailList vPacketDetailList,
                              int iPacketCount, int iPacketTotalMenoy, String szPacketText
            , int iPacketMenoy, int curRedBarTotalMonel) {
        Intent intent = new Intent(this, RedBagListActivity.class);
        intent.putExtra("list", convertRed(vPacketDetailList));
        intent.putExtra("count", iPacketCount);
        intent.putExtra("total", iPacketTotalMenoy);
        intent.putExtra("senderId", senderId);
        intent.putExtra("szPacketText", szPacketText);
        intent.putExtra("iPacketMenoy", iPacketMenoy);
        intent.putExtra("curRedBarTotalMonel", curRedBarTotalMonel);
        if (iPacketCount == vPacketDetailList.size()) {

        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void msgClick() {

    }

    /**
     * Creating the RedBagWindow is the whole call; the instance is not kept.
     */
    private void openWindow(String userid, String szPacketText, int type, OnClickListener clickListener) {
        new RedBagWindow(this, szPacketText, userid, type,
                clickListener);
    }

    /**
     * Shows a cancelable "contacting server" dialog and a 30 s timeout. redBagInfo removes both
     * when the reply arrives.
     */
    public void showRedBagLoading() {
        loadDialog = new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(R.string.request_server).setRotate().setCancelable(false).create();
        loadDialog.setCancelable(true);
        loadDialog.show();
        handler.postDelayed(timeOut, 30 * 1000);
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final RedBagEvent event) {
        final String szSendID = event.getSzSendID();
        final int iPacketMenoy = event.getiPacketMenoy();
        final int iPacketCount = event.getiPacketCount();
        final int iPacketType = event.getiPacketType();
        final int iPacketTotalMenoy = event.getiPacketTotalMenoy();
        final PacketDetailList vPacketDetailList = event.getvPacketDetailList();
        final String szPacketText = event.getSzPacketText();
        final String szPacketID = event.getSzPacketID();
        final int curRedBarTotalMonel = event.getCurRedBarTotalMonel();
        redBagInfo(szSendID, iPacketMenoy, iPacketCount, iPacketType, iPacketTotalMenoy, vPacketDetailList, szPacketText, szPacketID, curRedBarTotalMonel);
    }

    /**
     * Handles a red-packet reply on the main handler after clearing the loading dialog and its
     * timeout. Type 0 shows a window whose button sends the grab request. Type 1 goes straight to
     * the detail list. Any other type shows a window whose button opens the list.
     */
    public void redBagInfo(final String szSendID, final int iPacketMenoy, final int iPacketCount, final int iPacketType, final int iPacketTotalMenoy, final PacketDetailList vPacketDetailList, final String szPacketText, final String szPacketID, final int curRedBarTotalMonel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                    loadDialog = null;
                }
                handler.removeCallbacks(timeOut);
                if (iPacketType == 0) {
                    openWindow(szSendID, szPacketText, 0, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            byte[] data = SendRequest.RobRedPacket(account.getUserid(), account.getName(), target.getPid(), target.getName(),
                                    szPacketID);
                            PushSDK.getInstance().sendData(ChatActivity.this, data);
                        }
                    });
                } else if (iPacketType == 1) {
                    jumpActivity(szSendID, vPacketDetailList, iPacketCount, iPacketTotalMenoy, szPacketText
                            , iPacketMenoy, curRedBarTotalMonel);
                    return;
                } else {
                    openWindow(szSendID, szPacketText, 1, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            jumpActivity(szSendID, vPacketDetailList, iPacketCount, iPacketTotalMenoy, szPacketText
                                    , iPacketMenoy, curRedBarTotalMonel);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fires 30 s after showRedBagLoading if no reply came, closing the dialog with a failure
     * toast.
     */
    private Runnable timeOut = new Runnable() {

        @Override
        public void run() {
            if (loadDialog != null) {
                loadDialog.dismiss();
                loadDialog = null;
            }
            UtilsHelper.showToast(ChatActivity.this.getResources().getString(R.string.send_redbag_fail));
        }
    };

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final StartMoreActionActivityEvent event) {

        Intent intent = new Intent(ChatActivity.this, ChooseMoreActivity.class);
        intent.putExtra("moretitle", target.getName());
        intent.putExtra("ischannel", event.isChannel());
        intent.putExtra("chattype", event.getChatType());
        intent.putExtra("pid", target.getPid());
        intent.putExtra("checkid", event.getCheckid());
        intent.putExtra("querycount", event.getQuerycount());
        startActivityForResult(intent, 3043);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(final EmojiEvent event) {
        if (event.getMsg().equals("gridview")) {
            mAdapter = null;
            mAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), emojiListener,
                    mPager,
                    (LinearLayout) findViewById(R.id.emoji_tab),
                    (CircleIndicator) findViewById(R.id.circle), 4);
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(8);
        }
    }


    /**
     * Parses the server time, adds the server clock difference, then formats it. It drops
     * everything through the first '-' (the year), cuts at the last ':' (the seconds) and replaces
     * the remaining '-' with 月, so a value shaped like Y-M-D h:m:s becomes M月D h:m. A null format
     * result returns null.
     */
    public String getRealTime(String realtime) {
        long time = Utils.getDateTime(realtime);
        long time_real = time + MyApp.getInstance().getTimeDiff();
        String alltime = Utils.getFormatDateTime(time_real);
        String real_time = null;
        if (alltime != null) {
            int leng = (alltime.indexOf("-") + 1);
            String time1 = alltime.substring(leng, alltime.length());
            int lengs = (time1.lastIndexOf(":"));
            real_time = time1.substring(0, lengs).replaceAll("-", "月");
        }
        return real_time;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!doestipdismiss) {
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                ItemRow itemRow = (ItemRow) listView.getAdapter().getItem(i);
                if (itemRow.getType() == MessagePojo.TYPE_TEXT) {
                    if (atmsg != null && atmsg.size() > 0) {
                        if (itemRow.getId() == atmsg.get(0).getId().longValue()) {
                            tipmessage.setVisibility(View.GONE);
                            atmsg.clear();
                            break;
                        } else {
                            tipmessage.setVisibility(View.VISIBLE);
                            if (atmsg != null && atmsg.size() > 0) {
                                tipcontext.setText(atmsg.get(0).getName() + ":" + atmsg.get(0).getContent());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests, under code 123, only those permissions from the list that are not yet granted;
     * nothing is requested when all are held.
     */
    private void initPermission() {
        String permissions[] = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                //进入到这里代表没有权限.
            }
        }
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }

    /**
     * True when the "LINDAO_USERID" preferences contain a key equal to the target's pid; the value
     * stored under it is not read.
     */
    public boolean IstatusOk() {
        SharedPreferences Leadershare = MyApp.getContext().getSharedPreferences("LINDAO_USERID", MODE_PRIVATE);
        final Map<String, ?> spMap = Leadershare.getAll();
        if (spMap.containsKey(target.getPid())) {
            return true;
        } else {
            return false;
        }

    }

}
