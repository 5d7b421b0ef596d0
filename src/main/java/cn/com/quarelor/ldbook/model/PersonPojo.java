/*
 * ActiveAndroid-mapped person row in table person, built on BaseListModel. Ten string fields are
 * stored as columns, while admin, checked, onlineFlag and channel carry no @Column and live only
 * in memory. setId writes the inherited row id by reflection on Model's own fields, so an instance
 * filled from a raw query can still report its id. isAdmin reads admin, and toString prints only
 * pid, name and uname.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * An IM user of the company (table person, synced from api/userlist): pid is the user id,
 * nick_name the real name. admin (0 member, 1 admin, 2 creator), checked and the letters are
 * list state only.
 */
@Table(name = "person")
public class PersonPojo extends BaseListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "pid")
    private String pid;

    /**
     * The Java name and the column differ: this field is stored as nick_name, so SQL where clauses
     * must use nick_name.
     */
    @Column(name = "nick_name")
    private String name;

    @Column(name = "uname")
    private String uname;

    @Column(name = "cid")
    private String cid;

    @Column(name = "csid")
    private String csid;

    @Column(name = "icon")
    private String icon;

    @Column(name = "specialg")
    private String specialG;

    @Column(name = "vid")
    private String vid;

    @Column(name = "s")
    private String s;

    @Column(name = "rid")
    private String rid;

    private int admin;
    private boolean checked;
    private boolean onlineFlag;
    private boolean channel;

    public PersonPojo() {
        super();
    }

    /**
     * Sets the row id of an instance built from a raw query, so that getId() answers it.
     */
    public void setId(long id) {
        // Only fields declared on Model itself are scanned, not those of BaseListModel or this
        // class.
        for (Field f : Model.class.getDeclaredFields()) {
            // Accepts a long or Long field named exactly mId or, ignoring case, id; a field with a
            // matching name but another type is skipped.
            if ((f.getType() == Long.class || f.getType() == long.class)
                    && ("mId".equals(f.getName()) || "id".equalsIgnoreCase(f.getName()))) {
                try {
                    f.setAccessible(true);
                    // The long argument is boxed to Long, which Field.set unwraps for a primitive
                    // field or stores as it is for a Long field.
                    f.set(this, id);
                } catch (IllegalAccessException e) {
                    Logger.e(e.getMessage());
                }
                // Stops at the first match; if no field matches, the loop ends and the id is left
                // unchanged without any log.
                return;
            }
        }
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCsid() {
        return csid;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSpecialG() {
        return specialG;
    }

    public void setSpecialG(String specialG) {
        this.specialG = specialG;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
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

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    public boolean isOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(boolean onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public boolean isChannel() {
        return channel;
    }

    public void setChannel(boolean channel) {
        this.channel = channel;
    }

    public boolean isAdmin() {
        // True for any positive value, so both 1 and 2 count; 0 or a negative value is not admin.
        return admin > 0;
    }

    @Override
    public String toString() {
        return "PersonPojo{pid='" + pid + "', name='" + name + "', uname='" + uname + "'}";
    }
}
