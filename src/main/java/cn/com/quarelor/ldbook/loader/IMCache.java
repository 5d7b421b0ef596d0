/*
 * Holds an in-memory cache for the chat and contacts screens, created once through getInstance,
 * whose constructor opens the shared preference files and loads persons, groups and meetings while
 * holding the spin lock. Person rows fill personsCache by pid and unameMap by uname, while icons
 * and display names of persons, channels and meetings are written into the icon_preference and
 * name_preference files for later lookups. Department head counts come either from preference
 * files on a background thread (countUsers) or from the t_employee and t_depart tables
 * (calDeptCount, ChoosecalDeptCount), and further maps hold department and chat selection flags.
 * Keyword and phone maps are filled lazily on first use. The maps are static but created by the
 * constructor, so getInstance must run before ChoosefindSubDeparts reads choosedeptMap.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.CountUserCompleteEvent;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.DeptCount;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.word.tools.SpinLock;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;
import com.melmerel.treeview.bean.OrgBean;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMCache {
    /**
     * Maps a person's uname, or a channel id, to an icon string; filled by initPersonCache and
     * initGroupCache.
     */
    private static SharedPreferences icon_preference;
    /**
     * Maps a pid, a channel id or a meeting id to a display name, so the three kinds of id share
     * one key space.
     */
    private static SharedPreferences name_preference;
    private static IMCache instance;
    private static Map<String, ChannelPojo> channelCache;// 会议数据、讨论组
    //聊天数据缓存
    private static Map<String, PersonPojo> personsCache;
    private static Map<String, String> unameMap; // uname跟pid的map
    /**
     * Pids registered through putOfficial; only the presence of a key matters.
     */
    private static Map<String, Boolean> officialMap;
    /**
     * Attachment lists keyed by meeting id, filled by the two addMeetingDetail overloads.
     */
    private static Map<String, Method.AttachFileList> meetingDetailMap;
    private static Map<String, String> iconCache;
    private static Map<String, String> contactsCache; //联系人cache
    private static Map<String, Boolean> chatCache; //发起对话的人
    /**
     * Read by getIcon, keyed by pid; unlike the other preference fields it is an instance field,
     * and no method in this class writes to it.
     */
    SharedPreferences personicon;
    private static Map<Integer, List<OrgBean>> treeCache; //组织机构树cache
    private static Map<String, DeptCount> deptMap; //计算部门里边人员的个数
    private static Map<String, DeptCount> choosedeptMap; //计算部门里边人员的个数
    private static Map<String, Integer> deptMapCount;
    /**
     * Per-department employee counts built by calempCount from the employ and employother files;
     * emptied by clearDeptNum or clearemplCount.
     */
    private static Map<String, Integer> emplCount;
    /**
     * Guards loading of personsCache and unameMap; taken by initCache, clearPersons,
     * getPersonsCache and getUNameMap.
     */
    private SpinLock lock = new SpinLock();
    /**
     * Cached row count of t_employee for the account; zero means not yet counted.
     */
    private static int totalcount = 0;
    /**
     * Selection flags keyed by department id; the plain, 1, second and second1 maps are separate
     * sets, each with its own put, check, remove and clear methods.
     */
    private static Map<String, Boolean> choosedept;
    private static Map<String, Boolean> choosedept1;
    private static Map<String, Boolean> choosesecond;
    private static Map<String, Boolean> choosesecond1;
    /**
     * Maps a uname to the group id it is being added to.
     */
    private static Map<String, String> addMembermodel;
    private final static String TAG = "IMCache";

    /**
     * Every map must exist before initCache runs, because initCache fills personsCache and
     * unameMap and writes to both preference files.
     */
    private IMCache() {
        channelCache = new HashMap<>();
        personsCache = new HashMap<>();
        treeCache = new HashMap<>();
        iconCache = new HashMap<>();
        icon_preference = MyApp.getContext().getSharedPreferences(
                "icon_preference", Context.MODE_PRIVATE);
        name_preference = MyApp.getContext().getSharedPreferences(
                "name_preference", Context.MODE_PRIVATE);
        personicon = MyApp.getContext().getSharedPreferences("personicon", Context.MODE_PRIVATE);
        unameMap = new HashMap<>();
        officialMap = new HashMap<>();
        meetingDetailMap = new HashMap<>();
        chatCache = new HashMap<>();
        deptMap = new HashMap<>(); //计算部门里边人员的个数
        deptMapCount = new HashMap<>();
        emplCount = new HashMap<>();
        choosedeptMap = new HashMap<>();
        choosedept = new HashMap<>();
        choosedept1 = new HashMap<>();
        choosesecond = new HashMap<>();
        choosesecond1 = new HashMap<>();
        addMembermodel = new HashMap<>();
        keywordMap = new HashMap<>();
        phoneMap = new HashMap<>();
        totalcount = 0;
        initCache();
    }

    /**
     * Synchronized so concurrent first calls build only one instance, and with it run only one
     * database load.
     */
    public static synchronized IMCache getInstance() {
        if (instance == null) {
            instance = new IMCache();
        }
        return instance;
    }

    /**
     * Replaces any channel already stored under groupId.
     */
    public void addGroupCache(String groupId, ChannelPojo cp) {
        channelCache.put(groupId, cp);
    }

    /**
     * Resets channels, persons, unames and employee counts; selection flags, meeting files,
     * keywords, phones, contacts and the department maps are left unchanged.
     */
    public void clearAll() {
        clearChannels();
        clearPersons();
        clearUname();
        clearemplCount();
    }

    public void clearChannels() {
        if (channelCache != null) {
            channelCache.clear();
        }
    }

    /**
     * Holds the lock so a clear cannot interleave with a reload in getPersonsCache or getUNameMap.
     */
    public void clearPersons() {
        lock.lock();
        if (personsCache != null) {
            personsCache.clear();
        }
        lock.unlock();
    }

    public void clearemplCount() {
        if (emplCount != null) {
            emplCount.clear();
        }
    }

    public void clearIcons() {
        if (iconCache != null) {
            iconCache.clear();
        }
    }

    public void clearUname() {
        if (unameMap != null) {
            unameMap.clear();
        }
    }

    /**
     * 清空部门人员数量缓存
     */
    public void clearDeptNum() {
        if (emplCount != null) {
            emplCount.clear();
        }
    }

    public void removeMeetingCache(String meetingID) {
        meetingDetailMap.remove(meetingID);
    }

    public boolean containsByKey(String groupId) {
        return channelCache.containsKey(groupId);
    }

    public boolean containsBychatKey(String groupId) {
        return chatCache.containsKey(groupId);
    }

    public ChannelPojo getByKey(String groupId) {
        return channelCache.get(groupId);
    }

    /**
     * Loads the employee map from ContactModel only for version types 4 and 5 and keeps it until
     * clearContactsCache; for other types it returns null when nothing was loaded before.
     */
    public Map<String, String> getContactsCache() {
        if (contactsCache == null&&(MyApp.getInstance().getVersionType()==4||MyApp.getInstance().getVersionType()==5)) {
            contactsCache = ContactModel.findEmployeeMap();
        }
        return contactsCache;
    }

    /**
     * Setting null makes the next getContactsCache call reload the map.
     */
    public void clearContactsCache() {
        contactsCache = null;
    }

    public SharedPreferences getIconCache() {
        if (icon_preference == null) {
            icon_preference = MyApp.getContext().getSharedPreferences(
                    "icon_preference", Context.MODE_PRIVATE);
        }
        return icon_preference;
    }

    /**
     * Returns an empty string for a pid with no stored icon.
     */
    public String getIcon(String pid) {
        if (personicon == null) {
            personicon = MyApp.getContext().getSharedPreferences("personicon", Context.MODE_PRIVATE);
        }
        return personicon.getString(pid, "");
    }

    public SharedPreferences getNickNameCache() {
        if (name_preference == null) {
            name_preference = MyApp.getContext().getSharedPreferences(
                    "name_preference", Context.MODE_PRIVATE);
        }
        return name_preference;
    }

    /**
     * Static, so it opens the file itself when no instance has set name_preference yet; an unknown
     * id gives an empty string.
     */
    public static String getNickName(String pid) {
        if (name_preference == null) {
            name_preference = MyApp.getContext().getSharedPreferences(
                    "name_preference", Context.MODE_PRIVATE);
        }
        return name_preference.getString(pid, "");
    }

    /**
     * Reads every person row for the current account's cid and vid. The specialg column is read
     * only when the SPECIAL_PERSON constant is 1. If an exception occurs, the preference edits are
     * not committed, but map entries put before the failure stay.
     */
    private void initPersonCache() {
        Cursor cursor = null;
        SharedPreferences.Editor editor = icon_preference.edit();
        SharedPreferences.Editor name_editor = name_preference.edit();
        String strSql = "SELECT * FROM person WHERE cid = ? and vid=? ";
        try {
            SQLiteDatabase sdb = Cache.openReadableDatabase();
            cursor = sdb.rawQuery(strSql, new String[]{MyApp.getInstance().getAccount().getCid()
                    , MyApp.getInstance().getAccount().getVid()});
            while (cursor.moveToNext()) {
                PersonPojo pp = new PersonPojo();
                String icon = cursor.getString(cursor.getColumnIndex("icon"));
                String uname = cursor.getString(cursor.getColumnIndex("uname"));
                String nick_name = cursor.getString(cursor
                        .getColumnIndex("nick_name"));
                String pid = cursor.getString(cursor.getColumnIndex("pid"));
                pp.setId(cursor.getLong(cursor.getColumnIndex("Id")));
                pp.setName(nick_name);
                pp.setIcon(icon);
                pp.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                pp.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                pp.setCsid(cursor.getString(cursor.getColumnIndex("csid")));
                if (Constant.getValue("SPECIAL_PERSON", 0) == 1) {
                    pp.setSpecialG(cursor.getString(cursor.getColumnIndex("specialg")));
                }
                pp.setPid(pid);
                pp.setUname(uname);
                personsCache.put(pp.getPid(), pp);
                //uname跟pid的映射
                unameMap.put(uname, pp.getPid());
                // Icons are keyed by uname while names are keyed by pid, so the two files are
                // looked up with different ids for the same person.
                editor.putString(uname, icon);
                name_editor.putString(pid, nick_name);
            }
            editor.commit();
            name_editor.commit();
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Copies each stored channel's name and icon into the preference files under its channel id,
     * so getNickName also resolves group ids.
     */
    private void initGroupCache() {
        Log.e("YYL", "------> initGroupCache() ");
        List<ChannelPojo> channelList = new Select().from(ChannelPojo.class)
                .execute();
        SharedPreferences.Editor icon_editor = icon_preference.edit();
        SharedPreferences.Editor name_editor = name_preference.edit();
        for (ChannelPojo cp : channelList) {
            name_editor.putString(cp.getChannelId(), cp.getChannelName());
            icon_editor.putString(cp.getChannelId(), cp.getIcon());
        }
        name_editor.commit();
        icon_editor.commit();
    }

    /**
     * Adds meeting names under their meeting ids; only the name file is written.
     */
    private void initMeetingCache() {
        Log.e("YYL", "------> initMeetingCache() ");
        SharedPreferences.Editor name_editor = name_preference.edit();
        List<MeetingPojo> meetingList = new Select().from(MeetingPojo.class)
                .execute();
        for (MeetingPojo mp : meetingList) {
            name_editor.putString(mp.getMeetId(), mp.getMeetingName());
        }
        name_editor.commit();
    }

    /**
     * Runs the three loaders while holding the lock, so getPersonsCache and getUNameMap cannot
     * start a second person load in the middle of this one.
     */
    private void initCache() {
        lock.lock();
        initPersonCache();
        initGroupCache();
        initMeetingCache();
        lock.unlock();
    }

    /**
     * Reloads from the database when the map is empty, for example after clearPersons, and returns
     * the live map, so callers also see later clears and reloads.
     */
    public synchronized Map<String, PersonPojo> getPersonsCache() {
        lock.lock();
        if (personsCache.isEmpty()) {
            initPersonCache();
        }
        lock.unlock();
        return personsCache;
    }

    public boolean containsMeeting(String fileId) {
        return meetingDetailMap.containsKey(fileId);
    }

    public Method.AttachFileList getFileByMeetingId(String meetingId) {
        return meetingDetailMap.get(meetingId);
    }

    public void addMeetingDetail(String meetingId, Method.AttachFileList value) {
        meetingDetailMap.put(meetingId, value);
    }

    /**
     * Appends to the meeting's existing list, or creates a one-item list when the meeting has none
     * yet.
     */
    public void addMeetingDetail(String meetingId, Method.AttachFile value) {
        if (containsMeeting(meetingId)) {
            meetingDetailMap.get(meetingId).add(value);
        } else {
            Method.AttachFileList list = new Method.AttachFileList();
            list.add(value);
            addMeetingDetail(meetingId, list);
        }
    }

    /**
     * Scans from the end and removes only the first match found, which is the last entry whose
     * szFileID equals fileId; fileId must not be null. A meeting id that is not cached is ignored.
     */
    public void removeFileById(String meetingId, String fileId) {
        if (meetingDetailMap.containsKey(meetingId)) {
            Method.AttachFileList list = meetingDetailMap.get(meetingId);
            for (int i = list.size() - 1; i >= 0; i--) {
                Method.AttachFile item = list.get(i);
                if (fileId.equals(item.szFileID)) {
                    list.remove(i);
                    break;
                }
            }
        }
    }

    public boolean isdeptCheck(String id) {
        return choosedept.containsKey(id);
    }

    public boolean isdeptCheck1(String id) {
        return choosedept1.containsKey(id);
    }

    public boolean ischooseSecond(String id) {
        return choosesecond.containsKey(id);
    }

    public boolean ischooseSecond1(String id) {
        return choosesecond1.containsKey(id);
    }

    /**
     * Unboxes the stored Boolean, so the id must be present: check with isdeptCheck first, or a
     * NullPointerException is thrown.
     */
    public boolean ifdepttrueOrfalse(String id) {
        return choosedept.get(id);
    }

    /**
     * Same precondition as ifdepttrueOrfalse, checked with isdeptCheck1.
     */
    public boolean ifdepttrueOrfalse1(String id) {
        return choosedept1.get(id);
    }

    public void putdeptCheck(String dpid, boolean check) {
        choosedept.put(dpid, check);
    }

    public void putdeptCheck1(String dpid, boolean check) {
        choosedept1.put(dpid, check);
    }

    /**
     * Stores only true; ischooseSecond tests key presence, so removedeptSecond is the only way to
     * unset an id.
     */
    public void putdeptSecond(String id) {
        choosesecond.put(id, true);
    }


    /**
     * Replaces any list already stored under the key.
     */
    public void putreePerson(Integer key, List<OrgBean> oblist) {
        treeCache.put(key, oblist);
    }

    public void putdeptSecond1(String id) {
        choosesecond1.put(id, true);
    }

    public void removedeptCheckCache(String did) {
        choosedept.remove(did);
    }

    public void removedeptCheckCache1(String did) {
        choosedept1.remove(did);
    }

    public void removedeptSecond(String did) {
        choosesecond.remove(did);
    }

    public void removedeptSecond1(String did) {
        choosesecond1.remove(did);
    }

    public boolean ifAddmenberModel(String id) {
        return addMembermodel.containsKey(id);
    }

    /**
     * A later call for the same uname replaces its group id.
     */
    public void putAddmemberModel(String uname, String groupid) {
        addMembermodel.put(uname, groupid);
    }

    public String getAddmemberGroupId(String uname) {
        return addMembermodel.get(uname);
    }

    public void clearAddmenberModel() {
        addMembermodel.clear();
    }

    public void clearCheckRequest() {
        choosedept.clear();
    }

    public void clearCheckRequest1() {
        choosedept1.clear();
    }

    public void clearSecondRequest() {
        choosesecond.clear();
    }

    public void clearSecondRequest1() {
        choosesecond1.clear();
    }

    public void ClearchoosedeptMap() {
        choosedeptMap.clear();
    }

    /**
     * Key presence is the flag: setChatRequest stores true and clearRequest drops every pid.
     */
    public boolean hadChatRequest(String pid) {
        return chatCache.containsKey(pid);
    }

    public void setChatRequest(String pid) {
        chatCache.put(pid, true);
    }

    public void clearRequest() {
        chatCache.clear();
    }

    public void putOfficial(String pid) {
        officialMap.put(pid, true);
    }

    public boolean isOfficial(String pid) {
        return officialMap.containsKey(pid);
    }

    /**
     * Like getPersonsCache, reloads persons when the map is empty and returns the live
     * uname-to-pid map; it is not synchronized, so only the lock guards the reload.
     */
    public Map<String, String> getUNameMap() {
        lock.lock();
        if (unameMap.isEmpty()) {
            initPersonCache();
        }
        lock.unlock();
        return unameMap;
    }

    /**
     * Starts a thread that recomputes per-department totals. It clears and rebuilds emplCount,
     * links each department in the dept preference file (child id to parent id) into a DeptObj
     * tree, and adds each department's own count to itself and to every ancestor. It then writes
     * all totals to data_dept, replacing its previous contents. A CountUserCompleteEvent is posted
     * whether this ends normally or with an exception.
     */
    public void countUsers() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    clearDeptNum();
                    System.out.println("sync---开始计算人员数开始" + DateUtil.formatTimes(System.currentTimeMillis()));
                    calempCount();
                    SharedPreferences.Editor deptEditor = MyApp.getContext().getSharedPreferences("data_dept", Context.MODE_PRIVATE).edit();
                    deptEditor.clear();
                    SharedPreferences sharedPreferences = MyApp.getContext().getSharedPreferences("dept", Context.MODE_PRIVATE);
                    // The getAll values are cast to String; a non-string value throws
                    // ClassCastException during iteration, and the catch below still posts the
                    // completion event.
                    Map<String, String> allContact = (Map<String, String>) sharedPreferences.getAll();
                    Map<String, DeptObj> map = new HashMap<String, DeptObj>();
                    // The first pass creates one DeptObj for every id seen as a key or a value, so
                    // a parent that is never a key itself still gets a node, and then links the
                    // child to its parent.
                    for (Map.Entry<String, String> entry : allContact.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        DeptObj obj = map.get(key);
                        if (obj == null) {
                            obj = new DeptObj();
                            obj.key = key;
                            map.put(key, obj);
                        }

                        DeptObj pobj = map.get(value);
                        if (pobj == null) {
                            pobj = new DeptObj();
                            pobj.key = value;
                            map.put(value, pobj);
                        }
                        obj.parent = pobj;
                    }

                    // The second pass adds counts only for ids that are keys: with A under B and B
                    // under C, counts A=3 and B=2 give totals A=3, B=5, C=5, and a root that
                    // appears only as a value receives only what its children pass up.
                    for (Map.Entry<String, String> entry : allContact.entrySet()) {
                        String key = entry.getKey();
                        if (emplCount.containsKey(key)) {
                            map.get(key).add(emplCount.get(key));
                        }
                    }

                    // Every node is written, including ids whose total is zero.
                    for (DeptObj obj : map.values()) {
                        deptEditor.putInt(obj.key, obj.count);
                    }
                    deptEditor.commit();
                    System.out.println("sync---开始计算人员数结束" + (DateUtil.formatTimes(System.currentTimeMillis())));
                    EventBus.getDefault().post(new CountUserCompleteEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("sync---开始计算人员数异常" + (DateUtil.formatTimes(System.currentTimeMillis())));
                    EventBus.getDefault().post(new CountUserCompleteEvent());
                }
            }
        }).start();
    }

    /**
     * Node of the department tree built in countUsers; the parent links must not form a cycle,
     * because add recurses up the chain.
     */
    private class DeptObj {
        String key;
        int count;
        DeptObj parent;

        /**
         * Adds mCount to this node and, through the recursion, to every ancestor.
         */
        public void add(int mCount) {
            if (parent != null)
                parent.add(mCount);
            count = count + mCount;
        }

    }

    /**
     * Collects into cids, depth first, every id below key in contact, which maps child ids to
     * parent ids: each level's children are appended before the method descends into them. When a
     * child equals key itself, the method returns at once, so the children after it in that list
     * are not visited. Example: contact {b:a, c:b} with key a adds b, then c.
     */
    public void findEmployNum(String key, List<String> cids, Map<String, String> contact) {
        List<String> list = getKeyList(contact, key);
        if (list.size() > 0) {
            cids.addAll(list);
            String cid;
            for (int i = 0; i < list.size(); i++) {
                cid = list.get(i);
                if (key.equals(cid)) {
                    return;
                }
                findEmployNum(cid, cids, contact);
            }
        }

    }

    /**
     * 根据值，获取对应的KEY集合。
     *
     * @param map   Map集合
     * @param value Map集合的值
     * @return 返回KEY的List集合
     */
    public static List<String> getKeyList(Map<String, String> map, String value) {
        List<String> keyList = new ArrayList<String>();
        for (String getKey : map.keySet()) {
            // This is a linear scan over all keys, and every value must be non-null because equals
            // is called on it.
            if (map.get(getKey).equals(value)) {
                keyList.add(getKey);
            }
        }
        return keyList;
    }

    //计算每个部门人员的个数
    public Map<String, Integer> calempCount() {
        // Adds one per entry of the employ file under that entry's value, so {e1:d1, e2:d1} gives
        // d1=2. Counts add to whatever emplCount already holds; countUsers clears it first.
        SharedPreferences employ_sharedPreferences = MyApp.getContext().getSharedPreferences("employ", Context.MODE_PRIVATE);
        Map<String, String> employ_contact = (HashMap<String, String>) employ_sharedPreferences.getAll();
        for (Map.Entry<String, String> entry : employ_contact.entrySet()) {
            if (emplCount.containsKey(entry.getValue())) {
                emplCount.put(entry.getValue(), emplCount.get(entry.getValue()) + 1);
            } else {
                emplCount.put(entry.getValue(), 1);
            }
        }

        // Each employother value is a JSON object whose data array lists further departments; each
        // item's did gains one, and an entry whose JSON does not parse is skipped.
        SharedPreferences employ_shared_other = MyApp.getContext().getSharedPreferences("employother", Context.MODE_PRIVATE);
        Map<String, String> employ_contact_other = (HashMap<String, String>) employ_shared_other.getAll();
        for (Map.Entry<String, String> entry : employ_contact_other.entrySet()) {
            try {
                JSONObject jsonObject = new JSONObject(entry.getValue());
                JSONArray array = jsonObject.getJSONArray("data");
                if (array.length() != 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String key = array.getJSONObject(i).getString("did");
                        if (emplCount.containsKey(key)) {
                            emplCount.put(key, emplCount.get(key) + 1);
                        } else {
                            emplCount.put(key, 1);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return emplCount;
    }

    /**
     * Built once while deptMap is empty, and only for version types 4 and 5; no method in this
     * class clears deptMap, so later calls return the same map. The first pass counts t_employee
     * rows per did and adds the employees whose others column contains that did. The second pass
     * adds each t_depart child's DeptCount into its parent's, creating parents as needed.
     */
    public Map<String, DeptCount> calDeptCount() {
        if (deptMap.isEmpty()&&(MyApp.getInstance().getVersionType()==5||MyApp.getInstance().getVersionType()==4)) {
            String cid = MyApp.getInstance().getAccount().getCid();
            String vid = MyApp.getInstance().getAccount().getVid();
            SQLiteDatabase sdb = Cache.openReadableDatabase();
            String strSql = "select count(Id),did from t_employee " +
                    " where cid=? and vid=? GROUP BY did";
            Cursor cursor = sdb.rawQuery(strSql, new String[]{cid, vid});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                String did = cursor.getString(1);
                List<EmployeePojo> third_dept_people;
                // For did "1" the pattern has no wildcards, so only an others value equal to 1
                // matches; other ids use %"did"%, for example %"7"% for did 7.
                if (did.equals("1")) {
                    third_dept_people = new Select().from(EmployeePojo.class)
                            .where("cid=? and vid=? and others like ?", cid, vid, did)
                            .execute();
                } else {
                    third_dept_people = new Select().from(EmployeePojo.class)
                            .where("cid=? and vid=? and others like ?", cid, vid, "%\"" + did + "\"%")
                            .execute();
                }
                if (null != third_dept_people) {
                    count = count + third_dept_people.size();
                }
                DeptCount dc = new DeptCount();
                dc.setCount(count);
                deptMap.put(did, dc);
            }
            cursor.close();
            strSql = "select dpid,did from t_depart" +
                    " where cid=? and vid=?";
            cursor = sdb.rawQuery(strSql, new String[]{cid, vid});
            while (cursor.moveToNext()) {
                String dpid = cursor.getString(0);
                String did = cursor.getString(1);
                DeptCount parentDc;
                DeptCount subDc;
                if (!deptMap.containsKey(dpid)) {
                    parentDc = new DeptCount();
                    deptMap.put(dpid, parentDc);
                } else {
                    parentDc = deptMap.get(dpid);
                }

                // A child with no employees gets an empty DeptCount that is not stored in deptMap.
                if (!deptMap.containsKey(did)) {
                    subDc = new DeptCount();
                } else {
                    subDc = deptMap.get(did);
                }
                parentDc.addDeptCount(subDc);
            }
            cursor.close();
        }
        return deptMap;
    }

    /**
     * 计算该部门下面所有人数
     */
    public static int countUsers(String did) {
        int total = 0;
        try {
            SQLiteDatabase sdb = Cache.openReadableDatabase();
            String mCid = MyApp.getInstance().getAccount().getCid();
            String mVid = MyApp.getInstance().getAccount().getVid();
            // did is pasted into the SQL after in, so the caller must pass a parenthesized list
            // such as ('3','5'); any failure, including invalid SQL, returns 0.
            String sql = "SELECT COUNT(*) as total FROM t_employee where cid=? and vid=? and did in " + did;
            Cursor c = sdb.rawQuery(sql, new String[]{mCid, mVid});
            c.moveToNext();
            total = c.getInt(c.getColumnIndex("total"));
            c.close();
        } catch (Exception e) {
            total = 0;
        }
        return total;
    }

    /**
     * 计算兼职的人
     */
    public static int countUsers_jianzhi(String did) {
        int total = 0;
        try {
            SQLiteDatabase sdb = Cache.openReadableDatabase();
            String mCid = MyApp.getInstance().getAccount().getCid();
            String mVid = MyApp.getInstance().getAccount().getVid();
            // Counts employees whose others column contains the id in double quotes, so the
            // pattern %"12"% for did 12 does not match an entry of "112".
            String sql = "SELECT COUNT(*) as total FROM t_employee where cid=? and vid=? and others like ?";
            Cursor c = sdb.rawQuery(sql, new String[]{mCid, mVid, "%\"" + did + "\"%"});
            c.moveToNext();
            total = c.getInt(c.getColumnIndex("total"));
            c.close();
        } catch (Exception e) {
            total = 0;
        }
        return total;
    }

    /**
     * Uses the same two passes as calDeptCount but counts only employees with ifchoose 0 whose did
     * differs from the account's userid, with no additions from the others column. The result is
     * kept until ClearchoosedeptMap empties it.
     */
    public Map<String, DeptCount> ChoosecalDeptCount() {
        if (choosedeptMap.isEmpty()&&(MyApp.getInstance().getVersionType()==5||MyApp.getInstance().getVersionType()==4)) {
            String cid = MyApp.getInstance().getAccount().getCid();
            String vid = MyApp.getInstance().getAccount().getVid();
            String dids = MyApp.getInstance().getAccount().getUserid();
            SQLiteDatabase sdb = Cache.openReadableDatabase();
            String strSql = "select count(Id),did from t_employee " +
                    " where cid=? and vid=? and ifchoose= 0 and did != ? GROUP BY did";
            Cursor cursor = sdb.rawQuery(strSql, new String[]{cid, vid, dids});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                String did = cursor.getString(1);
                DeptCount dc = new DeptCount();
                dc.setCount(count);
                choosedeptMap.put(did, dc);
            }
            cursor.close();
            strSql = "select dpid,did from t_depart" +
                    " where cid=? and vid=?";
            cursor = sdb.rawQuery(strSql, new String[]{cid, vid});
            while (cursor.moveToNext()) {
                String dpid = cursor.getString(0);
                String did = cursor.getString(1);
                DeptCount parentDc;
                DeptCount subDc;
                if (!choosedeptMap.containsKey(dpid)) {
                    parentDc = new DeptCount();
                    choosedeptMap.put(dpid, parentDc);
                } else {
                    parentDc = choosedeptMap.get(dpid);
                }

                if (!choosedeptMap.containsKey(did)) {
                    subDc = new DeptCount();
                } else {
                    subDc = choosedeptMap.get(did);
                }
                parentDc.addDeptCount(subDc);
            }
            cursor.close();
        }
        return choosedeptMap;
    }

    /**
     * 计算该部门下面所有人数
     */
    public static int ChoosefindSubDeparts(String did) {
        // Sums the choosedeptMap counts of the direct sub-departments of did (t_depart rows whose
        // dpid is did), then adds one for each employee of did with ifchoose 0; when both give 0,
        // it falls back to did's own entry. ChoosecalDeptCount must have filled choosedeptMap
        // first, and getInstance must have run, or choosedeptMap is null.
        List<DepartPojo> mSubDeparts;
        mSubDeparts = new Select()
                .from(DepartPojo.class)
                .where("cid = ? and vid = ? and dpid = ?",
                        MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), did).execute();
        int cout = 0;
        if (null != mSubDeparts && mSubDeparts.size() > 0) {
            int size = mSubDeparts.size();
            for (int i = 0; i < size; i++) {
                if (null != choosedeptMap.get(mSubDeparts.get(i).getDepartId())) {
                    cout += choosedeptMap.get(mSubDeparts.get(i).getDepartId()).count();
                }
            }
        }
        List<EmployeePojo> third_dept_people;
        third_dept_people = new Select().from(EmployeePojo.class)
                .where("did=? and cid=? and vid=? and ifchoose= 0",
                        did, MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid())
                .execute();
        if (null != third_dept_people) {
            int size = third_dept_people.size();
            for (int i = 0; i < size; i++) {
                cout++;
            }
        }
        if (cout == 0 && choosedeptMap.get(did) != null) {
            cout = choosedeptMap.get(did).count();
        }
        return cout;
    }

    /**
     * 获取人员的总数
     */
    public int getTotalcount() {
        // Zero means not counted, so an account with no employees is queried again on every call;
        // the constructor is the only place that resets the value.
        if (totalcount == 0) {
            PersonModel personModel = MyApp.getInstance().getAccount();
            SQLiteDatabase sdb = Cache.openReadableDatabase();
            String strSql = "SELECT COUNT(Id) as num FROM t_employee where vid = ? and cid = ?";
            Cursor cursor = sdb.rawQuery(strSql, new String[]{
                    personModel.getVid(), personModel.getCid()});
            if (cursor.moveToNext()) {
                totalcount = cursor.getInt(0);
            }
            cursor.close();

        }
        return totalcount;
    }

    /**
     * keywordMap holds keyword pairs from the server or from the keyword file; phoneMap maps phone
     * numbers to employee names.
     */
    private static Map<String, String> keywordMap;
    private static Map<String, String> phoneMap;

    /**
     * 加载keyword
     */
    private void loadKeyword() {
        // Splits each line at the first space into key and value, so "ab cd ef" gives key ab and
        // value "cd ef"; lines without a space are skipped. On an error the readers are closed
        // quietly, and entries read so far stay.
        File f = FileUtil.keywordPath();
        if (f != null) {
            BufferedReader br = null;
            InputStreamReader isr = null;
            try {
                isr = new InputStreamReader(new FileInputStream(f));
                br = new BufferedReader(isr);
                String s = null;
                while ((s = br.readLine()) != null) {
                    String[] spart = s.split(" ", 2);
                    if (spart.length == 2) {
                        keywordMap.put(spart[0], spart[1]);
                    }
                }
                br.close();
                isr.close();
            } catch (Exception e) {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * With json present, replaces keywordMap from its data array of {k, v} objects, falls back to
     * the file when that yields nothing, rewrites the file as "key value" lines and stores json's
     * time as keyword_time. With json null nothing changes. A parse error stops partway and keeps
     * the entries read before it.
     */
    public void parseKeyword(SharedPreferences sp, JSONObject json) {
        try {
            if (json != null) {
                keywordMap.clear();
                try {
                    JSONArray array = json.getJSONArray("data");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String k = obj.getString("k");
                        String v = obj.getString("v");
                        keywordMap.put(k, v);
                    }
                } catch (Exception e) {

                }
                if (keywordMap.isEmpty()) {
                    loadKeyword();
                }
            }
            File f = FileUtil.keywordPath();
            if (f != null && json != null) {
                FileWriter fw = null;
                try {
                    // Passing false truncates the file, so it ends up holding exactly the current
                    // map, in the format loadKeyword reads.
                    fw = new FileWriter(f, false);
                    for (Map.Entry<String, String> entry : keywordMap.entrySet()) {
                        fw.write(entry.getKey() + " " + entry.getValue() + "\n");
                    }
                    fw.flush();
                    fw.close();
                    // keyword_time is stored only after the file has been written; a failed write
                    // leaves the previous time in place.
                    sp.edit().putLong("keyword_time", json.getLong("time"))
                            .commit();
                } catch (Exception e) {
                    if (fw != null) {
                        fw.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Loads from the file while the map is empty, so with no file every call tries the load again
     * and returns an empty map.
     */
    public Map<String, String> getKeywordMap() {
        if (keywordMap.isEmpty()) {
            loadKeyword();
        }
        return keywordMap;
    }

    /**
     * Built once from every employee of the account: each non-empty phone field maps to the
     * employee's name, and a number shared by two employees keeps the later one's name. No method
     * in this class clears phoneMap.
     */
    public Map<String, String> getPhoneMap() {
        if (phoneMap.isEmpty()) {
            List<EmployeePojo> persons = new Select().from(EmployeePojo.class)
                    .where("cid=? and vid=?", MyApp.getInstance().getAccount().getCid(),
                            MyApp.getInstance().getAccount().getVid()).execute();
            for (EmployeePojo ep : persons) {
                if(!TextUtils.isEmpty(ep.getHomePhone())){
                    phoneMap.put(ep.getHomePhone(), ep.getName());
                }
                if(!TextUtils.isEmpty(ep.getOffficePhone())){
                    phoneMap.put(ep.getOffficePhone(), ep.getName());
                }
                if(!TextUtils.isEmpty(ep.getHomePhone())){
                    phoneMap.put(ep.getHomePhone(), ep.getName());
                }
                if(!TextUtils.isEmpty(ep.getMobile1())){
                    phoneMap.put(ep.getMobile1(), ep.getName());
                }
                if(!TextUtils.isEmpty(ep.getMobile2())){
                    phoneMap.put(ep.getMobile2(), ep.getName());
                }
                if(!TextUtils.isEmpty(ep.getMobile3())){
                    phoneMap.put(ep.getMobile3(), ep.getName());
                }
                if(!TextUtils.isEmpty(ep.getS_mobile1())){
                    phoneMap.put(ep.getS_mobile1(), ep.getName());
                }
                if(!TextUtils.isEmpty(ep.getS_mobile2())){
                    phoneMap.put(ep.getS_mobile2(), ep.getName());
                }
                if(!TextUtils.isEmpty(ep.getS_mobile3())){
                    phoneMap.put(ep.getS_mobile3(), ep.getName());
                }

            }
        }
        return phoneMap;
    }
}
