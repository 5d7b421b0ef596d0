package cn.com.quarelor.ldbook.model;

import android.view.View;

/**
 * One title-bar button or tool-grid entry: icon (0 = none), text and click handler.
 */
public class BarItem {

    public int drawable;
    public String title;
    public View.OnClickListener listener;

    public BarItem() {
    }

    public BarItem(int drawable) {
        this.drawable = drawable;
    }
}
