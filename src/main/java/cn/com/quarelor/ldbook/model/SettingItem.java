package cn.com.quarelor.ldbook.model;

import android.view.View;

/**
 * One row of a settings-style list. iconDrawable 0 makes the row a separator, -1 a row without
 * an icon, any other value is the drawable shown as the row icon. A row with a switch listener
 * shows an on/off button whose state is isSwtich.
 */
public class SettingItem {

    private int iconDrawable;
    private String name;
    private String subName;
    private String content;
    private boolean swtich;
    private boolean showRed;
    private View.OnClickListener swtichListener;

    public SettingItem(int iconDrawable, String name) {
        this(iconDrawable, name, "", "");
    }

    public SettingItem(int iconDrawable, String name, String subName) {
        this(iconDrawable, name, subName, "");
    }

    public SettingItem(int iconDrawable, String name, String subName, String content) {
        this.iconDrawable = iconDrawable;
        this.name = name;
        this.subName = subName;
        this.content = content;
    }

    public int getIconDrawable() {
        return iconDrawable;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getContent() {
        return content;
    }

    public boolean isSwtich() {
        return swtich;
    }

    public void setSwtich(boolean swtich) {
        this.swtich = swtich;
    }

    public boolean isShowRed() {
        return showRed;
    }

    public View.OnClickListener getSwtichListener() {
        return swtichListener;
    }

    public void setSwtichListener(View.OnClickListener swtichListener) {
        this.swtichListener = swtichListener;
    }
}
