/*
 * Stores one menu entry as a serializable bean, built either empty and then filled through the
 * setters, or from a local icon and a title; it holds no logic.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * One column of the OA menus (main grid, begin grid, task-center drawer). icon is an image URL;
 * drawable, when not 0, is a local icon that takes precedence.
 */
public class MenuItem implements Serializable {

    /**
     * Fixed so that items serialized earlier still load after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String icon;
    private String linkUrl;
    private int index;
    private String beginType;
    private String text;
    /**
     * 0, the default, means no local icon, so an item made with the no-argument constructor falls
     * back to the icon URL.
     */
    private int drawable;
    private int num;

    /**
     * Leaves every string null and every int 0; callers then fill the fields through the setters.
     */
    public MenuItem() {
    }

    /**
     * A fixed menu entry with a local icon.
     */
    public MenuItem(int drawable, String title) {
        // Only drawable and title are set here; id, icon, linkUrl, beginType and text stay null,
        // and index and num stay 0.
        this.drawable = drawable;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getBeginType() {
        return beginType;
    }

    public void setBeginType(String beginType) {
        this.beginType = beginType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
