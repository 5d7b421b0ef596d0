/*
 * Abstract base adapter for chat lists. It turns stored chat messages into list rows, with time
 * rows inserted by DateUtil.convertChatRow. Each row is mapped to one of fourteen view types, and
 * a long press opens a per-message popup menu offering copy, forward, store, full-text view,
 * revoke, delete and save-as-emoji. Two parallel lists are kept: source holds the raw MessagePojo
 * records and the inherited dataList holds the rows built from them. Every delete path touches
 * both lists, the local database and the conversation summary. Subclasses supply
 * addItem/removeItem and must call setListView and tag each anchor view with its row position
 * before the popup menu can open.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ChatEmojiMangeActivity;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.NavigationActivity;
import cn.com.quarelor.ldbook.VideoPlaybackActivity;
import cn.com.quarelor.ldbook.event.StartMoreActionActivityEvent;
import cn.com.quarelor.ldbook.loader.DestoryListeren;
import cn.com.quarelor.ldbook.loader.ImageLoader;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.TTSUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.word.activity.MyApplication;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * @description：聊天、会议聊天公共基类
 */
public abstract class BaseChatAdapter extends EnhancedAdapter<ItemRow>
        implements OnClickListener,OnLongClickListener,DestoryListeren {
    /**
     * View type ids returned by getItemViewType; ListView uses them as indices, so every value
     * must stay below the 14 reported by getViewTypeCount. VIEW_HEADER is the fallback for any row
     * that is not a SimpleMsgItem, which covers the plain time rows.
     */
    protected final static int VIEW_HEADER = 0;
    protected final static int VIEW_ROW = 1;
    protected final static int VIEW_RECORD = 2;
    protected final static int VIEW_IMAGE = 3;
    protected final static int VIEW_MAP = 4;//地图
    protected final static int VIEW_VIDEO = 5;//视频
    protected final static int VIEW_FILE = 6;//文件
    /**
     * 时间表述类型
     */
    protected final static int VIEW_TIP = 7;//时间
    protected final static int VIEW_MERGE = 8;
    protected final static int VIEW_PACKET = 9;
    protected final static int VIEW_PACKET_TIP = 10;
    protected final static int VIEW_FACE = 11;

    /**
     * The two sign-related ids, together with VIEW_TIP and the rest above, fill the range 0..13
     * exactly, which is why getViewTypeCount returns 14; adding a type means raising that count
     * too.
     */
    protected final static int VIEW_SIGN_LOCATION_TIP = 12;
    protected final static int VIEW_SIGN_ARTICLE = 13;

    protected ArrayList<String> bigUrl=new ArrayList<String>();

    /**
     * Created in the constructor with this adapter passed as its DestoryListeren and sharing
     * mHandler, so image callbacks are posted on the thread that built the adapter.
     */
    protected ImageLoader imageLoader;
    protected RecordLoader recorderLoader;

    /**
     * source and dataList must be changed together: source has one entry per message, while
     * dataList also holds time rows, so their sizes differ and positions in one cannot index the
     * other.
     */
    protected List<MessagePojo> source;//聊天数据源，由Activity引入
    /**
     * Read by toForword to find the first visible position when placing the popup; it must be set
     * through setListView before any long-press menu is shown.
     */
    public ListView mListView;

    public List<Long> deleteitems = new ArrayList<Long>();


    /**
     * Stores the list the adapter is attached to; nothing else in this class sets mListView.
     */
    public void setListView(ListView listView) {
        this.mListView = listView;
    }
    /**
     * Returns the live source list itself, so changes made by the caller are seen by the adapter
     * and must be followed by the matching dataList change.
     */
    public List<MessagePojo> getSource(){
        return source;
    }

    /**
     * Returns the live row list, time rows included, backing getItem and getCount.
     */
    public List<ItemRow> getdatalist(){
        return dataList;
    }
    /**
     * Scans rows from the top and returns the index of the first row whose id equals msgid (the
     * int is widened for the comparison). When nothing matches, it returns the list size, one past
     * the last index; for example, with 5 rows and no match the result is 5, so callers must
     * range-check before calling getItem.
     */
    public int getSelectPosition(int msgid){
        int isize = dataList.size();
        for(int i = 0 ; i < isize ; i++){
            if(msgid == dataList.get(i).getId()){
                return i;
            }
        }
        return isize;
    }

    /**
     * Chooses which party a message is keyed by: in channels the speaker id (getSpeckId) is used,
     * otherwise the recipient (getSendTo). It is also passed to the last-message queries, as 1/0
     * or as a boolean.
     */
    protected boolean isChannel;

    /**
     * Sent unchanged in the StartMoreActionActivityEvent posted from the popup menu.
     */
    protected int mChatType;//单聊、群聊、会议聊天类型

    /**
     * Created by the constructor with the no-argument Handler constructor, which binds to the
     * constructing thread's Looper; the adapter must therefore be built on a thread that has one,
     * normally the main thread.
     */
    protected Handler mHandler;

    /**
     * Kept from the constructor for use by subclasses; nothing in this class reads it.
     */
    protected String personId;

    private String groupname;

    /**
     * Empty hook with no behaviour here; subclasses may override it to track a checked state per
     * tag.
     */
    public void configCheckMap(int tag,Boolean bl) {
    }

    public RecordLoader getRecorderLoader() {
        return recorderLoader;
    }

    /**
     * Returns VIEW_HEADER for every row that is not a SimpleMsgItem. For messages, sound is tested
     * first, then each media or special type in turn, and anything unmatched falls to VIEW_ROW.
     * For example, a TYPE_GROUP_FILE message shares VIEW_FILE with TYPE_FILE, and a TYPE_TEXT
     * message ends as VIEW_ROW.
     */
    @Override
    public int getItemViewType(int position) {
        int type = VIEW_HEADER;
        ItemRow item = getItem(position);

        if (item instanceof SimpleMsgItem) {

            if(item.getType()==MessagePojo.TYPE_SOUND){
                type = VIEW_RECORD;
            }else{

                if(item.getType()==MessagePojo.TYPE_IMAGE){
                    type=VIEW_IMAGE;
                }else if(item.getType()==MessagePojo.TYPE_FACE){
                    type=VIEW_FACE;
                }else if(item.getType()==MessagePojo.TYPE_MAP){
                    type=VIEW_MAP;
                }else if(item.getType()==MessagePojo.TYPE_VIDEO){
                    type=VIEW_VIDEO;
                }else if(item.getType()==MessagePojo.TYPE_FILE || item.getType()==MessagePojo.TYPE_GROUP_FILE){
                    type=VIEW_FILE;
                }else if(item.getType()==MessagePojo.TYPE_TIP){
                    type=VIEW_TIP;
                }else if(item.getType()==MessagePojo.TYPE_MERGER){
                    type=VIEW_MERGE;
                }else if(item.getType()==MessagePojo.TYPE_PACKET) {
                    type=VIEW_PACKET;
                }else if(item.getType()==MessagePojo.TYPE_PACKET_TIP) {
                    type=VIEW_PACKET_TIP;
                }else if(item.getType()==MessagePojo.TYPE_SIGNED){
                    type=VIEW_SIGN_LOCATION_TIP;
                }else if(item.getType()==MessagePojo.TYPE_ARTICLE){
                    type = VIEW_SIGN_ARTICLE;
                }else{
                    type=VIEW_ROW;
                }
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct VIEW_* ids (0 through 13); ListView recycles views per
        // type and fails if a returned type is not below this count.
        return 14;
    }

    /**
     * Returning false leaves the long press unconsumed, so the normal click can still fire;
     * subclasses override this to show menus.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Intentionally empty default; subclasses wire their own click handling.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Asks the package manager for every activity that accepts an ACTION_SEND of any MIME type.
     * For each one, apart from packages whose name contains the app's own package prefix, it
     * builds a separate ACTION_SEND intent pinned to that package and class. The file "open with
     * another app" action uses the result to build a chooser. Each call returns a new list.
     */
    public List<Intent> gettargetintent() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        List<ResolveInfo> resinfo = mContext.getPackageManager().queryIntentActivities(
                shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        if(targetedShareIntents!=null &&targetedShareIntents.size()>0)
            targetedShareIntents.clear();
        if (!resinfo.isEmpty()) {
            for (ResolveInfo info : resinfo) {
                Intent targeted = new Intent( android.content.Intent.ACTION_SEND);
                targeted.setType("*/*");
                ActivityInfo activityInfo = info.activityInfo;
                if(activityInfo.packageName.contains("cn.com.quarelor.spbook"))
                    continue;
                targeted.setPackage(activityInfo.packageName);
                targeted.setClassName(activityInfo.packageName, activityInfo.name);
                targetedShareIntents.add(targeted);
            }
        }

        return targetedShareIntents;
    }

    /**
     * Walks dataList from the end and returns the last row whose runtime class is exactly ItemRow.
     * isAssignableFrom(ItemRow.class) is true only for ItemRow or its superclasses, so message
     * subclasses such as SimpleMsgItem are skipped and only plain time rows match. Returns null
     * when there is none.
     */
    private ItemRow getLastTimeRow() {
        ItemRow info = null;
        for (int index = dataList.size() - 1; index >= 0; index--) {
            info = getItem(index);
            if (info.getClass().isAssignableFrom(ItemRow.class)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Prepends an older page of messages. The time rows are computed with no reference row because
     * the page is placed before everything already shown, and source receives the same messages at
     * the same end.
     */
    public void addLoadContents(List<MessagePojo> datas) {
        source.addAll(0, datas);
        dataList.addAll(0, DateUtil.convertChatRow(datas, null));//第一次转换时间，下次需要参考上次的时间ROW
    }

    /**
     * Appends newer messages. The last existing time row is passed so convertChatRow can decide
     * whether the new messages need a fresh time row or still fall under the previous one.
     */
    public void addLastContents(List<MessagePojo> datas) {
        source.addAll(datas);
        dataList.addAll(DateUtil.convertChatRow(datas, getLastTimeRow()));//第一次转换时间，下次需要参考上次的时间ROW
    }

    /**
     * 新消息来临
     * 如果ChatAdapter没有创建，读取数据可以创建
     * 如果ChatAdapter已经创建，则使用此方法添加信息了
     */
    public abstract void addItem(
            ItemRow item,
            MessagePojo msgPojo);

    /**
     * Variant that also receives a group name; subclasses decide how it is used when showing the
     * incoming message.
     */
    public abstract void addItem(
            ItemRow item, String groupname, MessagePojo msgPojo);

    /**
     * Avatar reference for the other party, only stored and returned here for subclasses to
     * render.
     */
    private String OtherIcon;//对方的头像

    public String getOtherIcon() {
        return OtherIcon;
    }

    public void setOtherIcon(String otherIcon) {
        OtherIcon = otherIcon;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    /**
     * Subclasses remove the row and whatever else they track for it.
     */
    public abstract void removeItem(
            ItemRow item);

    /**
     * Counts messages in source, not rows, so time rows are excluded; this is the number sent in
     * the more-action event.
     */
    public int getCurrentCount() {
        return source.size();
    }

    /**
     * Because older pages are prepended by addLoadContents, source.get(0) is the oldest loaded
     * message; its creation time is converted by Utils.getServerTime, and 0 is returned when
     * nothing is loaded.
     */
    public long getTopTime() {
        return source.size() > 0 ? Utils.getServerTime(source.get(0).getCreateTime()) : 0;
    }

    /**
     * Deletes one message locally without recording it for the server. It removes the database row
     * by local id, then the matching row in dataList, then the row just above it when that row is
     * not a message, that is, its time row. For example, with rows [time, msgA], deleting msgA
     * removes index 1, then sees the time row at index 0 and removes it, leaving an empty list.
     * After that, the conversation summary and source are brought in line.
     */
    public void deleteItem2(final SimpleMsgItem sendMsg) {
        //删除数据库
        new Delete().from(MessagePojo.class).where("Id=?", sendMsg.getId()).execute();
        //删除显示界面
        int size = dataList.size();
        // Searches from the bottom because recent messages, the usual delete targets, sit at the
        // end; the loop stops at the first match, so only one row per id is removed.
        for (int i = size - 1; i >= 0; i--) {
            if (sendMsg.getId() == dataList.get(i).getId()) {
                dataList.remove(i);

                if (i > 0) {
                    ItemRow row = dataList.get(i - 1);
                    if (!(row instanceof SimpleMsgItem)) {
                        if (dataList.size() >= i) dataList.remove(row);
                    }
                }
                break;
            }
        }

        // Reads the newest remaining message text for this chat from the database, after the
        // delete above, so the conversation summary can show what is now last; the channel flag is
        // passed as 1 or 0.
        String lastMsgIndb = MessagePojo.queryLastMsg22(sendMsg.getSendTo(), isChannel ? 1 : 0);

        //从最近会话中查询对应的对象，把最后一条消息进行更新
        ConversationPojo cp = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?",
                MyApp.getInstance().getAccount().getUserid(),
                sendMsg.getSendTo(),
                MyApp.getInstance().getAccount().getCid()).executeSingle();

        // The summary is rewritten only when a conversation row exists, has a last message, and
        // that message differs from the database's new last one. The broadcast then asks the
        // conversation list to reload.
        if (cp != null) {
            String lastMsgInConversation = cp.getLastMsg();
            if (lastMsgInConversation != null) {
                if (cp != null && !lastMsgInConversation.equals(lastMsgIndb)) {
                    cp.setLastMsg(lastMsgIndb);
                    cp.updateCancel(true, cp.getTid());
                    mContext.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                }
            }
        }

        // Keeps source in step with dataList; skipping it would let getCurrentCount and getTopTime
        // count the deleted message.
        deleteSource(sendMsg.getId());

        notifyDataSetChanged();
    }
    /* 
     * 全部都删除；可根据需要做人员的判断，虽然没做 */
    public void multideleteandsavetolocalforall(final ArrayList<SimpleMsgItem> sendMsgs) {
        try {
            if(sendMsgs!=null && sendMsgs.size()>0){
                for(int i=0;i<sendMsgs.size();i++){
                    multideleteandsavetolocal(sendMsgs.get(i));
                }
                String lastMsgIndb = MessagePojo.queryLastMsg22(sendMsgs.get(sendMsgs.size()-1).getSendTo(), isChannel ? 1 : 0);
                //从最近会话中查询对应的对象，把最后一条消息进行更新
                ConversationPojo cp = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?",
                        MyApp.getInstance().getAccount().getUserid(),
                        sendMsgs.get(sendMsgs.size()-1).getSendTo(),
                        MyApp.getInstance().getAccount().getCid()).executeSingle();
                String lastMsgInConversation = cp != null ? cp.getLastMsg() : null;
                if (lastMsgInConversation != null && cp != null && !lastMsgInConversation.equals(lastMsgIndb)) {
                    // A non-empty temporary last-message string held by MyApp takes priority over
                    // the database value when rewriting the summary.
                    if(MyApp.getInstance().getLastMsgTmpStr()!=null && !TextUtils.isEmpty(MyApp.getInstance().getLastMsgTmpStr())){
                        cp.setLastMsg(MyApp.getInstance().getLastMsgTmpStr());
                    }else{
                        cp.setLastMsg(lastMsgIndb);
                    }
                    // This path saves with update, while deleteItem2 uses updateCancel; both pass
                    // the conversation's tid.
                    cp.update(true, cp.getTid());
                    mContext.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                }
                notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    //保存到数据库，当掉线时可以获取数据库里面的数据了。
    public void multideleteandsavetolocal(final SimpleMsgItem sendMsg) {

        MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
        if (mPojo != null && mPojo.getServerId() != null) {
            SQLiteDatabase db22 = null;
            try {
                // The insert is wrapped in a transaction marked successful before it ends, so the
                // row is committed; an exception is only printed and the local delete below still
                // runs.
                db22 = Cache.openDatabase();
                db22.beginTransaction();
                ContentValues values22 = new ContentValues();
                values22.put("server_id", mPojo.getServerId());
                db22.insert("deletemessage", null, values22);
                values22.clear();
                db22.setTransactionSuccessful();
                db22.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //删除数据库
        new Delete().from(MessagePojo.class).where("Id=?", sendMsg.getId()).execute();
        //删除显示界面
        int size = dataList.size();
        // Only the time row is removed inside this loop; the message is still present, so index
        // i-1 is the row directly above it. deletedatalist then finds the message by id even
        // though removing the time row has shifted its index.
        for (int i = size - 1; i >= 0; i--) {
            if (sendMsg.getId() == dataList.get(i).getId()) {
                if (i > 0) {
                    ItemRow row = dataList.get(i - 1);
                    if (!(row instanceof SimpleMsgItem)) {
                        if (dataList.size() >= i) dataList.remove(row);
                    }
                }
                break;
            }
        }

        deletedatalist(sendMsg.getId());
        deleteSource(sendMsg.getId());
    }

    //保存到数据库，当掉线时可以获取数据库里面的数据了。
    public void deleteandsavetolocal(final SimpleMsgItem sendMsg) {
        MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
        if (mPojo != null && mPojo.getServerId() != null) {
            SQLiteDatabase db22 = null;
            try {
                db22 = Cache.openDatabase();
                db22.beginTransaction();
                ContentValues values22 = new ContentValues();
                values22.put("server_id", mPojo.getServerId());
                db22.insert("deletemessage", null, values22);
                values22.clear();
                db22.setTransactionSuccessful();
                db22.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //删除数据库
        new Delete().from(MessagePojo.class).where("Id=?", sendMsg.getId()).execute();
        //删除显示界面
        int size = dataList.size();
        for (int i = size - 1; i >= 0; i--) {
            if (sendMsg.getId() == dataList.get(i).getId()) {
                if (i > 0) {
                    ItemRow row = dataList.get(i - 1);
                    if (!(row instanceof SimpleMsgItem)) {
                        if (dataList.size() >= i) dataList.remove(row);
                    }
                }
                break;
            }
        }


        //在页面移除掉该消息
        dataList.remove(sendMsg);


        // Unlike the batch paths, this query also uses the speaker id and the boolean channel flag
        // to find the remaining last message.
        String lastMsgIndb = MessagePojo.queryLastMsg(sendMsg.getSendTo(), sendMsg.getSpeckId(), isChannel);

        //从最近会话中查询对应的对象，把最后一条消息进行更新
        ConversationPojo cp = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?",
                MyApp.getInstance().getAccount().getUserid(),
                sendMsg.getSendTo(),
                MyApp.getInstance().getAccount().getCid()).executeSingle();
        String lastMsgInConversation = cp != null ? cp.getLastMsg() : null;

        if (lastMsgInConversation != null && cp != null && !lastMsgInConversation.equals(lastMsgIndb)) {
            cp.setLastMsg(lastMsgIndb);
            cp.update(true, cp.getTid());
            mContext.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
        }

        //定制版本下同时通知服务器删除该消息
        if("lyg".equals(MyApp.getInstance().getCustomizedID())){
            StrList deleteMsgIds = new StrList();
            deleteMsgIds.add(sendMsg.getMid());
            // The chat type comes from the conversation's cType: 0 or no conversation gives
            // User_Chat, 1 gives Group_Chat, 2 gives Meet_Chat, and any other value keeps the
            // User_Chat default. For example, cType 2 sends the delete as Meet_Chat.
            Method.ChatType msgtype= Method.ChatType.User_Chat;
            if (cp == null || cp.getcType()==0){
                msgtype= Method.ChatType.User_Chat;
            }else if (cp.getcType()==1){
                msgtype= Method.ChatType.Group_Chat;
            }else if (cp.getcType()==2){
                msgtype= Method.ChatType.Meet_Chat;
            }
            // The request carries the message's mid in a StrList. Building or sending failures are
            // only printed and logged, so the local delete above stands either way.
            try {
                final byte[] msgBytes = SendRequest.DeleteUserMsg(MyApp.getInstance().getAccount().getUserid(),
                        sendMsg.getSendTo(),
                        deleteMsgIds, msgtype, false);

                PushSDK.getInstance().sendData(mContext, msgBytes);
            } catch (Exception e){
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }

        deleteSource(sendMsg.getId());

        notifyDataSetChanged();
    }

    /**
     * Removes the first message whose local id matches and stops at once, so no index shifting
     * affects the loop; an id not present leaves source unchanged.
     */
    public void deleteSource(long id) {
        int size = source.size();
        for (int i = 0; i < size; i++) {
            if (id == source.get(i).getId()) {
                source.remove(i);
                break;
            }
        }
    }

    /**
     * Same single-match removal as deleteSource, applied to rows; because it stops at the first
     * match, it assumes message ids are not repeated among the rows.
     */
    public void deletedatalist(long id) {
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            if (id == dataList.get(i).getId()) {
                dataList.remove(i);
                break;
            }
        }
    }

    /**
     * 初始化必要的变量
     * 根据情况，这里可以把必要引入的新数据，使用addAll()方法
     */
    public BaseChatAdapter(Context context, List<MessagePojo> source, String personId) {
        // dataList is built from the given source with no reference time row, so the first message
        // always gets its own time row. The same source list object is kept, which makes the
        // caller's list and the adapter's list one and the same.
        super(context);
        this.source = source;
        this.dataList = DateUtil.convertChatRow(source, null);
        mHandler = new Handler();
        imageLoader = new ImageLoader(context, "image", mHandler, this);
        recorderLoader = new RecordLoader(mHandler);
        this.personId = personId;
    }

    @Override
    public void clear() {
        // The superclass clear runs first, then source is emptied, so both lists end up cleared
        // together.
        super.clear();
        this.source.clear();
    }

    /**
     * 调转到导航页
     *
     * @param item
     */
    public void toNavicateActivity(MapMsgItem item) {

        // pid is the speaker in channel chats and the recipient otherwise. The message text itself
        // is passed as the location, and isSelf says whether the map was sent by this user.
        Intent intent = new Intent(mContext, NavigationActivity.class);
        if (isChannel) {
            intent.putExtra("pid", item.getSpeckId());
        } else {
            intent.putExtra("pid", item.getSendTo());
        }
        intent.putExtra("location", item.getMsg());
        intent.putExtra("isSelf", item.getIsSend());
        mContext.startActivity(intent);

    }

    protected void playActivity(VideoMsgItem item) {
        // Video URLs containing "||" are not played; the method then does nothing, with no message
        // to the user.
        if (!item.getVideoUrl().contains("||")) {
            Intent intent = new Intent(mContext, VideoPlaybackActivity.class);
            intent.putExtra("video_msg", item);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onDestory() {

    }

    /**
     * 转发
     *
     * @param v
     */
    protected void toForword(View v) {
        // The anchor view's tag must hold the row's position as an Integer, set when the row view
        // is built; getItem at that position must be a SimpleMsgItem for the cast to succeed.
        final int p = (Integer) v.getTag();
        final SimpleMsgItem sendMsg = (SimpleMsgItem) getItem(p);
        if (sendMsg != null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
            final View popupWindowView = mLayoutInflater.inflate(R.layout.menu_window,
                    null);
            final PopupWindow popupWindow = new PopupWindow(popupWindowView,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, true);

            // 自定义要显示的布局视图
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // 设置显示与隐藏时的动画
            popupWindow.setAnimationStyle(R.style.popupAnimation);

            // Decides where the popup appears relative to the pressed view. Normally it is raised
            // above the view by the view's height plus DisplayUtil.convertDIP2PX(35); for example,
            // height 100 and a conversion of 70 give y = -170. When the pressed row is the first
            // visible one, there is no room above it, so the popup drops slightly below instead.
            int _listFirst = mListView.getFirstVisiblePosition();

            int y = -v.getHeight() - DisplayUtil.convertDIP2PX(35);
            if (_listFirst == p) {
                y = DisplayUtil.convertDIP2PX(5);
            }

            // The delete entry and its divider start hidden and are shown only for the "lyg"
            // customization, matching the server-side delete done inside deleteandsavetolocal.
            Button button5 = (Button) popupWindowView.findViewById(R.id.button5);
            button5.setVisibility(View.GONE);
            LinearLayout l5 = (LinearLayout) popupWindowView.findViewById(R.id.l5);
            l5.setVisibility(View.GONE);
            if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
                button5.setVisibility(View.VISIBLE);
                l5.setVisibility(View.VISIBLE);
            }

            button5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteandsavetolocal(sendMsg);

                    popupWindow.dismiss();
                }
            });

            // This entry stays hidden but keeps a listener. A click would post a
            // StartMoreActionActivityEvent carrying the chat kind, the speaker or recipient id as
            // chosen by isChannel, the message id and the loaded message count.
            Button button6 = (Button) popupWindowView.findViewById(R.id.button6);
            button6.setVisibility(View.GONE);
            button6.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String _speckid = "";
                    if (isChannel) {
                        _speckid = sendMsg.getSpeckId();
                    } else {
                        _speckid = sendMsg.getSendTo();
                    }
                    EventBus.getDefault().post(new StartMoreActionActivityEvent(isChannel, mChatType, _speckid, sendMsg.getId(), getCurrentCount()));
                    popupWindow.dismiss();
                }
            });

            // The store entry sends the message to the server's store list. The content is built
            // per type by joining parts with "||"; for example, a file message becomes
            // "fileUri||name||size" and a sound message "recordPath||text". The contact name is
            // taken from a ChannelPojo whose cid equals the recipient, left empty when none is
            // found, and the time is the current time in milliseconds.
            Button button9 = (Button) popupWindowView.findViewById(R.id.button9);
            button9.setVisibility(View.VISIBLE);
            button9.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    String msgContent = sendMsg.getMsg();
                    if (getMessageType(sendMsg) == MessageType.MessageType_Image) {
                        ImageMsgItem imageMsgItem = (ImageMsgItem)sendMsg;
                        msgContent = imageMsgItem.getMsg() + "||" + imageMsgItem.getBigImg();
                    } else if (getMessageType(sendMsg) == MessageType.MessageType_Face) {
                        ImageMsgItem imageMsgItem = (ImageMsgItem)sendMsg;
                        msgContent = imageMsgItem.getMsg() + "||" + imageMsgItem.getBigImg();
                    } else if (getMessageType(sendMsg) == MessageType.MessageType_Sound) {
                        RecordMsgItem msgItem = (RecordMsgItem)sendMsg;
                        msgContent = msgItem.getRecordFilePath() + "||" + msgItem.getMsg();
                    } else if (getMessageType(sendMsg) == MessageType.MessageType_MicroVideo) {
                        VideoMsgItem msgItem = (VideoMsgItem)sendMsg;
                        msgContent = msgItem.getMsg() + "||" + msgItem.getVideoUrl();
                    } else if (getMessageType(sendMsg) == MessageType.MessageType_File) {
                        FileMsgItem msgItem = (FileMsgItem)sendMsg;
                        msgContent = msgItem.getFileUri() + "||" + msgItem.getMsg() + "||" + msgItem.getFileSize();
                    } else if (getMessageType(sendMsg) == MessageType.MessageType_Article) {
                        msgContent = sendMsg.getMsg();
                    }

                    String contactName = "";
                    ChannelPojo cp =  new Select().from(ChannelPojo.class).where("cid=?", sendMsg.getSendTo()).executeSingle();
                    if (cp != null) {
                        contactName = cp.getChannelName();
                    }

                    PushSDK.getInstance().sendData(mContext,
                            SendRequest.SetMsgStore(MyApp.getInstance().getAccount().getUserid(),
                                    contactName,//可以是用户名，也可以是频道，机构，群聊，等的名称
                                    getMessageType(sendMsg),//消息类型
                                    msgContent,//消息内容
                                    String.valueOf(System.currentTimeMillis()),//int64_t 消息发送时间 unix timestamp(ms)
                                    Method.TerminalType.TerminalType_Android));//终端类型
                }
            });

            // The full-text entry opens a second popup filling the screen height with the message
            // text; tapping the text closes it, and the menu popup is closed once the second one
            // is shown.
            View button8 = popupWindowView.findViewById(R.id.button8);
            button8.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
                    final View popupWindowView = mLayoutInflater.inflate(R.layout.menu_text,
                            null);
                    final PopupWindow popupWindow2 = new PopupWindow(popupWindowView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

                    popupWindow2.setHeight(MyApplication.getDispalyMetrics().heightPixels);

                    popupWindow2.setAnimationStyle(R.style.popupAnimation);
                    TextView textView = (TextView) popupWindow2.getContentView().findViewById(R.id.content);

                    textView.setText(sendMsg.getMsg());
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow2.dismiss();
                        }
                    });
                    popupWindow2.showAtLocation((View) popupWindow2.getContentView().findViewById(R.id.layout),
                            Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                    popupWindow.dismiss();
                }
            });
            // The store divider is shown by default; later branches hide it for types where it
            // does not apply.
            popupWindowView.findViewById(R.id.l9).setVisibility(View.VISIBLE);

            // Plain and notice text messages get copy, forward and full-text view, plus revoke
            // when allowed; text-to-speech is hidden.
            if (sendMsg.getType() == MessagePojo.TYPE_TEXT || sendMsg.getType() == MessagePojo.TYPE_NOTICE_TEXT) {
                Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
                button1.setVisibility(View.VISIBLE);
                popupWindowView.findViewById(R.id.l1).setVisibility(View.VISIBLE);

                Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
                button2.setVisibility(View.VISIBLE);
                popupWindowView.findViewById(R.id.l2).setVisibility(View.VISIBLE);

                // Revoke is offered only for this user's own messages whose interval from sending
                // to now, as returned by DateUtil.getIntervalTime, is under 5.
                if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) {
                    Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
                    button4.setVisibility(View.VISIBLE);
                    popupWindowView.findViewById(R.id.l4).setVisibility(View.VISIBLE);
                    button4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Revoking needs the server id from the stored message and the chat
                            // type from the conversation, so both rows are expected to exist.
                            // Nothing is sent when the recipient or server id is null, but the
                            // menu still closes.
                            MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                            ConversationPojo cp = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    sendMsg.getSendTo(),
                                    MyApp.getInstance().getAccount().getCid()).executeSingle();
                            Method.ChatType msgtype= Method.ChatType.User_Chat;
                            if (cp.getcType()==0){
                                msgtype= Method.ChatType.User_Chat;
                            }else if (cp.getcType()==1){
                                msgtype= Method.ChatType.Group_Chat;
                            }else if (cp.getcType()==2){
                                msgtype= Method.ChatType.Meet_Chat;
                            }

                            if (sendMsg.getSendTo() != null && mPojo.getServerId() != null) {
                                final byte[] msgBytes = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(),
                                        sendMsg.getSendTo(),
                                        mPojo.getServerId(), msgtype);

                                PushSDK.getInstance().sendData(mContext, msgBytes);
                            }
                            popupWindow.dismiss();
                        }
                    });
                }

                button1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the older android.text ClipboardManager setText, which places the
                        // plain message text on the clipboard.
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(sendMsg.getMsg());
                        popupWindow.dismiss();
                    }
                });

                // Forwarding opens ForwardActivity in "forward" mode with nothing pre-checked and
                // the message itself passed as the extra.
                button2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(mContext, ForwardActivity.class);
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("msg", sendMsg);
                        mContext.startActivity(intent);
                    }
                });

                button8.setVisibility(View.VISIBLE);
                popupWindowView.findViewById(R.id.l6).setVisibility(View.VISIBLE);

                Button button10 = (Button) popupWindowView.findViewById(R.id.button10);
                button10.setVisibility(View.GONE);
                button10.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        TTSUtils.getInstance().speak(sendMsg.getMsg());
                    }
                });
                popupWindowView.findViewById(R.id.l10).setVisibility(View.GONE);
                // Shown only after all entries are configured, so visibility changes made above
                // are already in place when the menu appears.
                popupWindow.showAsDropDown(v, 0, y);

            } else if (sendMsg.getType() == MessagePojo.TYPE_SOUND || sendMsg.getType() == MessagePojo.TYPE_FILE || sendMsg.getType() == MessagePojo.TYPE_GROUP_FILE) {
                Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
                button1.setText(R.string.forward_str);
                button1.setVisibility(View.VISIBLE);
                popupWindowView.findViewById(R.id.l1).setVisibility(View.VISIBLE);
                button1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                popupWindowView.findViewById(R.id.l2).setVisibility(View.GONE);
                button2.setText(R.string.open_otherapp);
                button2.setVisibility(View.GONE);

                button2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();

                        FileMsgItem item = (FileMsgItem) sendMsg;
                        // The local file must already exist; otherwise the user is told to
                        // download it first.
                        if (!new File(item.getLocalFile()).exists()) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.download_first), Toast.LENGTH_SHORT).show();
                        } else {
                            // gettargetintent is called twice. The head of the first list becomes
                            // the chooser's base intent, and the whole second list becomes
                            // EXTRA_INITIAL_INTENTS, each with the file added as EXTRA_STREAM
                            // through a file Uri.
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
                // Redundant for sound messages, since button2 is already gone, but it also keeps
                // the divider hidden.
                if (sendMsg.getType() == MessagePojo.TYPE_SOUND) {
                    button2.setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.l2).setVisibility(View.GONE);
                }

                if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) {
                    Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
                    button4.setVisibility(View.VISIBLE);
                    popupWindowView.findViewById(R.id.l4).setVisibility(View.VISIBLE);
                    button4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                            ConversationPojo cp = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    sendMsg.getSendTo(),
                                    MyApp.getInstance().getAccount().getCid()).executeSingle();
                            Method.ChatType msgtype= Method.ChatType.User_Chat;
                            if (cp.getcType()==0){
                                msgtype= Method.ChatType.User_Chat;
                            }else if (cp.getcType()==1){
                                msgtype= Method.ChatType.Group_Chat;
                            }else if (cp.getcType()==2){
                                msgtype= Method.ChatType.Meet_Chat;
                            }

                            if (sendMsg.getSendTo() != null && mPojo.getServerId() != null) {
                                final byte[] msgBytes = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(),
                                        sendMsg.getSendTo(),
                                        mPojo.getServerId(),msgtype);

                                PushSDK.getInstance().sendData(mContext, msgBytes);
                            }
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindow.showAsDropDown(v, 0, y);
            } else if (sendMsg.getType() == MessagePojo.TYPE_MAP || sendMsg.getType() == MessagePojo.TYPE_VIDEO || sendMsg.getType() == MessagePojo.TYPE_FACE || sendMsg.getType() == MessagePojo.TYPE_IMAGE) {
                Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
                button2.setVisibility(View.VISIBLE);

                if (sendMsg.getType() == MessagePojo.TYPE_MAP) {
                    ViewGroup.LayoutParams vlp = button2.getLayoutParams();
                    vlp.width = 170;
                    button9.setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.l9).setVisibility(View.GONE);
                    Button button7 = (Button) popupWindowView.findViewById(R.id.button7);
                    button7.setVisibility(View.GONE);
                    LinearLayout l7 = (LinearLayout) popupWindowView.findViewById(R.id.l7);
                    l7.setVisibility(View.GONE);

                    // Favourite for a map is hidden but wired. It would take the text after the
                    // first "/" of the message as a file name and skip the save when a stored
                    // emoji path already contains that name. It then fetches a static map image
                    // for the location into the base folder and saves it as a favourite emoji.
                    button7.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            if (sendMsg instanceof MapMsgItem) {
                                final MapMsgItem imgItem = (MapMsgItem) sendMsg;

                                String fileName = imgItem.getMsg().substring(imgItem.getMsg().indexOf("/") + 1);
                                List<EmojiFavPojo> list =
                                        new Select()
                                                .from(EmojiFavPojo.class)
                                                .where("userid=?",
                                                        MyApp.getInstance().getAccount().getUserid())
                                                .execute();
                                for (EmojiFavPojo emoji : list) {
                                    if (emoji.getPath().contains(fileName)) {
                                        ToastUtil.showMessage(mContext, "表情已经存在");
                                        return;
                                    }
                                }

                                final File f = new File(FileUtil.getBasePath2(),
                                        fileName);
                                // The resolved file must stay inside the base folder; a name such
                                // as "../x" that leads outside makes the action stop silently.
                                if (!isInsideFolder(new File(FileUtil.getBasePath2(), ""), f)) {
                                    return;
                                }


                                ExpandAsyncTask<Object, Void, File> loadTask = new ExpandAsyncTask<Object, Void, File>(){
                                    @Override
                                    protected File doInBackground(Object... params) {
                                        // A file already on disk is reused without downloading.
                                        // Download errors are only logged, and f is returned on
                                        // every path, so onPostExecute always receives a non-null
                                        // file.
                                        if (f.exists()) {
                                            return f;
                                        }
                                        try {
                                            URL url =
                                                    new URL(String.format("http://restapi.amap.com/v3/staticmap?markers=mid,,:%s&key=YOUR_AMAP_KEY&zoom=17&size=450*270", imgItem.getMsg()));
                                            HttpURLConnection conn =
                                                    (HttpURLConnection) url.openConnection();
                                            conn.setConnectTimeout(30000);
                                            conn.setReadTimeout(30000);
                                            conn.setInstanceFollowRedirects(true);

                                            InputStream is = conn.getInputStream();
                                            OutputStream os = new FileOutputStream(f);
                                            FileUtil.CopyStream(is, os);
                                            os.close();
                                            conn.disconnect();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Logger.e(ex.getMessage());
                                        }
                                        return f;
                                    }

                                    @Override
                                    protected void onPostExecute(File file) {
                                        super.onPostExecute(file);
                                        if (file == null) {
                                            ToastUtil.showMessage(mContext, "表情已经存在");
                                        } else {
                                            try {
                                                // Builds the thumbnail from the downloaded file and
                                                // saves a favourite row under the "fav##fav" key
                                                // with the current time as its id. It then refreshes
                                                // Smilies and posts an EmojiEvent so the emoji grid
                                                // reloads; any failure here is ignored.
                                                ImageLoaderPro.LocalThumb thumb =
                                                        ImageLoaderPro.createThumbImage(f
                                                                .getAbsolutePath());
                                                EmojiFavPojo efp = new EmojiFavPojo();
                                                efp.setUserid(MyApp.getInstance().getAccount()
                                                        .getUserid());
                                                efp.setKey("fav##fav");
                                                efp.setMid(MyApp.getInstance().getAccount().getCid());
                                                efp.setPath(f.getAbsolutePath());
                                                efp.setThumbwidth(thumb.w);
                                                efp.setThumbheight(thumb.h);
                                                efp.setThumbPath(thumb.thumbPath);
                                                efp.setOneid(System.currentTimeMillis() + "");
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
                    // Non-map media keep the store entry but hide the divider after it.
                    button9.setVisibility(View.VISIBLE);
                    popupWindowView.findViewById(R.id.l9).setVisibility(View.GONE);
                }


                // The forward divider is hidden only for map messages, whose forward button keeps
                // its fixed width instead.
                LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
                if (sendMsg.getType() == MessagePojo.TYPE_MAP) {
                    l2.setVisibility(View.GONE);
                } else {
                    l2.setVisibility(View.VISIBLE);
                }

                button2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(mContext, ForwardActivity.class);
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("msg", sendMsg);
                        mContext.startActivity(intent);
                    }
                });

                // Favourite for images and faces is also hidden but wired. With a local path, the
                // image is copied to the path from FileUtil.favIamgePath, unless a favourite with
                // exactly that path exists, and is saved at once. Otherwise the large image is
                // downloaded from the file server's postdata path.
                if (sendMsg.getType() == MessagePojo.TYPE_FACE || sendMsg.getType() == MessagePojo.TYPE_IMAGE) {
                    Button button7 = (Button) popupWindowView.findViewById(R.id.button7);
                    button7.setVisibility(View.GONE);
                    LinearLayout l7 = (LinearLayout) popupWindowView.findViewById(R.id.l7);
                    l7.setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.l9).setVisibility(View.GONE);

                    button7.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            if (sendMsg instanceof ImageMsgItem) {
                                final ImageMsgItem imgItem = (ImageMsgItem) sendMsg;
                                //自定义的图片，解析路径，添加到足迹去

                                if (imgItem.getLocalPath() != null) {
                                    String imagePath = imgItem.getLocalPath();
                                    ImageLoaderPro.LocalThumb thumb =
                                            ImageLoaderPro.createThumbImage(
                                                    imgItem.getLocalPath());
                                    String imgPath = FileUtil.favIamgePath(imagePath);
                                    List<EmojiFavPojo> list =
                                            new Select()
                                                    .from(EmojiFavPojo.class)
                                                    .where("userid=?",
                                                            MyApp.getInstance().getAccount()
                                                                    .getUserid()).execute();
                                    for (EmojiFavPojo ef : list) {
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
                                    efp.setThumbwidth(thumb.w);
                                    efp.setThumbheight(thumb.h);
                                    efp.setThumbPath(thumb.thumbPath);
                                    efp.setOneid(System.currentTimeMillis() + "");
                                    // The gif flag is set whenever the local path contains "gif"
                                    // anywhere in it.
                                    efp.setIsGif(imgItem.getLocalPath().contains("gif"));
                                    efp.save();

                                    Smilies.updateImojiList();

                                    EventBus.getDefault().post(new EmojiEvent("gridview"));
                                } else {
                                    // The file name is the part after the first "/". When the
                                    // big-image name contains "gif", ".gif" is appended; for
                                    // example, "dir/abcgif" becomes "abcgif.gif". A duplicate is
                                    // detected by a stored path containing that name.
                                    String fileName = imgItem.getBigImg().substring(imgItem.getBigImg().indexOf("/") + 1);


                                    if (imgItem.getBigImg().contains("gif")) {
                                        fileName = imgItem.getBigImg().substring(imgItem.getBigImg().indexOf("/") + 1) + ".gif";
                                    }

                                    List<EmojiFavPojo> list =
                                            new Select().from(EmojiFavPojo.class)
                                                    .where("userid=?",
                                                            MyApp.getInstance().getAccount().getUserid()).execute();
                                    for (EmojiFavPojo emoji : list) {
                                        if (emoji.getPath().contains(fileName)) {
                                            ToastUtil.showMessage(mContext, "表情已经存在");
                                            return;
                                        }
                                    }
                                    final File f = new File(FileUtil.getBasePath2(), fileName);
                                    if (!isInsideFolder(new File(FileUtil.getBasePath2(), ""), f)) {
                                        return;
                                    }

                                    ExpandAsyncTask<Object, Void, File> loadTask = new ExpandAsyncTask<Object, Void, File>(){
                                        @Override
                                        protected File doInBackground(Object... params) {
                                            if (f.exists()) {
                                                return f;
                                            }
                                            try {
                                                URL url =
                                                        new URL(String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", imgItem.getBigImg()));
                                                HttpURLConnection conn =
                                                        (HttpURLConnection) url.openConnection();
                                                conn.setConnectTimeout(30000);
                                                conn.setReadTimeout(30000);
                                                conn.setInstanceFollowRedirects(true);

                                                InputStream is = conn.getInputStream();
                                                OutputStream os = new FileOutputStream(f);
                                                FileUtil.CopyStream(is, os);
                                                os.close();
                                                conn.disconnect();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                Logger.e(ex.getMessage());
                                            }
                                            return f;
                                        }

                                        @Override
                                        protected void onPostExecute(File file) {
                                            super.onPostExecute(file);
                                            if (file == null) {
                                                ToastUtil.showMessage(mContext, "表情已经存在");
                                            } else {
                                                try {
                                                    ImageLoaderPro.LocalThumb thumb =
                                                            ImageLoaderPro.createThumbImage(f
                                                                    .getAbsolutePath());
                                                    EmojiFavPojo efp = new EmojiFavPojo();
                                                    efp.setUserid(MyApp.getInstance().getAccount()
                                                            .getUserid());
                                                    efp.setKey("fav##fav");
                                                    efp.setMid(MyApp.getInstance().getAccount().getCid());
                                                    efp.setPath(f.getAbsolutePath());
                                                    efp.setThumbwidth(thumb.w);
                                                    efp.setThumbheight(thumb.h);
                                                    efp.setThumbPath(thumb.thumbPath);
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

                // Revoke for media follows the same time and sender rule. For maps, button2's
                // width is reset to wrap its content, the revoke divider is hidden and the forward
                // divider is shown, so the two entries sit side by side.
                if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) {
                    Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
                    button4.setVisibility(View.VISIBLE);
                    LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                    if (sendMsg.getType() == MessagePojo.TYPE_MAP) {
                        ViewGroup.LayoutParams vlp = button2.getLayoutParams();
                        vlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        l4.setVisibility(View.GONE);

                        l2.setVisibility(View.VISIBLE);
                    } else {
                        l4.setVisibility(View.VISIBLE);
                    }

                    button4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                            ConversationPojo cp = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    sendMsg.getSendTo(),
                                    MyApp.getInstance().getAccount().getCid()).executeSingle();
                            Method.ChatType msgtype= Method.ChatType.User_Chat;
                            if (cp.getcType()==0){
                                msgtype= Method.ChatType.User_Chat;
                            }else if (cp.getcType()==1){
                                msgtype= Method.ChatType.Group_Chat;
                            }else if (cp.getcType()==2){
                                msgtype= Method.ChatType.Meet_Chat;
                            }

                            if (sendMsg.getSendTo() != null && mPojo.getServerId() != null) {
                                final byte[] msgBytes = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(),
                                        sendMsg.getSendTo(),
                                        mPojo.getServerId(),msgtype);

                                PushSDK.getInstance().sendData(mContext, msgBytes);
                            }
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindow.showAsDropDown(v, 0, y);
            } else if (sendMsg.getType() == MessagePojo.TYPE_ARTICLE) {
                Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
                LinearLayout l2 = (LinearLayout) popupWindowView.findViewById(R.id.l2);
                l2.setVisibility(View.GONE);
                button2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(mContext, ForwardActivity.class);
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("msg", sendMsg);
                        mContext.startActivity(intent);
                    }
                });

                // Besides own and recent, revoke here also requires the recipient to differ from
                // the current user's own id; getSendTo is called before any null check, so it must
                // be non-null.
                if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5 && !sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())) {
                    Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
                    button4.setVisibility(View.VISIBLE);
                    LinearLayout l4 = (LinearLayout) popupWindowView.findViewById(R.id.l4);
                    l4.setVisibility(View.VISIBLE);
                    button4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //同上

                            MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
                            ConversationPojo cp = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    sendMsg.getSendTo(),
                                    MyApp.getInstance().getAccount().getCid()).executeSingle();
                            Method.ChatType msgtype= Method.ChatType.User_Chat;
                            if (cp.getcType()==0){
                                msgtype= Method.ChatType.User_Chat;
                            }else if (cp.getcType()==1){
                                msgtype= Method.ChatType.Group_Chat;
                            }else if (cp.getcType()==2){
                                msgtype= Method.ChatType.Meet_Chat;
                            }

                            if (sendMsg.getSendTo() != null && mPojo.getServerId() != null) {
                                final byte[] msgBytes = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(),
                                        sendMsg.getSendTo(),
                                        mPojo.getServerId(),msgtype);

                                PushSDK.getInstance().sendData(mContext, msgBytes);
                            }
                            popupWindow.dismiss();
                        }
                    });
                }
                popupWindow.showAsDropDown(v, 0, y);
            }
        }
    }

    /**
     * Resolves both paths canonically, which removes "." and ".." parts, and requires the target
     * to start with the folder path plus a trailing separator. For example, folder "/data/x"
     * accepts "/data/x/a.png" but rejects "/data/xy/a.png" and "/data/x/../y". Any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 根据消息类型
     *
     * @param msgItem
     * @return
     */
    public MessageType getMessageType(SimpleMsgItem msgItem) {
        // Maps a message's local type to the protocol's MessageType for the store request. Text
        // and notice text become Text, both file kinds become File, and video becomes MicroVideo.
        // Map, face and every unlisted type, such as TYPE_IMAGE, fall to Image, so
        // MessageType_Face is never returned from here.
        MessageType messageType;
        if (msgItem.getType() == MessagePojo.TYPE_TEXT || msgItem.getType() == MessagePojo.TYPE_NOTICE_TEXT) {
            messageType = MessageType.MessageType_Text;
        } else if (msgItem.getType() == MessagePojo.TYPE_SOUND) {
            messageType = MessageType.MessageType_Sound;
        } else if (msgItem.getType() == MessagePojo.TYPE_FILE || msgItem.getType() == MessagePojo.TYPE_GROUP_FILE) {
            messageType = MessageType.MessageType_File;
        } else if (msgItem.getType() == MessagePojo.TYPE_MAP) {
            messageType = MessageType.MessageType_Image;
        } else if (msgItem.getType() == MessagePojo.TYPE_FACE) {
            messageType = MessageType.MessageType_Image;
        } else if (msgItem.getType() == MessagePojo.TYPE_VIDEO) {
            messageType = MessageType.MessageType_MicroVideo;
        } else if (msgItem.getType() == MessagePojo.TYPE_MERGER) {
            messageType = MessageType.MessageType_Merger;
        } else if(msgItem.getType() == MessagePojo.TYPE_ARTICLE) {    //签到消息类型
            messageType = MessageType.MessageType_Article;
        } else {
            messageType = MessageType.MessageType_Image;
        }

        return messageType;
    }
}
