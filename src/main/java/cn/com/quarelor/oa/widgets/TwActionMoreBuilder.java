/*
 * Builds a PopupWindow that lists the string items of a bound ActionMore, with an optional header
 * made from its title and icon, and shows it below an anchor view. bindAction must come before
 * create or showAsDropDown, because create reads the action right away. The popup is kept in a
 * field: showAsDropDown builds it only on first use, and the row click handler reads that field to
 * close the popup before passing the click on.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;


/**
 * Drop-down list of extra actions under an action-bar button. A row tap closes the popup and is
 * then passed to the ActionMore's item listener.
 */
public class TwActionMoreBuilder {

    private Context mContext;
    /**
     * The source of the header, the items and the item listener; it is read only when create runs.
     */
    private ActionMore action;
    private PopupWindow popupWindow;

    public TwActionMoreBuilder(Context context) {
        this.mContext = context;
    }

    public TwActionMoreBuilder bindAction(ActionMore action) {
        this.action = action;
        return this;
    }

    public PopupWindow create() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // E.g. density 3 gives 30 px, used both as header padding and as the gap beside the icon.
        int padding = dp(10);

        // The header appears when there is a non-empty title or a non-zero icon; an icon with no
        // title shows the icon alone.
        if (!TextUtils.isEmpty(action.getTitle()) || action.getDrawable() != 0) {
            TextView titleView = new TextView(mContext);
            titleView.setText(action.getTitle());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setTextColor(Color.DKGRAY);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(padding, padding, padding, padding);
            if (action.getDrawable() != 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(action.getDrawable(), 0, 0, 0);
                titleView.setCompoundDrawablePadding(padding);
            }
            root.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        String[] items = action.getItems();
        ListView listView = new ListView(mContext);
        listView.setAdapter(new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, items == null ? new String[0] : items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.DKGRAY);
                return view;
            }
        });
        // Read once here, so the listener that is current when create runs is the one that gets
        // called.
        final AdapterView.OnItemClickListener itemListener = action.getItemListener();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismiss runs first, so the popup is already closed by the time the listener
                // acts.
                popupWindow.dismiss();
                if (itemListener != null) {
                    itemListener.onItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The width is 180 dp, capped at half the screen width; e.g. density 2 on a 1080 px screen
        // gives min(360, 540) = 360 px.
        int width = Math.min(dp(180), mContext.getResources().getDisplayMetrics().widthPixels / 2);
        // The last argument makes the popup focusable, so it takes input focus while it is shown.
        popupWindow = new PopupWindow(root, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets the focusable popup close on outside touches and the Back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(dp(4));
        return popupWindow;
    }

    public void showAsDropDown(View anchor) {
        // Builds the popup only on first use and reuses it after that, so the ActionMore content
        // is fixed from the first show onward.
        if (popupWindow == null) {
            create();
        }
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Converts dp to pixels using the screen density and truncates; e.g. dp(10) at density 1.5 is
     * 15.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    public interface ActionMore {

        /**
         * Row labels, shown in order; the position passed to the item listener indexes into this
         * array.
         */
        String[] getItems();

        /**
         * Header text; null or empty shows no header unless getDrawable is set.
         */
        String getTitle();

        /**
         * Header icon, 0 for none.
         */
        int getDrawable();

        AdapterView.OnItemClickListener getItemListener();
    }
}
