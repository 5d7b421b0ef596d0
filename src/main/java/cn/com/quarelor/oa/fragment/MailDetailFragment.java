/*
 * Shows the header of a mail opened from a task row. It builds the view in code rather than from a
 * layout: an optional icon, then the title, the other party and the date. onCreate reads the icon,
 * the MailItem and a refresh flag from the arguments. The back action finishes the screen, and
 * onDestroy broadcasts REFRESH_ACTION when the flag was set.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.widgets.ActionBar;

/**
 * Header of a mail opened from a task row (args: drawable = sent/received icon, model = MailItem,
 * refersh = tell the lists to reload when leaving, since the mail is now read).
 */
public class MailDetailFragment extends BaseFragment {

    /**
     * Broadcast on leaving when the "refersh" argument is true.
     */
    private static final String REFRESH_ACTION = "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW";

    private MailItem mailItem;
    private int drawable;
    private boolean refresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mailItem = (MailItem) args.getSerializable("model");
        drawable = args.getInt("drawable", 0);
        // The key is read as spelled, "refersh". A missing key means no broadcast on leave.
        refresh = args.getBoolean("refersh", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        changeTitle(getString(R.string.oa_mail_detail));
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            public String getTitle() {
                return null;
            }

            public String getTitleMsg() {
                return null;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        // Converts 12 dp to pixels for the current screen. At density 2.0 this is 24 px on each
        // side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // A drawable of 0 means no icon argument, so no image view is added.
        if (drawable != 0) {
            ImageView icon = new ImageView(getActivity());
            icon.setImageResource(drawable);
            root.addView(icon);
        }
        // Without a mail item, the screen shows only the icon, if there is one.
        if (mailItem != null) {
            TextView title = new TextView(getActivity());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setText(mailItem.title);
            root.addView(title);
            TextView other = new TextView(getActivity());
            other.setText(mailItem.otherName);
            root.addView(other);
            TextView date = new TextView(getActivity());
            date.setText(mailItem.date);
            root.addView(date);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The broadcast goes out only when the flag is set and the fragment is still attached to
        // an activity.
        if (refresh && getActivity() != null) {
            getActivity().sendBroadcast(new Intent(REFRESH_ACTION));
        }
    }
}
