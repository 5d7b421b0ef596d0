/*
 * Darkens the image and any background while the view is pressed by overlaying a translucent black
 * color filter, and clears both filters once the press ends.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image tile that darkens while it is pressed.
 */
public class CustomButton extends ImageView {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Alpha 80 of 255 is about 31% black; SRC_ATOP paints it only where the image itself
            // has pixels, so transparent parts stay clear.
            setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
            if (getBackground() != null) {
                getBackground().setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            clearColorFilter();
            if (getBackground() != null) {
                getBackground().clearColorFilter();
            }
        }
    }
}
