package cn.com.quarelor.ldbook.model;

/**
 * One contact detail row: type 0 an office or home phone, 1 a mobile number, 3 an email address.
 */
public class ContactDetailItem {

    private int type;
    private String name;
    private String value;

    public ContactDetailItem(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
