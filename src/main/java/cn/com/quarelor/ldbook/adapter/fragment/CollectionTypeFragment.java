/*
 * Lists one category of a user's stored messages and lets the user preview, delete, forward or
 * send an item. Requests are built by SendRequest and sent by PushSDK on the app executor. Replies
 * come back as EventBus events, handled on the main thread, which fill the list that
 * CollectionAdapter shows. Every request shares one progress dialog and one 15-second timeout
 * runnable: a request shows the dialog and posts the timeout, and a reply dismisses the dialog and
 * cancels the timeout. When the arguments carry a targetID, tapping an item asks for confirmation
 * and sends it through chatTo instead of previewing it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import cn.com.quarelor.ldbook.event.CollectTypeListEvent;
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
 * Acts as the list's item click listener; onItemClick holds all preview and send logic.
 */
public class CollectionTypeFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * Becomes true on the first list reply, so an empty first reply and an empty later page show
     * different toasts.
     */
    private boolean isFirst;
    private ProgressBar progressBar;
    /**
     * The same instance is given to CollectionAdapter in initview, so replies and deletes change
     * it in place and then call notifyDataSetChanged.
     */
    public List<SimpleMsgItem> list = new ArrayList<SimpleMsgItem>();
    public DownLoadMoreListView listView;
    public CollectionAdapter collectionAdapter;
    /**
     * Passed to every group message built in chatTo; nothing in this class adds ids to it.
     */
    private Method.StrList userIds = new Method.StrList();
    String title = "";
    /**
     * Category code read from the "type" argument; getMessageType turns it into the protocol type
     * sent with each list request.
     */
    int messageType = 0;
    /**
     * Called by the list when it reaches its end; it reads the time of the adapter's last row and
     * issues another list request through getCollectList.
     */
    private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            final long lastTime = collectionAdapter.getLastRow();
            getCollectList(lastTime);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collecttype_layout, null);
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        // Arguments are read without a null check, so the fragment must be created with a Bundle
        // holding "title" and "type".
        title  = getArguments().getString("title");
        TextView tv = (TextView)view.findViewById(R.id.tv);
        tv.setText(title);
        messageType = getArguments().getInt("type");
        Button btn_left = (Button) view.findViewById(cn.com.quarelor.word.R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        initview(view);
        // onCreateView runs after onCreate, so mHandler already exists when this first request
        // posts its timeout; the reply arrives later as a CollectTypeListEvent.
        getCollectList(0);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDestroy; between the two calls, replies reach the
        // onUserEvent handlers.
        EventBus.getDefault().register(this);
        ActivityCollector.addActivity(getActivity());
        // The handler is created on the thread that runs onCreate, which is the main thread for a
        // fragment, so the timeout runnable can touch the UI. RecordLoader is given the same
        // handler.
        mHandler = new Handler();
        recorderLoader = new RecordLoader(mHandler);
    }

    protected RecordLoader recorderLoader;

    private AsyncHttpClient httpClient;

    public void initview(View view) {
        // The 30000 ms timeout applies to the group-file upload in chatTo, the only use of this
        // client.
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000);
        listView = (DownLoadMoreListView) view.findViewById(R.id.list);
        record_btn = (ImageView)view.findViewById(R.id.record_btn);
        listView.setOnItemClickListener(this);
        collectionAdapter = new CollectionAdapter(getActivity(), list);
        // Single mode keeps at most one swipe row open at a time.
        collectionAdapter.setMode(Attributes.Mode.Single);
        listView.setAdapter(collectionAdapter);
        listView.setOnLoadMoreListener(loadListener);
        collectionAdapter.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores the row's item as the button tag; only its server id goes
                // into the delete request.
                final SimpleMsgItem model = (SimpleMsgItem) v.getTag();
                final Method.StrList deleteMsgIds = new Method.StrList();
                deleteMsgIds.add(model.getServerId());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(R.string.geting_request_tip);
                    }
                });
                // The DeleteStoreEvent reply dismisses the dialog and cancels this timeout; if no
                // reply comes, the runnable fires after 15000 ms.
                mHandler.postDelayed(setadmingrouptimeOut, 1000 * 15);
                MyApp.getInstance().getExcutorService().submit(new Runnable() {

                    @Override
                    public void run() {
                        // The request is built and sent on the app executor, off the main thread.
                        byte[] msg = SendRequest.DeleteStoreMsgList(MyApp.getInstance().getAccount().getUserid(),deleteMsgIds, Method.TerminalType.TerminalType_Android);
                        PushSDK.getInstance().sendData(getActivity(), msg);
                    }
                });
            }
        });
        collectionAdapter.setForWordListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SimpleMsgItem model = (SimpleMsgItem) v.getTag();
                Intent intent = new Intent(getActivity(), ForwardActivity.class);
                intent.putExtra("model", "forward");
                intent.putExtra("checked", false);
                // notice2Simple turns the item into its typed subclass, so the forward screen
                // receives split "||" fields instead of raw content.
                intent.putExtra("msg",notice2Simple(model));
                startActivity(intent);
            }
        });
    }

    private Handler mHandler;

    /**
     * Shows the shared dialog, arms the timeout and sends a list request for this category;
     * results arrive through onUserEvent(CollectTypeListEvent).
     */
    public void getCollectList(long time ) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_request_tip);
            }
        });
        mHandler.postDelayed(setadmingrouptimeOut, 1000 * 15);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {

            @Override
            public void run() {
                // The type goes through getMessageType; for example, a "type" argument of 9
                // becomes MessageType_File.
                byte[] msg = SendRequest.GetTypeStoreMsg(MyApp.getInstance().getAccount().getUserid(),getMessageType(messageType), Method.TerminalType.TerminalType_Android);
                PushSDK.getInstance().sendData(getActivity(), msg);
            }
        });
    }

    protected ProgressDialog progressDialog;

    /**
     * 显示对话框
     */
    protected void showProgressDialog(int resId) {
        // The dialog is created once and reused across all requests.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(resId));

        }
        // The message is reset before each show so that a different resource id updates the text;
        // if the dialog is already showing, overlapping requests share it unchanged.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(resId));
            progressDialog.show();
        }

    }
    private ImageView record_btn;

    /**
     * Does nothing when no dialog has been created or it is already hidden.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CollectTypeListEvent event) {
        // A request count of -1 in the reply makes it replace the list instead of appending a
        // page.
        if (event.getiRequestMsgNum() == -1) {
            list.clear();
        }
        dismissProgressDialog();
        // removeCallbacks drops every pending post of this one runnable, so a single reply cancels
        // the timeouts of all outstanding requests.
        mHandler.removeCallbacks(setadmingrouptimeOut);
        String szUserID = event.getSzUserID();
        totalnum = event.getiTotalMsgNum();
        // Each StoreMsgInfo becomes a SimpleMsgItem; the raw "||"-joined content is kept in msg
        // and parsed later by notice2Simple.
        for (int i = 0; i < event.getvStoreMsgInfoList().size(); i++) {
            Method.StoreMsgInfo map = event.getvStoreMsgInfoList().get(i);
            final SimpleMsgItem simpleMsgItem = new SimpleMsgItem();
            simpleMsgItem.setrName(map.szShowName);
            simpleMsgItem.setServerId(map.szMsgID);
            simpleMsgItem.setMid(map.szUserID);
            simpleMsgItem.setUltime(map.ulTime);
            simpleMsgItem.setMsg(map.szMsgContent);
            simpleMsgItem.setTypeMsg(map.typeMsg);
            // Both the protocol type and its local int code are stored; getIntMsgType yields -1
            // for protocol types it does not map.
            simpleMsgItem.setType(getIntMsgType(map.typeMsg));

            list.add(simpleMsgItem);
        }

        // Ends the list's loading state before the adapter redraws with the new rows.
        listView.onLoadMoreComplete();
        collectionAdapter.notifyDataSetChanged();
        // On the first reply, an empty result means the category holds nothing; on later replies,
        // it means there are no further pages, so the two cases show different strings.
        if (!isFirst) {
            isFirst = true;
            if (event.getvStoreMsgInfoList().size() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_system_info), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (event.getvStoreMsgInfoList().size() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_more_info), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DeleteStoreEvent event) {
        dismissProgressDialog();
        mHandler.removeCallbacks(setadmingrouptimeOut);
        // Only the first id in the reply is matched; the delete listener sends exactly one id per
        // request.
        String beforeID = event.getSzMsgIDList().get(0).toString();
        for (int i = 0; i < list.size(); i++) {
            SimpleMsgItem entity =  list.get(i);
            // Rows are matched by server id, the same id that was put into the delete request.
            if (entity.getServerId().equals(beforeID)) {
                list.remove(entity);
            }
        }
        collectionAdapter.notifyDataSetChanged();
    }
    /**
     * Runs 15000 ms after a request unless a reply removed it first; it dismisses the dialog and
     * shows a retry toast.
     */
    private Runnable setadmingrouptimeOut = new Runnable() {
        public void run() {
            dismissProgressDialog();


            Toast.makeText(getActivity(), getString(R.string.request_fail_retry), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Uses the same dialog and timeout pattern as getCollectList but sends a text match request
     * for searchTx.
     */
    public void getCollectSearchList(String searchTx) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_request_tip);
            }
        });
        mHandler.postDelayed(setadmingrouptimeOut, 1000 * 15);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {

            @Override
            public void run() {
                byte[] msg = SendRequest.GetStoreMatchMsg(MyApp.getInstance().getAccount().getUserid(), searchTx, Method.TerminalType.TerminalType_Android);
                PushSDK.getInstance().sendData(getActivity(), msg);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending timeout so it cannot toast after the fragment is destroyed, then
        // stops event delivery.
        mHandler.removeCallbacks(setadmingrouptimeOut);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Converts a protocol message type to the local int code used by the adapter and by the type
     * checks in this class. Branches are tested in order; an unmatched type returns -1.
     * NoticeMixed shares TYPE_MIXED with Mixed, and NoticeFile maps to TYPE_GROUP_FILE.
     */
    private int getIntMsgType(Method.MessageType  type) {
        int msgType = -1;
        if (type == Method.MessageType.MessageType_Text) {
            msgType = MessagePojo.TYPE_TEXT;
        } else if (type == Method.MessageType.MessageType_Image) {
            msgType = MessagePojo.TYPE_IMAGE;
        } else if (type == Method.MessageType.MessageType_Face) {
            msgType = MessagePojo.TYPE_FACE;
        } else if (type == Method.MessageType.MessageType_Sound) {
            msgType = MessagePojo.TYPE_SOUND;
        } else if (type == Method.MessageType.MessageType_Mixed) {
            msgType = MessagePojo.TYPE_MIXED;
        } else if (type == Method.MessageType.MessageType_File) {
            msgType = MessagePojo.TYPE_FILE;
        } else if (type == Method.MessageType.MessageType_NoticeText) {
            msgType = MessagePojo.TYPE_NOTICE_TEXT;
        } else if (type == Method.MessageType.MessageType_NoticeMixed) {
            msgType = MessagePojo.TYPE_MIXED;
        } else if (type == Method.MessageType.MessageType_MicroVideo) {
            msgType = MessagePojo.TYPE_VIDEO;
        }else if (type == Method.MessageType.MessageType_Tip) {
            msgType = MessagePojo.TYPE_TIP;
        }else if (type == Method.MessageType.MessageType_NoticeFile) {
            msgType = MessagePojo.TYPE_GROUP_FILE;
        }else if (type == Method.MessageType.MessageType_ThirdText) {
            msgType = 10;
        }else if (type == Method.MessageType.MessageType_Merger) {
            msgType = MessagePojo.TYPE_MERGER;
        }else if (type == Method.MessageType.MessageType_Signed) {
            msgType = MessagePojo.TYPE_SIGNED;
        }
        else if (type == Method.MessageType.MessageType_Article) {
            msgType = MessagePojo.TYPE_ARTICLE;
        }

        return msgType;
    }
    /**
     * Joins file base URL 0, "postdata/" and the given path; for example, "a/b.jpg" becomes the
     * base URL followed by "postdata/a/b.jpg".
     */
    public static String getDownloadUrl(String imagePath) {
        return String
                .format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", imagePath);
    }
    /**
     * Total message count reported by the latest list reply; it is only stored.
     */
    private int totalnum = 0;

    /**
     * Splits the "||"-joined content of a stored item into the typed subclass that previews,
     * forwarding and chatTo expect. The time is set to now, not to the stored time. Too few parts
     * throws ArrayIndexOutOfBoundsException.
     */
    private SimpleMsgItem notice2Simple(SimpleMsgItem item){
        SimpleMsgItem simpleMsgItem;
        // Image and face items share one layout: part 0 is the thumbnail, kept as msg, and part 1
        // is the big image. The pipes are escaped because "|" is regex alternation.
        if (item.getType() == MessagePojo.TYPE_IMAGE || item.getType() == MessagePojo.TYPE_FACE ) {
            ImageMsgItem img = new ImageMsgItem();
            simpleMsgItem = img;
            img.setMsg(item.getMsg().split("\\|\\|")[0]);
            img.setTime(DateUtil.currentTime());
            img.setType(item.getType());
            img.setBigImg(item.getMsg().split("\\|\\|")[1]);

        } else if (item.getType() == MessagePojo.TYPE_SOUND) {
            // Sound reverses the order: part 0 is the record path and part 1 is the text kept as
            // msg.
            RecordMsgItem pojo = new RecordMsgItem();
            simpleMsgItem = pojo;
            pojo.setMsg(item.getMsg().split("\\|\\|")[1]);
            pojo.setTime(DateUtil.currentTime());
            pojo.setType(item.getType());
            pojo.setRecordFilePath(item.getMsg().split("\\|\\|")[0]);
        }else if (item.getType() == MessagePojo.TYPE_VIDEO) {
            // Video keeps part 0 as msg and part 1 as the video URL.
            VideoMsgItem video = new VideoMsgItem();
            simpleMsgItem = video;
            video.setMsg(item.getMsg().split("\\|\\|")[0]);
            video.setTime(DateUtil.currentTime());
            video.setType(item.getType());
            video.setVideoUrl(item.getMsg().split("\\|\\|")[1]);
        } else if (item.getType() == MessagePojo.TYPE_FILE || item.getType() == MessagePojo.TYPE_GROUP_FILE) {
            // File content is uri||name||size; for example, "f/a.pdf||a.pdf||2048" gives uri
            // "f/a.pdf", name and msg "a.pdf", and size 2048. A non-numeric size throws
            // NumberFormatException.
            FileMsgItem msgItem = new FileMsgItem();
            simpleMsgItem = msgItem;
            msgItem.setMsg(item.getMsg().split("\\|\\|")[1]);
            msgItem.setTime(DateUtil.currentTime());
            msgItem.setType(item.getType());
            msgItem.setFileUri(item.getMsg().split("\\|\\|")[0]);
            msgItem.setFileName(item.getMsg().split("\\|\\|")[1]);
            msgItem.setFileSize(Long.parseLong(item.getMsg().split("\\|\\|")[2]));
        }else {
            // Every other type, including text, article and merger, becomes a RecordMsgItem that
            // carries the raw content unsplit.
            RecordMsgItem pojo = new RecordMsgItem();
            simpleMsgItem = pojo;
            pojo.setMsg(item.getMsg());
            pojo.setTime(DateUtil.currentTime());
            pojo.setType(item.getType());
        }
        return simpleMsgItem;
    }

    private List<String> imageList = new ArrayList<String>();

    @Override
    public void onClick(View v) {
        int resId =v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final SimpleMsgItem simpleMsgItem = (SimpleMsgItem)parent.getItemAtPosition(position);
        // A "targetID" argument switches taps from previewing to sending the item to that target.
        if(getArguments().getString("targetID")!=null){
            final String name =getArguments().getString("name");
            final String targetID = getArguments().getString("targetID");
            final boolean ischannel= getArguments().getBoolean("ischannel");
            // The prompt comes from getMessagenotarget with the target name appended; for a voice
            // item it reads 是否发送消息：【语音】给 followed by the name.
            String messagebody = getMessagenotarget(notice2Simple(simpleMsgItem))+name;
            new TwDialogBuilder(getActivity()).setTitle("发送消息").setMessage(messagebody).setPositiveButton(R.string.to_send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // notice2Simple runs again on confirmation, so chatTo gets a freshly typed
                    // item stamped with the current time.
                    chatTo(notice2Simple(simpleMsgItem), ischannel,targetID, name);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }else {
            // Previews are chosen by local type code; types with no branch here, such as face,
            // merger or group file, do nothing when tapped.
            if (simpleMsgItem.getType() == MessagePojo.TYPE_TEXT) {
                final PopupWindow fullWindow = new PopupWindow(LayoutInflater.from
                        (getContext()).inflate(R.layout.menu_text, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // The popup height is forced to the full display height; tapping the text
                // dismisses it.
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
                fullWindow.showAtLocation((View) fullWindow.getContentView().findViewById(R.id.layout),
                        Gravity.CENTER, 0, 0);
            } else if (simpleMsgItem.getType() == MessagePojo.TYPE_ARTICLE) {
                JSONObject object = null;
                try {
                    // Article content is JSON; only a non-null "url" opens the web view, and
                    // malformed JSON is only printed.
                    object = new JSONObject(simpleMsgItem.getMsg());
                    if(!object.isNull("url")) {
                        String url = object.getString("url");
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("title", "详情");
                        intent.putExtra("actionbar", true);
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (simpleMsgItem.getType()==MessagePojo.TYPE_IMAGE) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // The first "||" part is the thumbnail path, which getDownloadUrl turns into a
                // full URL.
                intent.putExtra("avatar", getDownloadUrl(simpleMsgItem.getMsg().split("\\|\\|")[0]));
                startActivity(intent);
            } else  if (simpleMsgItem.getType()==MessagePojo.TYPE_VIDEO) {
                // The cast holds because notice2Simple returns a VideoMsgItem for TYPE_VIDEO; the
                // same applies to the sound and file casts below.
                VideoMsgItem videoItem = (VideoMsgItem) notice2Simple(simpleMsgItem);
                playActivity(videoItem);
            } else if (simpleMsgItem.getType() == MessagePojo.TYPE_SOUND) {
                RecordMsgItem recordMsgItem = (RecordMsgItem) notice2Simple(simpleMsgItem);
                AnimationDrawable anim = (AnimationDrawable) getActivity().getResources()
                        .getDrawable(R.drawable.right_voice);
                // The record path needs at least two "/" segments, and the second is passed to
                // RecordLoader; for example, "voice/abc.amr" gives "abc.amr".
                String[] s = recordMsgItem.getRecordFilePath().split("/");
                if (s.length >= 2) {
                    MediaPlayService.getInstance().palyRecord(record_btn, anim, true,
                            recorderLoader.getRecordFile(recordMsgItem.getRecordFilePath().split("/")[1]));
                }
                if(getActivity() != null){
                    ToastUtil.showMessage(getActivity(), "播放中... ");
                }
            } else if (simpleMsgItem.getType()==MessagePojo.TYPE_FILE ) {
                FileMsgItem msgItem = (FileMsgItem) notice2Simple(simpleMsgItem);
                if (msgItem.getFileUri().startsWith("||")) {
                    UtilsHelper.openFile(getContext(), msgItem.getFileName(), new File(msgItem.getFileUri().replace("||", "")));
                }else {
                    // A local copy that exists is opened directly; otherwise the file is
                    // downloaded first.
                    if (!TextUtils.isEmpty(msgItem.getLocalFile())
                            && new File(msgItem.getLocalFile()).exists()) {
                        //展示文件
                        if (msgItem.getLocalFile().endsWith(".true")) {
                            // A ".true" file opens in TrueActivity in view mode with empty speaker
                            // and attachment ids; other files go to UtilsHelper.openFile.
                            Intent intents = new Intent(getActivity(), TrueActivity.class);
                            FileObject obj = new FileObject();
                            obj.setFileTitle("");
                            obj.setMode(10);
                            intents.putExtra("speakId","");
                            intents.putExtra("attaId", "");
                            // The item id is Md5.encode of the current millisecond time, so each
                            // open gets a new id.
                            intents.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                            intents.putExtra("fileobj", obj);
                            intents.putExtra("type", 2);
                            intents.putExtra("view", true);
                            intents.putExtra("url",msgItem.getLocalFile());
                            intents.putExtra("pdfurl","");
                            getActivity().startActivity(intents);
                        }else {
                            UtilsHelper.openFile(getContext(),msgItem.getMsg(),new File(msgItem.getLocalFile()));
                        }

                    } else {
                        //下载文件
                        beginDownload(msgItem);
                    }
                }
            }
        }
    }
    /**
     * Downloads the file's uri into the "download" directory, naming it after the last path
     * component of msg. Progress and success callbacks hop to the UI thread to drive progressBar;
     * on success, the file is opened.
     */
    public void beginDownload(final FileMsgItem msgItem) {
        // For example, a msg of "docs/a.pdf" saves the file as "a.pdf".
        final String fileName = new File(msgItem.getMsg()).getName();
        DownloadUtil.get().download(msgItem.getFileUri(), fileName, "download",
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //下载成功
                                progressBar.setVisibility(View.GONE);
                                try {
                                    if (getActivity() != null) {
                                        // The local path is rebuilt with isExistDir using the same
                                        // directory name that was passed to download, then stored
                                        // on the item.
                                        msgItem.setLocalFile(isExistDir("download") + "/" + fileName);
                                        UtilsHelper.openFile(getContext(),msgItem.getMsg(),new File(msgItem.getLocalFile()));
                                        ToastUtil.showMessage(getActivity(), "下载完成");
                                    }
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
                                //更新ui-progress
                                if (progressBar.getVisibility() != View.VISIBLE)
                                    progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed() {
                        // Failure is reported only while the fragment is still attached to an
                        // activity.
                        if (getActivity() != null) {
                            //下载失败
                            ToastUtil.showMessage(getActivity(), "下载失败");
                        }
                    }
                });
    }
    protected void playActivity(VideoMsgItem item) {
        // A video URL that still contains "||" is not played; otherwise the whole item is passed
        // to the player as the "video_msg" extra.
        if (!item.getVideoUrl().contains("||")) {
            Intent i = new Intent(getActivity(), VideoPlaybackActivity.class);
            i.putExtra("video_msg", item);
            getActivity().startActivity(i);
        }
    }
    /**
     * Returns the absolute path of saveDir under external storage. When mkdirs returns false, for
     * instance because the directory already exists, createNewFile is attempted, which leaves an
     * existing path unchanged; an IOException propagates to the caller.
     */
    private String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);

        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }
    /**
     * Builds a MessagePojo for the typed item, saves it locally, then sends it as a direct or
     * group message. It then updates the conversation summary and closes the screens through
     * toSend. The wire body, protocol type and summary text are chosen per item type.
     */
    public void chatTo(SimpleMsgItem msgItem, boolean ischannel,String targetID, String groupname) {
        MessagePojo messagePojo = new MessagePojo();
        messagePojo.setIssend(1);
        messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        messagePojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
        messagePojo.setMsgType(msgItem.getType());
        Method.MessageType messageType = null;
        // The wire body is "||"-joined according to the item type and sent as the message content.
        String sendBody[] = {""};
        String lastMsg = "";
        if (msgItem.getType() == MessagePojo.TYPE_TEXT
                || msgItem.getType() == MessagePojo.TYPE_NOTICE_TEXT) {
            messagePojo.setContent(msgItem.getMsg());
            sendBody[0] = msgItem.getMsg();
            messageType = Method.MessageType.MessageType_Text;
            lastMsg = sendBody[0];
            // Notice text is stored and sent as plain text.
            messagePojo.setMsgType(MessagePojo.TYPE_TEXT);
        } else if (msgItem.getType() == MessagePojo.TYPE_ARTICLE ) {
            messagePojo.setContent(msgItem.getMsg());
            sendBody[0] = msgItem.getMsg();
            messageType = Method.MessageType.MessageType_Article;
            messagePojo.setMsgType(MessagePojo.TYPE_ARTICLE);
            lastMsg = "分享信息";
        }
        // 一段录音
        else if (msgItem.getType() == MessagePojo.TYPE_SOUND) {
            RecordMsgItem sendMsg = (RecordMsgItem) msgItem;
            messagePojo.setContent(sendMsg.getMsg());
            // 文件路径
            messagePojo.setFilePath(sendMsg.getRecordFilePath());
            // Anything from a double single-quote marker on is cut; for example, path
            // "voice/abc.amr" with msg "12''" sends "voice/abc.amr||12".
            if (sendMsg.getMsg() != null && sendMsg.getMsg().contains("''")) {
                String msg = sendMsg.getMsg();
                msg = msg.substring(0,msg.indexOf("''"));
                sendBody[0] = sendMsg.getRecordFilePath() + "||" + msg;
            }else {
                sendBody[0] = sendMsg.getRecordFilePath() + "||" + sendMsg.getMsg();
            }
            messageType = Method.MessageType.MessageType_Sound;
            lastMsg = "语音信息";
        }
        // 文件
        else if (msgItem.getType() == MessagePojo.TYPE_FILE || msgItem.getType() == MessagePojo.TYPE_GROUP_FILE) {

            FileMsgItem sendMsg = (FileMsgItem) msgItem;
            // The file-base-URL-0 plus "postdata/" prefix is stripped so only the relative path is
            // sent; for example, base+"postdata/f/a.pdf" with msg "a.pdf" and size 2048 gives
            // "f/a.pdf||a.pdf||2048".
            sendBody[0] = sendMsg.getFileUri().replace(MyApp.getInstance()
                    .getFileBaseUrl(0) + "postdata/", "")
                    + "||" + sendMsg.getMsg() + "||" + sendMsg.getFileSize();
            messagePojo.setFilePath(sendMsg.getFileUri().replace(MyApp.getInstance()
                    .getFileBaseUrl(0) + "postdata/", ""));
            messagePojo.setContent(sendMsg.getMsg() + "||" + sendMsg.getFileSize());
            //可以实现讨论组文件共享
            if (ischannel) {
                lastMsg = "文件共享";
                messageType = Method.MessageType.MessageType_NoticeFile;
                messagePojo.setMsgType(MessagePojo.TYPE_GROUP_FILE);
            } else {
                messageType = Method.MessageType.MessageType_File;
                lastMsg = "文件信息";
                messagePojo.setMsgType(MessagePojo.TYPE_FILE);
            }
        } // 地址
        else if (msgItem.getType() == MessagePojo.TYPE_MAP) {
            MapMsgItem sendMsg = (MapMsgItem) msgItem;
            messagePojo.setContent(sendMsg.getMsg());
            messagePojo.setFilePath("map");
            sendBody[0] = sendMsg.getMsg() + "||" + messagePojo.getFilePath();
            // A location is sent with the image protocol type and "map" as its second part.
            messageType = Method.MessageType.MessageType_Image;
            lastMsg = "位置信息";
        } // 小视频
        else if (msgItem.getType() == MessagePojo.TYPE_VIDEO) {
            VideoMsgItem sendMsg = (VideoMsgItem) msgItem;
            messagePojo.setContent(sendMsg.getMsg());
            messagePojo.setFilePath(sendMsg.getVideoUrl());
            sendBody[0] = sendMsg.getMsg() + "||" + messagePojo.getFilePath();
            messageType = Method.MessageType.MessageType_MicroVideo;
            lastMsg = "微视频";
        }else if (msgItem.getType() == MessagePojo.TYPE_MERGER) {
            SimpleMsgItem sendMsg = msgItem;
            messagePojo.setContent(sendMsg.getMsg());
            sendBody[0] = msgItem.getMsg();
            messageType = Method.MessageType.MessageType_Merger;
            lastMsg = "合并消息";
        }
        // 一张图
        else if (msgItem instanceof ImageMsgItem) {
            ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
            messagePojo.setContent(sendMsg.getMsg());
            messagePojo.setFilePath(sendMsg.getBigImg());
            sendBody[0] = sendMsg.getMsg() + "||" + sendMsg.getBigImg();
            messageType = Method.MessageType.MessageType_Image;
            lastMsg = "图片信息";
        }

        // Non-text summaries are bracketed; for example, "图片信息" becomes "[图片信息]".
        if (msgItem.getType() != MessagePojo.TYPE_TEXT) {
            lastMsg = "[" + lastMsg + "]";
        }

        PersonModel account = MyApp.getInstance().getAccount();
        if (ischannel) {
            messagePojo.setMid(account.getUserid());
            messagePojo.setVid(account.getVid());
        } else {

            messagePojo.setMid(account.getUserid());
            messagePojo.setVid(account.getVid());
        }

        // Default font info: color 0 and an empty font name.
        Method.FontInfo fontinfo = new Method.FontInfo();
        fontinfo.fontColor = 0;
        fontinfo.szFontType = "";
        messagePojo.setTalker(targetID);
        messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
        // A client-generated, time-based id is shared by the local row and the outgoing message.
        messagePojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
        // The row is saved before sending; the network send happens later on the executor.
        messagePojo.save();
        if (!ischannel) {
            byte[] msg ;
            // When the target is the account's own user id, the message goes to the account's PC
            // terminal via UserDeviceMessage; other ids go through UserMessage2.
            if (targetID.equals(account.getUserid())) {
                msg = SendRequest.UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android,
                        Method.TerminalType.TerminalType_PC, account.getName(), messageType,
                        sendBody[0], fontinfo, messagePojo.getServerId());
            } else {
                msg = RequestTCPMessage.UserMessage2(targetID, account.getUserid(), account.getName(),
                        messageType, sendBody[0], fontinfo, messagePojo.getServerId());
            }
            MyApp.getInstance().getExcutorService().submit(new Runnable() {

                @Override
                public void run() {
                    PushSDK.getInstance().sendData(getActivity().getApplication(), msg);
                }
            });
            // The conversation summary is saved with flag 0 for one-to-one chats; channel branches
            // below pass 1 and prefix the sender name.
            ConversationPojo.saveBatch(String.valueOf(account.getUserid()), targetID, msgItem.getType(), lastMsg, 0);
            toSend(targetID);
        } else {
            // An ActiveAndroid query loads the channel row whose cid matches the target.
            ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", targetID).executeSingle();
            // When the row exists and its closed flag is 0, a toast names the channel and the host
            // activity finishes without sending.
            if (thisChannel != null && thisChannel.getClosed() == 0) {
                Toast.makeText(getActivity(),
                        "【" + thisChannel.getChannelName() + "】已被关闭", Toast.LENGTH_SHORT)
                        .show();
                getActivity().finish();
            } else {
                if (messageType == Method.MessageType.MessageType_NoticeFile) {
                    //调用接口上传http
                    String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                    RequestParams param = new RequestParams();
                    param.put("groupid", targetID);
                    param.put("filename", messagePojo.getContent().split("\\|\\|")[0]);
                    param.put("userid", account.getUserid());
                    param.put("attachment", messagePojo.getFilePath());
                    param.put("filesize", messagePojo.getContent().split("\\|\\|")[1]);
                    param.put("create_time", DateUtil.formatTimes(Utils.getTrueTime(messagePojo.getCreateTime())));
                    // These values are copied into final locals so the response handler can
                    // capture them.
                    final Method.MessageType mType = messageType;
                    final String mSendBody = sendBody[0];
                    final String mLastMsg = lastMsg;
                    httpClient.post(getActivity(), url, param, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                            byte[] msg = RequestTCPMessage.GroupMessage3(targetID, groupname, account.getUserid(), account.getName(), mType,
                                    mSendBody, fontinfo, messagePojo.getServerId(), userIds);
                            MyApp.getInstance().getExcutorService().submit(new Runnable() {

                                @Override
                                public void run() {
                                    PushSDK.getInstance().sendData(getActivity().getApplication(), msg);
                                }
                            });
                            ConversationPojo.saveBatch(String.valueOf(account.getUserid()), targetID, msgItem.getType(),
                                    account.getName() + ":" + mLastMsg, 1);
                            toSend(targetID);
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // On failure only a toast is shown; the local row saved earlier
                            // remains.
                            Toast.makeText(getActivity(), "发送到群组失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    final  byte[] msg = RequestTCPMessage.GroupMessage3(targetID, groupname, account.getUserid(), account.getName(), messageType,
                            sendBody[0], fontinfo, messagePojo.getServerId(), userIds);
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {

                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(getActivity().getApplication(), msg);
                        }
                    });
                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()), targetID, msgItem.getType(),
                            account.getName() + ":" + lastMsg, 1);
                    toSend(targetID);
                }
            }
        }
    }
    /**
     * Broadcasts a reload, refreshes the open conversation if it is the target, then closes
     * screens.
     */
    private void toSend(String targetID) {
        getActivity().sendBroadcast(new Intent("zwtx_action_load"));
        try {
            String currentConversationId = MyApp.getInstance().getCurrentConversationId();
            // Any exception while reading the current conversation id is ignored, so the screens
            // still close.
            if (targetID.equals(currentConversationId) ) {
                Intent intent = new Intent("zwtx_action_refersh_current_msg");
                getActivity().sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
        // Without arguments only the host activity finishes; with arguments, every activity in
        // ActivityCollector finishes, including the host added in onCreate.
        if (getArguments() == null) {
            getActivity().finish();
        } else {
            ActivityCollector.finishAll();
        }
    }
    /**
     * Builds the confirmation prompt from a short label per type; text and file items show their
     * own text or name.
     */
    private String getMessagenotarget(SimpleMsgItem msgItem) {
        String lastMsg = "";
        if (msgItem.getType() == MessagePojo.TYPE_TEXT
                || msgItem.getType() == MessagePojo.TYPE_NOTICE_TEXT) {
            lastMsg = (msgItem.getMsg());
        } else if (msgItem.getType() == MessagePojo.TYPE_SOUND) {
            lastMsg = "语音";
        } else if (msgItem.getType() == MessagePojo.TYPE_FILE || msgItem.getType() == MessagePojo.TYPE_GROUP_FILE) {
            FileMsgItem sendMsg = (FileMsgItem) msgItem;
            lastMsg = (sendMsg.getMsg());
        } else if (msgItem.getType() == MessagePojo.TYPE_MAP) {
            lastMsg = "位置信息";
        } else if (msgItem.getType() == MessagePojo.TYPE_VIDEO) {
            lastMsg = "微视频";
        }else if (msgItem.getType() == MessagePojo.TYPE_ARTICLE) {
            lastMsg = "分享信息";
        } else {
            // Any type not listed, including merger, falls back to the image label.
            lastMsg = ("图片");
        }
        return String.format("是否发送消息：【%s】给", lastMsg);
    }
    /**
     * Maps the category code to a protocol type: 0 and 8 to text, 2 to sound, 3 and 9 to file, 4
     * to image, 99 to face, 5 to micro video, 11 to merger and 13 to article. Any other code, for
     * example 7, falls back to image.
     */
    public Method.MessageType getMessageType(int msgType) {
        Method.MessageType messageType;
        if (msgType == 0  || msgType == 8) {
            messageType = Method.MessageType.MessageType_Text;
        }  else if (msgType == 2) {
            messageType = Method.MessageType.MessageType_Sound;
        }  else if (msgType == 3 || msgType == 9) {
            messageType = Method.MessageType.MessageType_File;
        }  else if (msgType == 4) {
            messageType = Method.MessageType.MessageType_Image;
        } else if (msgType == 99) {
            messageType = Method.MessageType.MessageType_Face;
        }  else if (msgType == 5) {
            messageType = Method.MessageType.MessageType_MicroVideo;
        }else if (msgType == 11) {
            messageType =Method.MessageType.MessageType_Merger;
        }else if (msgType == 13) {
            messageType =Method.MessageType.MessageType_Article;
        }
        else {
            messageType = Method.MessageType.MessageType_Image;
        }
        return messageType;
    }
}
