package cn.com.quarelor.ldbook.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.widget.CircleIndicator;

/**
 * The emoji pager of the work-group comment bar: the same pages, tabs and indicator as the
 * chat's EmojiPagerAdapter.
 */
public class NewEmojiPagerAdapter extends EmojiPagerAdapter {

    public NewEmojiPagerAdapter(FragmentManager fm, EmojiListener listener, ViewPager pager,
                                LinearLayout tabView, CircleIndicator circleIndicator, int selectedItem) {
        super(fm, listener, pager, tabView, circleIndicator, selectedItem);
    }
}
