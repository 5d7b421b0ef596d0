/*
 * Shows short toasts through a single static Toast. showMessage drops null contexts and empty
 * text, and hands the work to the main looper when it is called from another thread. show either
 * creates the Toast on first use or rewrites the existing one's text and duration.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts through one reused Toast, so quick successive messages replace each other. Calls
 * from a background thread are posted to the main thread.
 */
public class ToastUtil {

    /**
     * Created lazily by show and reused afterwards; it is only touched on the main thread because
     * every path reaches show there.
     */
    private static Toast toast;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showMessage(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg);
                }
            });
        } else {
            show(context, msg);
        }
    }

    public static void showMessage(Context context, int msgId) {
        if (context == null) {
            return;
        }
        showMessage(context, context.getString(msgId));
    }

    private static void show(Context context, String msg) {
        if (toast == null) {
            // The application context is used so the cached Toast does not hold on to the caller's
            // activity.
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
