/*
 * Static helpers that turn a stored or new chat message into a TCP packet and send it through
 * PushSDK on the app executor. The target kind picks the request builder: group, meeting, the
 * account's own id (sent as an Android-to-PC device message), or another person. Both send paths
 * register the message id with MessageTracker and post a RefreshConverEvent before the send is
 * queued. sendNew also creates the MessagePojo and the conversation row, while send updates an
 * existing row.
 */
package cn.com.quarelor.ldbook.loader;

import com.activeandroid.query.Select;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import de.greenrobot.event.EventBus;

/**
 * Sends a message whose content was uploaded first (image, sticker, video): stores the upload
 * answer in the saved MessagePojo and sends it to the chat target over TCP, as a device, group,
 * meeting or person message depending on the target.
 */
public class ChatSender {

    /**
     * Only static methods exist, so the class is never instantiated.
     */
    private ChatSender() {
    }

    /** 0 person, 1 group, 2 meeting. */
    public static int rowType(String targetId) {
        // A channel cid is checked before a meeting id, so an id found in both tables is treated
        // as a group. A null id counts as a person.
        if (targetId == null) {
            return 0;
        }
        if (new Select().from(ChannelPojo.class).where("cid = ?", targetId).executeSingle() != null) {
            return 1;
        }
        if (new Select().from(MeetingPojo.class).where("meetingId = ?", targetId).executeSingle() != null) {
            return 2;
        }
        return 0;
    }

    public static void send(long messageId, String targetId, Method.MessageType type, String text,
                            String filePath, String preview) {
        // The row is found by its database Id. An unknown id returns quietly without sending
        // anything.
        MessagePojo pojo = new Select().from(MessagePojo.class).where("Id = ?", messageId).executeSingle();
        if (pojo == null) {
            return;
        }
        // The row is flagged uploaded and successful, and saved, before any packet is built.
        // Nothing later in this method changes those flags.
        pojo.setSendBody(text);
        // A null filePath keeps the path already stored on the row.
        if (filePath != null) {
            pojo.setFilePath(filePath);
        }
        pojo.setUploadflag(true);
        pojo.setSuccess(true);
        pojo.save();

        PersonModel account = MyApp.getInstance().getAccount();
        // A default font is used: empty type name and color 0.
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        // The target kind is looked up again from the database rather than passed in by the
        // caller.
        int rowType = rowType(targetId);
        byte[] body;
        if (rowType == 1) {
            // GroupMessage3 needs the group name, so the channel row is read again here.
            ChannelPojo channel = new Select().from(ChannelPojo.class).where("cid = ?", targetId).executeSingle();
            body = RequestTCPMessage.GroupMessage3(targetId, channel.getChannelName(), account.getUserid(),
                    account.getName(), type, text, fontInfo, pojo.getServerId(), new Method.StrList());
        } else if (rowType == 2) {
            MeetingPojo meeting = new Select().from(MeetingPojo.class).where("meetingId = ?", targetId).executeSingle();
            body = SendRequest.MeetMessage(targetId, meeting.getMeetingName(), account.getUserid(),
                    account.getName(), type, text, fontInfo, pojo.getServerId());
        } else if (targetId.equals(account.getUserid())) {
            body = SendRequest.UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android,
                    Method.TerminalType.TerminalType_PC, account.getName(), type, text, fontInfo, pojo.getServerId());
        } else {
            body = RequestTCPMessage.UserMessage2(targetId, account.getUserid(), account.getName(), type, text,
                    fontInfo, pojo.getServerId());
        }
        // The message is tracked under its server id and create time as a chat message.
        MessageTracker.getInstance().trackMsg(pojo.getServerId(), pojo.getCreateTime(), MessageTracker.TYPE_CHAT);
        EventBus.getDefault().post(new RefreshConverEvent(body, targetId, preview, rowType));
        // A null body, or one of length 0 or 1, is not sent. The refresh event has already been
        // posted with that body.
        if (body != null && body.length > 1) {
            // The body is copied into a final local so the anonymous Runnable can capture it.
            final byte[] data = body;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    // The network send runs on the executor thread, so the caller's thread never
                    // waits on it.
                    PushSDK.getInstance().sendData(MyApp.getContext(), data);
                }
            });
        }
    }

    /** The TCP message type of a local message type (see MessagePojo.TYPE_*). */
    public static Method.MessageType messageType(int localType) {
        // TYPE_NOTICE_TEXT maps to Text and TYPE_GROUP_FILE maps to File. Every local type not
        // listed, including plain images, falls to Image.
        switch (localType) {
            case MessagePojo.TYPE_TEXT:
            case MessagePojo.TYPE_NOTICE_TEXT:
                return Method.MessageType.MessageType_Text;
            case MessagePojo.TYPE_SOUND:
                return Method.MessageType.MessageType_Sound;
            case MessagePojo.TYPE_FILE:
            case MessagePojo.TYPE_GROUP_FILE:
                return Method.MessageType.MessageType_File;
            case MessagePojo.TYPE_VIDEO:
                return Method.MessageType.MessageType_MicroVideo;
            case MessagePojo.TYPE_MERGER:
                return Method.MessageType.MessageType_Merger;
            case MessagePojo.TYPE_ARTICLE:
                return Method.MessageType.MessageType_Article;
            case MessagePojo.TYPE_TIP:
                return Method.MessageType.MessageType_Tip;
            case MessagePojo.TYPE_FACE:
                return Method.MessageType.MessageType_Face;
            default:
                return Method.MessageType.MessageType_Image;
        }
    }

    /**
     * Stores a new sent message to targetId (0 person, 1 group, 2 meeting) and sends it; the
     * conversation list is updated. Returns the stored message.
     */
    public static MessagePojo sendNew(String targetId, String targetName, int rowType, Method.MessageType type,
                                      String text, String preview) {
        PersonModel account = MyApp.getInstance().getAccount();
        // One time-based id serves as the stored message id, the packet's message id and the
        // tracker key.
        String msgId = cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator.generateId();
        // Passes true for group and meeting targets and false for a person.
        MessagePojo pojo = MessagePojo.save2(text, type, targetId, account.getUserid(), account.getCid(),
                account.getVid(), cn.com.quarelor.ldbook.util.DateUtil.currentTime(), rowType != 0, msgId);
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;
        byte[] body;
        if (rowType == 1) {
            // Unlike send, the group or meeting name here is the targetName from the caller, not a
            // database read.
            body = RequestTCPMessage.GroupMessage3(targetId, targetName, account.getUserid(),
                    account.getName(), type, text, fontInfo, msgId, new Method.StrList());
        } else if (rowType == 2) {
            body = SendRequest.MeetMessage(targetId, targetName, account.getUserid(),
                    account.getName(), type, text, fontInfo, msgId);
        } else if (targetId.equals(account.getUserid())) {
            body = SendRequest.UserDeviceMessage(account.getUserid(), Method.TerminalType.TerminalType_Android,
                    Method.TerminalType.TerminalType_PC, account.getName(), type, text, fontInfo, msgId);
        } else {
            body = RequestTCPMessage.UserMessage2(targetId, account.getUserid(), account.getName(), type, text,
                    fontInfo, msgId);
        }
        MessageTracker.getInstance().trackMsg(msgId, pojo.getCreateTime(), MessageTracker.TYPE_CHAT);
        // The conversation row gets the local type derived from the TCP type and text, along with
        // the preview.
        cn.com.quarelor.ldbook.model.ConversationPojo.saveBatch(account.getUserid(), targetId,
                MessagePojo.localType(type, text), preview, rowType);
        EventBus.getDefault().post(new RefreshConverEvent(body, targetId, preview, rowType));
        if (body != null && body.length > 1) {
            final byte[] data = body;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(MyApp.getContext(), data);
                }
            });
        }
        // The "zwtx_action_load" broadcast goes out after the send has been queued, not after it
        // completes.
        MyApp.getContext().sendBroadcast(new android.content.Intent("zwtx_action_load"));
        return pojo;
    }
}
