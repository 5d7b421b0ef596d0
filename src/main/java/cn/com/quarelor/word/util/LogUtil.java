package cn.com.quarelor.word.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.com.quarelor.word.activity.MyApplication;

/**
 * Logging and short toasts for the document screens. showToast may be called from any thread:
 * the toast is shown on the main thread with the application context.
 */
public class LogUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void showToast(final String msg) {
        final Context context = MyApplication.getContext();
        if (context == null || msg == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
