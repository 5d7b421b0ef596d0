/*
 * Shows the signed-in user's stored messages in a paged, searchable list, and lets each one be
 * opened, deleted, forwarded or sent to a chosen conversation. Page, search and delete requests
 * are built with SendRequest and sent through PushSDK on the app executor. The answers arrive
 * later on the main thread as CollectionListEvent and DeleteStoreEvent through EventBus. Every
 * request shows the shared progress dialog and posts the same timeout runnable on mHandler, and
 * the matching event handler removes it. Stored payloads are "||"-separated strings that
 * notice2Simple turns into typed items before they are viewed, forwarded or sent by chatTo. When
 * the fragment has arguments naming a target, tapping an item offers to send it there instead of
 * opening it.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.ImageViewActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.VideoPlaybackActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.adapter.CollectionAdapter;
import cn.com.quarelor.ldbook.event.CollectionListEvent;
import cn.com.quarelor.ldbook.event.DeleteStoreEvent;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.util.ActivityCollector;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DownloadUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;

import com.activeandroid.query.Select;
import com.daimajia.swipe.util.Attributes;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the search-clear button and the six category buttons through onClick, and taps
 * on list rows through onItemClick.
 */
public class CollectionFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Backing list shared with collectionAdapter, which is built on this same instance, so adding
     * to or clearing it and then calling notifyDataSetChanged is how the display changes.
     */
    public List<SimpleMsgItem> list = new ArrayList();
    public DownLoadMoreListView listView;
    public CollectionAdapter collectionAdapter;
    private ImageView record_btn;
    /**
     * Built in onCreate on mHandler and used only to resolve a sound message's record file before
     * playback.
     */
    protected RecordLoader recorderLoader;
    /**
     * Created lazily by showProgressDialog and reused by every request, so a single dialog covers
     * all pending requests.
     */
    protected ProgressDialog progressDialog;
    EditText cit_search;
    ImageView cit_search_delete;
    /**
     * Created in onCreate, before onCreateView runs, because every request method posts the
     * timeout runnable on it.
     */
    private Handler mHandler;
    private ProgressBar progressBar;
    /**
     * Stays false until the first CollectionListEvent arrives, and decides which toast an empty
     * result shows.
     */
    private boolean isFirst;
    /**
     * Built in initview with a 30-second timeout; only the group-file upload in chatTo uses it.
     */
    private AsyncHttpClient httpClient;
    /**
     * Passed unchanged to every GroupMessage3 call in chatTo; nothing in this class adds entries
     * to it.
     */
    private Method.StrList userIds = new Method.StrList();
    private int totalnum = 0;
    private List<String> imageList = new ArrayList<>();

    private TextView videoTV;
    private TextView roundTV;
    private TextView imageTV;
    private TextView fileTV;
    private TextView textTV;

    private TextView htmlTV;

    /**
     * Pages backwards through the stored messages: the time of the adapter's last row becomes the
     * key for the next request, and that page is appended by the list event handler.
     */
    private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {
        public void onLoadMore() {
            long lastTime = CollectionFragment.this.collectionAdapter.getLastRow();
            CollectionFragment.this.getCollectList(lastTime);
        }
    };

    /**
     * Posted 15 seconds after each request. If no event handler removes it first, it hides the
     * dialog and shows a retry toast. It checks getActivity because the fragment may already be
     * detached when it fires.
     */
    private Runnable setadmingrouptimeOut = new Runnable() {
        public void run() {
            if (CollectionFragment.this.getActivity() != null) {
                CollectionFragment.this.dismissProgressDialog();
                Toast.makeText(CollectionFragment.this.getActivity(), CollectionFragment.this.getString(R.string.request_fail_retry), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * initview must run before getCollectList, because the response handler uses listView and
     * collectionAdapter, which initview creates. The category views are wired last, by
     * inittypeView.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collect_layout, null);
        this.cit_search_delete = (ImageView) view.findViewById(R.id.cit_search_delete);
        this.cit_search_delete.setOnClickListener(this);
        this.cit_search = (EditText) view.findViewById(cn.com.quarelor.oa.R.id.cit_search);
        this.cit_search.setHint("搜索");
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        this.cit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send action or the enter key runs the search with the trimmed text, and
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The trimmed text goes to the server as is, so an empty field still sends a
                    // match request with an empty string.
                    String searchTx = CollectionFragment.this.cit_search.getText().toString().trim();
                    CollectionFragment.this.getCollectSearchList(searchTx);
                    return true;
                }
                return false;
            }
        });
        Button btn_left = (Button) view.findViewById(cn.com.quarelor.word.R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back button hands off to the host activity's own back handling, so any
                // fragment back stack it keeps is respected.
                CollectionFragment.this.getActivity().onBackPressed();
            }
        });
        initview(view);
        // Time 0 asks for the first page; later pages pass the last row's time through
        // loadListener.
        getCollectList(0);
        inittypeView(view);
        return view;
    }

    /**
     * Registering here pairs with the unregister in onDestroy, so both list and delete events
     * reach this instance for its whole lifetime. mHandler must exist before onCreateView calls
     * getCollectList.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        ActivityCollector.addActivity(getActivity());
        this.mHandler = new Handler();
        this.recorderLoader = new RecordLoader(this.mHandler);
    }

    /**
     * Sets up the HTTP client, the list with its adapter and paging listener, and the adapter's
     * swipe-menu delete and forward callbacks.
     */
    public void initview(View view) {
        this.httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000);
        this.listView = (DownLoadMoreListView) view.findViewById(R.id.list);
        this.record_btn = (ImageView) view.findViewById(R.id.record_btn);
        this.listView.setOnItemClickListener(this);
        this.collectionAdapter = new CollectionAdapter(getActivity(), this.list);
        // Single mode of the swipe library keeps at most one row's swipe menu open at a time.
        this.collectionAdapter.setMode(Attributes.Mode.Single);
        this.listView.setAdapter(this.collectionAdapter);
        this.listView.setOnLoadMoreListener(this.loadListener);
        this.collectionAdapter.setDeleteListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The adapter stores each row's SimpleMsgItem as the button's tag; the delete
                // request sends only that item's server id.
                SimpleMsgItem model = (SimpleMsgItem) v.getTag();
                final Method.StrList deleteMsgIds = new Method.StrList();
                deleteMsgIds.add(model.getServerId());
                CollectionFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        CollectionFragment.this.showProgressDialog(R.string.geting_request_tip);
                    }
                });
                // The DeleteStoreEvent handler removes this runnable; if that event never arrives,
                // the retry toast appears after 15 seconds.
                CollectionFragment.this.mHandler.postDelayed(CollectionFragment.this.setadmingrouptimeOut, 15000);
                // The request bytes are built and sent on the app executor so the socket write
                // stays off the main thread.
                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                    public void run() {
                        byte[] msg = SendRequest.DeleteStoreMsgList(MyApp.getInstance().getAccount().getUserid(), deleteMsgIds, Method.TerminalType.TerminalType_Android);
                        PushSDK.getInstance().sendData(CollectionFragment.this.getActivity(), msg);
                    }
                });
            }
        });

        this.collectionAdapter.setForWordListener(new View.OnClickListener() {

            public void onClick(View v) {
                SimpleMsgItem model = (SimpleMsgItem) v.getTag();
                // notice2Simple returns null only for an image or face message without a big-image
                // field. It is called a second time for the intent extra, which builds a fresh
                // item stamped with the current time.
                if (notice2Simple(model) == null) {
                    ToastUtil.showMessage(CollectionFragment.this.getActivity(), "文件解析错误，转发失败！");
                } else {
                    Intent intent = new Intent(CollectionFragment.this.getActivity(), ForwardActivity.class);
                    // ForwardActivity receives the mode "forward", unchecked state and the
                    // converted item as its "msg" extra.
                    intent.putExtra("model", "forward");
                    intent.putExtra("checked", false);
                    intent.putExtra("msg", notice2Simple(model));
                    CollectionFragment.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends one stored-message page request for the current user, passing the time key and 15 to
     * GetStoreMsg. The reply arrives as a CollectionListEvent and is handled by onUserEvent.
     */
    public void getCollectList(final long time) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                CollectionFragment.this.showProgressDialog(R.string.geting_request_tip);
            }
        });
        // Overlapping requests post the same runnable several times; one removeCallbacks call in
        // an event handler clears every pending post of it.
        this.mHandler.postDelayed(this.setadmingrouptimeOut, 15000);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            public void run() {
                byte[] msg = SendRequest.GetStoreMsg(MyApp.getInstance().getAccount().getUserid(), time, 15, Method.TerminalType.TerminalType_Android);
                PushSDK.getInstance().sendData(CollectionFragment.this.getActivity(), msg);
            }
        });
    }

    /**
     * Creates the dialog on first use. The message is set again only while the dialog is hidden,
     * so a second call while it is showing changes neither the text nor the visibility.
     */
    protected void showProgressDialog(int resId) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(getActivity());
            this.progressDialog.setMessage(getString(resId));
        }
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.setMessage(getString(resId));
            this.progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog has been created yet or when it is already hidden.
     */
    protected void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Turns a page or search result into list rows on the main thread. A request count of -1
     * replaces the current rows, while any other value appends, which is how later pages extend
     * the list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CollectionListEvent event) {
        if (event.getiRequestMsgNum() == -1) {
            this.list.clear();
        }
        dismissProgressDialog();
        this.mHandler.removeCallbacks(this.setadmingrouptimeOut);
        event.getSzUserID();
        // Set from every result but never read elsewhere in this class.
        this.totalnum = event.getiTotalMsgNum();
        for (int i = 0; i < event.getvStoreMsgInfoList().size(); i++) {
            Method.StoreMsgInfo info = event.getvStoreMsgInfoList().get(i);
            SimpleMsgItem simpleMsgItem = new SimpleMsgItem();
            simpleMsgItem.setrName(info.szShowName);
            simpleMsgItem.setServerId(info.szMsgID);
            simpleMsgItem.setMid(info.szUserID);
            simpleMsgItem.setUltime(info.ulTime);
            simpleMsgItem.setMsg(info.szMsgContent);
            simpleMsgItem.setTypeMsg(info.typeMsg);
            // Protocol types without a mapping get -1 from getIntMsgType and are still added to
            // the list.
            simpleMsgItem.setType(getIntMsgType(info.typeMsg));
            this.list.add(simpleMsgItem);
        }
        // Ends the load-more footer state of the list so another page can be requested.
        listView.onLoadMoreComplete();
        this.collectionAdapter.notifyDataSetChanged();
        // Example: an empty first reply shows the no_system_info toast and sets isFirst; an empty
        // reply after that, from paging or search, shows no_more_info instead.
        if (!this.isFirst) {
            this.isFirst = true;
            if (event.getvStoreMsgInfoList().size() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_system_info), Toast.LENGTH_SHORT).show();
            }
        } else if (event.getvStoreMsgInfoList().size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.no_more_info), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only the first id in the event is used; rows whose server id equals it are dropped and the
     * adapter is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DeleteStoreEvent event) {
        dismissProgressDialog();
        this.mHandler.removeCallbacks(this.setadmingrouptimeOut);
        String message = event.getSzMsgIDList().get(0).toString();
        for (int i = 0; i < this.list.size(); i++) {
            SimpleMsgItem entity = this.list.get(i);
            if (entity.getServerId().equals(message)) {
                this.list.remove(entity);
            }
        }
        this.collectionAdapter.notifyDataSetChanged();
    }

    /**
     * Same request pattern as getCollectList, but it sends a text match through GetStoreMatchMsg;
     * the results come back through the same CollectionListEvent handler.
     */
    public void getCollectSearchList(final String searchTx) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                CollectionFragment.this.showProgressDialog(R.string.geting_request_tip);
            }
        });
        this.mHandler.postDelayed(this.setadmingrouptimeOut, 15000);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            public void run() {
                byte[] msg = SendRequest.GetStoreMatchMsg(MyApp.getInstance().getAccount().getUserid(), searchTx, Method.TerminalType.TerminalType_Android);
                PushSDK.getInstance().sendData(CollectionFragment.this.getActivity(), msg);
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus holds no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Maps the protocol message type to the local MessagePojo type codes. ThirdText maps to the
     * literal 10, Mixed and NoticeMixed both map to TYPE_MIXED, and any other value, null
     * included, yields -1.
     */
    private int getIntMsgType(Method.MessageType msgType) {
        if (msgType == Method.MessageType.MessageType_Text) {
            return MessagePojo.TYPE_TEXT;
        }
        if (msgType == Method.MessageType.MessageType_Image) {
            return MessagePojo.TYPE_IMAGE;
        }
        if (msgType == Method.MessageType.MessageType_Face) {
            return MessagePojo.TYPE_FACE;
        }
        if (msgType == Method.MessageType.MessageType_Sound) {
            return MessagePojo.TYPE_SOUND;
        }
        // The negated checks route Mixed past both nested blocks and NoticeMixed past the inner
        // one, so both reach the final return. Every other type is tested in order inside.
        if (msgType != Method.MessageType.MessageType_Mixed) {
            if (msgType == Method.MessageType.MessageType_File) {
                return MessagePojo.TYPE_FILE;
            }
            if (msgType == Method.MessageType.MessageType_NoticeText) {
                return MessagePojo.TYPE_NOTICE_TEXT;
            }
            if (msgType != Method.MessageType.MessageType_NoticeMixed) {
                if (msgType == Method.MessageType.MessageType_MicroVideo) {
                    return MessagePojo.TYPE_VIDEO;
                }
                if (msgType == Method.MessageType.MessageType_Tip) {
                    return MessagePojo.TYPE_TIP;
                }
                if (msgType == Method.MessageType.MessageType_NoticeFile) {
                    return MessagePojo.TYPE_GROUP_FILE;
                }
                if (msgType == Method.MessageType.MessageType_ThirdText) {
                    return 10;
                }
                if (msgType == Method.MessageType.MessageType_Merger) {
                    return MessagePojo.TYPE_MERGER;
                }
                if (msgType == Method.MessageType.MessageType_Signed) {
                    return MessagePojo.TYPE_SIGNED;
                }
                if (msgType == Method.MessageType.MessageType_Article) {
                    return MessagePojo.TYPE_ARTICLE;
                }
                return -1;
            }
        }
        // mixed and notice-mixed messages
        return MessagePojo.TYPE_MIXED;
    }

    /**
     * Joins the base URL for index 0 with "postdata/" and the file name. For example, base B and
     * "a.png" give B + "postdata/a.png". The joined text is used as the format pattern, and the
     * name fills its %s.
     */
    public static String getDownloadUrl(String filename) {
        return String.format(new StringBuilder(String.valueOf(MyApp.getInstance().getFileBaseUrl(0))).append("postdata/%s").toString(), new Object[]{filename});
    }

    /**
     * The message field packs several values separated by "||", with a fixed layout for each type
     * code. Image and face: thumbnail||big image. Sound: record path||text. Video: text||video
     * URL. File and notice file: file URI||file name||size. For example, a file message "f/9||report.pdf||2048"
     * yields URI "f/9", name "report.pdf" and size 2048. Only the image branch returns null, when
     * the second field is absent. The sound, video and file branches need every field present, and
     * the file size must parse as a long. Every other type becomes a RecordMsgItem carrying the
     * whole message, and the time is always set to now.
     */
    private SimpleMsgItem notice2Simple(SimpleMsgItem model) {
        // Each split call re-splits the whole message; the field positions follow the layout
        // described above.
        if (model.getType() == MessagePojo.TYPE_IMAGE || model.getType() == MessagePojo.TYPE_FACE) {
            ImageMsgItem imgitem = new ImageMsgItem();
            imgitem.setMsg(model.getMsg().split("\\|\\|")[0]);
            imgitem.setTime(DateUtil.currentTime());
            imgitem.setType(model.getType());
            if (model.getMsg().split("\\|\\|").length > 1) {
                String fileName = model.getMsg().split("\\|\\|")[1];
                imgitem.setBigImg(fileName);
                return imgitem;
            }
            // Callers treat this null as a parse failure and show an error toast instead of
            // forwarding.
            return null;
        } else if (model.getType() == MessagePojo.TYPE_SOUND) {
            RecordMsgItem item = new RecordMsgItem();
            item.setMsg(model.getMsg().split("\\|\\|")[1]);
            item.setTime(DateUtil.currentTime());
            item.setType(model.getType());
            item.setRecordFilePath(model.getMsg().split("\\|\\|")[0]);
            return item;
        } else if (model.getType() == MessagePojo.TYPE_VIDEO) {
            VideoMsgItem videoMsgItem = new VideoMsgItem();
            videoMsgItem.setMsg(model.getMsg().split("\\|\\|")[0]);
            videoMsgItem.setTime(DateUtil.currentTime());
            videoMsgItem.setType(model.getType());
            videoMsgItem.setVideoUrl(model.getMsg().split("\\|\\|")[1]);
            return videoMsgItem;
        } else if (model.getType() == MessagePojo.TYPE_FILE || model.getType() == MessagePojo.TYPE_GROUP_FILE) {
            FileMsgItem fileMsgItem = new FileMsgItem();
            // The name field fills both the message text and the file name, so getMsg on the
            // result yields the file name, which chatTo and beginDownload rely on.
            fileMsgItem.setMsg(model.getMsg().split("\\|\\|")[1]);
            fileMsgItem.setTime(DateUtil.currentTime());
            fileMsgItem.setType(model.getType());
            fileMsgItem.setFileUri(model.getMsg().split("\\|\\|")[0]);
            fileMsgItem.setFileName(model.getMsg().split("\\|\\|")[1]);
            fileMsgItem.setFileSize(Long.parseLong(model.getMsg().split("\\|\\|")[2]));
            return fileMsgItem;
        } else {
            // Text, article, merger and the other types keep the raw message unchanged, so chatTo
            // can send it as it is.
            RecordMsgItem itemText = new RecordMsgItem();
            itemText.setMsg(model.getMsg());
            itemText.setTime(DateUtil.currentTime());
            itemText.setType(model.getType());
            return itemText;
        }
    }

    /**
     * The search-clear button resets the field and the list and reloads the first page. Each
     * category button opens CollectionTypeFragment with a title and a type code. When this
     * fragment has arguments, it also copies the target's name, id and channel flag so the
     * category view can send to the same target.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cit_search_delete:
                this.cit_search.setText("");
                // The list is cleared before reloading because a page result appends unless its
                // request count is -1.
                this.list.clear();
                getCollectList(0);
                return;
            case R.id.fileTV:
                Bundle data3 = new Bundle();
                data3.putString("title", "文件收藏");
                data3.putInt("type", 3);
                // Without arguments the category view gets only the title and type, so it opens
                // items rather than sending them.
                if (getArguments() != null) {
                    String name = getArguments().getString("name");
                    String targetID = getArguments().getString("targetID");
                    boolean ischannel = getArguments().getBoolean("ischannel");
                    data3.putString("name", name);
                    data3.putString("targetID", targetID);
                    data3.putBoolean("ischannel", ischannel);
                }


                // The same Bundle-and-navigate pattern repeats for each category below; only the
                // title and the type code differ.
                FragmentUtil.navigateToInNewFragment(this.getActivity(), CollectionTypeFragment.class, data3);
                return;
            case R.id.htmlTV:
                Bundle data4 = new Bundle();
                data4.putString("title", "链接收藏");
                data4.putInt("type", 13);
                if (getArguments() != null) {
                    String name = getArguments().getString("name");
                    String targetID = getArguments().getString("targetID");
                    boolean ischannel = getArguments().getBoolean("ischannel");
                    data4.putString("name", name);
                    data4.putString("targetID", targetID);
                    data4.putBoolean("ischannel", ischannel);
                }
                FragmentUtil.navigateToInNewFragment(this.getActivity(), CollectionTypeFragment.class, data4);
                return;
            case R.id.imageTV:
                Bundle data2 = new Bundle();
                data2.putString("title", "图片收藏");
                data2.putInt("type", 1);
                if (getArguments() != null) {
                    String name = getArguments().getString("name");
                    String targetID = getArguments().getString("targetID");
                    boolean ischannel = getArguments().getBoolean("ischannel");
                    data2.putString("name", name);
                    data2.putString("targetID", targetID);
                    data2.putBoolean("ischannel", ischannel);
                }
                FragmentUtil.navigateToInNewFragment(this.getActivity(), CollectionTypeFragment.class, data2);
                return;
            case R.id.roundTV:
                Bundle data5 = new Bundle();
                data5.putInt("type", 2);
                data5.putString("title", "音频收藏");
                if (getArguments() != null) {
                    String name = getArguments().getString("name");
                    String targetID = getArguments().getString("targetID");
                    boolean ischannel = getArguments().getBoolean("ischannel");
                    data5.putString("name", name);
                    data5.putString("targetID", targetID);
                    data5.putBoolean("ischannel", ischannel);
                }
                FragmentUtil.navigateToInNewFragment(this.getActivity(), CollectionTypeFragment.class, data5);
                return;
            case R.id.textTV:
                Bundle data1 = new Bundle();
                data1.putString("title", "文字收藏");
                data1.putInt("type", 0);
                if (getArguments() != null) {
                    String name = getArguments().getString("name");
                    String targetID = getArguments().getString("targetID");
                    boolean ischannel = getArguments().getBoolean("ischannel");
                    data1.putString("name", name);
                    data1.putString("targetID", targetID);
                    data1.putBoolean("ischannel", ischannel);
                }
                FragmentUtil.navigateToInNewFragment(this.getActivity(), CollectionTypeFragment.class, data1);
                return;
            case R.id.videoTV:
                Bundle data = new Bundle();
                data.putString("title", "视频收藏");
                data.putInt("type", 5);
                if (getArguments() != null) {
                    String name = getArguments().getString("name");
                    String targetID = getArguments().getString("targetID");
                    boolean ischannel = getArguments().getBoolean("ischannel");
                    data.putString("name", name);
                    data.putString("targetID", targetID);
                    data.putBoolean("ischannel", ischannel);
                }
                FragmentUtil.navigateToInNewFragment(this.getActivity(), CollectionTypeFragment.class, data);
                return;
        }
    }

    /**
     * Uses the fragment's arguments to choose between two behaviours: with arguments, the tapped
     * item is offered for sending to the target; without them, it is opened according to its type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the tapped position is the stored SimpleMsgItem.
        final SimpleMsgItem simpleMsgItem = (SimpleMsgItem) parent.getItemAtPosition(position);

        if (getArguments() != null) {
            if (notice2Simple(simpleMsgItem) == null){
                ToastUtil.showMessage(getActivity(), "文件解析错误，转发失败！");
            }else {
                final String name = getArguments().getString("name");
                final String targetID = getArguments().getString("targetID");
                final boolean ischannel = getArguments().getBoolean("ischannel");
                // The prompt text from getMessagenotarget ends with a word that the target name
                // completes, so the name is appended directly.
                final String messagebody = getMessagenotarget(notice2Simple(simpleMsgItem)) + name;
                new TwDialogBuilder(getActivity())
                        .setTitle("发送消息")
                        .setMessage(messagebody)
                        .setPositiveButton(R.string.to_send, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Converts again on confirmation, so the sent item carries the
                                // time of sending rather than the time of the tap.
                                chatTo(notice2Simple(simpleMsgItem),ischannel,targetID,name);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        }else {
            // Only text, article, image, video, sound and file types react to a tap; other types
            // do nothing.
            if (simpleMsgItem.getType() == MessagePojo.TYPE_TEXT) {
                // The two -1 sizes are MATCH_PARENT, and the height is then fixed to the display
                // height. Focusable true lets the popup take input, and tapping the text closes
                // it.
                final PopupWindow fullWindow = new PopupWindow(LayoutInflater.from(getContext()).inflate(R.layout.menu_text, null), -1, -1, true);
                fullWindow.setHeight(MyApplication.getDispalyMetrics().heightPixels);
                fullWindow.setAnimationStyle(R.style.popupAnimation);
                TextView content = (TextView) fullWindow.getContentView().findViewById(R.id.content);
                content.setText(simpleMsgItem.getMsg());
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fullWindow.dismiss();
                    }
                });
                fullWindow.showAtLocation((View) fullWindow.getContentView().findViewById(R.id.layout), Gravity.CENTER, 0, 0);
            } else if (simpleMsgItem.getType() == MessagePojo.TYPE_ARTICLE) {
                try {
                    // Article payloads are JSON. The page opens only when a non-null "url" key is
                    // present, and a parse failure is only logged.
                    JSONObject data = new JSONObject(simpleMsgItem.getMsg());
                    if (!data.isNull("url")) {
                        String url = data.getString("url");

                        Intent intent = new Intent(getActivity(),  WebViewActivity.class);
                    intent.putExtra("title", "详情");
                    intent.putExtra("actionbar", true);
                    intent.putExtra("url", url);
                        getActivity().startActivity(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (simpleMsgItem.getType() == MessagePojo.TYPE_IMAGE) {
                ImageMsgItem imgItem = (ImageMsgItem) notice2Simple(simpleMsgItem);
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // The viewer gets the download URL built from the first field, the thumbnail, not
                // from the big-image field.
                intent.putExtra("avatar", getDownloadUrl(simpleMsgItem.getMsg().split("\\|\\|")[0]));
                startActivity(intent);
            } else if (simpleMsgItem.getType() == MessagePojo.TYPE_VIDEO) {
                VideoMsgItem videoItem = (VideoMsgItem) notice2Simple(simpleMsgItem);
                // playActivity starts playback only when the video URL contains no "||".
                playActivity(videoItem);
            } else if (simpleMsgItem.getType() == MessagePojo.TYPE_SOUND) {
                RecordMsgItem recordMsgItem = (RecordMsgItem) notice2Simple(simpleMsgItem);
                AnimationDrawable anim = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.right_voice);
                // The record path is split on "/" and its second segment is the record file name.
                // For example, "rec/a.amr" gives "a.amr"; a path without "/" plays nothing, yet
                // the playing toast still shows.
                String[] fgfList = recordMsgItem.getRecordFilePath().split("/");
                if (fgfList.length >= 2) {
                    MediaPlayService.getInstance().palyRecord(record_btn, anim, true, this.recorderLoader.getRecordFile(recordMsgItem.getRecordFilePath().split("/")[1]));
                }
                ToastUtil.showMessage(getActivity(), "播放中... ");
            }   else if (simpleMsgItem.getType() == MessagePojo.TYPE_FILE) {
                final FileMsgItem msgItem = (FileMsgItem) notice2Simple(simpleMsgItem);
                // Three cases follow: a leading "||" path opens directly, an existing local copy
                // opens, and anything else is downloaded first.
                if (msgItem.getFileUri().startsWith("||")){
                    // a leading "||" marks a local file path
                    UtilsHelper.openFile(getContext(),msgItem.getFileName(),new File(msgItem.getFileUri().replace("||", "")));
                }else if (!TextUtils.isEmpty(msgItem.getLocalFile())&&new File(msgItem.getLocalFile()).exists()){

                    // Local ".true" files open in TrueActivity in view mode with an empty file
                    // object; the item id is the MD5 of the current time, so it differs on each
                    // open.
                    if (msgItem.getLocalFile().endsWith(".true")){
                        Intent intents = new Intent(getActivity(), TrueActivity.class);
                        FileObject obj = new FileObject();
                        obj.setFileTitle("");
                        obj.setMode(10);
                        intents.putExtra("speakId", "");
                        intents.putExtra("attaId", "");
                        intents.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                        intents.putExtra("fileobj", obj);
                        intents.putExtra("type", 2);
                        intents.putExtra("view", true);
                        intents.putExtra("url", msgItem.getLocalFile());
                        intents.putExtra("pdfurl", "");
                        getActivity().startActivity(intents);
                    }else {
                        UtilsHelper.openFile(getContext(),msgItem.getMsg(),new File(msgItem.getLocalFile()));
                    }
                }else {
                    // beginDownload saves the file and opens it once the download completes.
                    beginDownload(msgItem);
                }
            }
        }
    }

    /**
     * The local name is the last path component of the item's message text, which notice2Simple
     * fills with the file name. The file URI is downloaded into the "download" directory, the
     * progress bar shows while bytes arrive and is hidden on success, and the finished file is
     * then opened.
     */
    public void beginDownload(final FileMsgItem msgItem){

        final String localName = new File(msgItem.getMsg()).getName();
        DownloadUtil.get().download(msgItem.getFileUri(), localName, "download", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // The local path is rebuilt from the same directory and name given to
                            // the download. If isExistDir throws, the file is neither opened nor
                            // announced, and only the stack trace is printed.
                            msgItem.setLocalFile(isExistDir("download") + "/" + localName);
                            UtilsHelper.openFile(getContext(),msgItem.getMsg(),new File(msgItem.getLocalFile()));
                            ToastUtil.showMessage(getActivity(), "下载完成");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                ToastUtil.showMessage(getActivity(),"下载失败");
            }
        });
    }

    /**
     * A URL containing "||" is skipped silently; any other video item opens VideoPlaybackActivity
     * as the "video_msg" extra.
     */
    protected void playActivity(VideoMsgItem item) {
        if (!item.getVideoUrl().contains("||")) {
            Intent i = new Intent(getActivity(), VideoPlaybackActivity.class);
            i.putExtra("video_msg", item);
            getActivity().startActivity(i);
        }
    }

    /**
     * Returns the absolute path of saveDir under external storage. When mkdirs returns false, as
     * it also does for an existing directory, createNewFile is called on the same path; the path
     * is returned either way.
     */
    private String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(Environment.getExternalStorageDirectory(),saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }


    /**
     * Builds a MessagePojo, a body string, a protocol type and a conversation summary from the
     * item's type, and saves the pojo locally before sending. Direct sends go out at once. Group
     * file messages first register the file over HTTP and send only on success. Every completed
     * send calls toSend, which finishes the host activity.
     */
    public void chatTo(final SimpleMsgItem msgItem, final boolean ischannel, final String targetID, final String groupname) {
        final MessagePojo messagePojo = new MessagePojo();
        messagePojo.setIssend(1);
        messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        messagePojo.setSender("" + MyApp.getInstance().getAccount().getUserid());
        messagePojo.setMsgType(msgItem.getType());
        // Holds the outgoing body; it stays empty, and messageType stays null, when no branch
        // below matches the item.
        String[] sendBody = new String[1];
        sendBody[0] = "";
        Method.MessageType messageType = null;
        String lastMsg = "";
        // Notice text is sent and stored as plain text.
        if (msgItem.getType() == MessagePojo.TYPE_TEXT || msgItem.getType() == MessagePojo.TYPE_NOTICE_TEXT) {
            messagePojo.setContent(msgItem.getMsg());
            sendBody[0] = msgItem.getMsg();
            messageType = Method.MessageType.MessageType_Text;
            lastMsg = sendBody[0];
            messagePojo.setMsgType(MessagePojo.TYPE_TEXT);
        } else if (msgItem.getType() == MessagePojo.TYPE_ARTICLE) {
            messagePojo.setContent(msgItem.getMsg());
            sendBody[0] = msgItem.getMsg();
            messageType = Method.MessageType.MessageType_Article;
            lastMsg = "分享信息";
            messagePojo.setMsgType(MessagePojo.TYPE_ARTICLE);
        } else if (msgItem.getType() == MessagePojo.TYPE_SOUND) {
            RecordMsgItem recordMsgItem = (RecordMsgItem) msgItem;
            messagePojo.setContent(recordMsgItem.getMsg());
            messagePojo.setFilePath(recordMsgItem.getRecordFilePath());
            // Sound text is cut at the first "''". For example, a message "hi''x" with path p
            // gives the body "p||hi".
            if (recordMsgItem.getMsg() != null && recordMsgItem.getMsg().contains("''")) {
                String msg = recordMsgItem.getMsg().substring(0, recordMsgItem.getMsg().indexOf("''"));
                sendBody[0] = recordMsgItem.getRecordFilePath() + "||" + msg;
            } else {
                sendBody[0] = recordMsgItem.getRecordFilePath() + "||" + recordMsgItem.getMsg();
            }
            messageType = Method.MessageType.MessageType_Sound;
            lastMsg = "语音信息";
        } else if (msgItem.getType() == MessagePojo.TYPE_FILE || msgItem.getType() == MessagePojo.TYPE_GROUP_FILE) {
            FileMsgItem fileItem = (FileMsgItem) msgItem;
            // The base URL and "postdata/" prefix are stripped so only the relative name is sent.
            // For example, B + "postdata/f1" named "r.pdf" of size 2048 gives "f1||r.pdf||2048".
            sendBody[0] = fileItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "") + "||" + fileItem.getMsg() + "||" + fileItem.getFileSize();
            messagePojo.setFilePath(fileItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
            messagePojo.setContent(fileItem.getMsg() + "||" + fileItem.getFileSize());
            // A channel target turns the file into a group-file message, which is what later
            // triggers the HTTP upload path.
            if(ischannel){
                lastMsg = "文件共享";
                messageType = Method.MessageType.MessageType_NoticeFile;
                messagePojo.setMsgType(MessagePojo.TYPE_GROUP_FILE);
            }else {
                lastMsg = "文件信息";
                messageType = Method.MessageType.MessageType_File;
                messagePojo.setMsgType(MessagePojo.TYPE_FILE);
            }

        } else if (msgItem.getType() == MessagePojo.TYPE_MAP) {
            MapMsgItem mapItem = (MapMsgItem) msgItem;
            messagePojo.setContent(mapItem.getMsg());
            messagePojo.setFilePath("map");
            sendBody[0] = mapItem.getMsg() + "||" + messagePojo.getFilePath();
            messageType = Method.MessageType.MessageType_Image;
            lastMsg = "位置信息";
        } else if (msgItem.getType() == MessagePojo.TYPE_VIDEO) {
            VideoMsgItem videoItem = (VideoMsgItem) msgItem;
            messagePojo.setContent(videoItem.getMsg());
            messagePojo.setFilePath(videoItem.getVideoUrl());
            sendBody[0] = videoItem.getMsg() + "||" + messagePojo.getFilePath();
            messageType = Method.MessageType.MessageType_MicroVideo;
            lastMsg = "微视频";
        } else if (msgItem.getType() == MessagePojo.TYPE_MERGER){
            // Merged messages forward their raw payload unchanged.
            SimpleMsgItem videoItem = msgItem;
            messagePojo.setContent(videoItem.getMsg());
            sendBody[0] = msgItem.getMsg();
            messageType = Method.MessageType.MessageType_Merger;
            lastMsg = "合并消息";
        }else if (msgItem instanceof ImageMsgItem) {
            ImageMsgItem imgItem = (ImageMsgItem) msgItem;
            messagePojo.setContent(imgItem.getMsg());
            messagePojo.setFilePath(imgItem.getBigImg());
            sendBody[0] = imgItem.getMsg() + "||" + imgItem.getBigImg();
            messageType = Method.MessageType.MessageType_Image;
            lastMsg = "图片信息";
        }
        // The check uses the item's original type, so notice text, whose pojo was switched to
        // plain text above, still gets a bracketed summary.
        if (msgItem.getType() != MessagePojo.TYPE_TEXT) {
            lastMsg = "[" + lastMsg + "]";
        }
        final PersonModel account = MyApp.getInstance().getAccount();
        messagePojo.setMid(account.getUserid());
        messagePojo.setVid(account.getVid());
        final Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.fontColor = 0;
        fontInfo.szFontType = "";
        messagePojo.setTalker(targetID);
        messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
        // A fresh time-based id identifies the saved pojo, and the same id goes into the outgoing
        // request.
        messagePojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
        // The pojo is saved before any send, so it stays stored even when a later group upload
        // fails.
        messagePojo.save();
        if (!ischannel) {
            byte[] msg;
            // Sending to one's own user id goes out as a device message from the Android terminal
            // to the PC terminal instead of a user message.
            if (targetID.equals(account.getUserid())) {
                msg = SendRequest.UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC, account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId());
            } else {
                msg = RequestTCPMessage.UserMessage2(targetID, account.getUserid(), account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId());
            }
            final byte[] finalMsg = msg;
            // getActivity is evaluated when the task runs on the executor, not when it is
            // submitted.
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                public void run() {
                    PushSDK.getInstance().sendData(getActivity().getApplication(), finalMsg);
                }
            });
            // The direct-chat summary is saved with 0 as the last argument, while the group
            // branches pass 1 and prefix the sender's name.
            ConversationPojo.saveBatch(String.valueOf(account.getUserid()), targetID, msgItem.getType(), "" + lastMsg, 0);
            toSend(targetID);
        } else {
            // The local channel record is looked up by its cid column, matched against the target
            // id.
            ChannelPojo thisChannel = (ChannelPojo) new Select().from(ChannelPojo.class).where("cid=?", targetID).executeSingle();
            // A found channel whose closed value is 0 produces a toast and finishes the activity
            // without sending; when no record is found, the message is sent.
            if (thisChannel != null && thisChannel.getClosed() == 0) {
                Toast.makeText(getActivity(), "【" + thisChannel.getChannelName() + "】已被关闭", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                byte[] msg;
                // Group files are first posted to the "uploadGroup" endpoint of base URL 1. The
                // TCP message is sent only from onSuccess, and the return keeps the general group
                // send below from also running.
                if (messageType == Method.MessageType.MessageType_NoticeFile) {
                    String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                    RequestParams param = new RequestParams();
                    param.put("groupid", targetID);
                    // Content was stored as "name||size", so field 0 is the file name and field 1
                    // the size.
                    param.put("filename", messagePojo.getContent().split("\\|\\|")[0]);
                    param.put("userid", account.getUserid());
                    param.put("attachment", messagePojo.getFilePath());
                    param.put("filesize", messagePojo.getContent().split("\\|\\|")[1]);
                    // The creation time is converted by Utils.getTrueTime and formatted by
                    // DateUtil before upload.
                    param.put("create_time", DateUtil.formatTimes(Utils.getTrueTime(messagePojo.getCreateTime())));
                    final Method.MessageType mType = messageType;
                    final String mSendBody = sendBody[0];
                    final String mLastMsg = lastMsg;
                    httpClient.post(getActivity(), url, param, new JsonHttpResponseHandler() {
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            final byte[] msg = RequestTCPMessage.GroupMessage3(targetID, groupname, account.getUserid(), account.getName(), mType, mSendBody, fontInfo, messagePojo.getServerId(), userIds);
                            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                public void run() {
                                    PushSDK.getInstance().sendData(getActivity().getApplication(), msg);
                                }
                            });
                            ConversationPojo.saveBatch(String.valueOf(account.getUserid()), targetID, msgItem.getType(), account.getName() + ":" + mLastMsg, 1);
                            toSend(targetID);
                        }

                        // On upload failure only a toast appears; the locally saved pojo stays and
                        // the activity stays open.
                        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                            super.onFailure(statusCode, headers, response, throwable);
                            Toast.makeText(getActivity(), "发送到群组失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Every other group message is sent at once, with the same summary rule as the
                // file path on success.
                msg = RequestTCPMessage.GroupMessage3(targetID, groupname, account.getUserid(), account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId(), userIds);

                final byte[] finalMsg = msg;
                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                    public void run() {
                        PushSDK.getInstance().sendData(getActivity().getApplication(), finalMsg);
                    }
                });
                ConversationPojo.saveBatch(String.valueOf(account.getUserid()), targetID, msgItem.getType(), account.getName() + ":" + lastMsg, 1);
                toSend(targetID);
            }
        }
    }

    /**
     * Broadcasts the conversation-list reload action, and also the current-message refresh when
     * mid is the conversation now open. Any exception from that lookup is ignored, and the host
     * activity is finished in every case.
     */
    private void toSend(String mid) {
        getActivity().sendBroadcast(new Intent("zwtx_action_load"));
        try {
            String currentMid = MyApp.getInstance().getCurrentConversationId();
            if (mid.equals(currentMid)) {
                Intent intent = new Intent("zwtx_action_refersh_current_msg");
                getActivity().sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
        getActivity().finish();
    }

    /**
     * Picks a short label for the confirmation prompt: text and notice text show the message
     * itself, files show their name, and several types get fixed labels. Any type not listed gets
     * the image label. The label is placed in brackets in a prompt that the caller completes with
     * the target name.
     */
    private String getMessagenotarget(SimpleMsgItem msgItem) {
        String lastMsg;
        if (msgItem.getType() == MessagePojo.TYPE_TEXT || msgItem.getType() == MessagePojo.TYPE_NOTICE_TEXT) {
            lastMsg = msgItem.getMsg();
        } else if (msgItem.getType() == MessagePojo.TYPE_SOUND) {
            lastMsg = "语音";
        } else if (msgItem.getType() == MessagePojo.TYPE_FILE || msgItem.getType() == MessagePojo.TYPE_GROUP_FILE) {
            FileMsgItem fileItem = (FileMsgItem) msgItem;
            lastMsg = fileItem.getMsg();
        } else if (msgItem.getType() == MessagePojo.TYPE_MAP) {
            lastMsg = "位置信息";
        } else if (msgItem.getType() == MessagePojo.TYPE_VIDEO) {
            lastMsg = "微视频";
        }  else if (msgItem.getType() == MessagePojo.TYPE_ARTICLE) {
            lastMsg = "分享信息";
        } else{
            lastMsg = "图片";
        }
        return String.format("是否发送消息：【%s】给", lastMsg);
    }


    /**
     * Binds the six category views to this fragment's onClick, which opens the filtered list for
     * each one.
     */
    public void inittypeView(View view){
        videoTV = (TextView) view.findViewById(R.id.videoTV);
        roundTV = (TextView) view.findViewById(R.id.roundTV);
        imageTV = (TextView) view.findViewById(R.id.imageTV);
        fileTV = (TextView) view.findViewById(R.id.fileTV);
        textTV = (TextView) view.findViewById(R.id.textTV);
        htmlTV = (TextView) view.findViewById(R.id.htmlTV);

        videoTV.setOnClickListener(this);
        roundTV.setOnClickListener(this);
        imageTV.setOnClickListener(this);
        fileTV.setOnClickListener(this);
        textTV.setOnClickListener(this);
        htmlTV.setOnClickListener(this);
    }
}
