/*
 * Shows a web page inside an ObservableWebView and pairs it with a native comment bar and an emoji
 * pager; the fragment registers itself with the page's JavaScript under the name "AOS". The page
 * calls comment or reply to open the bar. Those calls store a position index and three values, and
 * Send passes them, the typed text and a 1 or 2 flag back to the page's onload function. showImg
 * opens an image viewer. headImg opens a popup to take or pick a picture; its path goes through
 * onActivityResult to a crop activity, and the cropped result reaches the page's getImg. Bridge
 * calls arrive off the main thread, so UI work from them is posted to the web view or the
 * activity. The bridge calls and the native listeners share the fields index, mvalue1 to mvalue3,
 * isCommend, tempImgPath and popupWindow.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.quarelor.ldbook.adapter.NewEmojiPagerAdapter;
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
import cn.com.quarelor.ldbook.widgets.MyEditText;
import cn.com.quarelor.ldbook.widgets.ObservableWebView;
import cn.com.quarelor.ldbook.workgroup.EditWorkGroupActivity;
import cn.com.quarelor.ldbook.workgroup.ShowImageViewPagerActivity;
import cn.com.quarelor.ntrsj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WorkGroupDetailFragment extends Fragment {

    /**
     * Emoji panel. Its GONE or VISIBLE state decides what the emoji button toggles to and whether
     * finishing composition closes the comment bar.
     */
    RelativeLayout emojiLinearLayout;
    LinearLayout inputLinear;
    /**
     * index and mvalue1 to mvalue3 hold the arguments of the latest comment or reply call from the
     * page, and Send reads them back. Until the page makes one of those calls they stay 0 and
     * null, and a null value reaches the page as the quoted string 'null'.
     */
    private int index = 0;
    private String mvalue1;
    private String mvalue2;
    private String mvalue3;
    /**
     * Set to true by comment and false by reply, and it picks the last onload argument, 1 or 2.
     */
    private boolean isCommend = true;
    private ObservableWebView webview;
    private View view;
    /**
     * The tmtpView overlay, shown while the comment bar is open; tapping it closes the bar and
     * discards the draft.
     */
    private View view2;
    /**
     * File the camera is told to write into; it is read back in onActivityResult when the camera
     * returns no data Intent.
     */
    private String tempImgPath;

    private PopupWindow popupWindow;
    private View popupWindowView;
    Button send;
    Button showToolClick;
    ViewPager mPager;
    MyEditText msg_box;
    NewEmojiPagerAdapter mAdapter;


    /**
     * Opens the comment bar and raises the soft keyboard; it ignores the message, so what 0 from
     * comment and what 1 from reply act the same. A message is used so this runs after the
     * runnable that queued it has hidden everything, in a later pass of the looper this Handler
     * was bound to at construction.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            inputLinear.setVisibility(View.VISIBLE);
            msg_box.setFocusable(true);
            msg_box.setFocusableInTouchMode(true);
            msg_box.requestFocus();
            InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(msg_box, 0);
        }
    };
    /**
     * Opens the image viewer: msg.what is the start index and msg.obj a JSON array of path
     * strings. For example, what 1 with ["a.jpg","b.jpg"] gives a two-path list opened at index 1.
     * On a JSONException the trace is printed and the viewer still opens with whatever paths were
     * parsed before the failure, which may be none.
     */
    Handler imgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
                e.printStackTrace();
            }
            Intent intent = new Intent(getActivity(), ShowImageViewPagerActivity.class);
            intent.putStringArrayListExtra(EXTRA_RESULT, imgPaths);
            intent.putExtra("index", index);
            startActivity(intent);
        }
    };

    /**
     * Receives emoji picks from the pager. Value 0 is ignored. The delete key removes text through
     * Smilies.delEditText and moves the cursor to the end. Keys starting with "/" are inserted at
     * the cursor, and any other key is ignored.
     */
    private EmojiListener emojiListener = new EmojiListener() {
        @Override
        public void addEmoji(Emoji emoji) {
            if (emoji.value != 0) {
                if (emoji.value == R.drawable.emoji_del) {
                    msg_box.setText(Smilies.delEditText(msg_box.getText().toString()));
                    Selection.setSelection(msg_box.getText(), msg_box.getText().length());
                    msg_box.requestFocus();
                } else if (emoji.key.startsWith("/")) {
                    int index = msg_box.getSelectionStart();
                    Editable editable = msg_box.getText();
                    editable.insert(index, emoji.key);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater is cloned with a CordovaContext, so the views in the layout, including the
        // web view, get a context that implements CordovaInterface.
        LayoutInflater _inflater = inflater.cloneInContext(new CordovaContext(getActivity()));
        // With a null parent no layout params from the container are applied; the fragment manager
        // attaches the returned view itself.
        view = _inflater.inflate(R.layout.detail_workgroup, null);
        return view;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.emojiLinearLayout = (RelativeLayout) view.findViewById(R.id.emoji);
        this.inputLinear = (LinearLayout) view.findViewById(R.id.inputLinear);
        this.send = (Button) view.findViewById(R.id.send);
        this.showToolClick = (Button) view.findViewById(R.id.showToolClick);
        this.msg_box = (MyEditText) view.findViewById(R.id.msg_box);
        // Closing on composition end happens only while the emoji panel is hidden, so composing
        // text while picking emoji keeps the bar open.
        msg_box.setOnFinishComposingListener(new MyEditText.OnFinishComposingListener() {
            @Override
            public void finishComposing() {
                if (emojiLinearLayout.getVisibility() == View.GONE) {
                    view2.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                    inputLinear.setVisibility(View.GONE);
                    emojiLinearLayout.setVisibility(View.GONE);
                    msg_box.setText("");
                }
            }
        });
        this.webview = (ObservableWebView) view.findViewById(R.id.webview);
        // Any scroll of the page closes the bar and throws away the unsent text.
        webview.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int dx, int dy) {
                view2.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                msg_box.setText("");
            }
        });
        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);// 设置默认放大缩小密度
        webSettings.setSupportZoom(true);
        // 设置此属性，可任意比例缩放。大视图模式
        webSettings.setUseWideViewPort(true);
        // 和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setLoadWithOverviewMode(true);
        // 不加载缓存内容
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // Cordova configuration is set up before the page starts loading.
        Config.init(getActivity());
        // The page reaches the @JavascriptInterface methods below as AOS.comment, AOS.reply,
        // AOS.showImg and so on.
        webview.addJavascriptInterface(this, "AOS");
        webview.loadUrl(getArguments().getString("url"));
        // Overlay tap: hides the keyboard, bar and emoji panel, clears the draft, then hides
        // itself.
        view2 = view.findViewById(R.id.tmtpView);
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                msg_box.setText("");
                view2.setVisibility(View.GONE);
            }
        });
        //发送按钮
        this.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view2.setVisibility(View.GONE);
                String content = msg_box.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showMessage(getActivity(), "请输入内容~");
                } else if (content.length() > 200) {
                    ToastUtil.showMessage(getActivity(), "内容不能大于200字");
                } else {
                    InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                    inputLinear.setVisibility(View.GONE);
                    emojiLinearLayout.setVisibility(View.GONE);
                    msg_box.setText("");
                    String js;
                    // The two branches differ only in the final argument: 1 after comment and 2
                    // after reply.
                    if (isCommend) {
                        js = "javascript:onload(" + index + ",'" + escapeJs(mvalue1) + "','" + escapeJs(mvalue2) + "','" + escapeJs(mvalue3) + "','" + escapeJs(content) + "',1)";
                        webview.loadUrl(js);
                    } else {
                        js = "javascript:onload(" + index + ",'" + escapeJs(mvalue1) + "','" + escapeJs(mvalue2) + "','" + escapeJs(mvalue3) + "','" + escapeJs(content) + "',2)";
                        webview.loadUrl(js);
                    }
                }
            }
        });
        //显示表情
        showToolClick.setOnClickListener(new View.OnClickListener() {
            // Toggles between the emoji panel and the keyboard, so only one of them shows at a
            // time.
            @Override
            public void onClick(View view) {
                if (emojiLinearLayout.getVisibility() == View.GONE) {
                    emojiLinearLayout.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                } else {// 获取焦点
                    msg_box.setFocusable(true);
                    msg_box.setFocusableInTouchMode(true);
                    msg_box.requestFocus();
                    InputMethodManager im = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(msg_box, 0);
                    emojiLinearLayout.setVisibility(View.GONE);
                }
            }
        });
        //选择表情
        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter uses the child fragment manager, and the pages it builds report picks
        // through emojiListener.
        mAdapter = new NewEmojiPagerAdapter(getChildFragmentManager(), emojiListener, mPager, (LinearLayout) view.findViewById(R.id.emoji_tab), (CircleIndicator) view.findViewById(R.id.circle), 2);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
    }

    // 转义文本，使其可放入单引号包围的JavaScript字符串
    private static String escapeJs(String text) {
        if (text == null) {
            return "null";
        }
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 捕捉返回事件按钮
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the web view had history to go back into, which tells the caller
        // the key press was used by the page.
        boolean _result = false;
        if (webview.canGoBack()) {
            webview.goBack();
            _result = true;
        } else
            _result = false;
        return _result;
    }

    //刷新页面
    public void reload() {
        // Asks the page to run its own load() function; onActivityResult calls this whenever the
        // result code is 2345, whatever the request was.
        String js = "javascript:load()";
        webview.loadUrl(js);
    }
    //修改封面
    public void changeCover() {
        // Builds a full-screen popup where button1 starts the camera, button2 the gallery and
        // button3 cancels; button4 is hidden and text1 shown.
        popupWindowView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pick_window, null);
        // 设置popup的窗口的大小
        popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        // 点击其他地方消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        popupWindowView.findViewById(R.id.button1).setOnClickListener(
                new ButtonOnClickListener());
        popupWindowView.findViewById(R.id.button2).setOnClickListener(
                new ButtonOnClickListener());
        popupWindowView.findViewById(R.id.button3).setOnClickListener(
                new ButtonOnClickListener());
        popupWindowView.findViewById(R.id.button4).setVisibility(View.GONE);
        popupWindowView.findViewById(R.id.text1).setVisibility(View.VISIBLE);
        popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Reads the MediaStore DATA column for the Uri. It returns null when the cursor has no rows
     * and throws a RuntimeException when the query gives no cursor at all.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null,
                null);
        if (cursor != null) {
            String ret = null;
            if (cursor.moveToFirst()) {
                ret = cursor.getString(0);
            }
            cursor.close();
            return ret;
        }
        throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));
    }

    /**
     * Path of the picture being handled; it is reset on each result, so a failed branch leaves it
     * null and skips cropping.
     */
    private String imagePath;

    //相片处理结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSelectPaths != null && mSelectPaths.size() > 0) {
            mSelectPaths.clear();
        }
        if (resultCode == 2345) {
            reload();
        }
        imagePath = null;
        switch (requestCode) {
            case GET_IMAGE:
            case CAMERA:
                if (data != null) {
                    final Uri uri = data.getData();
                    if (data.getBooleanExtra("drawFlag", false)) {
                        imagePath = uri.toString();
                    } else {
                        String start = "file:///";
                        if (uri == null) {
                            // With no Uri, break leaves the switch and no crop is started.
                            break;
                        }
                        if (uri.toString().startsWith(start)) {
                            imagePath = uri.toString().substring(start.length());
                        } else {
                            imagePath = getPath(uri);
                        }
                    }
                } else {
                    // The camera wrote to tempImgPath through EXTRA_OUTPUT, so the file is decoded
                    // and rewritten in place as JPEG at quality 100. Any exception nulls the path,
                    // and the crop is skipped.
                    try {
                        imagePath = tempImgPath;
                        Bitmap bitmap = DisplayUtil.decodeFile(imagePath);
                        OutputStream os = new FileOutputStream(imagePath);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                            os.flush();
                        } finally {
                            os.close();
                        }
                    } catch (Exception e) {
                        imagePath = null;
                    }
                }
                if (imagePath != null) {
                    // The crop activity gets the path as "file", and its result comes back under
                    // IMAGE_CROP.
                    Intent intent = new Intent(getActivity(), ImageCropActivity.class);
                    intent.putExtra("file", imagePath);
                    startActivityForResult(intent, IMAGE_CROP);
                }
                break;
            case IMAGE_CROP:
                // The crop result ignores resultCode and data; it reads backUrl from
                // LOGIN_PREFERENCE, defaulting to an empty string, and hands it to the page's
                // getImg.
                SharedPreferences sp = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                String url = sp.getString("backUrl", "");
                String js1 = "javascript:getImg('" + escapeJs(url) + "')";
                webview.loadUrl(js1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empties the path list each time the fragment resumes, as onActivityResult also does.
        if (mSelectPaths != null && mSelectPaths.size() > 0) {
            mSelectPaths.clear();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Cordova plugins are torn down before the web view is cleared and destroyed.
        if (webview.pluginManager != null) {
            webview.pluginManager.onDestroy();
        }
        webview.clearHistory();
        webview.clearMatches();
        webview.destroy();
    }

    /**
     * One class serves all three popup buttons and dispatches on the view id, and each branch
     * dismisses the popup.
     */
    private class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1:
                    Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // An empty file is created first so that Uri.fromFile points at a real file.
                    // If creating it fails, the error is logged and the camera still starts.
                    tempImgPath = FileUtil.tempPicPath();
                    File photo = new File(tempImgPath);
                    try {
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    // The photo comes back to onActivityResult under CAMERA, usually with no data
                    // Intent because EXTRA_OUTPUT was given.
                    startActivityForResult(picIntent, CAMERA);
                    popupWindow.dismiss();
                    break;
                case R.id.button2:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, GET_IMAGE);
                    popupWindow.dismiss();
                    break;
                case R.id.button3:
                    popupWindow.dismiss();
                    break;

            }
        }

    }

    /**
     * Gives the inflated views a CordovaInterface backed by the activity. startActivityForResult
     * and setActivityResultCallback do nothing and onMessage returns null, so plugins get no
     * activity results through it.
     */
    private class CordovaContext extends ContextWrapper implements CordovaInterface {

        Activity activity;

        public CordovaContext(Activity act) {
            super(act);
            activity = act;
        }

        public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int i) {
        }

        public void setActivityResultCallback(CordovaPlugin plugin) {
        }

        public Activity getActivity() {
            return activity;
        }

        /**
         * Each wrapper owns its own cached pool, which makes threads as tasks need them and reuses
         * idle ones.
         */
        protected ExecutorService threadPool = Executors.newCachedThreadPool();

        public Object onMessage(String id, Object data) {
            return null;
        }

        public ExecutorService getThreadPool() {
            return threadPool;
        }
    }

    @JavascriptInterface
    public void comment(final int in, final String value1, final String value2, final String value3) {
        webview.post(new Runnable() {
            @Override
            public void run() {
                view2.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                msg_box.setText("");
                isCommend = true;
                index = in;
                mvalue1 = value1;
                mvalue2 = value2;
                mvalue3 = value3;
                mHandler.sendEmptyMessage(0);
                view2.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void linkUrl(String url) {
        Bundle b = new Bundle();
        b.putString("url", C.NEW_BASE_URL + "trueMoments/" + url);
        FragmentUtil.navigateToInNewActivity(getActivity(),
                MineWorkGroupFragment.class, "", b);
    }

    @JavascriptInterface
    public void add() {
        mSelectPaths = new ArrayList<String>();
        Intent intent = new Intent(getActivity(), EditWorkGroupActivity.class);
        intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
        startActivityForResult(intent, REQUEST_IMAGE);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @JavascriptInterface
    public void headImg() {
        webview.post(new Runnable() {
            @Override
            public void run() {
                changeCover();
            }
        });
    }

    @JavascriptInterface
    public void reply(final int in, final String value1, final String value2, final String value3) {
        webview.post(new Runnable() {
            @Override
            public void run() {
                view2.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                msg_box.setText("");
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

    @JavascriptInterface
    public void showImg(final int in, final String value1) {
        webview.post(new Runnable() {
            @Override
            public void run() {
                view2.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) msg_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
                inputLinear.setVisibility(View.GONE);
                emojiLinearLayout.setVisibility(View.GONE);
                msg_box.setText("");
                Message msg1 = new Message();
                msg1.what = in;
                msg1.obj = value1;
                imgHandler.sendMessage(msg1);
                view2.setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public void newsUrl(String value1) {
        Bundle b = new Bundle();
        b.putString("url", C.NEW_BASE_URL + "trueMoments/" + value1);
        FragmentUtil.navigateToInNewActivity(getActivity(),
                MineWorkGroupFragment.class, "", b);
    }

    @JavascriptInterface
    public void delMoment(final String value1, final String mvalue2) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("标题");
        normalDialog.setMessage("是否确认删除?");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadUrl("javascript:del('" + escapeJs(value1) + "','" + escapeJs(mvalue2) + "')");
                                getActivity().finish();
                            }
                        });
                    }
                });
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
     * Intent extra key for path lists, used for both the image viewer and the edit activity.
     */
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_IMAGE = 1596;
    private ArrayList<String> mSelectPaths;
    /**
     * Request codes that onActivityResult matches to tell gallery, camera and crop results apart.
     */
    private static final int GET_IMAGE = 3021;
    private static final int CAMERA = 3023;
    private static final int IMAGE_CROP = 3026;
}
