/*
 * Stores per-account chat drafts in the draft table through ActiveAndroid, keyed by talker and
 * userid. DraftData takes the account from MyApp, looks up the existing draft with getDraft, then
 * deletes, keeps or rewrites it and broadcasts a refresh so the conversation list can show the
 * change.
 */
package cn.com.quarelor.ldbook.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import cn.com.quarelor.ldbook.MyApp;

/**
 * An unsent text left in a chat's input box, per account and chat target.
 */
@Table(name = "draft")
public class DraftPojo extends Model {

    @Column(name = "talker")
    private String talker;
    @Column(name = "userid")
    private String userid;
    @Column(name = "content")
    private String content;
    @Column(name = "last_msg")
    private String lastMsg;
    /**
     * Local wall-clock time of the last saved change, set only by DraftData.
     */
    @Column(name = "create_time")
    private long createTime;

    public DraftPojo() {
        super();
    }

    public String getTalker() {
        return talker;
    }

    public void setTalker(String talker) {
        this.talker = talker;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public static DraftPojo getDraft(String talker, String userid) {
        // Returns the first matching row or null; DraftData keeps at most one row per pair by
        // reusing it.
        return new Select().from(DraftPojo.class).where("talker = ? and userid = ?", talker, userid).executeSingle();
    }

    public static List<DraftPojo> getAll(String userid) {
        // No order is requested, so rows come back in database order.
        return new Select().from(DraftPojo.class).where("userid = ?", userid).execute();
    }

    /**
     * Stores the text as the draft of the chat with talker, or removes the draft when the text is
     * empty; then asks the conversation list to refresh.
     */
    public static void DraftData(Context context, String content, String talker, String lastMsg) {
        String userid = MyApp.getInstance().getAccount().getUserid();
        DraftPojo old = getDraft(talker, userid);
        // Null or empty text means the draft was cleared; with no stored draft there is nothing to
        // delete and no broadcast is sent.
        if (TextUtils.isEmpty(content)) {
            if (old == null) {
                return;
            }
            new Delete().from(DraftPojo.class).where("talker = ? and userid = ?", talker, userid).execute();
        } else {
            // Unchanged text returns early, keeping the old createTime and skipping the broadcast.
            if (old != null && content.equals(old.getContent())) {
                return;
            }
            // Reusing the loaded row makes save update it instead of inserting a second draft for
            // the same chat.
            DraftPojo draft = old != null ? old : new DraftPojo();
            draft.talker = talker;
            draft.userid = userid;
            draft.content = content;
            draft.lastMsg = lastMsg;
            draft.createTime = System.currentTimeMillis();
            draft.save();
        }
        context.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
    }
}
