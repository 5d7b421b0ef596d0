/*
 * Builds a row of tab buttons, one for each entry of the inherited stringArray, with left, center
 * and right backgrounds so the row reads as one segmented control. Each button carries its index
 * as its tag and sends its clicks to this bar.
 */
package cn.com.quarelor.pad.Activity.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.quarelor.ldbook.widget.SegmentBar;
import cn.com.quarelor.oa.R;

public class ContactsTabBarPad extends SegmentBar implements View.OnClickListener {

    public ContactsTabBarPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsTabBarPad(Context context) {
        super(context);
    }

    @Override
    protected void resolveStringArray(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // The whole row takes 4/11 of the screen width less 80 pixels. On a 1280-pixel display
        // that is 1200 * 4 / 11 = 436, so three tabs get 436 / 3 = 145 each.
        int w = (wm.getDefaultDisplay().getWidth() - 80) * 4 / 11;

        int length = stringArray.length;

        for (int i = 0; i < length; ++i) {
            Button button = new Button(context);
            button.setText(stringArray[i]);
            button.setTextSize(16);
            button.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w / length, LinearLayout.LayoutParams.MATCH_PARENT);
            button.setLayoutParams(lp);
            button.setTag(i);
            button.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            button.setOnClickListener(this);


            // A single entry gets only the left background because the first test wins. With no
            // entries the loop never runs, so w / length never divides by zero.
            if (i == 0) {
                button.setBackgroundResource(cn.com.quarelor.ntrsj.R.drawable.tab_left);
            } else if (i == length - 1) {
                button.setBackgroundResource(cn.com.quarelor.ntrsj.R.drawable.tab_right);
            } else {
                button.setBackgroundResource(cn.com.quarelor.ntrsj.R.drawable.tab_center);
            }

            addView(button);

        }
    }

}
