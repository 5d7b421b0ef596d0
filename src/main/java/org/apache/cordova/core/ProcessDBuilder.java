/*
 * Collects dialog options through chained setters and turns them into a new Dialog in create(),
 * building every view in code rather than from a layout file. The spinner is either a drawable
 * turned by a rotate animation or a stock ProgressBar, optionally followed by white message text,
 * all inside a translucent dark rounded box. Each create() call builds a fresh Dialog, so one
 * builder can make several.
 */
package org.apache.cordova.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.quarelor.ntrsj.R;

/**
 * Builds the small "please wait" dialog shown while a request runs: a spinner (setNormalRotate:
 * the plain turning ring) and an optional message, on a dark rounded box.
 */
public class ProcessDBuilder {

    private final Context context;
    private boolean normalRotate;
    private CharSequence message;
    /**
     * Back key dismisses by default; touching outside never does, since create() turns that off.
     */
    private boolean cancelable = true;

    public ProcessDBuilder(Context context) {
        this.context = context;
    }

    /** Uses the plain turning ring as the spinner. */
    public ProcessDBuilder setNormalRotate() {
        normalRotate = true;
        return this;
    }

    public ProcessDBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ProcessDBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Dialog create() {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are written in dp and converted to pixels. Example: density 2 gives 32 px padding,
        // 16 px corners and an 80 px spinner.
        int pad = (int) (16 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // Translucent black, so the screen behind stays faintly visible.
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);
        int size = (int) (40 * density);
        if (normalRotate) {
            ImageView ring = new ImageView(context);
            ring.setImageResource(R.drawable.oa_loading_ring);
            // Turns about its own centre, one turn per 800 ms, forever; the linear interpolator
            // keeps the speed even with no pause at each turn.
            RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            turn.setDuration(800);
            turn.setRepeatCount(Animation.INFINITE);
            turn.setInterpolator(new LinearInterpolator());
            ring.startAnimation(turn);
            box.addView(ring, new LinearLayout.LayoutParams(size, size));
        } else {
            // The stock ProgressBar spins on its own, with no animation set here.
            box.addView(new ProgressBar(context), new LinearLayout.LayoutParams(size, size));
        }
        // Only null leaves the text out; an empty message still adds an empty TextView.
        if (message != null) {
            TextView text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setText(message);
            text.setPadding(0, pad / 2, 0, 0);
            box.addView(text);
        }
        Dialog dialog = new Dialog(context);
        // Android needs window features requested before content is set, so this must stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Clears the dialog's own frame so only the rounded box shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Returned unshown; the caller must call show().
        return dialog;
    }
}
