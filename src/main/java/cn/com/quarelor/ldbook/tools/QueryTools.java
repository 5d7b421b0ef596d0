/*
 * Reads and writes the app's local SQLite tables message, conversation and person through the
 * ActiveAndroid Cache database, scoping each query to the signed-in account read from MyApp on
 * every call. The message readers share one pattern: an inner query takes the newest rows by
 * descending create_time with an offset and a count, or takes rows by Id, and an outer query flips
 * them to ascending order before each row is copied into a MessagePojo. The channel readers also
 * left-join person for nick name and icon, and unpack sender names packed into content with a $^$
 * separator. personUpdateBatch clears the IMCache person cache and replaces the person table from
 * a server JSON array inside one transaction. queryConversations turns ConversationPojo records
 * into TalkerRow items using that cache, the channel table and string resources, filling the
 * caller's map as it goes.
 */
package cn.com.quarelor.ldbook.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.GetLastNoticeEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.util.Base64Util;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static helpers and keeps no state between calls, so each method reopens the Cache
 * database and rereads the account.
 */
public final class QueryTools { // 不能被继承

    /**
     * Loads one page of chat messages for the current cid, or the rows with one exact Id when Id
     * is not negative; the paged branch always uses a page size of 8.
     */
    public static List<MessagePojo> queryChatMsg(String talker, String sender,
                                                 int offset, long Id) {
        List<MessagePojo> messagePojoList = new ArrayList<MessagePojo>();
        String CID = MyApp.getInstance().getAccount().getCid();
        // Only the cursor is closed below; the database handle from Cache is left open for other
        // callers.
        SQLiteDatabase dbSQLiteDatabaseRead=Cache.openReadableDatabase();
        Cursor cursor = null;
        // A negative Id selects paging; an Id of zero or more switches to the exact-Id lookup and
        // ignores offset.
        if (Id < 0) {
            // The inner SELECT takes the newest rows first with LIMIT offset,8 and the outer
            // SELECT reverses them to oldest first. Example: offset 8 skips the 8 newest messages
            // and returns the next 8 in ascending time.
            String SQL = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? ORDER BY create_time desc LIMIT ?,?) t ORDER BY t.create_time";
            // Parameters bind by position: cid, then talker into the sender placeholder, then
            // sender into the talker placeholder, then offset and the page size.
            cursor = dbSQLiteDatabaseRead.rawQuery(SQL, new String[]{CID, talker,
                    sender, String.valueOf(offset), String.valueOf(8)});
        } else {
            String Id_SQL = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? and Id = ? ORDER BY create_time desc) t ORDER BY t.create_time";
            // Same positional order as the paged branch, with Id filling the fourth placeholder.
            cursor = dbSQLiteDatabaseRead.rawQuery(Id_SQL, new String[]{CID, talker,
                    sender, String.valueOf(Id)});
        }

        // An empty result skips the loop and an empty list is returned.
        while (cursor.moveToNext()) {
            MessagePojo msgPojo = new MessagePojo();
            msgPojo.setMsgType(cursor.getInt(cursor
                    .getColumnIndex("msg_type")));
            msgPojo.setContent(cursor.getString(cursor
                    .getColumnIndex("content")));
            msgPojo.setSender(cursor.getString(cursor
                    .getColumnIndex("sender")));

            msgPojo.setFilePath(cursor.getString(cursor
                    .getColumnIndex("file_path")));
            msgPojo.setTalker(cursor.getString(cursor
                    .getColumnIndex("talker")));
            // The raw create_time is kept as serverTime while createTime holds the value passed
            // through Utils.getTrueTime, so callers get both.
            long serverTime = cursor
                    .getLong(cursor.getColumnIndex("create_time"));
            msgPojo.setCreateTime(cn.com.quarelor.ldbook.util.Utils
                    .getTrueTime(serverTime));
            msgPojo.setServerTime(serverTime);
            msgPojo.setIssend(cursor.getInt(cursor
                    .getColumnIndex("issend")));
            msgPojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
            msgPojo.setSendBody(cursor.getString(cursor
                    .getColumnIndex("send_body")));
            msgPojo.setLocalPath(cursor.getString(cursor
                    .getColumnIndex("local_path")));
            int success = cursor.getInt(cursor
                    .getColumnIndex("success"));
            // Stored as an integer flag: 0 maps to false and any other value, negatives included,
            // maps to true.
            if(success == 0 ){
                msgPojo.setSuccess(false);
            }else{
                msgPojo.setSuccess(true);
            }
            int uploadflag = cursor.getInt(cursor
                    .getColumnIndex("uploadflag"));
            // Same 0 versus non-zero mapping as success.
            if(uploadflag == 0 ){
                msgPojo.setUploadflag(false);
            }else{
                msgPojo.setUploadflag(true);
            }

            msgPojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));

            messagePojoList.add(msgPojo);
        }
        cursor.close();
        return messagePojoList;
    }

    /**
     * Works like queryChatMsg, but the page size comes from messagecount, and the Id branch
     * returns every row with Id at or above the given Id rather than one exact match.
     */
    public static List<MessagePojo> queryChatMsg2(String talker, String sender,
                                                  int offset, long Id, long messagecount) {
        String CID = MyApp.getInstance().getAccount().getCid();
        SQLiteDatabase dbSQLiteDatabaseRead=Cache.openReadableDatabase();
        Cursor cursor = null;
        if (Id < 0) {
            String SQL = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? ORDER BY create_time desc LIMIT ?,?) t ORDER BY t.create_time";
            // When fewer than 8 messages are requested the window starts one row earlier. Example:
            // offset 8 with messagecount 5 binds LIMIT 7,5, while offset 8 with messagecount 10
            // binds LIMIT 8,10.
            if(messagecount<8){
                cursor = dbSQLiteDatabaseRead.rawQuery(SQL, new String[]{CID, talker,
                        sender, String.valueOf(offset-1), String.valueOf(messagecount)});
            }else{
                cursor = dbSQLiteDatabaseRead.rawQuery(SQL, new String[]{CID, talker,
                        sender, String.valueOf(offset), String.valueOf(messagecount)});
            }

        } else {
            // Returns every matching row with Id at or above the given one, oldest first; no count
            // limit applies, so the list grows with the conversation.
            String Id_SQL = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? and Id>=? ORDER BY create_time desc) t ORDER BY t.create_time";
            cursor = dbSQLiteDatabaseRead.rawQuery(Id_SQL, new String[]{CID, talker,
                    sender, String.valueOf(Id)});
        }
        List<MessagePojo> messagePojoList = new ArrayList<MessagePojo>();
        while (cursor.moveToNext()) {
            MessagePojo msgPojo = new MessagePojo();
            msgPojo.setMsgType(cursor.getInt(cursor
                    .getColumnIndex("msg_type")));
            msgPojo.setContent(cursor.getString(cursor
                    .getColumnIndex("content")));
            msgPojo.setSender(cursor.getString(cursor
                    .getColumnIndex("sender")));

            msgPojo.setFilePath(cursor.getString(cursor
                    .getColumnIndex("file_path")));
            msgPojo.setTalker(cursor.getString(cursor
                    .getColumnIndex("talker")));
            long serverTime = cursor
                    .getLong(cursor.getColumnIndex("create_time"));
            msgPojo.setCreateTime(cn.com.quarelor.ldbook.util.Utils
                    .getTrueTime(serverTime));
            msgPojo.setServerTime(serverTime);
            msgPojo.setIssend(cursor.getInt(cursor
                    .getColumnIndex("issend")));
            msgPojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
            msgPojo.setSendBody(cursor.getString(cursor
                    .getColumnIndex("send_body")));
            msgPojo.setLocalPath(cursor.getString(cursor
                    .getColumnIndex("local_path")));
            int success = cursor.getInt(cursor
                    .getColumnIndex("success"));
            if(success == 0 ){
                msgPojo.setSuccess(false);
            }else{
                msgPojo.setSuccess(true);
            }
            int uploadflag = cursor.getInt(cursor
                    .getColumnIndex("uploadflag"));
            if(uploadflag == 0 ){
                msgPojo.setUploadflag(false);
            }else{
                msgPojo.setUploadflag(true);
            }

            msgPojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
            messagePojoList.add(msgPojo);
        }
        cursor.close();
        return messagePojoList;
    }

    /**
     * Sets top_time on the current user's conversation with this tid, matched by tid and pid.
     * execSQL returns nothing, so an unknown tid changes no row and is not reported.
     */
    public static void updateTopTimeConversation(String top_time, String tid) {
        SQLiteDatabase dbSQLiteDatabaseRead = Cache.openReadableDatabase();
        String sql = "UPDATE conversation SET top_time = ? WHERE tid = ? and pid = ?";
        dbSQLiteDatabaseRead.execSQL(sql, new String[]{top_time, tid, String.valueOf(MyApp.getInstance().getAccount().getUserid())});
    }


    /**
     * Returns update_time of the current user's conversation with tid, reading only the first row
     * if several match. With no row it returns 1, so callers cannot tell a missing conversation
     * from a stored value of 1.
     */
    public static long queryByTidConversation(String tid){
        SQLiteDatabase dbSQLiteDatabaseRead = Cache.openReadableDatabase();
        String sql = "select update_time from conversation where tid=? and pid = ?";
        Cursor c = dbSQLiteDatabaseRead.rawQuery(sql,new String[]{tid, String.valueOf(MyApp.getInstance().getAccount().getUserid())});
        if(c.moveToNext()) {
            long updateTime = c.getLong(c.getColumnIndex("update_time"));
            c.close();
            return updateTime;
        }else{
            c.close();
            return 1;
        }
    }

    /**
     * Replaces the whole person table with the rows in jData. An empty array returns before
     * anything is touched, so both the table and IMCache are kept.
     */
    public static void personUpdateBatch(JSONArray jData) {

        MyApp.getInstance().getCustomizedID();

        int dataLen = jData.length();
        if (dataLen == 0) {
            return;
        }
        // The cache is cleared before the transaction opens, so it stays empty even when an insert
        // step throws and the table rolls back to its old rows.
        IMCache.getInstance().clearPersons();
        try {

            SQLiteDatabase database = Cache.openDatabase();
            // The delete and all inserts share this transaction. If any getString throws on a
            // missing key, endTransaction runs without setTransactionSuccessful, the old person
            // rows survive, and the exception reaches the outer catch, which only logs it.
            database.beginTransaction();
            try {
                // A null where clause deletes every row, whatever its cid.
                database.delete("person", null, null);
                System.out.println("sync---开始同步person"
                        + DateUtil.formatTimes((System.currentTimeMillis())));
                for (int i = 0; i < dataLen; i++) {
                    ContentValues cv = new ContentValues();
                    JSONObject item = jData.getJSONObject(i);
                    // With the BASE64 constant set to 1, uid, urealname and uname arrive
                    // Base64-encoded and are decoded into Strings with the platform default
                    // charset; the other fields are taken as sent in either mode.
                    if (cn.com.quarelor.oa.tools.Constant.getValue("BASE64", 0) == 1) {
                        cv.put("pid", new String(Base64Util.decode(item.getString("uid"))));
                        cv.put("nick_name", new String(Base64Util.decode(item.getString("urealname"))));
                        if(item.has("uname")){
                            cv.put("uname", new String(Base64Util.decode(item.getString("uname"))));
                        }
                    } else {
                        cv.put("pid", item.getString("uid"));
                        cv.put("nick_name", item.getString("urealname"));
                        if(item.has("uname")){
                            cv.put("uname", item.getString("uname"));
                        }
                    }
                    // cid, csid and icon are required: getString throws JSONException when a key
                    // is absent, which aborts the whole batch.
                    cv.put("cid", item.getString("cid"));
                    cv.put("csid", item.getString("csid"));
                    cv.put("icon", item.getString("icon"));

                    // g is optional and is written to the specialg column only when present.
                    String g = null;
                    if (item.has("g")) {
                        g = item.getString("g");
                    }
                    if (g != null) {
                        cv.put("specialg", g);
                    }

                    // An item without vid gets the current account's vid, so every inserted row
                    // has one.
                    if(item.has("vid")){
                        cv.put("vid", item.getString("vid"));
                    }else{
                        cv.put("vid", MyApp.getInstance().getAccount().getVid());
                    }

                    if(item.has("s")){
                        cv.put("s", item.getString("s"));
                    }
                    if(item.has("rid")){
                        cv.put("rid", item.getString("rid"));
                    }

                    // insert returns -1 on failure instead of throwing, so a row rejected by the
                    // database is skipped and the batch still commits.
                    database.insert("person", null, cv);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            System.out.println("sync---结束同步person"
                    + DateUtil.formatTimes((System.currentTimeMillis())));

            // Posted only on the path where the transaction was marked successful and no exception
            // was thrown.
            EventBus.getDefault().post(new GetLastNoticeEvent());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

    }

    /**
     * Loads channel messages for talker, paged with unreadmessage as the page size when Id is
     * negative, otherwise every message with Id at or above Id. Rows are limited to mid 0 or mid
     * equal to the current user id, and each is joined with person for nick_name and icon.
     */
    public static List<MessagePojo> queryChannelMsg2(String talker, int offset, long Id, int unreadmessage) {

        SQLiteDatabase dbSQLiteDatabaseRead = Cache.openReadableDatabase();
        Cursor cursor = null;
        String cid = MyApp.getInstance().getAccount().getCid();
        String pid = String.valueOf(MyApp.getInstance().getAccount()
                .getUserid());
        if (Id < 0) {
            // p.cid = ? and m.cid = ? sit in the LEFT JOIN's ON clause, so they only decide
            // whether person columns are attached; a message with another cid is still returned,
            // with nick_name and icon null.
            String SQL = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ?  WHERE talker = ? and (m.mid=0 or m.mid=?) ORDER BY create_time desc LIMIT ?,?) b ORDER BY b.create_time";
            // Bound in placeholder order: cid for p.cid, cid for m.cid, talker, pid for mid, then
            // offset and count.
            cursor = dbSQLiteDatabaseRead.rawQuery(SQL, new String[]{cid, cid, talker,
                    pid, String.valueOf(offset), String.valueOf(unreadmessage)});
        } else {
            String Id_SQL = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ? WHERE m.talker = ? and m.Id >=? and (m.mid=0 or m.mid=?) ORDER BY m.create_time desc) b ORDER BY b.create_time";
            // Here Id comes before pid because m.Id >= ? precedes the mid test in the SQL.
            cursor = dbSQLiteDatabaseRead.rawQuery(Id_SQL, new String[]{cid, cid, talker,
                    String.valueOf(Id), pid});
        }

        List<MessagePojo> messagePojoList = new ArrayList<MessagePojo>();
        while (cursor.moveToNext()) {

            MessagePojo msgPojo = new MessagePojo();
            msgPojo.setMsgType(cursor.getInt(cursor
                    .getColumnIndex("msg_type")));
            msgPojo.setContent(cursor.getString(cursor
                    .getColumnIndex("content")));
            // Rows with null or empty content are dropped entirely, so the list can be shorter
            // than the page size.
            if(!TextUtils.isEmpty(msgPojo.getContent())){
                msgPojo.setSender(cursor.getString(cursor
                        .getColumnIndex("sender")));

                msgPojo.setFilePath(cursor.getString(cursor
                        .getColumnIndex("file_path")));
                msgPojo.setTalker(cursor.getString(cursor
                        .getColumnIndex("talker")));
                long serverTime = cursor.getLong(cursor
                        .getColumnIndex("create_time"));
                msgPojo.setCreateTime(cn.com.quarelor.ldbook.util.Utils
                        .getTrueTime(serverTime));
                msgPojo.setServerTime(serverTime);
                msgPojo.setIssend(cursor.getInt(cursor
                        .getColumnIndex("issend")));
                msgPojo.setIcon(cursor.getString(cursor
                        .getColumnIndex("icon")));
                // Content of the form $^$name$^$text carries its sender name inline. Example:
                // "$^$Ann$^$hi" splits into "", "Ann" and "hi", so name becomes Ann and content
                // hi. Any other piece count keeps the content whole and leaves name unset.
                if (msgPojo.getContent().startsWith("$^$")) {
                    String array[] = msgPojo.getContent().split(
                            "\\u0024\\u005E\\u0024");
                    if (array.length == 3) {
                        msgPojo.setName(array[1]);
                        msgPojo.setContent(array[2]);
                    }
                } else {
                    // Otherwise the name comes from the joined person row and is null when no
                    // person matched.
                    msgPojo.setName(cursor.getString(cursor
                            .getColumnIndex("nick_name")));
                }
                msgPojo.setId(cursor
                        .getLong(cursor.getColumnIndex("Id")));
                msgPojo.setSendBody(cursor.getString(cursor
                        .getColumnIndex("send_body")));
                msgPojo.setLocalPath(cursor.getString(cursor
                        .getColumnIndex("local_path")));
                int success = cursor.getInt(cursor
                        .getColumnIndex("success"));
                if(success == 0 ){
                    msgPojo.setSuccess(false);
                }else{
                    msgPojo.setSuccess(true);
                }
                int uploadflag = cursor.getInt(cursor
                        .getColumnIndex("uploadflag"));
                if(uploadflag == 0 ){
                    msgPojo.setUploadflag(false);
                }else{
                    msgPojo.setUploadflag(true);
                }
                // atmessage is copied as the raw integer, unlike success and uploadflag.
                msgPojo.setatmessage(cursor.getInt(cursor
                        .getColumnIndex("atmessage")));
                msgPojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
                // sender_name is read from the message row itself, apart from the joined
                // nick_name.
                msgPojo.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
                messagePojoList.add(msgPojo);
            }

        }
        cursor.close();
        return messagePojoList;
    }

	/**
	 * Same queries and row mapping as queryChannelMsg2, with messagecount as the page size, but
	 * serverTime and senderName are not filled in.
	 */
	public static List<MessagePojo> queryChannelMsg3(String talker, int offset, long Id, long messagecount) {

        SQLiteDatabase dbSQLiteDatabaseRead = Cache.openReadableDatabase();
        Cursor cursor = null;
        String cid = MyApp.getInstance().getAccount().getCid();
        String pid = String.valueOf(MyApp.getInstance().getAccount()
                .getUserid());
        if (Id < 0) {
            // Skips offset rows from the newest, takes messagecount rows, and returns them oldest
            // first.
            String SQL = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ?  WHERE talker = ? and (m.mid=0 or m.mid=?) ORDER BY create_time desc LIMIT ?,?) b ORDER BY b.create_time";
            cursor = dbSQLiteDatabaseRead.rawQuery(SQL, new String[]{cid, cid, talker,
                    pid, String.valueOf(offset), String.valueOf(messagecount)});
        } else {
            String Id_SQL = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ? WHERE m.talker = ? and m.Id >=? and (m.mid=0 or m.mid=?) ORDER BY m.create_time desc) b ORDER BY b.create_time";
            cursor = dbSQLiteDatabaseRead.rawQuery(Id_SQL, new String[]{cid, cid, talker,
                    String.valueOf(Id), pid});
        }

        List<MessagePojo> messagePojoList = new ArrayList<MessagePojo>();
        while (cursor.moveToNext()) {

            MessagePojo msgPojo = new MessagePojo();
            msgPojo.setMsgType(cursor.getInt(cursor
                    .getColumnIndex("msg_type")));
            msgPojo.setContent(cursor.getString(cursor
                    .getColumnIndex("content")));
            // Empty-content rows are skipped here as well.
            if(!TextUtils.isEmpty(msgPojo.getContent())){
                msgPojo.setSender(cursor.getString(cursor
                        .getColumnIndex("sender")));

                msgPojo.setFilePath(cursor.getString(cursor
                        .getColumnIndex("file_path")));
                msgPojo.setTalker(cursor.getString(cursor
                        .getColumnIndex("talker")));
                long serverTime = cursor.getLong(cursor
                        .getColumnIndex("create_time"));
                msgPojo.setCreateTime(cn.com.quarelor.ldbook.util.Utils
                        .getTrueTime(serverTime));
                msgPojo.setIssend(cursor.getInt(cursor
                        .getColumnIndex("issend")));
                msgPojo.setIcon(cursor.getString(cursor
                        .getColumnIndex("icon")));
                if (msgPojo.getContent().startsWith("$^$")) {
                    String array[] = msgPojo.getContent().split(
                            "\\u0024\\u005E\\u0024");
                    if (array.length == 3) {
                        msgPojo.setName(array[1]);
                        msgPojo.setContent(array[2]);
                    }
                } else {
                    msgPojo.setName(cursor.getString(cursor
                            .getColumnIndex("nick_name")));
                }
                msgPojo.setId(cursor
                        .getLong(cursor.getColumnIndex("Id")));
                msgPojo.setSendBody(cursor.getString(cursor
                        .getColumnIndex("send_body")));
                msgPojo.setLocalPath(cursor.getString(cursor
                        .getColumnIndex("local_path")));
                int success = cursor.getInt(cursor
                        .getColumnIndex("success"));
                if(success == 0 ){
                    msgPojo.setSuccess(false);
                }else{
                    msgPojo.setSuccess(true);
                }
                int uploadflag = cursor.getInt(cursor
                        .getColumnIndex("uploadflag"));
                if(uploadflag == 0 ){
                    msgPojo.setUploadflag(false);
                }else{
                    msgPojo.setUploadflag(true);
                }
                msgPojo.setatmessage(cursor.getInt(cursor
                        .getColumnIndex("atmessage")));
                msgPojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
                messagePojoList.add(msgPojo);
            }

        }
        cursor.close();
        return messagePojoList;
    }

    /**
     * Channel counterpart of queryChatMsg with a fixed page of 8 when Id is negative; like
     * queryChannelMsg3 it leaves serverTime unset, but it does fill senderName.
     */
    public static List<MessagePojo> queryChannelMsg(String talker, int offset, long Id) {
        List<MessagePojo> messagePojoList = new ArrayList<MessagePojo>();
        SQLiteDatabase dbSQLiteDatabaseRead = Cache.openReadableDatabase();
        Cursor cursor = null;
        String cid = MyApp.getInstance().getAccount().getCid();
        String pid = String.valueOf(MyApp.getInstance().getAccount()
                .getUserid());
        if (Id < 0) {
            String SQL = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ?  WHERE talker = ? and (m.mid=0 or m.mid=?) ORDER BY create_time desc LIMIT ?,?) b ORDER BY b.create_time";
            cursor = dbSQLiteDatabaseRead.rawQuery(SQL, new String[]{cid, cid, talker,
                    pid, String.valueOf(offset), String.valueOf(8)});
        } else {
            String Id_SQL = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ? WHERE m.talker = ? and m.Id >=? and (m.mid=0 or m.mid=?) ORDER BY m.create_time desc) b ORDER BY b.create_time";
            cursor = dbSQLiteDatabaseRead.rawQuery(Id_SQL, new String[]{cid, cid, talker,
                    String.valueOf(Id), pid});
        }

        while (cursor.moveToNext()) {
            MessagePojo msgPojo = new MessagePojo();
            msgPojo.setMsgType(cursor.getInt(cursor
                    .getColumnIndex("msg_type")));
            msgPojo.setContent(cursor.getString(cursor
                    .getColumnIndex("content")));
            // Empty-content rows are skipped here as well.
            if(!TextUtils.isEmpty(msgPojo.getContent())){
                msgPojo.setSender(cursor.getString(cursor
                        .getColumnIndex("sender")));

                msgPojo.setFilePath(cursor.getString(cursor
                        .getColumnIndex("file_path")));
                msgPojo.setTalker(cursor.getString(cursor
                        .getColumnIndex("talker")));
                long serverTime = cursor.getLong(cursor
                        .getColumnIndex("create_time"));
                msgPojo.setCreateTime(cn.com.quarelor.ldbook.util.Utils
                        .getTrueTime(serverTime));
                msgPojo.setIssend(cursor.getInt(cursor
                        .getColumnIndex("issend")));
                msgPojo.setIcon(cursor.getString(cursor
                        .getColumnIndex("icon")));
                if (msgPojo.getContent().startsWith("$^$")) {
                    String array[] = msgPojo.getContent().split(
                            "\\u0024\\u005E\\u0024");
                    if (array.length == 3) {
                        msgPojo.setName(array[1]);
                        msgPojo.setContent(array[2]);
                    }
                } else {
                    msgPojo.setName(cursor.getString(cursor
                            .getColumnIndex("nick_name")));
                }
                msgPojo.setId(cursor
                        .getLong(cursor.getColumnIndex("Id")));
                msgPojo.setSendBody(cursor.getString(cursor
                        .getColumnIndex("send_body")));
                msgPojo.setLocalPath(cursor.getString(cursor
                        .getColumnIndex("local_path")));
                int success = cursor.getInt(cursor
                        .getColumnIndex("success"));
                if(success == 0 ){
                    msgPojo.setSuccess(false);
                }else{
                    msgPojo.setSuccess(true);
                }
                int uploadflag = cursor.getInt(cursor
                        .getColumnIndex("uploadflag"));
                if(uploadflag == 0 ){
                    msgPojo.setUploadflag(false);
                }else{
                    msgPojo.setUploadflag(true);
                }
                msgPojo.setatmessage(cursor.getInt(cursor
                        .getColumnIndex("atmessage")));
                msgPojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
                msgPojo.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
                messagePojoList.add(msgPojo);
            }
        }
        cursor.close();
        return messagePojoList;
    }

    /**
     * 查询会话列表
     */
    public static synchronized List<TalkerRow> queryConversations(Map<String, TalkerRow> conversationRow) {
        // Builds one TalkerRow per ConversationPojo, skipping some, and records each kept row in
        // conversationRow keyed by pid. The method is synchronized on the class, so two calls of
        // it never interleave their reads and writes of the map.
        List<TalkerRow> talkerRowList = new ArrayList<TalkerRow>();

        // The customized ID changes how case 3 rows are filled.
        String VALUE = MyApp.getInstance().getCustomizedID();

        // Person lookups below resolve against whatever this cache map, keyed by pid, holds at
        // this moment.
        Map<String, PersonPojo> persons = IMCache.getInstance().getPersonsCache();

        List<ConversationPojo> list = ConversationPojo.getAll();

        if (null != list && list.size() > 0) {
            for (ConversationPojo item : list) {
                String lastMsg = item.getLastMsg();
                TalkerRow talkerRow = new TalkerRow();
                talkerRow.setPid(item.getTid());
                // The name starts as the cached nick name for tid; the switch may replace it, and
                // cases 3 and 4 overwrite it with a string resource.
                talkerRow.setName(IMCache.getInstance().getNickName(item.getTid()));
                talkerRow.setRowType(item.getcType());
                talkerRow.setTime(String.valueOf(item.getCreateTime()));
                talkerRow.setIsRead(item.getIsRead());
                talkerRow.setIsAtmessage(item.getIsatmsg());
                talkerRow.setSpecialSort(item.getSpecialSort());
                talkerRow.setTopTime(item.getTopTime());

                // cType selects the row kind; a value outside 0 to 4 keeps only the common fields
                // set above.
                switch (item.getcType()) {
                    case 1:
                        if (lastMsg != null) {
                            // lastMsg packed as $^$pid$^$text is shown as the sender's name plus
                            // the text. Example: "$^$42$^$hi" with person 42 named Ann gives
                            // "Ann:hi"; an unknown pid gives the uknown_ii string followed
                            // directly by hi.
                            String array[] = lastMsg.split("\\u0024\\u005E\\u0024");
                            if (array.length == 3) {
                                PersonPojo personPojo = persons.get(array[1]);
                                String sName = null;
                                if (null == personPojo) {
                                    sName = MyApp.getContext().getResources().getString(R.string.uknown_ii);
                                } else {
                                    sName = personPojo.getName() + ":";
                                }
                                talkerRow.setLastMsg(sName + array[2]);
                            } else {
                                talkerRow.setLastMsg(lastMsg);
                            }
                        }
                        // With no cached nick name the channel table is searched by cid equal to
                        // tid; if no ChannelPojo matches, the name stays empty and the icon unset.
                        if (TextUtils.isEmpty(IMCache.getInstance().getNickName(item.getTid()))) {
                            ChannelPojo cp = new Select().from(ChannelPojo.class).where("cid=? ", item.getTid()).executeSingle();
                            if (null != cp) {
                                talkerRow.setName(cp.getChannelName());
                                talkerRow.setIcon(cp.getIcon());
                            }
                        } else {
                            talkerRow.setIcon(IMCache.getInstance().getIcon(item.getTid()));
                            talkerRow.setName(IMCache.getInstance().getNickName(item.getTid()));
                        }
                        break;
                    case 0:
                        talkerRow.setType(item.getType());
                        PersonPojo dbPerson = persons.get(item.getTid());
                        if (null != dbPerson) {
                            talkerRow.setUname(dbPerson.getUname());
                        }
                        // A conversation whose tid equals its pid is the user's own and is shown
                        // under the mycomputer name.
                        if (item.getPid().equals(item.getTid())) {
                            // Skips this row when the map already holds pid and the cached name
                            // already equals the mycomputer text; a skipped row is neither added
                            // to the list nor put in the map.
                            if (conversationRow.containsKey(item.getPid())
                                    && MyApp.getContext().getResources().getString(R.string.mycomputer).equals(talkerRow.getName())) {
                                continue;
                            } else {
                                talkerRow.setName(MyApp.getContext().getResources().getString(R.string.mycomputer));
                            }
                        } else {
                            // Other person conversations are dropped when the cache has no nick
                            // name for tid. The icon is looked up by the person's uname, which
                            // stays null when the person cache has no entry for tid.
                            String name = IMCache.getInstance().getNickName(item.getTid());
                            if (!TextUtils.isEmpty(name)) {
                                talkerRow.setName(name);
                                talkerRow.setIcon(IMCache.getInstance().getIcon(talkerRow.getUname()));
                            } else {
                                continue;
                            }

                        }
                        talkerRow.setLastMsg(item.getLastMsg());
                        break;
                    case 2:
                        // Same $^$ unpacking as case 1, but the name always comes from the cache,
                        // with no fallback to the channel table.
                        if (lastMsg != null) {
                            String array[] = lastMsg.split("\\u0024\\u005E\\u0024");
                            if (array.length == 3) {
                                PersonPojo personPojo = persons.get(array[1]);
                                String sName = null;
                                if (null == personPojo) {
                                    sName = MyApp.getContext().getResources().getString(R.string.uknown_ii);
                                } else {
                                    sName = personPojo.getName() + ":";
                                }
                                talkerRow.setLastMsg(sName + array[2]);
                            } else {
                                talkerRow.setLastMsg(lastMsg);
                            }
                        }
                        talkerRow.setName(IMCache.getInstance().getNickName(item.getTid()));
                        break;
                    case 3:
                        // When VALUE is gctx, a system row keeps its cached name and gets no last
                        // message text.
                        if (!"gctx".equals(VALUE)) {
                            talkerRow
                                    .setName(MyApp.getContext().getResources()
                                            .getString(R.string.system_msg));
                            talkerRow.setLastMsg(lastMsg);
                        }
                        // For zfb the read state is forced to 0, whatever was stored.
                        if ("zfb".equals(VALUE)) {
                            talkerRow.setIsRead(0);
                        }
                        break;
                    case 4:
                        talkerRow
                                .setName(MyApp.getContext().getResources()
                                        .getString(R.string.follow_tip));
                        talkerRow.setLastMsg(lastMsg);
                        break;
                    default:
                        break;
                }
                // A later conversation with the same pid replaces the earlier map entry, while the
                // list keeps both rows.
                talkerRowList.add(talkerRow);
                conversationRow.put(talkerRow.getPid(), talkerRow);
            }
        }
        return talkerRowList;
    }
}
