package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import cn.com.quarelor.ldbook.ChatActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.ChatSender;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.MapLoaderPro;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ntrsj.R;

/**
 * The message list of a group chat. Rows are the chat rows of ChatAdapter, with the speaker's
 * avatar on the left (long press = @mention: atHandler gets what=1 with "name" and "userid"),
 * red packets (tap = ask the server for the packet's state), packet tips and sign-in cards;
 * uploaded files and resends go to the group.
 */
public class ChannelAdapter extends ChatAdapter {

    private static final String PACKET_MARK = "#!@$#";

    private final Handler atHandler;
    protected final String groupId;

    private static class ExtraHolder {
        SimpleDraweeView leftHead;
        SimpleDraweeView rightHead;
        View frame;
        View mainView;
        ImageView iv_resend;
        TextView titleView;
        TextView nameView;
        SimpleDraweeView imgView;
        TextView qdusername;
        TextView qddd;
        TextView qdtime;
        TextView qdbz;
        TextView fjdesc;
    }

    public ChannelAdapter(Context context, List<MessagePojo> rows, String groupId, Handler atHandler) {
        super(context, rows, groupId, atHandler);
        this.atHandler = atHandler;
        this.groupId = groupId;
        isChannel = true;
        mChatType = 1;
    }

    private static boolean isExtra(int type) {
        return type == VIEW_PACKET || type == VIEW_PACKET_TIP || type == VIEW_SIGN_LOCATION_TIP;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        int type = getItemViewType(position);
        if (!isExtra(type)) {
            return super.newView(context, position, parent);
        }
        View view;
        ExtraHolder h = new ExtraHolder();
        if (type == VIEW_PACKET_TIP) {
            view = LayoutInflater.from(context).inflate(R.layout.redbag_tip_msg_row, null);
            h.titleView = (TextView) view.findViewById(R.id.title);
        } else {
            view = LayoutInflater.from(context).inflate(
                    type == VIEW_PACKET ? R.layout.redbag_msg_row : R.layout.channel_map_new_row, null);
            h.leftHead = (SimpleDraweeView) view.findViewById(R.id.button1);
            h.rightHead = (SimpleDraweeView) view.findViewById(R.id.button2);
            h.frame = view.findViewById(R.id.frame);
            h.mainView = view.findViewById(R.id.main);
            h.iv_resend = (ImageView) view.findViewById(R.id.iv_resend);
            h.titleView = (TextView) view.findViewById(R.id.title);
            h.nameView = (TextView) view.findViewById(R.id.name);
            h.imgView = (SimpleDraweeView) view.findViewById(R.id.img);
            h.qdusername = (TextView) view.findViewById(R.id.qdusername);
            h.qddd = (TextView) view.findViewById(R.id.qddd);
            h.qdtime = (TextView) view.findViewById(R.id.qdtime);
            h.qdbz = (TextView) view.findViewById(R.id.qdbz);
            h.fjdesc = (TextView) view.findViewById(R.id.fjdesc);
            h.frame.setOnClickListener(this);
            h.frame.setOnLongClickListener(this);
            if (h.iv_resend != null) {
                h.iv_resend.setOnClickListener(this);
            }
        }
        view.setTag(h);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        int type = getItemViewType(position);
        if (!isExtra(type)) {
            super.bindView(view, context, position);
            ItemRow row = getItem(position);
            if (row instanceof SimpleMsgItem) {
                bindSpeaker(view, (SimpleMsgItem) row);
            }
            return;
        }
        ExtraHolder h = (ExtraHolder) view.getTag();
        SimpleMsgItem item = (SimpleMsgItem) getItem(position);
        String msg = item.getMsg() == null ? "" : item.getMsg();
        if (type == VIEW_PACKET_TIP) {
            h.titleView.setText(msg.contains(PACKET_MARK) ? msg.substring(msg.indexOf(PACKET_MARK) + PACKET_MARK.length()) : msg);
            return;
        }
        h.frame.setTag(Integer.valueOf(position));
        showSides(h, item);
        if (type == VIEW_PACKET) {
            h.titleView.setText(msg.contains(PACKET_MARK) ? msg.substring(msg.indexOf(PACKET_MARK) + PACKET_MARK.length()) : "");
            h.frame.setBackgroundResource(item.getIsSend() ? R.drawable.redbg_right : R.drawable.redbg_left);
        } else {
            try {
                JSONObject json = new JSONObject(msg);
                MapLoaderPro.getInstance().displayChatMap(String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=14&size=360*195",
                        json.getString("longitude") + "," + json.getString("latitude")), h.imgView);
                h.qdusername.setText(item.getIsSend() ? MyApp.getInstance().getAccount().getName() + " " : speakerName(item) + " ");
                h.qddd.setText("在" + json.optString("location") + "签到");
                h.qdbz.setText(json.optString("remark"));
                h.qdtime.setText(json.optString("time"));
                String files = json.optString("files");
                h.fjdesc.setText((TextUtils.isEmpty(files) ? 0 : new JSONArray(files).length()) + "个附件");
            } catch (Exception e) {
                h.qddd.setText(msg);
            }
        }
    }

    private void showSides(ExtraHolder h, SimpleMsgItem item) {
        String me = MyApp.getInstance().getAccount().getUserid();
        if (item.getIsSend()) {
            h.leftHead.setVisibility(View.INVISIBLE);
            h.rightHead.setVisibility(View.VISIBLE);
            setIcon(h.rightHead, me);
            if (h.iv_resend != null) {
                h.iv_resend.setVisibility(item.isSuccess() ? View.GONE : View.VISIBLE);
                h.iv_resend.setTag(item);
            }
        } else {
            h.leftHead.setVisibility(View.VISIBLE);
            h.rightHead.setVisibility(View.INVISIBLE);
            setIcon(h.leftHead, item.getSpeckId());
            bindAt(h.leftHead, item);
            if (h.iv_resend != null) {
                h.iv_resend.setVisibility(View.GONE);
            }
        }
        if (h.mainView instanceof android.widget.LinearLayout) {
            ((android.widget.LinearLayout) h.mainView).setGravity(item.getIsSend() ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
        }
        if (h.nameView != null) {
            h.nameView.setText(item.getIsSend() ? "" : speakerName(item));
        }
    }

    private static void setIcon(SimpleDraweeView view, String userId) {
        String icon = IMCache.getInstance().getIcon(userId);
        view.setImageURI(Uri.parse(TextUtils.isEmpty(icon) ? "res:///2131166274" : icon));
    }

    private static String speakerName(SimpleMsgItem item) {
        if (!TextUtils.isEmpty(item.getSenderName())) {
            return item.getSenderName();
        }
        String name = IMCache.getInstance().getNickName(item.getSpeckId());
        return TextUtils.isEmpty(name) ? (item.getrName() == null ? "" : item.getrName()) : name;
    }

    /** Shows the speaker's avatar on received rows and wires the @mention long press. */
    private void bindSpeaker(View view, SimpleMsgItem item) {
        if (item.getType() == MessagePojo.TYPE_TIP || item.getIsSend()) {
            return;
        }
        View left = view.findViewById(R.id.button1);
        if (left instanceof SimpleDraweeView) {
            setIcon((SimpleDraweeView) left, item.getSpeckId());
            bindAt(left, item);
        }
    }

    private void bindAt(View head, final SimpleMsgItem item) {
        head.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (atHandler == null) {
                    return false;
                }
                Message m = atHandler.obtainMessage(1);
                Bundle data = new Bundle();
                data.putString("name", speakerName(item));
                data.putString("userid", item.getSpeckId());
                m.setData(data);
                atHandler.sendMessage(m);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frame && v.getTag() instanceof Integer) {
            int position = (Integer) v.getTag();
            if (getItemViewType(position) == VIEW_PACKET) {
                SimpleMsgItem item = (SimpleMsgItem) getItem(position);
                String text = item.getMsg();
                String packetId = text.contains(PACKET_MARK) ? text.substring(0, text.indexOf(PACKET_MARK)) : text;
                String shown = text.contains(PACKET_MARK) ? text.substring(text.indexOf(PACKET_MARK) + PACKET_MARK.length()) : "";
                PushSDK.getInstance().sendData(mContext, SendRequest.GetPacketDetailInfo(
                        MyApp.getInstance().getAccount().getUserid(), packetId, shown));
                if (mContext instanceof ChatActivity) {
                    ((ChatActivity) mContext).showRedBagLoading();
                }
                return;
            }
            if (getItemViewType(position) == VIEW_SIGN_LOCATION_TIP) {
                return;
            }
        }
        if (v.getId() == R.id.iv_resend && v.getTag() instanceof SimpleMsgItem) {
            resendToGroup((SimpleMsgItem) v.getTag());
            return;
        }
        super.onClick(v);
    }

    /** The TCP message to this chat (overridden for meetings). */
    protected byte[] body(Method.MessageType type, String text, Method.FontInfo fontInfo, String msgId) {
        return RequestTCPMessage.GroupMessage3(groupId, groupName(),
                MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getName(),
                type, text, fontInfo, msgId, new Method.StrList());
    }

    private String groupName() {
        ChannelPojo channel = new Select().from(ChannelPojo.class).where("cid = ?", groupId).executeSingle();
        return channel != null ? channel.getChannelName() : "";
    }

    private void resendToGroup(final SimpleMsgItem item) {
        final MessagePojo message = new Select().from(MessagePojo.class).where("Id = ?", item.getId()).executeSingle();
        if (message == null) {
            return;
        }
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        final byte[] body = body(ChatSender.messageType(item.getType()), message.getSendBody(), fontInfo,
                message.getServerId());
        item.setSuccess(true);
        notifyDataSetChanged();
        MessageTracker.getInstance().trackMsg(message.getServerId(), message.getCreateTime(), MessageTracker.TYPE_CHAT);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                PushSDK.getInstance().sendData(mContext, body);
                message.setSuccess(true);
                message.save();
            }
        });
    }

    @Override
    public void uploadEnd(FileMsgItem fileMsgItem, String response) {
        fileMsgItem.setSuccess(true);
        fileMsgItem.setUploadFlag(true);
        fileMsgItem.setDownload(2);
        String[] parts = response.split("\\|\\|");
        if (parts.length > 1) {
            FileUtil.copyFile(fileMsgItem.getLocalFile().replaceAll("\\|\\|", ""), "files", fileMsgItem.getFileName());
            fileMsgItem.setFileUri(MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", parts[0]));
            Method.MessageType type = fileMsgItem.getType() == MessagePojo.TYPE_GROUP_FILE
                    ? Method.MessageType.MessageType_NoticeFile : Method.MessageType.MessageType_File;
            ChatSender.send(fileMsgItem.getId(), groupId, type, response, parts[0],
                    "[" + mContext.getResources().getString(R.string.file_info) + "]");
        }
        notifyDataSetChanged();
    }
}
