/*
 * Hosts a web view that shows a work-group feed and wires it to native comment input, image
 * viewing and photo picking. The page calls the bridge object "AOS", whose methods run their view
 * work on the UI thread, store the comment or reply context and post to mHandler or imgHandler to
 * open the input bar or the image viewer. The send button returns the typed text to the page by
 * calling its onload function with that stored context. Photo capture and multi-select results
 * open EditWorkGroupActivity, and a RefreshWorkEvent from EventBus reloads the page from its
 * stored URL.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.adapter.NewEmojiPagerAdapter;
import cn.com.quarelor.ldbook.event.RefreshWorkEvent;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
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

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MineWorkGroupFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Extra key for the list of image paths, used both when reading the selector result and when
	 * launching the editor.
	 */
	public static final String EXTRA_RESULT = "select_result";
	private ImageView add_img;
	/**
	 * index and mvalue1 to mvalue3 hold the context of the last comment or reply call from the
	 * page and are passed back unchanged to onload when the text is sent.
	 */
	private int index = 0;
	// true 为发评论, false 为回复
	private boolean isCommend = true;
	private String mvalue1;
	private String mvalue2;
	private String mvalue3;
	/**
	 * Kept from the arguments so that a refresh event can load the page again from its start.
	 */
	private String url_main = "";

	NewEmojiPagerAdapter mAdapter;
	ViewPager mPager;
	Button showToolClick;
	RelativeLayout emojiLinearLayout;
	MyEditText msg_box;
	Button send;
	LinearLayout inputLinear;

	/**
	 * Root view inflated in onCreateView; onActivityCreated finds every widget inside it, so it
	 * must run after inflation.
	 */
	private View view;
	private ObservableWebView webview;

	/**
	 * Allows up to 9 images without a camera entry; a previous selection is passed as default_list
	 * so it is preselected, and the result arrives in onActivityResult under request 3040.
	 */
	protected void doSelectMultiPhoto() {
		boolean showCamera = false;
		int maxNum = 9;
		int selectedMode = 1;
		Intent intent = new Intent(getActivity(),
				Multi9ImageSelectorActivity.class);
		intent.putExtra("show_camera", showCamera);
		intent.putExtra("max_select_count", maxNum);
		intent.putExtra("select_count_mode", selectedMode);
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			intent.putExtra("default_list", mSelectPaths);
		}
		startActivityForResult(intent, 3040);
	}

	/**
	 * Set by doTakePhoto and read back when the request 3023 result arrives.
	 */
	private String tempImgPath;

	/**
	 * The target file is created empty before the camera writes to its Uri; if creation fails the
	 * error is only logged and the capture still starts.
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
		Uri photoUri = Uri.fromFile(photo);
		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(picIntent, 3023);
	}

	/**
	 * The last set of chosen images; it is cleared on every activity result and on every resume.
	 */
	private ArrayList<String> mSelectPaths;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing before the switch keeps paths from an earlier pick out of the next editor
		// launch.
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			mSelectPaths.clear();
		}
		// Checked apart from the request code, so any request that returns 2345, such as 1596 from
		// showImage, makes the page reload its data through load().
		if (resultCode == 2345) {
			reload();
		}
		Intent intent;
		switch (requestCode) {
		case 3023:
			File file = new File(tempImgPath);
			// The file was created empty, so a cancelled capture leaves it at 0 bytes and no
			// editor opens; only a file over 100 bytes counts as a photo.
			if (file.length() > 100) {
				mSelectPaths = new ArrayList<>();
				mSelectPaths.add(tempImgPath);
				intent = new Intent(getActivity(), EditWorkGroupActivity.class);
				intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
				startActivity(intent);
			}
			break;
		case 3040:
			// resultCode is not checked here, so any result that carries an intent opens the
			// editor with the returned list.
			if (data != null) {
				mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
				intent = new Intent(getActivity(), EditWorkGroupActivity.class);
				intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cloned inflater gives the views in the layout a context that also implements
		// CordovaInterface.
		LayoutInflater localinflater = inflater
				.cloneInContext(new CordovaContext(getActivity()));
		view = localinflater.inflate(R.layout.mine_fragment_workgroup, null);
		return view;
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy; while registered, onUserEvent receives
		// RefreshWorkEvent.
		EventBus.getDefault().register(this);
		emojiLinearLayout = (RelativeLayout) view.findViewById(R.id.emoji);
		inputLinear = (LinearLayout) view.findViewById(R.id.inputLinear);
		send = (Button) view.findViewById(R.id.send);
		showToolClick = (Button) view.findViewById(R.id.showToolClick);
		msg_box = (MyEditText) view.findViewById(R.id.msg_box);

		// The input bar closes and the draft is discarded only while the emoji panel is hidden, so
		// picking an emoji keeps the input open.
		msg_box.setOnFinishComposingListener(new MyEditText.OnFinishComposingListener() {

			@Override
			public void finishComposing() {
				if (emojiLinearLayout.getVisibility() == View.GONE) {
					view2.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) msg_box
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);

					inputLinear.setVisibility(View.GONE);
					emojiLinearLayout.setVisibility(View.GONE);
					msg_box.setText("");
				}
			}
		});

		add_img = (ImageView) view.findViewById(R.id.input_version);
		add_img.setOnClickListener(this);
		webview = (ObservableWebView) view.findViewById(R.id.webview);
		// Any scroll of the page closes the input bar and discards the draft text.
		webview.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {

			@Override
			public void onScroll(int l, int t) {
				view2.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) msg_box
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);

				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");
			}
		});
		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// JavaScript must be on for both the AOS bridge and the javascript: URLs sent by the send
		// button and reload.
		webSettings.setJavaScriptEnabled(true);
		Config.init(getActivity());
		// The page calls these methods off the UI thread, so each method that touches views posts
		// its work to view2.
		class JSObject {
			@JavascriptInterface
			public void comment(final int index, final String value1, final String value2,
					final String value3) {
				// Closes any open input first, then records the context with isCommend true, asks
				// mHandler to show the input bar and shows view2 as an overlay that closes it on
				// tap.
				view2.post(new Runnable() {
					@Override
					public void run() {
				view2.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) msg_box.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); // 强制隐藏键盘
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");
				isCommend = true;

				MineWorkGroupFragment.this.index = index;
				mvalue1 = value1;
				mvalue2 = value2;
				mvalue3 = value3;
				mHandler.sendEmptyMessage(0);
				view2.setVisibility(View.VISIBLE);
					}
				});
			}

			@JavascriptInterface
			public void showImage() {
				// Opens the editor with an empty list; when it returns, only a resultCode of 2345
				// has an effect, since 1596 has no case in the switch.
				mSelectPaths = new ArrayList<>();
				Intent intent = new Intent(getActivity(),
						EditWorkGroupActivity.class);
				intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
				startActivityForResult(intent, 1596);
			}

			@JavascriptInterface
			public void showMyImg(final int index, final String value1) {
				view2.post(new Runnable() {
					@Override
					public void run() {
				view2.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) msg_box.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), index); // 强制隐藏键盘
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");

				// what is 0 here, so the viewer starts at the first image whatever index the page
				// passed.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = value1;
				imgHandler.sendMessage(msg);
				view2.setVisibility(View.GONE);
					}
				});
			}

			@JavascriptInterface
			public void reply(final int index, final String value1, final String value2,
					final String value3) {
				view2.post(new Runnable() {
					@Override
					public void run() {
				view2.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) msg_box.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); // 强制隐藏键盘
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");
				isCommend = false;

				MineWorkGroupFragment.this.index = index;
				mvalue1 = value1;
				mvalue2 = value2;
				mvalue3 = value3;

				// mHandler ignores what, so comment and reply differ only through isCommend.
				mHandler.sendEmptyMessage(1);
				view2.setVisibility(View.VISIBLE);
					}
				});
			}

			@JavascriptInterface
			public void showImg(final int index, final String value1) {
				view2.post(new Runnable() {
					@Override
					public void run() {
				view2.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) msg_box.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); // 强制隐藏键盘
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");

				Message msg = new Message();
				// imgHandler reads what as the position the viewer opens at.
				msg.what = index;
				msg.obj = value1;
				imgHandler.sendMessage(msg);
				view2.setVisibility(View.GONE);
					}
				});
			}

			@JavascriptInterface
			public void onloadMyImg(final int index, final String value1) {
				view2.post(new Runnable() {
					@Override
					public void run() {
				view2.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) msg_box.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); // 强制隐藏键盘
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");

				Message msg = new Message();
				msg.what = index;
				msg.obj = value1;
				imgHandler.sendMessage(msg);
				view2.setVisibility(View.GONE);
					}
				});
			}

			@JavascriptInterface
			public void detaillinkUrl(String value1) {
				// Opens WorkGroupDetailFragment in a new activity with a URL made from
				// C.NEW_BASE_URL, "trueMoments/" and the page's value.
				Bundle b = new Bundle();
				b.putString("url", C.NEW_BASE_URL + "trueMoments/"
						+ value1);
				FragmentUtil.navigateToInNewActivity(getActivity(),
						WorkGroupDetailFragment.class, "", b);
			}
		}
		// Exposed to page scripts as window.AOS; it is added before loadUrl so the first load of
		// the page can already use it.
		webview.addJavascriptInterface(new JSObject(), "AOS");
		// The fragment needs arguments that contain "url"; without arguments getArguments returns
		// null and this line throws.
		url_main = getArguments().getString("url");
		webview.loadUrl(getArguments().getString("url"));
		view2 = view.findViewById(R.id.tmtpView);
		// Tapping the overlay closes the keyboard, the input bar and the emoji panel and discards
		// the draft.
		view2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) msg_box.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); // 强制隐藏键盘
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");
				view2.setVisibility(View.GONE);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view2.setVisibility(View.GONE);
				// Trimmed text must be non-empty and at most 200 characters; for example, 201
				// characters only shows a toast and leaves the text in the box.
				String value = msg_box.getText().toString().trim();
				if (TextUtils.isEmpty(value)) {
					ToastUtil.showMessage(getActivity(), "请输入内容~");
				} else if (value.length() > 200) {
					ToastUtil.showMessage(getActivity(), "内容不能大于200字");
				} else {
					InputMethodManager imm = (InputMethodManager) msg_box.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); // 强制隐藏键盘
					inputLinear.setVisibility(View.GONE);
					emojiLinearLayout.setVisibility(View.GONE);
					msg_box.setText("");

					// 转义输入内容，避免破坏 JS 字符串字面量
					String escaped = escapeJsString(value);
					// The stored context values go through the same escaping, since they are
					// placed inside quoted JavaScript literals too.
					String v1 = escapeJsString(mvalue1);
					String v2 = escapeJsString(mvalue2);
					String v3 = escapeJsString(mvalue3);
					// The last argument is 1 for a comment and 2 for a reply; for example, index
					// 3, values a, b, c and text hi give javascript:onload(3,'a','b','c','hi',1).
					if (isCommend) {
						String js = "javascript:onload(" + index + ",'"
								+ v1 + "','" + v2 + "','" + v3
								+ "','" + escaped + "',1)";
						MineWorkGroupFragment.this.webview.loadUrl(js);
					} else {
						String js = "javascript:onload(" + index + ",'"
								+ v1 + "','" + v2 + "','" + v3
								+ "','" + escaped + "',2)";
						MineWorkGroupFragment.this.webview.loadUrl(js);
					}
				}
			}
		});
		showToolClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between the emoji panel and the keyboard, so only one of them is shown
				// at a time.
				if (emojiLinearLayout.getVisibility() == View.GONE) {
					emojiLinearLayout.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) msg_box.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0); // 强制隐藏键盘
				} else {
					msg_box.setFocusable(true);
					msg_box.setFocusableInTouchMode(true);
					msg_box.requestFocus();
					InputMethodManager im = (InputMethodManager) msg_box.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);// 取得软件盘管理者
					im.showSoftInput(msg_box, 0);
					emojiLinearLayout.setVisibility(View.GONE);
				}
			}
		});
		// 表情选取部分初始化
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mAdapter = new NewEmojiPagerAdapter(getChildFragmentManager(),
				emojiListener, mPager,
				(LinearLayout) view.findViewById(R.id.emoji_tab),
				(CircleIndicator) view.findViewById(R.id.circle),
				2);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
	}

	// 表情选取监听器
	private EmojiListener emojiListener = new EmojiListener() {
		@Override
		public void addEmoji(final Emoji emoji) {
			// A value of 0 is ignored, and the delete emoji removes text through
			// Smilies.delEditText then moves the cursor to the end; any other key is inserted at
			// the cursor only if it starts with "/".
			if (emoji.value == 0) {
				return;
			}
			if (emoji.value == R.drawable.emoji_del) {
				msg_box.setText(Smilies.delEditText(msg_box.getText()
						.toString()));
				Selection.setSelection(msg_box.getText(), msg_box.getText()
						.length());
				msg_box.requestFocus();
			} else {
				if (emoji.key.startsWith("/")) {
					int index = msg_box.getSelectionStart();// 获取光标所在位置
					Editable edit = msg_box.getText();
					edit.insert(index, emoji.key);
				}
			}
		}
	};
	private View view2;

	/**
	 * Created on the main thread, so it shows the input bar and the keyboard on that thread
	 * whatever message arrives.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			inputLinear.setVisibility(View.VISIBLE);
			msg_box.setFocusable(true);
			msg_box.setFocusableInTouchMode(true);
			msg_box.requestFocus();
			InputMethodManager im = (InputMethodManager) msg_box.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);// 取得软件盘管理者
			im.showSoftInput(msg_box, 0);
		}
	};

	/**
	 * Parses msg.obj as a JSON array of strings; on malformed JSON the error is only printed and
	 * the viewer still opens with the strings parsed before the error.
	 */
	Handler imgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			InputMethodManager im = (InputMethodManager) msg_box.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);// 取得软件盘管理者
			im.showSoftInput(msg_box, 0);
			int index = msg.what;
			String obj = (String) msg.obj;
			ArrayList<String> imgList = new ArrayList<>();
			try {
				JSONArray json = new JSONArray(obj);
				for (int i = 0; i < json.length(); i++) {
					imgList.add(json.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(getActivity(),
					ShowImageViewPagerActivity.class);
			intent.putStringArrayListExtra("select_result", imgList);
			intent.putExtra("index", index);
			startActivity(intent);
		}
	};

	/**
	 * Fragment does not call this; the host activity must forward back keys to it, and true means
	 * the web view went back a page.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return false;
	}

	/**
	 * Calls the page's own load() function instead of reloading the URL, so the current page stays
	 * loaded.
	 */
	public void reload() {
		String js = "javascript:load()";
		webview.loadUrl(js);
	}

	/**
	 * Backslashes are escaped first so that the backslashes added by later replacements are not
	 * doubled; for example it's becomes it\'s, and U+2028 and U+2029 are escaped because they end
	 * a line in JavaScript source; String.valueOf turns null into the text "null".
	 */
	private static String escapeJsString(String s) {
		return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * 供 Cordova 使用的上下文
	 */
	private class CordovaContext extends ContextWrapper implements
			CordovaInterface {
		/**
		 * Wraps the fragment's activity for Cordova; result forwarding and messages do nothing
		 * here, so plugins get no activity results through this context.
		 */
		Activity act;
		protected ExecutorService threadPool = Executors
				.newCachedThreadPool();

		public CordovaContext(Activity act) {
			super(act);
			this.act = act;
		}

		@Override
		public void startActivityForResult(CordovaPlugin plugin, Intent intent,
				int i) {
		}

		@Override
		public Activity getActivity() {
			return act;
		}

		@Override
		public Object onMessage(String s, Object o) {
			return null;
		}

		@Override
		public void setActivityResultCallback(CordovaPlugin plugin) {
		}

		@Override
		public ExecutorService getThreadPool() {
			return threadPool;
		}

	}

	/**
	 * Plugins are destroyed only when the web view has a plugin manager.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (webview.pluginManager != null) {
			webview.pluginManager.onDestroy();
		}

	}

	@Override
	public void onClick(View v) {
		// Only the input_version image is handled, and tapping it closes the host activity.
		switch (v.getId()) {
		case R.id.input_version:
			MineWorkGroupFragment.this.getActivity().finish();
			break;
		}
	}

	/**
	 * Delivered on the main thread; the null check covers an event that arrives before
	 * onActivityCreated has found the web view.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(RefreshWorkEvent event) {
		if (webview != null) {
			webview.loadUrl(url_main);
		}
	}

	/**
	 * Clearing here means a return from the editor starts the next pick with nothing preselected.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			mSelectPaths.clear();
		}
	}
}
