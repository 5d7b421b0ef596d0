/*
 * Shows chat messages in a list with a checkbox beside each row, so messages can be picked, while
 * rows can still be opened, played, downloaded or resent. newView inflates a layout for each view
 * type and stores a MsgHolder of its widgets as the view's tag; bindView reads that holder back,
 * fills it, and calls showChatItem or showChatItem2 to place the bubble left or right and load
 * avatars. Checked state is kept in the static isCheckMap keyed by list position, written by
 * configCheckMap and read during binding. The constructor registers the adapter with the download
 * and upload manager singletons, and several of their callbacks post to mHandler before refreshing
 * the list. beginDownload, resendMsg, sendDownloadSuccessMsg and uploadEnd do their network sends
 * or checks on the app's executor service.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.GifViewActivity;
import cn.com.quarelor.ldbook.ImageViewPagerActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.loader.FileUploadListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.loader.VideoLoaderPro;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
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
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so the download and upload managers can report progress and
 * completion back to this adapter. Row data lives in the base class's dataList, and the matching
 * stored messages are in source.
 */
public class ChooseMoreAdapter extends BaseChatAdapter implements FileDownloadListener, FileUploadListener {

    /**
     * Checked state per list position. The map is static, so all instances share it, and every
     * constructor replaces it with an empty map. A position that is missing is treated as
     * unchecked and is filled with false when it is bound.
     */
    public static HashMap<Integer, Boolean> isCheckMap;
    /**
     * Reads a stored boolean flag that decides whether sendDownloadSuccessMsg saves, broadcasts
     * and sends its tip or only builds it.
     */
    NameKeyStorage nks = new NameKeyStorage();
    /**
     * Rebuilt on every tap on a non-GIF image from all messages in source, then passed to the
     * image pager as its list of pages.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Most recent tip body built by sendDownloadSuccessMsg; the worker thread sends a local copy
     * taken when the task is queued.
     */
    byte[] successMsgBody = null;
    /**
     * Most recent body built by resendMsg; it is copied into a final local before the send is
     * queued.
     */
    byte[] msgBody = null;
    private long checkid;
    private long size;
    /**
     * File uris whose availability check in beginDownload did not return HTTP 200, mapped to true.
     * bindView shows those rows as expired. Entries are only ever added, so a uri stays expired
     * for the life of this adapter.
     */
    private Map<String, Boolean> hashMap;
    private HashMap<Integer, View> mView;
    private HashMap<Integer, Integer> visiblecheck;

    /**
     * Resets the shared checkbox map, so checks made under a previous adapter are gone. Then
     * registers this instance with both manager singletons so their file callbacks reach it.
     */
    public ChooseMoreAdapter(Context ctx, List<MessagePojo> rows, String personId, long checkid, Boolean ischannel, long deletelistSize) {
        super(ctx, rows, personId);
        this.isChannel = ischannel;
        this.checkid = checkid;
        this.size = deletelistSize;
        hashMap = new HashMap<>();
        mView = new HashMap<>();
        visiblecheck = new HashMap<>();
        isCheckMap = new HashMap<>();
        FileDownloadManager.getInstance().setListener(ChooseMoreAdapter.this);
        FileUploadManager.getInstance().setListener(ChooseMoreAdapter.this);
    }

    /**
     * Records the checkbox state for a position, which takes effect the next time that row is
     * bound. For image, map and video rows, the state is only reapplied once the frame's tag no
     * longer matches the position.
     */
    @Override
    public void configCheckMap(int position, Boolean visiblecheck) {
        isCheckMap.put(position, visiblecheck);
    }

    /**
     * Widget cache stored as the tag of each inflated row. Which fields are set depends on the
     * branch taken in newView, so the fields for other layouts stay null in that holder.
     */
    public static class MsgHolder {
        TextViewEx msgView;
        TextView titleView;
        TextView nameView;
        SimpleDraweeView imgView;
        View play;
        LineProgress progressView;
        TextView downloadView;
        ImageView fileIconView;
        TextView fileNameView;
        TextView fileSizeView;
        View frame;
        ImageView rightHead, iv_resend;
        ImageView leftHead;
        LinearLayout mainView, main;
        public List<Long> deleteitems;
        public CheckBox checkview;
        ImageView voiceUser;
        ImageView voiceFriend;
        TextView mergemsgtitle;
        TextView mergemsgbottom;

        TextView qdusername;
        TextView qddd;
        TextView qdtime;
        TextView qdbz;
        TextView fjdesc;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The view type decides which holder fields newView filled in, so each branch touches only
        // the widgets its layout provides.
        int type = getItemViewType(position);
        MsgHolder holder = (MsgHolder) view.getTag();
        if (type == VIEW_HEADER) {
            ItemRow row = getItem(position);
            // Header rows show the group's time text; a null item leaves the recycled view's text
            // unchanged.
            if (row == null)
                return;
            holder.titleView.setText(row.getTime());
        } else if (type == VIEW_TIP) {
            SimpleMsgItem row = (SimpleMsgItem) getItem(position);
            holder.titleView.setText(row.getMsg());
        } else if (type == VIEW_IMAGE || type == VIEW_FACE) {
            // Image and face rows are refilled only when the frame's tag differs from this
            // position. Redrawing the same row therefore skips reloading the picture, while a view
            // recycled from another position fails the check and is refilled.
            if ((holder.frame.getTag() == null) || ((holder.frame.getTag() != null) && (((Integer) holder.frame.getTag()).intValue() != position))) {
                ImageMsgItem imgItem = (ImageMsgItem) getItem(position);

                holder.frame.setTag(position);
                showChatItem(imgItem.getIsSend(), holder, imgItem, type);

                // A position never set through configCheckMap starts unchecked, and the false is
                // stored so later binds find it.
                if (isCheckMap.get(position) == null) {
                    isCheckMap.put(position, false);
                }
                holder.checkview.setChecked(isCheckMap.get(position));
                // Clearing the old drawable first keeps a recycled view from briefly showing
                // another message's picture while the loader fetches this one.
                holder.imgView.setImageDrawable(null);
                ImageLoaderPro.getInstance().displayChatImg(imgItem, holder.imgView, "", 0);
            }
        } else if (type == VIEW_MAP) {
            if ((holder.frame.getTag() == null) || ((holder.frame.getTag() != null) && (((Integer) holder.frame.getTag()).intValue() != position))) {
                MapMsgItem mapItem = (MapMsgItem) getItem(position);
                holder.frame.setTag(position);
                if (isCheckMap.get(position) == null) {
                    isCheckMap.put(position, false);
                }
                holder.checkview.setChecked(isCheckMap.get(position));
                holder.imgView.setImageDrawable(null);

                // The message text is inserted as the marker location of a static map request at
                // zoom 17 and 450 by 270 pixels; the loader puts the result into imgView.
                MapLoaderPro.getInstance().displayChatMap(String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270", mapItem.getMsg()), holder.imgView);

                showChatItem(mapItem.getIsSend(), holder, mapItem, type);

            }
        } else if (type == VIEW_VIDEO) {
            if ((holder.frame.getTag() == null) || ((holder.frame.getTag() != null) && (((Integer) holder.frame.getTag()).intValue() != position))) {
                VideoMsgItem videoItem = (VideoMsgItem) getItem(position);
                holder.frame.setTag(position);
                if (isCheckMap.get(position) == null) {
                    isCheckMap.put(position, false);
                }
                holder.checkview.setChecked(isCheckMap.get(position));
                holder.imgView.setImageDrawable(null);

                VideoLoaderPro.getInstance().displayChatVedio(videoItem, holder.imgView, "", 0);
                showChatItem(videoItem.getIsSend(), holder, videoItem, type);
            }
        } else if (type == VIEW_FILE) {
            // File rows skip the tag check and are refilled on every bind, so progress, colors and
            // status text follow each notifyDataSetChanged.
            FileMsgItem sendMsg = (FileMsgItem) getItem(position);
            holder.frame.setTag(position);
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.checkview.setChecked(isCheckMap.get(position));
            showChatItem(sendMsg.getIsSend(), holder, sendMsg, type);
            holder.fileIconView.setImageResource(FileUtil.getFileDrawable(sendMsg.getFileName()));
            holder.fileNameView.setText(sendMsg.getMsg());
            holder.fileSizeView.setText(FileUtil.getFileLengthString(sendMsg.getFileSize()));
            holder.progressView.setTotalSize(sendMsg.getFileSize());
            // A uri starting with "||" marks a local file that is still being uploaded
            if (sendMsg.getIsSend() && sendMsg.getFileUri().startsWith("||")) {
                // When uploadFlag is set, the upload is handed to the upload manager with this
                // row's progress bar. Otherwise the resend icon is shown, with the item as its
                // tag, so onClick can restart the upload.
                if (sendMsg.isUploadFlag()) {
                    holder.iv_resend.setVisibility(View.GONE);
                    FileUploadManager.getInstance().uploadFile(sendMsg, holder.progressView);
                } else {
                    holder.iv_resend.setVisibility(View.VISIBLE);
                    holder.iv_resend.setTag(sendMsg);
                    holder.progressView.setVisibility(View.INVISIBLE);
                }
                // While uploading, the download label is hidden and the name and size are drawn in
                // white on the sent bubble.
                holder.downloadView.setVisibility(View.GONE);
                holder.fileNameView.setTextColor
                        (getContext().getResources().getColor(R.color.white));
                holder.fileSizeView.setTextColor
                        (getContext().getResources().getColor(R.color.white));
            } else {
                holder.downloadView.setVisibility(View.VISIBLE);
                // A uri that failed the check in beginDownload shows the expired label in gray,
                // and no progress bar is drawn.
                if (hashMap.containsKey(sendMsg.getFileUri())) {
                    holder.downloadView.setText(R.string.expired);
                    holder.progressView.setVisibility(View.INVISIBLE);
                    holder.downloadView.setTextColor
                            (ContextCompat.getColor(getContext(), R.color.gray));
                } else {
                    if (sendMsg.getIsSend()) {
                        holder.downloadView.setTextColor
                                (ContextCompat.getColor(getContext(), R.color.white));
                        holder.fileNameView.setTextColor
                                (ContextCompat.getColor(getContext(), R.color.white));
                        holder.fileSizeView.setTextColor
                                (ContextCompat.getColor(getContext(), R.color.white));
                        // A sent file with no local copy on disk is handed to the download
                        // manager, with tag "0", to show its state. Once the local file exists,
                        // the progress bar is hidden and only the sent label remains.
                        if (TextUtils.isEmpty(sendMsg.getLocalFile())
                                || !new File(sendMsg.getLocalFile()).exists()) {
                            holder.progressView.setVisibility(View.VISIBLE);
                            FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, sendMsg, "0");
                        } else {
                            holder.progressView.setVisibility(View.INVISIBLE);
                        }
                        holder.downloadView.setText(R.string.sended);

                    } else {
                        holder.fileSizeView.setTextColor
                                (ContextCompat.getColor(getContext(), R.color.gray));
                        holder.downloadView.setTextColor
                                (ContextCompat.getColor(getContext(), R.color.color_file_button));
                        holder.fileNameView.setTextColor
                                (ContextCompat.getColor(getContext(), R.color.person_name));
                        holder.progressView.setVisibility(View.VISIBLE);
                        // Received files always go through the download manager, which updates
                        // this row's progress bar and label for the item.
                        FileDownloadManager.getInstance().display(holder.progressView, holder.downloadView, sendMsg, "0");
                    }
                }
            }
        } else if (type == VIEW_MERGE) {
            MergeMsgItem sendMsg = (MergeMsgItem) getItem(position);
            holder.frame.setTag(position);
            showChatItem(sendMsg.getIsSend(), holder, sendMsg, type);
            // The merged message text is split on "||". At least three parts are needed: part 0 is
            // the title and part 2 is a ";"-separated list of message ids. For example,
            // "T||x||a;b;c" shows title "T" and a count of 3. With fewer parts both texts are
            // cleared.
            String[] contents = sendMsg.getMsg().split("\\|\\|");
            if (contents != null && contents.length > 2) {
                holder.mergemsgtitle.setTextColor
                        (ContextCompat.getColor(getContext(), R.color.black));
                holder.mergemsgbottom.setTextColor
                        (ContextCompat.getColor(getContext(), R.color.black));
                String msgids = contents[2];
                String[] msgidsarrays = msgids.split(";");
                String title2 = mContext.getResources().getString(R.string.look) + msgidsarrays.length + mContext.getResources().getString(R.string.forward_msg);
                holder.mergemsgtitle.setText(contents[0]);
                holder.mergemsgbottom.setText(title2);
            } else {
                holder.mergemsgtitle.setText("");
                holder.mergemsgbottom.setText("");
            }
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.checkview.setChecked(isCheckMap.get(position));
        } else if (type == VIEW_PACKET) {         // 红包模块
            // Red packet rows show only the text after the first marker. Without the marker the
            // title is empty; for example, "a#!@$#Ann" shows "Ann".
            String namestr = "";
            SimpleMsgItem row = (SimpleMsgItem) getItem(position);
            if (row.getMsg().contains("#!@$#")) {
                namestr =
                        row.getMsg().substring(row.getMsg().indexOf("#!@$#") + "#!@$#".length(), row.getMsg().length());
            }
            holder.titleView.setText(namestr);
            // Packet rows align through holder.main rather than mainView. The red background set
            // next replaces the bubble background that showChatItem2 chose.
            showChatItem2(row.getIsSend(), holder, row);
            if (row.getIsSend()) {
                holder.frame.setBackgroundResource(R.drawable.redbg_right);
            } else {
                holder.frame.setBackgroundResource(R.drawable.redbg_left);
            }
            holder.frame.setTag(position);
        } else if (type == VIEW_PACKET_TIP) {
            String namestr = "";
            SimpleMsgItem row = (SimpleMsgItem) getItem(position);
            holder.titleView.setTag(position);
            // Packet tip rows take their text the same way as packet rows: whatever follows the
            // first marker, or an empty title when it is absent.
            if (row.getMsg().contains("#!@$#")) {
                namestr =
                        row.getMsg().substring(row.getMsg().indexOf("#!@$#") + "#!@$#".length(),
                                row.getMsg().length());
            }
            holder.titleView.setText(namestr);
        } else if (type == VIEW_SIGN_LOCATION_TIP) {
            if ((holder.frame.getTag() == null) || ((holder.frame.getTag() != null) && (((Integer) holder.frame.getTag()).intValue() != position))) {
                SimpleMsgItem mapItem = (SimpleMsgItem) getItem(position);
                holder.frame.setTag(position);
                holder.imgView.setImageDrawable(null);

                // Only sent sign rows that failed show the resend icon, tagged with the item for
                // onClick.
                if (mapItem.getIsSend()) {
                    if (mapItem.isSuccess()) {
                        holder.iv_resend.setVisibility(View.GONE);
                    } else {
                        holder.iv_resend.setVisibility(View.VISIBLE);
                        holder.iv_resend.setTag(mapItem);
                    }
                } else {
                    holder.iv_resend.setVisibility(View.GONE);
                }
                try {
                    // The message is a JSON object. Its longitude and latitude become the map
                    // marker as "lng,lat", drawn at zoom 14 and 360 by 195 pixels.
                    JSONObject jsonObject = new JSONObject(mapItem.getMsg());
                    MapLoaderPro.getInstance().displayChatMap(String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=14&size=360*195", jsonObject.getString("longitude") + "," + jsonObject.getString("latitude")), holder.imgView);
                    if (mapItem.getIsSend()) {
                        // Own sign-ins show the account name. Others use senderName when it is not
                        // empty, and rName otherwise.
                        holder.qdusername.setText(MyApp.getInstance().getAccount().getName() + " ");
                    } else {
                        if (mapItem.getSenderName() != null && !TextUtils.isEmpty(mapItem.getSenderName())) {
                            holder.qdusername.setText(mapItem.getSenderName() + " ");
                        } else {
                            holder.qdusername.setText(mapItem.getrName());
                        }
                    }
                    holder.qddd.setText("\u5728" + jsonObject.getString("location") + "\u7b7e\u5230");
                    holder.qdbz.setText(jsonObject.getString("remark"));
                    holder.qdtime.setText(jsonObject.getString("time"));
                    // The files field is itself a JSON array stored as a string, and the
                    // attachment count shown is its length; for example, "[\"a\",\"b\"]" gives 2.
                    holder.fjdesc.setText(new JSONArray(jsonObject.getString("files")).length() + "\u4e2a\u9644\u4ef6");
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.qddd.setText("");
                    holder.qdbz.setText("");
                    holder.qdtime.setText("");
                    holder.fjdesc.setText("");
                }
                // Runs after the try block, so the bubble placement and avatars are applied
                // whether or not parsing succeeded.
                showChatItem(mapItem.getIsSend(), holder, mapItem, type);
            }
        } else {
            // All remaining types, text and voice included, use the plain text layout and are
            // refilled on every bind without a tag check.
            SimpleMsgItem sendMsg = (SimpleMsgItem) getItem(position);
            holder.frame.setTag(position);

            if (type == VIEW_RECORD) {
                // Voice rows load the recording into voiceUser, and only one of the two voice
                // icons is visible, chosen by direction; other text rows hide both.
                recorderLoader.loadRecord(((RecordMsgItem) sendMsg).getRecordFilePath(), holder.voiceUser, sendMsg.getSendTo());
                if (sendMsg.getIsSend()) {
                    holder.voiceUser.setVisibility(View.VISIBLE);
                    holder.voiceFriend.setVisibility(View.GONE);
                } else {
                    holder.voiceUser.setVisibility(View.GONE);
                    holder.voiceFriend.setVisibility(View.VISIBLE);
                }
            } else {
                holder.voiceUser.setVisibility(View.GONE);
                holder.voiceFriend.setVisibility(View.GONE);
            }
            showChatItem(sendMsg.getIsSend(), holder, sendMsg, type);

            holder.msgView.setGifText(sendMsg.getMsg());
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.checkview.setChecked(isCheckMap.get(position));
        }

    }

    //设置消息左右界面样式
    private void showChatItem(boolean isSend, MsgHolder holder, SimpleMsgItem row, int type) {
        // Sent rows go on the right with the account's avatar, falling back to a default icon when
        // none is set. When the recipient is the account's own user id, a fixed device avatar is
        // shown instead.
        if (isSend) {
            holder.leftHead.setVisibility(View.INVISIBLE);
            holder.rightHead.setVisibility(View.VISIBLE);
            if (row.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.my_phone, holder.rightHead);
            } else {
                if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                    AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.rightHead);
                } else {
                    AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
                }
            }
            holder.nameView.setText("");
            holder.mainView.setGravity(Gravity.RIGHT);
            // Media types share an image-frame background, sign rows have their own, and every
            // other type gets the common bubble; received rows follow the same split with
            // left-side drawables.
            if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_VIDEO || type == VIEW_FACE) {
                holder.frame.setBackgroundResource(R.drawable.img_left_over);
            } else if (type == VIEW_SIGN_LOCATION_TIP) {
                holder.frame.setBackgroundResource(R.drawable.sign_right_bgd);
            } else {
                holder.frame.setBackgroundResource(R.drawable.comm_right_over);
            }
            // Only video rows change the play button's left margin: 23 dip for sent rows and 28
            // dip for received ones.
            if (type == VIEW_VIDEO) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
                lp.leftMargin = DisplayUtil.convertDIP2PX(23);
            }
            // A failed send keeps the resend icon visible with the item as its tag, which onClick
            // reads to resend it.
            if (row.isSuccess()) {
                holder.iv_resend.setVisibility(View.GONE);
            } else {
                holder.iv_resend.setVisibility(View.VISIBLE);
                holder.iv_resend.setTag(row);
            }
            // msgView is only found in the plain text layout, so it is null for media, file and
            // merge rows.
            if (holder.msgView != null) {
                holder.msgView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        } else {
            // Received rows show the sender's name and never show the resend icon.
            holder.nameView.setText(row.getrName());
            holder.mainView.setGravity(Gravity.LEFT);

            if (type == VIEW_IMAGE || type == VIEW_MAP || type == VIEW_VIDEO || type == VIEW_FACE) {
                holder.frame.setBackgroundResource(R.drawable.img_friend_over);
            } else if (type == VIEW_SIGN_LOCATION_TIP) {
                holder.frame.setBackgroundResource(R.drawable.sign_left_bg);
            } else {
                holder.frame.setBackgroundResource(R.drawable.comm_left_over);

            }

            if (type == VIEW_VIDEO) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.play.getLayoutParams();
                lp.leftMargin = DisplayUtil.convertDIP2PX(28);
            }

            holder.iv_resend.setVisibility(View.GONE);

            holder.leftHead.setVisibility(View.VISIBLE);

            holder.rightHead.setVisibility(View.INVISIBLE);
            // Received rows from the account's own user id show a fixed PC avatar. Others use the
            // row's head icon or a default; for non-channel messages, a stored PersonPojo icon
            // replaces it when one is found.
            if (row.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.my_pc, holder.leftHead);
            } else {
                if (TextUtils.isEmpty(row.getHeadIcon())) {
                    AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.leftHead);
                } else {
                    AvatarUtil.displayAvatar(row.getHeadIcon(), holder.leftHead);
                }
                if (!row.isChannel()) {
                    // This database query runs on the UI thread on every bind of a received
                    // non-channel row.
                    PersonPojo personPojo =
                            new Select().from(PersonPojo.class).where("pid=?", row.getSendTo()).executeSingle();
                    if (personPojo != null) {
                        AvatarUtil.displayAvatar(personPojo.getIcon(), holder.leftHead);
                    }
                }
            }

            if (holder.msgView != null) {
                holder.msgView.setTextColor
                        (ContextCompat.getColor(getContext(), R.color.person_name));
            }
        }
    }

    private void showChatItem2(boolean isSend, MsgHolder holder, ItemRow row) {
        // For packet rows, sent bubbles always get the common right background, and the name view
        // is hidden and cleared.
        if (isSend) {
            holder.frame.setBackgroundResource(R.drawable.comm_right_over);
            holder.leftHead.setVisibility(View.INVISIBLE);
            holder.rightHead.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.nameView.setText("");
            holder.main.setGravity(Gravity.RIGHT);
            if (holder.msgView != null) {
                holder.msgView.setTextColor
                        (ContextCompat.getColor(getContext(), R.color.white));
            }
            if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.rightHead);
            } else {
                AvatarUtil.displayAvatar(MyApp.getInstance().getAccount().getIcon(), holder.rightHead);
            }
        } else {
            // Looked up to read the at-message flag. A value of 1 gives the bubble the highlighted
            // background, and a missing record falls back to the normal one.
            MessagePojo message = new Select().from(MessagePojo.class).where("Id = ? and cid = ?", row.getId(), MyApp.getInstance().getAccount().getCid()).executeSingle();
            holder.leftHead.setVisibility(View.VISIBLE);
            // The row is stored on the avatar so that a click or long click on it can tell which
            // sender was tapped.
            holder.leftHead.setTag(row);
            holder.rightHead.setVisibility(View.INVISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.main.setGravity(Gravity.LEFT);
            if ((message != null) && (message.getatmessage() == 1)) {
                holder.frame.setBackgroundResource(R.drawable.at_left_over);
            } else {
                holder.frame.setBackgroundResource(R.drawable.comm_left_over);
            }
            holder.nameView.setText(row.getrName());
            if (TextUtils.isEmpty(row.getHeadIcon())) {
                AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.leftHead);
            } else {
                AvatarUtil.displayAvatar(row.getHeadIcon(), holder.leftHead);
            }
            if (holder.msgView != null) {
                holder.msgView.setTextColor
                        (ContextCompat.getColor(getContext(), R.color.person_name));
            }
        }
    }

    /**
     * Appends to dataList and source together, so a position in one list matches the same position
     * in the other.
     */
    @Override
    public void addItem(ItemRow row, MessagePojo pojo) {
        dataList.add(row);
        source.add(pojo);
    }

    /**
     * Behaves like the two-argument form; pid is not used here.
     */
    @Override
    public void addItem(ItemRow row, String pid, MessagePojo pojo) {
        dataList.add(row);
        source.add(pojo);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // Each branch inflates the layout for the type and stores a new MsgHolder as the view's
        // tag, which bindView reads back.
        int type = getItemViewType(position);
        View view = null;
        if ((type == VIEW_HEADER) || (type == VIEW_TIP)) {

            view = LayoutInflater.from(context).inflate(R.layout.time_row, null);
            MsgHolder holder = new MsgHolder();
            holder.titleView = ((TextView) view.findViewById(R.id.title));
            view.setTag(holder);
        } else if ((type == VIEW_IMAGE) || (type == VIEW_FACE)) {
            view = LayoutInflater.from(context).inflate(R.layout.img_msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = ((TextView) view.findViewById(R.id.name));
            holder.leftHead = ((ImageView) view.findViewById(R.id.button1));
            holder.rightHead = ((ImageView) view.findViewById(R.id.button2));
            holder.imgView = ((SimpleDraweeView) view.findViewById(R.id.img));
            holder.frame = view.findViewById(R.id.frame);
            holder.iv_resend = ((ImageView) view.findViewById(R.id.iv_resend));
            holder.mainView = ((LinearLayout) view.findViewById(R.id.main));
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        } else if (type == VIEW_MAP) {
            view = LayoutInflater.from(context).inflate(R.layout.img_msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = ((TextView) view.findViewById(R.id.name));
            holder.leftHead = ((ImageView) view.findViewById(R.id.button1));
            holder.rightHead = ((ImageView) view.findViewById(R.id.button2));
            holder.imgView = ((SimpleDraweeView) view.findViewById(R.id.img));
            holder.frame = view.findViewById(R.id.frame);
            holder.iv_resend = ((ImageView) view.findViewById(R.id.iv_resend));
            holder.mainView = ((LinearLayout) view.findViewById(R.id.main));
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        } else if (type == VIEW_VIDEO) {
            view = LayoutInflater.from(context).inflate(R.layout.video_msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = ((TextView) view.findViewById(R.id.name));
            holder.leftHead = ((ImageView) view.findViewById(R.id.button1));
            holder.rightHead = ((ImageView) view.findViewById(R.id.button2));
            holder.imgView = ((SimpleDraweeView) view.findViewById(R.id.img));
            holder.frame = view.findViewById(R.id.frame);
            holder.play = view.findViewById(R.id.play);
            holder.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            // Only video, packet and sign-location rows register this adapter as a click listener
            // here; the other layouts get no listeners from this method.
            holder.iv_resend.setOnClickListener(this);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);
            holder.mainView = ((LinearLayout) view.findViewById(R.id.main));
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        } else if (type == VIEW_FILE) {
            view = LayoutInflater.from(context).inflate(R.layout.file_msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = ((TextView) view.findViewById(R.id.name));
            holder.mainView = ((LinearLayout) view.findViewById(R.id.main));
            holder.leftHead = ((ImageView) view.findViewById(R.id.button1));
            holder.rightHead = ((ImageView) view.findViewById(R.id.button2));
            holder.iv_resend = ((ImageView) view.findViewById(R.id.iv_resend));
            holder.frame = view.findViewById(R.id.frame);
            holder.progressView = (LineProgress) view.findViewById(R.id.progress);
            holder.downloadView = (TextView) view.findViewById(R.id.download);
            holder.fileIconView = ((ImageView) view.findViewById(R.id.icon));
            holder.fileNameView = ((TextView) view.findViewById(R.id.title));
            holder.fileSizeView = ((TextView) view.findViewById(R.id.subTitle));
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        } else if (type == VIEW_MERGE) {
            view = LayoutInflater.from(context).inflate(R.layout.merge_msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = ((TextView) view.findViewById(R.id.name));
            holder.mainView = ((LinearLayout) view.findViewById(R.id.main));
            holder.leftHead = ((ImageView) view.findViewById(R.id.button1));
            holder.rightHead = ((ImageView) view.findViewById(R.id.button2));
            holder.iv_resend = ((ImageView) view.findViewById(R.id.iv_resend));
            holder.frame = view.findViewById(R.id.frame);

            holder.mergemsgtitle = (TextView) view.findViewById(R.id.mergemsg_title);
            holder.mergemsgbottom = (TextView) view.findViewById(R.id.mergemsg_bottom);
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        } else if (type == VIEW_PACKET) {
            view = LayoutInflater.from(context).inflate(R.layout.redbag_msg_row, null);
            MsgHolder holder = new MsgHolder();

            holder.main = (LinearLayout) view.findViewById(R.id.main);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.leftHead = (ImageView) view.findViewById(R.id.button1);
            holder.rightHead = (ImageView) view.findViewById(R.id.button2);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.frame = view.findViewById(R.id.frame);

            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);

            holder.leftHead.setOnClickListener(this);
            holder.leftHead.setOnLongClickListener(this);
            view.setTag(holder);
        } else if (type == VIEW_PACKET_TIP) {//red packet
            view = LayoutInflater.from(context).inflate(R.layout.redbag_tip_msg_row, null);
            MsgHolder holder = new MsgHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else if (type == VIEW_SIGN_LOCATION_TIP) {//channel sign
            view = LayoutInflater.from(context).inflate(R.layout.channel_map_new_row, null);
            MsgHolder holder = new MsgHolder();
            holder.qdusername = (TextView) view.findViewById(R.id.qdusername);
            holder.qddd = (TextView) view.findViewById(R.id.qddd);
            holder.qdtime = (TextView) view.findViewById(R.id.qdtime);
            holder.qdbz = (TextView) view.findViewById(R.id.qdbz);
            holder.fjdesc = (TextView) view.findViewById(R.id.fjdesc);
            holder.imgView = ((SimpleDraweeView) view.findViewById(R.id.img));
            holder.frame = view.findViewById(R.id.frame);
            holder.leftHead = ((ImageView) view.findViewById(R.id.button1));
            holder.rightHead = ((ImageView) view.findViewById(R.id.button2));
            holder.nameView = ((TextView) view.findViewById(R.id.name));
            holder.mainView = ((LinearLayout) view.findViewById(R.id.main));
            holder.iv_resend = ((ImageView) view.findViewById(R.id.iv_resend));
            holder.iv_resend.setOnClickListener(this);
            holder.frame.setOnClickListener(this);
            holder.frame.setOnLongClickListener(this);

            holder.leftHead.setOnLongClickListener(this);
            holder.leftHead.setOnClickListener(this);
            view.setTag(holder);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.msg_row_check, null);
            MsgHolder holder = new MsgHolder();
            holder.nameView = ((TextView) view.findViewById(R.id.name));
            holder.mainView = ((LinearLayout) view.findViewById(R.id.main));
            holder.leftHead = ((ImageView) view.findViewById(R.id.button1));
            holder.rightHead = ((ImageView) view.findViewById(R.id.button2));
            holder.msgView = ((TextViewEx) view.findViewById(R.id.msg));
            holder.frame = view.findViewById(R.id.framezzz);
            holder.iv_resend = ((ImageView) view.findViewById(R.id.iv_resend));
            holder.voiceFriend = ((ImageView) view.findViewById(R.id.msg_friend_voice));
            holder.voiceUser = ((ImageView) view.findViewById(R.id.msg_user_voice));
            holder.checkview = (CheckBox) view.findViewById(R.id.check);
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Returns a model only when a PersonPojo matches the user id in the current cid and vid, the
     * version type is 4 or 5, and an employee row is found by that person's uname. In every other
     * case it returns null.
     */
    public ContactModel getContactModel(String userId) {
        PersonPojo p = (PersonPojo) new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", userId, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
        EmpRow rowItem;
        if (p != null) {
            rowItem = null;
            if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
                rowItem = DepartPojo.findEmployeeRow(p.getUname());
            }
            ContactModel contactModel = null;
            // Copies the name, post, home, office and mobile numbers with their short forms, and
            // the department id, from the employee row into a new model.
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
            }
            return contactModel;
        } else {
            return null;
        }
    }

    /**
     * Shows one list entry per number. Tapping an entry opens the SMS composer addressed to that
     * number, with smsBody as the message body.
     */
    private void ChoosenumberDialog(ArrayList<String> choosenumber, final String smsBody) {

        // The numbers are copied into an array because the dialog takes its items as a String
        // array. The tapped index then picks the number for the sms uri.
        int i = 0;
        Dialog picPickDialog = null;
        final String[] smsnumber = new String[choosenumber.size()];
        for (int ii = 0; ii < choosenumber.size(); ii++) {
            smsnumber[ii] = choosenumber.get(ii);
        }
        if (i == 0) {
            picPickDialog = new TwDialogBuilder(mContext).setItems(smsnumber, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // For example, tapping "123" opens smsto:123 with sms_body preset to the given
                    // text.
                    Uri smstoUri = Uri.parse("smsto:" + smsnumber[which]);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smstoUri);
                    intent.putExtra("sms_body", smsBody);
                    mContext.startActivity(intent);
                }
            }).setTitle(R.string.choose).create();
        }

        picPickDialog.show();
    }

    /**
     * Returns false so long clicks are not consumed here.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Forwarding and removing rows are no-ops in this adapter.
     */
    @Override
    public void toForword(View v) {

    }

    @Override
    public void removeItem(ItemRow row) {

    }

    @Override
    public void onClick(final View v) {
        // Clicks are dispatched by view id. Only the resend icon and the frame are handled; any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.iv_resend:
                // Resending needs confirmation. The item comes from the icon's tag, set during
                // binding.
                new TwDialogBuilder(mContext).setTitle(R.string.attention).setMessage(R.string.resend_tip)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SimpleMsgItem item = (SimpleMsgItem) v.getTag();
                                // File items first persist uploadflag on their stored record. If
                                // the in-memory flag was still false, setting it and refreshing
                                // lets bindView start the upload, and no resend is sent.
                                if (item instanceof FileMsgItem) {
                                    FileMsgItem fileMsg = (FileMsgItem) item;
                                    MessagePojo mPojo =
                                            new Select().from(MessagePojo.class).where("Id=?", item.getId()).executeSingle();
                                    if (mPojo != null) {
                                        mPojo.setUploadflag(true);
                                        mPojo.save();
                                    }
                                    if (!fileMsg.isUploadFlag()) {
                                        fileMsg.setUploadFlag(true);
                                        notifyDataSetChanged();
                                        return;
                                    }
                                }
                                resendMsg(item);
                            }
                        }).setNegativeButton(R.string.soft_update_cancel, null).create().show();
                break;
            case R.id.frame:
                // The frame's tag holds the position that bindView stored.
                int position = (Integer) v.getTag();
                SimpleMsgItem item = (SimpleMsgItem) getItem(position);
                if (item.getType() == MessagePojo.TYPE_SOUND) {

                    RecordMsgItem recordMsgItem = (RecordMsgItem) item;

                    ImageView viewNeedChange;
                    AnimationDrawable anim;
                    // Sent and received recordings use different icon views and animation
                    // drawables; the chosen pair is handed to the playback service.
                    if (recordMsgItem.getIsSend()) {
                        viewNeedChange = (ImageView) v.findViewById(R.id.msg_user_voice);
                        anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.left_voice);
                    } else {
                        viewNeedChange = (ImageView) v.findViewById(R.id.msg_friend_voice);
                        anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.right_voice);
                    }

                    viewNeedChange.setImageDrawable(anim);

                    // The recording path must contain a separator, and the part after the first
                    // "/" names the file; for example, "rec/a.amr" plays "a.amr". Without a
                    // separator nothing plays, though the icon has already been swapped.
                    String[] s = recordMsgItem.getRecordFilePath().split("/");
                    if (s.length >= 2) {
                        MediaPlayService.getInstance().palyRecord(viewNeedChange, anim, recordMsgItem.getIsSend(), recorderLoader.getRecordFile(recordMsgItem.getRecordFilePath().split("/")[1]));
                    }


                } else if (item.getType() == MessagePojo.TYPE_FILE) {
                    FileMsgItem sendMsg = (FileMsgItem) item;
                    if (sendMsg.getIsSend()) {
                        // A sent file still marked with "||" is opened from its local path with
                        // every marker removed; for example, "||/sdcard/a.txt" opens
                        // "/sdcard/a.txt".
                        if (sendMsg.getFileUri().startsWith("||")) {
                            UtilsHelper.openFile(getContext(), sendMsg.getFileName(),
                                    new File(sendMsg.getFileUri().replaceAll("\\|\\|", "")));
                        } else {
                            // Otherwise an existing local copy is opened, and a missing one is
                            // checked and downloaded through beginDownload.
                            if (TextUtils.isEmpty(sendMsg.getLocalFile())
                                    || !new File(sendMsg.getLocalFile()).exists()) {
                                beginDownload(sendMsg);
                            } else {
                                UtilsHelper.openFile(getContext(), sendMsg.getFileName(),
                                        new File(sendMsg.getLocalFile()));
                            }
                        }
                    } else {
                        // Received files already downloaded are opened from the download
                        // directory, and only when the name resolves inside it. Those not yet
                        // downloaded go through beginDownload.
                        if (sendMsg.isDownload()) {
                            String fileName = sendMsg.getFileName();
                            File downloaded = resolveDownloadFile(fileName);
                            if (downloaded != null) {
                                UtilsHelper.openFile(getContext(), sendMsg.getFileName(), downloaded);
                            }
                        } else {
                            beginDownload(sendMsg);
                        }
                    }
                } else if (item.getType() == MessagePojo.TYPE_IMAGE || item.getType() == MessagePojo.TYPE_MAP || item.getType() == MessagePojo.TYPE_VIDEO || item.getType() == MessagePojo.TYPE_FACE) {
                    if (item instanceof ImageMsgItem) {
                        ImageMsgItem imgItem = (ImageMsgItem) item;
                        // A big-image value containing "gif" opens the GIF viewer, which prefers
                        // the local path over the remote one.
                        if (imgItem.getBigImg() != null && imgItem.getBigImg().contains("gif")) {
                            Intent intent = new Intent(mContext, GifViewActivity.class);

                            if (!TextUtils.isEmpty(imgItem.getLocalPath())) {
                                intent.putExtra("img", imgItem.getLocalPath());
                            } else {
                                intent.putExtra("img", imgItem.getBigImg());
                            }
                            intent.putExtra("pid", personId);
                            mContext.startActivity(intent);
                        } else {
                            // The pager gets every image in the conversation: local paths carry a
                            // "LocalPath" suffix, and remote images use their file path.
                            imageList.clear();
                            for (int i = 0; i < source.size(); i++) {
                                MessagePojo pojo = source.get(i);
                                if (pojo.getMsgType() == MessagePojo.TYPE_IMAGE) {
                                    if (pojo.getLocalPath() != null) {
                                        imageList.add(pojo.getLocalPath() + "LocalPath");
                                    } else {
                                        imageList.add(pojo.getFilePath());
                                    }

                                } else if (pojo.getMsgType() == MessagePojo.TYPE_MIXED) {
                                    // Mixed messages contribute the second "||" part of the text
                                    // between the first "[" and the next "]", after that text's
                                    // first and last characters are dropped. For example, content
                                    // a["x||y"] adds y.
                                    if (pojo.getContent().contains("[")) {
                                        String getString = pojo.getContent().substring(pojo.getContent().indexOf("[") + 1, pojo.getContent().indexOf("]"));
                                        String imagepath = getString.substring(1, getString.length() - 1);
                                        String[] imgs = imagepath.split("\\|\\|");
                                        imageList.add(imgs[1]);
                                    }

                                }
                            }
                            Intent intent = new Intent(mContext, ImageViewPagerActivity.class);
                            // The opening page is chosen by local path first, then by the message
                            // text when there is no big image, and otherwise by the big image.
                            if (!TextUtils.isEmpty(imgItem.getLocalPath())) {
                                intent.putExtra("current", imgItem.getLocalPath());
                            } else if (TextUtils.isEmpty(imgItem.getBigImg())) {
                                intent.putExtra("current", imgItem.getMsg());
                            } else {
                                intent.putExtra("current", imgItem.getBigImg());
                            }
                            // Map and video taps instead open the navigation or player screen
                            // through base class helpers.
                            intent.putStringArrayListExtra("bigurl", (ArrayList<String>) imageList);
                            mContext.startActivity(intent);
                        }
                    } else if (item instanceof MapMsgItem) {// 跳转地图
                        MapMsgItem mapItem = (MapMsgItem) item;
                        toNavicateActivity(mapItem);
                    } else if (item instanceof VideoMsgItem) {
                        VideoMsgItem videoItem = (VideoMsgItem) item;
                        playActivity(videoItem);
                    }
                }
                break;
        }
    }

    /**
     * Resolves the name under the download base directory and returns null if the result's
     * canonical path does not start with the base path plus a separator. For example, "../x"
     * resolves outside the base and is rejected; an IOException also gives null.
     */
    private File resolveDownloadFile(String fileName) {
        File base = new File(FileDownloadManager.getInstance().getBaseFile(), "");
        File file = new File(FileDownloadManager.getInstance().getBaseFile(), fileName);
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    // Checks that the file is still available on the server before downloading it
    private void beginDownload(FileMsgItem msgItem) {
        // Refreshes the list first, then opens the uri on the app's executor, since Android does
        // not allow network calls on the main thread.
        notifyDataSetChanged();
        MyApp.getInstance().getExcutorService().execute(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection =
                            (HttpURLConnection) new URL(msgItem.getFileUri()).openConnection();
                    // Any status other than 200 marks the uri expired and shows a toast on the UI
                    // thread; the cast requires mContext to be an Activity.
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                hashMap.put(msgItem.getFileUri(), true);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, mContext.getResources()
                                        .getString(R.string.file_expired), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Starts the download with tag "0", the same tag bindView passes to display and
                // setProgress uses in its key.
                msgItem.setNeedTip(true);
                FileDownloadManager.getInstance().toDownload(msgItem, "0");
                // Refreshes half a second later on mHandler so the row can show the download that
                // has started.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 500);
            }
        });
    }

    /**
     * Sends a tip message telling that the file was downloaded.
     */
    private void sendDownloadSuccessMsg(String fileName, String target) {
        // The tip uses the localized font name, font size 9 and color 0x6e6e6e, and is addressed
        // from the current account to the target.
        PersonModel account = MyApp.getInstance().getAccount();
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = mContext.getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 0x6e6e6e;

        String sendMsg =
                mContext.getResources().getString(R.string.download_files) + "[" + fileName + "]"
                        + mContext.getResources()
                        .getString(R.string.success) + "!";

        // A new time-based id identifies the tip both in the sent body and in the saved tip
        // record.
        String msgID = TimeBasedUUIDGenerator.generateId();
        successMsgBody =
                RequestTCPMessage.UserMessage2(target, account.getUserid(), account.getName(), Method.MessageType.MessageType_Tip, sendMsg, fontInfo, msgID);
        // Only when the stored flag is false is the tip saved, broadcast, set as the
        // conversation's last message and sent; otherwise the body is only kept in successMsgBody.
        if (!nks.getBoolean("ISUPDATEISUPDATEISUPDATE")) {
            long messageID = MessagePojo.saveTipMessage(sendMsg, target, msgID);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageID);
            getContext().sendBroadcast(intent);

            // The conversation between the account and the target in the current cid takes the tip
            // as its last message, and then a refresh broadcast is sent.
            ConversationPojo conversation = new Select().from(ConversationPojo.class)
                    .where("pid = ? and tid = ? and cid = ?",
                            MyApp.getInstance().getAccount().getUserid(), target,
                            MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (conversation != null) {
                conversation.setLastMsg(sendMsg);
                conversation.save();
                conversation.update(true, conversation.getTid());
                Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                getContext().sendBroadcast(intent2);
            }
            // The body is held in a final local, so the worker thread sends this call's bytes even
            // if successMsgBody is replaced before the task runs.
            final byte[] body = successMsgBody;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {

                @Override
                public void run() {
                    PushSDK.getInstance().sendData(mContext, body);
                }
            });
        }
    }

    private void resendMsg(SimpleMsgItem item) {

        PersonPojo targetPerson =
                new Select().from(PersonPojo.class).where("pid = ? and vid=? and cid=?", item.getSendTo(), MyApp.getInstance().getAccount().getVid(), MyApp.getInstance().getAccount().getCid()).executeSingle();
        PersonModel account = MyApp.getInstance().getAccount();

        Method.MessageType type;
        // The stored message supplies the original send body and server id, so the resent packet
        // carries the same id as the first attempt.
        final MessagePojo message =
                new Select().from(MessagePojo.class).where("Id = ? and cid = ?", item.getId(), MyApp.getInstance().getAccount().getCid()).executeSingle();
        // Types without their own branch, such as maps, are sent as image messages.
        if (item.getType() == MessagePojo.TYPE_TEXT) {
            type = Method.MessageType.MessageType_Text;
        } else if (item.getType() == MessagePojo.TYPE_SOUND) {
            type = Method.MessageType.MessageType_Sound;
        } else if (item.getType() == MessagePojo.TYPE_FILE) {
            type = Method.MessageType.MessageType_File;
        } else if (item.getType() == MessagePojo.TYPE_FACE) {
            type = Method.MessageType.MessageType_Face;
        } else if (item.getType() == MessagePojo.TYPE_VIDEO) {
            type = Method.MessageType.MessageType_MicroVideo;
        } else if (item.getType() == MessagePojo.TYPE_ARTICLE) {
            type = Method.MessageType.MessageType_Article;
        } else {
            type = Method.MessageType.MessageType_Image;
        }
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;

        msgBody =
                RequestTCPMessage.UserMessage2(item.getSendTo(), account.getUserid(), account.getName(), type, message.getSendBody(), fontInfo, message.getServerId());

        // The item is marked successful and the list refreshed before sending, which hides the
        // resend icon at once. The stored record is marked successful only after sendData returns
        // on the worker thread.
        item.setSuccess(true);
        notifyDataSetChanged();
        // A body of length 0 or 1 counts as not built, so nothing is tracked or sent, yet the item
        // stays marked successful.
        if (msgBody != null && msgBody.length > 1) {
            // Tracking starts before the send, keyed by the server id and creation time.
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

    @Override
    public void downloadSuccess(final FileMsgItem item) {
        // Marks the item downloaded under tag "0" on the calling thread. The file lookup, opening
        // and refresh are posted to mHandler.
        FileDownloadManager.getInstance().setHadDownload(item, "0");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String fileName = item.getFileName();
                // If the name would resolve outside the download directory, localFile is left
                // unchanged and nothing opens, but the list still refreshes.
                File file = resolveDownloadFile(fileName);

                if (file != null) {
                    item.setLocalFile(file.getAbsolutePath());
                    UtilsHelper.openFile(getContext(), item.getFileName(), file);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void downloadFail(FileMsgItem item) {
    }

    @Override
    public void setProgress(final FileMsgItem item, final long progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Progress is keyed by creation time followed by the "0" tag; for example, 1234
                // gives "12340".
                FileDownloadManager.getInstance().setProgress(item.getCreateTime() + "" + "0", progress);
            }
        });

    }

    @Override
    public void uploadProgress(FileMsgItem fileItem, long pro, long max) {
        // Forwarded on the calling thread, unlike uploadSuccess, which posts its work to mHandler.
        FileUploadManager.getInstance().updateProgress(fileItem, pro, max);
    }

    @Override
    public void uploadSuccess(final FileMsgItem item) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The manager update and the refresh run together on mHandler's thread.
                FileUploadManager.getInstance().uploadSuccess(item);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void uploadFail(FileMsgItem item) {
        FileUploadManager.getInstance().uploadFail(item);
    }

    @Override
    public void onDestory() {
        FileDownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void uploadEnd(FileMsgItem fileMsgItem, String response) {
        // Marks the item sent and uploaded with download state 2, even when the stored record or
        // the response below turns out unusable.
        fileMsgItem.setSuccess(true);
        fileMsgItem.setUploadFlag(true);
        fileMsgItem.setDownload(2);

        MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?",
                fileMsgItem.getId()).executeSingle();
        if (mPojo != null) {
            // The response has the form "serverPath||..."
            String[] msgs = response.split("\\|\\|");
            // Needs at least two "||" parts. For example, "abc||x" stores file path "abc" and uri
            // base + "postdata/abc". Before that, the local file, with "||" removed from its path,
            // is copied into "files" under its name.
            if (msgs.length > 1) {
                FileUtil.copyFile(fileMsgItem.getLocalFile().replaceAll("\\|\\|", ""), "files", fileMsgItem.getFileName());
                String sendBody = response;
                String uri =
                        MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", msgs[0]);
                mPojo.setFilePath(msgs[0]);
                fileMsgItem.setFileUri(uri);
                // The whole response becomes the stored send body, which resendMsg later reuses.
                mPojo.setSendBody(sendBody);
                mPojo.save();
                String content =
                        "[" + mContext.getResources().getString(R.string.file_info) + "]";
                Method.FontInfo fontInfo = new Method.FontInfo();
                fontInfo.szFontType = "";
                fontInfo.fontColor = 0;
                PersonModel account = MyApp.getInstance().getAccount();
                byte[] msgBody =
                        RequestTCPMessage.UserMessage2(fileMsgItem.getSendTo(), account.getUserid(),
                                account.getName(), Method.MessageType.MessageType_File, sendBody,
                                fontInfo,
                                mPojo.getServerId());

                // The event carries the built body, the target and a bracketed localized file
                // label, so subscribers can update the conversation.
                EventBus.getDefault().post(new RefreshConverEvent(msgBody, fileMsgItem.getSendTo(), content,
                        0));

                // As in resendMsg, a body shorter than two bytes is not sent, but the message is
                // still tracked afterwards.
                if (msgBody != null && msgBody.length > 1) {
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(MyApp.getContext(), msgBody);
                        }
                    });
                }
                MessageTracker.getInstance().trackMsg(mPojo.getServerId(), mPojo.getCreateTime(), MessageTracker.TYPE_CHAT);
            }
        }
        // Refreshes 200 ms later on mHandler in every case, whether or not the record was found.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 200);
    }
}
