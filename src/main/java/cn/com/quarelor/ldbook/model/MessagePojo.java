/*
 * Stores chat messages in the ActiveAndroid table message and turns server message payloads into
 * rows of it. A server type is first mapped by localType to a local code, then fillContent splits
 * the double-pipe text into content and file path for that code. Single messages go through save,
 * save2, saveNotifyMessage and savePacketMessage, which check the server id first and hand back an
 * instance whose content has been swapped for preview text after saving; saveTipMessage stores
 * without that check. History pages go row by row through insertIfAbsent inside one SQLite
 * transaction per page, and queryLastMsg22 reads the newest row back for the conversation list.
 * Most paths read the current account from MyApp for mid, cid and vid, so an account must be
 * loaded first.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfo5;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfoList5;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.Method.TerminalType;
import cn.com.quarelor.ldbook.web.Method.UserDeviceMsgInfo;
import cn.com.quarelor.ldbook.web.Method.UserDeviceMsgList;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfo2;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfoList2;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * One chat message (table message). For a one-to-one chat every row has sender = the account and
 * talker = the peer, and issend tells the direction (1 sent, 0 received); for a group or meeting
 * sender is the author and talker the group or meeting id. create_time holds the server time.
 */
@Table(name = "message")
public class MessagePojo extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Local type codes kept in msg_type; localType maps server types onto them and fillContent and
     * preview switch on them. The values are not contiguous (59 and 99 sit apart), so they cannot
     * serve as array indices.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_SOUND = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_MAP = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_MIXED = 6;
    public static final int TYPE_TIP = 7;
    public static final int TYPE_NOTICE_TEXT = 8;
    public static final int TYPE_GROUP_FILE = 9;
    public static final int TYPE_PACKET = 10;
    public static final int TYPE_MERGER = 11;
    public static final int TYPE_PACKET_TIP = 12;
    public static final int TYPE_ARTICLE = 13;
    public static final int TYPE_SIGNED = 59;
    public static final int TYPE_FACE = 99;

    @Column(name = "talker")
    private String talker;

    @Column(name = "sender")
    private String sender;

    @Column(name = "sender_name")
    private String senderName;

    @Column(name = "server_id")
    private String serverId;

    @Column(name = "atmessage")
    private int atmessage;

    @Column(name = "mid")
    private String mid;

    @Column(name = "cid")
    private String cid;

    @Column(name = "vid")
    private String vid;

    @Column(name = "create_time")
    private long createTime;

    @Column(name = "msg_type")
    private int msgType;

    @Column(name = "content")
    private String content;

    @Column(name = "file_path")
    private String filePath;

    @Column(name = "issend")
    private int issend;

    @Column(name = "send_body")
    private String sendBody;

    @Column(name = "local_path")
    private String localPath;

    /**
     * True once the server has the message; build sets it for every server message, and
     * saveNotifyMessage and savePacketMessage set it on an existing row when the echo arrives.
     */
    @Column(name = "success")
    private boolean success;

    @Column(name = "uploadflag")
    private boolean uploadflag;

    private long serverTime;
    private String icon;
    private String name;

    public MessagePojo() {
        super();
    }

    /**
     * Sets the row id of an instance built from a raw query, so that getId() answers it.
     */
    public void setId(long id) {
        // Walks the fields declared by Model itself, not by this class, takes the first long or
        // Long field named mId or id in any case, writes the id into it and stops. If none
        // matches, nothing is set; an IllegalAccessException is only logged and the id stays as it
        // was.
        Class<?> c = Model.class;
        for (Field f : c.getDeclaredFields()) {
            if ((f.getType() == Long.class || f.getType() == long.class)
                    && ("mId".equals(f.getName()) || "id".equalsIgnoreCase(f.getName()))) {
                try {
                    f.setAccessible(true);
                    f.set(this, id);
                } catch (IllegalAccessException e) {
                    Logger.e(e.getMessage());
                }
                return;
            }
        }
    }

    public String getTalker() {
        return talker;
    }

    public void setTalker(String talker) {
        this.talker = talker;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * 1 when a group history message from someone else was flagged as mentioning the account (set
     * by insertIfAbsent), otherwise 0.
     */
    public int getatmessage() {
        return atmessage;
    }

    public void setatmessage(int atmessage) {
        this.atmessage = atmessage;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getIssend() {
        return issend;
    }

    public void setIssend(int issend) {
        this.issend = issend;
    }

    public String getSendBody() {
        return sendBody;
    }

    public void setSendBody(String sendBody) {
        this.sendBody = sendBody;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isUploadflag() {
        return uploadflag;
    }

    public void setUploadflag(boolean uploadflag) {
        this.uploadflag = uploadflag;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Local type code for a wire message type; an image whose text ends in "||map" is a location.
     */
    public static int localType(MessageType type, String text) {
        // A null type counts as text, as does any type with no case below, through the default
        // branch.
        if (type == null) {
            return TYPE_TEXT;
        }
        switch (type) {
            case MessageType_Image:
                // Example: an image with text "116.4,39.9||map" becomes TYPE_MAP (4),
                // "t.jpg||b.jpg" stays TYPE_IMAGE (1), and a null text is a plain image.
                return text != null && text.endsWith("||map") ? TYPE_MAP : TYPE_IMAGE;
            case MessageType_File:
                return TYPE_FILE;
            case MessageType_NoticeFile:
                return TYPE_GROUP_FILE;
            case MessageType_Sound:
                return TYPE_SOUND;
            case MessageType_MicroVideo:
                return TYPE_VIDEO;
            case MessageType_Face:
                return TYPE_FACE;
            case MessageType_Article:
                return TYPE_ARTICLE;
            case MessageType_Tip:
                return TYPE_TIP;
            case MessageType_Merger:
                return TYPE_MERGER;
            case MessageType_NoticeText:
                return TYPE_NOTICE_TEXT;
            // Both mixed kinds share one local code, so msg_type does not record whether a mixed
            // message came as a notice.
            case MessageType_Mixed:
            case MessageType_NoticeMixed:
                return TYPE_MIXED;
            case MessageType_Signed:
                return TYPE_SIGNED;
            case MessageType_PacketTip:
                return TYPE_PACKET_TIP;
            case MessageType_Packet:
                return TYPE_PACKET;
            default:
                return TYPE_TEXT;
        }
    }

    /**
     * Splits the wire text into the stored content and file path by local type:
     * image/face "thumb||big", map "lng,lat||map", video "shot||path", voice "path||seconds",
     * file "path||name||size" (content "name||size").
     */
    private void fillContent(int type, String text) {
        msgType = type;
        // A null text is stored as "", so the split below and later readers never see a null
        // content.
        content = text == null ? "" : text;
        // The pattern is a literal double pipe escaped for the regex; String.split drops trailing
        // empty parts, so "a.jpg||" gives one part and the content stays unsplit.
        String[] parts = content.split("\\|\\|");
        switch (type) {
            case TYPE_IMAGE:
            case TYPE_FACE:
            case TYPE_MAP:
            case TYPE_VIDEO:
                // Example: "t.jpg||b.jpg" gives content "t.jpg" and filePath "b.jpg"; for a map,
                // "116.4,39.9||map" gives the coordinates as content and the word map as filePath.
                if (parts.length >= 2) {
                    content = parts[0];
                    filePath = parts[1];
                }
                break;
            case TYPE_SOUND:
                // Voice is the other way round: "v.amr||7" gives filePath "v.amr" and content "7".
                if (parts.length >= 2) {
                    filePath = parts[0];
                    content = parts[1];
                }
                break;
            case TYPE_FILE:
            case TYPE_GROUP_FILE:
                // Example: "up/a.doc||a.doc||2048" gives filePath "up/a.doc" and content
                // "a.doc||2048"; with fewer than three parts the whole text stays as content and
                // filePath is left untouched.
                if (parts.length >= 3) {
                    filePath = parts[0];
                    content = parts[1] + "||" + parts[2];
                }
                break;
            default:
                break;
        }
    }

    /**
     * Text shown for a message in the conversation list and in notifications.
     */
    public static String preview(int type, String content) {
        // Labels come from string resources, so MyApp's context must be available before any
        // preview is built.
        android.content.res.Resources res = MyApp.getContext().getResources();
        // Packet texts may carry this marker; whatever follows its first occurrence is shown after
        // the label for a packet, or alone for a packet tip.
        String marker = "#!@$#";
        switch (type) {
            case TYPE_IMAGE:
                return "[" + res.getString(R.string.mimageinfo) + "]";
            case TYPE_MAP:
                return "[" + res.getString(R.string.mlocationinfo) + "]";
            case TYPE_FACE:
                return "[表情信息]";
            case TYPE_SOUND:
                return "[" + res.getString(R.string.maudioinfo) + "]";
            case TYPE_VIDEO:
                return "[" + res.getString(R.string.mvideo) + "]";
            case TYPE_FILE:
                return "[" + res.getString(R.string.mfileinfo) + "]";
            case TYPE_GROUP_FILE:
                return "[" + res.getString(R.string.mfileshare) + "]";
            case TYPE_MIXED:
                return "[" + res.getString(R.string.mimageandmsg) + "]";
            case TYPE_SIGNED:
                return "[签到信息]";
            case TYPE_ARTICLE:
                return "[应用链接]";
            case TYPE_MERGER:
                return "[" + res.getString(R.string.mtogetherinfo) + "]";
            case TYPE_PACKET:
                // Example: content "x#!@$#Thanks" gives the bracketed packet label followed by
                // "Thanks".
                if (content != null && content.contains(marker)) {
                    return "[" + res.getString(R.string.mtrueredbag) + "]"
                            + content.substring(content.indexOf(marker) + marker.length());
                }
                return "[" + res.getString(R.string.mtrueredbag) + "]";
            case TYPE_PACKET_TIP:
                if (content != null && content.contains(marker)) {
                    return content.substring(content.indexOf(marker) + marker.length());
                }
                // Without the marker a tip shows its content unchanged, and a null content becomes
                // "".
                return content == null ? "" : content;
            default:
                return content == null ? "" : content;
        }
    }

    /**
     * True when a row with this server id is stored; an empty or null id always counts as absent,
     * so such messages are never matched as duplicates.
     */
    private static boolean exists(String serverId) {
        return byServerId(serverId) != null;
    }

    /** The stored row of the server id, or null (also for an empty id). */
    private static MessagePojo byServerId(String serverId) {
        if (TextUtils.isEmpty(serverId)) {
            return null;
        }
        // executeSingle yields the first matching row, or null when none matches.
        return new Select().from(MessagePojo.class).where("server_id=?", serverId).executeSingle();
    }

    /**
     * Common builder for the single-message paths: maps and splits the text through fillContent,
     * marks the message successful, takes mid from the current account and keeps the raw text in
     * sendBody. Nothing is saved here.
     */
    private static MessagePojo build(String text, int type, String sender, String talker, String cid,
                                     String vid, long time, int issend, String msgId) {
        MessagePojo pojo = new MessagePojo();
        pojo.fillContent(type, text);
        pojo.sender = sender;
        pojo.talker = talker;
        pojo.cid = cid;
        pojo.vid = vid;
        pojo.createTime = time;
        // createTime and serverTime both get the time passed in.
        pojo.serverTime = time;
        pojo.issend = issend;
        pojo.serverId = msgId;
        pojo.success = true;
        pojo.mid = MyApp.getInstance().getAccount().getUserid();
        pojo.sendBody = text;
        return pojo;
    }

    /**
     * Order matters: the row is saved with its split content first, and only then is content
     * replaced in memory by the preview, so the table keeps the real content while callers get
     * display text. Saving this instance again would write the preview into the table.
     */
    private static MessagePojo saveRow(MessagePojo pojo) {
        pojo.save();
        pojo.content = preview(pojo.msgType, pojo.content);
        return pojo;
    }

    /**
     * Stores a received message once (keyed by server id). The returned instance carries the
     * preview text as content; it is empty when the message had been stored before.
     * For one-to-one chats sender is the account and talker the peer; for groups (isChannel)
     * sender is the author and talker the group id.
     */
    public static MessagePojo save(String text, MessageType type, String sender, String talker,
                                   String cid, String vid, long time, boolean isChannel, String msgId) {
        return saveOnce(text, type, sender, talker, cid, vid, time, 0, isChannel, msgId);
    }

    /**
     * Stores a copy of a message the account sent from another terminal (OnUserMessageSync is
     * called as save2(text, type, peer, account, ...)), as a sent row sender = account,
     * talker = peer.
     */
    public static MessagePojo save2(String text, MessageType type, String peer, String account,
                                    String cid, String vid, long time, boolean isChannel, String msgId) {
        // Sender and talker are swapped here so the row follows the one-to-one layout: account as
        // sender, peer as talker, issend 1.
        return saveOnce(text, type, account, peer, cid, vid, time, 1, isChannel, msgId);
    }

    /** save and save2: a row stored once per server id; issend 1 for the account's own. */
    private static MessagePojo saveOnce(String text, MessageType type, String sender, String talker,
                                        String cid, String vid, long time, int issend, boolean isChannel,
                                        String msgId) {
        // A duplicate returns a new, unsaved instance with content "", so callers can recognise it
        // by the empty content; the stored row is left untouched.
        if (exists(msgId)) {
            MessagePojo empty = new MessagePojo();
            empty.content = "";
            return empty;
        }
        MessagePojo pojo = build(text, localType(type, text), sender, talker, cid, vid, time, issend, msgId);
        // Group and meeting rows get mid "0" in place of the account id that build set.
        if (isChannel) {
            pojo.mid = "0";
        }
        return saveRow(pojo);
    }

    /**
     * The server's echo of the account's own group message. A row sent from this device (same
     * server id) is marked delivered and an empty content is returned; a message sent from
     * another terminal is stored with the given local type.
     */
    public static MessagePojo saveNotifyMessage(String text, String groupId, String msgId, int type,
                                                String localPath, long time) {
        // Only a row still marked unsuccessful is written back; an already delivered duplicate
        // causes no write.
        MessagePojo old = byServerId(msgId);
        if (old != null) {
            if (!old.success) {
                old.success = true;
                old.save();
            }
            MessagePojo empty = new MessagePojo();
            empty.content = "";
            return empty;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        // The row is always the account's own: sender is the account, talker the group, cid and
        // vid come from the account, and issend is 1.
        MessagePojo pojo = build(text, type, me, groupId, MyApp.getInstance().getAccount().getCid(),
                MyApp.getInstance().getAccount().getVid(), time, 1, msgId);
        if (type == TYPE_GROUP_FILE) {
            pojo.fillContent(TYPE_GROUP_FILE, text);
        }
        // An empty localPath leaves the column unset rather than storing "".
        if (!TextUtils.isEmpty(localPath)) {
            pojo.localPath = localPath;
        }
        return saveRow(pojo);
    }

    /**
     * A red packet the account sent to a group: stored as a sent row of the given local type
     * (10); the returned content is the packet preview.
     */
    public static MessagePojo savePacketMessage(String text, String groupId, String msgId, int type,
                                                String localPath, long time) {
        // Unlike saveNotifyMessage, a duplicate is always re-saved as successful and returned
        // itself, its content replaced by the preview in memory only after that save.
        MessagePojo old = byServerId(msgId);
        if (old != null) {
            old.success = true;
            old.save();
            old.content = preview(old.msgType, old.content);
            return old;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        MessagePojo pojo = build(text, type, me, groupId, MyApp.getInstance().getAccount().getCid(),
                MyApp.getInstance().getAccount().getVid(), time, 1, msgId);
        // The raw text replaces whatever fillContent split off, so the full packet text, marker
        // part included, is stored and later fed to preview.
        pojo.content = text;
        if (!TextUtils.isEmpty(localPath)) {
            pojo.localPath = localPath;
        }
        return saveRow(pojo);
    }

    /**
     * Stores a local tip line (type 7) in a chat and returns its row id.
     */
    public static long saveTipMessage(String text, String talker, String msgId) {
        String me = MyApp.getInstance().getAccount().getUserid();
        // The time is the app's current time rather than a server time, and no server id check is
        // made, so two calls with one msgId store two rows.
        MessagePojo pojo = build(text, TYPE_TIP, me, talker, MyApp.getInstance().getAccount().getCid(),
                MyApp.getInstance().getAccount().getVid(), MyApp.getInstance().getCurrentTime(), 1, msgId);
        // save returns the new row id, or null, which is reported as -1.
        Long id = pojo.save();
        return id == null ? -1 : id;
    }

    /**
     * Raw SQL insert used by the history pages inside the caller's open transaction; it bypasses
     * Model.save and so writes every column itself. A row whose server id is already stored is
     * skipped; with an empty id the check is skipped and the row is always inserted.
     */
    private static void insertIfAbsent(SQLiteDatabase db, String text, MessageType type, String sender,
                                       String talker, String senderName, long time, int issend,
                                       String msgId, boolean callMsg) {
        if (!TextUtils.isEmpty(msgId)) {
            Cursor c = db.rawQuery("SELECT Id FROM message WHERE server_id = ?", new String[]{msgId});
            boolean found = c.moveToFirst();
            // The cursor is closed before returning or inserting, so none stays open inside the
            // transaction.
            c.close();
            if (found) {
                return;
            }
        }
        // This throwaway instance only runs fillContent; its split content and filePath feed the
        // values below.
        MessagePojo pojo = new MessagePojo();
        pojo.fillContent(localType(type, text), text);
        ContentValues cv = new ContentValues();
        cv.put("talker", talker);
        cv.put("sender", sender);
        cv.put("sender_name", senderName);
        cv.put("server_id", msgId);
        // Booleans are written as 1 or 0: atmessage from callMsg, success always 1, uploadflag
        // always 0.
        cv.put("atmessage", callMsg ? 1 : 0);
        // mid, cid and vid always come from the current account here, unlike saveOnce, which
        // writes mid "0" for groups.
        cv.put("mid", MyApp.getInstance().getAccount().getUserid());
        cv.put("cid", MyApp.getInstance().getAccount().getCid());
        cv.put("vid", MyApp.getInstance().getAccount().getVid());
        cv.put("create_time", time);
        cv.put("msg_type", pojo.msgType);
        cv.put("content", pojo.content);
        cv.put("file_path", pojo.filePath);
        cv.put("issend", issend);
        cv.put("send_body", text);
        cv.put("success", 1);
        cv.put("uploadflag", 0);
        db.insert("message", null, cv);
    }

    /**
     * Stores a page of one-to-one history (UserRoamMessage2 reply) for the chat with peer.
     */
    public static void roamMessageBatch2(UserMsgInfoList2 list, int total, String peer) {
        if (list == null || list.isEmpty()) {
            return;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        SQLiteDatabase db = Cache.openDatabase();
        // One transaction per page: any exception is logged, setTransactionSuccessful is then not
        // reached, and endTransaction rolls back the whole page.
        db.beginTransaction();
        try {
            for (UserMsgInfo2 info : list) {
                // Direction comes from the source user: the account's own messages are sent (1)
                // and the peer's received (0); sender stays the account and talker the peer either
                // way.
                int issend = me.equals(info.szSrcUserID) ? 1 : 0;
                insertIfAbsent(db, info.szText, info.typeMsg, me, peer, null, info.ulMsgTime, issend,
                        info.szMsgID, false);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores a page of group history (GroupRoamMessage5 reply) for the group.
     */
    public static void roamMessageGroupBatch5(GroupMsgInfoList5 list, int total, String groupId) {
        if (list == null || list.isEmpty()) {
            return;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        SQLiteDatabase db = Cache.openDatabase();
        db.beginTransaction();
        try {
            for (GroupMsgInfo5 info : list) {
                // Here sender is the real author and senderName is kept; the mention flag is set
                // only on messages from others, never on the account's own.
                int issend = me.equals(info.szSrcUserID) ? 1 : 0;
                insertIfAbsent(db, info.szText, info.typeMsg, info.szSrcUserID, groupId, info.szSrcUserName,
                        info.ulMsgTime, issend, info.szMsgID, info.bCallMsg && issend == 0);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores a page of "my computer" history (UserRoamDeviceMessage reply): the chat of the
     * account with itself; rows sent from this Android device count as sent.
     */
    public static void roamDeviceMessageBatch(UserDeviceMsgList list, int total) {
        if (list == null || list.isEmpty()) {
            return;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        SQLiteDatabase db = Cache.openDatabase();
        // Same per-page transaction and rollback as the two methods above.
        db.beginTransaction();
        try {
            for (UserDeviceMsgInfo info : list) {
                // Both sender and talker are the account; only messages from an Android terminal
                // count as sent, so copies from other terminals show as received.
                int issend = info.eFormDevice == TerminalType.TerminalType_Android ? 1 : 0;
                insertIfAbsent(db, info.szText, info.typeMsg, me, me, null, info.ulMsgTime, issend,
                        info.szMsgID, false);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Preview of the newest stored message of a chat (talker), for refreshing the conversation
     * row after deletions; "" when the chat is empty.
     */
    public static String queryLastMsg22(String talker, int isChannel) {
        // Channel chats take the newest row by talker alone; one-to-one chats also require sender
        // to be the account, matching how their rows are stored.
        String me = MyApp.getInstance().getAccount().getUserid();
        MessagePojo last;
        if (isChannel == 1) {
            last = new Select().from(MessagePojo.class).where("talker = ? ", talker)
                    .orderBy("create_time desc").executeSingle();
        } else {
            last = new Select().from(MessagePojo.class).where("sender =? and talker = ? ", me, talker)
                    .orderBy("create_time desc").executeSingle();
        }
        if (last == null) {
            return "";
        }
        String text = preview(last.msgType, last.content);
        // Example: a group row by u1 whose preview is "hi" gives "$^$u1$^$hi"; one-to-one previews
        // carry no prefix.
        if (isChannel == 1 && last.sender != null) {
            return "$^$" + last.sender + "$^$" + text;
        }
        return text;
    }

    /**
     * Preview of the newest message between the account (speckId) and sendTo.
     */
    public static String queryLastMsg(String sendTo, String speckId, boolean isChannel) {
        // isChannel becomes the 1 or 0 flag that queryLastMsg22 expects.
        return queryLastMsg22(sendTo, isChannel ? 1 : 0);
    }

    @Override
    public String toString() {
        return "MessagePojo{talker='" + talker + "', sender='" + sender + "', serverId='" + serverId
                + "', msgType=" + msgType + ", content='" + content + "', createTime=" + createTime + "}";
    }

    /**
     * A message built from a server text but not stored (for showing fetched records).
     */
    public static MessagePojo unsaved(String text, MessageType type, String sender, String talker,
                                      long time, int issend, String msgId) {
        // Same type mapping and split as the save paths, but mid, cid and vid stay null and
        // content keeps the split content rather than a preview.
        MessagePojo pojo = new MessagePojo();
        pojo.fillContent(localType(type, text), text);
        pojo.sender = sender;
        pojo.talker = talker;
        pojo.createTime = time;
        pojo.serverTime = time;
        pojo.issend = issend;
        pojo.serverId = msgId;
        pojo.success = true;
        pojo.sendBody = text;
        return pojo;
    }
}
