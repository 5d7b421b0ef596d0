/*
 * Builds a horizontal row of tabs, each inflated with an icon, a count badge and a title, and
 * keeps one of them highlighted. initTabItems must run first, because it creates the arrays that
 * initData, setNums, chooseTabIndex and the getters index into. A tap, or chooseTabIndex through
 * performClick, runs onClick. onClick resets every tab, highlights the tapped one according to the
 * STYLE_FRAGMENT and THEME settings, passes the view to the delegate and records the index in
 * lastItem. Text colour under THEME 1 follows the "bg_mode" preference: 0 gives black, anything
 * else white.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Map;

/**
 * 自定义分部标签
 */
public class CustomSegment extends LinearLayout implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // The tag is the tab position stored by initTabItems, so a click on any view without an
        // Integer tag would fail the cast here.
        int index = (Integer) v.getTag();
        if (index < tarItems.length) {
            // All tabs are reset first so that only the tapped tab ends up with the arrow and
            // highlight colour, whichever tab was highlighted before.
            for (TarItem item : tarItems) {
                item.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (Constant.getValue("THEME",0)==1){
                    if (getContext().getSharedPreferences("oa_preference",Context.MODE_PRIVATE).getInt("bg_mode",0)==0){
                        item.titleView.setTextColor(Color.BLACK);
                    }else{
                        item.titleView.setTextColor(Color.WHITE);
                    }
                }else {
                    item.titleView.setTextColor(Color.BLACK);
                }
                item.iconView.setSelected(false);
            }
            // Style 1 uses the alternate arrow with a gold title and style 2 uses a red title. Any
            // other style adds only the arrow and keeps the reset colour.
            if (Constant.getValue("STYLE_FRAGMENT",0)==1){
                tarItems[index].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.oa_tab_arror1);
                tarItems[index].titleView.setTextColor(Color.parseColor("#E3C149"));
            }else if(Constant.getValue("STYLE_FRAGMENT",0)==2){
                tarItems[index].titleView.setTextColor(Color.RED);
                tarItems[index].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.oa_tab_arror);
            }else {
                tarItems[index].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.oa_tab_arror);
            }
            tarItems[index].iconView.setSelected(true);
            // The delegate receives the tab view itself, whose tag gives the position. lastItem is
            // updated only afterwards, so getLastItem still returns the previous tab inside the
            // callback.
            if (delegateListener != null) {
                delegateListener.onClick(v);
            }
            lastItem = index;
        }
    }

    public CustomSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSegment(Context context) {
        super(context);
    }

    /**
     * Parallel arrays of equal length: tarItems[i] holds the child views of tabViews[i].
     */
    private TarItem[] tarItems;
    private View[] tabViews;
    private View.OnClickListener delegateListener;
    private int lastItem = 0;

    public void setDelegateListener(View.OnClickListener delegateListener) {
        this.delegateListener = delegateListener;
    }

    public int getLastItem() {
        return lastItem;
    }

    /**
     * Returns the title of the tab last selected through onClick, or an empty string when that
     * index is out of range.
     */
    public String getCurrentItem() {
        if (lastItem < tarItems.length) {
            return tarItems[lastItem].titleView.getText().toString();
        }
        return "";
    }

    /**
     * Returns null rather than an empty string when no tabs exist.
     */
    public String getFirstItem() {
        if (tarItems.length > 0) {
            return tarItems[0].titleView.getText().toString();
        }
        return null;
    }

    /**
     * tabNums must be at least 1, because the width divides by it and tab 0 is styled
     * unconditionally below.
     */
    public void initTabItems(int tabNums) {
        tarItems = new TarItem[tabNums];
        tabViews = new View[tabNums];
        removeAllViews();
        this.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp;
        // At most five tabs share the screen width: 4 tabs on a 1080px screen get 270px each. With
        // more tabs, each still gets one fifth, so 7 tabs take 1512px and the row runs past the
        // screen.
        if (tabNums > 5) {
            int width = Utils.getScreenWidth(getContext()) / 5;
            lp = new LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            int width = Utils.getScreenWidth(getContext()) / tabNums;
            lp = new LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        for (int i = 0; i < tarItems.length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.oa_seg_tab_item, null);
            TarItem item = new TarItem();
            item.iconView = (SimpleDraweeView) view.findViewById(R.id.img);
            item.numView = (TextView) view.findViewById(R.id.num);
            item.titleView = (TextView) view.findViewById(R.id.title);
            tarItems[i] = item;
            tabViews[i] = view;
            // The position tag is what onClick and the delegate read to know which tab was tapped.
            view.setTag(i);
            view.setOnClickListener(CustomSegment.this);
            addView(view, lp);
        }

        // Pre-highlights tab 0 the same way onClick would, but without calling the delegate.
        // lastItem already starts at 0, so the two stay consistent.
        if (Constant.getValue("STYLE_FRAGMENT",0)==1){
            tarItems[0].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.oa_tab_arror1);
            tarItems[0].titleView.setTextColor(Color.parseColor("#E3C149"));
        }else if(Constant.getValue("STYLE_FRAGMENT",0)==2){
            tarItems[0].titleView.setTextColor(Color.RED);
            tarItems[0].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.oa_tab_arror);
        }else {
            // Only tab 0 gets the theme colour here, and only in the default style. The other tabs
            // keep the layout colour until initData or a click recolours them.
            if (Constant.getValue("THEME",0)==1){
                if (getContext().getSharedPreferences("oa_preference",Context.MODE_PRIVATE).getInt("bg_mode",0)==0){
                    tarItems[0].titleView.setTextColor(Color.BLACK);
                }else{
                    tarItems[0].titleView.setTextColor(Color.WHITE);
                }
            }
            tarItems[0].titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.oa_tab_arror);
        }
        tarItems[0].iconView.setSelected(true);
    }

    // position 0 base
    public void chooseTabIndex(int position) {
        // Positions past the last tab are ignored. performClick sends valid positions through the
        // full onClick path, including the delegate.
        if (position <= tabViews.length - 1) {
            tabViews[position].performClick();
        }
    }

    /**
     * Both arrays must have at least as many entries as there are tabs. The title colour is
     * reapplied under THEME 1, which can override the highlight colour on the selected tab.
     */
    public void initData(String[] titls, int[] imgIds) {
        for (int i = 0; i < tarItems.length; i++) {
            tarItems[i].iconView.setImageResource(imgIds[i]);
            tarItems[i].titleView.setText(titls[i]);
            if (Constant.getValue("THEME",0)==1) {
                if (getContext().getSharedPreferences("oa_preference",Context.MODE_PRIVATE).getInt("bg_mode",0)==0){
                    tarItems[i].titleView.setTextColor(Color.BLACK);
                }else{
                    tarItems[i].titleView.setTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Same as the resource variant, but loads each icon from a URI string through the drawee view.
     */
    public void initData(String[] titls, String[] imgs) {
        for (int i = 0; i < tarItems.length; i++) {
            tarItems[i].iconView.setImageURI(imgs[i]);
            tarItems[i].titleView.setText(titls[i]);
            if (Constant.getValue("THEME",0)==1) {
                if (getContext().getSharedPreferences("oa_preference",Context.MODE_PRIVATE).getInt("bg_mode",0)==0){
                    tarItems[i].titleView.setTextColor(Color.BLACK);
                }else{
                    tarItems[i].titleView.setTextColor(Color.WHITE);
                }
            }
        }
    }

    public void initData(String[] titls, int[] ids, Map<Integer, Integer> iconRes) {
        for (int i = 0; i < tarItems.length; i++) {
            // Ids missing from the map fall back to the icon under key 0, so the map needs that
            // key whenever an id is unmatched. This variant does not touch text colour.
            if (iconRes.containsKey(ids[i]))
                tarItems[i].iconView.setImageResource(iconRes.get(ids[i]));
            else
                tarItems[i].iconView.setImageResource(iconRes.get(0));
            tarItems[i].titleView.setText(titls[i]);
        }
    }

    public void setNums(int[] nums) {
        for (int i = 0; i < tarItems.length; i++) {
            // A count of 0 hides the badge, 1 to 99 is shown as the number, and 100 or more is
            // capped to "99+", so 150 shows "99+".
            if (nums[i] == 0)
                tarItems[i].numView.setVisibility(GONE);
            else {
                tarItems[i].numView.setVisibility(VISIBLE);
                if (nums[i] < 100)
                    tarItems[i].numView.setText(String.valueOf(nums[i]));
                else
                    tarItems[i].numView.setText("99+");
            }
        }
    }

    /**
     * Holds the three child views of one inflated tab so they are looked up only once.
     */
    private class TarItem {
        private SimpleDraweeView iconView;
        private TextView titleView;
        private TextView numView;
    }

}
