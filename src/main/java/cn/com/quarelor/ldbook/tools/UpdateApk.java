/*
 * Runs the update check in three steps. xmlCheckAPP checks the url and enqueues an OkHttp request;
 * its callback runs on an OkHttp worker thread, turns the body into an UpdateInfo with parse, and
 * posts the result to the main thread. There handle stores whether the app is current and may show
 * the dialog.
 */
package cn.com.quarelor.ldbook.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Update check. xmlCheckAPP() fetches the update description from the url:
 * <pre>
 * &lt;update&gt;
 *     &lt;versionCode&gt;9&lt;/versionCode&gt;
 *     &lt;versionName&gt;1.1&lt;/versionName&gt;
 *     &lt;url&gt;http://host/app.apk&lt;/url&gt;
 *     &lt;description&gt;what changed&lt;/description&gt;
 * &lt;/update&gt;
 * </pre>
 * It stores LOGIN_PREFERENCE "lastversion" (true when the installed versionCode is not older).
 * Only a newer versionCode shows a dialog whose "update" button opens the apk url with
 * ACTION_VIEW; otherwise, and on any error, nothing is shown.
 */
public class UpdateApk {

    /**
     * A single client is shared by every UpdateApk, with 10-second connect and 15-second read
     * timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final Context mContext;
    private final String updateUrl;
    /**
     * OkHttp callbacks arrive off the main thread, so the dialog work is posted through this
     * main-looper handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class UpdateInfo {
        public int versionCode;
        public String versionName;
        public String url;
        public String description;
    }

    public UpdateApk(Context context, String updateUrl) {
        this.mContext = context;
        this.updateUrl = updateUrl;
    }

    public void xmlCheckAPP() {
        // The prefix test also accepts https urls.
        if (TextUtils.isEmpty(updateUrl) || !updateUrl.startsWith("http")) {
            Logger.w("UpdateApk: no update url");
            return;
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed url, which is
            // caught here.
            request = new Request.Builder().url(updateUrl).build();
        } catch (IllegalArgumentException e) {
            Logger.w("UpdateApk: bad update url " + updateUrl);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.w("UpdateApk: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any non-2xx status or a missing body ends the check silently.
                    if (!response.isSuccessful() || response.body() == null) {
                        Logger.w("UpdateApk: http " + response.code());
                        return;
                    }
                    final UpdateInfo info = parse(response.body().string());
                    if (info == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handle(info);
                        }
                    });
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // returns.
                    response.close();
                }
            }
        });
    }

    /**
     * Tag names are matched without regard to case and each field also accepts an alias, for
     * example "version" for versionCode.
     */
    public static UpdateInfo parse(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        boolean hasVersion = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml.trim()));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("versionCode".equalsIgnoreCase(tag) || "version".equalsIgnoreCase(tag)) {
                        // A versionCode that is not a number throws NumberFormatException, and the
                        // catch below turns the whole result into null.
                        info.versionCode = Integer.parseInt(parser.nextText().trim());
                        hasVersion = true;
                    } else if ("versionName".equalsIgnoreCase(tag) || "name".equalsIgnoreCase(tag)) {
                        info.versionName = parser.nextText().trim();
                    } else if ("url".equalsIgnoreCase(tag) || "apkUrl".equalsIgnoreCase(tag)) {
                        info.url = parser.nextText().trim();
                    } else if ("description".equalsIgnoreCase(tag) || "info".equalsIgnoreCase(tag)) {
                        info.description = parser.nextText().trim();
                    }
                }
                // Tags are matched at any depth, and a repeated tag overwrites the earlier value.
                event = parser.next();
            }
        } catch (Exception e) {
            Logger.w("UpdateApk: cannot parse update description " + e.getMessage());
            return null;
        }
        // Without a version tag the result is null. For example, a document holding only a url
        // gives no UpdateInfo.
        return hasVersion ? info : null;
    }

    private void handle(final UpdateInfo info) {
        // Remote 9 with installed 9 gives latest = true, while installed 8 gives false; an unknown
        // installed version counts as 0, so any positive remote code is newer.
        boolean latest = info.versionCode <= UpdateManager.getVersionCode(mContext);
        // The flag is stored even when no dialog follows.
        mContext.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putBoolean("lastversion", latest).commit();
        if (latest || TextUtils.isEmpty(info.url)) {
            return;
        }
        // A dialog needs a live Activity; with any other context, only the preference is written.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        String title = "发现新版本" + (TextUtils.isEmpty(info.versionName) ? "" : " " + info.versionName);
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(TextUtils.isEmpty(info.description) ? "是否立即更新？" : info.description)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW hands the apk url to whichever app handles it, such as a
                        // browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.w("UpdateApk: no app to open " + info.url);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .create()
                .show();
    }
}
