package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * One row of a contact's detail: type 0 a fixed line (office, home, fax), 1 a mobile number;
 * name is the label, value the number.
 */
public class ContactDetailItem implements Serializable {

    public ContactDetailItem(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    private int type;
    private String name;
    private String value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
