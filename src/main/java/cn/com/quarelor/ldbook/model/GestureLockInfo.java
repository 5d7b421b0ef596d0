/*
 * Keeps one gesture password string per user id in the gesturelock table. Doesitexist tells a
 * caller whether a row is already there, so it can choose insert or updatePassword. getPass reads
 * the stored value back and returns "" when the user has no row.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "gesturelock")
public class GestureLockInfo extends Model {
    @Column(name = "userid")
    private String userid;
    @Column(name = "gesturepassword")
    private String gesturepassword;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGesturepassword() {
        return gesturepassword;
    }

    public void setGesturepassword(String gesturepassword) {
        this.gesturepassword = gesturepassword;
    }


    public static void updatePassword(String userid, String pass) {
        SQLiteDatabase database = Cache.openReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("gesturepassword", pass);

        // Overwrites the password on every row with this userid; if none exists, nothing is
        // written.
        database.update("gesturelock", values, "userid=?", new String[]{userid});
    }

    //判断是否存在
    public static boolean Doesitexist(String userid) {
        boolean booleanFlag = false;
        try {
            // Any exception during the query is swallowed and reported as false.
            booleanFlag = new  Select().from(GestureLockInfo.class).where("userid =? ", userid).execute().size() > 0;
        } catch (Exception e) {

        }
        return booleanFlag;
    }

    //插入
    public static void insert(String userid, String gesturepassword) {
        SQLiteDatabase database = Cache.openDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("gesturepassword", gesturepassword);
        // Inserts without checking for an existing row, so calling it twice for one user leaves
        // two rows.
        database.insert("gesturelock", null, values);
        values.clear();

    }

    public static String getPass(String userid){
        String gesturepassword="";
        // executeSingle yields one matching row, or null when there is none, which keeps the ""
        // default.
        GestureLockInfo emps = (GestureLockInfo) new  Select().from(GestureLockInfo.class).where("userid =? ", userid).executeSingle();
        if (emps != null) {
            gesturepassword=emps.getGesturepassword();
        }

       return gesturepassword;
    }
}
