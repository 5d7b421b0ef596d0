package cn.com.quarelor.word.model;

/**
 * One row of the file picker: the parent entry, a folder or a document.
 */
public class ChoosePDFItem {

    public enum Type {
        PARENT, DIR, DOC
    }

    public final Type type;
    public final String name;

    public ChoosePDFItem(Type type, String name) {
        this.type = type;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
