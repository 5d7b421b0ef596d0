/*
 * A contact card for an org employee or a device contact, plus helpers that move contacts between
 * the app's database and the Android address book. findEmployeeMap reads employees and department
 * names from the local tables for the account's cid and vid. saveToContact and batchToLocal write
 * cards into ContactsContract with back-referenced batch inserts. lookupRawidByContactid and
 * getLocalPerson read a device contact back into a card, distributing its phone numbers over the
 * card's slots.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.Cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A contact card: an org employee (built from an EmpRow) or a phone-book entry. Numbers:
 * pphonenumber_1/_2 mobile 1 and its short number, liantong(short) mobile 2, employeetelecomphone
 * (short) mobile 3; psecgroupname is the department id.
 */
public class ContactModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every string setter except setPsort_key maps null to "", so these fields start and stay
     * non-null unless psort_key is set to null.
     */
    private String id = "";
    private String pname = "";
    private String ppost = "";
    private String uname = "";
    private String pphonenumber_1 = "";
    private String pphonenumber_2 = "";
    private String pofficenumber = "";
    private String liantong = "";
    private String liantongshort = "";
    private String employeehomephone = "";
    private String employeetelecomphone = "";
    private String employeetelecomphoneshort = "";
    private String psecgroupname = "";
    private String pgroupname = "";
    private String email = "";
    private String r = "";
    private String rid = "";
    private String otherdepartId = "";
    private String icon = "";
    private int level;
    private long pid;
    /**
     * Starts as "#" for cards with no letter assigned.
     */
    private String psort_key = "#";
    private boolean checked;

    public ContactModel() {
    }

    /**
     * Copies an EmpRow through the setters, so null row values become "". The id, icon, pgroupname
     * and pid fields keep their defaults.
     */
    public ContactModel(EmpRow row) {
        setPname(row.getName());
        setPpost(row.getSubtitle());
        setEmployeehomephone(row.getHomephone());
        setUname(row.getUname());
        setPofficenumber(row.getOfficephone());
        setPphonenumber_1(row.getMobile1());
        setPphonenumber_2(row.getMobileshort1());
        setLiantong(row.getMobile2());
        setLiantongshort(row.getMobileshort2());
        setEmployeetelecomphone(row.getMobile3());
        setEmployeetelecomphoneshort(row.getMobileshort3());
        setPsecgroupname(row.getDepartId());
        setEmail(row.getMail());
        setLevel(row.getLevel());
        setR(row.getR());
        setRid(row.getRid());
        setOtherdepartId(row.getOtherDeptIds());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? "" : id;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname == null ? "" : pname;
    }

    public String getPpost() {
        return ppost;
    }

    public void setPpost(String ppost) {
        this.ppost = ppost == null ? "" : ppost;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname == null ? "" : uname;
    }

    public String getPphonenumber_1() {
        return pphonenumber_1;
    }

    public void setPphonenumber_1(String pphonenumber_1) {
        this.pphonenumber_1 = pphonenumber_1 == null ? "" : pphonenumber_1;
    }

    public String getPphonenumber_2() {
        return pphonenumber_2;
    }

    public void setPphonenumber_2(String pphonenumber_2) {
        this.pphonenumber_2 = pphonenumber_2 == null ? "" : pphonenumber_2;
    }

    public String getPofficenumber() {
        return pofficenumber;
    }

    public void setPofficenumber(String pofficenumber) {
        this.pofficenumber = pofficenumber == null ? "" : pofficenumber;
    }

    public String getLiantong() {
        return liantong;
    }

    public void setLiantong(String liantong) {
        this.liantong = liantong == null ? "" : liantong;
    }

    public String getLiantongshort() {
        return liantongshort;
    }

    public void setLiantongshort(String liantongshort) {
        this.liantongshort = liantongshort == null ? "" : liantongshort;
    }

    public String getEmployeehomephone() {
        return employeehomephone;
    }

    public void setEmployeehomephone(String employeehomephone) {
        this.employeehomephone = employeehomephone == null ? "" : employeehomephone;
    }

    public String getEmployeetelecomphone() {
        return employeetelecomphone;
    }

    public void setEmployeetelecomphone(String employeetelecomphone) {
        this.employeetelecomphone = employeetelecomphone == null ? "" : employeetelecomphone;
    }

    public String getEmployeetelecomphoneshort() {
        return employeetelecomphoneshort;
    }

    public void setEmployeetelecomphoneshort(String employeetelecomphoneshort) {
        this.employeetelecomphoneshort = employeetelecomphoneshort == null ? "" : employeetelecomphoneshort;
    }

    public String getPsecgroupname() {
        return psecgroupname;
    }

    public void setPsecgroupname(String psecgroupname) {
        this.psecgroupname = psecgroupname == null ? "" : psecgroupname;
    }

    public String getPgroupname() {
        return pgroupname;
    }

    public void setPgroupname(String pgroupname) {
        this.pgroupname = pgroupname == null ? "" : pgroupname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r == null ? "" : r;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid == null ? "" : rid;
    }

    public String getOtherdepartId() {
        return otherdepartId;
    }

    public void setOtherdepartId(String otherdepartId) {
        this.otherdepartId = otherdepartId == null ? "" : otherdepartId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon == null ? "" : icon;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Device contact id of a phone-book entry (0 for an org contact). */
    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    /** Index letter (pinyin initial) the phone-book list is sorted and grouped by. */
    public String getPsort_key() {
        return psort_key;
    }

    public void setPsort_key(String psort_key) {
        this.psort_key = psort_key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * uname -> department name of every employee of the account's contacts book.
     */
    public static Map<String, String> findEmployeeMap() {
        // Scoped to the account's cid and vid. The LEFT JOIN keeps employees with no matching
        // department, who map to "". Rows with an empty uname are skipped, and a repeated uname
        // keeps the last row read. An exception is logged and whatever map was built so far is
        // returned.
        Map<String, String> map = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = Cache.openReadableDatabase();
            cursor = db.rawQuery("SELECT e.uname, d.dname FROM t_employee e LEFT JOIN t_depart d"
                            + " ON e.did = d.did and d.cid = e.cid and d.vid = e.vid WHERE e.cid = ? and e.vid = ?",
                    new String[]{MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()});
            while (cursor.moveToNext()) {
                String uname = cursor.getString(0);
                if (!TextUtils.isEmpty(uname)) {
                    String dname = cursor.getString(1);
                    map.put(uname, dname == null ? "" : dname);
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Adds one phone row to the contact whose raw insert sits at index back; an empty number adds
     * nothing. The back reference fills RAW_CONTACT_ID with the id that insert produces when the
     * batch runs.
     */
    private static void addPhone(ArrayList<ContentProviderOperation> ops, int back, String number, int type) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                .build());
    }

    /**
     * Writes the contacts into the device address book; true when every insert succeeded.
     */
    public static boolean saveToContact(List<ContactModel> list, Context context) {
        // A null or empty list returns false without touching the address book.
        if (list == null || list.isEmpty()) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (ContactModel model : list) {
            // Taken before the raw insert, so back is that insert's index. If the first contact
            // adds a raw insert, a name and two phones (indexes 0 to 3), the second contact's back
            // is 4.
            int back = ops.size();
            // Null account type and name leave the contact unattached to any sync account.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, model.getPname())
                    .build());
            // Only the three main mobiles, office and home numbers are written; the short numbers
            // are not.
            addPhone(ops, back, model.getPphonenumber_1(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            addPhone(ops, back, model.getLiantong(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            addPhone(ops, back, model.getEmployeetelecomphone(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            addPhone(ops, back, model.getPofficenumber(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            addPhone(ops, back, model.getEmployeehomephone(), ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            if (!TextUtils.isEmpty(model.getEmail())) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, model.getEmail())
                        .build());
            }
            if (!TextUtils.isEmpty(model.getPpost())) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, model.getPpost())
                        .build());
            }
        }
        // One applyBatch covers all the contacts in the list; any exception is logged and gives
        // false.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            Logger.e(e.getMessage());
            return false;
        }
    }

    /**
     * Writes the contacts into the device address book in batches of 50.
     */
    public static boolean batchToLocal(List<ContactModel> list, Context context) {
        // 120 contacts make three calls, for 0-49, 50-99 and 100-119. &= keeps going after a
        // failed batch, and the result is false if any batch failed.
        if (list == null || list.isEmpty()) {
            return false;
        }
        boolean ok = true;
        for (int i = 0; i < list.size(); i += 50) {
            ok &= saveToContact(new ArrayList<ContactModel>(list.subList(i, Math.min(list.size(), i + 50))), context);
        }
        return ok;
    }

    /**
     * Raw contact id of a device contact, or "" when it has none.
     */
    public static String lookupRawidByContactid(Context context, String contactId) {
        // When a contact has several raw contacts, only the first returned is used; no match or an
        // error gives "".
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return "";
    }

    /**
     * Reads a device contact (by raw contact id): name, up to four phone numbers (mobile 1,
     * mobile 2, mobile 3, then the short-number slot), office and home numbers, e-mail and title.
     */
    public static ContactModel getLocalPerson(Context context, String rawId) {
        // Fields the device contact lacks stay "".
        ContactModel model = new ContactModel();
        model.setId(rawId);
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                            ContactsContract.Data.DATA4},
                    ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{rawId}, null);
            // Each data row of the raw contact is sorted by its MIME type; a repeated kind
            // overwrites, so the last name or e-mail read wins.
            while (c != null && c.moveToNext()) {
                String mime = c.getString(0);
                String value = c.getString(1);
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    model.setPname(value);
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    model.setEmail(value);
                } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    // The job title of an Organization row is stored in DATA4, which is why DATA4
                    // is in the projection.
                    model.setPpost(c.getString(c.getColumnIndex(ContactsContract.Data.DATA4)));
                } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    // For phone rows DATA2 holds the phone type.
                    int type = c.getInt(2);
                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                        model.setPofficenumber(value);
                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                        model.setEmployeehomephone(value);
                    } else if (TextUtils.isEmpty(model.getPphonenumber_1())) {
                        model.setPphonenumber_1(value);
                    } else if (TextUtils.isEmpty(model.getLiantong())) {
                        model.setLiantong(value);
                    } else if (TextUtils.isEmpty(model.getEmployeetelecomphone())) {
                        model.setEmployeetelecomphone(value);
                    } else {
                        model.setPphonenumber_2(value);
                    }
                }
            }
        } catch (Exception e) {
            // On error the card keeps the values read before the failure.
            Logger.e(e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return model;
    }

    @Override
    public String toString() {
        // Shows only pname and uname.
        return "ContactModel{pname='" + pname + "', uname='" + uname + "'}";
    }
}
