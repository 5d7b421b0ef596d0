/*
 * Hosts a WebView that shows the OA system's web pages, either local HTML files or pages from the
 * configured servers, and exposes this activity to page scripts as "AOS". onCreate builds the
 * start URL, attaches the signed-in user's id, wires the page client, the file-chooser client and
 * the download handler, and then loads the page. The page client keeps the appPage flag current,
 * and the bridge methods that read account data or start work check that flag first. Bridge calls
 * arrive off the main thread, so those that touch views or dialogs post their work with
 * runOnUiThread. Results from pickers, the camera and other screens come back in onActivityResult
 * and reach the page through its file callbacks or through javascript: URLs.
 */
package cn.com.quarelor.oa.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.OpenFileWebChromeClient;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.core.CDAActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {

    /**
     * Action that handDrawReceiver listens for; a sender reloads this page by broadcasting it with
     * the boolean extra "refersh" set to true.
     */
    public static final String WEBVIEW_ACTION = "cn.com.quarelor.oa.activity.WebActivity";

    private WebView webView;
    private OpenFileWebChromeClient mOpenFileWebChromeClient;
    private String titleMessage;
    /**
     * Static so that callHand, which has no activity instance, can store the caller's callback;
     * onDestroy clears it.
     */
    private static CallbackContext callBackContext;
    /**
     * Timestamp string set by callHand and passed to the word pad as "img".
     */
    private static String img = "";
    private String url;
    /** Whether the page shown is one of the app's own; set on the UI thread, read by the script calls. */
    private volatile boolean appPage;
    /**
     * Local-broadcast action; refreshReceiver reloads the page on any broadcast of it, without
     * looking at extras.
     */
    public static final String REFRESH_URL_BROADCAST = "cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST";

    private ActionBar actionBar;

    /**
     * Built once in onCreate and shown while openWorkFlow fetches flow data; the response handlers
     * dismiss it.
     */
    private Dialog downLoadDialog;
    private boolean fileDownloadSuccess;
    private String filePath;
    private String dirPath;
    private BroadcastReceiver handDrawReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the extra, or with it false, the broadcast is ignored.
            boolean refersh = intent.getBooleanExtra("refersh", false);
            if (refersh) {
                webView.reload();
            }
        }

    };
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            webView.reload();
        }

    };
    private DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

        @Override public void onDismiss(DialogInterface dialog) {
            if (fileDownloadSuccess) {
                if (TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_webview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handDrawReceiver uses the global broadcast system while refreshReceiver uses
        // LocalBroadcastManager, so onDestroy must unregister each through the same manager it was
        // registered with.
        registerReceiver(handDrawReceiver, new IntentFilter(WEBVIEW_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(REFRESH_URL_BROADCAST));
        dirPath = FileUtil.getPlugin().getAbsolutePath();
        // The replace removes the two-character text backslash-n, not a real newline, so an
        // escaped title "Line\nTwo" is shown as "LineTwo".
        titleMessage = getIntent().getStringExtra("title")
                .replace("\\n", "");
        url = getIntent().getStringExtra("urladdress");
        // The user id is added only when the URL has no "userId" text at all. A "?" decides
        // whether it joins an existing query or starts one: "list.do" becomes "list.do?userId=42",
        // and "list.do?a=1" becomes "list.do?a=1&userId=42".
        if (!url.contains("userId")) {
            if (url.contains("?")) {
                url = url + "&userId=" + MyOAApp.getInstance()
                        .getAccount().getUserId();
            } else {
                url = url + "?userId=" + MyOAApp.getInstance()
                        .getAccount().getUserId();
            }
        }

        // Reused for every openWorkFlow call rather than built per request.
        downLoadDialog = new TwDialogBuilder(this)
                .setTitle(R.string.oa_attention)
                .setMessage(R.string.oa_downloading)
                .setRotate().create();
        downLoadDialog.setOnDismissListener(listener);
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        webView = (WebView) this.findViewById(R.id.webview);
        // A scale of 1 percent, combined with the wide viewport set below, opens the page at its
        // smallest allowed zoom.
        webView.setInitialScale(1);
        setView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                    String url) {
                String prefix = "close://";
                if (url.contains(prefix)) {
                    Intent intent = new Intent(
                            url.substring(prefix.length(), url.length()));
                    sendBroadcast(intent);
                    finish();
                } else {
                    // Leaving for another host stops the script calls at once; only the
                    // start of an app page (onPageStarted) lets them answer again.
                    appPage = appPage && isAppPage(url);
                    // Every other link is loaded again by this WebView with the user id appended,
                    // even when the link already carries one. Returning true stops the WebView
                    // from also loading the original link.
                    if (url.contains("?")) {
                        view.loadUrl(url + "&userId="
                                + MyOAApp.getInstance().getAccount()
                                .getUserId());
                    } else {
                        view.loadUrl(url + "?userId="
                                + MyOAApp.getInstance().getAccount()
                                .getUserId());
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // appPage is recomputed from each URL that actually starts loading, and this is
                // the only place where it can become true again after a navigation.
                appPage = isAppPage(url);
            }

            @Override
            public void onPageFinished(WebView view,
                    String url) {
                super.onPageFinished(view, url);
                dismissLoadImg();
                // Calls the page's own reloadNum function after each load completes.
                webView.loadUrl("javascript:reloadNum()");
            }

            @Override
            public void onReceivedError(WebView view,
                    WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Hides the loading indicator on errors too, so it does not stay up after a failed
                // load.
                dismissLoadImg();
            }
        });
        mOpenFileWebChromeClient = new OpenFileWebChromeClient(this);
        webView.setWebChromeClient(mOpenFileWebChromeClient);
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        android.webkit.WebSettings websettings = webView.getSettings();
        websettings.setBuiltInZoomControls(true);
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setTextZoom(100);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        // The activity itself is the bridge object; page script reaches only the methods marked
        // JavascriptInterface, through window.AOS.
        webView.addJavascriptInterface(this, "AOS");

        initLoadImg((TextView) this.findViewById(R.id.load));
        showLoadImg();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Utils.setZoomControlGoneX(webView.getSettings(), new Object[] {
                    false
            });
        } else {
            Utils.setZoomControlGone(webView);
        }
        if (!TextUtils.isEmpty(url) && !url.contains("android_asset") && !url.contains("http")) {
            appPage = true;
            webView.loadUrl("file://" + FileUtil.getHtmlFile().getAbsoluteFile() + url);
        } else if (!TextUtils.isEmpty(url)) {

            appPage = isAppPage(url);
            webView.loadUrl(url);

        } else {

            finish();

        }
    }

    /** Local files and pages from the configured servers are the app's own. */
    private static boolean isAppPage(String url) {
        // A file URL always counts. Otherwise the page host must equal, ignoring case, the host of
        // one of the five configured server addresses. A page with no host, or a server address
        // that parses to no host, never matches.
        Uri page = Uri.parse(url);
        if ("file".equals(page.getScheme())) {
            return true;
        }
        for (String server : new String[] {Constant.WEB_URL(), Constant.FUNCTION_URL(),
                Constant.WORKFLOW_URL(), Constant.ERSUNSHINE_URL(), Constant.TRUE_IDS()}) {
            if (page.getHost() != null && page.getHost().equalsIgnoreCase(Uri.parse(server).getHost())) {
                return true;
            }
        }
        return false;
    }

    @JavascriptInterface
    public String getUserInfo() {
        // On other pages the bridge returns null, so they receive no account data.
        if (!appPage) {
            return null;
        }

        // The object has the keys userId, RealName, bm and jb, and jb is always the empty string.
        // A JSONException is only printed, and any fields added before it are still returned.
        JSONObject obj = new JSONObject();

        PersonModel model = MyOAApp.getInstance().getAccount();

        try {

            obj.put("userId", model.getUserId());

            obj.put("RealName", model.getRealName());

            obj.put("bm", model.getDepartName());

            obj.put("jb", "");

        } catch (JSONException e) {

            e.printStackTrace();

        }

        return obj.toString();

    }

    @JavascriptInterface
    public void openFile(String url, String name) {
        if (!appPage) {
            return;
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
            // The local name is the text after the last slash, so ".../files/report.doc" gives
            // "report.doc".
            String fileName = url.substring(url.lastIndexOf("/") + 1,
                    url.length());
            FileItem item = new FileItem();
            item.setPath(url);
            item.setTitle(name);
            item.setFileType(2);
            // Copies are kept flat in FileUtil.getBasePath(). An existing file with the same name
            // is opened directly, without downloading it again.
            final File localFile = new File(FileUtil.getBasePath(), fileName);
            if (!isInsideParent(localFile)) {
                return;
            }
            if (localFile.exists()) {
                FileUtil.openFile(getActivity(), name, localFile);
            } else {
                // The download dialog is a view, so it is built on the main thread. item and
                // localFile are captured here, and the finished file is opened from the download
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                new TwDownloadDialogBuilder(getActivity())
                        .setTitle(R.string.oa_downloading)
                        .setData(item)
                        .setFinishListener(new DownloadCallback() {
                            @Override
                            public void downloadFinish(FileItem fileItem) {
                                FileUtil.openFile(getActivity(), name,
                                        localFile);
                            }
                        }).create().show();
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void openTrueFile(String url, String pdfurl, final String fileId, String edit, final String id) {
        if (!appPage) {
            return;
        }
        // With no URL, the editing screen starts at once in mode 10 with an empty "url" extra.
        // Otherwise the file is downloaded first, and the screen starts from the download
        // callback.
        if (TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getActivity(), TrueActivity.class);
            FileObject obj = new FileObject();
            obj.setFileTitle("");
            obj.setMode(10);
            intent.putExtra("speakId", id);
            intent.putExtra("attaId", fileId);
            // The item id is the MD5 of the current time in milliseconds, so two calls made in the
            // same millisecond get the same id.
            intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
            intent.putExtra("fileobj", obj);
            intent.putExtra("type", 2);
            intent.putExtra("view", edit);
            intent.putExtra("url", url);
            intent.putExtra("pdfurl", pdfurl);
            startActivity(intent);
        } else {
            String fileName = url.substring(url.lastIndexOf("/") + 1,
                    url.length());
            FileItem item = new FileItem();
            item.setPath(url);
            item.setFileType(2);
            final File localFile = new File(FileUtil.getBasePath(), fileName);
            if (!isInsideParent(localFile)) {
                return;
            }
            // Unlike openFile, this deletes any existing local copy first, so the editor always
            // gets a freshly downloaded file.
            if (localFile.exists()) {
                localFile.delete();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            new TwDownloadDialogBuilder(getActivity())
                    .setTitle(R.string.oa_downloading)
                    .setData(item)
                    .setFinishListener(new DownloadCallback() {
                        @Override
                        public void downloadFinish(FileItem fileItem) {
                            Intent intent = new Intent(getActivity(), TrueActivity.class);
                            FileObject obj = new FileObject();
                            obj.setFileTitle("");
                            obj.setMode(10);
                            intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                            intent.putExtra("fileobj", obj);
                            intent.putExtra("attaId", fileId);
                            intent.putExtra("type", 2);
                            intent.putExtra("speakId", id);
                            intent.putExtra("view", edit);
                            // The editor receives the local path as "url" and the server address
                            // as "trueUrl".
                            intent.putExtra("url", localFile.getAbsolutePath());
                            intent.putExtra("pdfurl", pdfurl);
                            intent.putExtra("trueUrl", url);
                            startActivity(intent);
                        }
                    }).create().show();
                }
            });
        }
    }

    /**
     * Returns true only when the file's canonical parent is the same directory as its literal
     * parent. The name comes from after the last slash and so holds no separator, but "." or ".."
     * can still move it: ".." under the base folder resolves to the folder's parent, whose parent
     * differs, so the call is refused. An IOException during canonicalisation also counts as
     * outside.
     */
    private static boolean isInsideParent(File file) {
        try {
            File parent = file.getParentFile();
            return parent != null
                    && parent.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private void setView() {
        actionBar.setHomeAction(new ActionBar.Action() {
            @Override public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            // These checks use url, the address this screen started with, not the page shown now.
            // Some starting pages always close on back; the SMS page closes only when the
            // TZ_SMS_FINISHED setting is 1. Otherwise back steps through WebView history and
            // closes at its start.
            @Override public void performAction(View view) {
                if (url.contains("carmanage_toCarStateMob")
                        || url.contains(Constant.MEETING_ROOM_STATE_URL())
                        || url.contains("/trueOA/arrangement_")) {
                    finish();
                    return;
                } else if (Constant.getValue("TZ_SMS_FINISHED", 0) == 1
                        && url.contains("mobileSms_sendSms.do")) {
                    finish();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

            @Override public String getTitle() {
                return null;
            }

            @Override public String getTitleMsg() {
                return titleMessage;
            }
        });
        // When the intent sets this extra, a right-hand button returns data "1" with RESULT_OK and
        // closes the screen.
        boolean selft_flag = getIntent().getBooleanExtra("selft_flag", false);
        if (selft_flag) {
            actionBar.addRightAction(new ActionBar.Action() {
                @Override public int getDrawable() {
                    return 0;
                }

                @Override public void performAction(View view) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("data", "1");
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }

                @Override public String getTitle() {
                    return getString(R.string.oa_notify_me);
                }

                @Override public String getTitleMsg() {
                    return null;
                }
            });
        }

        //设置返回值
        boolean setValue = getIntent().getBooleanExtra("setValue", false);
        if (setValue) {
            actionBar.addRightAction(new ActionBar.Action() {

                @Override public int getDrawable() {
                    return 0;
                }

                // The javascript URL calls a page function and passes its result to
                // window.AOS.getValue, which sets the activity result and finishes. The "schedule"
                // extra chooses getValue() over cdv_getvalues().
                @Override public void performAction(View view) {
                    boolean schedule = getIntent().getBooleanExtra("schedule", false);
                    if (schedule) {
                        webView.loadUrl("javascript:window.AOS.getValue(getValue())");
                    } else {
                        webView.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
                    }
                }

                @Override public String getTitle() {
                    return getString(R.string.oa_ok);
                }

                @Override public String getTitleMsg() {
                    return null;
                }
            });
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not fetched here; the URL is handed to any installed app that can view
            // it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open this download.
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and finishes only when no history is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callBackContext = null;
        webView.destroy();
        // Each receiver is unregistered through the same manager used in onCreate.
        unregisterReceiver(handDrawReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 answers the page's file chooser held by mOpenFileWebChromeClient. Either the
        // single-Uri callback or the Uri-array callback may be waiting; each gets the chosen file
        // as a file URI, or null on cancel. Both are cleared afterwards, so the next chooser
        // starts with nothing pending.
        if (requestCode == 1) {
            if (null != mOpenFileWebChromeClient.mFilePathCallback) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (result != null) {
                    String path = FileUtil.getPath(getApplicationContext(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
                } else {
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }
            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (result != null) {
                    String path = FileUtil.getPath(getApplicationContext(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[] {uri });
                } else {
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
            }
            mOpenFileWebChromeClient.mFilePathCallback = null;
            mOpenFileWebChromeClient.mFilePathCallbacks = null;
        } else if (resultCode == RESULT_OK) {
            if (101 == requestCode) {

                // The returned data is inserted into the script text as it is, so it must already
                // be a valid script expression, such as JSON or a quoted string.
                String value = intent.getStringExtra("data");
                webView.loadUrl("javascript:setccPerson(" + value + ")");

            } else if (102 == requestCode) {

                String value = intent.getStringExtra("data");
                webView.loadUrl("javascript:setPerson(" + value + ")");

            } else if (3026 == requestCode) {

                try {
                    // The camera's picture is read from RecordUtil's temporary path and written
                    // again as a PNG at a new path, after deleting any file already there.
                    Bitmap bitmap = DisplayUtil.decodeFile(RecordUtil.tempPicPath());
                    String path = cn.com.quarelor.word.util.FileUtil.tempTruePicPath() + ".png";
                    File photoFile = new File(path);
                    photoFile.delete();
                    photoFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(photoFile);
                    try {
                        // The quality value 100 has no effect for PNG, which is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    bitmap.recycle();
                    // The PNG goes to whichever file-chooser callback is waiting. Only when
                    // neither is waiting is the path passed to the page's cameraCallback function.
                    if (null != mOpenFileWebChromeClient.mFilePathCallback) {
                        Uri uri = Uri.fromFile(new File(path));
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
                    } else if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                        Uri uri = Uri.fromFile(new File(path));
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[] {uri });
                    } else {
                        webView.loadUrl(String.format("javascript:%s('%s')",
                                "cameraCallback", path));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure, a waiting chooser callback gets null, both callbacks are
                    // cleared, and a toast reports the error.
                    if (null != mOpenFileWebChromeClient.mFilePathCallback) {
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                    } else if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                    }
                    mOpenFileWebChromeClient.mFilePathCallback = null;
                    mOpenFileWebChromeClient.mFilePathCallbacks = null;
                    showToast(getString(R.string.oa_fail_img));
                }

            } else if (3027 == requestCode) {

                // This is the gallery pick started by chooseFile with type 0. A missing URI gives
                // a toast instead of a call to cameraCallback.
                Uri imgUri = intent.getData();

                if (imgUri != null) {

                    String path = Uri2Path.getImageAbsolutePath(this, imgUri);
                    File file = new File(path);
                    // File.length is also 0 for a file that does not exist, so an unreadable path
                    // ends in the same toast.
                    if (file.length() != 0) {

                        webView.loadUrl(String.format("javascript:%s('%s')",
                                "cameraCallback", path));

                    } else {

                        showToast(getString(R.string.oa_fail_img));

                    }

                } else {

                    Toast.makeText(this, getString(R.string.oa_fail_img),
                            Toast.LENGTH_SHORT).show();

                }

            }

        }

    }

    @JavascriptInterface
    public String getUserId_2() {
        if (!appPage) {
            return null;
        }

        return MyOAApp.getInstance().getAccount().getUserId();

    }

    @JavascriptInterface
    public boolean openFile() {
        if (!appPage) {
            return false;
        }

        boolean handled = true;

        // Only builds whose app name contains the fixed text, and only with one of the two titles
        // checked, load the car-state or meeting-room-state page. Every other case returns false.
        if (getString(R.string.oa_app_name).contains("苏教国际")
                && "车辆管理".equals(titleMessage)) {

            // getUserId_2 is called directly here; appPage is already true, so it returns the id.
            loadOnUiThread(Constant.CAR_STATE_URL() + getUserId_2());

        } else if (getString(R.string.oa_app_name).contains("苏教国际")
                && "会议管理".equals(titleMessage)) {

            loadOnUiThread(Constant.MEETING_ROOM_STATE_URL());

        } else {

            handled = false;

        }

        return handled;

    }

    /** Script calls arrive off the main thread; the page is loaded on it. */
    private void loadOnUiThread(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void openWorkFlow(final String url) {
        if (!appPage) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                downLoadDialog.show();
                getHttpClient();
                // The user id is always joined with "&", so the URL must already hold a query.
                // Spaces and braces are then escaped across the whole URL: "flow.do?x={a b}"
                // becomes "flow.do?x=%7Ba%20b%7D&userId=42".
                OkHttpUtils.get()
                        .url((url.trim() + "&userId=" + getUserId_2())
                                .replace(" ", "%20").replace("{", "%7B")
                                .replace("}", "%7D"))
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String result) {

                                try {
                                    // The response must hold a "flowInfo" object. A parse error is
                                    // only printed, and the dialog is dismissed in both cases.
                                    JSONObject flowInfo = new JSONObject(result).getJSONObject("flowInfo");
                                    WordTool.turntoWorkPard(WebActivity.this, titleMessage, flowInfo,
                                            result, "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                downLoadDialog.dismiss();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                downLoadDialog.dismiss();
                                throwable.printStackTrace();
                            }
                        });
            }
        });
    }

    /**
     * Has no appPage check, so any page can call it. Returns true as soon as any network reports
     * CONNECTED, and false when there are none or the service is unavailable.
     */
    @JavascriptInterface
    public boolean isHaveNet() {

        //得到连接管理器对象

        ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo netWorkInfo[] = connectivityManager
                    .getAllNetworkInfo();
            if (netWorkInfo != null) {

                for (int i = 0; i < netWorkInfo.length; i++) {

                    // 判断当前网络状态是否为连接状态

                    if (netWorkInfo[i]
                            .getState() == NetworkInfo.State.CONNECTED) {

                        return true;

                    }

                }

            }

        }

        return false;

    }

    /**
     * Static entry that opens the word pad in mode 3. It keeps callBack in the static field, sets
     * img to the current time in milliseconds, and passes the JSON and that stamp to the pad.
     */
    public static void callHand(String json, CallbackContext callBack,
            Context context) {
        callBackContext = callBack;
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 3);
        bundle.putString("title",
                context.getResources().getString(R.string.oa_write_file));
        bundle.putString("json", json);
        img = System.currentTimeMillis() + "";
        bundle.putString("img", img);
        bundle.putString("fromType", "other");
        WordTool.switchToWordPad(context, bundle);
    }

    /**
     * Opens CDAActivity with the page's URL, title and flag, using a request code chosen by the
     * page. Codes 101 and 102 bring a result back into setccPerson or setPerson in
     * onActivityResult.
     */
    @JavascriptInterface
    public void getNewCDA(String url, String title, String flag,
            int requestCode) {
        if (!appPage) {
            return;
        }

        Intent intent = new Intent(this, CDAActivity.class);

        Bundle bundle = new Bundle();

        bundle.putString("url", url);

        bundle.putString("title", title);

        bundle.putString("flag", flag);

        intent.putExtras(bundle);

        startActivityForResult(intent, requestCode);

    }

    @JavascriptInterface
    public void getValue(String valueStr) {
        if (!appPage) {
            return;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("data", valueStr);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @JavascriptInterface
    public String getFunctionUrl() {
        if (!appPage) {
            return null;
        }
        return Constant.FUNCTION_URL();
    }

    @JavascriptInterface
    public String getWorkFlowUrl() {
        if (!appPage) {
            return null;
        }
        return Constant.WORKFLOW_URL();
    }

    @JavascriptInterface
    public void chooseFile(int type) {
        if (!appPage) {
            return;
        }

        // Type 0 picks an image (result 3027), type 1 takes a photo (3026), and any other value
        // opens ChooseFileActivity (3025).
        if (type == 0) {

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.oa_pick_img)),
                    3027);

        } else if (type == 1) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] mPermissionList = new String[] {
                        Manifest.permission.CAMERA,
                };
                for (String str : mPermissionList) {
                    // If camera permission is missing, it is requested with code 1001 and the call
                    // returns without opening the camera, so the page has to call again once
                    // permission is granted.
                    if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(mPermissionList, 1001);
                        return;
                    }
                }
            }
            Intent picIntent = new Intent(this, CameraActivity.class);
            startActivityForResult(picIntent, 3026);

        } else {

            Intent intent = new Intent(getActivity(), ChooseFileActivity.class);
            startActivityForResult(intent, 3025);

        }

    }

    @JavascriptInterface
    public void showImg(final String strImageUrl) {
        if (!appPage) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Intent intent = new Intent();

                // The preview screen is named by a class-name string within this package, so
                // renaming that class is not caught at compile time.
                intent.setClassName(getPackageName(),
                        "cn.com.quarelor.fragment.ImagePreviewActivity");

                intent.putExtra("imgUrl", strImageUrl);
                startActivity(intent);

            }

        });

    }

}
