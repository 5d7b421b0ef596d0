package cn.com.quarelor.word.model;

/**
 * A row of the recording menu: the string resource of its label.
 */
public class RecordModel {

    private int stringId;

    public int getStringId() {
        return stringId;
    }

    public void setStringId(int stringId) {
        this.stringId = stringId;
    }
}
