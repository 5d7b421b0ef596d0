package cn.com.quarelor.ldbook.widget;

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
 * A bottom sheet offering "拍照" (0) and "从相册选择" (1) plus cancel; the choice goes to the
 * OnSelListener and the dialog closes.
 */
public class WorkGroupPhotoDialog2 extends Dialog {

    public interface OnSelListener {
        void sel(int index);
    }

    private final OnSelListener listener;

    public WorkGroupPhotoDialog2(Context context, int theme, OnSelListener listener) {
        super(context, theme);
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        layout.addView(item(context, "拍照", 0), params(context, 0));
        layout.addView(item(context, "从相册选择", 1), params(context, 1));
        layout.addView(item(context, "取消", -1), params(context, 8));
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

    private LinearLayout.LayoutParams params(Context context, int topMarginDp) {
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * d));
        lp.topMargin = (int) (topMarginDp * d);
        return lp;
    }

    private TextView item(Context context, String text, final int index) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(17);
        view.setTextColor(index < 0 ? Color.parseColor("#666666") : Color.parseColor("#222222"));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (index >= 0 && listener != null) {
                    listener.sel(index);
                }
            }
        });
        return view;
    }
}
