package cn.com.quarelor.ldbook.event;

/**
 * Name of the second-level department of a contact.
 */
public class LYGContactDepartEvent {
    private String name;

    public LYGContactDepartEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
