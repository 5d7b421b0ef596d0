/*
 * Adapts a one-to-one chat's message rows into list views and handles the taps and long presses on
 * them. newView inflates a layout for each view type and caches its children in a MsgHolder tag.
 * bindView fills that holder from the row at the position, and showChatItem applies the
 * sent-or-received styling that every message row shares. Taps go to onClick, which opens media,
 * starts file downloads or resends failed messages; long presses go to toForword, which builds a
 * per-type menu with copy, forward, store, SMS, favourite and recall actions. The add and remove
 * methods keep dataList and source in step, hashMap records expired file URIs, and the
 * file-manager callbacks at the end update progress, send download tips, finish uploads and redraw
 * the list.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ChatEmojiMangeActivity;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.GifViewActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MergedDetailsActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.event.StartMoreActionActivityEvent;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.TTSUtils;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the download and upload listener for the two file managers it registers with in the
 * constructor, so the callbacks near the end of the class arrive here. Most of those callbacks
 * move to the main thread through the base class's mHandler before they touch views or redraw the
 * list.
 */
public class ChatAdapter extends BaseChatAdapter implements FileDownloadListener, FileUploadListener {
    /**
     * Holds the flag that sendDownloadSuccessMsg reads under a fixed key. When the flag reads true
     * the tip packet is still built, but nothing is saved locally or sent.
     */
    NameKeyStorage nks = new NameKeyStorage();
    /**
     * Gallery list that onClick rebuilds from the whole source list on every non-GIF image tap and
     * hands to ImageViewPagerActivity. It is cleared before each rebuild, so entries never pile up
     * across taps.
     */
    private List<String> imageList = new ArrayList<String>();
    /**
     * Nickname of the chat partner, fetched once in the constructor. showChatItem draws it into
     * generated text avatars for received messages, so a later nickname change shows only after
     * the adapter is recreated.
     */
    public String name = "";
    /**
     * Packet from the most recent sendDownloadSuccessMsg call. Each call overwrites it, which is
     * why that method copies it into a final local before handing it to a background task.
     */
    byte[] successMsgBody = null;
    /**
     * Packet from the most recent resendMsg call, overwritten each time. resendMsg copies it into
     * a final local for the same reason as successMsgBody.
     */
    byte[] msgBody = null;
    Handler myHandler;

    /**
     * Creates a one-to-one chat adapter. isChannel false and mChatType 0 steer toForword's
     * more-actions event and the merged-message details screen toward the personal-chat path.
     * personId identifies the partner; it is passed to the base class and also used for the
     * nickname lookup.
     */
    public ChatAdapter(Context context, List<MessagePojo> rows, String personId, Handler myHandler) {
        super(context, rows, personId);
        this.myHandler = myHandler;
        isChannel = false;
        mChatType = 0;
        // Created before any row is bound, because bindView calls containsKey on it for every file
        // row.
        hashMap = new HashMap<String, Boolean>();

        // Registers this instance with both manager singletons so their progress and completion
        // callbacks reach the methods below. onDestory removes the download registration.
        FileDownloadManager.getInstance().setListener(this);
        FileUploadManager.getInstance().setListener(this);

        name = IMCache.getInstance().getNickName(personId);
    }

    /**
     * Appends the display row and its backing record together, which keeps dataList and source the
     * same length. No refresh is triggered, so the caller is expected to call notifyDataSetChanged
     * after a batch of additions.
     */
    @Override
    public void addItem(ItemRow item, MessagePojo info) {
        dataList.add(item);
        source.add(info);
    }

    /**
     * Behaves like the two-argument overload: it appends to both lists without refreshing.
     */
    @Override
    public void addItem(ItemRow item, String pid, MessagePojo info) {
        dataList.add(item);
        source.add(info);
    }

    /**
     * Removes a message row together with the non-message row directly before it. The scan runs
     * from the end and matches on getId. When the match is past index 0 and its predecessor is not
     * a SimpleMsgItem, that predecessor is dropped first. The item itself is then removed by
     * object, so the index shift does not matter. Example: rows [r0 non-message, r1 msgA, r2
     * non-message, r3 msgB]; removing msgB matches at i=3, drops r2 and then msgB, leaving [r0,
     * r1].
     */
    @Override
    public void removeItem(ItemRow item) {
        for (int i = dataList.size() - 1; i >= 0; i--) {
            if (item.getId() == dataList.get(i).getId()) {
                if (i > 0) {
                    ItemRow forwardItem = dataList.get(i - 1);
                    if (!(forwardItem instanceof SimpleMsgItem)) {
                        if (dataList.size() >= i) {
                            dataList.remove(forwardItem);
                            break;
                        }
                    }
                }
                break;
            }
        }
        dataList.remove(item);
        // Drops the backing record by id so that source, which onClick walks to build the gallery,
        // no longer holds it, then redraws.
        deleteSource(item.getId());
        notifyDataSetChanged();
    }

    /**
     * File URIs that beginDownload found expired (its probe got anything other than HTTP 200),
     * each mapped to true. Only containsKey is consulted, in bindView, which then shows the
     * expired label in grey and hides the progress bar. Entries live only as long as this adapter.
     */
    private Map<String, Boolean> hashMap;

    /**
     * Per-row view cache stored as the inflated view's tag. newView fills only the fields its
     * layout has, so which fields are null depends on the view type. For example, msgView is set
     * only for the default text layout, and showChatItem null-checks it for that reason.
     */
    private static class MsgHolder {
        SimpleDraweeView leftHead;
        SimpleDraweeView rightHead;
        TextViewEx msgView;
        View frame;
        ImageView iv_resend;
        LinearLayout mainView;
        TextView titleView;
        SimpleDraweeView imgView;
        SimpleDraweeView img2View;
        TextView contentView;
        TextView whereView;
        TextView authorView;
        ImageView voiceUser;
        ImageView voiceFriend;
        View play;

        LineProgress progressView;
        ImageView fileIconView;
        TextView fileNameView;
        TextView fileSizeView;
        TextView downloadView;

        TextView mergemsgtitle;
        TextView mergemsgbottom;
        /**
         * Item last drawn into this holder. bindView compares it by reference, together with the
         * frame's position tag, to skip redrawing media rows that already show this item.
         */
        ItemRow bound;
    }

    /**
     * Applies the direction-dependent styling shared by all message rows: avatar choice and
     * visibility, row gravity, bubble background, the video play-icon margin, the resend icon and
     * text colour. Sent rows show the right avatar and hide the left one with INVISIBLE, which
     * keeps its space; received rows mirror this. It must run after newView has filled leftHead,
     * rightHead, mainView, frame and iv_resend, because every branch touches them.
     */
    private void showChatItem(boolean isSend, MsgHolder viewHolder, SimpleMsgItem simpleItem, int type) {
        if (isSend) {
            viewHolder.leftHead.setVisibility(View.INVISIBLE);
            viewHolder.rightHead.setVisibility(View.VISIBLE);
            // When sendTo is the user's own id, the conversation is with the user's other device,
            // so fixed local icons are used: one for the sent side here and another for the
            // received side below.
            if (simpleItem.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.my_phone1, viewHolder.rightHead);
            } else if (TextUtils.isEmpty(IMCache.getInstance().getIcon(simpleItem.getSpeckId()))) {
                // With no cached icon, the IMG_WORDS setting (0 when absent) chooses between an
                // avatar drawn from the account name and a fixed resource image.
                if (Constant.getValue("IMG_WORDS", 0) == 1) {
                    viewHolder.rightHead.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, MyApp.getInstance().getAccount().getName(), 250));
                } else {
                    Uri uri = Uri.parse("res:///2131166274");
                    viewHolder.rightHead.setImageURI(uri);
                }
            } else {
                // When an icon URI exists, a name bitmap is installed as both placeholder and
                // failure image, so the initials show while the URI loads and remain if loading
                // fails. The sent side looks up the icon by speckId but draws the account name.
                viewHolder.rightHead.getHierarchy().setFailureImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext, R.color.title_bg, MyApp.getInstance().getAccount().getName(), 500)));
                viewHolder.rightHead.getHierarchy().setPlaceholderImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext, R.color.title_bg, MyApp.getInstance().getAccount().getName(), 500)));
                Uri uri = Uri.parse(IMCache.getInstance().getIcon(simpleItem.getSpeckId()));
                viewHolder.rightHead.setImageURI(uri);
            }
            viewHolder.mainView.setGravity(Gravity.RIGHT);
            // Image-like rows (image, map, video, face, article) use the img_ bubble backgrounds
            // and all other types use the comm_ ones. The received side repeats the same split.
            if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_VIDEO || type == VIEW_FACE || type == VIEW_SIGN_ARTICLE) {
                viewHolder.frame.setBackgroundResource(R.drawable.img_right_over);
            } else
                viewHolder.frame.setBackgroundResource(R.drawable.comm_right_over);
            // Only video layouts fill the play field, hence the type check before the cast. Its
            // RelativeLayout left margin is 23dp on sent rows and 28dp on received rows.
            if (type == VIEW_VIDEO) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.play.getLayoutParams();
                params.leftMargin = DisplayUtil.convertDIP2PX(23);
            }

            // Sent messages that have not succeeded show the resend icon. The item is stored as
            // the icon's tag because onClick's iv_resend case reads that tag back as a
            // SimpleMsgItem.
            if (simpleItem.isSuccess()) {
                viewHolder.iv_resend.setVisibility(View.GONE);
            } else {
                viewHolder.iv_resend.setVisibility(View.VISIBLE);
                viewHolder.iv_resend.setTag(simpleItem);
            }
            // Text is white on the sent side and person_name on the received side. msgView is null
            // outside the text layout, hence the check.
            if (viewHolder.msgView != null) {
                viewHolder.msgView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
            }
        } else {
            viewHolder.mainView.setGravity(Gravity.LEFT);
            if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_VIDEO || type == VIEW_FACE || type == VIEW_SIGN_ARTICLE) {
                viewHolder.frame.setBackgroundResource(R.drawable.img_left_over);
            } else
                viewHolder.frame.setBackgroundResource(R.drawable.comm_left_over);
            if (type == VIEW_VIDEO) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.play.getLayoutParams();
                params.leftMargin = DisplayUtil.convertDIP2PX(28);
            }
            // Received rows never offer resend, so the icon is hidden whatever the message state.
            viewHolder.iv_resend.setVisibility(View.GONE);
            viewHolder.leftHead.setVisibility(View.VISIBLE);
            viewHolder.rightHead.setVisibility(View.INVISIBLE);
            // For received rows the partner is sendTo, so the icon is looked up by that id and the
            // initials come from the partner nickname field.
            if (simpleItem.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.my_pc1, viewHolder.leftHead);
            } else if (TextUtils.isEmpty(IMCache.getInstance().getIcon(simpleItem.getSendTo()))) {
                if (Constant.getValue("IMG_WORDS", 0) == 1) {
                    viewHolder.leftHead.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, name, 250));
                } else {
                    Uri uri = Uri.parse("res:///2131166274");
                    viewHolder.leftHead.setImageURI(uri);
                }
            } else {
                viewHolder.leftHead.getHierarchy().setFailureImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext, R.color.title_bg, name, 500)));
                viewHolder.leftHead.getHierarchy().setPlaceholderImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext, R.color.title_bg, name, 500)));
                Uri uri = Uri.parse(IMCache.getInstance().getIcon(simpleItem.getSendTo()));
                viewHolder.leftHead.setImageURI(uri);
            }
            if (viewHolder.msgView != null)
                viewHolder.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
        }
    }

    /**
     * Fills a holder that newView already created for the same view type. Media rows (image, face,
     * map, article, video) are redrawn only when the frame's position tag differs from position or
     * bound differs from the item; otherwise nothing is touched, so repeated binds of an unchanged
     * row do not restart image loads. Example: a holder first bound at 7 gets tag 7 and bound A;
     * binding 7 with A again is skipped; reused at 12, it is redrawn. Header, tip, file, merge and
     * text rows are redrawn on every call.
     */
    @Override
    protected void bindView(View view, Context context, int position) {
        MsgHolder viewHolder = (MsgHolder) view.getTag();
        int type = getItemViewType(position);
        if (type == VIEW_HEADER) {
            // Header rows carry only a time, formatted for chat display. A null item leaves the
            // old text in place.
            ItemRow item = getItem(position);
            if (item != null)
                viewHolder.titleView.setText(DateUtil.getTimeschatString(item.getTime()));
        } else if (type == VIEW_TIP) {
            // Tip rows show the message text in the same title field that headers use.
            SimpleMsgItem simpleItem = (SimpleMsgItem) getItem(position);
            viewHolder.titleView.setText(simpleItem.getMsg());
        } else if (type == VIEW_IMAGE) {//图片消息
            // The unboxed tag is compared numerically with position. The reference check on bound
            // catches a list that changed while the holder kept the same position.
            if (viewHolder.frame.getTag() == null || (viewHolder.frame.getTag() != null && (Integer) viewHolder.frame.getTag() != position) || viewHolder.bound != getItem(position)) {
                ImageMsgItem item = (ImageMsgItem) getItem(position);
                viewHolder.frame.setTag(Integer.valueOf(position));
                viewHolder.bound = item;
                // Clearing first stops a recycled holder from briefly showing the previous row's
                // picture while the loader works asynchronously.
                viewHolder.imgView.setImageDrawable(null);
                // A big-image path containing the substring gif gets a fixed 140x140dp layout.
                // Other images keep whatever layout params the view already has.
                if (item.getBigImg() != null && item.getBigImg().contains("gif")) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(MyApp.getContext(), 140), Utils.convertDIP2PX(MyApp.getContext(), 140));
                    viewHolder.imgView.setLayoutParams(params);
                }
                ImageLoaderPro.getInstance().displayChatFavImg(item, viewHolder.imgView, "", 0);
                // Direction styling runs inside the guard, so it is also skipped when the row is
                // unchanged.
                showChatItem(item.getIsSend(), viewHolder, item, type);
            }
        } else if (type == VIEW_FACE) {    //表情
            // Face rows follow the image path above exactly; they differ only in the layout
            // newView inflated for them.
            if (viewHolder.frame.getTag() == null || (viewHolder.frame.getTag() != null && (Integer) viewHolder.frame.getTag() != position) || viewHolder.bound != getItem(position)) {
                ImageMsgItem item = (ImageMsgItem) getItem(position);
                viewHolder.frame.setTag(Integer.valueOf(position));
                viewHolder.bound = item;
                viewHolder.imgView.setImageDrawable(null);
                if (item.getBigImg() != null && item.getBigImg().contains("gif")) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(MyApp.getContext(), 140), Utils.convertDIP2PX(MyApp.getContext(), 140));
                    viewHolder.imgView.setLayoutParams(params);
                }
                ImageLoaderPro.getInstance().displayChatFavImg(item, viewHolder.imgView, "", 0);
                showChatItem(item.getIsSend(), viewHolder, item, type);
            }
        } else if (type == VIEW_MAP) {    //地图
            if (viewHolder.frame.getTag() == null || (viewHolder.frame.getTag() != null && (Integer) viewHolder.frame.getTag() != position) || viewHolder.bound != getItem(position)) {
                MapMsgItem item = (MapMsgItem) getItem(position);
                viewHolder.frame.setTag(Integer.valueOf(position));
                viewHolder.bound = item;
                viewHolder.imgView.setImageDrawable(null);
                // The map message's text fills the marker slot of a static-map image URL at zoom
                // 17 and size 450*270. toForword uses the same URL format when saving a map as a
                // favourite.
                MapLoaderPro.getInstance().displayChatMap(String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270", item.getMsg()), viewHolder.imgView);
                showChatItem(item.getIsSend(), viewHolder, item, type);
            }
        } else if (type == VIEW_SIGN_ARTICLE) {
            if (viewHolder.frame.getTag() == null || (viewHolder.frame.getTag() != null && (Integer) viewHolder.frame.getTag() != position) || viewHolder.bound != getItem(position)) {
                SimpleMsgItem item = (SimpleMsgItem) getItem(position);
                viewHolder.frame.setTag(Integer.valueOf(position));
                // leftHead also gets the position tag, because newView gave it click and
                // long-click listeners and toForword reads the pressed view's tag as a position.
                viewHolder.leftHead.setTag(Integer.valueOf(position));
                viewHolder.bound = item;
                viewHolder.imgView.setImageDrawable(null);
                // Sets the resend icon the same way showChatItem does; showChatItem runs again at
                // the end of this branch.
                if (item.getIsSend()) {
                    if (item.isSuccess()) {
                        viewHolder.iv_resend.setVisibility(View.GONE);
                    } else {
                        viewHolder.iv_resend.setVisibility(View.VISIBLE);
                        viewHolder.iv_resend.setTag(item);
                    }
                } else {
                    viewHolder.iv_resend.setVisibility(View.GONE);
                }
                try {
                    // The message body is a JSON object, and its fields are applied in a fixed
                    // order, so later ones win: detail replaces title in contentView, and imageUrl
                    // replaces both the type image and the where text. Example: {title:A,
                    // detail:B, type:T} shows B with the fallback image pair and the from-T text.
                    // Adding an empty imageUrl switches to a fixed default image and the
                    // app-centre label. A parse error is printed, and the styling still follows.
                    JSONObject jsonObject = new JSONObject(item.getMsg());
                    if (!jsonObject.isNull("title")) {
                        String title = jsonObject.getString("title");
                        viewHolder.contentView.setText(title);
                    }
                    if (!jsonObject.isNull("detail")) {
                        String title = jsonObject.getString("detail");
                        viewHolder.contentView.setText(title);
                    }
                    if (!jsonObject.isNull("name")) {
                        String title = jsonObject.getString("name");
                        viewHolder.authorView.setText(title);
                    }
                    // The type text is shown with a from prefix and picks one of three image
                    // pairs. Two literal type values each have their own pair, and every other
                    // value gets the last pair.
                    if (!jsonObject.isNull("type")) {
                        String title = jsonObject.getString("type");
                        viewHolder.whereView.setText("来自" + title);
                        if (title.equals("论坛")) {
                            Uri uri = Uri.parse("res:///2131165876");
                            Uri uri_ = Uri.parse("res:///2131165877");
                            viewHolder.imgView.setImageURI(uri);
                            viewHolder.img2View.setImageURI(uri_);
                        } else if (title.equals("活动")) {
                            Uri uri = Uri.parse("res:///2131165659");
                            Uri uri_ = Uri.parse("res:///2131165660");
                            viewHolder.imgView.setImageURI(uri);
                            viewHolder.img2View.setImageURI(uri_);
                        } else {
                            Uri uri = Uri.parse("res:///2131165392");
                            Uri uri_ = Uri.parse("res:///2131165393");
                            viewHolder.imgView.setImageURI(uri);
                            viewHolder.img2View.setImageURI(uri_);
                        }
                    }
                    if (!jsonObject.isNull("imageUrl")) {
                        String imgpath = jsonObject.getString("imageUrl");
                        Uri uri;
                        if (TextUtils.isEmpty(imgpath)) {
                            uri = Uri.parse("res:///2131166428");
                        } else {
                            uri = Uri.parse(imgpath);
                        }
                        viewHolder.imgView.setImageURI(uri);
                        viewHolder.whereView.setText("来自应用中心");
                    }
                    if (!jsonObject.isNull("url")) {
                        jsonObject.getString("url");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showChatItem(item.getIsSend(), viewHolder, item, type);
            }

        } else if (type == VIEW_VIDEO) {
            if (viewHolder.frame.getTag() == null || (viewHolder.frame.getTag() != null && (Integer) viewHolder.frame.getTag() != position) || viewHolder.bound != getItem(position)) {
                VideoMsgItem item = (VideoMsgItem) getItem(position);
                viewHolder.frame.setTag(Integer.valueOf(position));
                viewHolder.bound = item;
                viewHolder.imgView.setImageDrawable(null);
                // Video rows show a preview through the video loader; playback starts from
                // onClick.
                VideoLoaderPro.getInstance().displayChatVedio(item, viewHolder.imgView, "", 0);
                showChatItem(item.getIsSend(), viewHolder, item, type);
            }
        } else if (type == VIEW_FILE) {
            // File rows skip the rebinding guard because upload and download status change while
            // the row stays on screen.
            FileMsgItem sendMsg = (FileMsgItem) getItem(position);

            viewHolder.frame.setTag(Integer.valueOf(position));
            showChatItem(sendMsg.getIsSend(), viewHolder, sendMsg, type);
            // The icon is chosen from the file name, while the visible name comes from getMsg.
            viewHolder.fileIconView.setImageResource(FileUtil.getFileDrawable(sendMsg.getFileName()));
            viewHolder.fileNameView.setText(sendMsg.getMsg());
            viewHolder.fileSizeView.setText(FileUtil.getFileLengthString(sendMsg.getFileSize()));
            // The bar's total is set from the file size before any upload or download display
            // call, so progress is measured against that size.
            viewHolder.progressView.setTotalSize(sendMsg.getFileSize());
            // The listener is re-attached on every bind. onClick reads the frame's position tag,
            // set just above.
            viewHolder.frame.setOnClickListener(this);

            // A file URI starting with || marks a locally picked file that has not been uploaded
            // yet. With the upload flag set, binding the row hands the item and its bar to the
            // upload manager. Without the flag, the resend icon (tagged with the item) is the way
            // to start: onClick's resend case sets the flag and redraws, which brings the row back
            // here with the upload branch.
            if (sendMsg.getIsSend() && sendMsg.getFileUri().startsWith("||")) {
                // 本地发送文件，并且没有上传文件
                // 发送文件
                // 是否需要上传
                if (sendMsg.isUploadFlag()) {
                    viewHolder.iv_resend.setVisibility(View.GONE);
                    // 上传文件
                    FileUploadManager.getInstance().uploadFile(sendMsg, viewHolder.progressView);
                } else {
                    viewHolder.iv_resend.setVisibility(View.VISIBLE);
                    viewHolder.iv_resend.setTag(sendMsg);
                    viewHolder.progressView.setVisibility(View.INVISIBLE);
                }
                // Rows that are sent but not yet uploaded have no download label and use white
                // text.
                viewHolder.downloadView.setVisibility(View.GONE);
                viewHolder.fileNameView.setTextColor(getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
                viewHolder.fileSizeView.setTextColor(getContext().getResources().getColor(cn.com.quarelor.oa.R.color.white));
            } else {
                // 收到文件/自己已经发送的文件
                //是否过期
                viewHolder.downloadView.setVisibility(View.VISIBLE);
                // The expired check comes before the direction check, so an expired URI shows the
                // expired label in grey on both sent and received rows, with the bar hidden.
                if (hashMap.containsKey(sendMsg.getFileUri())) {
                    viewHolder.downloadView.setText(R.string.expired);
                    viewHolder.progressView.setVisibility(View.INVISIBLE);
                    viewHolder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                } else if (sendMsg.getIsSend()) {//是否是发送消息
                    // Files the user already sent are labelled sent. The bar appears only while
                    // the user is re-downloading their own file, which onClick starts when the
                    // local copy is missing or was never recorded.
                    viewHolder.downloadView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
                    viewHolder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
                    viewHolder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
                    if (!sendMsg.isDownloading()) {
                        // 没有下载
                        viewHolder.progressView.setVisibility(View.INVISIBLE);
                    } else {
                        // During a download the manager keeps the bar and label updated for this
                        // item under the 0 suffix, the same suffix that setProgress and
                        // beginDownload use.
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        // 正在下载
                        FileDownloadManager.getInstance().display(viewHolder.progressView, viewHolder.downloadView, sendMsg, "0");
                    }
                    viewHolder.downloadView.setText(R.string.sended);
                } else {
                    // Received files always show the bar and let the download manager fill both
                    // the bar and the label.
                    viewHolder.fileSizeView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                    viewHolder.downloadView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_file_button));
                    viewHolder.fileNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.person_name));
                    viewHolder.progressView.setVisibility(View.VISIBLE);
                    FileDownloadManager.getInstance().display(viewHolder.progressView, viewHolder.downloadView, sendMsg, "0");
                }
            }
        } else if (type == VIEW_MERGE) {
            MergeMsgItem sendMsg = (MergeMsgItem) getItem(position);
            viewHolder.frame.setTag(Integer.valueOf(position));
            showChatItem(sendMsg.getIsSend(), viewHolder, sendMsg, type);

            // A merged message body is split on ||. With at least three parts, part 0 is the title
            // and part 2 is a semicolon-separated list of message ids whose count goes into the
            // footer. Example: T||x||a;b;c shows the title T and a footer made of the look string,
            // 3 and the forward_msg string. With fewer parts both lines are blanked.
            String contents[] = sendMsg.getMsg().split("\\|\\|");
            if (contents != null && contents.length > 2){
                viewHolder.mergemsgtitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                viewHolder.mergemsgbottom.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                String msgids[] = contents[2].split(";");
                String title2 = mContext.getResources().getString(R.string.look)+ msgids.length + mContext.getResources().getString(R.string.forward_msg);

                viewHolder.mergemsgtitle.setText(contents[0]);
                viewHolder.mergemsgbottom.setText(title2);
            } else {
                viewHolder.mergemsgtitle.setText("");
                viewHolder.mergemsgbottom.setText("");
            }
        } else {
            // The default branch covers text, voice and any other type drawn with msg_row. Voice
            // rows also get a frame click listener, so tapping the bubble plays the clip.
            SimpleMsgItem sendMsg = (SimpleMsgItem) getItem(position);
            viewHolder.frame.setTag(Integer.valueOf(position));
            if (type == VIEW_RECORD) {
                viewHolder.frame.setOnClickListener(this);
                // A message text containing / is itself used as the record path; otherwise the
                // item's record file path is used. The partner id goes to the loader along with
                // it.
                if (sendMsg.getMsg().contains("/")) {
                    recorderLoader.loadRecord(((RecordMsgItem) sendMsg).getMsg(), viewHolder.voiceUser,
                            sendMsg.getSendTo());
                } else {
                    recorderLoader.loadRecord(((RecordMsgItem) sendMsg).getRecordFilePath(), viewHolder.voiceUser,
                            sendMsg.getSendTo());
                }

                // Only the voice icon on the sender's side is shown; non-voice rows hide both
                // icons.
                if (sendMsg.getIsSend()) {
                    viewHolder.voiceUser.setVisibility(View.VISIBLE);
                    viewHolder.voiceFriend.setVisibility(View.GONE);
                } else {
                    viewHolder.voiceUser.setVisibility(View.GONE);
                    viewHolder.voiceFriend.setVisibility(View.VISIBLE);
                }

            } else {
                viewHolder.voiceUser.setVisibility(View.GONE);
                viewHolder.voiceFriend.setVisibility(View.GONE);
            }

            // msgView gets the position tag because it has its own long-click listener, and
            // toForword reads the tag of whichever view was pressed.
            viewHolder.msgView.setTag(Integer.valueOf(position));
            showChatItem(sendMsg.getIsSend(), viewHolder, sendMsg, type);
            // The text is set after showChatItem, so the colour chosen there applies to it.
            viewHolder.msgView.setGifText(sendMsg.getMsg());
            // Received rows override the link colour; sent rows keep the default link colour
            // against their white text.
            if (!sendMsg.getIsSend())
                viewHolder.msgView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.text_dark));
        }
    }

    /**
     * Inflates the layout for the row's view type and caches its children in a new MsgHolder set
     * as the view's tag. bindView later casts that tag back, so each type must always pair with
     * the same layout here. All click and long-click listeners point at this adapter: onClick
     * dispatches by view id, and onLongClick opens the menu.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view;
        int type = getItemViewType(position);
        // Headers and tips share the one-line time layout and need only the title field.
        if (type == VIEW_HEADER || type == VIEW_TIP) {
            view = LayoutInflater.from(context).inflate(R.layout.time_row, null);
            MsgHolder viewHolder = new MsgHolder();
            viewHolder.titleView = (TextView) view.findViewById(com.facebook.stetho.R.id.title);
            view.setTag(viewHolder);
        } else if (type == VIEW_IMAGE) {//图片消息
            view = LayoutInflater.from(context).inflate(R.layout.img_msg_row, null);
            MsgHolder viewHolder = new MsgHolder();
            viewHolder.leftHead = (SimpleDraweeView) view.findViewById(R.id.button1);
            viewHolder.rightHead = (SimpleDraweeView) view.findViewById(R.id.button2);
            viewHolder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            viewHolder.frame = view.findViewById(R.id.frame);
            viewHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            // Resend taps go to onClick's iv_resend case, frame taps to its frame case, and long
            // presses to toForword; the other media layouts below are wired the same way.
            viewHolder.iv_resend.setOnClickListener(this);
            viewHolder.frame.setOnClickListener(this);

            viewHolder.frame.setOnLongClickListener(this);

            viewHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(viewHolder);
        } else if (type == VIEW_FACE) {
            view = LayoutInflater.from(context).inflate(R.layout.img_msg_face_row, null);
            MsgHolder viewHolder = new MsgHolder();
            viewHolder.leftHead = (SimpleDraweeView) view.findViewById(R.id.button1);
            viewHolder.rightHead = (SimpleDraweeView) view.findViewById(R.id.button2);
            viewHolder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            viewHolder.frame = view.findViewById(R.id.frame);
            viewHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            viewHolder.iv_resend.setOnClickListener(this);
            viewHolder.frame.setOnClickListener(this);
            viewHolder.frame.setOnLongClickListener(this);
            viewHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(viewHolder);
        } else if (type == VIEW_MAP) {
            view = LayoutInflater.from(context).inflate(R.layout.map_msg_row, null);
            MsgHolder viewHolder = new MsgHolder();
            viewHolder.leftHead = (SimpleDraweeView) view.findViewById(R.id.button1);
            viewHolder.rightHead = (SimpleDraweeView) view.findViewById(R.id.button2);
            viewHolder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            viewHolder.frame = view.findViewById(R.id.frame);
            viewHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            viewHolder.iv_resend.setOnClickListener(this);
            viewHolder.frame.setOnClickListener(this);
            viewHolder.frame.setOnLongClickListener(this);
            viewHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(viewHolder);
        } else if (type == VIEW_SIGN_ARTICLE) {
            // Article rows also make the left avatar clickable and long-pressable; bindView sets
            // its position tag.
            view = LayoutInflater.from(context).inflate(R.layout.article_msg_row, null);
            MsgHolder viewHolder = new MsgHolder();
            viewHolder.titleView = (TextView) view.findViewById(com.facebook.stetho.R.id.title);
            viewHolder.contentView = (TextView) view.findViewById(R.id.content);
            viewHolder.whereView = (TextView) view.findViewById(R.id.where);
            viewHolder.authorView = (TextView) view.findViewById(R.id.author);
            viewHolder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            viewHolder.img2View = (SimpleDraweeView) view.findViewById(R.id.img2);

            viewHolder.frame = view.findViewById(R.id.frame);
            viewHolder.leftHead = (SimpleDraweeView) view.findViewById(R.id.button1);
            viewHolder.rightHead = (SimpleDraweeView) view.findViewById(R.id.button2);
            viewHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            viewHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            viewHolder.iv_resend.setOnClickListener(this);
            viewHolder.frame.setOnClickListener(this);
            viewHolder.frame.setOnLongClickListener(this);
            viewHolder.leftHead.setOnLongClickListener(this);
            viewHolder.leftHead.setOnClickListener(this);
            view.setTag(viewHolder);
        } else if (type == VIEW_VIDEO) {
            view = LayoutInflater.from(context).inflate(R.layout.video_msg_row, null);
            MsgHolder viewHolder = new MsgHolder();
            viewHolder.leftHead = (SimpleDraweeView) view.findViewById(R.id.button1);
            viewHolder.rightHead = (SimpleDraweeView) view.findViewById(R.id.button2);
            viewHolder.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            viewHolder.frame = view.findViewById(R.id.frame);
            viewHolder.play = view.findViewById(R.id.play);
            viewHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            viewHolder.iv_resend.setOnClickListener(this);
            viewHolder.frame.setOnClickListener(this);
            viewHolder.frame.setOnLongClickListener(this);
            viewHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            view.setTag(viewHolder);
        } else if (type == VIEW_FILE) {
            // File rows also need the progress bar, the download label, and the icon, name and
            // size fields that bindView updates.
            view = LayoutInflater.from(context).inflate(R.layout.file_msg_row, null);
            MsgHolder viewHolder = new MsgHolder();
            viewHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            viewHolder.leftHead = (SimpleDraweeView) view.findViewById(R.id.button1);
            viewHolder.rightHead = (SimpleDraweeView) view.findViewById(R.id.button2);
            viewHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            viewHolder.iv_resend.setOnClickListener(this);
            viewHolder.frame = view.findViewById(R.id.frame);
            viewHolder.frame.setOnClickListener(this);
            viewHolder.frame.setOnLongClickListener(this);
            viewHolder.progressView = (LineProgress) view.findViewById(R.id.progress);
            viewHolder.downloadView = (TextView) view.findViewById(R.id.download);
            viewHolder.fileIconView = (ImageView) view.findViewById(cn.com.quarelor.word.R.id.icon);
            viewHolder.fileNameView = (TextView) view.findViewById(com.facebook.stetho.R.id.title);
            viewHolder.fileSizeView = (TextView) view.findViewById(R.id.subTitle);
            view.setTag(viewHolder);
        } else if(type == VIEW_MERGE){
            // Merged-message rows take clicks and long presses on the frame. bindView fills their
            // two text lines from the split message body.
            view = LayoutInflater.from(context).inflate(R.layout.merge_msg_row, null);
            MsgHolder viewHolder = new MsgHolder();
            viewHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            viewHolder.leftHead = (SimpleDraweeView) view.findViewById(R.id.button1);
            viewHolder.rightHead = (SimpleDraweeView) view.findViewById(R.id.button2);
            viewHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            viewHolder.frame = view.findViewById(R.id.frame);
            viewHolder.frame.setOnClickListener(this);
            viewHolder.frame.setOnLongClickListener(this);

            viewHolder.mergemsgtitle = (TextView)view.findViewById(R.id.mergemsg_title);
            viewHolder.mergemsgbottom = (TextView)view.findViewById(R.id.mergemsg_bottom);

            view.setTag(viewHolder);
        } else {
            // The generic text layout also carries both voice icons, so voice messages reuse it.
            // Long-pressing the text itself opens the same menu as long-pressing the frame.
            view = LayoutInflater.from(context).inflate(R.layout.msg_row, null);
            MsgHolder viewHolder = new MsgHolder();
            viewHolder.mainView = (LinearLayout) view.findViewById(R.id.main);
            viewHolder.leftHead = (SimpleDraweeView) view.findViewById(R.id.button1);
            viewHolder.rightHead = (SimpleDraweeView) view.findViewById(R.id.button2);
            viewHolder.msgView = (TextViewEx) view.findViewById(R.id.msg);
            viewHolder.frame = view.findViewById(R.id.frame);
            viewHolder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            viewHolder.iv_resend.setOnClickListener(this);
            viewHolder.frame.setOnClickListener(this);

            viewHolder.frame.setOnLongClickListener(this);
            viewHolder.msgView.setOnLongClickListener(this);
            viewHolder.voiceFriend = (ImageView) view.findViewById(R.id.msg_friend_voice);
            viewHolder.voiceUser = (ImageView) view.findViewById(R.id.msg_user_voice);
            view.setTag(viewHolder);

        }
        return view;
    }

    /**
     * Shows a single-choice list of links with the first one preselected. Picking an entry
     * dismisses the dialog and sends a VIEW intent for that link, typed as text/html; Cancel only
     * dismisses. An empty list gives a dialog with no entries.
     */
    public void showHttpUrls(final ArrayList<String> lists) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.sel_hyperlink);

        // setSingleChoiceItems needs an array, so the list is copied first. which indexes both the
        // array and the list.
        String[] items = new String[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            items[i] = lists.get(i);
        }
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String url = lists.get(which);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(uri, "text/html");
                getContext().startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    // 长点击消息代理
    @Override
    public boolean onLongClick(View v) {
        // A long press on any wired view opens the message menu. Returning false reports the press
        // to the framework as not consumed.
        toForword(v);
        return false;
    }

    /**
     * Builds a contact card for a person from the employee directory. The person must exist for
     * the current account's cid and vid, and the directory is consulted only when the app version
     * type is 4 or 5. In every other case, and when the directory lookup finds nothing, the result
     * is null. The SMS action treats null as having no phone number.
     */
    public ContactModel getContactModel(String personId) {
        PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", personId, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
        ContactModel contactModel = null;
        if (personPojo == null) {
            contactModel = null;
        } else {
            EmpRow rowItem = null;
            if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
                rowItem = DepartPojo.findEmployeeRow(personPojo.getUname());
            }
            if (rowItem != null) {
                // Directory fields map across by name: mobile1 and mobileshort1 to the two P
                // numbers, mobile3 and mobileshort3 to the telecom pair, mobile2 and mobileshort2
                // to the liantong pair, and the department id into psecgroupname.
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
            }
        }
        return contactModel;
    }

    /**
     * Lets the user pick one of several numbers and opens the SMS composer to it with smsBody
     * pre-filled. The numbers are copied into a final array so the click listener can index them
     * by which.
     */
    private void ChoosenumberDialog(ArrayList<String> numbers, String smsBody) {


        final String[] smsnumber = new String[numbers.size()];
        final String smscontext = smsBody;
        for (int i = 0; i < numbers.size(); i++) {
            smsnumber[i] = numbers.get(i);
        }


        final int flag = 0;
        Dialog picPickDialog = null;
        if (flag == 0) {
            picPickDialog = new TwDialogBuilder(mContext).setItems(smsnumber, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri smstoUri = Uri.parse("smsto:" + smsnumber[which]);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smstoUri);
                    intent.putExtra("sms_body", smscontext);
                    mContext.startActivity(intent);
                }
            }).setTitle(R.string.choose).create();
        }
        picPickDialog.show();
    }


    /**
     * Builds and shows the long-press menu for the message at the pressed view's position tag,
     * which must be an Integer. Shared entries are set up first: an option tied to a customized
     * id, a hidden more-actions entry, a store action and a full-text view. Then one branch per
     * group of message types shows and wires its own buttons and shows the popup. Types outside
     * the listed groups get no menu.
     */
    @Override
    public void toForword(final View v) {
        final int position = (Integer) v.getTag();
        final SimpleMsgItem sendMsg = (SimpleMsgItem) this.getItem(position);
        if (sendMsg != null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            final View popupWindowView = inflater.inflate(R.layout.menu_window, null);
            final PopupWindow popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setAnimationStyle(R.style.popupAnimation);

            // Normally the y offset is minus the view height minus 35dp, which puts the popup's
            // top 35dp above the row's top. The first visible row instead gets a 5dp drop-down
            // offset. Example: a 120px row where 35dp converts to 70px gives -190, so the popup
            // starts 70px above the row.
            int firstPosition = mListView.getFirstVisiblePosition();
            int yPosition;
            if (firstPosition == position)
                yPosition = DisplayUtil.convertDIP2PX(5);
            else
                yPosition = -v.getHeight() - DisplayUtil.convertDIP2PX(35);
            // The delete-and-save option stays hidden unless the customized id equals the literal
            // lyg. Its handler passes the message to deleteandsavetolocal.
            final Button button5 = (Button) popupWindowView.findViewById(R.id.button5);
            button5.setVisibility(View.GONE);
            final LinearLayout l5 = (LinearLayout)popupWindowView.findViewById(R.id.l5);
            l5.setVisibility(View.GONE);

            if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
                button5.setVisibility(View.VISIBLE);
                l5.setVisibility(View.VISIBLE);
            }

            button5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteandsavetolocal(sendMsg);
                    popupWindow.dismiss();
                }
            });

            // Kept hidden here. Its handler posts a StartMoreActionActivityEvent carrying the
            // partner id (speckId in channels, sendTo otherwise), the message id and
            // getCurrentCount.
            Button button6 = (Button) popupWindowView.findViewById(R.id.button6);
            button6.setVisibility(View.GONE);
            button6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pid;
                    if (isChannel)
                        pid = sendMsg.getSpeckId();
                    else
                        pid = sendMsg.getSendTo();
                    EventBus.getDefault().post(new StartMoreActionActivityEvent(isChannel, mChatType, pid, sendMsg.getId(), getCurrentCount()));
                    popupWindow.dismiss();
                }
            });

            // button10 starts hidden, and every branch below keeps it hidden.
            final Button button10 = (Button) popupWindowView.findViewById(R.id.button10);
            button10.setVisibility(View.GONE);
            final Button button9 = (Button) popupWindowView.findViewById(R.id.button9);
            button9.setVisibility(View.VISIBLE);
            // The store action serialises the message into a type-specific string joined by ||:
            // image and face give msg||bigImg, voice gives recordFilePath||msg, video gives
            // msg||videoUrl, file gives fileUri||msg||fileSize, and everything else gives the
            // plain message. Example: a 2048-byte file gives uri||report.pdf||2048. The result
            // goes out in a SetMsgStore request with the current time in milliseconds and the
            // Android terminal type.
            button9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    String messageContent = sendMsg.getMsg();
                    if (getMessageType(sendMsg) == Method.MessageType.MessageType_Image) {
                        ImageMsgItem imageMsgItem = (ImageMsgItem) sendMsg;
                        messageContent = imageMsgItem.getMsg() + "||" + imageMsgItem.getBigImg();
                    } else if (getMessageType(sendMsg) == Method.MessageType.MessageType_Face) {
                        ImageMsgItem imageMsgItem = (ImageMsgItem) sendMsg;
                        messageContent = imageMsgItem.getMsg() + "||" + imageMsgItem.getBigImg();
                    } else if (getMessageType(sendMsg) == Method.MessageType.MessageType_Sound) {
                        RecordMsgItem simpleMsgItem = (RecordMsgItem) sendMsg;
                        messageContent = simpleMsgItem.getRecordFilePath() + "||" + simpleMsgItem.getMsg();
                    } else if (getMessageType(sendMsg) == Method.MessageType.MessageType_MicroVideo) {
                        VideoMsgItem simpleMsgItem = (VideoMsgItem) sendMsg;
                        messageContent = simpleMsgItem.getMsg() + "||" + simpleMsgItem.getVideoUrl();
                    } else if (getMessageType(sendMsg) == Method.MessageType.MessageType_File) {
                        FileMsgItem simpleMsgItem = (FileMsgItem) sendMsg;
                        messageContent = simpleMsgItem.getFileUri() + "||" + simpleMsgItem.getMsg() + "||" + simpleMsgItem.getFileSize();
                    } else if (getMessageType(sendMsg) == Method.MessageType.MessageType_Article) {
                        messageContent = sendMsg.getMsg();
                    }
                    // The name attached is the partner's nickname for received messages and the
                    // speaker's nickname for sent ones.
                    String name = IMCache.getInstance().getNickName(sendMsg.getSendTo());
                    if(sendMsg.getIsSend()){
                        name = IMCache.getInstance().getNickName(sendMsg.getSpeckId());
                    }
                    PushSDK.getInstance().sendData(mContext, SendRequest.SetMsgStore(MyApp.getInstance().getAccount().getUserid(),name, getMessageType(sendMsg), messageContent, String.valueOf(System.currentTimeMillis()), Method.TerminalType.TerminalType_Android));
                }
            });

            // The store row is visible by default; the non-text branches below hide it again.
            popupWindowView.findViewById(R.id.l9).setVisibility(View.VISIBLE);
            // Shows the full message text in a screen-sized popup whose height is set to the
            // display height. Tapping the text closes it, and the small menu is dismissed once the
            // big one is shown.
            popupWindowView.findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PopupWindow fullWindow = new PopupWindow(LayoutInflater.from(getContext()).inflate(R.layout.menu_text, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    fullWindow.setHeight(MyApplication.getDispalyMetrics().heightPixels);
                    fullWindow.setAnimationStyle(R.style.popupAnimation);

                    TextView content = (TextView) fullWindow.getContentView().findViewById(R.id.content);
                    content.setText(sendMsg.getMsg());
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fullWindow.dismiss();
                        }
                    });
                    fullWindow.showAtLocation((View) fullWindow.getContentView().findViewById(R.id.layout), Gravity.CENTER, 0, 0);
                    popupWindow.dismiss();
                }
            });


            // Text and notice messages get copy, forward and the full-text view, plus SMS and
            // recall when the message qualifies.
            if (sendMsg.getType() == MessagePojo.TYPE_TEXT || sendMsg.getType() == MessagePojo.TYPE_NOTICE_TEXT) {//文本情况,转发和取消
                Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
                button1.setVisibility(View.VISIBLE);
                LinearLayout l1 = (LinearLayout) popupWindowView.findViewById(R.id.l1);
                l1.setVisibility(View.VISIBLE);
                Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
                button2.setVisibility(View.VISIBLE);
                LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
                l2.setVisibility(View.VISIBLE);

                // The SMS handler is attached only for the user's own messages sent to someone
                // other than themselves.
                if (sendMsg.getIsSend() && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    Button button3 = (Button) popupWindowView.findViewById(R.id.button3);
                    button3.setVisibility(View.GONE);
                    LinearLayout l3 = (LinearLayout) popupWindowView.findViewById(R.id.l3);
                    l3.setVisibility(View.VISIBLE);
                    button3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            popupWindow.dismiss();

                            // SMS sending depends on the Smssend preference, which reads true when
                            // it was never written. When it is false, a connection-failure toast
                            // is shown instead.
                            SharedPreferences settings = mContext.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                            boolean flag = settings.getBoolean("Smssend", true);
                            if (flag) {
                                ArrayList<String> mnumbers = new ArrayList<String>();
                                if (mnumbers != null && mnumbers.size() > 0) {
                                    mnumbers.clear();
                                }
                                // The numbers come from the chat partner's directory entry:
                                // mobile1, the liantong number and the telecom number, each kept
                                // only when non-empty. No number gives a toast, one number opens
                                // the SMS composer directly, and two or three go through
                                // ChoosenumberDialog.
                                ContactModel contactModel = getContactModel(personId);
                                if (contactModel == null) {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.nonumber), Toast.LENGTH_SHORT).show();
                                } else {
                                    String sendtophonenumber1 = contactModel.getPphonenumber_1().toString();
                                    if (!"".equals(sendtophonenumber1))
                                        mnumbers.add(sendtophonenumber1);

                                    String sendtophonenumber2 = contactModel.getLiantong().toString();
                                    if (!"".equals(sendtophonenumber2))
                                        mnumbers.add(sendtophonenumber2);

                                    String sendtophonenumber3 = contactModel.getEmployeetelecomphone().toString();
                                    if (!"".equals(sendtophonenumber3))
                                        mnumbers.add(sendtophonenumber3);

                                    String smscontext = sendMsg.getMsg().toString();

                                    if (mnumbers.size() == 0) {
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.nonumber), Toast.LENGTH_SHORT).show();
                                    } else if (mnumbers.size() == 1) {
                                        Uri smstoUri = Uri.parse("smsto:" + mnumbers.get(0).toString());
                                        Intent intent = new Intent(Intent.ACTION_SENDTO, smstoUri);
                                        intent.putExtra("sms_body", smscontext);
                                        mContext.startActivity(intent);
                                    } else {
                                        ChoosenumberDialog(mnumbers, smscontext);
                                    }
                                }
                            } else {
                                Toast.makeText(mContext,mContext.getResources().getString(R.string.connect_msgfailed), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // Recall is offered only for the user's own messages to someone else, and only
                // when their age, as DateUtil.getIntervalTime measures it from send time to now,
                // is under 5. The same test guards recall in every branch below.
                if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5 && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
                    button4.setVisibility(View.VISIBLE);
                    LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                    l4.setVisibility(View.VISIBLE);
                    button4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Recall looks up the stored message by local id and the conversation
                            // by user, partner and cid. It maps conversation type 0, 1 or 2 to
                            // user, group or meeting chat (any other value stays user chat), then
                            // sends a recall packet naming the message's server id. Without a
                            // stored message or server id nothing is sent, though the menu still
                            // closes.
                            MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                            ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                            Method.ChatType msgtype = Method.ChatType.User_Chat;
                            if (conversation.getcType() == 0) {
                                msgtype = Method.ChatType.User_Chat;
                            } else if (conversation.getcType() == 1) {
                                msgtype = Method.ChatType.Group_Chat;
                            } else if (conversation.getcType() == 2) {
                                msgtype = Method.ChatType.Meet_Chat;
                            }
                            if (sendMsg.getSendTo() != null && mPojo != null && mPojo.getServerId() != null) {
                                byte[] msgBody = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), mPojo.getServerId(), msgtype);
                                PushSDK.getInstance().sendData(mContext, msgBody);
                            }
                            popupWindow.dismiss();
                        }
                    });
                }
                // Copy puts the raw message text on the clipboard through the text
                // ClipboardManager.
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(sendMsg.getMsg());
                        popupWindow.dismiss();
                    }
                });
                // Forward opens ForwardActivity in forward mode with nothing pre-checked and the
                // message itself as the msg extra. The other branches repeat this handler.
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(mContext, ForwardActivity.class);
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("msg", sendMsg);
                        mContext.startActivity(intent);
                    }
                });
                popupWindowView.findViewById(R.id.button8).setVisibility(View.VISIBLE);
                popupWindowView.findViewById(R.id.l6).setVisibility(View.VISIBLE);
                button10.setVisibility(View.GONE);
                button10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        TTSUtils.getInstance().speak(sendMsg.getMsg());
                    }
                });
                // l10 is hidden so only the rows set up above remain, then the menu is anchored to
                // the pressed view.
                popupWindowView.findViewById(R.id.l10).setVisibility(View.GONE);
                popupWindow.showAsDropDown(v, 0, yPosition);
            } else if (sendMsg.getType() == MessagePojo.TYPE_SOUND || sendMsg.getType() == MessagePojo.TYPE_FILE || sendMsg.getType() == MessagePojo.TYPE_GROUP_FILE) {//文件，录音

                Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
                // For voice and file messages, button1 is relabelled as forward and carries the
                // forward handler, while the store row is hidden.
                button1.setText(R.string.forward_str);
                button1.setVisibility(View.VISIBLE);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(mContext, ForwardActivity.class);
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("msg", sendMsg);
                        mContext.startActivity(intent);

                    }
                });
                popupWindowView.findViewById(R.id.l9).setVisibility(View.GONE);
                Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
                button2.setVisibility(View.VISIBLE);
                LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
                l2.setVisibility(View.GONE);
                LinearLayout l1 = (LinearLayout) popupWindowView.findViewById(R.id.l1);
                l1.setVisibility(View.VISIBLE);
                // button2 is set up as open-with-another-app and then hidden. Its handler expects
                // a FileMsgItem with a local file.
                button2.setText(mContext.getResources().getString(R.string.open_otherapp));
                button2.setVisibility(View.GONE);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        FileMsgItem item = (FileMsgItem) sendMsg;
                        // A missing local file shows a toast. Otherwise a chooser is built from
                        // the first intent that gettargetintent returns, switched to ACTION_SEND
                        // of any type with the file as the stream. The full list from a second
                        // gettargetintent call is offered as initial intents.
                        // ActivityNotFoundException shows the app-not-found toast.
                        if (!new File(item.getLocalFile()).exists()) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.open_otherapp), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent chooserintent = Intent.createChooser(gettargetintent().remove(0), mContext.getResources().getString(R.string.sel_useapp));
                            if (chooserintent != null) {
                                Uri url = Uri.fromFile(new File(item.getLocalFile()));
                                chooserintent.setAction(Intent.ACTION_SEND);
                                chooserintent.setType("*/*");
                                chooserintent.putExtra(Intent.EXTRA_STREAM, url);
                                chooserintent.putExtra(Intent.EXTRA_INITIAL_INTENTS, gettargetintent().toArray(new Parcelable[]{}));
                                try {
                                    mContext.startActivity(chooserintent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.app_notfind), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });

                // Recall for voice and file messages uses the same age and sender test and the
                // same lookup-and-send handler as the text branch.
                if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5 && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
                    button4.setVisibility(View.VISIBLE);
                    LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                    l4.setVisibility(View.VISIBLE);
                    button4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                            ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                            Method.ChatType msgtype = Method.ChatType.User_Chat;
                            if (conversation.getcType() == 0) {
                                msgtype = Method.ChatType.User_Chat;
                            } else if (conversation.getcType() == 1) {
                                msgtype = Method.ChatType.Group_Chat;
                            } else if (conversation.getcType() == 2) {
                                msgtype = Method.ChatType.Meet_Chat;
                            }
                            if (sendMsg.getSendTo() != null && mPojo.getServerId() != null) {
                                byte[] msgBody = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), mPojo.getServerId(), msgtype);
                                PushSDK.getInstance().sendData(mContext, msgBody);
                            }
                            popupWindow.dismiss();
                        }
                    });
                }
                // Voice messages keep the open-with row hidden as well.
                if (sendMsg.getType() == MessagePojo.TYPE_SOUND) {
                    button2.setVisibility(View.GONE);
                    l2.setVisibility(View.GONE);

                }
                popupWindow.showAsDropDown(v, 0, yPosition);

            } else if (sendMsg.getType() == MessagePojo.TYPE_IMAGE || sendMsg.getType() == MessagePojo.TYPE_FACE) {//图片的情况  转发和取消
                // Images and faces get forward, and the store row is hidden.
                Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
                button2.setVisibility(View.VISIBLE);
                LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
                popupWindowView.findViewById(R.id.l9).setVisibility(View.GONE);
                l2.setVisibility(View.VISIBLE);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(mContext, ForwardActivity.class);
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("msg", sendMsg);
                        mContext.startActivity(intent);
                    }
                });
                if (sendMsg.getType() == MessagePojo.TYPE_FACE ||sendMsg.getType() == MessagePojo.TYPE_IMAGE){
                    // Add-to-favourites is hidden here, but its handler is wired: it stores the
                    // image as a favourite emoji for the current user.
                    Button button7 = (Button) popupWindowView.findViewById(R.id.button7);
                    button7.setVisibility(View.GONE);
                    LinearLayout l7 = (LinearLayout)popupWindowView.findViewById(R.id.l7);
                    l7.setVisibility(View.GONE);
                    button10.setVisibility(View.GONE);
                    button7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            if (sendMsg instanceof ImageMsgItem) {
                                final ImageMsgItem imgItem = (ImageMsgItem) sendMsg;
                                // With a local copy, the favourite path is derived from it, and an
                                // existing favourite with exactly that path stops with an
                                // already-exists toast. Otherwise the file is copied there and a
                                // favourite row is saved with key fav##fav, the account's cid as
                                // mid, the thumbnail size and path from createThumbImage, the
                                // current milliseconds as oneid, and a GIF flag taken from the
                                // path. The emoji list is then reloaded and a gridview EmojiEvent
                                // is posted.
                                if (imgItem.getLocalPath() != null) {
                                    String imagePath = imgItem.getLocalPath();
                                    ImageLoaderPro.LocalThumb localThumb = ImageLoaderPro.createThumbImage(imagePath);
                                    String imgPath = FileUtil.favIamgePath(imagePath);
                                    List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                                    for (EmojiFavPojo ef : emojiDatas) {
                                        if (ef.getPath().equals(imgPath)) {
                                            ToastUtil.showMessage(mContext, "表情已经存在");
                                            return;
                                        }
                                    }
                                    ChatEmojiMangeActivity.copyFile(imagePath, imgPath);

                                    EmojiFavPojo efp = new EmojiFavPojo();
                                    efp.setUserid(MyApp.getInstance().getAccount().getUserid());
                                    efp.setKey("fav##fav");
                                    efp.setMid(MyApp.getInstance().getAccount().getCid());
                                    efp.setPath(imgPath);
                                    efp.setThumbwidth(localThumb.w);
                                    efp.setThumbheight(localThumb.h);
                                    efp.setThumbPath(localThumb.thumbPath);
                                    efp.setOneid(System.currentTimeMillis() + "");
                                    efp.setIsGif(imgItem.getLocalPath().contains("gif"));
                                    efp.save();

                                    Smilies.updateImojiList();
                                    EventBus.getDefault().post(new EmojiEvent("gridview"));

                                } else {
                                    // Without a local copy, the file name is the big-image path
                                    // after its first slash, with .gif appended when the path
                                    // contains gif. Example: abc/123 gives 123, and abc/gif9 gives
                                    // gif9.gif. Existing favourites are matched here by substring,
                                    // not equality.
                                    String fileName = imgItem.getBigImg().substring(imgItem.getBigImg().indexOf("/") + 1);
                                    if (imgItem.getBigImg().contains("gif")) {
                                        fileName = imgItem.getBigImg().substring(imgItem.getBigImg().indexOf("/") + 1) + ".gif";
                                    }


                                    List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                                    for (EmojiFavPojo emoji : emojiDatas) {
                                        if (emoji.getPath().contains(fileName)) {
                                            ToastUtil.showMessage(mContext, "表情已经存在");
                                            return;
                                        }
                                    }
                                    // The target lives in the folder from getBasePath2.
                                    // isInsideFolder stops names that resolve outside it, such as
                                    // ones containing ../, and the handler then returns without
                                    // any message.
                                    final File f = new File(FileUtil.getBasePath2(), fileName);
                                    if (!isInsideFolder(new File(String.valueOf(FileUtil.getBasePath2())), f)) {
                                        return;
                                    }
                                    // The background step reuses a file that is already present.
                                    // Otherwise it downloads the big image from the file base URL
                                    // under postdata/ and deletes any partial file on failure.
                                    // Either way it returns f.
                                    ExpandAsyncTask<Object, Void, File> loadTask = new ExpandAsyncTask<Object, Void, File>() {
                                        @Override
                                        protected File doInBackground(Object... params) {
                                            if (f.exists()) {
                                                return f;
                                            }
                                            try {
                                                download(String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", imgItem.getBigImg()), f);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                Logger.e(ex.getMessage());
                                                f.delete();
                                            }
                                            return f;
                                        }

                                        // Back on the main thread, a favourite row is built from
                                        // the file just as in the local branch, except that the
                                        // GIF flag comes from the big-image path. Any exception is
                                        // swallowed, leaving no favourite.
                                        @Override
                                        protected void onPostExecute(File result) {
                                            super.onPostExecute(result);
                                            if (result == null) {
                                                ToastUtil.showMessage(mContext, "表情已经存在");
                                            } else {
                                                try {
                                                    ImageLoaderPro.LocalThumb localThumb = ImageLoaderPro.createThumbImage(f.getAbsolutePath());
                                                    EmojiFavPojo efp = new EmojiFavPojo();
                                                    efp.setUserid(MyApp.getInstance().getAccount().getUserid());
                                                    efp.setKey("fav##fav");
                                                    efp.setMid(MyApp.getInstance().getAccount().getCid());
                                                    efp.setPath(f.getAbsolutePath());
                                                    efp.setThumbwidth(localThumb.w);
                                                    efp.setThumbheight(localThumb.h);
                                                    efp.setThumbPath(localThumb.thumbPath);
                                                    efp.setOneid(System.currentTimeMillis() + "");
                                                    efp.setIsGif(imgItem.getBigImg().contains("gif"));
                                                    efp.save();

                                                    Smilies.updateImojiList();
                                                    EventBus.getDefault().post(new EmojiEvent("gridview"));
                                                } catch (Exception ex) {

                                                }
                                            }
                                        }
                                    };
                                    loadTask.executeExpand();
                                }


                            }
                        }
                    });
                }
                // Recall for images and faces mirrors the text branch.
                if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5 && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
                    button4.setVisibility(View.VISIBLE);
                    LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                    l4.setVisibility(View.VISIBLE);
                    button4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                            ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                            Method.ChatType msgtype = Method.ChatType.User_Chat;
                            if (conversation.getcType() == 0) {
                                msgtype = Method.ChatType.User_Chat;
                            } else if (conversation.getcType() == 1) {
                                msgtype = Method.ChatType.Group_Chat;
                            } else if (conversation.getcType() == 2) {
                                msgtype = Method.ChatType.Meet_Chat;
                            }
                            if (sendMsg.getSendTo() != null && mPojo.getServerId() != null) {
                                byte[] msgBody = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), mPojo.getServerId(), msgtype);
                                PushSDK.getInstance().sendData(mContext, msgBody);
                            }
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindow.showAsDropDown(v, 0, yPosition);
            } else if (sendMsg.getType() == MessagePojo.TYPE_MERGER) {
                // Merged messages have forward wired but hidden, hide the store row, and may offer
                // recall.
                Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
                button1.setText(mContext.getString(R.string.forward));
                button1.setVisibility(View.GONE);
                LinearLayout l1 = (LinearLayout) popupWindowView.findViewById(R.id.l1);
                l1.setVisibility(View.GONE);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(mContext, ForwardActivity.class);
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("msg", sendMsg);
                        mContext.startActivity(intent);
                    }
                });
                if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5 && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
                    button4.setVisibility(View.VISIBLE);
                    LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                    l4.setVisibility(View.VISIBLE);
                    button4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                            ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                            Method.ChatType msgtype = Method.ChatType.User_Chat;
                            if (conversation.getcType() == 0) {
                                msgtype = Method.ChatType.User_Chat;
                            } else if (conversation.getcType() == 1) {
                                msgtype = Method.ChatType.Group_Chat;
                            } else if (conversation.getcType() == 2) {
                                msgtype = Method.ChatType.Meet_Chat;
                            }
                            if (sendMsg.getSendTo() != null && mPojo.getServerId() != null) {
                                byte[] msgBody = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), mPojo.getServerId(), msgtype);
                                PushSDK.getInstance().sendData(mContext, msgBody);
                            }
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindowView.findViewById(R.id.l9).setVisibility(View.GONE);
                popupWindow.showAsDropDown(v, 0, yPosition);
            }else if(sendMsg.getType() == MessagePojo.TYPE_ARTICLE){
                // Articles show the forward button with its row container hidden, hide the store
                // row, and may offer recall.
                Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
                button2.setVisibility(View.VISIBLE);
                LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
                l2.setVisibility(View.GONE);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(mContext, ForwardActivity.class);
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("msg", sendMsg);
                        mContext.startActivity(intent);
                    }
                });
                popupWindowView.findViewById(R.id.l9).setVisibility(View.GONE);
                if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5 && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
                    button4.setVisibility(View.VISIBLE);
                    LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                    l4.setVisibility(View.VISIBLE);
                    button4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                            ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                            Method.ChatType msgtype = Method.ChatType.User_Chat;
                            if (conversation.getcType() == 0) {
                                msgtype = Method.ChatType.User_Chat;
                            } else if (conversation.getcType() == 1) {
                                msgtype = Method.ChatType.Group_Chat;
                            } else if (conversation.getcType() == 2) {
                                msgtype = Method.ChatType.Meet_Chat;
                            }
                            if (sendMsg.getSendTo() != null && mPojo.getServerId() != null) {
                                byte[] msgBody = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), mPojo.getServerId(), msgtype);
                                PushSDK.getInstance().sendData(mContext, msgBody);
                            }
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindow.showAsDropDown(v, 0, yPosition);
            } else if (sendMsg.getType() == MessagePojo.TYPE_VIDEO || sendMsg.getType() == MessagePojo.TYPE_MAP) {//视频和地图 转发和取消
                // Video and map messages share forward and recall. Map messages also narrow the
                // forward button to 170px, hide the store action, and get a hidden
                // add-to-favourites handler.
                Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
                button2.setVisibility(View.VISIBLE);
                if (sendMsg.getType() == MessagePojo.TYPE_MAP) {
                    ViewGroup.LayoutParams layoutParams = button2.getLayoutParams();
                    layoutParams.width = 170;
                    button9.setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.l9).setVisibility(View.GONE);

                    Button button7 = (Button)popupWindowView.findViewById(R.id.button7);
                    button7.setVisibility(View.GONE);
                    LinearLayout l7 = (LinearLayout)popupWindowView.findViewById(R.id.l7);
                    l7.setVisibility(View.GONE);

                    button10.setVisibility(View.GONE);
                    button7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            popupWindow.dismiss();
                            if (sendMsg instanceof MapMsgItem) {
                                final MapMsgItem imgItem = (MapMsgItem) sendMsg;
                                // The favourite file name is the map text after its first slash.
                                // With no slash, indexOf gives -1, so the whole text is used.
                                // Example: 120.1,30.2 stays 120.1,30.2.
                                String fileName = imgItem.getMsg().substring(imgItem.getMsg().indexOf("/")+1);

                                List<EmojiFavPojo> emojiDatas = new Select().from(EmojiFavPojo.class).where("userid=?", MyApp.getInstance().getAccount().getUserid()).execute();
                                for (EmojiFavPojo emoji : emojiDatas) {
                                    if (emoji.getPath().contains(fileName)) {
                                        ToastUtil.showMessage(mContext, "表情已经存在");
                                        return;
                                    }
                                }

                                final File f = new File(FileUtil.getBasePath2(), fileName);
                                if (!isInsideFolder(new File(String.valueOf(FileUtil.getBasePath2())), f)) {
                                    return;
                                }
                                ExpandAsyncTask<Object, Void, File> loadTask = new ExpandAsyncTask<Object, Void, File>() {
                                    @Override
                                    protected File doInBackground(Object... params) {
                                        if (f.exists()) {
                                            return f;
                                        }
                                        try {
                                            // The saved favourite is the static-map image for the
                                            // same marker text and size that bindView displays.
                                            download(String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270", imgItem.getMsg()), f);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Logger.e(ex.getMessage());
                                            f.delete();
                                        }
                                        return f;
                                    }

                                    @Override
                                    protected void onPostExecute(File result) {
                                        super.onPostExecute(result);
                                        if (result == null) {
                                            ToastUtil.showMessage(mContext, "表情已经存在");
                                        } else {
                                            try {
                                                ImageLoaderPro.LocalThumb localThumb = ImageLoaderPro.createThumbImage(f.getAbsolutePath());
                                                EmojiFavPojo efp = new EmojiFavPojo();
                                                efp.setUserid(MyApp.getInstance().getAccount().getUserid());
                                                efp.setKey("fav##fav");
                                                efp.setMid(MyApp.getInstance().getAccount().getCid());
                                                efp.setPath(f.getAbsolutePath());
                                                efp.setThumbwidth(localThumb.w);
                                                efp.setThumbheight(localThumb.h);
                                                efp.setThumbPath(localThumb.thumbPath);
                                                efp.setOneid(System.currentTimeMillis() + "");
                                                // Map images are stored with the GIF flag off.
                                                efp.setIsGif(false);
                                                efp.save();

                                                Smilies.updateImojiList();
                                                EventBus.getDefault().post(new EmojiEvent("gridview"));
                                            } catch (Exception ex) {

                                            }
                                        }
                                    }
                                };
                                loadTask.executeExpand();
                            }
                        }
                    });
                } else {
                    // Video messages show the store button while its row container stays hidden.
                    button9.setVisibility(View.VISIBLE);
                    popupWindowView.findViewById(R.id.l9).setVisibility(View.GONE);
                }

                // The forward row container is hidden for maps and shown for video.
                LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
                if (sendMsg.getType() == MessagePojo.TYPE_MAP) {
                    l2.setVisibility(View.GONE);
                } else {
                    l2.setVisibility(View.VISIBLE);
                }

                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(mContext, ForwardActivity.class);
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("msg", sendMsg);
                        mContext.startActivity(intent);

                    }
                });
                // When recall applies, the forward row is shown for both types. For maps, the
                // forward button's width goes back to -2, which is
                // ViewGroup.LayoutParams.WRAP_CONTENT, and the recall row container stays hidden;
                // video shows it.
                if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5 && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
                    button4.setVisibility(View.VISIBLE);
                    l2.setVisibility(View.VISIBLE);
                    LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);

                    if (sendMsg.getType() == MessagePojo.TYPE_MAP) {
                        ViewGroup.LayoutParams layoutParams = button2.getLayoutParams();
                        layoutParams.width = -2;
                        l4.setVisibility(View.GONE);

                    } else {
                        l4.setVisibility(View.VISIBLE);
                    }

                    button4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                            ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                            Method.ChatType msgtype = Method.ChatType.User_Chat;
                            if (conversation.getcType() == 0) {
                                msgtype = Method.ChatType.User_Chat;
                            } else if (conversation.getcType() == 1) {
                                msgtype = Method.ChatType.Group_Chat;
                            } else if (conversation.getcType() == 2) {
                                msgtype = Method.ChatType.Meet_Chat;
                            }
                            if (sendMsg.getSendTo() != null && mPojo.getServerId() != null) {
                                byte[] msgBody = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(), mPojo.getServerId(), msgtype);
                                PushSDK.getInstance().sendData(mContext, msgBody);
                            }
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindow.showAsDropDown(v, 0, yPosition);

            }
        }
    }

    /**
     * Dispatches taps by view id. Frame taps act on the item at the frame's position tag according
     * to its type. Resend taps ask for confirmation and then resend the item stored in the icon's
     * tag. Other ids do nothing.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.frame:
                final int position = (Integer) v.getTag();
                final SimpleMsgItem simpleItem = (SimpleMsgItem) getItem(position);
                if (simpleItem.getType() == MessagePojo.TYPE_SOUND) {
                    RecordMsgItem item = (RecordMsgItem) simpleItem;
                    ImageView viewNeedChange;
                    AnimationDrawable anim;
                    // Voice playback animates the icon on the sender's side: sent messages use the
                    // user icon with left_voice, and received ones use the friend icon with
                    // right_voice.
                    if (item.getIsSend()) {
                        viewNeedChange = (ImageView) v.findViewById(R.id.msg_user_voice);
                        anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.left_voice);
                    } else {
                        viewNeedChange = (ImageView) v.findViewById(R.id.msg_friend_voice);
                        anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.right_voice);
                    }
                    viewNeedChange.setImageDrawable(anim);

                    // The record path needs at least one slash, and its second segment is the file
                    // name passed to the recorder loader. Example: rec/123.amr gives 123.amr. A
                    // path with no slash returns before playback, with the animation drawable
                    // already set on the icon.
                    String[] s = item.getRecordFilePath().split("/");
                    if (s.length < 2) {
                        return;
                    }
                    MediaPlayService.getInstance().palyRecord(viewNeedChange, anim, item.getIsSend(), recorderLoader.getRecordFile(item.getRecordFilePath().split("/")[1]));

                } else if(simpleItem.getType() == MessagePojo.TYPE_ARTICLE){
                    // Article taps open the url field in WebViewActivity with an action bar and a
                    // fixed title. A body without url does nothing, and bad JSON is printed.
                    try {
                        JSONObject jsonObject = new JSONObject(simpleItem.getMsg());
                        if (!jsonObject.isNull("url")) {
                            String title = jsonObject.getString("url");
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("title","详情");
                            intent.putExtra("actionbar",true);
                            intent.putExtra("url", title);
                            mContext.startActivity(intent);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (simpleItem.getType() == MessagePojo.TYPE_FILE) {
                    FileMsgItem msgItem = (FileMsgItem) simpleItem;
                    if (msgItem.getIsSend()) {
                        // Sent files still marked with the || prefix open straight from the local
                        // path with the marker removed. Otherwise a recorded local file that
                        // exists is opened, with .true files going through TrueActivity; a missing
                        // or unrecorded local file triggers a download.
                        if (msgItem.getFileUri().startsWith("||")) {
                            UtilsHelper.openFile(getContext(), msgItem.getFileName(), new File(msgItem.getFileUri().replaceAll("\\|\\|", "")));
                        }else if (!TextUtils.isEmpty(msgItem.getLocalFile())) {
                            if (new File(msgItem.getLocalFile()).exists()) {
                                if (msgItem.getLocalFile().endsWith(".true")) {
                                    // TrueActivity opens in view mode with type 2, the local path
                                    // as url, empty ids, and an item id made from the MD5 of the
                                    // current time in milliseconds.
                                    Intent intents = new Intent(mContext, TrueActivity.class);

                                    FileObject obj = new FileObject();
                                    obj.setFileTitle(""); // 附件的名称
                                    obj.setMode(10);
                                    intents.putExtra("speakId", "");
                                    intents.putExtra("attaId", "");
                                    intents.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                                    intents.putExtra("fileobj", obj);
                                    intents.putExtra("type", 2);
                                    intents.putExtra("view", true);
                                    intents.putExtra("url",  msgItem.getLocalFile());
                                    intents.putExtra("pdfurl", "");
                                    mContext.startActivity(intents);
                                } else {
                                    UtilsHelper.openFile(getContext(), msgItem.getFileName(), new File(msgItem.getLocalFile()));
                                }
                            } else {
                                beginDownload(msgItem);
                            }
                        } else {
                            beginDownload(msgItem);
                        }
                    } else {
                        // Received files open from the download folder under their file name once
                        // downloaded; otherwise the download starts.
                        if (msgItem.isDownload()) {
                            String fileName = msgItem.getFileName();
                            UtilsHelper.openFile(getContext(), msgItem.getFileName(), new File(FileDownloadManager.getInstance().getBaseFile(), fileName));
                        } else {
                            beginDownload(msgItem);
                        }
                    }
                } else if (simpleItem.getType() == MessagePojo.TYPE_IMAGE || simpleItem.getType() == MessagePojo.TYPE_FACE) {
                    if (simpleItem instanceof ImageMsgItem) {
                        ImageMsgItem imgItem = (ImageMsgItem) simpleItem;
                        // GIFs, judged by the big-image path, open in GifViewActivity, preferring
                        // the local path. The pid extra carries the chat partner.
                        if(imgItem.getBigImg()!=null&&imgItem.getBigImg().contains("gif")){
                            Intent intent2 = new Intent(mContext, GifViewActivity.class);
                            if(!TextUtils.isEmpty(imgItem.getLocalPath()))
                                intent2.putExtra("img", imgItem.getLocalPath());
                            else
                                intent2.putExtra("img",imgItem.getBigImg());
                            intent2.putExtra("pid",personId);
                            mContext.startActivity(intent2);
                        }else {
                            // Other images open a gallery of every image and face in source. Local
                            // paths get the suffix LocalPath appended; the rest use the server
                            // file path. A mixed message containing [ adds one image: the text
                            // between the first [ and the first ] loses its first and last
                            // characters, is split on ||, and part 1 is taken. Example: x[{a||b}]y
                            // gives {a||b}, then a||b, then b.
                            imageList.clear();
                            for (int i = 0; i < source.size(); i++) {
                                MessagePojo messagePojo = source.get(i);
                                if (messagePojo.getMsgType() == MessagePojo.TYPE_IMAGE || messagePojo.getMsgType() == MessagePojo.TYPE_FACE) {
                                    if (messagePojo.getLocalPath() != null) {
                                        imageList.add(messagePojo.getLocalPath() + "LocalPath");
                                    } else {
                                        imageList.add(messagePojo.getFilePath());
                                    }
                                } else if (messagePojo.getMsgType() == MessagePojo.TYPE_MIXED && messagePojo.getContent().contains("[")) {
                                    String getString = messagePojo.getContent().substring(messagePojo.getContent().indexOf("[") + 1, messagePojo.getContent().indexOf("]"));
                                    String imagepath = getString.substring(1, getString.length() - 1);
                                    String[] imgs = imagepath.split("\\|\\|");
                                    imageList.add(imgs[1]);
                                }
                            }
                            Intent intent = new Intent(mContext, ImageViewPagerActivity.class);
                            // The current image is the local path if there is one, else the
                            // message text when there is no big image, else the big image.
                            if (!TextUtils.isEmpty(imgItem.getLocalPath()))
                                intent.putExtra("current", imgItem.getLocalPath());
                            else if (TextUtils.isEmpty(imgItem.getBigImg()))
                                intent.putExtra("current", imgItem.getMsg());
                            else
                                intent.putExtra("current", imgItem.getBigImg());
                            intent.putStringArrayListExtra("bigurl", (ArrayList<String>) imageList);
                            mContext.startActivity(intent);
                        }
                    }
                } else if (simpleItem.getType() == MessagePojo.TYPE_VIDEO) {
                    VideoMsgItem videoItem = (VideoMsgItem) simpleItem;
                    // Video and map taps go to the base class's player and navigation helpers.
                    playActivity(videoItem);
                }else if(simpleItem.getType() == MessagePojo.TYPE_MAP){
                    MapMsgItem mapItem = (MapMsgItem) simpleItem;
                    toNavicateActivity(mapItem);
                }else if (simpleItem.getType() == MessagePojo.TYPE_MERGER && simpleItem instanceof MergeMsgItem){
                    // Merged messages open their details screen with the raw body, the sender, the
                    // speaker and this adapter's chat type.
                    MergeMsgItem mergeItem = (MergeMsgItem) simpleItem;
                    Intent intent = new Intent(mContext, MergedDetailsActivity.class);
                    intent.putExtra("mergedcontent",mergeItem.getMsg());
                    intent.putExtra("mergedsender",mergeItem.getSendTo());
                    intent.putExtra("mergedspeakid",mergeItem.getSpeckId());
                    intent.putExtra("mergedchattype",mChatType);
                    mContext.startActivity(intent);
                }
                break;
            case R.id.iv_resend:
                // The resend icon's tag is the SimpleMsgItem stored by showChatItem or bindView.
                // File messages first get the stored upload flag set. If the in-memory flag was
                // off, it is turned on and the list redrawn, which makes bindView start the
                // upload, and nothing is resent. All other cases go through resendMsg.
                new TwDialogBuilder(mContext)
                        .setTitle(R.string.attention)
                        .setMessage(R.string.resend_tip)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SimpleMsgItem item = (SimpleMsgItem) v.getTag();
                                if (item instanceof FileMsgItem) {
                                    FileMsgItem fileMsg = (FileMsgItem) item;
                                    MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", item.getId()).executeSingle();
                                    if (mPojo != null) {
                                        mPojo.setUploadflag(true);
                                        mPojo.save();
                                    }
                                    //是否需要上传
                                    if (!fileMsg.isUploadFlag()) {
                                        fileMsg.setUploadFlag(true);
                                        notifyDataSetChanged();
                                        return;
                                    }
                                }
                                resendMsg(item);
                            }
                        })
                        .setNegativeButton(R.string.soft_update_cancel, null)
                        .create().show();
                break;

        }

    }

    /** Copies the body at url into f; a failure partway through throws, leaving f for the caller to delete. */
    private static void download(String url, File f) throws IOException {
        // Connect and read timeouts are 30 seconds each. Redirects are followed, though
        // HttpURLConnection does not follow a redirect that switches between http and https.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        // getInputStream throws for HTTP error responses, so a server error reaches the caller as
        // an IOException.
        InputStream is = conn.getInputStream();
        // The nested finally blocks close the file stream first, then the response stream, then
        // release the connection, and each runs even when the copy throws.
        try {
            OutputStream os = new FileOutputStream(f);
            try {
                FileUtil.copyStreamOrThrow(is, os);
            } finally {
                os.close();
            }
        } finally {
            is.close();
            conn.disconnect();
        }
    }

    /**
     * Checks that file resolves inside base. Both paths are canonicalised so that ../ parts and
     * links are resolved, and base gets a trailing separator so a sibling with a longer name does
     * not pass. Example: base /data/e and file /data/e2/x give the prefix /data/e/, which
     * /data/e2/x does not start with. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts downloading a file message. The list is redrawn first, then a pooled background task
     * probes the file URI. Any response other than 200 marks the URI expired on the UI thread,
     * redraws and shows a toast; an exception during the probe ends the attempt silently. A good
     * probe hands the item to the download manager under the 0 suffix and redraws after 500ms. The
     * expired path requires mContext to be an Activity.
     */
    private void beginDownload(final FileMsgItem msgItem) {
        notifyDataSetChanged();
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(msgItem.getFileUri()).openConnection();
                    int code = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) { // 评估文件是否过期
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hashMap.put(msgItem.getFileUri(), true);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.file_expired), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                msgItem.setNeedTip(true);
                // The download itself runs in the manager; progress and completion come back
                // through setProgress and downloadSuccess.
                FileDownloadManager.getInstance().toDownload(msgItem, "0");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 500);
            }
        });
    }

    // 发送下载成功消息
    private void sendDownloadSuccessMsg(String fileName, String target) {
        // Tells the sender that a file was downloaded by sending a tip message. A target equal to
        // the user's own id gets a device message from Android to PC; anyone else gets a user
        // message. The font values are fixed.
        PersonModel account = MyApp.getInstance().getAccount();
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = mContext.getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 7237230;
        String sendMsg = mContext.getResources().getString(R.string.download_files)+"[" + fileName + "]"+ mContext.getResources().getString(R.string.success)+"!";
        // A fresh time-based id names the tip both in the packet and in the locally saved copy.
        String msgID = TimeBasedUUIDGenerator.generateId();
        if (target.equals(account.getUserid())) {
            successMsgBody = SendRequest.UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                    account.getName(), Method.MessageType.MessageType_Tip, sendMsg, fontInfo, msgID);
        } else {
            successMsgBody = RequestTCPMessage.UserMessage2(target, account.getUserid(), account.getName(),
                    Method.MessageType.MessageType_Tip, sendMsg, fontInfo, msgID);
        }
        // When the stored flag is false, the tip is saved locally and announced with an
        // im_receive_msg broadcast carrying its row id. If the conversation exists, the tip
        // becomes its last message and a refresh broadcast follows. The packet is then sent in the
        // background.
        if (!nks.getBoolean("ISUPDATEISUPDATEISUPDATE")) {
            long messageID = MessagePojo.saveTipMessage(sendMsg, target, msgID);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageID);
            getContext().sendBroadcast(intent);

            ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), target, MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (conversation != null) {
                conversation.setLastMsg(sendMsg);
                conversation.update(true, target);
                Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                getContext().sendBroadcast(intent2);
            }
            // The field is copied into a final local so that a later call overwriting
            // successMsgBody cannot change what this task sends.
            final byte[] body = successMsgBody;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(mContext, body);
                }
            });
        }
    }

    /**
     * Resends a failed message using the body and server id stored with it, so the receiver gets
     * the same message id again. The item type maps to a protocol message type, and any type not
     * listed, including maps and notice text, is sent as image. The item is marked successful and
     * redrawn before sending. The packet is tracked and sent in the background, and the stored row
     * is then marked successful.
     */
    private void resendMsg(final SimpleMsgItem item) {
        PersonPojo target = new Select().from(PersonPojo.class).where("pid = ? and vid=? and cid=?", item.getSendTo(), MyApp.getInstance().getAccount().getVid(), MyApp.getInstance().getAccount().getCid()).executeSingle();

        PersonModel account = MyApp.getInstance().getAccount();
        final MessagePojo message = new Select().from(MessagePojo.class).where("Id = ? and cid = ?", item.getId(), MyApp.getInstance().getAccount().getCid()).executeSingle();
        Method.MessageType messageType;
        if (item.getType() == MessagePojo.TYPE_TEXT) {
            messageType = Method.MessageType.MessageType_Text;
        } else if (item.getType() == MessagePojo.TYPE_SOUND) {//声音
            messageType = Method.MessageType.MessageType_Sound;
        } else if (item.getType() == MessagePojo.TYPE_FILE) {
            messageType = Method.MessageType.MessageType_File;
        } else if (item.getType() == MessagePojo.TYPE_FACE) {
            messageType = Method.MessageType.MessageType_Face;
        } else if (item.getType() == MessagePojo.TYPE_VIDEO) {
            messageType = Method.MessageType.MessageType_MicroVideo;
        } else if (item.getType() == MessagePojo.TYPE_ARTICLE) {
            messageType = Method.MessageType.MessageType_Article;
        } else {
            messageType = Method.MessageType.MessageType_Image;
        }

        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        // Messages to the user's own id go as device messages from Android to PC; all others go as
        // user messages to the partner.
        if (item.getSendTo().equals(account.getUserid())) {
            msgBody = SendRequest.UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                    account.getName(), messageType, message.getSendBody(), fontInfo, message.getServerId());
        } else {
            msgBody = RequestTCPMessage.UserMessage2(item.getSendTo(), account.getUserid(), account.getName(), messageType, message.getSendBody(), fontInfo, message.getServerId());
        }
        item.setSuccess(true);
        notifyDataSetChanged();
        // A packet of length 0 or 1 counts as not built, so nothing is tracked or sent, although
        // the item already shows as successful.
        if (msgBody != null && msgBody.length > 1) {
            MessageTracker.getInstance().trackMsg(message.getServerId(), message.getCreateTime(), MessageTracker.TYPE_CHAT);
            final byte[] body = msgBody;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(mContext, body);
                    message.setSuccess(true);
                    message.save();
                }
            });
        }
    }

    /**
     * Runs when the manager finishes a download. The item is first marked downloaded under the 0
     * suffix. Then, on the main thread, a file received from someone other than the user triggers
     * the success tip to its sender, the local path is recorded, the file is opened (.true via
     * TrueActivity, others via openFile), and the list is redrawn.
     */
    @Override
    public void downloadSuccess(final FileMsgItem item) {
        FileDownloadManager.getInstance().setHadDownload(item, "0");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!item.getIsSend() && !item.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    sendDownloadSuccessMsg(item.getFileName(), item.getSendTo());
                }
                String fileName = item.getFileName();

                final File file = new File(FileDownloadManager.getInstance().getBaseFile(), fileName);
                item.setLocalFile(file.getAbsolutePath());
                if (item.getLocalFile().endsWith(".true")) {
                    Intent intents = new Intent(mContext, TrueActivity.class);

                    FileObject obj = new FileObject();
                    obj.setFileTitle(""); // 附件的名称
                    obj.setMode(10);
                    intents.putExtra("speakId", "");
                    intents.putExtra("attaId", "");
                    intents.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                    intents.putExtra("fileobj", obj);
                    intents.putExtra("type", 2);
                    intents.putExtra("view", true);
                    intents.putExtra("url", item.getLocalFile());
                    intents.putExtra("pdfurl", "");
                    mContext.startActivity(intents);
                } else {
                    UtilsHelper.openFile(getContext(), item.getFileName(), file);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void downloadFail(final FileMsgItem item) {
    }

    /**
     * Progress goes to the manager on the main thread under the key createTime plus 0, matching
     * the 0 suffix used for display and download. Example: createTime 42 gives the key 420.
     */
    @Override
    public void setProgress(final FileMsgItem item, final long progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileDownloadManager.getInstance().setProgress(item.getCreateTime() + "0", progress);
            }
        });
    }

    /**
     * Upload progress is forwarded to the manager at once, on whichever thread delivers it.
     */
    @Override
    public void uploadProgress(final FileMsgItem fileItem, long loading, long totle) {
        FileUploadManager.getInstance().updateProgress(fileItem, loading, totle);
    }

    /**
     * Upload completion is applied and the list redrawn on the main thread.
     */
    @Override
    public void uploadSuccess(final FileMsgItem item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileUploadManager.getInstance().uploadSuccess(item);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void uploadFail(final FileMsgItem item) {
        FileUploadManager.getInstance().uploadFail(item);
    }

    /**
     * Only the download registration is removed here.
     */
    @Override
    public void onDestory() {
        FileDownloadManager.getInstance().removeListener(this);
    }

    /**
     * Completes an upload. The item is marked sent and uploaded, with download state 2. response
     * must split on || into at least two parts, the first being the server path. The local file,
     * with the || marker removed, is copied into files under its name, and the URI becomes the
     * file base URL plus postdata/ and that path. The stored row keeps the path and the whole
     * response as its send body, and a file message is built with the stored server id. Example:
     * abc/1||a.pdf gives postdata/abc/1.
     */
    @Override
    public void uploadEnd(FileMsgItem fileMsgItem, String response) {
        fileMsgItem.setSuccess(true);
        fileMsgItem.setUploadFlag(true);
        fileMsgItem.setDownload(2);
        MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", fileMsgItem.getId()).executeSingle();
        if (mPojo != null) {
            String[] msgs = response.split("\\|\\|");
            if (msgs.length > 1) {
                FileUtil.copyFile(fileMsgItem.getLocalFile().replaceAll("\\|\\|", ""),"files",fileMsgItem.getFileName());
                String sendBody = response;
                String uri = MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", msgs[0]);
                mPojo.setFilePath(msgs[0]);
                fileMsgItem.setFileUri(uri);
                mPojo.setSendBody(sendBody);
                mPojo.save();
                String content = "[" + mContext.getResources().getString(R.string.file_info) + "]";
                Method.FontInfo fontInfo = new Method.FontInfo();
                fontInfo.szFontType = "";
                fontInfo.fontColor = 0;
                PersonModel account = MyApp.getInstance().getAccount();
                byte[] msgBody;
                if (fileMsgItem.getSendTo().equals(account.getUserid())) {
                    msgBody = SendRequest.UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                            account.getName(), Method.MessageType.MessageType_File, sendBody, fontInfo, mPojo.getServerId());
                } else {
                    msgBody = RequestTCPMessage.UserMessage2(fileMsgItem.getSendTo(), account.getUserid(), account.getName(), Method.MessageType.MessageType_File, sendBody, fontInfo, mPojo.getServerId());
                }
                // The conversation list is told about the new file message, with the file_info
                // text in brackets, before the packet goes out in the background.
                EventBus.getDefault().post(new RefreshConverEvent(msgBody, fileMsgItem.getSendTo(), content, 0));


                if (msgBody != null && msgBody.length > 1) {
                    byte[] finalMsgBody = msgBody;
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(MyApp.getContext(), finalMsgBody);
                        }
                    });
                }
                // Tracking uses the stored server id and creation time, as resendMsg does.
                MessageTracker.getInstance().trackMsg(mPojo.getServerId(), mPojo.getCreateTime(), MessageTracker.TYPE_CHAT);

            }
        }
        // A redraw follows after 200ms whether or not the response was usable.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 200);
    }


    /**
     * Maps message types to protocol types for the store action in toForword. Text and notice
     * share the text type, file and group file share the file type, and map, face and any unlisted
     * type are sent as image.
     */
    @Override
    public Method.MessageType getMessageType(SimpleMsgItem msgItem) {
        Method.MessageType messageType;
        if (msgItem.getType() == MessagePojo.TYPE_TEXT || msgItem.getType() == MessagePojo.TYPE_NOTICE_TEXT) {
            messageType = Method.MessageType.MessageType_Text;
        } else if (msgItem.getType() == MessagePojo.TYPE_SOUND) {//声音
            messageType = Method.MessageType.MessageType_Sound;
        } else if (msgItem.getType() == MessagePojo.TYPE_FILE || msgItem.getType() == MessagePojo.TYPE_GROUP_FILE) {
            messageType = Method.MessageType.MessageType_File;
        } else if (msgItem.getType() == MessagePojo.TYPE_MAP){
            messageType = Method.MessageType.MessageType_Image;
        } else if (msgItem.getType() == MessagePojo.TYPE_FACE) {
            messageType = Method.MessageType.MessageType_Image;
        } else if (msgItem.getType() == MessagePojo.TYPE_VIDEO){
            messageType = Method.MessageType.MessageType_MicroVideo;
        } else if (msgItem.getType() == MessagePojo.TYPE_MERGER){
            messageType = Method.MessageType.MessageType_Merger;
        } else if (msgItem.getType() == MessagePojo.TYPE_ARTICLE){
            messageType = Method.MessageType.MessageType_Article;
        } else {
            messageType = Method.MessageType.MessageType_Image;
        }
        return messageType;
    }

}
