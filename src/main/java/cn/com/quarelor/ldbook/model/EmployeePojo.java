/*
 * Maps one employee record to the t_employee table through ActiveAndroid, and most of its queries
 * are scoped to the logged-in account's cid and vid. batchJson replaces the whole table from a
 * server JSON array inside one transaction. While it does so, it rebuilds several
 * SharedPreferences maps keyed by user id, then posts an EmpsPraseCompleteEvent carrying the row
 * count. The two search methods escape a key into a LIKE pattern, match it against the spelling
 * and phone columns, and turn each hit into a TelepSearchContact. Smaller helpers update the
 * ifchoose column, read the current user's mobile1 and compare a level with the account's level
 * list.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.EmpsPraseCompleteEvent;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "t_employee")
public class EmployeePojo extends Model {
    /**
     * cid and vid hold the account scope; deleteAll and every search filter on both, and batchJson
     * fills them from the current account.
     */
    @Column(name = "cid")
    private int cid;
    @Column(name = "vid")
    private int vid;
    @Column(name = "uname")
    private String uname;
    /**
     * Stored in column "did"; batchJson fills it from the JSON key "deptId".
     */
    @Column(name = "did")
    private String departId;
    @Column(name = "fax")
    private String fax;
    @Column(name = "home_phone")
    private String homePhone;
    @Column(name = "job")
    private String job;
    @Column(name = "mail")
    private String mail;
    //第一个手机
    @Column(name = "mobile1")
    private String mobile1;
    //第二个手机
    @Column(name = "mobile2")
    private String mobile2;
    //第三个手机
    @Column(name = "mobile3")
    private String mobile3;
    @Column(name = "name")
    private String name;
    @Column(name = "office_phone")
    private String offficePhone;
    /**
     * batchJson derives fletter as the first character of the adjusted aletter, so it is left
     * unset whenever aletter is empty.
     */
    @Column(name = "fletter")
    private String fletter;//首字母
    @Column(name = "aletter")
    private String aletter;//全字母
    @Column(name = "jletter")
    private String jletter;//简拼
    /**
     * Filled from the JSON key "userindex".
     */
    @Column(name = "mindex")
    private int userIndex;
    @Column(name = "level")
    private int level;
    /**
     * Holds the raw otherDeptIds string from the server; batchJson stores it even when it is
     * empty.
     */
    @Column(name = "others")
    private String otherDeptIds;
    /**
     * batchJson resets this to "0" on every sync; updateEmployeePojoChoose later overwrites it for
     * one user.
     */
    @Column(name = "ifchoose")
    private String Choose;
    @Column(name = "groupid")
    private String groupId;
    @Column(name = "specialg")
    private String specialG;
    @Column(name = "islead")
    private int isLeader;//0：不是负责人,1:是负责人
    /**
     * Filled from the JSON key "userId"; updateEmployeePojoChoose and PhoneNum find rows by this
     * value.
     */
    @Column(name = "uuid")
    private String uuid;
    @Column(name = "flag")
    private int flag;

    /**
     * batchJson writes "wy" when the key is present but empty, and leaves the column unset when
     * the key is absent or null.
     */
    @Column(name = "rid")
    private String rid;

    @Column(name = "s")
    private String s;

    /**
     * Holds the raw JSON text of "r"; batchJson also parses it to pull out picPath.
     */
    @Column(name = "r")
    private String r;

    /**
     * The s_mobile columns are searched alongside mobile1 to mobile3 by the phone search methods.
     */
    @Column(name = "s_mobile1")
    private String s_mobile1;
    @Column(name = "s_mobile2")
    private String s_mobile2;
    @Column(name = "s_mobile3")
    private String s_mobile3;

    private boolean checked;//是否被选中
    private boolean isChannel;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isChannel() {
        return isChannel;
    }

    public void setChannel(boolean channel) {
        isChannel = channel;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOffficePhone() {
        return offficePhone;
    }

    public void setOffficePhone(String offficePhone) {
        this.offficePhone = offficePhone;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getFletter() {
        return fletter;
    }

    public void setFletter(String fletter) {
        this.fletter = fletter;
    }

    public String getAletter() {
        return aletter;
    }

    public void setAletter(String aletter) {
        this.aletter = aletter;
    }

    public String getJletter() {
        return jletter;
    }

    public void setJletter(String jletter) {
        this.jletter = jletter;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMobile3() {
        return mobile3;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
    }

    public String getS_mobile1() {
        return s_mobile1;
    }

    public void setS_mobile1(String s_mobile1) {
        this.s_mobile1 = s_mobile1;
    }

    public String getS_mobile2() {
        return s_mobile2;
    }

    public void setS_mobile2(String s_mobile2) {
        this.s_mobile2 = s_mobile2;
    }

    public String getS_mobile3() {
        return s_mobile3;
    }

    public void setS_mobile3(String s_mobile3) {
        this.s_mobile3 = s_mobile3;
    }

    public String getOtherDeptIds() {
        return otherDeptIds;
    }

    public void setOtherDeptIds(String otherDeptIds) {
        this.otherDeptIds = otherDeptIds;
    }


    public String getChoose() {
        return Choose;
    }

    public void setChoose(String choose) {
        Choose = choose;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    public String getSpecialG() {
        return specialG;
    }

    public void setSpecialG(String specialG) {
        this.specialG = specialG;
    }


    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }


    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(int isLeader) {
        this.isLeader = isLeader;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    /**
     * Removes only the rows that belong to the current account's cid and vid; rows of other
     * accounts stay.
     */
    public static void deleteAll() {
        new Delete().from(EmployeePojo.class).where("cid = ? and vid = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                .execute();
    }


    //把json进行解析,保存数据库
    public static void batchJson(JSONArray jsonArray) {
        // Each JSON row becomes one inserted t_employee row plus entries in the employ,
        // employother, persongroupid, lygdeparttype and personicon preferences. The database work
        // and the preference commits happen only after the whole array has parsed.
        System.out.println("sync---开始同步人员" + DateUtil.formatTimes(System.currentTimeMillis()));
        SharedPreferences employ = MyApp.getContext().getSharedPreferences("employ", Context.MODE_PRIVATE);
        SharedPreferences.Editor employ_edit = employ.edit();
        SharedPreferences employother = MyApp.getContext().getSharedPreferences("employother", Context.MODE_PRIVATE);
        SharedPreferences.Editor employother_edit = employother.edit();

        SharedPreferences persongroupid = MyApp.getContext().getSharedPreferences("persongroupid", Context.MODE_PRIVATE);
        SharedPreferences.Editor persongroupid_edit = persongroupid.edit();

        SharedPreferences lygd = MyApp.getContext().getSharedPreferences("lygdeparttype", Context.MODE_PRIVATE);
        SharedPreferences.Editor lygd_edit = lygd.edit();

        SharedPreferences personicon = MyApp.getContext().getSharedPreferences("personicon", Context.MODE_PRIVATE);
        SharedPreferences.Editor personicon_edit = personicon.edit();

        int length = jsonArray.length();
        // An empty array returns before any preference is cleared or any row is deleted, so the
        // previous data stays in place.
        if (length == 0) return;
        // Four of the preference files are cleared before refilling; personicon is not cleared, so
        // entries for users missing from the new array remain.
        employ_edit.clear();
        employother_edit.clear();
        persongroupid_edit.clear();
        lygd_edit.clear();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();

        // Counts the rows processed. On success it equals length and is the count sent in the
        // completion event.
        int length_for_tz = 0;//台账
        try {
            SQLiteDatabase database=Cache.openDatabase();

            // The delete and all inserts share one transaction. If any row throws, endTransaction
            // runs without setTransactionSuccessful and the old rows come back. This delete has no
            // cid/vid filter, unlike deleteAll.
            database.beginTransaction();
            try {
            database.delete("t_employee", null, null);
            for (int i = 0; i < length; i++) {
                ContentValues values = new ContentValues();
                JSONObject jsonRow = jsonArray.getJSONObject(i);
                length_for_tz++;
                // getString throws JSONException for a missing key, so every key read this way is
                // required. Only the keys guarded by isNull are optional.
                values.put("did", jsonRow.getString("deptId"));
                values.put("fax", jsonRow.getString("fax"));
                values.put("home_phone", jsonRow.getString("hometel"));
                values.put("job", jsonRow.getString("job"));
                values.put("mail", jsonRow.getString("mail"));
                values.put("mobile1", jsonRow.getString("mobile1"));
                values.put("mobile2", jsonRow.getString("mobile2"));
                values.put("mobile3", jsonRow.getString("mobile3"));

                values.put("s_mobile1", jsonRow.getString("s_mobile1"));
                values.put("s_mobile2", jsonRow.getString("s_mobile2"));
                values.put("s_mobile3", jsonRow.getString("s_mobile3"));

                values.put("name", jsonRow.getString("name"));
                values.put("office_phone", jsonRow.getString("officetel"));
                values.put("uname", jsonRow.getString("uname"));
                values.put("mindex", jsonRow.getInt("userindex"));
                values.put("islead", jsonRow.getInt("leader"));
                // The column gets the value even when it is empty, but employother only gets a
                // userId entry when the string has at least one character.
                if (!jsonRow.isNull("otherDeptIds")) {
                    String othercontent = jsonRow.getString("otherDeptIds");
                    values.put("others", othercontent);
                    if (othercontent.length() > 0) {
                        employother_edit.putString(jsonRow.getString("userId"), jsonRow.getString("otherDeptIds"));
                    }
                }
                values.put("ifchoose", "0");
                if (!jsonRow.isNull("groupId")) {
                    values.put("groupid", jsonRow.getString("groupId"));
                    persongroupid_edit.putString(jsonRow.getString("userId"), jsonRow.getString("groupId"));
                }

                values.put("cid", cid);
                values.put("vid", vid);
                String allLetter = jsonRow.getString("aletter");
                //单独处理瞿、单两个多音姓氏
                if (TextUtils.isEmpty(jsonRow.getString("name"))) {//判断是否名字是否为空
                    allLetter = "Q";
                } else if (jsonRow.getString("name").substring(0, 1).equals("瞿")) {
                    allLetter = "Q" + allLetter.substring(1, allLetter.length());
                } else if (jsonRow.getString("name").substring(0, 1).equals("单")) {
                    allLetter = "S" + allLetter.substring(1, allLetter.length());
                }
                values.put("aletter", allLetter);
                if (!TextUtils.isEmpty(allLetter)) {
                    values.put("fletter", allLetter.substring(0, 1));
                }

                values.put("jletter", jsonRow.getString("jletter"));
                values.put("level", jsonRow.getInt("level"));
                values.put("uuid", jsonRow.getString("userId"));
                if (!jsonRow.isNull("g")) {
                    values.put("specialg", jsonRow.getString("g"));
                }
                //s是否存在
                if (!jsonRow.isNull("s")) {
                    values.put("s", jsonRow.getString("s"));
                }

                //r是否存在
                if (!jsonRow.isNull("r")) {
                    // new JSONObject throws if r is not valid JSON, which aborts and rolls back
                    // the whole sync. A row with r but no picPath stores "" in personicon.
                    String detailJson = jsonRow.getString("r");
                    values.put("r", detailJson);
                    JSONObject detail = new JSONObject(detailJson);

                    String picPath = "";

                    if (detail.has("picPath")) {
                        picPath = detail.getString("picPath");
                    }
                    //保存人员头像路径
                    personicon_edit.putString(jsonRow.getString("userId"), picPath);

                }

                //rid,人员角色类型,为空时默认wy
                if (!jsonRow.isNull("rid")) {
                    String rid = jsonRow.getString("rid");
                    if (TextUtils.isEmpty(rid)) {
                        rid = "wy";
                    }
                    values.put("rid", rid);

                    //记录登陆账号对应的s和rid
                    if (jsonRow.getString("userId").equals(MyApp.getInstance().getAccount().getUserid())) {
                        lygd_edit.putString("lygs", jsonRow.optString("s"));
                        lygd_edit.putString("lygrid", jsonRow.getString("rid"));

                    }
                }


                // employ is keyed by the JSON "id" rather than "userId", and maps it to deptId.
                employ_edit.putString(jsonRow.getString("id"), jsonRow.getString("deptId"));
                database.insert("t_employee", null, values);

            }

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

            System.out.println("sync---结束同步人员1" + DateUtil.formatTimes(System.currentTimeMillis()));
            // Commits happen only after the transaction has succeeded. A JSONException thrown
            // earlier skips them, so the cleared editors are discarded and the stored preferences
            // keep their old values.
            employ_edit.commit();
            employother_edit.commit();
            persongroupid_edit.commit();
            persongroupid_edit.commit();
            lygd_edit.commit();

            personicon_edit.commit();
            System.out.println("sync---结束同步人员2" + DateUtil.formatTimes(System.currentTimeMillis()));
            //通知人员解析完成
            EventBus.getDefault().post(new EmpsPraseCompleteEvent(length_for_tz));
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * 电话号码查询
     *
     * @param key
     * @return
     */
    public static List<TelepSearchContact> getTelepSearchContactList(String key) {
        // key must be non-null. /, %, _, ( and ) get a "/" in front and the result is wrapped in
        // %...%, so "13_8" becomes "%13/_8%".
        String pattern = "%" + key.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_").replaceAll("\\(", "/(").replaceAll("\\)", "/)") + "%";
        List<TelepSearchContact> telepSearchContacts = new ArrayList<>();

        // Matches the pattern against jletter and all six mobile columns, limited to the current
        // account's cid and vid.
        List<EmployeePojo> emps = new Select().from(EmployeePojo.class)
                .where("cid=? and vid=? and (jletter like ? escape '/' or mobile1 like ? escape '/' or s_mobile1 like ? escape '/' or mobile2 like ? escape '/' or s_mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile3 like ? escape '/')", MyApp
                        .getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), pattern, pattern, pattern, pattern, pattern, pattern, pattern).execute();
        for (EmployeePojo pojo : emps) {
            TelepSearchContact telepSearchContact = new TelepSearchContact();
            telepSearchContact.setnnameString(pojo.getName());
            telepSearchContact.setnspell(pojo.getJletter());
            telepSearchContact.setnpostString(pojo.getJob());
            String number1 = pojo.getMobile1();
            String number2 = pojo.getMobile2();
            //获取手机号
            String number = number1;
            // The shown number defaults to mobile1. It switches to mobile2 only when both are
            // non-empty and mobile2 contains the raw key: with key "139", mobile1 "1380000" and
            // mobile2 "1391111", mobile2 is shown. A row matched through mobile3 or an s_mobile
            // column still shows mobile1.
            if (!TextUtils.isEmpty(number1) && !TextUtils.isEmpty(number2)) {
                if (number2.contains(key)) {
                    number = number2;
                }
            }
            telepSearchContact.setnnumberString(number);
            telepSearchContacts.add(telepSearchContact);
        }
        return telepSearchContacts;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * 根据条件查询数据库
     *
     * @return
     */
    public static List<TelepSearchContact> getEmps4(String key) {
        // Uses the same escaping as getTelepSearchContactList, but searches only jletter, mobile1,
        // mobile2, s_mobile1 and s_mobile2, not mobile3 or s_mobile3. The mapping to
        // TelepSearchContact is identical.
        String pattern = "%" + key.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_").replaceAll("\\(", "/(").replaceAll("\\)", "/)") + "%";
        List<TelepSearchContact> telepSearchContacts = new ArrayList<>();

        List<EmployeePojo> emps = new Select().from(EmployeePojo.class)
                .where("cid=? and vid=? and (jletter like ? escape '/' or mobile1 like ? escape '/' or mobile2 like ? escape '/' or s_mobile2 like ? escape '/' or s_mobile1 like ? escape '/')", MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), pattern, pattern, pattern, pattern, pattern).execute();
        for (EmployeePojo pojo : emps) {
            TelepSearchContact telepSearchContact = new TelepSearchContact();
            telepSearchContact.setnnameString(pojo.getName());
            telepSearchContact.setnspell(pojo.getJletter());
            telepSearchContact.setnpostString(pojo.getJob());
            String number1 = pojo.getMobile1();
            String number2 = pojo.getMobile2();
            //获取手机号
            String number = number1;
            if (!TextUtils.isEmpty(number1) && !TextUtils.isEmpty(number2)) {
                if (number2.contains(key)) {
                    number = number2;
                }
            }
            telepSearchContact.setnnumberString(number);
            telepSearchContacts.add(telepSearchContact);
        }
        return telepSearchContacts;
    }


    public static void updateEmployeePojoChoose(String cid, String vid, String content, String pid) {
        // Sets ifchoose to content for the rows matching cid, vid and uuid; when no row matches,
        // nothing changes.
        SQLiteDatabase database = Cache.openReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("ifchoose", content);


        database.update("t_employee", values, "cid = ? and vid= ? and uuid= ? ", new String[]{cid, vid, pid});

    }


    public static String PhoneNum() {
        // Looks up the row by uuid equal to the logged-in user id without a cid/vid filter, and
        // returns that row's mobile1.
        EmployeePojo employeePojo = (EmployeePojo) new Select().from(EmployeePojo.class).where("uuid=?", MyApp.getInstance().getAccount().getUserid()).executeSingle();
        return employeePojo.getMobile1();
    }


    /**
     * Returns 1 when the account's level list is non-empty and does not contain level_tztx as an
     * exact comma-separated entry, otherwise 0. With levels "1,3", level 2 gives 1 and level 3
     * gives 0. A single value "2" with level 2 gives 0, and an empty list always gives 0.
     */
    public static int getLevel(int level_tztx) {
        boolean result = false;
        if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())) {
            if (MyApp.getInstance().getAccount().getLevels().indexOf(",") != -1) {

                String[] levels = MyApp.getInstance().getAccount().getLevels().split(",");
                for (int i = 0; i < levels.length; i++) {
                    String levelText = String.valueOf(level_tztx);
                    if (levels[i].equals(levelText)) {
                        result = false;
                        break;
                    } else {
                        result = true;
                    }
                }
            } else {
                if (MyApp.getInstance().getAccount().getLevels().equals(String.valueOf(level_tztx))) {
                    result = false;
                } else result = true;
            }
        }



        return result?1:0;

    }
}
