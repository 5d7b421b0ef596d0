package cn.com.quarelor.ldbook.model;

/**
 * A key of the dial pad: the digit and the letters under it.
 */
public class KeyBoard {

    private final String key;
    private final String desc;

    public KeyBoard(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }
}
