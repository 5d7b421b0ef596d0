/*
 * Records crashes: init() installs the single instance as the default uncaught-exception handler
 * and remembers the previous one. On a crash, saveCrashInfo builds a report of time, app version,
 * device and thread plus the stack trace, logs it and writes it to a file in getCrashDir. The
 * previous handler then receives the exception, or the process is killed when there was none.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: writes the device, version and stack trace of a crash to
 * crash/crash-yyyyMMdd-HHmmss.log under the app's external files dir (internal files dir when
 * there is none), then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not record this handler as its own predecessor, or uncaughtException
        // would call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure while writing the report is only logged, so the exception still reaches the
        // previous handler or ends the process.
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable t) {
            Log.e(TAG, "failed to save crash log", t);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to delegate to, the process ends itself here.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    public static File getCrashDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "crash");
    }

    private File saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        if (mContext == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // One Date serves both the report's time line and the file name, so they name the same
        // second.
        Date now = new Date();
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now)).append('\n');
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                sb.append("versionName=").append(pi.versionName).append('\n');
                sb.append("versionCode=").append(pi.versionCode).append('\n');
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "package info not found", e);
        }
        sb.append("brand=").append(Build.BRAND).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("thread=").append(thread != null ? thread.getName() : "").append("\n\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(writer.toString());
        Log.e(TAG, sb.toString());

        File dir = getCrashDir(mContext);
        // When the folder is missing and cannot be created, the report exists only in the log.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // For a time of 14:05:09 the name ends in -140509.log; two crashes in the same second
        // share one name, and the later file replaces the earlier.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(now) + ".log");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(sb.toString().getBytes("UTF-8"));
        } finally {
            fos.close();
        }
        return file;
    }
}
