/*
 * Holds one call-log entry. Two entries are equal when type, number and time match, whatever the
 * name; hashCode uses the same three fields, so hash sets and maps treat them as one entry.
 */
package cn.com.quarelor.ldbook.model;

/**
 * One entry of the device call log: type "1" incoming, "2" outgoing, "3" missed.
 */
public class Call {

    public String type;
    public String number;
    public String name;
    public String time;

    public Call() {
    }

    public Call(String type, String number, String name, String time) {
        this.type = type;
        this.number = number;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Call)) {
            return false;
        }
        Call other = (Call) o;
        return same(type, other.type) && same(number, other.number) && same(time, other.time);
    }

    @Override
    public int hashCode() {
        int h = type == null ? 0 : type.hashCode();
        h = 31 * h + (number == null ? 0 : number.hashCode());
        return 31 * h + (time == null ? 0 : time.hashCode());
    }

    /**
     * Null-safe string equality: two nulls match, and a null never matches a non-null.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
