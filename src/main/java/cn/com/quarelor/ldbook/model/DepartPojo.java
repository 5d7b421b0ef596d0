/*
 * Stores departments in the t_depart table through ActiveAndroid and answers directory queries
 * that combine them with EmployeePojo rows. Results come back as EmpRow lists inside EmpResult, or
 * as OrgBean nodes for a tree view. Departments form a tree through dpid, with "1" used as the top
 * parent id, and each query is limited to the cid and vid of MyApp's current account. batchJson
 * replaces the table and three SharedPreferences maps from server JSON; the find methods read one
 * level, a whole subtree or a keyword match. The Choose and Post methods also read and write
 * selection marks in the IMCache singleton, which later Choose calls read back, so a select
 * followed by a re-list shows the new state.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.LYGContactDepartEvent;
import cn.com.quarelor.ldbook.event.MyEmpsEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.melmerel.treeview.bean.OrgBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门
 */
@Table(name = "t_depart")
public class DepartPojo extends Model {

    /**
     * Department id; child departments point at it through dpid and EmployeePojo rows through
     * their own did column, so changing an id means changing both sides.
     */
    @Column(name = "did")
    private String departId;

    @Column(name = "dname")
    private String departName;

    /**
     * Parent department id. The methods treat "1" as the top of the tree; ChooseEmployeeSecond,
     * ChooseEmployeeUp and DepartSound jump one level further down when they are given "1".
     */
    @Column(name = "dpid")
    private String departPid;

    /**
     * Sort key; every department list here is ordered by mindex ascending, and the listing methods
     * copy it into EmpRow.userIndex.
     */
    @Column(name = "mindex")
    private int departIndex;
    /**
     * vid and cid are stamped from the current account in batchJson and compared with it in each
     * query here, so rows stored for another account are not returned.
     */
    @Column(name = "vid")
    private int vid;
    @Column(name = "cid")
    private int cid;
    /**
     * Read only when the specialPerson preference is false: zwt and zfb keep rows where it equals
     * "", other customizations drop rows where it equals "0".
     */
    @Column(name = "specialg")
    private String specialG;
    /**
     * A value of "1" keeps a department visible for the tztx and tongztx customizations and in
     * DepartSound; other values hide it there.
     */
    @Column(name = "isshow")
    private String isShow;


    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getDepartPid() {
        return departPid;
    }

    public void setDepartPid(String departPid) {
        this.departPid = departPid;
    }

    public int getDepartIndex() {
        return departIndex;
    }

    public void setDepartIndex(int departIndex) {
        this.departIndex = departIndex;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getSpecialG() {
        return specialG;
    }

    public void setSpecialG(String specialG) {
        this.specialG = specialG;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    /**
     * Shown instead of departName for the tztx customization whenever it is non-empty; DepartSound
     * also matches its keyword against this column.
     */
    @Column(name = "abbdepartname")
    private String abbdepartName;

    public String getAbbdepartName() {
        return abbdepartName;
    }

    public void setAbbdepartName(String departname) {
        this.abbdepartName = departname;
    }

    public String getDepartPhone() {
        return departPhone;
    }

    public void setDepartPhone(String departPhone) {
        this.departPhone = departPhone;
    }

    /**
     * Copied into EmpRow.phoneDepart next to the fax whenever a department row is built for
     * display.
     */
    @Column(name = "departphone")
    private String departPhone;

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    /**
     * Besides being shown as the department fax, getIMCacheDept6 reads a parent's fax value "1" as
     * a switch when the DEPART_NAME constant is 2.
     */
    @Column(name = "fax")
    private String fax;


    /**
     * ActiveAndroid creates the objects returned by Select through this no-argument constructor,
     * so it has to stay.
     */
    public DepartPojo() {
        super();
    }

    /**
     * Removes only the current account's departments, unlike batchJson, which empties t_depart for
     * every account before inserting.
     */
    public static void deleteAll() {
        new Delete().from(DepartPojo.class).where("cid = ? and vid = ?", MyApp.getInstance().getAccount().getCid(),
                MyApp.getInstance().getAccount().getVid()).execute();
    }

    @Override
    public String toString() {
        return "DepartPojo{" +
                "departId='" + departId + '\'' +
                ", departName='" + departName + '\'' +
                ", departPid='" + departPid + '\'' +
                ", departIndex=" + departIndex +
                ", vid=" + vid +
                ", cid=" + cid +
                '}';
    }

    /**
     * Replaces all department rows and the three lookup preference files with the contents of the
     * array. Rows go in through raw ContentValues inserts in one SQLite transaction rather than
     * through Model.save.
     */
    public static void batchJson(JSONArray jsonArray) {
        System.out.println("sync---开始同步部门" + DateUtil.formatTimes(System.currentTimeMillis()));
        // Three preference files are rebuilt together: dept_name maps id to name, dept_key maps
        // name to id, and dept maps id to parent id. When two departments share a name, the later
        // row overwrites the earlier one in dept_key.
        SharedPreferences.Editor deptName = MyApp.getContext().getSharedPreferences("dept_name", Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor deptkey = MyApp.getContext().getSharedPreferences("dept_key", Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor dept = MyApp.getContext().getSharedPreferences("dept", Context.MODE_PRIVATE).edit();

        int length = jsonArray.length();
        // An empty array leaves the table and all three preference files exactly as they were, so
        // a blank sync response keeps the previous data.
        if (length!=0)
        {
            // clear() only stages the removal inside each editor; nothing reaches disk until
            // commit() after the transaction, so a JSONException midway leaves the old preferences
            // intact.
            deptName.clear();
            deptkey.clear();
            dept.clear();
            String cid = MyApp.getInstance().getAccount().getCid();
            String vid = MyApp.getInstance().getAccount().getVid();
            try {

                    // One transaction around the delete and all inserts makes them take effect
                    // together and avoids a separate commit for each row.
                    SQLiteDatabase db = Cache.openDatabase();
                    db.beginTransaction();
                    try {
                    // Deletes every row of t_depart, whatever its cid and vid, before the new set
                    // is inserted.
                    db.delete("t_depart", null, null);
                    for (int i = 0; i < length; i++) {
                        ContentValues cv = new ContentValues();
                        JSONObject jsonRow = jsonArray.getJSONObject(i);
                        String departId = null;
                        String departName = null;
                        int index = 0;
                        String pid = null;

                        // Only version types 4 and 5 read did, dname, mindex and dpid; for any
                        // other type the row is inserted with those columns null and mindex 0, and
                        // no preference entries are written.
                        if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5 ){

                            // getString and getInt throw JSONException when a key is absent, which
                            // skips setTransactionSuccessful and discards the whole batch.
                            departId = jsonRow.getString("did");
                            departName = jsonRow.getString("dname");
                            index = jsonRow.getInt("mindex");
                            pid = jsonRow.getString("dpid");
                            deptName.putString(departId, departName);
                            deptkey.putString(departName, departId);
                            dept.putString(departId, pid);

                        }
                        cv.put("did", departId);
                        cv.put("dname", departName);
                        cv.put("dpid", pid);
                        cv.put("mindex", index);
                        // vid and cid come from the logged-in account, not from the JSON, so every
                        // inserted row belongs to the current account.
                        cv.put("vid", vid);
                        cv.put("cid", cid);


                        // isNull is true both for a missing key and for a JSON null, so in either
                        // case the column is left out of the insert and reads back as null.
                        if (!jsonRow.isNull("g")) {
                            String G = jsonRow.getString("g");
                            cv.put("specialg", G);
                        }

                        if (!jsonRow.isNull("sm")) {
                            String SM = jsonRow.getString("sm");
                            cv.put("abbdepartname",SM );
                        }

                        if (!jsonRow.isNull("fax")) {
                            String fax = jsonRow.getString("fax");
                            cv.put("fax",fax );
                        }

                        if (!jsonRow.isNull("ph")) {
                            String departphone = jsonRow.getString("ph");
                            cv.put("departphone",departphone );
                        }
                        if (!jsonRow.isNull("s")) {
                            String SHOW = jsonRow.getString("s");
                            cv.put("isshow", SHOW);
                        }


                        db.insert("t_depart",null, cv);
                    }

                    // Without this call endTransaction rolls back, so any failure before this
                    // point restores the table as it was before the delete.
                    db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                System.out.println("sync---结束同步部门" + DateUtil.formatTimes(System.currentTimeMillis()));
                // Each commit() writes synchronously; the three files are written one after
                // another, so a crash between them can leave them out of step.
                deptName.commit();
                deptkey.commit();
                dept.commit();
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }

    }



    /**
     * 获取该用户的基础部门
     */
    public static String getBaseDepartId4(String mpid) {
        // Walks down from mpid while the current level holds exactly one entry and that entry is a
        // department. Example: if "1" has one child department "10" and no employees, the call
        // recurses on "10"; if "10" then has three children, "10" is returned. If "1" has nothing
        // under it the result is "", and if it has several entries, "1".
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<DepartPojo> departs = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", mpid, cid, vid).execute();
        List<EmployeePojo> emps = new Select().from(EmployeePojo.class).where("did=? and cid=? and vid=?", mpid, cid, vid).execute();
        // With the LYGDEPART_TYPE constant at 1 and the lygs preference equal to "0", the stored
        // lygrid (default "1") is returned before the counts are checked; the two queries above
        // still run.
        if (Constant.getValue("LYGDEPART_TYPE", 0) == 1) {
            SharedPreferences pref = MyApp.getContext().getSharedPreferences("lygdeparttype", Context.MODE_PRIVATE);
            String lygs = pref.getString("lygs", "");
            if (lygs.equals("0")) {
                return pref.getString("lygrid", "1");
            }
        }
        if (departs.size() == 0 && emps.size() == 0)
            return "";
        // Only the root id short-circuits here; for any other id a count above one falls through
        // to the final else and returns mpid itself.
        if (departs.size() + emps.size() != 1 && mpid.equals("1"))
            return "1";
        // A level holding a single employee and no departments also ends the walk and returns
        // mpid.
        if (departs.size() + emps.size() == 1 && departs.size() != 0) {
            String pid = departs.get(0).getDepartId();
            return getBaseDepartId4(pid);
        } else {
            return mpid;
        }
    }

    /**
     * Starts the single-child walk at "1" and lists the department it stops at; when the walk
     * returns "" the result carries an empty row list and the default type.
     */
    public static EmpResult firstEmp4() {
        String mpid = "1";
        String depId = getBaseDepartId4(mpid);
        if (TextUtils.isEmpty(depId)) {
            EmpResult result = new EmpResult();
            result.setRows(new ArrayList<EmpRow>());
            return result;
        } else {
            return DepartPojo.findEmployeeAndDep(depId);
        }

    }



    /**
     * 通过用户名查找人员
     */
    public static EmpRow findEmployeeRow(String mobile) {
        // Matches the uname column; returns null when the current account has no such employee,
        // and executeSingle yields one row even if several share the uname.
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        EmployeePojo empPojo = new Select().from(EmployeePojo.class).where("uname=? and cid=? and vid=?", mobile, cid, vid).executeSingle();
        EmpRow row = null;
        if (empPojo != null) {
            row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setmId(empPojo.getId());
            row.setDepartId(empPojo.getDepartId());
            row.setName(empPojo.getName());
            row.setSubtitle(empPojo.getJob());
            row.setFax(empPojo.getFax());
            row.setMobile1(empPojo.getMobile1());
            row.setMobile2(empPojo.getMobile2());
            row.setMobile3(empPojo.getMobile3());
            row.setMobileshort1(empPojo.getS_mobile1());
            row.setMobileshort2(empPojo.getS_mobile2());
            row.setMobileshort3(empPojo.getS_mobile3());
            row.setOfficephone(empPojo.getOffficePhone());
            row.setHomephone(empPojo.getHomePhone());
            row.setMail(empPojo.getMail());
            row.setUname(empPojo.getUname());
            row.setOtherDeptIds(empPojo.getOtherDeptIds());
            row.setFirstLetter(empPojo.getFletter());
            row.setLevel(empPojo.getLevel());
            row.setR(empPojo.getR());
            row.setRid(empPojo.getRid());

        }
        return row;
    }

    /**
     * 递归式获取deaprtId下的所有子部门
     *
     * @param departId
     * @param list
     */
    public static void findSubDeparts(String departId, List<DepartPojo> list) {
        // Appends the direct children of departId before recursing into each of them in order.
        // Example: 10 with children 11 and 12, where 11 has child 13, gives the list [11, 12, 13].
        List<DepartPojo> departs = new Select().from(DepartPojo.class)
                .where("cid = ? and vid = ? and dpid = ?", MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), departId)
                .execute();
        list.addAll(departs);
        if (departs != null && departs.size() > 0) {
            int size = departs.size();
            for (int i = 0; i < size; i++) {
                // A department stored as its own parent would make the recursion endless;
                // returning here stops it, and also skips the siblings that come after it on this
                // level.
                if (departId.equals(departs.get(i).departId)) {
                    return;// 避免死循环
                } else {
                    findSubDeparts(departs.get(i).departId, list);
                }
            }
        }
    }

    /**
     * Searches employees by keyword across name, aletter and eight phone columns, either in the
     * whole account when departId is null or in departId plus all its descendants. Results are
     * ordered by fletter.
     */
    public static List<EmpRow> findEmployeeAndDep(String departId, String keyword) {
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmpRow> list = new ArrayList<EmpRow>();
        String VALUE = MyApp.getInstance().getCustomizedID();

        // Escapes the keyword for LIKE with escape '/': the slash is doubled first so the slashes
        // added next are not doubled again, then %, _, ( and ) each get a '/' prefix. Example:
        // "a_b%" becomes "a/_b/%", giving the pattern "%a/_b/%%".
        String regesterKey = keyword.replace("/", "//").replaceAll("\\%", "/%");
        String regesterKey2 = regesterKey.replaceAll("\\_", "/_");
        String regesterKey3 = regesterKey2.replaceAll("\\(", "/(");
        String regesterKey4= regesterKey3.replaceAll("\\)", "/)");
        String pattern = "%" + regesterKey4 + "%";

        List<EmployeePojo> emps;

        // specialPerson defaults to true when the preference was never written, which selects the
        // branch without any specialg filter.
        SharedPreferences multichoose = MyApp.getContext().getSharedPreferences("zwtinfo",
                Context.MODE_PRIVATE);
        multichoose.getBoolean("specialPerson", true);

        if (departId == null) {
            if (!multichoose.getBoolean("specialPerson", true)) {
                // With specialPerson false, zwt and zfb keep only rows whose specialg is empty,
                // and other customizations drop rows whose specialg is "0". A NULL specialg fails
                // both comparisons in SQL, so such rows drop out either way. Each query passes ten
                // copies of the pattern, one per LIKE placeholder, after cid, vid and the specialg
                // value.
                if ("zwt".equals(VALUE)||"zfb".equals(VALUE)) {
                    emps = new Select().from(EmployeePojo.class)
                            .where("cid =? and vid=? and specialg=? " +
                                            "and (name like ? escape '/' or aletter like ? escape '/' or mobile1 like ? escape '/' " +
                                            "or home_phone like ? escape '/' or office_phone like ? escape '/'  " +
                                            "or mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile1 like ? escape '/' " +
                                            "or s_mobile2 like ? escape '/' or s_mobile3 like ? escape '/')", cid, vid,
                                    "", pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern,pattern,pattern)
                            .orderBy("fletter").execute();
                } else {
                    emps = new Select()
                            .from(EmployeePojo.class)
                            .where("cid =? and vid=? and specialg!=? " +
                                            "and (name like ? escape '/' or aletter like ? escape '/' or mobile1 like ? escape '/' " +
                                            "or home_phone like ? escape '/' or office_phone like ? escape '/'  " +
                                            "or mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile1 like ? escape '/' " +
                                            "or s_mobile2 like ? escape '/' or s_mobile3 like ? escape '/')", cid, vid,
                                    "0", pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern,pattern,pattern)
                            .orderBy("fletter").execute();
                }
            }
            else {
                emps = new Select()
                        .from(EmployeePojo.class)
                        .where("cid =? and vid=? and (name like ? escape '/' or aletter like ? escape '/' or mobile1 like ? escape '/' " +
                                        "or home_phone like ? escape '/' or office_phone like ? escape '/'  " +
                                        "or mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile1 like ? escape '/' " +
                                        "or s_mobile2 like ? escape '/' or s_mobile3 like ? escape '/')", cid, vid,
                                pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern,pattern,pattern)
                        .orderBy("fletter").execute();
            }
        }
        // 其他部门
        else {
            // The department's own id goes first in the IN list, followed by every descendant that
            // findSubDeparts collects.
            List<DepartPojo> departs = new ArrayList<DepartPojo>();// 某部门下所有子部门
            DepartPojo.findSubDeparts(departId, departs);
            int subSize = departs.size();
            List<String> departIds = new ArrayList<String>();
            departIds.add(departId);
            for (int i = 0; i < subSize; i++) {
                departIds.add(String.valueOf(departs.get(i).departId));
            }
            // Placeholders and arguments are built from the same departIds list, so their counts
            // agree; queryArgs keeps the order cid, vid, optional specialg value, ids, then the
            // ten patterns, matching the order of the ? marks in the SQL text.
            String departsString = inPlaceholders(departIds.size());
            if(!multichoose.getBoolean("specialPerson", true)){
                if ("zwt".equals(VALUE)||"zfb".equals(VALUE)) {
                    emps = new Select()
                            .from(EmployeePojo.class)
                            .where("cid =? and vid=? and specialg=? and did in (" + departsString + ") " +
                                            "and (name like ? escape '/' or aletter like ? escape '/' or mobile1 like ? escape '/' " +
                                            "or home_phone like ? escape '/' or office_phone like ? escape '/'  " +
                                            "or mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile1 like ? escape '/' " +
                                            "or s_mobile2 like ? escape '/' or s_mobile3 like ? escape '/')",
                                    queryArgs(new Object[]{cid, vid, ""}, departIds,
                                            pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern))
                            .orderBy("fletter").execute();
                }
                else {
                    emps = new Select()
                            .from(EmployeePojo.class)
                            .where("cid =? and vid=? and specialg!=? and did in (" + departsString + ") " +
                                            "and (name like ? escape '/' or aletter like ? escape '/' or mobile1 like ? escape '/' " +
                                            "or home_phone like ? escape '/' or office_phone like ? escape '/'  " +
                                            "or mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile1 like ? escape '/' " +
                                            "or s_mobile2 like ? escape '/' or s_mobile3 like ? escape '/')",
                                    queryArgs(new Object[]{cid, vid, "0"}, departIds,
                                            pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern))
                            .orderBy("fletter").execute();
                }
            }
            else {
                emps = new Select().from(EmployeePojo.class)
                        .where("cid =? and vid=? and did in (" + departsString + ") " +
                                "and (name like ? escape '/' or aletter like ? escape '/' or mobile1 like ? escape '/' " +
                                "or home_phone like ? escape '/' or office_phone like ? escape '/'  or mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile1 like ? escape '/' or s_mobile2 like ? escape '/' or s_mobile3 like ? escape '/')",
                                queryArgs(new Object[]{cid, vid}, departIds, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern))
                        .orderBy("fletter").execute();
            }
        }

        // Rows whose name contains 管理员 are dropped; the row is partly built before that check and
        // then discarded.
        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setDepartId(emp.getDepartId());
            row.setmId(emp.getId());
			row.setName(emp.getName());
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setFirstLetter(emp.getFletter());
			row.setUname(emp.getUname());
			row.setLevel(emp.getLevel());
            row.setUuId(emp.getUuid());
            row.setGroupId(emp.getGroupId());
            row.setR(emp.getR());

			// For tztx, getLevel returns non-zero when the employee's level is not in the
			// account's levels, and such employees are left out of the results.
			if ("tztx".equals(VALUE)) {
                if (getLevel(emp.getLevel()) !=0){
                    continue;
                }
            }

            list.add(row);
        }
        return list;
    }

    /**
     * 获取该部门及其子部门下的的所有人员和部门
     *
     * @param departId
     * @return
     */
    public static EmpResult findEmployeeAndDep(String departId) {
        // Lists a single level: employees attached to departId first, then its child departments
        // ordered by mindex. The type ends as 0 when only employees or nothing were found, 1 for
        // departments only and 2 for both; it uses the query sizes, counted before any rows are
        // skipped.
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();
        List<EmployeePojo> emps ;
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        String VALUE = MyApp.getInstance().getCustomizedID();

        SharedPreferences multichoose = MyApp.getContext().getSharedPreferences("zwtinfo",
                Context.MODE_PRIVATE);
        multichoose.getBoolean("specialPerson", true);

        int type = 0;
        // 人员
        if(!multichoose.getBoolean("specialPerson", true)){
            if("zwt".equals(VALUE)||"zfb".equals(VALUE)){
                emps = new Select().from(EmployeePojo.class).where("did=? and cid=? and vid=? and specialg=?", departId, cid,vid,"").orderBy("fletter").execute();
            }
            else {
                // For the root "1" only the did column is compared; for other ids an employee also
                // matches when others contains the id wrapped in double quotes.
                if (departId.equals("1")) {
                    emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and did=? and specialg!=?", cid, vid, departId, "0").orderBy("fletter").execute();
                } else {
                    // Quoting the id in the pattern keeps "1" from matching "12": an others text
                    // containing "12" in quotes does not contain "1" in quotes, so the %"1"%
                    // pattern misses it.
                    emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and (did=? or others like ?) and specialg!=?", cid, vid, departId, "%\"" + departId + "\"%", "0").orderBy("fletter").execute();
                }
            }

        }else {

            if (departId.equals("1")) {
                emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and did=? ", cid, vid, departId).orderBy("fletter").execute();
            } else {
                emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and (did=? or others like ?)", cid, vid, departId, "%\"" + departId + "\"%").orderBy("fletter").execute();
            }
        }

        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setmId(emp.getId());
            row.setDepartId(emp.getDepartId());
			row.setName(emp.getName());
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setUname(emp.getUname());
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setFirstLetter(emp.getFletter());
            row.setUserIndex(emp.getUserIndex());
            row.setAllLetter(emp.getAletter());
            row.setFlag(emp.getFlag());
            row.setR(emp.getR());
            row.setLevel(emp.getLevel());
            if ("tztx".equals(VALUE)) {
                if (getLevel(emp.getLevel()) !=0){
                    continue;
                }
            }
            list.add(row);
        }

        if (emps.size() > 0)
            type = 0;

        // 部门
        List<DepartPojo> deps ;
        // Child departments follow the same specialPerson rule as employees; when it is true, tztx
        // and tongztx keep only departments whose isshow is "1".
        if(!multichoose.getBoolean("specialPerson", true)){
            if("zwt".equals(VALUE)||"zfb".equals(VALUE)){
                deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and specialg =?", departId, cid, vid,"").orderBy("mindex").execute();
            }else {
                deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and specialg !=?", departId, cid, vid,"0").orderBy("mindex").execute();
            }
        }else {
            if ("tztx".equals(VALUE)||"tongztx".equals(VALUE)) {
                deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and isshow=?", departId, cid, vid,"1").orderBy("mindex").execute();
            }else {
                deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").execute();
            }
        }

        for (DepartPojo dep : deps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_DEPART);
            row.setDepartId(dep.getDepartId());
            row.setmId(dep.getId());
           // For tztx the short name is shown when one is stored, otherwise the full name.
           if ("tztx".equals(MyApp.getInstance().getCustomizedID())&&!TextUtils.isEmpty(dep.getAbbdepartName())) {
               row.setName(dep.getAbbdepartName());
           }else {
                row.setName(dep.getDepartName());
           }

            //部门添加传真号和电话
            try {
                row.setFaxDepart(dep.getFax());
                row.setPhoneDepart(dep.getDepartPhone());
            } catch (Exception e) {
                e.printStackTrace();
            }

            row.setUserIndex(dep.getDepartIndex());
            list.add(row);
        }
        // The department count overrides the employee-only value of 0, and the next check lifts
        // the type to 2 when both counts are non-zero.
        if (deps.size() > 0) {
            type = 1;
        }

        if (emps.size() > 0 && deps.size() > 0) {
            type = 2;
        }

        result.setRows(list);
        result.setType(type);

        return result;

    }


    /**
     * 获取该部门下 islead = 1 的人员，按照 mindex 排序
     *
     * @param departId
     * @return
     */
    public static List<EmpRow> findAllLeader(String departId) {
        // Only did is compared, so part-time memberships stored in others are not listed; names
        // containing 管理员 are skipped, and there is no tztx level filter or customization branch
        // here.
        List<EmpRow> list = new ArrayList<EmpRow>();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmployeePojo> emps;
        emps = new Select().from(EmployeePojo.class).where("did=? and cid=? and vid=? and islead = 1", departId, cid, vid).orderBy("mindex").execute();

        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);

            row.setmId(emp.getId());
            row.setDepartId(emp.getDepartId());
            row.setName(emp.getName());
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setUname(emp.getUname());
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setFirstLetter(emp.getFletter());
            row.setUserIndex(emp.getUserIndex());

            row.setFlag(emp.getFlag());
            row.setLevel(emp.getLevel());
            list.add(row);
        }



        return list;
    }

    /**
     * 获取该部门下的部门和人员
     * 让部门在人员前面显示
     * <p/>
     * 部门按照部门的index排序，人员按照 mindex 排序
     *
     * @param departId
     * @return
     */
    public static EmpResult findEmployeeSecond(String departId) {
        // The type ends as 1 for departments only, 0 for employees only or for nothing found, and
        // 2 when both queries returned rows; it uses query sizes, counted before any employee rows
        // are skipped.
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmployeePojo> emps;
        List<DepartPojo> deps;
        int type = 0;
        String VALUE = MyApp.getInstance().getCustomizedID();
        // 部门
        if ("tztx".equals(VALUE) || "tongztx".equals(VALUE)) {
            deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and isshow=?", departId, cid, vid,"1").orderBy("mindex").execute();
        }else {
            deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").execute();
        }

        for (DepartPojo dep : deps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_DEPART);
            row.setDepartId(dep.getDepartId());
            row.setmId(dep.getId());
            if ("tztx".equals(MyApp.getInstance().getCustomizedID())&&!TextUtils.isEmpty(dep.getAbbdepartName())) {
                row.setName(dep.getAbbdepartName());
            }else {
                row.setName(dep.getDepartName());
            }

            //部门添加传真号和电话
            try {
                row.setFaxDepart(dep.getFax());
                row.setPhoneDepart(dep.getDepartPhone());
            } catch (Exception e) {
                e.printStackTrace();
            }

            row.setUserIndex(dep.getDepartIndex());
            list.add(row);
        }
        if (deps.size() > 0)
            type = 1;

        // 人员
        if ("1".equals(departId)) {
            emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and (did=? or others like ?)", cid, vid, departId, departId).orderBy("mindex").execute();
        } else {
            SharedPreferences zwtinfo = MyApp.getContext().getSharedPreferences("zwtinfo",
                    Context.MODE_PRIVATE);
            // The specialg filter applies only when the SPECIAL_PERSON constant is 1 and the
            // specialPerson preference is false.
            if (Constant.getValue("SPECIAL_PERSON", 0) == 1 && !zwtinfo.getBoolean("specialPerson", true)) {
                emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and (did=? or others like ?) and specialg!=?", cid, vid, departId, "%\"" + departId + "\"%", "0").orderBy("mindex").execute();
            } else {
                emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and (did=? or others like ?)", cid, vid, departId, "%\"" + departId + "\"%").orderBy("mindex").execute();
            }
        }

        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setmId(emp.getId());
            row.setDepartId(emp.getDepartId());
            row.setName(emp.getName());
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setUname(emp.getUname());
            row.setFirstLetter(emp.getFletter());
            row.setUserIndex(emp.getUserIndex());
            row.setAllLetter(emp.getAletter());

            row.setFlag(emp.getFlag());
            row.setLevel(emp.getLevel());
            row.setR(emp.getR());
            if ("tztx".equals(VALUE)) {
                if (getLevel(emp.getLevel()) !=0){
                    continue;
                }
            }
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setGroupId(emp.getGroupId());
            row.setUuId(emp.getUuid());
            // For ggtx the subtitle is extended with the first part-time department. others holds
            // JSON like {"data":[{"did":...,"title":...}]}. Example: job Engineer, a first did
            // whose department is named Sales and title Lead give "Engineer/SalesLead"; a missing
            // or null title adds nothing.
            if ("ggtx".equals(VALUE)) {
                if (!TextUtils.isEmpty(emp.getOtherDeptIds())) {
                    try {
                        JSONObject jsonObject = new JSONObject(emp.getOtherDeptIds());
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            String did = jsonArray.getJSONObject(0).getString("did");
                            String other = "";
                            if (!jsonArray.getJSONObject(0).isNull("title")) {
                                other = jsonArray.getJSONObject(0).getString("title");
                            }
                            // If no department row of this account has that did, the subtitle
                            // stays the plain job.
                            DepartPojo otherDepart = new Select().from(DepartPojo.class).where("did=? and cid=? and vid=?", did, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
                            if (otherDepart != null) {
                                row.setSubtitle(emp.getJob() + "/" + otherDepart.getDepartName() + other);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed others value is printed and ignored; the row keeps the plain
                        // job subtitle and is still added.
                        e.printStackTrace();
                    }
                }

            }else {
                if (Constant.getValue("PARTTIME_POSITION", 0) == 1 ) {
                }
            }
            // For tongztx the row's sort index is replaced by the one stored for this department
            // inside others.
            if ("tongztx".equals(VALUE)) {
                getOtherDepart(row,departId);
            }
            list.add(row);
        }
        if (emps.size() > 0)
            type = 0;

        if (emps.size() > 0 && deps.size() > 0) {
            type = 2;
        }

        result.setRows(list);
        result.setType(type);

        return result;
    }
    //兼职部门中的排序
    public static void  getOtherDepart(EmpRow row,String departId){
        // Scans every entry in others.data; each entry whose did equals departId and whose sort is
        // non-zero sets userIndex, so the last such entry wins and a sort of 0 keeps the current
        // index. Example: entries {did 5, sort 3} and {did 7, sort 9} with departId 7 give
        // userIndex 9.
        if (!TextUtils.isEmpty(row.getOtherDeptIds())) {
            try {
                JSONObject jsonObject = new JSONObject(row.getOtherDeptIds());
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {

                    for (int count = 0; count < jsonArray.length(); count++) {
                        JSONObject object = jsonArray.getJSONObject(count);
                        String did = object.getString("did");
                        if (did.equals(departId) && object.getInt("sort") != 0) {
                            row.setUserIndex(object.getInt("sort"));
                        }

                    }
                }

            } catch (JSONException e) {
                // A missing did or sort key throws and ends the scan; any userIndex already set by
                // earlier entries is kept.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the comma-separated ? list for an IN clause so each id is bound as an argument: 3
     * gives "?, ?, ?" and 0 gives an empty string.
     */
    private static String inPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Concatenates bind arguments in the order before, ids, after, matching SQL whose IN list sits
     * between fixed leading and trailing placeholders. Example: before {cid, vid}, ids [10, 11]
     * and one pattern give [cid, vid, 10, 11, pattern].
     */
    private static Object[] queryArgs(Object[] before, List<String> ids, Object... after) {
        List<Object> args = new ArrayList<Object>(Arrays.asList(before));
        args.addAll(ids);
        args.addAll(Arrays.asList(after));
        return args.toArray();
    }

    public static EmpResult findAllEmployee() {

        // Every employee of the account ordered by fletter, except names containing 管理员; the type
        // stays 0 in all cases.
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmployeePojo> emps;
        int type = 0;

        // 人员
        emps = new Select().from(EmployeePojo.class).where("cid=? and vid=?", cid, vid).orderBy("fletter").execute();


        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setmId(emp.getId());
            row.setDepartId(emp.getDepartId());
            row.setName(emp.getName());
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setUname(emp.getUname());
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setFirstLetter(emp.getFletter());
            row.setUserIndex(emp.getUserIndex());
            row.setAllLetter(emp.getAletter());
            row.setFlag(emp.getFlag());
            row.setLevel(emp.getLevel());
            row.setUuId(emp.getUuid());
            row.setR(emp.getR());
            list.add(row);
        }
        if (emps.size() > 0)
            type = 0;


        result.setRows(list);
        result.setType(type);

        return result;
    }

    public static EmpResult findAllEmployeeLevel() {

        // The account's levels string is written into the SQL text as the IN list, so it must
        // already be a comma-separated list of level values such as 1,3.
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmployeePojo> emps;
        int type = 0;

        // 人员
        emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and level in (" + MyApp.getInstance().getAccount().getLevels() + ")", cid, vid).orderBy("fletter").execute();


        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setmId(emp.getId());
            row.setDepartId(emp.getDepartId());
            row.setName(emp.getName());
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setUname(emp.getUname());
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setFirstLetter(emp.getFletter());
            row.setUserIndex(emp.getUserIndex());
            row.setAllLetter(emp.getAletter());

            row.setFlag(emp.getFlag());
            row.setLevel(emp.getLevel());

            list.add(row);
        }
        if (emps.size() > 0)
            type = 0;


        result.setRows(list);
        result.setType(type);

        return result;
    }

    public static void getIMCacheDept(String uname) {
        // Refreshes selection marks from one person up through the tree. An employee with this
        // uname and ifchoose 0 has their department recounted by ChooseEmployeePersons, then the
        // call repeats with that department id; a department id is recounted by ChooseEmployeeUp
        // and the call repeats with its parent. It stops when the value matches neither an
        // employee uname nor a department id.
        EmployeePojo emps = new Select().from(EmployeePojo.class).where("cid = ? and vid = ? and ifchoose= 0 and uname = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), uname).executeSingle();

        if (emps != null) {
            ChooseEmployeePersons(emps.getDepartId());
            getIMCacheDept(emps.getDepartId());
        } else {

            DepartPojo departs = new Select().from(DepartPojo.class).where("cid = ? and vid = ? and did = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), uname).executeSingle();
            if (departs != null) {
                ChooseEmployeeUp(departs.departId);
                getIMCacheDept(departs.departPid);
            }

        }

    }




    public static EmpResult ChooseEmployeeSecond(String departId) {
        // Lists employees directly in departId (ifchoose 0, by mindex) before its child
        // departments, copying IMCache selection state into each row's checked flag and
        // second_choose value.
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmployeePojo> emps;
        List<DepartPojo> deps;
        int  type = 0;
        // 人员
        if ("1".equals(departId)) {
            emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and did=? and ifchoose= 0", cid, vid, departId).orderBy("mindex").execute();
        } else {
            emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and did=? and ifchoose= 0", cid, vid, departId).orderBy("mindex").execute();
        }

        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setmId(emp.getId());
            row.setDepartId(emp.getDepartId());
            row.setName(emp.getName());
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setUname(emp.getUname());
            row.setFirstLetter(emp.getFletter());
            row.setUserIndex(emp.getUserIndex());
            row.setAllLetter(emp.getAletter());
            row.setFlag(emp.getFlag());
            row.setLevel(emp.getLevel());
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setSecond_choose("");
            // IMCache keys employees by uname and departments by department id; the checked flag
            // is set only when isdeptCheck reports the key, otherwise the row keeps its default.
            if (IMCache.getInstance().isdeptCheck(emp.getUname()))
            {
                row.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(emp.getUname()));
            }
            row.setGroupId(emp.getGroupId());
            list.add(row);
        }
        if (emps.size() > 0)
            type = 0;
        // 部门
        if("tongztx".equals(MyApp.getInstance().getCustomizedID())){

            // For the root "1", the first child by mindex is treated as the top and its children
            // are listed instead, skipping one level. If there is no such child, the fallback
            // repeats the same query and lists no departments.
            if ("1".equals(departId)){
                DepartPojo dep1 = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and isshow=?", departId, cid, vid,"1").orderBy("mindex").executeSingle();
                if (dep1!=null){
                    deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and isshow=?", dep1.departId, cid, vid,"1").orderBy("mindex").execute();
                }else {
                    deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and isshow=?", departId, cid, vid,"1").orderBy("mindex").execute();

                }
            }else {
                deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and isshow=?", departId, cid, vid,"1").orderBy("mindex").execute();
            }
        }else {
            if ("1".equals(departId)){
                DepartPojo dep1 = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").executeSingle();
                if (dep1!=null){
                    deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", dep1.departId, cid, vid).orderBy("mindex").execute();
                }else {
                    deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").execute();

                }
            }else {
                deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").execute();
            }
        }


        for (DepartPojo dep : deps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_DEPART);
            row.setDepartId(dep.getDepartId());
            row.setmId(dep.getId());
            row.setName(dep.getDepartName());
            row.setUserIndex(dep.getDepartIndex());
            if (IMCache.getInstance().isdeptCheck(dep.getDepartId())) {
                row.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(dep.getDepartId()));
            }

            // A department carrying a second mark is shown as "choose", and its parent is given a
            // second mark too, so partial marks spread one level up each time a level is listed.
            if (IMCache.getInstance().ischooseSecond(dep.getDepartId()))
            {
                IMCache.getInstance().putdeptSecond(dep.getDepartPid());

                row.setSecond_choose("choose");
            }
            else
            {
                row.setSecond_choose("");
            }
            list.add(row);
        }
        if (deps.size() > 0)
            type = 1;


        if (emps.size() > 0 && deps.size() > 0) {
            type = 2;
        }

        result.setRows(list);
        result.setType(type);

        return result;
    }
    public static EmpResult ChooseEmployeeUp(String departId) {
        // Recounts departId's selection from its child departments and direct employees and stores
        // the outcome in IMCache; the rows are returned as well, but the result type is never set.
        // num counts children whose stored check is true, secondnum children carrying a second
        // mark.
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmployeePojo> emps;
        List<DepartPojo> deps;
        int num=0;
        int secondnum=0;
        if ("1".equals(departId)){
            DepartPojo dep1 = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").executeSingle();
            deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", dep1 != null ? dep1.departId : departId, cid, vid).orderBy("mindex").execute();
        }else {
            deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").execute();
        }
            for (DepartPojo dep : deps) {
                EmpRow row = new EmpRow(EmpRow.TYPE_DEPART);
                row.setDepartId(dep.getDepartId());
                row.setmId(dep.getId());
                row.setName(dep.getDepartName());
                row.setUserIndex(dep.getDepartIndex());
                // Counted before the check test below, so a child that also has a stored check
                // still adds to secondnum.
                if (IMCache.getInstance().ischooseSecond(dep.getDepartId())) {
                    secondnum++;
                }

                // A child with a stored check loses its second mark; a stored false is deleted
                // outright, so only true checks remain cached afterwards.
                if (IMCache.getInstance().isdeptCheck(dep.getDepartId())) {//已经存在
                    IMCache.getInstance().removedeptSecond(dep.getDepartId());

                    if (IMCache.getInstance().ifdepttrueOrfalse(dep.getDepartId())) {//true
                        num++;
                    }else
                    {
                        IMCache.getInstance().removedeptCheckCache(dep.getDepartId());
                    }

                }
                list.add(row);
            }
            // 人员
            emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and did=? and ifchoose= 0", cid, vid, departId).orderBy("mindex").execute();

            // Employees come from departId itself even when the departments above were taken from
            // the root's first child.
            for (EmployeePojo emp : emps) {
                EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
                row.setmId(emp.getId());
                row.setDepartId(emp.getDepartId());
                row.setName(emp.getName());
                if (emp.getName().contains("管理员"))
                    continue;
                row.setSubtitle(emp.getJob());
                row.setFax(emp.getFax());
                row.setMobile1(emp.getMobile1());
                row.setMobile2(emp.getMobile2());
                row.setMobile3(emp.getMobile3());
                row.setMobileshort1(emp.getS_mobile1());
                row.setMobileshort2(emp.getS_mobile2());
                row.setMobileshort3(emp.getS_mobile3());
                row.setOfficephone(emp.getOffficePhone());
                row.setHomephone(emp.getHomePhone());
                row.setMail(emp.getMail());
                row.setUname(emp.getUname());
                row.setFirstLetter(emp.getFletter());
                row.setUserIndex(emp.getUserIndex());
                row.setAllLetter(emp.getAletter());
                row.setFlag(emp.getFlag());
                row.setLevel(emp.getLevel());
                row.setOtherDeptIds(emp.getOtherDeptIds());
                if (IMCache.getInstance().isdeptCheck(emp.getUname())) {
                    row.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(emp.getUname()));
                    if (IMCache.getInstance().ifdepttrueOrfalse(emp.getUname())) {
                        num++;
                    }else
                    {
                        IMCache.getInstance().removedeptCheckCache(emp.getUname());
                    }
                }
                row.setGroupId(emp.getGroupId());

                list.add(row);
            }
            // Three outcomes: with no checked child, departId's check is removed and it keeps a
            // second mark only if some child has one; with some but not all checked (num below the
            // rows listed) it gets a second mark; with all checked it is stored as true. Example:
            // 2 departments and 3 employees with 2 checked give 2 < 5, so departId is marked
            // second.
            if (num==0)
            {
                IMCache.getInstance().removedeptCheckCache(departId);
                if (secondnum==0) {
                    IMCache.getInstance().removedeptSecond(departId);
                }
                else
                {
                    IMCache.getInstance().putdeptSecond(departId);
                }
            }
            else {
                if (num < list.size()) {
                    IMCache.getInstance().removedeptCheckCache(departId);
                    IMCache.getInstance().putdeptSecond(departId);
                } else {
                    IMCache.getInstance().putdeptCheck(departId, true);
                    IMCache.getInstance().removedeptSecond(departId);
                }
            }
            result.setRows(list);
        return result;
    }
    public static List<EmpRow> DepartSound(String departId, String keyword)
    {
        // Searches the child departments of departId by abbdepartname, keeping isshow "1"; for the
        // root it drops one level as ChooseEmployeeSecond does. The keyword goes into the LIKE
        // pattern without the '/' escaping, so % and _ typed in it act as wildcards, and a NULL
        // abbdepartname never matches.
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<DepartPojo> deps;
        if ("1".equals(departId)){
            DepartPojo dep1 = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").executeSingle();
             deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and abbdepartname like ? and isshow=?", dep1 != null ? dep1.departId : departId, cid, vid, "%" + keyword + "%", "1").orderBy("mindex").execute();
        }else {
             deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and abbdepartname like ? and isshow=?", departId, cid, vid, "%" + keyword + "%", "1").orderBy("mindex").execute();
        }
            for (DepartPojo dep : deps) {
                EmpRow row = new EmpRow(EmpRow.TYPE_DEPART);
                row.setDepartId(dep.getDepartId());
                row.setmId(dep.getId());
                row.setName(dep.getDepartName());
                // The tztx test replaces the name set just above with the short name when one is
                // stored.
                if ("tztx".equals(MyApp.getInstance().getCustomizedID())&&!TextUtils.isEmpty(dep.getAbbdepartName())) {
                    row.setName(dep.getAbbdepartName());
                }else {
                    row.setName(dep.getDepartName());
                }

                //部门添加传真号和电话
                try {
                    row.setFaxDepart(dep.getFax());
                    row.setPhoneDepart(dep.getDepartPhone());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                row.setUserIndex(dep.getDepartIndex());
                list.add(row);
            }

        return list;
    }
    public static List<EmpRow> DepartSoundMain(String departId, String keyword)
    {
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();
        // The same child search on dname with no isshow filter. Any exception inside, such as when
        // "1" has no child and dep is null, is discarded and the rows added so far are returned.
        try {
            String cid = MyApp.getInstance().getAccount().getCid();
            String vid = MyApp.getInstance().getAccount().getVid();
            List<DepartPojo> deps;
            if ("1".equals(departId)){
                DepartPojo dep = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").executeSingle();
                deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and dname like ? ", dep.departId, cid, vid, "%" + keyword + "%").orderBy("mindex").execute();
            }else {
                deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and dname like ? ", departId, cid, vid, "%" + keyword + "%").orderBy("mindex").execute();
            }
            for (DepartPojo dep : deps) {
                EmpRow row = new EmpRow(EmpRow.TYPE_DEPART);
                row.setDepartId(dep.getDepartId());
                row.setmId(dep.getId());
                row.setName(dep.getDepartName());
                if ("tztx".equals(MyApp.getInstance().getCustomizedID())&&!TextUtils.isEmpty(dep.getAbbdepartName())) {
                    row.setName(dep.getAbbdepartName());
                }else {
                    row.setName(dep.getDepartName());
                }

                //部门添加传真号和电话
                try {
                    row.setFaxDepart(dep.getFax());
                    row.setPhoneDepart(dep.getDepartPhone());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                row.setUserIndex(dep.getDepartIndex());
                list.add(row);
            }
        }catch (Exception e){

        }
        return list;
    }



    public static EmpResult ChooseEmployeePersons(String departId)
    {
        // Recounts departId from its direct employees only (ifchoose 0) and updates IMCache: with
        // none checked both its check and second marks are removed, with some checked it gets a
        // second mark, and with all checked it is stored as true. Example: 4 listed people with 1
        // checked give a second mark; with all 4 checked it is stored as true. A department with
        // no listed people counts as none checked.
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmployeePojo> emps;
        int type = 0;
        int num=0;
        emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and did=? and ifchoose= 0", cid, vid, departId).orderBy("mindex").execute();
        if (emps!=null) {
            for (EmployeePojo emp : emps) {
                EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
                row.setmId(emp.getId());
                row.setDepartId(emp.getDepartId());
                row.setName(emp.getName());
                if (emp.getName().contains("管理员"))
                    continue;
                row.setSubtitle(emp.getJob());
                row.setFax(emp.getFax());
                row.setMobile1(emp.getMobile1());
                row.setMobile2(emp.getMobile2());
                row.setMobile3(emp.getMobile3());
                row.setMobileshort1(emp.getS_mobile1());
                row.setMobileshort2(emp.getS_mobile2());
                row.setMobileshort3(emp.getS_mobile3());
                row.setOfficephone(emp.getOffficePhone());
                row.setHomephone(emp.getHomePhone());
                row.setMail(emp.getMail());
                row.setUname(emp.getUname());
                row.setFirstLetter(emp.getFletter());
                row.setUserIndex(emp.getUserIndex());
                row.setAllLetter(emp.getAletter());
                row.setFlag(emp.getFlag());
                row.setLevel(emp.getLevel());
                row.setOtherDeptIds(emp.getOtherDeptIds());
                // A stored false is deleted, so an unchecked person leaves no key behind and only
                // true checks count towards num.
                if (IMCache.getInstance().isdeptCheck(emp.getUname())) {
                    row.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(emp.getUname()));
                    if (IMCache.getInstance().ifdepttrueOrfalse(emp.getUname())) {
                        num++;
                    }else
                    {
                        IMCache.getInstance().removedeptCheckCache(emp.getUname());
                    }
                }
                row.setGroupId(emp.getGroupId());
                list.add(row);
            }

            if (emps.size() > 0)
                type = 0;

            if (num==0)
            {
                IMCache.getInstance().removedeptCheckCache(departId);
                IMCache.getInstance().removedeptSecond(departId);
            }
            else {
                if (num < list.size()) {
                    IMCache.getInstance().removedeptCheckCache(departId);
                    IMCache.getInstance().putdeptSecond(departId);
                } else {
                    IMCache.getInstance().putdeptCheck(departId, true);
                    IMCache.getInstance().removedeptSecond(departId);
                }
            }

            result.setRows(list);
            result.setType(type);
        }
        return result;
    }

    public static List<DepartPojo> PostSubDepartschoosecheck(String departId, List<DepartPojo> list,boolean check) {

        // Stores check for departId, replacing any earlier value, and clears its second mark. The
        // same is then done for every child, followed by recursion, so the whole subtree ends up
        // with one value and list gains every descendant. Only the direct children are returned.
        if (IMCache.getInstance().isdeptCheck(departId))
        {
            IMCache.getInstance().removedeptCheckCache(departId);
            IMCache.getInstance().putdeptCheck(departId,check);
        }
        else
        {
            IMCache.getInstance().putdeptCheck(departId,check);
        }
        // A fully checked or fully cleared department has no partial state, so its second mark is
        // dropped.
        if (IMCache.getInstance().ischooseSecond(departId))
        {
            IMCache.getInstance().removedeptSecond(departId);
        }

        List<DepartPojo> departs = new Select().from(DepartPojo.class)
                .where("cid = ? and vid = ? and dpid = ?", MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), departId)
                .execute();
        list.addAll(departs);
        if (departs != null && departs.size() > 0) {
            int size = departs.size();
            for (int i = 0; i < size; i++) {
                if (IMCache.getInstance().isdeptCheck(departs.get(i).departId))
                {
                    IMCache.getInstance().removedeptCheckCache(departs.get(i).departId);
                    IMCache.getInstance().putdeptCheck(departs.get(i).departId,check);
                }
                else
                {
                    IMCache.getInstance().putdeptCheck(departs.get(i).departId,check);
                }
                if (IMCache.getInstance().ischooseSecond(departs.get(i).departId))
                {
                    IMCache.getInstance().removedeptSecond(departs.get(i).departId);
                }
                PostSubDepartschoosecheck(departs.get(i).departId, list,check);

            }
        }
        return departs;
    }

    public static List<EmpRow> PostChooseAndPerson(String departId,boolean check)
    {
        // Applies a select or deselect to departId's subtree and its people: departments through
        // PostSubDepartschoosecheck, then every employee with ifchoose 0 in departId or a
        // descendant gets the same value under their uname. The returned rows carry that value as
        // their checked flag.
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmployeePojo> emps;
        List<EmpRow> list = new ArrayList<EmpRow>();

        List<DepartPojo> departs = new ArrayList<DepartPojo>();// 某部门下所有子部门
        PostSubDepartschoosecheck(departId,departs,check);

        int subSize = departs.size();
        // Without subdepartments only departId itself is queried; with them, the IN list holds
        // departId followed by every descendant.
        if (subSize>0) {
            List<String> departIds = new ArrayList<String>();
            departIds.add(String.valueOf(departId));
            for (int i = 0; i < subSize; i++) {
                departIds.add(String.valueOf(departs.get(i).departId));
            }
            emps = new Select().from(EmployeePojo.class).where("cid =? and vid=? and ifchoose= 0 and did in (" + inPlaceholders(departIds.size()) + ")", queryArgs(new Object[]{cid, vid}, departIds)).orderBy("mindex").execute();
        }else {
            emps = new Select().from(EmployeePojo.class).where("cid =? and vid=? and did =? and ifchoose= 0", cid, vid, departId).orderBy("mindex").execute();
        }

        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setDepartId(emp.getDepartId());
            row.setmId(emp.getId());
            row.setName(emp.getName());
            // Names containing 管理员 are skipped before the cache write, so those people keep
            // whatever mark they had before.
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setFirstLetter(emp.getFletter());
            row.setUname(emp.getUname());
            row.setLevel(emp.getLevel());
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setUuId(emp.getUuid());
            row.setGroupId(emp.getGroupId());
            if (IMCache.getInstance().isdeptCheck(emp.getUname()))
            {
                IMCache.getInstance().removedeptCheckCache(emp.getUname());
                IMCache.getInstance().putdeptCheck(emp.getUname(),check);
            }
            else
            {
                IMCache.getInstance().putdeptCheck(emp.getUname(),check);
            }
            row.setCheckd(check);

            list.add(row);
        }


        return list;
    }
    public static List<EmpRow> PostEmployeeAndDep(String departId, String keyword)
    {
        // Finds departments whose name matches the escaped keyword and returns the employees
        // (ifchoose 0, by mindex) in them and their descendants. Employee fields are not compared
        // with the keyword at all.
        List<EmpRow> list = new ArrayList<EmpRow>();
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmployeePojo> emps;
        String regesterKey = keyword.replace("/", "//").replaceAll("\\%", "/%");
        String regesterKey2 = regesterKey.replaceAll("\\_", "/_");
        String regesterKey3 = regesterKey2.replaceAll("\\(", "/(");
        String regesterKey4= regesterKey3.replaceAll("\\)", "/)");
        String pattern = "%" + regesterKey4 + "%";

        // With no departId, matching departments may sit anywhere except directly under "1".
        // String.valueOf on the null id puts the text "null" first in the IN list.
        if (departId == null) {
            List<DepartPojo> departs = new ArrayList<DepartPojo>();// 某部门下所有子部门
            PostSubDepartsnull(departId,departs,pattern);

             int subSize = departs.size();
             List<String> departIds = new ArrayList<String>();
             departIds.add(String.valueOf(departId));
            for (int i = 0; i < subSize; i++) {
                departIds.add(String.valueOf(departs.get(i).departId));
            }
             emps = new Select().from(EmployeePojo.class).where("cid =? and vid=? and ifchoose=0 and did in (" + inPlaceholders(departIds.size()) + ")", queryArgs(new Object[]{cid, vid}, departIds)).orderBy("mindex").execute();
        }
        else {
            List<DepartPojo> departs = new ArrayList<DepartPojo>();// 某部门下所有子部门
            PostSubDeparts(departId,departs,pattern);

             int subSize = departs.size();
             String departsString;
             List<String> departIds = new ArrayList<String>();
            // When no child of departId matches, departIds stays empty and the clause becomes did
            // in (null), which matches no row, so the result is empty.
            if(subSize==0) {
                DepartPojo.findSubDeparts(departId, departs);
                departsString = "null";
            }else {
                departIds.add(departId);
                for (int i = 0; i < subSize; i++) {
                    departIds.add(String.valueOf(departs.get(i).departId));
                }
                departsString = inPlaceholders(departIds.size());
            }
             emps = new Select()
                    .from(EmployeePojo.class)
                    .where("cid =? and vid=? and ifchoose=0 and did in (" + departsString + ")"
                            , queryArgs(new Object[]{cid, vid}, departIds)).orderBy("mindex").execute();
        }
        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setDepartId(emp.getDepartId());
            row.setmId(emp.getId());
            row.setName(emp.getName());
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setFirstLetter(emp.getFletter());
            row.setUname(emp.getUname());
            row.setLevel(emp.getLevel());
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setR(emp.getR());
            if (IMCache.getInstance().isdeptCheck(emp.getUname()))
            {
                row.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(emp.getUname()));
            }
            row.setGroupId(emp.getGroupId());
            list.add(row);
        }
        return list;
    }

    public static EmpRow EmployeeDeatil(String uuid)
    {
        // Looks up one employee by uuid with ifchoose 0 and copies them into an EmpRow, including
        // rid and the cached checked flag, with no 管理员 filter. Callers must pass a uuid that has
        // such a row, because emp is used with no null check.
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        EmployeePojo emp = new Select().from(EmployeePojo.class).where("cid =? and vid=? and ifchoose=0 and uuid=?", cid, vid, uuid).executeSingle();
        EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
        row.setDepartId(emp.getDepartId());
        row.setmId(emp.getId());
        row.setName(emp.getName());
        row.setSubtitle(emp.getJob());
        row.setFax(emp.getFax());
        row.setMobile1(emp.getMobile1());
        row.setMobile2(emp.getMobile2());
        row.setMobile3(emp.getMobile3());
        row.setMobileshort1(emp.getS_mobile1());
        row.setMobileshort2(emp.getS_mobile2());
        row.setMobileshort3(emp.getS_mobile3());
        row.setOfficephone(emp.getOffficePhone());
        row.setHomephone(emp.getHomePhone());
        row.setMail(emp.getMail());
        row.setFirstLetter(emp.getFletter());
        row.setUname(emp.getUname());
        row.setLevel(emp.getLevel());
        row.setOtherDeptIds(emp.getOtherDeptIds());
        row.setRid(emp.getRid());
        row.setR(emp.getR());
        if (IMCache.getInstance().isdeptCheck(emp.getUname()))
        {
            row.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(emp.getUname()));
        }
        row.setGroupId(emp.getGroupId());

        return row;
    }


    public static List<DepartPojo> PostSubDeparts(String departId, List<DepartPojo> list,String post) {

        // Only direct children of departId are matched by name, with a pattern already escaped for
        // escape '/'. Each match then brings in its whole subtree through findSubDeparts, whose
        // members are not filtered by name. list gains the matches and their descendants; the
        // return value holds only the matches.
        List<DepartPojo> departs = new Select().from(DepartPojo.class)
                .where("cid = ? and vid = ? and dpid = ? and dname like ? escape '/'", MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), departId, post)
                .execute();
        list.addAll(departs);
        if (departs != null && departs.size() > 0) {
            int size = departs.size();
            for (int i = 0; i < size; i++) {
                    findSubDeparts(departs.get(i).departId, list);
            }
        }
        return departs;
    }
    /**
     * Matches departments anywhere in the account except those whose parent is "1", then adds each
     * match's full subtree. A department can appear in list more than once when it and an ancestor
     * both match; repeated ids in the IN list do not change the query result.
     */
    public static List<DepartPojo> PostSubDepartsnull(String departId, List<DepartPojo> list,String post) {

        List<DepartPojo> departs = new Select().from(DepartPojo.class)
                .where("cid = ? and vid = ? and dname like ? escape '/' and dpid !=?", MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), post,"1")
                .execute();
        list.addAll(departs);
        if (departs != null && departs.size() > 0) {
            int size = departs.size();
            for (int i = 0; i < size; i++) {
                findSubDeparts(departs.get(i).departId, list);
            }
        }
        return departs;
    }


    /**
     * The argument is written into the SQL text as the list for level in (...), so it must be a
     * ready comma-separated list such as 1,2; the result holds employees with ifchoose 0 ordered
     * by mindex.
     */
    public static List<EmployeePojo> getLookOther(String departsString) {
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        return new Select().from(EmployeePojo.class).where("cid =? and vid=? and ifchoose= 0 and level in (" + departsString + ")", cid, vid).orderBy("mindex").execute();
    }

    public static void getIMCacheDept5(String uname)
    {
        // Climbs from a department until its parent sits directly under "1", then posts
        // MyEmpsEvent for that department with the listing from firstEmp5. Example: chain 1, 10,
        // 20, 30 starting at 30: the parent 20 is not under "1", so the call repeats with 20,
        // whose parent 10 is, and the event is posted for 20. If a department or parent row is
        // missing, the climb stops and nothing is posted.
        DepartPojo depart = new Select().from(DepartPojo.class).where("cid = ? and vid = ? and did = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), uname).executeSingle();
        if (depart!=null) {
            DepartPojo parent = new Select().from(DepartPojo.class).where("cid = ? and vid = ? and did = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), depart.departPid).executeSingle();
            if (parent != null) {
                if (parent.departPid.equals("1")) {
                    EventBus.getDefault().post(new MyEmpsEvent(depart.departName,firstEmp5(depart.departId),depart.departId));

                } else {
                    getIMCacheDept5(depart.departPid);
                }

            }
        }
    }
    public static String getIMCacheDept6(String uname,String ids)
    {
        // Builds a name path while climbing, with no ids for the first call. Example: 1, 10 (A),
        // 20 (B), 30 (C) starting at 30 gives "C-", then "B-C-" at 20; 20's parent 10 sits under
        // "1", so "B-C" is posted as LYGContactDepartEvent and returned. The name of the
        // department directly under "1" is not included. Returns "" when a department or parent
        // row is missing.
        String name="";
        DepartPojo depart = new Select().from(DepartPojo.class).where("cid = ? and vid = ? and did = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), uname).executeSingle();
        if (depart!=null) {
            name=depart.departName+"-"+ids;
            Logger.w(">>>>lyg<<<<<1<<"+name);
            DepartPojo parent = new Select().from(DepartPojo.class).where("cid = ? and vid = ? and did = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), depart.departPid).executeSingle();
            if (parent != null) {

                // When DEPART_NAME is 2 and the parent's fax is "1", the climb stops at that
                // parent: its name is prefixed and the trimmed path is returned with no event.
                // Example: parent A over C with empty ids gives "A-C-", trimmed to "A-C".
                if (Constant.getValue("DEPART_NAME", 0) == 2 && "1".equals(parent.getFax())) {
                    String fullName = parent.departName + "-" + name;
                    // substring drops the last character, which is the trailing '-' when the first
                    // call passes empty ids.
                    fullName = !TextUtils.isEmpty(fullName) ? fullName.substring(0, fullName.length() - 1) : fullName;
                    return fullName;
                }else {
                    if (parent.departPid.equals("1")) {
                        name = !TextUtils.isEmpty(name) ? name.substring(0, name.length() - 1) : name;
                        Logger.w(">>>>lyg<<<<<2<<" + name);
                        EventBus.getDefault().post(new LYGContactDepartEvent(name));
                        return name;
                    } else {
                        Logger.w(">>>>lyg<<<<<3<<" + name);
                        return getIMCacheDept6(depart.departPid, name);
                    }
                }

            }
        }

        return "";
    }

    public static EmpResult firstEmp5(String departId) {
        // Same as firstEmp4 except that the single-child walk starts from the given department
        // instead of "1".
        String depId = getBaseDepartId5(departId);
        if (TextUtils.isEmpty(depId)) {
            EmpResult result = new EmpResult();
            result.setRows(new ArrayList<EmpRow>());
            return result;
        } else {
            return DepartPojo.findEmployeeAndDep(depId);
        }

    }
    public static String getBaseDepartId5(String mpid) {
        // Same walk as getBaseDepartId4 without the LYGDEPART_TYPE shortcut at the first level;
        // once it descends it calls getBaseDepartId4, which does apply that shortcut on the lower
        // levels.
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<DepartPojo> departs = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", mpid, cid, vid).execute();
        List<EmployeePojo> emps = new Select().from(EmployeePojo.class).where("did=? and cid=? and vid=?", mpid, cid, vid).execute();
        if (departs.size() == 0 && emps.size() == 0)
            return "";
        if (departs.size() + emps.size() != 1 && mpid.equals("1"))
            return "1";
        if (departs.size() + emps.size() == 1 && departs.size() != 0) {
            String pid = departs.get(0).getDepartId();
            return getBaseDepartId4(pid);
        } else {
            return mpid;
        }
    }

    // level 在当前账号的 levels 中返回 0，否则返回 1；levels 为空时返回 0
    public static int getLevel(int level_tztx) {
        // Tokens are compared as exact strings with no trimming. Example: levels "2,5" and level
        // 5: token "2" sets flag to 1, token "5" resets it to 0 and breaks, giving 0; level 3 ends
        // at 1. A levels value of "2, 5" would not match 5 because of the space.
        int flag = 0;
        if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())) {
            // Without a comma the whole string is compared once, so "5" matches level 5 and
            // anything else gives 1.
            if (MyApp.getInstance().getAccount().getLevels().indexOf(",")!=-1) {
                String[] levels = MyApp.getInstance().getAccount().getLevels().split(",");
                for (int i = 0; i < levels.length; i++) {
                    String levelText=String.valueOf(level_tztx);
                    if (levels[i].equals(levelText)) {
                        flag = 0;
                        break;
                    } else {
                        flag = 1;
                    }
                }
            }else{
                if (MyApp.getInstance().getAccount().getLevels().equals(String.valueOf(level_tztx))) {
                    flag=0;
                }else {
                    flag = 1;
                }
            }
        }
        return flag;
    }

    public static EmpResult ChooseEmployeeSecond1(String departId) {
        // Same listing as ChooseEmployeeSecond, except that each IMCache lookup and update goes
        // through the methods ending in 1: isdeptCheck1, ifdepttrueOrfalse1, ischooseSecond1 and
        // putdeptSecond1.
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();

        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        List<EmployeePojo> emps;
        List<DepartPojo> deps;
        int  type = 0;
        // 人员
        if ("1".equals(departId)) {
            emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and did=? and ifchoose= 0", cid, vid, departId).orderBy("mindex").execute();
        } else {
            emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and did=? and ifchoose= 0", cid, vid, departId).orderBy("mindex").execute();
        }

        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setmId(emp.getId());
            row.setDepartId(emp.getDepartId());
            row.setName(emp.getName());
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setUname(emp.getUname());
            row.setFirstLetter(emp.getFletter());
            row.setUserIndex(emp.getUserIndex());
            row.setAllLetter(emp.getAletter());
            row.setFlag(emp.getFlag());
            row.setLevel(emp.getLevel());
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setSecond_choose("");
            if (IMCache.getInstance().isdeptCheck1(emp.getUname()))
            {
                row.setCheckd(IMCache.getInstance().ifdepttrueOrfalse1(emp.getUname()));
            }
            row.setGroupId(emp.getGroupId());
            list.add(row);
        }
        if (emps.size() > 0)
            type = 0;
        // 部门
        if("tongztx".equals(MyApp.getInstance().getCustomizedID())){

            if ("1".equals(departId)){
                DepartPojo dep1 = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and isshow=?", departId, cid, vid,"1").orderBy("mindex").executeSingle();
                if (dep1!=null){
                    deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and isshow=?", dep1.departId, cid, vid,"1").orderBy("mindex").execute();
                }else {
                    deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and isshow=?", departId, cid, vid,"1").orderBy("mindex").execute();

                }
            }else {
                deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and isshow=?", departId, cid, vid,"1").orderBy("mindex").execute();
            }
        }else {
            if ("1".equals(departId)){
                DepartPojo dep1 = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").executeSingle();
                if (dep1!=null){
                    deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", dep1.departId, cid, vid).orderBy("mindex").execute();
                }else {
                    deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").execute();

                }
            }else {
                deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").execute();
            }
        }

        for (DepartPojo dep : deps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_DEPART);
            row.setDepartId(dep.getDepartId());
            row.setmId(dep.getId());
            row.setName(dep.getDepartName());
            row.setUserIndex(dep.getDepartIndex());
            if (IMCache.getInstance().isdeptCheck1(dep.getDepartId())) {
                row.setCheckd(IMCache.getInstance().ifdepttrueOrfalse1(dep.getDepartId()));
            }

            if (IMCache.getInstance().ischooseSecond1(dep.getDepartId()))
            {
                IMCache.getInstance().putdeptSecond1(dep.getDepartPid());

                row.setSecond_choose("choose");
            }
            else
            {
                row.setSecond_choose("");
            }
            list.add(row);
        }
        if (deps.size() > 0)
            type = 1;


        if (emps.size() > 0 && deps.size() > 0) {
            type = 2;
        }

        result.setRows(list);
        result.setType(type);

        return result;
    }

    /**
     * Same root walk as firstEmp4, but the department it stops at is listed by
     * findEmployeeTreeAndDep, so the OrgBean list is filled as well.
     */
    public static EmpResult firstEmpTree4() {
        String mpid = "1";
        String depId = getBaseDepartId4(mpid);
        if (TextUtils.isEmpty(depId)) {
            EmpResult result = new EmpResult();
            result.setRows(new ArrayList<EmpRow>());
            return result;
        } else {
            return DepartPojo.findEmployeeTreeAndDep(depId);
        }

    }

    public static EmpResult findEmployeeTreeAndDep(String departId) {
        // Builds the same one-level listing as findEmployeeAndDep, minus the zwt, zfb and tztx
        // department branches, and alongside it an OrgBean list. People use OrgBean(0) with uuid,
        // department id and uname; departments use OrgBean(1) with id, parent id and name. Both
        // lists get people first, then departments.
        EmpResult result = new EmpResult();
        List<EmpRow> list = new ArrayList<EmpRow>();
        List<OrgBean> listmian = new ArrayList<OrgBean>();
        List<EmployeePojo> emps;
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        String VALUE = MyApp.getInstance().getCustomizedID();

        SharedPreferences multichoose = MyApp.getContext().getSharedPreferences("zwtinfo",
                Context.MODE_PRIVATE);
        multichoose.getBoolean("specialPerson", true);

        int type = 0;
        // 人员
        if(!multichoose.getBoolean("specialPerson", true)){

            if (departId.equals("1")) {
                emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and did=? and specialg!=?", cid, vid, departId, "0").orderBy("fletter").execute();
            } else {
                // others is matched against the id wrapped in double quotes, as in
                // findEmployeeAndDep, but here the pattern is written into the SQL text instead of
                // being bound as an argument.
                emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and (did=? or others like '%\"" + departId + "\"%') and specialg!=?", cid, vid, departId, "0").orderBy("fletter").execute();
            }


        }else {

            if (departId.equals("1")) {
                emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and did=? ", cid, vid, departId).orderBy("fletter").execute();
            } else {
                emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and (did=? or others like '%\"" + departId + "\"%')", cid, vid, departId).orderBy("fletter").execute();
            }
        }

        for (EmployeePojo emp : emps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_PERSON);
            row.setmId(emp.getId());
            row.setDepartId(emp.getDepartId());
            row.setName(emp.getName());
            if (emp.getName().contains("管理员"))
                continue;
            row.setSubtitle(emp.getJob());
            row.setFax(emp.getFax());
            row.setMobile1(emp.getMobile1());
            row.setMobile2(emp.getMobile2());
            row.setMobile3(emp.getMobile3());
            row.setMobileshort1(emp.getS_mobile1());
            row.setMobileshort2(emp.getS_mobile2());
            row.setMobileshort3(emp.getS_mobile3());
            row.setOfficephone(emp.getOffficePhone());
            row.setHomephone(emp.getHomePhone());
            row.setMail(emp.getMail());
            row.setUname(emp.getUname());
            row.setOtherDeptIds(emp.getOtherDeptIds());
            row.setFirstLetter(emp.getFletter());
            row.setUserIndex(emp.getUserIndex());
            row.setAllLetter(emp.getAletter());
            row.setFlag(emp.getFlag());
            row.setR(emp.getR());
            row.setLevel(emp.getLevel());
            if ("tztx".equals(VALUE)) {
                if (getLevel(emp.getLevel()) !=0){
                    continue;
                }
            }

            // The tree node is labelled with the uname, while the matching EmpRow carries the
            // display name.
            OrgBean mian = new OrgBean(0);
            mian.setId(emp.getUuid());
            mian.setpId(emp.getDepartId());
            mian.setLable(emp.getUname());


            list.add(row);
            listmian.add(mian);
        }
        if (emps.size() > 0)
            type = 0;

        // 部门
        List<DepartPojo> deps ;
        // With specialPerson false, departments whose specialg is "0" are dropped for every
        // customization; no isshow filter or short name is used here.
        if(!multichoose.getBoolean("specialPerson", true)){
            deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=? and specialg !=?", departId, cid, vid,"0").orderBy("mindex").execute();

        }else {
            deps = new Select().from(DepartPojo.class).where("dpid=? and cid=? and vid=?", departId, cid, vid).orderBy("mindex").execute();
        }

        for (DepartPojo dep : deps) {
            EmpRow row = new EmpRow(EmpRow.TYPE_DEPART);
            row.setDepartId(dep.getDepartId());
            row.setmId(dep.getId());
            row.setName(dep.getDepartName());

            //部门添加传真号和电话
            try {
                row.setFaxDepart(dep.getFax());
                row.setPhoneDepart(dep.getDepartPhone());
            } catch (Exception e) {
                e.printStackTrace();
            }

            row.setUserIndex(dep.getDepartIndex());


            OrgBean orgrow = new OrgBean(1);
            orgrow.setId(dep.getDepartId());
            orgrow.setpId(dep.getDepartPid());
            orgrow.setLable(dep.getDepartName());



            listmian.add(orgrow);

            list.add(row);
        }

        if (deps.size() > 0)
            type = 1;

        if (emps.size() > 0 && deps.size() > 0) {
            type = 2;
        }

        result.setRows(list);
        result.setOrgBeans(listmian);
        result.setType(type);


        return result;

    }

    /**
     * 获取除根部门之外的所有部门
     *
     * @return
     */
    public static EmpResult findDepart() {
        // Returns OrgBean(1) nodes ordered by mindex for each department whose parent is not "1",
        // so the departments directly under "1" are left out. Every node gets firstLetter "#" and
        // an empty rid.
        EmpResult result = new EmpResult();
        List<OrgBean> listmian = new ArrayList<OrgBean>();
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();

        List<DepartPojo> deps = new Select().from(DepartPojo.class).where("dpid !=? and cid=? and vid=?", "1", cid, vid).orderBy("mindex").execute();

        for (DepartPojo dep : deps) {
            OrgBean orgrow = new OrgBean(1);
            orgrow.setId(dep.getDepartId());
            orgrow.setpId(dep.getDepartPid());
            orgrow.setLable(dep.getDepartName());
            orgrow.setFirstLetter("#");
            orgrow.setRid("");
            listmian.add(orgrow);
        }
        result.setOrgBeans(listmian);
        return result;
    }
    /**
     * 获取所有人员
     *
     * @param check 为 true 时排除当前登录用户
     * @return
     */
    public static EmpResult findEmployee(boolean check) {
        // Each OrgBean(0) is keyed by uuid and parented at the employee's did, ordered by fletter;
        // beans for names containing 管理员 are built but not added.
        EmpResult result = new EmpResult();
        List<OrgBean> listmian = new ArrayList<OrgBean>();
        List<EmployeePojo> emps;
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        if (check) {
            // The current user is recognised by comparing uuid with the account's userid.
            emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and uuid!=?", cid, vid, MyApp.getInstance().getAccount().getUserid()).orderBy("fletter").execute();
        } else {
            emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? ", cid, vid).orderBy("fletter").execute();
        }

        for (EmployeePojo emp : emps) {
            OrgBean orgrow = new OrgBean(0);
            orgrow.setId(emp.getUuid());
            orgrow.setpId(emp.getDepartId());
            if (!emp.getName().contains("管理员")) {
                orgrow.setLable(emp.getName());
                orgrow.setUname(emp.getUname());
                orgrow.setEmail(emp.getMail());
                orgrow.setR(emp.getR());
                orgrow.setSubtitle(emp.getJob());
                orgrow.setMobile1(emp.getMobile1());
                orgrow.setFirstLetter(emp.getFletter());
                orgrow.setUserIndex(emp.getUserIndex());
                orgrow.setAletter(emp.getAletter());
                orgrow.setPofficenumber(emp.getOffficePhone());
                orgrow.setLevels(emp.getLevel());
                orgrow.setRid(emp.getRid());

                listmian.add(orgrow);
            }
        }
        result.setOrgBeans(listmian);
        return result;
    }
    public static EmpResult findEmployee_other(boolean check) {
        // Lists employees with a non-empty others value, emitting one OrgBean(0) per entry in its
        // data array, parented at that entry's did with the entry's sort as userIndex. A person in
        // two part-time departments therefore appears twice.
        EmpResult result = new EmpResult();
        List<OrgBean> listmian = new ArrayList<OrgBean>();
        List<EmployeePojo> emps;
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        if (check) {
            // others!=? with "" also drops rows whose others is NULL, because a comparison with
            // NULL is not true in SQL, so the JSON parse below never sees a null.
            emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and uuid!=? and others!=?", cid, vid, MyApp.getInstance().getAccount().getUserid(),"").orderBy("fletter").execute();
        } else {
            emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and others!=?", cid, vid,"").orderBy("fletter").execute();
        }

        for (EmployeePojo emp : emps) {
            try {
                JSONObject jsonObject = new JSONObject(emp.getOtherDeptIds());
                JSONArray array = jsonObject.getJSONArray("data");
                if (array.length()!=0){
                    for (int i=0;i<array.length();i++)
                    {
                        OrgBean orgrow = new OrgBean(0);
                        orgrow.setId(emp.getUuid());
                        JSONObject j=array.getJSONObject(i);
                        String did=j.getString("did");
                        int sort=j.getInt("sort");
                        orgrow.setpId(did);
                        orgrow.setLable(emp.getName());
                        // The bean is built and labelled for every entry, but only names without
                        // 管理员 are filled in and added.
                        if (!emp.getName().contains("管理员")) {
                            orgrow.setUname(emp.getUname());
                            orgrow.setEmail(emp.getMail());
                            orgrow.setR(emp.getR());
                            orgrow.setSubtitle(emp.getJob());
                            orgrow.setMobile1(emp.getMobile1());
                            orgrow.setFirstLetter(emp.getFletter());
                            orgrow.setLevels(emp.getLevel());
                            orgrow.setUserIndex(sort);
                            orgrow.setAletter(emp.getAletter());
                            orgrow.setPofficenumber(emp.getOffficePhone());
                            orgrow.setRid(emp.getRid());

                            listmian.add(orgrow);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed others value, or an entry missing did or sort, skips the rest of
                // that employee's entries; beans already added for earlier entries stay in the
                // list.
                e.printStackTrace();
            }

        }
        result.setOrgBeans(listmian);
        return result;
    }
    public static EmpResult findEmployeeSeach(String keyword) {
        // Keyword search over the whole account with the same '/' escaping and the same ten
        // columns as findEmployeeAndDep with a null department. The result is OrgBean(0) nodes
        // ordered by fletter, with names containing 管理员 left out.
        EmpResult result = new EmpResult();
        List<OrgBean> listmian = new ArrayList<OrgBean>();
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();

        String regesterKey = keyword.replace("/", "//").replaceAll("\\%", "/%");
        String regesterKey2 = regesterKey.replaceAll("\\_", "/_");
        String regesterKey3 = regesterKey2.replaceAll("\\(", "/(");
        String regesterKey4= regesterKey3.replaceAll("\\)", "/)");
        String pattern = "%" + regesterKey4 + "%";

        List<EmployeePojo> emps = new Select().from(EmployeePojo.class).where(
                "cid =? and vid=? and (name like ? escape '/' " +
                        "or aletter like ? escape '/' or mobile1 like ? escape '/' " +
                        "or home_phone like ? escape '/' or office_phone like ? escape '/'  " +
                        "or mobile2 like ? escape '/' or mobile3 like ? escape '/' or " +
                        "s_mobile1 like ? escape '/' or s_mobile2 like ? escape '/' or s_mobile3 like ? escape '/')",

                cid, vid, pattern, pattern, pattern, pattern,
                pattern, pattern, pattern, pattern, pattern, pattern).orderBy("fletter").execute();

        for (EmployeePojo emp : emps) {
            OrgBean orgrow = new OrgBean(0);
            orgrow.setId(emp.getUuid());
            orgrow.setpId(emp.getDepartId());
            orgrow.setLable(emp.getName());
            if (!emp.getName().contains("管理员")) {
                orgrow.setUname(emp.getUname());
                orgrow.setR(emp.getR());
                orgrow.setSubtitle(emp.getJob());
                orgrow.setMobile1(emp.getMobile1());
                orgrow.setFirstLetter(emp.getFletter());
                orgrow.setUserIndex(emp.getUserIndex());
                orgrow.setAletter(emp.getAletter());
                orgrow.setRid(emp.getRid());
                orgrow.setPofficenumber(emp.getOffficePhone());
                orgrow.setLevels(emp.getLevel());
                listmian.add(orgrow);
            }
        }
        result.setOrgBeans(listmian);
        return result;
    }
}
