package cn.com.quarelor.ldbook.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports when the user closes the soft keyboard with the back key, so a
 * comment bar can hide itself together with the keyboard.
 */
public class MyEditText extends EditText {

    public interface OnFinishComposingListener {
        void finishComposing();
    }

    private OnFinishComposingListener finishComposingListener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        this.finishComposingListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && finishComposingListener != null) {
            finishComposingListener.finishComposing();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
