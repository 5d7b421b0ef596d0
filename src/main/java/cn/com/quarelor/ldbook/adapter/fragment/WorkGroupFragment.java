/*
 * Shows a moments feed page in a CordovaWebView and links that page to native UI in both
 * directions. The page calls this fragment's @JavascriptInterface methods through the "AOS"
 * bridge: comment and reply open a native input bar, showImg opens an image viewer, headImg opens
 * a cover picker, and delMoment asks for confirmation. Native code calls back into the page with
 * "javascript:" URLs such as onload, getImg, del, load and getRead. Comment and reply store index,
 * mvalue1..3 and isCommend, and the send button later reads them. Views come from the root
 * inflated in onCreateView, so onActivityCreated must run after it. EventBus is registered there
 * and unregistered in onDestroy.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.adapter.NewEmojiPagerAdapter;
import cn.com.quarelor.ldbook.event.DataRefreshEvent;
import cn.com.quarelor.ldbook.event.FontSizeEvent;
import cn.com.quarelor.ldbook.event.GetReadEvent;
import cn.com.quarelor.ldbook.event.RefreshWorkEvent;
import cn.com.quarelor.ldbook.event.WorkCoverEvent;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.photoview.workgroupView.ImageCropActivity;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.CircleIndicator;
import cn.com.quarelor.ldbook.widget.WorkGroupPhotoDialog2;
import cn.com.quarelor.ldbook.widgets.MyEditText;
import cn.com.quarelor.ldbook.workgroup.EditWorkGroupActivity;
import cn.com.quarelor.ldbook.workgroup.ShowImageViewPagerActivity;
import cn.com.quarelor.ntrsj.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements View.OnClickListener so add_img can use the fragment itself as its click listener;
 * onClick handles only that view id.
 */
public class WorkGroupFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of fragment_workgroup. Every findViewById in onActivityCreated goes through it, so it
     * must be set before that callback runs.
     */
    private View view;
    /**
     * The tmtpView overlay. It is made visible while a comment or reply is being typed, and
     * tapping it cancels the input.
     */
    private View view2;
    private CordovaWebView webview;

    private TextView text_title;

    /**
     * The button1 view. It is shown whenever a load error or an error-like page title hides the
     * WebView, and pressing it reloads the page.
     */
    private View refershView;

    Button showToolClick;

    /**
     * Emoji panel. Its visibility decides whether finishComposing closes the bar and which way
     * showToolClick toggles.
     */
    RelativeLayout emojiLinearLayout;

    /**
     * The input bar holding msg_box and send. comment and reply show it through mHandler; send,
     * cancel and showImg hide it.
     */
    LinearLayout inputLinear;

    ViewPager mPager;
    NewEmojiPagerAdapter mAdapter;


    /**
     * 相机拍照返回
     */
    private String tempImgPath;
    private PopupWindow popupWindow;

    private View popupWindowView;

    /**
     * Path passed to the crop screen. onActivityResult resets it to null first, so a path from an
     * earlier result is never reused.
     */
    private String imagePath;

    private ImageView add_img;

    /**
     * Selection list passed to EditWorkGroupActivity. It is recreated empty before each launch and
     * cleared on every result and every resume.
     */
    private ArrayList<String> mSelectPaths;

    /**
     * Extra key used for string-list extras: the selection sent to EditWorkGroupActivity and the
     * image paths sent to ShowImageViewPagerActivity.
     */
    public static final String EXTRA_RESULT = "select_result";

    Button send;
    MyEditText msg_box;

    /**
     * Set by comment or reply from the page, and written back unchanged as the first argument of
     * onload when the text is sent.
     */
    private int index = 0;

    /**
     * Three strings the page passed to comment or reply. send echoes them back to onload, escaped,
     * in the same order.
     */
    private String mvalue1, mvalue2, mvalue3;

    /**
     * true after comment(), false after reply(). It picks the last onload argument: 1 for a
     * comment, 2 for a reply.
     */
    private boolean isCommend = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // text_title is looked up here rather than in onActivityCreated. initFontScale checks it
        // for null, so it only resizes the title once this view exists.
        view = inflater.inflate(R.layout.fragment_workgroup, null);
        text_title = (TextView) view.findViewById(R.id.text_title);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app-wide font scale before any view exists. The title's own size is applied
        // later by initFontScale.
        MyApp.getInstance().initFontScale(getActivity());
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers the five onUserEvent subscribers, all delivered on the main thread. onDestroy
        // undoes this registration.
        EventBus.getDefault().register(this);



        emojiLinearLayout = (RelativeLayout) view.findViewById(R.id.emoji);
        inputLinear = (LinearLayout) view.findViewById(R.id.inputLinear);

        send = (Button) view.findViewById(R.id.send);
        showToolClick = (Button) view.findViewById(R.id.showToolClick);
        msg_box = (MyEditText) view.findViewById(R.id.msg_box);

        // Closes the whole input bar only while the emoji panel is hidden. With the panel open,
        // the text and bar are kept, so picking emoji does not lose the draft.
        msg_box.setOnFinishComposingListener(new MyEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                if (emojiLinearLayout.getVisibility() == View.GONE) {
                    view2.setVisibility(View.GONE);
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                    inputLinear.setVisibility(View.GONE);
                    emojiLinearLayout.setVisibility(View.GONE);
                    msg_box.setText("");
                }
            }
        });

        add_img = (ImageView) view.findViewById(R.id.add_img);
        add_img.setOnClickListener(this);

        webview = (CordovaWebView) view.findViewById(R.id.webview);

        // Retry path. It hides the button, drops the WebView databases and history, makes the
        // WebView visible again and reloads its current URL.
        refershView = view.findViewById(R.id.button1);
        refershView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefershBtn();
                if (webview != null) {
                    try {
                        // Each delete is inside the try block. A failure is only printed, and the
                        // clearing and reload below still run.
                        getActivity().deleteDatabase("webview.db");
                        getActivity().deleteDatabase("webviewCache.db");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webview.clearHistory();
                    webview.clearMatches();
                    webview.clearFormData();
                }
                // The error callbacks set the WebView to GONE, so it has to be shown again before
                // reloading.
                webview.setVisibility(View.VISIBLE);
                // Reloads whatever getUrl returns. That is the feed URL unless the page navigated
                // elsewhere inside the WebView.
                webview.loadUrl(webview.getUrl());
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link to another host opens in the browser, so its page never gets the AOS calls.
                String host = Uri.parse(url).getHost();
                // URLs without a host, such as javascript: or about:blank, and URLs whose host
                // matches NEW_BASE_URL's host, ignoring case, return false. The WebView then loads
                // them itself.
                if (host == null || host.equalsIgnoreCase(Uri.parse(C.NEW_BASE_URL).getHost())) {
                    return false;
                }
                try {
                    // Any other host is handed to an outside app, and true tells the WebView not
                    // to load it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No installed app opens the link; the feed stays.
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书无效时终止加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // WebView's ERROR_* codes are all negative, so any connection, lookup or timeout
                // failure reported here takes the branch below.
                int statusCode = errorCode;
                Logger.w("走=============================4");
                // These two codes and any negative WebView error code hide the page and show the
                // refresh button.
                if (404 == statusCode || 500 == statusCode || statusCode < 0) {
                    Logger.w("走=============================1");
                    view.setVisibility(View.GONE);//根据项目需求来设置是否隐藏当前页面
                    showRefershBtn();
                }
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Logger.w("走=============================3" + title);
                // Before Android M the title is matched for 404, 500 or Error. From M on only
                // Error or error is matched. So a title of "404 Not Found" hides the page on API
                // 22 but not on API 23.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                        Logger.w("走=============================2");
                        view.setVisibility(View.GONE);//根据项目需求来设置是否隐藏当前页面
                        showRefershBtn();
                    }
                } else {
                    if (title.contains("Error") || title.contains("error")) {
                        view.setVisibility(View.GONE);//根据项目需求来设置是否隐藏当前页面
                        showRefershBtn();
                    }
                }
            }
        });

        // The settings allow pinch and control zoom, lay the page out in a wide viewport scaled to
        // fit the screen, and skip the HTTP cache.
        final WebSettings webSettings = webview.getSettings();
        //启用内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        //设置默认缩放方式尺寸是far
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        //设置此属性，可任意比例缩放
        webSettings.setSupportZoom(true);
        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);

        //不缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript has to be on, both for the bridge below and for the javascript: URLs this
        // fragment loads.
        webSettings.setJavaScriptEnabled(true);
        // Cordova's config is initialised from the activity before the first page load.
        Config.init(getActivity());
        // Exposes this fragment to page script as window.AOS. From Android 4.2 on, only methods
        // annotated @JavascriptInterface can be called through it.
        webview.addJavascriptInterface(this, "AOS");
        // Feed URL: NEW_BASE_URL, then the moments path, then the current account's user id.
        // DataRefreshEvent loads the same URL again.
        webview.loadUrl(C.NEW_BASE_URL + "trueMoments/moments/toShowMoments/" + MyApp.getInstance().getAccount().getUserid());
        view2 = view.findViewById(R.id.tmtpView);
        // Tapping outside cancels a comment. It hides the keyboard, bar and emoji panel, drops the
        // text and hides the overlay.
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                msg_box.setText("");
                view2.setVisibility(View.GONE);
            }
        });
        // Sends the typed text to the page's onload function. The target of the text comes from
        // the last comment or reply call.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view2.setVisibility(View.GONE);
                // Trimmed before checking, so text of only spaces counts as empty and shows the
                // prompt toast.
                String msg = msg_box.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.showMessage(getActivity(), "请输入内容~");
                    return;
                } else if (msg.length() > 200) {
                    ToastUtil.showMessage(getActivity(), "内容不能大于200字");
                    return;
                }
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                // The box is cleared only after msg has been captured above, so the text still
                // reaches the page.
                msg_box.setText("");

                // 转义后放入JS单引号字符串
                String escaped = escapeJs(msg);
                // Example: after comment(3,"a","b","c") and typing hi, the page receives
                // javascript:onload(3,'a','b','c','hi',1). After reply(...) the last argument is
                // 2.
                if(isCommend){
                    String js = "javascript:onload(" + index + ",'" + escapeJs(mvalue1) + "','" + escapeJs(mvalue2) + "','" + escapeJs(mvalue3) + "','" + escaped + "',1)";
                    webview.loadUrl(js);
                }else{
                    String js = "javascript:onload(" + index + ",'" + escapeJs(mvalue1) + "','" + escapeJs(mvalue2) + "','" + escapeJs(mvalue3) + "','" + escaped + "',2)";
                    webview.loadUrl(js);
                }

            }
        });

        // Toggles between the emoji panel and the soft keyboard, so at most one of the two is
        // shown by this button.
        showToolClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (emojiLinearLayout.getVisibility() == View.GONE) {

                    emojiLinearLayout.setVisibility(View.VISIBLE);

                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);

                } else {

                    // The box is made focusable and focused before showSoftInput, because the
                    // keyboard only opens for the focused view.
                    msg_box.setFocusable(true);
                    msg_box.setFocusableInTouchMode(true);
                    msg_box.requestFocus();
                    //调出键盘
                    InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(msg_box, 0);

                    emojiLinearLayout.setVisibility(View.GONE);

                }

            }
        });

        mPager = (ViewPager) view.findViewById(R.id.pager);

        // The pager adapter gets emojiListener, the pager, the emoji_tab strip and the circle
        // indicator. The trailing 2 is passed as given.
        mAdapter = new NewEmojiPagerAdapter(getChildFragmentManager(), emojiListener, mPager,
                (LinearLayout) view.findViewById(R.id.emoji_tab), (CircleIndicator) view.findViewById(R.id.circle), 2);

        mPager.setAdapter(mAdapter);

        mPager.setCurrentItem(0);

        // Applies the saved title size once text_title has been found.
        initFontScale();

    }

    /**
     * Backslashes are doubled first, so the backslashes added by later replacements are not
     * doubled again. A null input becomes the text null. Line and paragraph separators are escaped
     * because they would end a JS string literal. Example: a'b followed by a newline becomes
     * a\'b\n.
     */
    private static String escapeJs(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Called here and on FontSizeEvent, so a font change elsewhere resizes the title live.
     */
    public void initFontScale() {
        // Reads the "zt" float from the "sharedziti" preferences, defaulting to 1.0. The title
        // becomes 18 × zt sp, so a zt of 1.2 gives 21.6.
        SharedPreferences wmbPreference = getActivity().getSharedPreferences("sharedziti", Context.MODE_PRIVATE);
        float zt = wmbPreference.getFloat("zt", 1.0f);
        if (text_title != null){
            text_title.setTextSize(18 * zt);
        }
    }

    /**
     * Not a Fragment callback; the host has to forward back presses here. It returns true when the
     * WebView went back, and false so the host can handle the key itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        if (webview.canGoBack()) {
            webview.goBack();
            result = true;
        }

        return result;

    }

    /**
     * Runs the page's own load() function instead of reloading the URL, so the document stays and
     * only its script refreshes. onResume and RefreshWorkEvent both call this.
     */
    public void reload() {

        String js = "javascript:load()";
        webview.loadUrl(js);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_img:

                // A new empty list every time, so EditWorkGroupActivity always starts with no
                // preselected images.
                mSelectPaths = new ArrayList<String>();

                Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);

                intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);

                // Request 1596 has no case in onActivityResult. Its result only triggers the
                // shared clearing of mSelectPaths and imagePath.
                startActivityForResult(intent, 1596);
                break;

        }
    }

    /**
     * Cover picker. Choice 0 takes a photo (request 3023), choice 1 picks from the gallery
     * (request 3021), and any other choice does nothing. Both results go through onActivityResult
     * to the crop screen.
     */
    public void changeCover() {
        WorkGroupPhotoDialog2 workGroupPhotoDialog = new WorkGroupPhotoDialog2(getActivity(), R.style.newdialog, new WorkGroupPhotoDialog2.OnSelListener() {
            @Override
            public void sel(int index) {
                if (index == 0) {
                    Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // The empty temp file is created before the camera starts so it can write
                    // there. If creation fails, that is only logged and the camera is still
                    // launched.
                    tempImgPath = FileUtil.tempPicPath();
                    File photo = new File(tempImgPath);
                    try {
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    startActivityForResult(picIntent, 3023);
                } else if (index == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3021);
                }
            }
        });
        workGroupPhotoDialog.show();
    }

    /**
     * Opens the multi-image selector for up to 9 images, camera tile off, selection mode 1. The
     * current mSelectPaths is passed as the default selection when it is non-empty.
     */
    protected void doSelectMultiPhoto() {
        boolean showCamera = false; // 是否显示摄像头
        int maxNum = 9; // 最大照片数量
        int selectedMode = 1; // 单选还是多选
        Intent intent = new Intent(getActivity(), Multi9ImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", showCamera);
        // max select image amount
        intent.putExtra("max_select_count", maxNum);
        // select mode
        intent.putExtra("select_count_mode", selectedMode);
        // default select images (support array list)
        if (mSelectPaths != null && mSelectPaths.size() > 0) {
            intent.putExtra("default_list", mSelectPaths);
        }
        // Request 3040 has no case in onActivityResult, so only the shared clearing runs on its
        // result.
        startActivityForResult(intent, 3040);
    }

    /**
     * Same camera launch as choice 0 of changeCover. The photo lands in the new tempImgPath, and
     * the 3023 result with no data reads it from there.
     */
    protected void doTakePhoto() {
        Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        tempImgPath = FileUtil.tempPicPath();
        File photo = new File(tempImgPath);
        try {
            photo.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(picIntent, 3023);
    }

    //获取路径
    public String getPath(Uri Imageuri) {
        // Looks up the MediaStore DATA column for the URI and returns the first row's value.
        String[] imgs = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(Imageuri, imgs, null, null, null);
        // A null cursor is turned into a RuntimeException naming the URI. An empty cursor instead
        // returns null.
        if (cursor == null)
            throw new RuntimeException(String.format("Could not resolve file name for url: %s", new Object[]{Imageuri.toString()}));
        String ret = null;
        if (cursor.moveToFirst())
            ret = cursor.getString(0);
        cursor.close();
        return ret;
    }

    /**
     * Clears the selection and imagePath for every request, then handles only the camera and
     * gallery results and sends the image on to the crop screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (mSelectPaths != null && mSelectPaths.size() > 0) {

            mSelectPaths.clear();
        }

        imagePath = null;

        switch (requestCode) {
            case 3021:
            case 3023:
                // Cancelled or failed picks stop here, so no crop screen opens.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // Gallery picks and some camera apps return an intent. Without one, the camera
                // wrote straight to tempImgPath.
                if (data != null) {
                    Uri Imageuri = data.getData();
                    // With drawFlag set, the URI string is used as the path unchanged, with no
                    // prefix stripping or lookup.
                    if (data.getBooleanExtra("drawFlag", false)) {
                        imagePath = Imageuri.toString();
                    } else {
                        // A returned intent with no URI ends the handling, and no crop screen
                        // opens.
                        if (Imageuri == null) {
                            return;
                        }
                        String prefix = "file:///";
                        if (Imageuri.toString().startsWith(prefix)) {
                            imagePath = Imageuri.toString().substring(
                                    prefix.length());
                        } else {
                            // Any other URI, such as a content URI from the gallery, is resolved
                            // through MediaStore by getPath.
                            imagePath = getPath(Imageuri);
                        }

                    }

                } else {
                    // Decodes the captured file and writes it back in place as JPEG at quality
                    // 100.
                    try {
                        imagePath = tempImgPath;
                        Bitmap bmp = DisplayUtil.decodeFile(imagePath);
                        OutputStream os = new FileOutputStream(imagePath);
                        try {
                            // A failed compress sets the path to null, so no crop screen opens.
                            // The stream is still flushed and closed.
                            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                                imagePath = null;
                            }
                            os.flush();
                        } finally {
                            os.close();
                        }
                    } catch (Exception ex) {
                        // Any exception, including a null bitmap from decodeFile, drops the path,
                        // so nothing reaches the crop screen.
                        imagePath = null;
                    }
                }

                if (imagePath != null) {
                    // 进入剪切图片界面
                    Intent intent = new Intent(getActivity(), ImageCropActivity.class);
                    intent.putExtra("file", imagePath);
                    // Request 3026 has no case in the switch. The crop screen reports its result
                    // elsewhere, for example through WorkCoverEvent.
                    startActivityForResult(intent, 3026);
                }
                break;
        }
    }

    /**
     * Each resume clears the selection, then asks the page to run getRead() and load(), in that
     * order.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mSelectPaths != null && mSelectPaths.size() > 0) {

            mSelectPaths.clear();
        }

        getRead();

        reload();

    }

    /**
     * Unregisters from EventBus before destroying the Cordova plugins, so no event reaches a
     * torn-down WebView.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (webview.pluginManager != null) {
            webview.pluginManager.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RefreshWorkEvent event) {
        reload();
    }

    /**
     * Passes the new cover image path to the page's getImg function as an escaped single-quoted
     * string.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(WorkCoverEvent event) {
        final String url = event.getImagePath();
        // Posted to the WebView, so the javascript: URL is loaded from its message queue after the
        // event returns.
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("javascript:getImg('" + escapeJs(url) + "')");
            }
        });
    }

    /**
     * Called by page script on the bridge thread, so all view work is posted to view2's queue. It
     * resets the bar, stores the comment target and opens the input through mHandler.
     */
    @JavascriptInterface
    public void comment(final int in, final String value1, final String value2, final String value3) {
        view2.post(new Runnable() {
            @Override
            public void run() {
        view2.setVisibility(View.GONE);
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
        inputLinear.setVisibility(View.GONE);
        emojiLinearLayout.setVisibility(View.GONE);
        msg_box.setText("");
        // Marks the pending send as a comment, so onload later receives 1 as its last argument.
        isCommend = true;
        index = in;
        mvalue1 = value1;
        mvalue2 = value2;
        mvalue3 = value3;
        // The message code is not read. mHandler reacts the same way to 0 from comment and 1 from
        // reply.
        mHandler.sendEmptyMessage(0);
        view2.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Opens the input bar, focuses msg_box and requests the keyboard, whatever msg.what holds.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            inputLinear.setVisibility(View.VISIBLE);
            msg_box.setFocusable(true);
            msg_box.setFocusableInTouchMode(true);
            msg_box.requestFocus();
            //调出键盘
            InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(msg_box, 0);
        }
    };

    /**
     * Prefixes the page-supplied path with NEW_BASE_URL and "trueMoments/", and opens it in
     * MineWorkGroupFragment in a new activity. newsUrl does the same.
     */
    @JavascriptInterface
    public void linkUrl(String url) {
        Bundle b = new Bundle();
        b.putString("url", C.NEW_BASE_URL + "trueMoments/" + url);
        FragmentUtil.navigateToInNewActivity(getActivity(), MineWorkGroupFragment.class, "", b);
    }

    /**
     * Same launch as the add_img click, plus a slide-up transition.
     */
    @JavascriptInterface
    public void add() {
        mSelectPaths = new ArrayList<String>();
        Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
        intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
        startActivityForResult(intent, 1596);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }

    /**
     * Opens the given URL as-is in WebViewActivity, with a fixed title and a slide-left
     * transition.
     */
    @JavascriptInterface
    public void locaction(final String value1) {

        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", value1);
        intent.putExtra("title", "朋友圈");
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    /**
     * Posted to view2 so that the cover dialog is built and shown on the main thread, not the
     * bridge thread.
     */
    @JavascriptInterface
    public void headImg() {
        view2.post(new Runnable() {
            @Override
            public void run() {
                changeCover();
            }
        });
    }

    /**
     * Same flow as comment, but for a reply. The stored values go back to onload with 2 as the
     * last argument.
     */
    @JavascriptInterface
    public void reply(final int in, final String value1, final String value2, final String value3) {
        view2.post(new Runnable() {
            @Override
            public void run() {
        view2.setVisibility(View.GONE);
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
        inputLinear.setVisibility(View.GONE);
        emojiLinearLayout.setVisibility(View.GONE);
        msg_box.setText("");
        // false here selects the reply variant of the onload call in the send handler.
        isCommend = false;
        index = in;
        mvalue1 = value1;
        mvalue2 = value2;
        mvalue3 = value3;
        mHandler.sendEmptyMessage(1);
        view2.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * value1 is a JSON array of image paths and in is the start position. For example in=2 with
     * three paths opens the viewer on the third image.
     */
    @JavascriptInterface
    public void showImg(final int in, final String value1) {
        view2.post(new Runnable() {
            @Override
            public void run() {
        view2.setVisibility(View.GONE);
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
        inputLinear.setVisibility(View.GONE);
        emojiLinearLayout.setVisibility(View.GONE);
        msg_box.setText("");

        // The index travels in msg.what and the JSON text in msg.obj to imgHandler.
        Message msg = new Message();
        msg.what = in;
        msg.obj = value1;
        imgHandler.sendMessage(msg);
        // The overlay was already hidden at the top of this runnable, so it stays hidden while the
        // viewer opens.
        view2.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Parses the JSON array into a path list and opens ShowImageViewPagerActivity at the given
     * index.
     */
    Handler imgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The keyboard is requested before the viewer starts, even though the input bar was
            // hidden by showImg.
            InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(msg_box, 0);

            int index = msg.what;
            String json = (String) msg.obj;
            ArrayList<String> imgPaths = new ArrayList<String>();
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    imgPaths.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed. The viewer still opens with the paths read
                // before the error, or with none.
                e.printStackTrace();
            }
            Intent intent = new Intent(getActivity(), ShowImageViewPagerActivity.class);
            intent.putStringArrayListExtra(EXTRA_RESULT, imgPaths);
            intent.putExtra("index", index);
            startActivity(intent);

        }
    };

    /**
     * Same navigation as linkUrl: the value is a path under NEW_BASE_URL plus "trueMoments/".
     */
    @JavascriptInterface
    public void newsUrl(String value1) {

        Bundle b = new Bundle();
        b.putString("url", C.NEW_BASE_URL + "trueMoments/" + value1);
        FragmentUtil.navigateToInNewActivity(getActivity(), MineWorkGroupFragment.class, "", b);

    }

    /**
     * Handles taps in the emoji pager. A value of 0 is ignored, the delete icon trims the text
     * through Smilies.delEditText, and keys starting with "/" are inserted as text. Any other key
     * is dropped.
     */
    private EmojiListener emojiListener = new EmojiListener() {

        @Override
        public void addEmoji(Emoji emoji) {
            if (emoji.value != 0) {
                // The whole text is replaced, so the cursor is moved back to the end and the box
                // refocused.
                if (emoji.value == R.drawable.emoji_del) {
                    msg_box.setText(Smilies.delEditText(msg_box.getText()
                            .toString()));
                    Selection.setSelection(msg_box.getText(), msg_box.getText()
                            .length());
                    msg_box.requestFocus();
                } else if (emoji.key.startsWith("/")) {
                    // The key goes in at the cursor position, not at the end, so emoji can be
                    // placed mid-sentence.
                    int index = msg_box.getSelectionStart();// 获取光标所在位置
                    Editable edit = msg_box.getText();// 获取EditText的文字

                    edit.insert(index, emoji.key);

                }
            }
        }
    };

    /**
     * Asks for confirmation before deleting. The parameter mvalue2 shadows the field of the same
     * name, so del receives exactly the page's two arguments.
     */
    @JavascriptInterface
    public void delMoment(final String value1, final String mvalue2) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("标题");
        normalDialog.setMessage("是否确认删除?");
        // Confirming calls the page's del function with both arguments escaped. The call is posted
        // to the WebView so the load runs from its queue.
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl("javascript:del('" + escapeJs(value1) + "','" + escapeJs(mvalue2) + "')");
                            }
                        });
                    }
                });
        // Cancel only dismisses the dialog, and the page is not called.
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        // The page's script calls this on the bridge's thread; the dialog is shown on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                normalDialog.show();
            }
        });
    }

    /**
     * Runs the page's getRead() function. It is called on each resume and on every GetReadEvent.
     */
    public void getRead() {

        String js = "javascript:getRead()";
        webview.loadUrl(js);

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetReadEvent event) {
        // Any exception from the call is swallowed, so a failure here does not reach EventBus.
        try {
            getRead();
        } catch (Exception e) {

        }
    }

    /**
     * Photo-source buttons: button1 takes a photo (3023), button2 picks from the gallery (3021),
     * button3 only closes. Each path then dismisses popupWindow.
     */
    private class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1:
                    Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    tempImgPath = FileUtil.tempPicPath();
                    File photo = new File(tempImgPath);
                    try {
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    startActivityForResult(picIntent, 3023);
                    popupWindow.dismiss();
                    break;
                case R.id.button2:
                    Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent2, 3021);
                    popupWindow.dismiss();
                    break;
                case R.id.button3:
                    popupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Hidden at the start of a retry. The error callbacks show it again if that load also fails.
     */
    private void hideRefershBtn() {
        refershView.setVisibility(View.GONE);
    }

    private void showRefershBtn() {
        refershView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike reload(), this does a full load of the feed URL, rebuilding the page from the current
     * account's user id.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DataRefreshEvent event) {
        // The null check only skips the load when the WebView has not been found yet.
        if (webview != null) {
            webview.loadUrl(C.NEW_BASE_URL + "trueMoments/moments/toShowMoments/" + MyApp.getInstance().getAccount().getUserid());
        }
    }

    /**
     * Reapplies the saved scale to the title when the font size setting changes.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(FontSizeEvent event) {
        initFontScale();
    }

}
