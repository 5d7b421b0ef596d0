/*
 * Keeps the local recent-conversation list in the conversation table through ActiveAndroid, scoped
 * to the signed-in account by pid and cid. saveBatch records messages the account sends, and
 * syncRecentMsg3 merges the server's recent-chat reply. Both locate an existing row with find and
 * persist it through the update methods, which fill missing owner fields from MyApp's account
 * before saving. createTime drives ordering in getAll, while updateTime records the local moment
 * of the last write.
 */
package cn.com.quarelor.ldbook.model;

import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.web.Method.ChatType;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.Method.UserRecentChatInfo3;
import cn.com.quarelor.ldbook.web.Method.UserRecentChatInfoList3;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the recent-conversation list (table conversation): the account (pid) talking with
 * tid, its type (0 person, 1 group, 2 meeting, 3 system, 4 follow), unread count, mention flag,
 * last message preview and time (server time of the last message).
 */
@Table(name = "conversation")
public class ConversationPojo extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "pid")
    private String pid;

    @Column(name = "tid")
    private String tid;

    @Column(name = "cid")
    private String cid;

    /**
     * Holds the unread message count, not a flag: syncRecentMsg3 stores the server's count here
     * and saveBatch resets it to 0.
     */
    @Column(name = "is_read")
    private int isRead;

    /**
     * 1 when unread messages include a mention of the account, otherwise 0.
     */
    @Column(name = "isatmsg")
    private int isatmsg;

    @Column(name = "conversation_type")
    private int cType;

    @Column(name = "last_msg")
    private String lastMsg;

    @Column(name = "create_time")
    private long createTime;

    /**
     * Local System.currentTimeMillis of the last write, unrelated to createTime's clock.
     */
    @Column(name = "update_time")
    private long updateTime;

    /**
     * Stored as text, so getAll orders pins by string comparison; rows where it is null come after
     * all set values in that descending order.
     */
    @Column(name = "top_time")
    private String topTime;

    @Column(name = "special_sort")
    private int specialSort;

    @Column(name = "type")
    private int type;

    public ConversationPojo() {
        super();
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsatmsg() {
        return isatmsg;
    }

    public void setIsatmsg(int isatmsg) {
        this.isatmsg = isatmsg;
    }

    public int getcType() {
        return cType;
    }

    public void setcType(int cType) {
        this.cType = cType;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getTopTime() {
        return topTime;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    public int getSpecialSort() {
        return specialSort;
    }

    public void setSpecialSort(int specialSort) {
        this.specialSort = specialSort;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Shared by the three update methods: an empty tid argument keeps the stored tid, and pid and
     * cid are taken from the current account only when still empty, so existing owners are never
     * overwritten.
     */
    private void fillOwner(String tid) {
        if (!TextUtils.isEmpty(tid)) {
            this.tid = tid;
        }
        if (TextUtils.isEmpty(pid)) {
            pid = MyApp.getInstance().getAccount().getUserid();
        }
        if (TextUtils.isEmpty(cid)) {
            cid = MyApp.getInstance().getAccount().getCid();
        }
    }

    /**
     * Saves the row for tid; with refreshTime the conversation time becomes the current server
     * time (a new message arrived or was sent).
     */
    public void update(boolean refreshTime, String tid) {
        fillOwner(tid);
        if (refreshTime) {
            // Uses MyApp's clock rather than the device's so createTime stays comparable with
            // ulLastMsgTime in syncRecentMsg3.
            createTime = MyApp.getInstance().getCurrentTime();
        }
        updateTime = System.currentTimeMillis();
        save();
    }

    /**
     * Saves the row for tid keeping its time (a message was withdrawn or deleted).
     */
    public void updateCancel(boolean touch, String tid) {
        fillOwner(tid);
        if (touch) {
            updateTime = System.currentTimeMillis();
        }
        save();
    }

    /**
     * Saves the row for tid with the given conversation time.
     */
    public void updateTime(boolean touch, String tid, long time) {
        fillOwner(tid);
        // Overwrites createTime unconditionally, even with an older time, so the row can move down
        // in getAll.
        createTime = time;
        if (touch) {
            updateTime = System.currentTimeMillis();
        }
        save();
    }

    /**
     * The account's conversations, pinned ones first, then newest first.
     */
    public static List<ConversationPojo> getAll() {
        // Both filters read the current account, so switching accounts shows only that account's
        // rows.
        return new Select().from(ConversationPojo.class)
                .where("pid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(),
                        MyApp.getInstance().getAccount().getCid())
                .orderBy("top_time desc, create_time desc").execute();
    }

    private static ConversationPojo find(String pid, String tid) {
        // cid comes from the current account rather than a parameter; executeSingle yields null
        // when no row matches.
        return new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", pid, tid,
                MyApp.getInstance().getAccount().getCid()).executeSingle();
    }

    /**
     * Records a message the account just sent to tid (cType 0 person, 1 group, 2 meeting).
     */
    public static void saveBatch(String pid, String tid, int msgType, String lastMsg, int cType) {
        ConversationPojo conversation = find(pid, tid);
        if (conversation == null) {
            conversation = new ConversationPojo();
            conversation.setPid(pid);
            conversation.setTid(tid);
            conversation.setCid(MyApp.getInstance().getAccount().getCid());
        }
        conversation.setcType(cType);
        // The account wrote this message itself, so nothing is unread and no mention is pending.
        conversation.setIsRead(0);
        conversation.setIsatmsg(0);
        conversation.setLastMsg(lastMsg);
        // Passing true stamps createTime with the current time, moving the conversation to the top
        // among unpinned rows.
        conversation.update(true, tid);
    }

    /**
     * Records a message the account just sent to several people.
     */
    public static void saveBatch(StrList targets, String lastMsg) {
        if (targets == null) {
            return;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        // Each target becomes a person conversation (cType 0); a repeated target just updates the
        // row created earlier in the loop, since find locates it.
        for (int i = 0; i < targets.size(); i++) {
            saveBatch(me, targets.get(i), 0, lastMsg, 0);
        }
    }

    /**
     * Maps the chat type to this table's cType codes; any other value, including null, yields 0
     * (person).
     */
    public static int typeOf(ChatType chatType) {
        if (chatType == ChatType.Group_Chat) {
            return 1;
        } else if (chatType == ChatType.Meet_Chat) {
            return 2;
        } else if (chatType == ChatType.SystemNotify_Chat) {
            return 3;
        } else if (chatType == ChatType.Follow_Chat) {
            return 4;
        }
        return 0;
    }

    /**
     * Merges the server's recent-chat list (GetRecentChatMsg3 reply) into the table: unread
     * count, mention flag and, when the server's last message is not older than the local one,
     * its preview and time. Returns true when a row was added or changed.
     */
    public static boolean syncRecentMsg3(UserRecentChatInfoList3 list) {
        // An empty reply returns false without touching the table.
        if (list == null || list.isEmpty()) {
            return false;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        // The conversation open on screen is treated as read, so its unread count is forced to 0
        // below.
        String current = MyApp.getInstance().getCurrentConversationId();
        boolean changed = false;
        for (UserRecentChatInfo3 info : list) {
            if (TextUtils.isEmpty(info.szChatID)) {
                continue;
            }
            int cType = typeOf(info.eChatType);
            ConversationPojo conversation = find(me, info.szChatID);
            boolean isNew = conversation == null;
            if (isNew) {
                conversation = new ConversationPojo();
                conversation.setPid(me);
                conversation.setTid(info.szChatID);
                conversation.setCid(MyApp.getInstance().getAccount().getCid());
                conversation.setcType(cType);
            }
            // Example: iMsgCount 3 for a chat that is not open gives unread 3 and, with
            // bHasCallMsg, at 1; the same entry for the open chat gives 0 and 0.
            int unread = info.szChatID.equals(current) ? 0 : info.iMsgCount;
            int at = unread > 0 && info.bHasCallMsg ? 1 : 0;
            boolean rowChanged = isNew || conversation.getIsRead() != unread || conversation.getIsatmsg() != at;
            conversation.setIsRead(unread);
            conversation.setIsatmsg(at);
            // >= lets an equal time refresh the preview; a server time older than the local one,
            // e.g. 900 against a locally sent message at 1000, keeps the local preview and time.
            if (isNew || info.ulLastMsgTime >= conversation.getCreateTime()) {
                String text = info.szLastMsg == null ? "" : info.szLastMsg;
                String preview = MessagePojo.preview(MessagePojo.localType(info.eLastMsgType, text), text);
                if ((cType == 1 || cType == 2) && !TextUtils.isEmpty(info.szLastMsgUserID)) {
                    // Group and meeting previews carry the sender id between $^$ markers ahead of
                    // the text, e.g. sender u1 and preview P give $^$u1$^$P.
                    preview = "$^$" + info.szLastMsgUserID + "$^$" + preview;
                }
                // Only a real difference in preview or time marks the row changed, so unchanged
                // rows are not rewritten.
                if (!preview.equals(conversation.getLastMsg()) || conversation.getCreateTime() != info.ulLastMsgTime) {
                    rowChanged = true;
                }
                conversation.setLastMsg(preview);
                conversation.setCreateTime(info.ulLastMsgTime);
            }
            if (rowChanged) {
                // Passes the row's own createTime, so the time set above, or the kept local one,
                // is what gets saved, while updateTime is refreshed.
                conversation.updateTime(true, info.szChatID, conversation.getCreateTime());
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public String toString() {
        return "ConversationPojo{pid='" + pid + "', tid='" + tid + "', cType=" + cType + ", isRead=" + isRead
                + ", lastMsg='" + lastMsg + "', createTime=" + createTime + "}";
    }
}
