package cn.com.quarelor.ldbook.model;

/**
 * A notification sound to choose from: its title, the raw resource that plays it, and whether
 * it is the chosen one.
 */
public class BellItem {

    private String title;
    private int resId;
    private boolean select;

    public BellItem(String title, int resId, boolean select) {
        this.title = title;
        this.resId = resId;
        this.select = select;
    }

    public String getTitle() {
        return title;
    }

    public int getResId() {
        return resId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
