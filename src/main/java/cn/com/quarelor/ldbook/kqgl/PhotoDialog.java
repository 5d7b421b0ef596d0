/*
 * Builds a bottom-anchored, full-width action sheet in code with three rows. Tapping a row stores
 * its code in callType and dismisses the dialog. show() resets the code first, so a touch outside
 * or Back leaves it at 0. The caller reads the code once the sheet is gone.
 */
package cn.com.quarelor.ldbook.kqgl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet for adding a photo. After it is dismissed, callType tells the choice:
 * 1 = from the album, 2 = take a photo, 0 = cancelled.
 */
public class PhotoDialog extends Dialog {
    /**
     * Written only by the row listeners and by show(). It is public so the caller can read it
     * after dismissal.
     */
    public int callType;

    public PhotoDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        layout.addView(item(context, "拍照", 2), params(context, 0));
        layout.addView(item(context, "从相册选择", 1), params(context, 1));
        layout.addView(item(context, "取消", 0), params(context, 8));
        setContentView(layout);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public void show() {
        // Resetting on each show keeps an earlier choice from surviving into a session that is
        // cancelled.
        callType = 0;
        super.show();
    }

    /**
     * Rows are 50dp tall and margins are given in dp, both scaled by screen density. At density 3
     * a row is 150px and the 8dp gap above "取消" is 24px.
     */
    private LinearLayout.LayoutParams params(Context context, int topMarginDp) {
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * d));
        lp.topMargin = (int) (topMarginDp * d);
        return lp;
    }

    private TextView item(Context context, String text, final int type) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(17);
        // The cancel row (type 0) gets a lighter grey than the two action rows.
        view.setTextColor(type == 0 ? Color.parseColor("#666666") : Color.parseColor("#222222"));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callType is set before dismiss(), so any code reacting to the dismissal already
                // sees the choice.
                callType = type;
                dismiss();
            }
        });
        return view;
    }
}
