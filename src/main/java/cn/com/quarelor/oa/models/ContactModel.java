/*
 * Holds one address-book entry as plain string fields and adds three static helpers:
 * getOperatorName maps a mobile number to a carrier label by its first three digits, getShort
 * builds the short-number label from that label, and saveToContact copies a list of entries into
 * the device contacts provider. saveToContact builds one batch of insert operations per entry,
 * with the raw contact first and every data row, including each one added through addPhone,
 * pointing back to it.
 */
package cn.com.quarelor.oa.models;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An OA address-book entry: name, position and its phone numbers (office, short office, home,
 * fax, mobiles and their short numbers).
 */
public class ContactModel implements Serializable {

    /**
     * Fixed so that copies serialized by an earlier build of this class still deserialize after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a string that stays null until set; saveToContact skips a null or empty phone
     * number or position, but it always writes the name row, even for a null name.
     */
    private String id;
    private String name;
    private String position;
    private String office1;
    private String s_office1;
    private String office2;
    private String s_office2;
    private String home;
    private String faxNumber;
    private String mobile;
    private String s_mobile;
    private String mobile2;
    private String s_mobile2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getOffice1() {
        return office1;
    }

    public void setOffice1(String office1) {
        this.office1 = office1;
    }

    public String getS_office1() {
        return s_office1;
    }

    public void setS_office1(String s_office1) {
        this.s_office1 = s_office1;
    }

    public String getOffice2() {
        return office2;
    }

    public void setOffice2(String office2) {
        this.office2 = office2;
    }

    public String getS_office2() {
        return s_office2;
    }

    public void setS_office2(String s_office2) {
        this.s_office2 = s_office2;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getS_mobile() {
        return s_mobile;
    }

    public void setS_mobile(String s_mobile) {
        this.s_mobile = s_mobile;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getS_mobile2() {
        return s_mobile2;
    }

    public void setS_mobile2(String s_mobile2) {
        this.s_mobile2 = s_mobile2;
    }
    /**
     * Carrier of a mainland mobile number by its prefix: 移动, 联通 or 电信; "手机" when unknown.
     */
    public static String getOperatorName(String mobile) {
        // Null has no digits, so it gets the generic label at once.
        if (mobile == null) {
            return "手机";
        }
        // Drops spaces, dashes and a leading plus; for example "+86 130 0000 0000" becomes
        // "8613000000000".
        String m = mobile.replaceAll("[^0-9]", "");
        // Only a 13-digit string that starts with 86 loses the country code, so "8613000000000"
        // becomes "13000000000"; an 11-digit number that begins with 86 is left whole.
        if (m.startsWith("86") && m.length() == 13) {
            m = m.substring(2);
        }
        // Guards the substring below: an empty or too-short input such as "12" cannot hold a
        // three-digit prefix.
        if (m.length() < 3) {
            return "手机";
        }
        String p = m.substring(0, 3);
        // No prefix appears in more than one of the three lists, so the order of the loops below
        // does not change the result.
        String[] cmcc = {"134", "135", "136", "137", "138", "139", "147", "150", "151", "152", "157", "158", "159",
                "172", "178", "182", "183", "184", "187", "188", "195", "197", "198"};
        String[] cucc = {"130", "131", "132", "145", "155", "156", "166", "167", "171", "175", "176", "185", "186", "196"};
        String[] ctcc = {"133", "149", "153", "173", "174", "177", "180", "181", "189", "190", "191", "193", "199"};
        for (String s : cmcc) {
            if (s.equals(p)) {
                return "移动";
            }
        }
        for (String s : cucc) {
            if (s.equals(p)) {
                return "联通";
            }
        }
        for (String s : ctcc) {
            if (s.equals(p)) {
                return "电信";
            }
        }
        // A prefix found in none of the lists gets the generic label; for example a 12-digit input
        // starting with 86 keeps that code and yields a prefix such as "861".
        return "手机";
    }

    /**
     * Label of the short (group) number that goes with an operator label.
     */
    public static String getShort(String operatorName) {
        // Null becomes an empty prefix, which gives just "短号"; "联通" gives "联通短号".
        return (operatorName == null ? "" : operatorName) + "短号";
    }

    /**
     * Writes the contacts into the phone's address book; false when any insert fails (for example
     * without the WRITE_CONTACTS permission).
     */
    public static boolean saveToContact(List<ContactModel> list, Context context) {
        try {
            // Each entry goes in its own batch, so when one fails, the entries before it stay in
            // the contacts provider while the method still returns false; an empty list writes
            // nothing and returns true, and a null list throws inside the try and returns false.
            for (ContactModel model : list) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // Operation 0 creates the raw contact with no account; it must stay first, because
                // every later row takes its RAW_CONTACT_ID from the result of operation 0 through
                // withValueBackReference.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, model.getName()).build());
                if (!TextUtils.isEmpty(model.getPosition())) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, model.getPosition()).build());
                }
                // Mobiles are stored as TYPE_MOBILE and their short numbers as TYPE_OTHER; office
                // numbers become work numbers, home a home number and fax a work fax.
                addPhone(ops, model.getMobile(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                addPhone(ops, model.getMobile2(), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                addPhone(ops, model.getS_mobile(), ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                addPhone(ops, model.getS_mobile2(), ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                addPhone(ops, model.getOffice1(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                addPhone(ops, model.getOffice2(), ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                addPhone(ops, model.getHome(), ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                addPhone(ops, model.getFaxNumber(), ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
                // applyBatch runs the operations in list order; a provider error or a missing
                // write permission throws, and the catch below turns that into false.
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends one phone data row linked to operation 0 of the same batch, so it must be called
     * only after the raw-contact insert is in the list.
     */
    private static void addPhone(ArrayList<ContentProviderOperation> ops, String number, int type) {
        // A null or empty number adds no row, so a contact without some numbers gets no blank
        // phone entries.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type).build());
    }
}
