/*
 * Shows and manages the members of one group chat, identified by the TalkerRow passed under the
 * "user" extra. onCreate loads the local ChannelPojo and this account's PersonPojo rows, then
 * sends a member-info request over the PushSDK socket. The GetGroupInfoSuccessEvent handler fills
 * the grid with the creator first, then admins, then other members, plus two action tiles for
 * privileged users. The member-list, rename, leave and admin-change requests are each paired with
 * a 15-second Handler timeout runnable, which the matching EventBus reply handler removes. Menu
 * actions, the two switches, long-press admin toggling, icon upload and composite-avatar
 * rebuilding all send their own requests.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.GridMumberAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.DeleteGroupHeadEvent;
import cn.com.quarelor.ldbook.event.DeleteSelfGroupEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.event.GroupHeadImageEvent;
import cn.com.quarelor.ldbook.event.GroupNotifyEvent;
import cn.com.quarelor.ldbook.event.GroupTransferEvnet;
import cn.com.quarelor.ldbook.event.HeadImge9Event;
import cn.com.quarelor.ldbook.event.ManagerGroupEvent;
import cn.com.quarelor.ldbook.event.RenameGroupEvent;
import cn.com.quarelor.ldbook.event.RequestEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.AvatarUtilwx;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method.FontInfo;
import cn.com.quarelor.ldbook.web.Method.GroupInfo2;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Acts as its own title-bar configuration and as the single click, item-click and long-click
 * listener for the grid, the header views and the pop-up buttons, so onClick must switch on view
 * ids from several layouts.
 */
public class ChannelMemberActivity extends BaseActivity implements
        ConfigureTitleBar, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Passed to setResult as the result code, together with the group pid, when deleteChannelMsg
     * ends the screen after the group is dissolved.
     */
    private static final int REQUEST_CODE_EXIT = 1;

    /**
     * Built once at class load from the application context. The two %s slots are filled by
     * setInfo with the online count and the member count; for example, 3 online out of 10 gives
     * the base label followed by " (3/10)".
     */
    private static final String SUBTITLE_FORMAT = MyApp.getContext().getResources().getString(R.string.qcy) + " (%s/%s)";
    /**
     * The group row from the launching intent. Its pid is the group id used in every socket
     * request, database lookup and broadcast here, so it must be non-null before onCreate reads
     * its name.
     */
    private TalkerRow target;
    /**
     * Set by onActivityResult to the picked or cropped image path and read by uploadImg, which
     * clears it once the HTTP post has been started.
     */
    private String imagePath;
    private ImageView iv_clear;
    private EditText searchEditText;
    private TextView subTV;
    private TextView nameTV;
    private SimpleDraweeView logoView;
    /**
     * Holds the visible, possibly filtered member tiles, while sourcePojo keeps the full ordered
     * list that searches filter from.
     */
    private GridMumberAdapter adapter;
    /**
     * Loaded in onCreate by the group pid. When no row is found, onCreate stops after the header,
     * so most views and listeners stay unbound.
     */
    private ChannelPojo thisChannel;
    private Handler mHandler;
    /**
     * True when the current user created the group. It decides the creator-only UI and whether
     * leaveGroup dissolves or quits, and the transfer event sets it back to false.
     */
    private boolean isMainGroup;
    private PopupWindow popupWindow;
    private View popupWindowView;
    private LinearLayout mumber_gg;
    private LinearLayout mumber_gx;
    private Button mumber_delete;
    private CheckBox btswitch;
    /**
     * Reset on each member-info reply and counted only for listed users found in personMap; used
     * as the denominator of the subtitle.
     */
    private int memberCount;
    /**
     * Number of admins found in personMap in the last reply; onItemLongClick refuses to promote
     * anyone more once it reaches 2.
     */
    private int adminCount;
    private TextView mumber_num_name;

    private boolean isAdminGroup;
    private TextView group_gg_text;

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return "";
    }

    /**
     * The "more" button is returned only when the user is the creator and the CREATE_GROUP_OTHER
     * setting equals 1; in every other case the method returns null.
     */
    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.btn_more;
        item.listener = this;
        // 控制群成员中中的...图标显示
        if (!(isMainGroup && Constant.getValue("CREATE_GROUP_OTHER", 0) == 1)) {
            item = null;
        }
        return item;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            backClick();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removing the four timeout runnables before finishing stops a late timeout from posting a
     * dialog or toast against a finished activity.
     */
    private void backClick() {
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(leavegrouptimeOut);
        mHandler.removeCallbacks(renamegrouptimeOut);
        mHandler.removeCallbacks(setadmingrouptimeOut);
        finish();
    }

    /**
     * Shown before network-bound actions. Its only button finishes the activity, so going offline
     * at these points closes the screen.
     */
    private void showHasnoNetwork() {
        new TwDialogBuilder(this).setTitle(R.string.notice)
                .setMessage(getResources().getString(R.string.nonet))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChannelMemberActivity.this.finish();
                    }
                }).create().show();
    }

    /**
     * Shown when the member request times out. Retry calls request() again, which posts a new
     * timeout; Cancel closes the screen.
     */
    private void showloadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.notice)
                .setMessage(getResources().getString(R.string.request_fail))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChannelMemberActivity.this.finish();
                    }
                }).create().show();
    }

    /**
     * Posted for 15000 ms by request() and removed by the member-info reply handler or
     * backClick/onDestroy. If it fires, the member load is treated as failed.
     */
    private Runnable timeOut = new Runnable() {

        @Override
        public void run() {
            dismissProgressDialog();
            showloadfaileddialog();
        }
    };

    /**
     * Same retry pattern as the member-load dialog, but Retry re-sends the leave or dissolve
     * request through leaveGroup.
     */
    private void showleavegrouploadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.notice)
                .setMessage(getResources().getString(R.string.request_fail))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveGroup();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChannelMemberActivity.this.finish();
                    }
                }).create().show();
    }

    /**
     * Posted by leaveGroup and removed by the DeleteSelfGroupEvent handler, by request(), or when
     * the screen closes.
     */
    private Runnable leavegrouptimeOut = new Runnable() {

        @Override
        public void run() {
            dismissProgressDialog();
            showleavegrouploadfaileddialog();
        }
    };

    /**
     * Posted when a new group name is sent and removed by the RenameGroupEvent handler; on expiry
     * it only hides the progress dialog and shows a toast.
     */
    private Runnable renamegrouptimeOut = new Runnable() {

        @Override
        public void run() {
            dismissProgressDialog();
            Toast.makeText(ChannelMemberActivity.this,
                    getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Posted by adminDo and removed by the ManagerGroupEvent handler; expiry only hides progress
     * and shows a toast.
     */
    private Runnable setadmingrouptimeOut = new Runnable() {

        @Override
        public void run() {
            dismissProgressDialog();
            Toast.makeText(ChannelMemberActivity.this,
                    getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Member id list from the last group-info reply. The DeleteGroupHeadEvent handler removes ids
     * from it in place, and it stays null until the first reply arrives.
     */
    private StrList pojoList;

    private Dialog logoDialog;
    /**
     * Shared handler for the camera, gallery and cancel buttons of the image-pick pop-up.
     */
    private ButtonOnClickListener buttonOnClickListener = new ButtonOnClickListener();
    /**
     * Registered for the "im_online_msg" broadcast in onCreate and unregistered in onDestroy; each
     * broadcast recomputes the online count shown in the subtitle.
     */
    private BroadcastReceiver OnlineCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setInfo();
        }
    };
    /**
     * Cleared on each reply and set to the member whose pid matches the channel creator id; the
     * grid is only sorted and sourcePojo filled when it is found.
     */
    private PersonPojo groupMainPerson = null;
    private LinearLayout mumber_editname;
    /**
     * Full member list in display order, with the two action tiles appended for privileged users.
     * toSearch filters from it, and the adapter's admin and person-list helpers read it.
     */
    private List<PersonPojo> sourcePojo;
    /**
     * Passed as the final argument to GroupMessage3 when a tip message is sent on leaving or on an
     * admin change.
     */
    private StrList userIds = new StrList();
    /**
     * Maps pid to this account's local PersonPojo rows (matching cid and vid). Group members
     * missing from it are skipped when the grid is built, and the same objects are mutated with
     * admin flags and spellings.
     */
    private Map<String, PersonPojo> personMap = new HashMap<String, PersonPojo>();
    private CheckBox switchExamineBtn;
    private LinearLayout linNumberTq;
    /**
     * Copied from the channel's version field; the value "1" makes onCreate show the exit-approval
     * row and check its switch.
     */
    private String isVersionExamine;
    private LinearLayout linTqPerson;
    private LinearLayout mumberTqPerson;
    /**
     * Set when a long press is refused because two admins exist. The next member tap then only
     * clears the flag instead of opening contact details.
     */
    private boolean onContextMenu = false;

    /**
     * Order matters here: EventBus and the online receiver are registered and mHandler is created
     * before request() runs, because the reply event and the timeout both depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mumber_grid);
        // Registering before any request is sent ensures the GetGroupInfoSuccessEvent reply cannot
        // arrive while this activity is not yet subscribed.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("im_online_msg");
        registerReceiver(OnlineCast, intentFilter);
        mHandler = new Handler();
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        // Loads every person for the account's cid and vid once. Later lookups go through
        // personMap rather than the database, except for avatar building.
        List<PersonPojo> persons = new Select().from(PersonPojo.class).where("cid=? and vid=?",
                MyApp.getInstance().getAccount().getCid(),
                MyApp.getInstance().getAccount().getVid()).orderBy("nick_name").execute();
        for (PersonPojo personPojo : persons) {
            personMap.put(personPojo.getPid(), personPojo);
        }
        sourcePojo = new ArrayList<PersonPojo>();
        adapter = new GridMumberAdapter(this);
        iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);
        searchEditText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        subTV = (TextView) findViewById(R.id.text_info);
        nameTV = (TextView) findViewById(cn.com.quarelor.word.R.id.name);
        logoView = (SimpleDraweeView) findViewById(cn.com.quarelor.word.R.id.image);
        nameTV.setText(target.getName());

        linNumberTq = (LinearLayout) findViewById(R.id.lin_number_tq);
        mumberTqPerson = (LinearLayout) findViewById(R.id.mumber_tq_person);
        switchExamineBtn = (CheckBox) findViewById(R.id.switch_examine_btn);
        linTqPerson = (LinearLayout) findViewById(R.id.lin_tq_person);
        // Turning exit approval off needs confirmation. The cancel-labelled button re-checks the
        // box, and the ok-labelled one sends "0". Turning it on sends "1" straight away.
        switchExamineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!switchExamineBtn.isChecked()) {
                    TwDialogBuilder builder = new TwDialogBuilder(ChannelMemberActivity.this);
                    builder.setTitle(R.string.notice)
                            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchExamineBtn.setChecked(true);
                                }
                            })
                            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The exit-state change is sent as a raw socket message with
                                    // no progress dialog or timeout; any exception while building
                                    // or sending is only logged.
                                    try {
                                        byte[] msgBytes = SendRequest.SetGroupUserExitState(MyApp
                                                .getInstance().getAccount().getUserid(), target.getPid(), "0");
                                        PushSDK.getInstance().sendData(ChannelMemberActivity.this,
                                                msgBytes);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.e(e.getMessage());
                                    }
                                }
                            }).setMessage(getResources().getString(R.string.qsh_limit));
                    builder.create().show();
                } else {
                    try {
                        byte[] msgBytes = SendRequest.SetGroupUserExitState(MyApp
                                .getInstance().getAccount().getUserid(), target.getPid(), "1");
                        PushSDK.getInstance().sendData(ChannelMemberActivity.this,
                                msgBytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                }

            }
        });
        // Unchecking asks for confirmation and then sends disturb state 1; checking sends 0 at
        // once. This matches the reply handler, which checks the box whenever iGroupDisturbState
        // is not 1.
        btswitch = (CheckBox) findViewById(R.id.switch_btn);
        btswitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only one id can reach this listener, so the switch just guards against reuse on
                // another view.
                switch (v.getId()) {
                    case R.id.switch_btn:
                        if (!btswitch.isChecked()) {
                            TwDialogBuilder builder = new TwDialogBuilder(ChannelMemberActivity.this);
                            builder.setTitle(R.string.notice)
                                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            btswitch.setChecked(true);
                                        }
                                    })
                                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {

                                                byte[] msgBytes = SendRequest.SetGroupDisturbState(MyApp
                                                                .getInstance().getAccount().getUserid(),
                                                        target.getPid(), 1);
                                                PushSDK.getInstance().sendData(ChannelMemberActivity.this,
                                                        msgBytes);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Logger.e(e.getMessage());
                                            }
                                        }
                                    }).setMessage(getResources().getString(R.string.pbqxx));
                            builder.create().show();
                        } else {
                            try {
                                byte[] msgBytes = SendRequest.SetGroupDisturbState(MyApp
                                                .getInstance().getAccount().getUserid(),
                                        target.getPid(), 0);
                                PushSDK.getInstance().sendData(ChannelMemberActivity.this,
                                        msgBytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.e(e.getMessage());
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        // The keyboard search action runs the same filter as typing and returns true so the editor
        // does not handle the action further.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toSearch();
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every edit toggles the clear icon and re-filters at once, so tapping the clear icon
            // (which sets empty text) also restores the full list.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(searchEditText.getText())) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
                toSearch();
            }
        });
        // Group channels are stored with cid equal to the group pid, so this finds the local
        // channel row for the target.
        thisChannel = new Select().from(ChannelPojo.class).where("cid=?", target.getPid())
                .executeSingle();
        if (thisChannel != null) {
            // Official groups show a fixed resource URI. Other groups load
            // "static/groupIcon/<channelId>.png" from the HTTP base URL, and both branches evict
            // that URL from Fresco's memory and disk caches first so that a regenerated icon is
            // fetched again.
            if (IMCache.getInstance().isOfficial(thisChannel.getChannelId())) {
                Uri uri = Uri.parse("res:///2131165642");
                logoView.setImageURI(uri);
            } else {
                if (!TextUtils.isEmpty((thisChannel.getIcon()))) {
                    String url = MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" +
                            thisChannel.getChannelId() + ".png";
                    Uri imgurl = Uri.parse(url);
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.evictFromMemoryCache(imgurl);
                    imagePipeline.evictFromDiskCache(imgurl);
                    imagePipeline.evictFromCache(imgurl);
                    logoView.setImageURI(imgurl);
                } else {
                    String url = MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" +
                            thisChannel.getChannelId() + ".png";
                    Uri imgurl = Uri.parse(url);
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.evictFromMemoryCache(imgurl);
                    imagePipeline.evictFromDiskCache(imgurl);
                    imagePipeline.evictFromCache(imgurl);
                    logoView.setImageURI(imgurl);
                }
            }
            PersonModel me = MyApp.getInstance().getAccount();
            // The creator check compares the account user id with the channel's creator id as
            // strings, so equal ids in any other form would not match.
            isMainGroup = me.getUserid().equals(thisChannel.getCreateId());
            isVersionExamine = thisChannel.getVersion();

            GridView gridView = (GridView) findViewById(R.id.menu_gridView);
            gridView.setOnItemLongClickListener(this);
            gridView.setOnItemClickListener(this);
            gridView.setAdapter(adapter);

            // Without a network the no-network dialog appears and closes the screen on confirm;
            // otherwise the member request starts, and the rest of setup still runs in both cases.
            if (!NetworkUtil.isNetworkConnected(this)) {
                showHasnoNetwork();
            } else {
                request();
            }
            //是群主，开关打开，该行显示，员工的看不见且不能点击
            if (Constant.getValue("EXIT_GROUP_EXAMINE", 0) == 1 && isMainGroup) {
                // The exit-approval row is shown only to the creator when the EXIT_GROUP_EXAMINE
                // setting equals 1, and the switch state starts from the channel's version value.
                linNumberTq.setVisibility(View.VISIBLE);
                if ("1".equals(isVersionExamine)) {
                    linTqPerson.setVisibility(View.VISIBLE);
                    switchExamineBtn.setChecked(true);
                } else {
                    linTqPerson.setVisibility(View.GONE);
                    switchExamineBtn.setChecked(false);
                }
            } else {
                linNumberTq.setVisibility(View.GONE);
            }
            mumber_gg = (LinearLayout) findViewById(R.id.mumber_gg);
            mumber_gg.setOnClickListener(this);
            mumber_gx = (LinearLayout) findViewById(R.id.mumber_gx);
            mumber_gx.setOnClickListener(this);
            mumber_num_name = (TextView) findViewById(R.id.mumber_num_name);
            mumber_delete = (Button) findViewById(R.id.mumber_delete);
            mumber_delete.setOnClickListener(this);
            mumber_editname = (LinearLayout) findViewById(R.id.mumber_editname);
            mumber_editname.setOnClickListener(this);
            nameTV.setOnClickListener(this);
            mumberTqPerson.setOnClickListener(this);
            group_gg_text = (TextView) findViewById(R.id.group_gg_text);
            // For the creator the bottom button's label is replaced with a fixed text, and its
            // click goes through showConfirmDialog, which already picks the dissolve wording.
            if (isMainGroup) {
                mumber_delete.setText("解散群");
            }
            // Requests the group's notices separately from the member list; group_gg_text is later
            // filled from GroupNotifyEvent titles.
            loadDataList(target.getPid());
        }
    }

    /**
     * 加载数据列表
     */
    private void loadDataList(String groupID) {
        // An empty group id sends nothing. The final 0 argument is passed unchanged to
        // GetNoticeMessageByGroupID.
        if (!TextUtils.isEmpty(groupID)) {
            byte[] msgBytes = SendRequest.GetNoticeMessageByGroupID(MyApp.getInstance().getAccount().getUserid(), groupID, 0);
            //socket 发送
            PushSDK.getInstance().sendData(this, msgBytes);
        }
    }

    /**
     * Toggles one member's admin role: a pojo with admin flag 1 is demoted through
     * RemoveGroupAdmin, any other flag is promoted through SetGroupAdmin. Both are sent with the
     * creator id on the executor thread, and the 15-second timeout is cleared by the
     * ManagerGroupEvent handler.
     */
    private void adminDo(final PersonPojo pojo) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showProgressDialog(R.string.geting_request_tip);
            }
        });
        mHandler.postDelayed(setadmingrouptimeOut, 15000);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {

            @Override
            public void run() {

                String pid = pojo.getPid();
                byte[] bytes;
                if (pojo.getAdmin() == 1) {
                    bytes = SendRequest.RemoveGroupAdmin(
                            thisChannel.getCreateId(), thisChannel.getChannelId(), pid);
                } else {
                    bytes = SendRequest.SetGroupAdmin(
                            thisChannel.getCreateId(), thisChannel.getChannelId(), pid);
                }
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, bytes);
            }
        });
    }

    //群成员
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Three kinds of tiles share the grid. A checked tile with an empty name is the add tile,
        // a checked tile with a name is the delete tile, and unchecked tiles are real members.
        PersonPojo pojo = (PersonPojo) parent.getItemAtPosition(position);
        if (pojo.isChecked() && TextUtils.isEmpty(pojo.getName())) {
            Intent intent = new Intent(this, ForwardActivity.class);
            intent.putExtra("checked", true);
            // The last findAllPersons argument is true for the add picker and false for the delete
            // and transfer pickers; its result goes to ForwardActivity under "ids".
            intent.putExtra("ids", adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), true));
            intent.putExtra("pid", target.getPid());
            startActivity(intent);
        } else if (pojo.isChecked() && !TextUtils.isEmpty(pojo.getName())) {
            if (!NetworkUtil.isNetworkConnected(this)) {
                showHasnoNetwork();
            } else {
                Intent intent = new Intent(this, ForwardActivity.class);
                intent.putExtra("checked", true);
                intent.putExtra("ids",
                        adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), false));
                intent.putExtra("pid", target.getPid());
                intent.putExtra("model", "delete");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else if (!onContextMenu)//点击群成员
        {
            PersonPojo personPojo = (PersonPojo) parent
                    .getItemAtPosition(position);
            EmpRow rowItem = DepartPojo
                    .findEmployeeRow(personPojo.getUname());
            if (rowItem != null) {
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
                // The contact model copies the employee row field by field, including the three
                // mobile numbers and their short forms, so ContactDetailActivity receives the
                // department view of the person.
                contactModel.setEmployeetelecomphoneshort(rowItem
                        .getMobileshort3());
                contactModel.setPsecgroupname(rowItem.getDepartId());
                contactModel.setLevel(rowItem.getLevel());
                contactModel.setR(rowItem.getR());
                contactModel.setRid(rowItem.getRid());
                Intent intent = new Intent(this,
                        ContactDetailActivity.class);
                intent.putExtra("obj", contactModel);
                intent.putExtra("pid", personPojo.getPid());
                //跳转群聊，单聊，部门联系人点击，true => 单聊
                intent.putExtra("showChatBotton", true);
                startActivity(intent);
            }
        } else {
            onContextMenu = false;
        }
    }

    /**
     * Posts an ActionUserEvent for a one-to-one chat (row type 0) with the tapped person, skipping
     * the current user by comparing pids with the account user id as a string.
     */
    private void toChat(PersonPojo personPojo) {
        if (!personPojo.getPid().equals(MyApp.getInstance().getAccount().getUserid() + "")) {
            TalkerRow row = new TalkerRow();
            row.setName(personPojo.getName());
            row.setUname(personPojo.getUname());
            row.setIcon(personPojo.getIcon());
            row.setPid(personPojo.getPid());
            row.setRowType(0);
            EventBus.getDefault().post(new ActionUserEvent(row, ""));
        }
    }

    /**
     * Filters from sourcePojo, never from the adapter, so repeated searches do not narrow an
     * already filtered list. A member matches when its name contains the query (case-sensitive) or
     * its stored full spelling starts with the query ignoring case; for example "zh" matches a
     * member whose spelling is "zhangsan". Action tiles are never shown in search results.
     */
    private void toSearch() {
        if (TextUtils.isEmpty(searchEditText.getText())) {
            // An empty query hands the whole ordered source list back to the adapter, action tiles
            // included.
            adapter.addAll(sourcePojo);
        } else {
            adapter.clear();
            String name = searchEditText.getText().toString();
            for (PersonPojo personPojo : sourcePojo) {
                if (!personPojo.isChecked()) {
                    if (personPojo.getName().contains(name)) {
                        adapter.addItem(personPojo);
                    } else if (personPojo
                            .getFirstLatter()
                            .toLowerCase()
                            .startsWith(
                                    name.toLowerCase())) {
                        adapter.addItem(personPojo);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.com.quarelor.word.R.id.back:
                popupWindow.dismiss();
                break;

            // The creator or an admin gets the add, transfer, delete and dissolve buttons plus
            // rename; other members see only button1, relabelled as exit. The pop-up is built anew
            // each time, so popupWindow always refers to the most recently shown one.
            case cn.com.quarelor.word.R.id.btn_right:

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                popupWindowView = LayoutInflater.from(this).inflate(
                        R.layout.group_edit_window, null);
                // The -1 sizes mean match-parent in both directions, and the true flag makes the
                // window focusable; the empty BitmapDrawable background is what lets PopupWindow
                // close on outside touches and the back key.
                popupWindow = new PopupWindow(popupWindowView, -1, -1, true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.popupAnimation);

                if (isMainGroup || adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                    popupWindowView.findViewById(R.id.button1).setOnClickListener(this);
                    popupWindowView.findViewById(R.id.button1).setVisibility(View.VISIBLE);
                    popupWindowView.findViewById(R.id.button6).setVisibility(View.VISIBLE);
                    popupWindowView.findViewById(R.id.button6).setOnClickListener(this);
                    popupWindowView.findViewById(R.id.button2).setOnClickListener(this);
                    popupWindowView.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                    popupWindowView.findViewById(R.id.button4).setOnClickListener(this);
                    popupWindowView.findViewById(R.id.button3).setOnClickListener(this);
                    popupWindowView.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                    popupWindowView.findViewById(cn.com.quarelor.word.R.id.back).setOnClickListener(this);
                } else {
                    Button button = (Button) popupWindowView.findViewById(R.id.button1);
                    button.setText(R.string.exist_group);
                    popupWindowView.findViewById(R.id.button2).setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.button3).setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.button4).setVisibility(View.GONE);
                    button.setOnClickListener(this);
                }

                popupWindowView.findViewById(cn.com.quarelor.word.R.id.back).setOnClickListener(this);
                popupWindow.showAtLocation(
                        (View) popupWindowView.findViewById(R.id.button1),
                        Gravity.CENTER, 0, 0);
                break;
            // Privileged users open the add-member picker here; other members reach the exit
            // confirmation instead, matching the relabelling done when the pop-up was built.
            case R.id.button1: // 添加成员 或 退群
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showHasnoNetwork();
                    break;
                }
                if (isMainGroup || adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                    Intent intent = new Intent(this, ForwardActivity.class);
                    intent.putExtra("checked", true);
                    intent.putExtra("ids",
                            adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), true));
                    intent.putExtra("pid", target.getPid());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    showConfirmDialog();
                }
                popupWindow.dismiss();
                break;
            case R.id.button2: // 删除成员
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showHasnoNetwork();
                    break;
                }
                Intent intent = new Intent(this, ForwardActivity.class);
                intent.putExtra("checked", true);
                intent.putExtra("ids",
                        adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), false));
                intent.putExtra("pid", target.getPid());
                intent.putExtra("model", "delete");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                popupWindow.dismiss();
                break;
            case R.id.button3:// 解散群或退群
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showHasnoNetwork();
                    break;
                }
                showConfirmDialog();
                popupWindow.dismiss();
                break;
            case R.id.button4: // 编辑群名称
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showHasnoNetwork();
                    break;
                }
                showEditGroupName();
                popupWindow.dismiss();
                break;
            // The pop-up is dismissed before the network check, and after opening the transfer
            // picker this screen finishes, so it is reloaded from scratch next time.
            case R.id.button6:
                popupWindow.dismiss();
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showHasnoNetwork();
                    break;
                }
                Intent intent6 = new Intent(this, ForwardActivity.class);
                intent6.putExtra("checked", true);
                intent6.putExtra("ids",
                        adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), false));
                intent6.putExtra("pid", target.getPid());
                intent6.putExtra("model", "transfer");
                startActivity(intent6);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;
            case R.id.cit_search_delete:
                searchEditText.setText("");
                break;
            // Opens a second pop-up for changing the group icon with camera, gallery and cancel
            // buttons; button4 is hidden because this layout is shared.
            case cn.com.quarelor.word.R.id.image:
                popupWindowView = LayoutInflater.from(this).inflate(
                        R.layout.pick_window, null);
                popupWindow = new PopupWindow(popupWindowView, -1, -1, true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.popupAnimation);
                popupWindowView.findViewById(R.id.button1).setOnClickListener(
                        buttonOnClickListener);
                popupWindowView.findViewById(R.id.button2).setOnClickListener(
                        buttonOnClickListener);
                popupWindowView.findViewById(R.id.button3).setOnClickListener(
                        buttonOnClickListener);
                popupWindowView.findViewById(R.id.button4)
                        .setVisibility(View.GONE);
                popupWindow.showAtLocation(
                        (View) popupWindowView.findViewById(R.id.button1),
                        Gravity.CENTER, 0, 0);
                break;
            // The bottom button only confirms; the actual dissolve-or-quit choice is made inside
            // leaveGroup from isMainGroup.
            case R.id.mumber_delete: // 退出群聊
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showHasnoNetwork();
                    break;
                }
                showConfirmDialog();
                break;
            // The notice and shared-file screens both receive the same TalkerRow under "user", so
            // they work on the same group id.
            case R.id.mumber_gg: // 群公告
                Intent notifyIntent = new Intent(this, NotifyActivity.class);
                notifyIntent.putExtra("user", target);
                startActivity(notifyIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.mumber_gx: //群共享
                Intent sharingIntent = new Intent(this, GroupFileActivity.class);
                sharingIntent.putExtra("user", target);
                startActivity(sharingIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            // Tapping the group name offers renaming only to the creator or an admin; other users'
            // taps fall through with no effect.
            case cn.com.quarelor.word.R.id.name:
                if (isMainGroup || adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                    if (!NetworkUtil.isNetworkConnected(this)) {
                        showHasnoNetwork();
                    }
                    showEditGroupName();
                }
                break;

            default:
                break;
        }
    }

    // 确认对话框
    private void showConfirmDialog() {
        String msg = getResources().getString(R.string.sfqdjsqz);
        int confrim = R.string.dissolve_group;
        if (!isMainGroup) {
            msg = getResources().getString(R.string.sfqdtcqz);
            confrim = R.string.quit;
        }
        new TwDialogBuilder(this)
                .setTitle(R.string.notice).setMessage(msg)
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(confrim,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                leaveGroup();
                            }
                        }).create().show();
    }

    /**
     * The rename dialog enforces a length limit before sending: 20 characters when the customized
     * id is "tongztx", otherwise 10. Length is measured on the untrimmed text, so "Sales Team
     * North" (16 characters) is rejected under the default limit and accepted under the larger
     * one.
     */
    private void showEditGroupName() {
        TwDialogBuilder builder = new TwDialogBuilder(this);
        final EditText rename = builder.setEditView(getResources()
                .getString(R.string.enter_group_name));
        builder.setTitle(R.string.notice)
                .setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(
                                        rename.getWindowToken(), 0);
                            }
                        })
                .setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(
                                        rename.getWindowToken(), 0);
                                String name = rename.getText().toString();
                                // Only names with non-whitespace content are sent; a blank entry
                                // shows the too-long toast when it is over 10 characters long,
                                // otherwise the empty-name toast.
                                if (!TextUtils.isEmpty(name.trim())) {
                                    if ("tongztx".equals(MyApp.getInstance().getCustomizedID())) {
                                        if (name.length() > 20) {
                                            Toast.makeText(
                                                    ChannelMemberActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.groupname_maxlen_20),
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    } else {
                                        if (name.length() > 10) {
                                            Toast.makeText(
                                                    ChannelMemberActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.groupname_maxlen),
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    // The last SetGroupName argument is the icon path; renaming
                                    // sends an empty one, whereas the upload handler calls the
                                    // same method with the current name and the new icon.
                                    byte[] msgBytes = SendRequest.SetGroupName(MyApp.getInstance().getAccount().getUserid(), target.getPid(), name, "");
                                    // socket 发送
                                    PushSDK.getInstance().sendData(ChannelMemberActivity.this, msgBytes);
                                    showProgressDialog(R.string.geting_request_tip);
                                    // Progress and timeout are started only after the message is
                                    // handed to PushSDK, and the RenameGroupEvent handler removes
                                    // both.
                                    mHandler.postDelayed(renamegrouptimeOut, 15000);
                                } else {
                                    if (rename.getText().toString().length() > 10) {
                                        ToastUtil.showMessage(ChannelMemberActivity.this, R.string.group_name_to_long);
                                    } else {
                                        ToastUtil.showMessage(ChannelMemberActivity.this, R.string.group_name_empty_tip);
                                    }
                                }
                            }
                        });
        builder.create().show();
    }

    /**
     * For the creator this sends DismissGroup. For a member it first sends a tip message
     * announcing the exit, stores it locally and broadcasts it, then sends DelGroupMember listing
     * only the current user. Network work runs on the shared executor, and the 15-second leave
     * timeout is posted before it.
     */
    private void leaveGroup() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showProgressDialog(R.string.geting_request_tip);
            }
        });
        mHandler.postDelayed(leavegrouptimeOut, 15000);
        MyApp.getInstance().getExcutorService().execute(new Runnable() {

            @Override
            public void run() {

                byte[] bodyMsg = null;
                if (isMainGroup) {
                    bodyMsg = SendRequest.DismissGroup(thisChannel.getCreateId(),
                            thisChannel.getChannelId());
                } else {
                    FontInfo fontInfo = new FontInfo();
                    fontInfo.szFontType = getResources().getString(
                            R.string.song_typeface);
                    fontInfo.fontSize = 9;
                    fontInfo.fontColor = 7237230;
                    // One generated id is used both as the id of the sent tip and in the local
                    // copy saved below, so the two records refer to the same message.
                    final String size = TimeBasedUUIDGenerator.generateId();
                    byte[] byteData;
                    String msg = MyApp.getInstance().getAccount().getName()
                            + getResources().getString(R.string.exist_group);
                    byteData = RequestTCPMessage.GroupMessage3(
                            thisChannel.getChannelId(), thisChannel.getChannelName(),
                            MyApp.getInstance().getAccount().getUserid(),
                            MyApp.getInstance().getAccount().getName(),
                            MessageType.MessageType_Tip,
                            msg, fontInfo, size, userIds);

                    // The returned local message id is broadcast with "im_receive_msg" so open
                    // chat views can pick up the new tip immediately.
                    long messageID = MessagePojo.saveTipMessage(
                            msg, thisChannel.getChannelId(), size);
                    Intent intent = new Intent("im_receive_msg");
                    intent.putExtra("messageid", messageID);
                    sendBroadcast(intent);
                    PushSDK.getInstance().sendData(getApplication(), byteData);

                    StrList strList = new StrList();
                    strList.add(MyApp.getInstance().getAccount().getUserid());
                    bodyMsg = SendRequest.DelGroupMember(MyApp.getInstance().getAccount().getUserid(),
                            thisChannel.getChannelId(), strList);

                }

                // The dissolve or removal request is sent last, after any tip message, on the
                // executor thread.
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, bodyMsg);
            }
        });
    }

    /**
     * Removes this group's conversation row, channel row and all messages whose talker is the
     * group, then returns the group pid with result code 1 and finishes.
     */
    public void deleteChannelMsg() {
        ConversationPojo con = new Select().from(ConversationPojo.class)
                .where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(),
                        target.getPid(), MyApp.getInstance().getAccount().getCid()).executeSingle();
        ChannelPojo channels = new Select().from(ChannelPojo.class).where("cid=?", target.getPid())
                .executeSingle();

        if (con != null) {
            con.delete();
        }

        if (channels != null) {
            channels.delete();
        }

        new Delete().from(MessagePojo.class)
                .where("talker = ? ", target.getPid()).execute();

        Intent intent = new Intent();
        intent.putExtra("pid", target.getPid());
        setResult(REQUEST_CODE_EXIT, intent);
        finish();
    }

    /**
     * Cancels any pending leave timeout, because a member reload means the leave result has
     * already arrived, then shows progress, posts the 15-second member timeout and sends
     * UserGetGroupMemberInfo2 on the executor. Handler.removeCallbacks drops all pending posts of
     * a runnable, so repeated calls leave no stray timeouts once the reply arrives.
     */
    public void request() {
        if (leavegrouptimeOut != null)
            mHandler.removeCallbacks(leavegrouptimeOut);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showProgressDialog(R.string.geting_groupmember_tip);
            }
        });
        mHandler.postDelayed(timeOut, 15000);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {

            @Override
            public void run() {
                byte[] msgBytes = SendRequest.UserGetGroupMemberInfo2(MyApp.getInstance().getAccount().getUserid(), target.getPid());
                //socket 发送
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, msgBytes);
            }
        });
    }

    /**
     * Unregisters from EventBus and the online broadcast, then removes the pending timeouts so
     * none fires against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (OnlineCast != null)
            unregisterReceiver(OnlineCast);

        if (timeOut != null || leavegrouptimeOut != null || renamegrouptimeOut != null
                || setadmingrouptimeOut != null) {
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(leavegrouptimeOut);
            mHandler.removeCallbacks(renamegrouptimeOut);
            mHandler.removeCallbacks(setadmingrouptimeOut);
        }
    }

    /**
     * Rebuilds the grid from the reply: each listed user found in personMap is counted, reset to
     * admin flag 0 and given its full spelling; the creator is held aside with flag 2 and the rest
     * go to the adapter. Listed admins then get flag 1 and are moved into adminPojos. Because
     * flags are reset every time, demoted admins lose their flag on the next reply.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final GetGroupInfoSuccessEvent event) {
        Logger.i("==GetGroupInfoSuccessEvent==" + event.getGroupInfo());
        final GroupInfo2 groupInfo = event.getGroupInfo();
        pojoList = groupInfo.szGroupUserList;
        adminCount = 0;
        memberCount = 0;
        groupMainPerson = null;
        int length = groupInfo.szGroupUserList.size();

        adapter.clear();
        sourcePojo.clear();
        final List<PersonPojo> adminPojos = new ArrayList<PersonPojo>();
        for (int i = 0; i < length; i++) {
            String pid = groupInfo.szGroupUserList.get(i);
            PersonPojo pojo = personMap.get(pid);
            if (pojo != null) {
                memberCount++;
                pojo.setAdmin(0);
                pojo.setFirstLatter(UtilsHelper.getFullSpell(pojo.getName()));
                if (pojo.getPid().equals(thisChannel.getCreateId())) {
                    groupMainPerson = pojo;
                    groupMainPerson.setAdmin(2);
                } else {
                    adapter.addItem(pojo);
                }
            }
        }
        length = groupInfo.szAdminList.size();
        for (int i = 0; i < length; i++) {
            String pid = groupInfo.szAdminList.get(i);
            PersonPojo pojo = personMap.get(pid);
            if (pojo != null) {
                pojo.setAdmin(1);
                adapter.remove(pojo);
                adminPojos.add(pojo);
                adminCount++;
            }
        }
        // The reply's grid updates and timeout removal are wrapped in runOnUiThread alongside the
        // switch change.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProgressDialog();
                //消息免打扰的开关
                if (null != btswitch) {
                    btswitch.setChecked(groupInfo.iGroupDisturbState != 1);
                }
                mHandler.removeCallbacks(timeOut);
                // Admins are sorted in descending Chinese collation and then each inserted at the
                // front, which reverses them into ascending order; the creator is inserted last,
                // ending at the very front. For admins Li and Wang: sorted Wang, Li; after
                // insertion Li, Wang; final order creator, Li, Wang, then the sorted other
                // members. If the creator is not in personMap none of this runs and sourcePojo
                // receives no members.
                if (groupMainPerson != null) {
                    adapter.sort();
                    Collections.sort(adminPojos, new Comparator<PersonPojo>() {

                        @Override
                        public int compare(PersonPojo lhs, PersonPojo rhs) {
                            return -Collator.getInstance(Locale.CHINA).compare(
                                    lhs.getName(), rhs.getName());
                        }
                    });
                    for (PersonPojo pojo : adminPojos) {
                        adapter.addFirstItem(pojo);
                    }
                    adapter.addFirstItem(groupMainPerson);
                    sourcePojo.addAll(adapter.getAll());
                }

                if (isMainGroup || adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                    if (!IMCache.getInstance().isOfficial(thisChannel.getChannelId())) {
                    }

                    // Two action tiles are appended for the creator and admins. Both are checked
                    // with an empty pid; an empty name marks the add tile and the name "delete"
                    // the delete tile, which onItemClick tells apart.
                    PersonPojo pojo = new PersonPojo();
                    pojo.setChecked(true);
                    pojo.setPid("");
                    pojo.setName("");
                    adapter.addItem(pojo);
                    sourcePojo.add(pojo);

                    PersonPojo pojos = new PersonPojo();
                    pojos.setChecked(true);
                    pojos.setPid("");
                    pojos.setName("delete");
                    adapter.addItem(pojos);
                    sourcePojo.add(pojos);
                }

                // setInfo runs after sourcePojo is complete, since it counts online users by
                // iterating that list.
                setInfo();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Delivered on a background thread, so UI work goes through runOnUiThread. True means the
     * group is gone: the leave timeout is removed and confirming the dialog runs deleteChannelMsg.
     * False triggers a member reload.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(DeleteSelfGroupEvent event) {
        boolean deleteSelf = event.isDeleteSelf();
        if (deleteSelf) {
            dismissProgressDialog();
            mHandler.removeCallbacks(leavegrouptimeOut);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new TwDialogBuilder(ChannelMemberActivity.this)
                            .setTitle(R.string.attention)
                            .setMessage("解散群组成功")
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @SuppressWarnings("deprecation")
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteChannelMsg();

                                        }
                                    }).create().show();
                }
            });
        } else {
            request();
        }
    }

    /**
     * Delivered asynchronously. A success for this group updates the in-memory TalkerRow name and
     * channel name and icon and refreshes the header on the UI thread; a success for another group
     * is ignored. A failure is reported whatever group id it carries.
     */
    @SuppressWarnings("deprecation")
    @Subscribe(threadMode = ThreadMode.Async)
    public void onUserEvent(RenameGroupEvent event) {
        boolean isSuccess = event.isSuccess();
        String groupId = event.getSzGroupID();
        if (isSuccess) {
            final String groupName = event.getSzNewGroupName();
            final String groupicon = event.getSzNewGroupHeadPic();
            if (target.getPid().equals(groupId)) {
                target.setName(groupName);
                thisChannel.setIcon(groupicon);
                thisChannel.setChannelName(groupName);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        nameTV.setText(target.getName());
                        mumber_num_name.setText("群资料");
                    }
                });
                dismissProgressDialog();
                mHandler.removeCallbacks(renamegrouptimeOut);
            }
        } else {
            dismissProgressDialog();
            mHandler.removeCallbacks(renamegrouptimeOut);
            ToastUtil.showMessage(this, R.string.rename_failed_tip);
        }
    }

    /**
     * Any RequestEvent simply reloads the member list, reusing the request timeout and retry flow.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RequestEvent event) {
        request();
    }

    /**
     * After ownership is transferred the user is no longer treated as creator, and the reload
     * rebuilds tiles and flags accordingly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GroupTransferEvnet event) {
        isMainGroup = false;
        request();
    }

    /**
     * Acts only when the current user is the event's creator: it builds a tip naming the promoted
     * or demoted member, which requires that member to be in personMap. It removes the admin
     * timeout, sends and stores the tip, broadcasts it, and updates the group conversation's last
     * message before broadcasting a conversation refresh.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ManagerGroupEvent event) {
        String createID = event.getSzCreaterID();
        String adminId = event.getSzAdminUserID();
        String groupId = event.getSzGroupID();
        boolean setFlag = event.isSetFlag();
        if (createID.equals(MyApp.getInstance().getAccount().getUserid())) {
            String textMsg;
            if (setFlag) {
                textMsg = personMap.get(adminId).getName()
                        + getResources().getString(R.string.make_manager);
            } else {
                textMsg = personMap.get(adminId).getName() + " "
                        + getResources().getString(R.string.cancel_mananger);
            }
            FontInfo fontInfo = new FontInfo();
            fontInfo.szFontType = getResources().getString(
                    R.string.song_typeface);
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 7237230;
            mHandler.removeCallbacks(setadmingrouptimeOut);
            byte[] byteData;
            final String size = TimeBasedUUIDGenerator.generateId();

            byteData = RequestTCPMessage.GroupMessage3(
                    thisChannel.getChannelId(), thisChannel.getChannelName(),
                    MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getName(),
                    MessageType.MessageType_Tip, textMsg, fontInfo, size,
                    userIds);
            PushSDK.getInstance().sendData(getApplication(), byteData);
            long messageID = MessagePojo.saveTipMessage(textMsg,
                    thisChannel.getChannelId(), size);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageID);
            sendBroadcast(intent);
            ConversationPojo conversationPojo;
            if (createID.equals(MyApp.getInstance().getAccount().getUserid())) {
                conversationPojo = new Select()
                        .from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid = ?",
                                MyApp.getInstance().getAccount().getUserid(),
                                groupId, MyApp.getInstance().getAccount().getCid()).executeSingle();
                if (conversationPojo != null) {
                    conversationPojo.setLastMsg(MyApp.getInstance().getAccount().getName()
                            + ":" + textMsg);
                    conversationPojo.save();
                    // The conversation is saved and then updated through its own update method
                    // with the group id before the refresh broadcast, so listeners read the new
                    // last message.
                    conversationPojo.update(true,
                            conversationPojo.getTid());
                    Intent intent1 = new Intent("zwtx_action_refersh_conversation");
                    sendBroadcast(intent1);
                }
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. A null cursor
     * throws a RuntimeException naming the URI; an empty cursor returns null. The cursor is closed
     * before returning.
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

    /**
     * Shows a rotating notice dialog, decodes the image at imagePath down to the screen's pixel
     * budget and posts it as PNG bytes to the file server with type "notify_img". The dialog stays
     * open until imgResponseHandler dismisses it.
     */
    private void uploadImg() {
        logoDialog = new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.upload_headimg))
                .setRotate().create();
        logoDialog.show();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds first reads only the image size; computeSampleSize then picks
        // inSampleSize, where a value of 2 halves both width and height before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = DisplayUtil.computeSampleSize(options, -1,
                DisplayUtil.getMaxNumOfPixels(this));
        Bitmap picBitmap = BitmapFactory.decodeFile(imagePath, options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the encoded output.
        picBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        String url = String.format(MyApp.getInstance()
                .getFileBaseUrl(1) + "postdata?type=%s", "notify_img");
        try {
            HttpEntity entity = new ByteArrayEntity(out.toByteArray());
            MyApp.getInstance().getHttpClient().post(this, url, entity, null, imgResponseHandler);
            imagePath = null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    private String tempImgPath;
    /**
     * Parses the upload reply by splitting on "||". Exactly two parts means success, and the first
     * part is sent as the new icon through SetGroupName with the current name. For example
     * "icons/g1.png||ok" yields two parts, while "icons/g1.png||" yields one, because Java's split
     * drops trailing empty strings, and shows the failure toast.
     */
    private AsyncHttpResponseHandler imgResponseHandler = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            if (logoDialog != null && logoDialog.isShowing()) {
                logoDialog.dismiss();
            }

            String[] urls = responseString.split("\\|\\|");
            if (2 == urls.length) {

                byte[] bytemsg = SendRequest.SetGroupName(MyApp.getInstance().getAccount().getUserid(),
                        target.getPid(),
                        target.getName(), urls[0]);

                // socket 发送
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, bytemsg);
            } else {
                Toast.makeText(ChannelMemberActivity.this,
                        getResources().getString(R.string.upladimage_fail),
                        Toast.LENGTH_SHORT).show();
            }

        }

        // Both failure overloads behave the same: close the upload dialog and show the failure
        // toast.
        public void onFailure(Throwable throwable, String responseString) {
            if (logoDialog != null && logoDialog.isShowing()) {
                logoDialog.dismiss();
            }
            Toast.makeText(ChannelMemberActivity.this,
                    getResources().getString(R.string.upladimage_fail),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            if (logoDialog != null && logoDialog.isShowing()) {
                logoDialog.dismiss();
            }
            Toast.makeText(ChannelMemberActivity.this,
                    getResources().getString(R.string.upladimage_fail),
                    Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * The camera button creates an empty temp file and asks the camera to write into it with
     * request code 3023; the gallery button uses code 3021. Each option dismisses the pop-up, and
     * onActivityResult routes both codes through the crop step.
     */
    private class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1:
                    Intent picIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // The temp path is kept in a field because the camera result can arrive
                    // without data, and onActivityResult then falls back to this path.
                    tempImgPath = FileUtil.tempPicPath();
                    File photo = new File(tempImgPath);
                    try {
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    picIntent
                            .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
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
                default:
                    break;
            }
        }
    }

    /**
     * Any cancelled result returns early. Codes 3021 and 3023 resolve an image path and start the
     * cropper with code 3026; 3026 shows the cropped file and uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        } else {
            imagePath = null;
            switch (requestCode) {
                case 3021:
                case 3023:
                    if (data != null) {
                        Uri uri = data.getData();
                        boolean draw = data.getBooleanExtra("drawFlag", false);
                        if (draw) {
                            imagePath = uri.toString();
                        } else {
                            String start = "file:///";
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
                        // With no result data the photo is taken from the temp path and re-encoded
                        // in place as JPEG; any failure here is silently swallowed, leaving
                        // imagePath set to the temp path.
                        try {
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
                        }
                    }
                    if (null != imagePath) {
                        Intent intent = new Intent(this, ImageCropActivity.class);
                        intent.putExtra("file", imagePath);
                        intent.putExtra("model", true);
                        startActivityForResult(intent, 3026);
                    }
                    break;
                case 3026:
                    // Reads the cropped file path from the "file" extra, so this case depends on
                    // the cropper returning data.
                    String filepath = data.getStringExtra("file");
                    logoView.setImageBitmap(BitmapFactory.decodeFile(filepath));
                    imagePath = filepath;
                    uploadImg();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counts the sourcePojo entries whose pid has an entry in OnlineCache; with 4 online out of
     * memberCount 12 the subtitle reads "(4/12)". The counted list includes the creator and the
     * action tiles.
     */
    private void setInfo() {
        int count = 0;
        for (PersonPojo pojo : sourcePojo) {
            if (OnlineCache.getInstance().getCache(pojo.getPid()) != null) {
                count++;
            }
        }
        subTV.setText(String.format(SUBTITLE_FORMAT, count, memberCount));
        mumber_num_name.setText("群资料");
    }


    /**
     * Only the creator can act: action tiles and the creator's own tile are ignored. When two
     * admins already exist, promoting another member is refused with a toast. Otherwise a confirm
     * dialog names the member in 【】 brackets and its ok button calls adminDo; returning true
     * consumes the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        if (isMainGroup) {
            final PersonPojo pojo = adapter.getItem(position);
            if (pojo.isChecked() || pojo.getPid().equals(thisChannel.getCreateId())) {
                return true;
            }
            if (adminCount == 2 && pojo.getAdmin() == 0) {
                onContextMenu = true;
                Toast.makeText(this, getResources().getString(R.string.qzglyrsydsx), Toast.LENGTH_SHORT).show();
                return true;
            }

            String msg = getResources().getString(R.string.sfsz) + "【" + pojo.getName()
                    + "】" + getResources().getString(R.string.wqzgly);
            if (pojo.getAdmin() == 1) {
                msg = getResources().getString(R.string.sfqx) + "【" + pojo.getName()
                        + "】" + getResources().getString(R.string.qzglyzg);
            }
            new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(msg).setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adminDo(pojo);
                        }
                    }).create().show();
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    // 删除群成员后重新合成群头像
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DeleteGroupHeadEvent event) {
        // Removes the deleted member ids from pojoList, then builds a comma-separated list of each
        // remaining member's icon path after its "picpath/" segment. Each id must have a local
        // PersonPojo row, and any member with a cached icon must have "picpath/" in its own icon
        // path.
        StrList list = event.getList();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < pojoList.size(); j++) {
                if (pojoList.get(j).equals(list.get(i))) {
                    pojoList.remove(j);
                }
            }
        }
        String imagepath = "";
        int size = pojoList.size();
        // With icons ".../picpath/u1.jpg" and ".../picpath/u2.jpg" the loop produces
        // "u1.jpg,u2.jpg," and the trailing comma is removed below.
        for (int i = 0; i < pojoList.size(); i++) {
            PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid = ?", pojoList.get(i)).executeSingle();
            if (!TextUtils.isEmpty(IMCache.getInstance().getIcon(personPojo.getPid()))) {
                String[] path = personPojo.getIcon().split("picpath/");
                imagepath += path[1] + ",";
            }
        }
        // The image count sent to the merge service is capped at 9, although imgPath may still
        // list more entries.
        if (pojoList.size() > 9) {
            size = 9;
        }
        if (!TextUtils.isEmpty(imagepath)) {
            imagepath = imagepath.substring(0, imagepath.length() - 1);
        }

        String url = String.format(
                C.NEW_BASE_URL + "trueMoments/moments/mergeImg?imgPath=%s&targetFile=%s&imgSize=%s",
                imagepath, event.getArgetFile(), String.valueOf(size));
        RequestParams params = new RequestParams();
        // On success the logo is reloaded with the same cache eviction as onCreate; on failure the
        // fixed resource URI is shown. Either way the creator reloads the members, other users
        // finish, and a HeadImge9Event is posted.
        MyApp.getInstance().getHttpClient().post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (IMCache.getInstance().isOfficial(thisChannel.getChannelId())) {
                    Uri uri = Uri.parse("res:///2131165642");
                    logoView.setImageURI(uri);
                } else {
                    if (!TextUtils.isEmpty((thisChannel.getIcon()))) {
                        String url = MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" +
                                thisChannel.getChannelId() + ".png";
                        Uri imgurl = Uri.parse(url);
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.evictFromMemoryCache(imgurl);
                        imagePipeline.evictFromDiskCache(imgurl);
                        imagePipeline.evictFromCache(imgurl);
                        logoView.setImageURI(imgurl);
                    } else {
                        String url = MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" +
                                thisChannel.getChannelId() + ".png";
                        Uri imgurl = Uri.parse(url);
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.evictFromMemoryCache(imgurl);
                        imagePipeline.evictFromDiskCache(imgurl);
                        imagePipeline.evictFromCache(imgurl);
                        logoView.setImageURI(imgurl);
                    }
                }
                if (isMainGroup) {
                    request();
                } else {
                    finish();
                }
                EventBus.getDefault().post(new HeadImge9Event());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Uri uri = Uri.parse("res:///2131165642");
                logoView.setImageURI(uri);
                if (isMainGroup) {
                    request();
                } else {
                    finish();
                }
                EventBus.getDefault().post(new HeadImge9Event());
                Logger.e("== PersonRequest == " + error.getMessage());
            }

        });
        // Both ImageLoader caches are cleared right after the request is queued, without waiting
        // for the merge to finish.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GroupNotifyEvent event) {
        String content = event.getTitle();
        // The notice text view is only bound when the channel row exists, hence the null check.
        if (group_gg_text != null) {
            group_gg_text.setText(content);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GroupHeadImageEvent event) {
        StrList list = event.getList();
        CreateHeadImg(list, event.getArgetFile());
    }

    /**
     * Collects the last character of each member name that is at least two characters long, e.g.
     * "Chen Wei" gives "i" and "Liu Yang" gives "g", joined as "i,g". The collected text and the
     * target file id go to the web API's groupIcon endpoint, and a JSON success shows the group
     * avatar through AvatarUtilwx and posts HeadImge9Event.
     */
    public void CreateHeadImg_LYG(StrList strList, String targetFile) {
        String textall = "";
        strList.size();
        for (int i = 0; i < strList.size(); i++) {
            PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid = ?", strList.get(i)).executeSingle();
            String text = "";
            if (!TextUtils.isEmpty(personPojo.getName()) && personPojo.getName().length() >= 2) {
                text = personPojo.getName().substring(personPojo.getName().length() - 1);
                textall += text + ",";
            }
            // Setting i to the list size when i reaches 3 ends the loop after the fourth entry, so
            // at most the first four members contribute characters.
            if (i == 3) {
                i = strList.size();
            }
        }
        if (strList.size() > 9) {
        }
        if (!TextUtils.isEmpty(textall)) {
            textall = textall.substring(0, textall.length() - 1);
        }
        String url = Constant.WEB_URL() + "api/groupIcon";
        RequestParams params = new RequestParams();
        params.put("name", textall);
        params.put("gid", targetFile);
        MyApp.getInstance().getHttpClient().post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (IMCache.getInstance().isOfficial(thisChannel.getChannelId())) {
                    AvatarUtilwx.displayGroupLoaclAvatar(R.drawable.icon_official, logoView);
                } else {
                    if (!TextUtils.isEmpty((thisChannel.getIcon()))) {
                        AvatarUtilwx.displayGroup9Avatar(thisChannel.getChannelId() + ".png", logoView);
                    } else {
                        AvatarUtilwx.displayGroup9Avatar(thisChannel.getChannelId() + ".png", logoView);
                    }
                }
                EventBus.getDefault().post(new HeadImge9Event());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }
        });
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();

    }

    /**
     * Same merge flow as the deletion handler but for the given id list: icon path tails are
     * joined with commas, the count is capped at 9, and a success reloads the logo with cache
     * eviction and posts HeadImge9Event. A failure is only logged and neither reloads nor finishes
     * the screen.
     */
    public void CreateHeadImg(StrList strList, String targetFile) {
        String imagepath = "";
        int size = strList.size();
        for (int i = 0; i < strList.size(); i++) {
            PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid = ?", strList.get(i)).executeSingle();
            if (!TextUtils.isEmpty(IMCache.getInstance().getIcon(personPojo.getPid()))) {
                String[] path = personPojo.getIcon().split("picpath/");
                imagepath += path[1] + ",";
            }
        }
        if (strList.size() > 9) {
            size = 9;
        }
        if (!TextUtils.isEmpty(imagepath)) {
            imagepath = imagepath.substring(0, imagepath.length() - 1);
        }
        String url = String.format(C.NEW_BASE_URL + "trueMoments/moments/mergeImg?imgPath=%s&targetFile=%s&imgSize=%s",
                imagepath, targetFile, String.valueOf(size));

        RequestParams params = new RequestParams();

        MyApp.getInstance().getHttpClient().post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (IMCache.getInstance().isOfficial(thisChannel.getChannelId())) {
                    Uri uri = Uri.parse("res:///2131165642");
                    logoView.setImageURI(uri);
                } else {
                    if (!TextUtils.isEmpty((thisChannel.getIcon()))) {
                        String url = MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" +
                                thisChannel.getChannelId() + ".png";
                        Uri imgurl = Uri.parse(url);
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.evictFromMemoryCache(imgurl);
                        imagePipeline.evictFromDiskCache(imgurl);
                        imagePipeline.evictFromCache(imgurl);
                        logoView.setImageURI(imgurl);
                    } else {
                        String url = MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" +
                                thisChannel.getChannelId() + ".png";
                        Uri imgurl = Uri.parse(url);
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.evictFromMemoryCache(imgurl);
                        imagePipeline.evictFromDiskCache(imgurl);
                        imagePipeline.evictFromCache(imgurl);
                        logoView.setImageURI(imgurl);
                    }
                }
                EventBus.getDefault().post(new HeadImge9Event());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Logger.e("== PersonRequest == " + error.getMessage());
            }

        });
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();

    }

}
