/*
 * Keeps the account's chat groups in an ActiveAndroid table in step with the server, along with
 * the group-name cache (SharedPreferences) and IMCache. Both batch updates upsert each listed
 * group by cid, mark it open, stamp the account into mid, gather the ids, commit the names, then
 * delete the account's rows that were not listed. The single-field updates change one row if it
 * exists and refresh IMCache.
 */
package cn.com.quarelor.ldbook.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.web.Method.GroupInfo;
import cn.com.quarelor.ldbook.web.Method.GroupInfo2;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList2;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A chat group (table channel): column cid is the group id, uid its creator and mid the account
 * the row belongs to. closed is 1 while the group is usable (0 = closed); disturb 1 silences it;
 * version "1" means leaving needs the creator's approval.
 */
@Table(name = "channel")
public class ChannelPojo extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "cid")
    private String channelId;

    @Column(name = "cname")
    private String channelName;

    @Column(name = "uid")
    private String createId;

    @Column(name = "mid")
    private String ownerId;

    @Column(name = "icon")
    private String icon;

    /**
     * Defaults to 1, so a new row starts as an open group.
     */
    @Column(name = "closed")
    private int closed = 1;

    @Column(name = "disturb")
    private int disturb;

    @Column(name = "delflag")
    private String delFlag;

    @Column(name = "version")
    private String version;

    public ChannelPojo() {
        super();
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    /**
     * getmId and setmId read and write ownerId, the mid column.
     */
    public String getmId() {
        return ownerId;
    }

    public void setmId(String mId) {
        this.ownerId = mId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public int getdisturb() {
        return disturb;
    }

    public void setdisturb(int disturb) {
        this.disturb = disturb;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Disturb state of the group with this id (0 when unknown).
     */
    public static int disturb(String groupId) {
        // Looks up by cid alone, without filtering on mid.
        ChannelPojo pojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
        return pojo == null ? 0 : pojo.getdisturb();
    }

    /**
     * Also matches by cid only, so an existing row stored under any account is reused, and the
     * caller then overwrites its mid.
     */
    private static ChannelPojo findOrNew(String groupId) {
        ChannelPojo pojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
        if (pojo == null) {
            pojo = new ChannelPojo();
            pojo.setChannelId(groupId);
        }
        return pojo;
    }

    /**
     * Writes to both caches, but the editor is not committed here: the batch methods commit once
     * after their loop.
     */
    private static void cacheName(SharedPreferences.Editor names, ChannelPojo pojo) {
        names.putString(pojo.getChannelId(), pojo.getChannelName());
        IMCache.getInstance().addGroupCache(pojo.getChannelId(), pojo);
    }

    /**
     * Deletes the account's rows whose cid is not in ids. For example, stored g1, g2, g3 and
     * server g1, g3 deletes g2.
     */
    private static void removeGone(String me, Set<String> ids) {
        List<ChannelPojo> old = new Select().from(ChannelPojo.class).where("mid = ?", me).execute();
        for (ChannelPojo pojo : old) {
            if (!ids.contains(pojo.getChannelId())) {
                pojo.delete();
            }
        }
    }

    /**
     * Replaces the account's groups with the server's list (GroupDataList reply).
     */
    public static void groupUpdateBatch(GroupInfoList list) {
        // A null list changes nothing. A non-null empty list deletes all of the account's groups,
        // because ids stays empty.
        if (list == null) {
            return;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        SharedPreferences.Editor names = IMCache.getInstance().getNickNameCache().edit();
        Set<String> ids = new HashSet<String>();
        for (GroupInfo info : list) {
            ChannelPojo pojo = findOrNew(info.szGroupID);
            pojo.setChannelName(info.szGroupName);
            pojo.setCreateId(info.szCreaterID);
            pojo.setmId(me);
            // Every group the server lists is marked open again.
            pojo.setClosed(1);
            pojo.save();
            ids.add(info.szGroupID);
            cacheName(names, pojo);
        }
        // Names are committed before removeGone; removeGone only deletes table rows, so removed
        // groups keep their cached names.
        names.commit();
        removeGone(me, ids);
    }

    /**
     * Replaces the account's groups with the server's list (GroupDataList2 reply), including the
     * disturb state and head picture.
     */
    public static void groupUpdateBatch2(GroupInfoList2 list) {
        if (list == null) {
            return;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        SharedPreferences.Editor names = IMCache.getInstance().getNickNameCache().edit();
        Set<String> ids = new HashSet<String>();
        for (GroupInfo2 info : list) {
            ChannelPojo pojo = findOrNew(info.szGroupID);
            pojo.setChannelName(info.szGroupName);
            pojo.setCreateId(info.szCreaterID);
            pojo.setmId(me);
            pojo.setClosed(1);
            pojo.setdisturb(info.iGroupDisturbState);
            // An empty head picture keeps whatever icon the row already had.
            if (!TextUtils.isEmpty(info.szGroupHeadPic)) {
                pojo.setIcon(info.szGroupHeadPic);
            }
            pojo.save();
            ids.add(info.szGroupID);
            cacheName(names, pojo);
        }
        names.commit();
        removeGone(me, ids);
    }

    public static void updateGroupName(String groupId, String name) {
        ChannelPojo pojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
        if (pojo != null) {
            pojo.setChannelName(name);
            pojo.save();
            IMCache.getInstance().addGroupCache(groupId, pojo);
        }
        // The name cache is updated even when no row exists for the group.
        IMCache.getInstance().getNickNameCache().edit().putString(groupId, name).commit();
    }

    public static void updateGroupIcon(String groupId, String icon) {
        ChannelPojo pojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
        if (pojo != null) {
            pojo.setIcon(icon);
            pojo.save();
            IMCache.getInstance().addGroupCache(groupId, pojo);
        }
    }

    public static void updateGroupCreatUid(String groupId, String creatorId) {
        ChannelPojo pojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
        if (pojo != null) {
            pojo.setCreateId(creatorId);
            pojo.save();
            IMCache.getInstance().addGroupCache(groupId, pojo);
        }
    }

    public static void deleteGroup(String groupId) {
        // Deletes by cid across all accounts and leaves both caches untouched.
        new Delete().from(ChannelPojo.class).where("cid=?", groupId).execute();
    }

    @Override
    public String toString() {
        return "ChannelPojo{channelId='" + channelId + "', channelName='" + channelName + "', createId='"
                + createId + "', closed=" + closed + ", disturb=" + disturb + "}";
    }
}
