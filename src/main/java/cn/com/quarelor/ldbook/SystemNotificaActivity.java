/*
 * Shows a paged list of system notifications for the current user and lets the user open, search
 * and delete them. Each request is built by SendRequest and sent through PushSDK on the app
 * executor. It first shows a progress dialog and posts a 15-second timeout runnable. Replies come
 * back as EventBus events on the main thread. Their handlers cancel the timeout, parse each
 * message's JSON into a SystemPojo with a TaskModel, and fill the shared list that the adapter
 * displays. Tapping an item marks it read and routes it, by server URL and model type, to a notice
 * or mail detail, a web page, a popup or an HTTP fetch.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.SystemNotificaAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.event.ClearnSystemEvent;
import cn.com.quarelor.ldbook.event.DeleteSystemEvent;
import cn.com.quarelor.ldbook.event.IsReadEvent;
import cn.com.quarelor.ldbook.event.SystemEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaEvent;
import cn.com.quarelor.ldbook.event.SystemSeachEvent;
import cn.com.quarelor.ldbook.event.WorkBoxEvent;
import cn.com.quarelor.ldbook.model.SystemPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.fragment.MailDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotificaActivity extends BaseActivity implements OnClickListener {

	private DownLoadMoreListView system_listview;
	private SystemNotificaAdapter adapter;
	private Handler mHandler;
	/**
	 * The adapter is built on this same list instance, so every handler changes it in place and
	 * then calls notifyDataSetChanged. Replacing the reference would leave the adapter showing the
	 * old list.
	 */
	private List<SystemPojo> list = new ArrayList<SystemPojo>();
	/**
	 * Stays false until the first list or search reply arrives, and is never reset. It decides
	 * which toast an empty reply shows: no_system_info the first time, no_more_info afterwards.
	 */
	private boolean isFirst;
	/** Set while the list shows search matches; load-more is skipped then. */
	private boolean searching;
	/**
	 * Overwritten with the total message count carried by each list or search reply.
	 */
	private int totalnum = 0;
	/** 生日祝福相关 */
	public View birthdayWindow;
	/**
	 * popupWindow1 is rebuilt on every birthday tap. popupWindow2 is created on the first
	 * notification popup and reused after that, with its views refilled each time.
	 */
	private PopupWindow popupWindow1, popupWindow2;
	private Button btn_left, btn_more;
	private TextView title;
	private LinearLayout rootView;
	/** 通知弹出框 */
	public View popupWindowNotify;
	/** 弹出框处理 */
	private Runnable mgetrunnable = new Runnable() {
		public void run() {
			if (getActivity() != null) {
				if (popupWindow1 != null) {

					popupWindow1.showAtLocation(
							(View) birthdayWindow.findViewById(R.id.birthday_bg),
							Gravity.CENTER, 0, 0);
				}
			}
		}
	};
	/**
	 * 0 is normal mode and 1 is edit mode. The right button toggles it, ClearnSystemEvent resets
	 * it to 0, and item taps toggle check flags instead of opening items while it is nonzero.
	 */
	private int cancel = 0;
	/** 批量删除布局 */
	private RelativeLayout delete_rela;
	/** 批量删除 */
	private TextView delete_btn;
	EditText cit_search;

	ImageView cit_search_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before initview looks up any widgets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_list);
		// Registration happens before the first request so the reply event has a subscriber when
		// it is posted. onDestroy unregisters to match.
		EventBus.getDefault().register(this);
		mHandler = new Handler();
		initview();
		// Passing 0 asks for the newest page and also clears the searching flag.
		getSystemList(0);
	}

	private void initview() {
		getLeft();
		getBarTitle();
		getRight();

		delete_rela = (RelativeLayout) findViewById(R.id.delete_relative);
		delete_btn = (TextView) findViewById(R.id.delete_btn);
		delete_btn.setOnClickListener(this);
		system_listview = (DownLoadMoreListView) findViewById(R.id.system_listview);
		// The adapter shares the list field, so later event handlers only need
		// notifyDataSetChanged.
		adapter = new SystemNotificaAdapter(this, list);
		system_listview.setOnLoadMoreListener(loadListener);
		system_listview.setAdapter(adapter);
		system_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap only flips the item's check flag. ClearnSystemDialog later
				// collects the checked items for batch deletion.
				if (cancel != 0) {
					SystemPojo systemPojo = (SystemPojo) parent
							.getItemAtPosition(position);
					if (systemPojo.isCheck()) {
						systemPojo.setCheck(false);
					} else {
						systemPojo.setCheck(true);
					}
					adapter.notifyDataSetChanged();
				} else
					dealData(position);
			}
		});
		system_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A long press asks to confirm and then deletes the one message with this
						// ID. The list is indexed directly by the tapped position.
						ClearnOneDialog(list.get(position).getSzMsgID());
						return true;
					}
				});
		if (Constant.getValue("THEME", 0) == 1) {
		}
		cit_search_delete = (ImageView) findViewById(R.id.cit_search_delete);
		cit_search_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the box drops any search results and reloads from the first page.
				// getSystemList(0) also resets the searching flag so load-more works again.
				cit_search.setText("");
				list.clear();
				getSystemList(0);
			}
		});
		// The clear listener above reads cit_search only when it is clicked, and by then this
		// assignment has run.
		cit_search = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		cit_search.setHint("搜索");
		cit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// event is null for plain IME actions, so the key code is only read when an event
				// exists. Both the keyboard search action and a hardware Enter start a search, and
				// an empty trimmed string is still sent.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String ct_key = cit_search.getText().toString().trim();
					getSystemSearchList(ct_key);
					return true;
				}
				return false;
			}
		});
	}

	public void getSystemSearchList(final String searchTx) {
		// Set before the request so load-more is blocked while results are pending. The
		// SystemSeachEvent handler replaces the list with the matches.
		searching = true;
		runOnUiThread(new Runnable() {
			public void run() {
				showProgressDialog(R.string.geting_request_tip);
			}
		});
		// If no reply arrives within 15 s, the timeout runnable hides the dialog and shows a retry
		// toast. Reply handlers call removeCallbacks, which drops every pending post of this
		// runnable, including those left by earlier requests.
		mHandler.postDelayed(setadmingrouptimeOut, 15000);
		// Building and sending the request run on the executor, so the UI thread does no network
		// work here.
		MyApp.getInstance().getExcutorService().submit(new Runnable() {
			@Override
			public void run() {
				byte[] param = SendRequest.GetSystemNotifyMatchMsg(MyApp
						.getInstance().getAccount().getUserid(), searchTx);
				PushSDK.getInstance().sendData(SystemNotificaActivity.this,
						param);
			}
		});
	}

	private void dealData(int position) {
		// The item comes from the adapter, which wraps the same list, so a change to modelSystem
		// is seen when the list is redrawn.
		SystemPojo modelSystem = adapter.getItem(position);
		TaskModel model = modelSystem.getModel();
		// Opening an item with read state 1 sets it to 0 locally at once. It posts IsReadEvent
		// with type 1 and reports the message as opened to the server, passing the message ID
		// twice along with the model type.
		if (modelSystem.getiReadState() == 1) {
			modelSystem.setiReadState(0);
			IsReadEvent event = new IsReadEvent();
			event.type = 1;
			EventBus.getDefault().post(event);
			byte[] param = SendRequest.SetSystemNoticeHasOpen(
					modelSystem.szMsgID, MyApp.getInstance().getAccount()
							.getUserid(), modelSystem.szMsgID, model.getType());
			PushSDK.getInstance().sendData(SystemNotificaActivity.this, param);
		}
		// Redraws the list right away so the changed read state shows before navigation starts.
		adapter.notifyDataSetChanged();
		// Routing depends on the configured function URL. When it contains "trueOA", type 2 opens
		// a notice detail and type 1 opens a web page or a mail detail. Any other type opens a
		// mail detail if a messageId exists, or otherwise fetches the task over HTTP.
		if (Constant.FUNCTION_URL().contains("trueOA")) {
			if (model.getType() == 2) {
				NotifyModel notifyModel = new NotifyModel();
				notifyModel.setTitle(model.getTitle());
				notifyModel.setNid(model.getProcessId());
				notifyModel.setTime(model.getTime());
				notifyModel.setAuthor(model.getPostName());
				Bundle bundle = new Bundle();
				bundle.putBoolean("isIm", true);
				bundle.putString("murl", modelSystem.getAction());
				bundle.putSerializable("model", notifyModel);
				FragmentUtil.navigateToInWebviewActivity(this,
						NotifyDetailFragment.class, bundle);
			} else if (model.getType() == 1) {
				// A non-empty action URL opens in WebActivity. Without one, the processId is used
				// as the mail's messageId.
				if (!TextUtils.isEmpty(modelSystem.getAction())) {
					Intent intent = new Intent(this, WebActivity.class);
					intent.putExtra("title", model.getTitle());
					intent.putExtra("urladdress", modelSystem.getAction());
					startActivity(intent);
				} else {
					// 用新的activity打开
					MailItem mailItem = new MailItem();
					mailItem.messageId = model.getProcessId();
					mailItem.title = model.getTitle();
					mailItem.date = model.getTime();
					Bundle bundle = new Bundle();
					bundle.putInt("drawable", R.drawable.oa_mail_icon_rec);
					bundle.putSerializable("model", mailItem);
					FragmentUtil.navigateToInNewActivity(this,
							MailDetailFragment.class, bundle);
				}
			} else {
				if (!TextUtils.isEmpty(model.getMessageId())) {
					int currentItem = R.drawable.oa_mail_icon_rec;
					// message_type is stored as String.valueOf of a JSON int when parsed, so a
					// numeric 1 in the message becomes "1" here and picks the sent-mail icon.
					if (model.getMessage_type().equals("1")) {
						currentItem = R.drawable.oa_mail_icon_sent;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("drawable", currentItem);
					MailItem mailItem = new MailItem();
					mailItem.title = model.getTitle();
					mailItem.date = model.getTime();
					mailItem.messageId = model.getMessageId();
					mailItem.otherName = model.getPostName();
					bundle.putBoolean("refersh", true);
					bundle.putSerializable("model", mailItem);

					FragmentUtil.navigateToInNewActivity(this,
							MailDetailFragment.class, bundle);
				} else {
					// With the ISCIR setting at 1, the URL also carries isCir and userId. A title
					// containing "待阅" forces type 11 in getInfo_simple. Type -1 keeps whatever
					// type the server returns.
					if (Constant.getValue("ISCIR", 0) == 1) {
						int type = -1;
						if (modelSystem.getTitle().contains("待阅"))
							type = 11;
						getInfo_simple(modelSystem.getAction() + "?isCir="
								+ model.getIsCir() + "&processId="
								+ model.getProcessId() + "&userId="
								+ MyApp.getInstance().getAccount().getUserid(),
								type);
					} else {
						getInfo_simple(
								modelSystem.getAction() + "?processId="
										+ model.getProcessId(), -1);
					}
				}

			}
		} else {
			// In the other configuration, a "生日祝福" title shows the birthday popup, type 1 opens
			// mail, and type 2 opens the action URL in WebViewActivity. With neither instanceId
			// nor processId, the text is shown in a popup. A messageId opens mail, and anything
			// else is fetched by processId.
			if (!TextUtils.isEmpty(model.getTitle())
					&& model.getTitle().equals("生日祝福")) {
				// The keyboard is hidden first so the full-screen popup is not covered by it.
				hideInput();
				setPopuWindow();
			} else if (model.getType() == 1) {
				// 用新的activity打开
				MailItem mailItem = new MailItem();
				mailItem.messageId = model.getProcessId();
				mailItem.title = model.getTitle();
				mailItem.date = model.getTime();
				Bundle bundle = new Bundle();
				bundle.putInt("drawable", R.drawable.oa_mail_icon_rec);
				bundle.putSerializable("model", mailItem);
				FragmentUtil.navigateToInNewActivity(this,
						MailDetailFragment.class, bundle);
			} else if (model.getType() == 2) {
				Intent intent_wdrc = new Intent(this, WebViewActivity.class);
				intent_wdrc.putExtra("title", "工作看板");
				intent_wdrc.putExtra("url", modelSystem.getAction());
				intent_wdrc.putExtra("actionbar", true);
				startActivity(intent_wdrc);
			} else if (TextUtils.isEmpty(model.getInstanceId())
					&& TextUtils.isEmpty(model.getProcessId())) {
				// The popup's second button calls dealData again with the same position after the
				// item has been marked read.
				getpopWindowNotify(position);
			} else if (!TextUtils.isEmpty(model.getMessageId())) {
				int currentItem = R.drawable.oa_mail_icon_rec;
				if (model.getMessage_type().equals("1")) {
					currentItem = R.drawable.oa_mail_icon_sent;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("drawable", currentItem);
				MailItem mailItem = new MailItem();
				mailItem.title = model.getTitle();
				mailItem.date = model.getTime();
				mailItem.messageId = model.getMessageId();
				mailItem.otherName = model.getPostName();
				bundle.putBoolean("refersh", true);
				bundle.putSerializable("model", mailItem);
				FragmentUtil.navigateToInNewActivity(this,
						MailDetailFragment.class, bundle);
			} else {
				getInfo_simple(
						modelSystem.getAction() + "?processId="
								+ model.getProcessId(), -1);
			}
		}
	}

	public void setPopuWindow() {
		// A new view and PopupWindow are built on every call, so popupWindow1 always refers to the
		// most recent one.
		birthdayWindow = LayoutInflater.from(this).inflate(
				R.layout.birthday_window, null);
		popupWindow1 = new PopupWindow(birthdayWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		// Setting a background drawable lets the focusable popup be dismissed by outside touches
		// and the back key.
		popupWindow1.setBackgroundDrawable(new BitmapDrawable());
		popupWindow1.setAnimationStyle(R.style.popupAnimation);
		LinearLayout imageView = (LinearLayout) birthdayWindow
				.findViewById(R.id.birthday_bg);
		TextView text_name = (TextView) birthdayWindow
				.findViewById(R.id.text_name);
		// Fills in the account name, the fixed suffix and the current time formatted by
		// Utils.getFormatDateTime3.
		text_name.setText(MyApp.getInstance().getAccount().getName() + "委员：");
		text_name.setTextColor(Color.rgb(128, 65, 3));
		TextView text_time = (TextView) birthdayWindow
				.findViewById(R.id.text_time);
		text_time.setText(Utils.getFormatDateTime3(System.currentTimeMillis()));
		text_time.setTextColor(Color.rgb(128, 65, 3));
		// Tapping the background area closes the popup.
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow1.dismiss();
			}
		});
		// The popup is shown 500 ms later by mgetrunnable through mmhander rather than here, and
		// onDestroy cancels it if the activity ends first.
		mmhander.postDelayed(mgetrunnable, 500);
	}

	public void getInfo_simple(String url, final int type) {
		// The blocking, non-cancelable dialog is dismissed by each callback: failure, both success
		// forms and onResponse.
		final Dialog opendDialog = new TwDialogBuilder(this)
				.setTitle(cn.com.quarelor.word.R.string.word_reminder)
				.setMessage(R.string.oa_sending).setRotate().setCancelable(false)
				.create();
		opendDialog.show();
		OkHttpUtils.getInstance();
		// Makes a GET request to the given URL. The reply may be one JSON object or an array, and
		// each form has its own onSuccess.
		OkHttpUtils.get().url(url).build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable throwable) {
						// Failures show a toast, dismiss the dialog and ignore any exception, for
						// example if the activity is already gone.
						try {
							cn.com.quarelor.oa.tools.Utils.showToast("请求失败",
									SystemNotificaActivity.this);
							opendDialog.dismiss();
						} catch (Exception e) {

						}
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							opendDialog.dismiss();
							JSONObject jsonItem = jsonObject;
							TaskModel model = new TaskModel();
							// Each field is copied only when present and not JSON null, so missing
							// keys leave the TaskModel defaults.
							if (!jsonItem.isNull("instanceId")) {
								model.setInstanceId(jsonItem
										.getString("instanceId"));
							}
							if (!jsonItem.isNull("id")) {
								model.setId(jsonItem.getString("id"));
							}
							if (!jsonItem.isNull("processId")) {
								model.setProcessId(jsonItem
										.getString("processId"));
							}
							if (!jsonItem.isNull("commentJson")) {
								model.setCommentJson(jsonItem
										.getString("commentJson"));
							}
							if (!jsonItem.isNull("extend")) {
								model.setExtend(jsonItem.getString("extend"));
							}
							if (!jsonItem.isNull("formId")) {
								model.setFormId(jsonItem.getString("formId"));
							}
							if (!jsonItem.isNull("isfavourite")) {
								String isFav = jsonItem
										.getString("isfavourite");
								// Only the string "1" counts as a favourite; any other present
								// value sets false.
								if ("1".equals(isFav)) {
									model.setIsFav(true);
								} else {
									model.setIsFav(false);
								}
							}
							if (!jsonItem.isNull("itemId")) {
								model.setItemId(jsonItem.getString("itemId"));
							}
							if (!jsonItem.isNull("isMaster")) {
								model.setMaster(jsonItem.getString("isMaster"));
							}
							if (!jsonItem.isNull("message_type")) {
								model.setMessage_type(jsonItem
										.getString("message_type"));
							}
							// has is true even for a key mapped to JSON null, unlike the isNull
							// checks around it.
							if (jsonItem.has("messageId")) {
								model.setMessageId(jsonItem
										.getString("messageId"));
							}
							if (!jsonItem.isNull("owner")) {
								model.setPostName(jsonItem.getString("owner"));
							}
							if (!jsonItem.isNull("itemName")) {
								model.setTaskType(jsonItem
										.getString("itemName"));
							}
							if (!jsonItem.isNull("title")) {
								model.setTitle(jsonItem.getString("title"));
							}
							if (!jsonItem.isNull("processId")) {
								model.setPid(jsonItem.getString("processId"));
							}
							if (!jsonItem.isNull("date")) {
								model.setTime(jsonItem.getString("date"));
							}
							if (!jsonItem.isNull("commentJson")) {
								model.setCommentJson(jsonItem
										.getString("commentJson"));
							}
							if (!jsonItem.isNull("pdfPath")) {
								model.setPdfPath(jsonItem.getString("pdfPath"));
							}
							if (!jsonItem.isNull("workFlowId")) {
								model.setWorkFlowId(jsonItem
										.getString("workFlowId"));
							}
							if (!jsonItem.isNull("nodeId")) {
								model.setNodeId(jsonItem.getString("nodeId"));
							}
							if (!jsonItem.isNull("formId")) {
								model.setFormId(jsonItem.getString("formId"));
							}
							if (!jsonItem.isNull("userId")) {
								model.setUserId(jsonItem.getString("userId"));
							}
							if (!jsonItem.isNull("type")) {
								model.setType(jsonItem.getInt("type"));
							}
							// A caller type of 0 or more replaces the server's type. dealData
							// passes 11 for "待阅" titles and -1 otherwise, and -1 keeps the parsed
							// value.
							if (type >= 0)
								model.setType(type);
							if (!jsonItem.isNull("isOver")) {
								model.setOver(jsonItem.getString("isOver"));
							}
							if (!jsonItem.isNull("stayuserId")) {
								model.setStayuserId(jsonItem
										.getString("stayuserId"));
							}
							// Type 2 with isOver "OVER" only shows a toast. For anything else,
							// message_type "2" passes true to WordTool.callHand, and otherwise the
							// flag is true when the type is nonzero or the task is over. For
							// example, type 0 with isOver "OVER" gives true, and type 0 with any
							// other isOver gives false.
							if (2 == model.getType()
									&& "OVER".equals(model.getOver())) {
								cn.com.quarelor.oa.tools.Utils.showToast("已收取",
										SystemNotificaActivity.this);
							} else {
								if ("2".equals(model.getMessage_type())) {
									WordTool.callHand(
											SystemNotificaActivity.this, "",
											model, true);
								} else {
									WordTool.callHand(
											SystemNotificaActivity.this, "",
											model,
											model.getType() != 0
													|| "OVER".equals(model
															.getOver()));
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponse(String response) {
						// The dialog is also dismissed when the raw response is delivered, so it
						// closes even if neither onSuccess overload runs.
						super.onResponse(response);
						opendDialog.dismiss();
					}

					@Override
					public void onSuccess(JSONArray jsonArray) {
						try {
							opendDialog.dismiss();
							// Only the first array element is used. An empty array makes
							// getJSONObject(0) throw, which the catch below prints after the
							// dialog has been dismissed.
							JSONObject jsonItem = jsonArray.getJSONObject(0);
							TaskModel model = new TaskModel();
							if (!jsonItem.isNull("instanceId")) {
								model.setInstanceId(jsonItem
										.getString("instanceId"));
							}
							if (!jsonItem.isNull("processId")) {
								model.setProcessId(jsonItem
										.getString("processId"));
							}
							if (!jsonItem.isNull("commentJson")) {
								model.setCommentJson(jsonItem
										.getString("commentJson"));
							}
							if (!jsonItem.isNull("extend")) {
								model.setExtend(jsonItem.getString("extend"));
							}
							if (!jsonItem.isNull("formId")) {
								model.setFormId(jsonItem.getString("formId"));
							}
							if (!jsonItem.isNull("isfavourite")) {
								String isFav = jsonItem
										.getString("isfavourite");
								if ("1".equals(isFav)) {
									model.setIsFav(true);
								} else {
									model.setIsFav(false);
								}
							}
							if (!jsonItem.isNull("itemId")) {
								model.setItemId(jsonItem.getString("itemId"));
							}
							if (!jsonItem.isNull("isMaster")) {
								model.setMaster(jsonItem.getString("isMaster"));
							}
							if (!jsonItem.isNull("message_type")) {
								model.setMessage_type(jsonItem
										.getString("message_type"));
							}
							if (jsonItem.has("messageId")) {
								model.setMessageId(jsonItem
										.getString("messageId"));
							}
							if (!jsonItem.isNull("owner")) {
								model.setPostName(jsonItem.getString("owner"));
							}
							if (!jsonItem.isNull("itemName")) {
								model.setTaskType(jsonItem
										.getString("itemName"));
							}
							if (!jsonItem.isNull("title")) {
								model.setTitle(jsonItem.getString("title"));
							}
							if (!jsonItem.isNull("processId")) {
								model.setPid(jsonItem.getString("processId"));
							}
							if (!jsonItem.isNull("date")) {
								model.setTime(jsonItem.getString("date"));
							}
							if (!jsonItem.isNull("commentJson")) {
								model.setCommentJson(jsonItem
										.getString("commentJson"));
							}
							if (!jsonItem.isNull("pdfPath")) {
								model.setPdfPath(jsonItem.getString("pdfPath"));
							}
							if (!jsonItem.isNull("workFlowId")) {
								model.setWorkFlowId(jsonItem
										.getString("workFlowId"));
							}
							if (!jsonItem.isNull("nodeId")) {
								model.setNodeId(jsonItem.getString("nodeId"));
							}
							if (!jsonItem.isNull("formId")) {
								model.setFormId(jsonItem.getString("formId"));
							}
							if (!jsonItem.isNull("userId")) {
								model.setUserId(jsonItem.getString("userId"));
							}
							if (!jsonItem.isNull("type")) {
								model.setType(jsonItem.getInt("type"));
							}
							// Same override as in the object reply: a caller type of 0 or more
							// wins over the parsed type.
							if (type >= 0)
								model.setType(type);

							if (!jsonItem.isNull("isOver")) {
								model.setOver(jsonItem.getString("isOver"));
							}
							if (!jsonItem.isNull("stayuserId")) {
								model.setStayuserId(jsonItem
										.getString("stayuserId"));
							}
							// Same decision as in the object reply: an over type 2 task only shows
							// a toast, and everything else goes to WordTool.callHand.
							if (2 == model.getType()
									&& "OVER".equals(model.getOver())) {
								cn.com.quarelor.oa.tools.Utils.showToast("已收取",
										SystemNotificaActivity.this);
							} else {
								if ("2".equals(model.getMessage_type())) {
									WordTool.callHand(
											SystemNotificaActivity.this, "",
											model, true);
								} else {
									WordTool.callHand(
											SystemNotificaActivity.this, "",
											model,
											model.getType() != 0
													|| "OVER".equals(model
															.getOver()));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void getSystemList(final long stime) {
		// A start time of 0 means a fresh first-page load, which leaves search mode. Load-more
		// calls pass the adapter's last-row time and keep the flag as it is.
		if (stime == 0)
			searching = false;

		runOnUiThread(new Runnable() {
			public void run() {
				showProgressDialog(R.string.geting_request_tip);
			}
		});
		mHandler.postDelayed(setadmingrouptimeOut, 15000);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {
			@Override
			public void run() {
				byte[] param;
				// The customized ID "ntrsj" asks for pages of 10 messages; every other build asks
				// for 15. The reply arrives as SystemEvent and is appended to the list.
				if ("ntrsj".equals(MyApp.getInstance().getCustomizedID())) {
					param = SendRequest.GetSystemNotifyMsg2(MyApp
							.getInstance().getAccount().getUserid(), stime, 10);
				} else {
					param = SendRequest.GetSystemNotifyMsg2(MyApp
							.getInstance().getAccount().getUserid(), stime, 15);
				}
				PushSDK.getInstance().sendData(SystemNotificaActivity.this,
						param);
			}
		});
	}

	public void getLeft() {
		btn_left = (Button) findViewById(cn.com.quarelor.word.R.id.btn_left);
		// Unless the system_count setting is 1, closing posts an empty IsReadEvent before
		// finishing with the slide-out animation. onKeyDown does the same for the back key.
		btn_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.getValue("system_count", 0) != 1) {
					EventBus.getDefault().post(new IsReadEvent());
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}

	/**
	 * Returns the activity itself; mgetrunnable calls it before showing the popup.
	 */
	public Activity getActivity() {
		return this;
	}

	public void getBarTitle() {
		// Finds the title view and sets the title text.
		title = (TextView) findViewById(com.facebook.stetho.R.id.title);
		title.setText("工作看板");
	}

	public void getRight() {
		btn_more = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
		btn_more.setText("编辑");

		// Toggles edit mode. Each item's delete-type flag is set to match the mode and every check
		// flag is cleared, so no selection carries over between sessions. The batch-delete bar is
		// shown only while editing.
		btn_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancel == 0) {
					cancel = 1;
					btn_more.setText("完成");
					delete_rela.setVisibility(View.VISIBLE);
					for (SystemPojo pojo : list) {
						pojo.setDeletetype(true);
						pojo.setCheck(false);
					}
				} else {
					cancel = 0;
					btn_more.setText("编辑");
					delete_rela.setVisibility(View.GONE);
					for (SystemPojo pojo : list) {
						pojo.setDeletetype(false);
						pojo.setCheck(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void Clearndialog() {
		// Asks for confirmation; only the positive button sends the request to clear all messages.
		new cn.com.quarelor.ldbook.widget.TwDialogBuilder(this)
				.setTitle("提示")
				.setMessage("确定清空所有消息吗？")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getClearnList();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
	}

	public void getClearnList() {

		// Like the other requests, this shows progress and arms the 15 s timeout before sending
		// from the executor.
		runOnUiThread(new Runnable() {
			public void run() {
				showProgressDialog(R.string.geting_request_tip);
			}
		});
		mHandler.postDelayed(setadmingrouptimeOut, 15000);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {
			@Override
			public void run() {
				byte[] param = SendRequest.CleanSystemNotifyMsg(MyApp
						.getInstance().getAccount().getUserid());
				PushSDK.getInstance().sendData(SystemNotificaActivity.this,
						param);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing both pending runnables stops the timeout toast and the birthday popup from
		// running after the activity is destroyed.
		mHandler.removeCallbacks(setadmingrouptimeOut);
		mmhander.removeCallbacks(mgetrunnable);
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SystemEvent event) {
		// A list page has arrived, so the progress dialog and the pending timeout are cleared
		// first.
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);
		event.getSzUserID();
		totalnum = event.getiTotalMsgNum();
		// Each message is appended to the end of the current list, so load-more pages build on
		// earlier ones without clearing.
		for (int i = 0; i < event.getvSystemNotifyMsgInfoList().size(); i++) {
			Method.SystemNotifyMsgInfo2 info = event
					.getvSystemNotifyMsgInfoList().get(i);
			SystemPojo systemPojo = new SystemPojo();
			TaskModel model = new TaskModel();
			systemPojo.setSzDstUserID(info.szDstUserID);
			try {
				// text, name, imageUrl and type are read with getters that throw when a key is
				// missing. That jumps to the catch below and leaves the later fields unset, but
				// the item is still added if it has an ID.
				JSONObject jsonObject = new JSONObject(info.szMsgContent);
				systemPojo.setSzMsgContent(jsonObject.getString("text"));
				systemPojo.setTitle(jsonObject.getString("name"));
				systemPojo.setImageUrl(jsonObject.getString("imageUrl"));
				systemPojo.setType(jsonObject.getInt("type"));
				if (!jsonObject.isNull("action")) {
					systemPojo.setAction(jsonObject.getString("action"));
				}
				if (!jsonObject.isNull("mobileAction")) {
					systemPojo.setMobileAction(jsonObject
							.getString("mobileAction"));
				}
				if (!jsonObject.isNull("action")) {
					systemPojo.setAction(jsonObject.getString("action"));
				}
				if (!jsonObject.isNull("processId")) {
					systemPojo.setProcessId(jsonObject.getString("processId"));
				}
				if (!jsonObject.isNull("instanceId")) {
					systemPojo
							.setInstanceId(jsonObject.getString("instanceId"));
				}

				if (!jsonObject.isNull("instanceId")) {
					model.setInstanceId(jsonObject.getString("instanceId"));
				}
				if (!jsonObject.isNull("processId")) {
					model.setProcessId(jsonObject.getString("processId"));
				}
				if (!jsonObject.isNull("commentJson")) {
					model.setCommentJson(jsonObject.getString("commentJson"));
				}
				if (!jsonObject.isNull("extend")) {
					model.setExtend(jsonObject.getString("extend"));
				}
				if (!jsonObject.isNull("formId")) {
					model.setFormId(jsonObject.getString("formId"));
				}
				if (!jsonObject.isNull("isfavourite")) {
					String isFav = jsonObject.getString("isfavourite");
					if ("1".equals(isFav)) {
						model.setIsFav(true);
					} else {
						model.setIsFav(false);
					}
				}
				if (!jsonObject.isNull("itemId")) {
					model.setItemId(jsonObject.getString("itemId"));
				}
				if (!jsonObject.isNull("isMaster")) {
					model.setMaster(jsonObject.getString("isMaster"));
				}
				if (!jsonObject.isNull("message_type")) {
					// Read as an int and turned into a string, so comparisons with "1" and "2"
					// elsewhere match. A non-numeric value throws and ends parsing of this
					// message.
					model.setMessage_type(String.valueOf(jsonObject
							.getInt("message_type")));
				}
				// This uses isNull, so a key present with a JSON null value is skipped.
				if (!jsonObject.isNull("messageId")) {
					model.setMessageId(jsonObject.getString("messageId"));
				}
				if (!jsonObject.isNull("owner")) {
					model.setPostName(jsonObject.getString("owner"));
					systemPojo.setSzSrcUserName(jsonObject.getString("owner"));
				}
				if (!jsonObject.isNull("itemName")) {
					model.setTaskType(jsonObject.getString("itemName"));
				}
				if (!jsonObject.isNull("title")) {
					model.setTitle(jsonObject.getString("title"));
				}
				if (!jsonObject.isNull("processId")) {
					model.setPid(jsonObject.getString("processId"));
				}
				if (!jsonObject.isNull("date")) {
					model.setTime(jsonObject.getString("date"));
					systemPojo.setTime(jsonObject.getString("date"));
				}
				if (!jsonObject.isNull("commentJson")) {
					model.setCommentJson(jsonObject.getString("commentJson"));
				}
				if (!jsonObject.isNull("pdfPath")) {
					model.setPdfPath(jsonObject.getString("pdfPath"));
				}
				if (!jsonObject.isNull("workFlowId")) {
					model.setWorkFlowId(jsonObject.getString("workFlowId"));
				}
				if (!jsonObject.isNull("nodeId")) {
					model.setNodeId(jsonObject.getString("nodeId"));
				}
				if (!jsonObject.isNull("formId")) {
					model.setFormId(jsonObject.getString("formId"));
				}
				if (!jsonObject.isNull("userId")) {
					model.setUserId(jsonObject.getString("userId"));
				}
				if (!jsonObject.isNull("type")) {
					model.setType(jsonObject.getInt("type"));
				}

				if (!jsonObject.isNull("itemType")) {
					model.setItemType(jsonObject.getString("itemType"));
				}
				if (!jsonObject.isNull("stayuserId")) {
					model.setStayuserId(jsonObject.getString("stayuserId"));
				}

				if (!jsonObject.isNull("isCir")) {
					model.setIsCir(jsonObject.getString("isCir"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Messages with an empty or null ID are dropped; isEmpty already covers null. This
			// keeps every listed item with a non-null ID for the delete handlers.
			if (!TextUtils.isEmpty(info.szMsgID) && info.szMsgID != null) {
				systemPojo.setSzMsgID(info.szMsgID);
				systemPojo.setSzSrcUserID(info.szSrcUserID);
				// UlTime holds the display string from realtime. aLongtime keeps the raw value,
				// which the notification popup formats again.
				systemPojo.setUlTime(realtime(info.ulTime));
				systemPojo.setaLongtime(info.ulTime);
				systemPojo.setiReadState(info.iReadState);
				systemPojo.setModel(model);
				list.add(systemPojo);
			}
		}
		// With SYSTEM_READ at 1, the whole list is sorted by read state, highest first.
		// Collections.sort is stable, so states [0,1,0,1] become [1,1,0,0] with each group in its
		// previous order. After a load-more, state-1 items from the new page move above state-0
		// items from earlier pages.
		if (Constant.getValue("SYSTEM_READ", 0) == 1) {
			Collections.sort(list, new Comparator<SystemPojo>() {
				@Override
				public int compare(SystemPojo o, SystemPojo t1) {
					return -(o.getiReadState() - t1.getiReadState());
				}
			});
		}
		// Ends the list's load-more state so another page can be requested.
		system_listview.onLoadMoreComplete();
		adapter.notifyDataSetChanged();
		if (isFirst == false) {
			isFirst = true;
			if (event.getvSystemNotifyMsgInfoList().size() == 0) {
				Toast.makeText(this, getString(R.string.no_system_info),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (event.getvSystemNotifyMsgInfoList().size() == 0) {
				Toast.makeText(this, getString(R.string.no_more_info),
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SystemSeachEvent event) {
		// Search results replace the list rather than adding to it. The searching flag stays set,
		// so load-more does nothing until a load from 0 clears it.
		list.clear();
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);
		event.getSzUserID();
		// Stores the reply's total message count, as the list handler does.
		totalnum = event.getiTotalMsgNum();
		for (int i = 0; i < event.getvSystemNotifyMsgInfoList().size(); i++) {
			Method.SystemNotifyMsgInfo2 info = event
					.getvSystemNotifyMsgInfoList().get(i);
			SystemPojo systemPojo = new SystemPojo();
			TaskModel model = new TaskModel();
			systemPojo.setSzDstUserID(info.szDstUserID);
			try {
				JSONObject jsonObject = new JSONObject(info.szMsgContent);
				systemPojo.setSzMsgContent(jsonObject.getString("text"));
				systemPojo.setTitle(jsonObject.getString("name"));
				systemPojo.setImageUrl(jsonObject.getString("imageUrl"));
				// Parsing matches the list handler field for field, so a changed message format
				// needs the same edit in both handlers.
				systemPojo.setType(jsonObject.getInt("type"));
				if (!jsonObject.isNull("action")) {
					systemPojo.setAction(jsonObject.getString("action"));
				}
				if (!jsonObject.isNull("mobileAction")) {
					systemPojo.setMobileAction(jsonObject
							.getString("mobileAction"));
				}
				if (!jsonObject.isNull("action")) {
					systemPojo.setAction(jsonObject.getString("action"));
				}
				if (!jsonObject.isNull("processId")) {
					systemPojo.setProcessId(jsonObject.getString("processId"));
				}
				if (!jsonObject.isNull("instanceId")) {
					systemPojo
							.setInstanceId(jsonObject.getString("instanceId"));
				}

				if (!jsonObject.isNull("instanceId")) {
					model.setInstanceId(jsonObject.getString("instanceId"));
				}
				if (!jsonObject.isNull("processId")) {
					model.setProcessId(jsonObject.getString("processId"));
				}
				if (!jsonObject.isNull("commentJson")) {
					model.setCommentJson(jsonObject.getString("commentJson"));
				}
				if (!jsonObject.isNull("extend")) {
					model.setExtend(jsonObject.getString("extend"));
				}
				if (!jsonObject.isNull("formId")) {
					model.setFormId(jsonObject.getString("formId"));
				}
				if (!jsonObject.isNull("isfavourite")) {
					String isFav = jsonObject.getString("isfavourite");
					if ("1".equals(isFav)) {
						model.setIsFav(true);
					} else {
						model.setIsFav(false);
					}
				}
				if (!jsonObject.isNull("itemId")) {
					model.setItemId(jsonObject.getString("itemId"));
				}
				if (!jsonObject.isNull("isMaster")) {
					model.setMaster(jsonObject.getString("isMaster"));
				}
				if (!jsonObject.isNull("message_type")) {
					model.setMessage_type(String.valueOf(jsonObject
							.getInt("message_type")));
				}
				if (!jsonObject.isNull("messageId")) {
					model.setMessageId(jsonObject.getString("messageId"));
				}
				if (!jsonObject.isNull("owner")) {
					model.setPostName(jsonObject.getString("owner"));
					systemPojo.setSzSrcUserName(jsonObject.getString("owner"));
				}
				if (!jsonObject.isNull("itemName")) {
					model.setTaskType(jsonObject.getString("itemName"));
				}
				if (!jsonObject.isNull("title")) {
					model.setTitle(jsonObject.getString("title"));
				}
				if (!jsonObject.isNull("processId")) {
					model.setPid(jsonObject.getString("processId"));
				}
				if (!jsonObject.isNull("date")) {
					model.setTime(jsonObject.getString("date"));
					systemPojo.setTime(jsonObject.getString("date"));
				}
				if (!jsonObject.isNull("commentJson")) {
					model.setCommentJson(jsonObject.getString("commentJson"));
				}
				if (!jsonObject.isNull("pdfPath")) {
					model.setPdfPath(jsonObject.getString("pdfPath"));
				}
				if (!jsonObject.isNull("workFlowId")) {
					model.setWorkFlowId(jsonObject.getString("workFlowId"));
				}
				if (!jsonObject.isNull("nodeId")) {
					model.setNodeId(jsonObject.getString("nodeId"));
				}
				if (!jsonObject.isNull("formId")) {
					model.setFormId(jsonObject.getString("formId"));
				}
				if (!jsonObject.isNull("userId")) {
					model.setUserId(jsonObject.getString("userId"));
				}
				if (!jsonObject.isNull("type")) {
					model.setType(jsonObject.getInt("type"));
				}

				if (!jsonObject.isNull("itemType")) {
					model.setItemType(jsonObject.getString("itemType"));
				}
				if (!jsonObject.isNull("stayuserId")) {
					model.setStayuserId(jsonObject.getString("stayuserId"));
				}
				if (!jsonObject.isNull("isCir")) {
					model.setIsCir(jsonObject.getString("isCir"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(info.szMsgID) && info.szMsgID != null) {
				systemPojo.setSzMsgID(info.szMsgID);
				systemPojo.setSzSrcUserID(info.szSrcUserID);
				// The sender name from the message header overwrites the owner name set from the
				// JSON above.
				systemPojo.setSzSrcUserName(info.szSrcUserName);
				systemPojo.setUlTime(realtime(info.ulTime));
				systemPojo.setaLongtime(info.ulTime);
				systemPojo.setiReadState(info.iReadState);
				systemPojo.setModel(model);
				list.add(systemPojo);
			}
		}
		// Same stable sort by read state as in the list handler, applied to the search matches.
		if (Constant.getValue("SYSTEM_READ", 0) == 1) {
			Collections.sort(list, new Comparator<SystemPojo>() {
				@Override
				public int compare(SystemPojo o, SystemPojo t1) {
					return -(o.getiReadState() - t1.getiReadState());
				}
			});
		}
		system_listview.onLoadMoreComplete();
		adapter.notifyDataSetChanged();
		// Shares isFirst with the list handler, so an empty search after any earlier reply shows
		// no_more_info.
		if (isFirst == false) {
			isFirst = true;
			if (event.getvSystemNotifyMsgInfoList().size() == 0) {
				Toast.makeText(this, getString(R.string.no_system_info),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (event.getvSystemNotifyMsgInfoList().size() == 0) {
				Toast.makeText(this, getString(R.string.no_more_info),
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// While showing search results there are no further pages to fetch, so the footer is
			// released at once.
			if (searching) {
				system_listview.onLoadMoreComplete();
				return;
			}
			// The adapter's last-row time becomes the stime of the next page request.
			long lastTime = adapter.getLastRow();
			getSystemList(lastTime);
		}
	};
	private Runnable setadmingrouptimeOut = new Runnable() {

		@Override
		public void run() {
			// Runs only if no reply handler removed it within 15 s after a request. It closes the
			// progress dialog and asks the user to retry.
			dismissProgressDialog();
			Toast.makeText(SystemNotificaActivity.this,
					getString(R.string.request_fail_retry), Toast.LENGTH_SHORT)
					.show();
		}
	};

	private void getpopWindowNotify(final int position) {
		// Fields are read from the list by position; the model below comes from the adapter at the
		// same position.
		String title = list.get(position).getTitle();
		String name = list.get(position).getSzSrcUserName();
		String time = getRealTime(list.get(position).getaLongtime());
		String content = list.get(position).getSzMsgContent();
		// The view and window are made once; later calls reuse them and only replace texts,
		// visibility and listeners.
		if (popupWindow2 == null) {
			LayoutInflater inflater = LayoutInflater
					.from(SystemNotificaActivity.this);
			popupWindowNotify = inflater.inflate(R.layout.notify_window, null);
			popupWindow2 = new PopupWindow(popupWindowNotify,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.setAnimationStyle(R.style.popupAnimation);
		}
		Button button1 = (Button) popupWindowNotify.findViewById(R.id.button1);
		Button button2 = (Button) popupWindowNotify.findViewById(R.id.button2);
		TaskModel model = adapter.getItem(position).getModel();
		if (Constant.FUNCTION_URL().contains("functions")) {
			if (model.getType() == 1 || model.getType() == 2) {
				button2.setVisibility(View.VISIBLE);
				button1.setText(getString(R.string.close));
			} else {
				button2.setVisibility(View.GONE);
				button1.setText(getString(R.string.iknown));
			}
		} else {
			button2.setVisibility(View.VISIBLE);
			button1.setText(getString(R.string.close));
		}

		TextView newnotify_title = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_title);
		TextView tab = (TextView) popupWindowNotify.findViewById(R.id.tab);
		tab.setText("  " + getString(R.string.system_info));
		newnotify_title.setText(title);
		TextView newnotify_name = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_name);
		newnotify_name.setText(name);
		// The name and time fields in the upper block are hidden, and the same values are shown in
		// the system-specific fields instead.
		newnotify_name.setVisibility(View.GONE);
		TextView newnotify_time = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_time);
		newnotify_time.setText(time);
		newnotify_time.setVisibility(View.GONE);

		TextView newnotify_sysname = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_sysname);
		newnotify_sysname.setVisibility(View.VISIBLE);
		newnotify_sysname.setText(name);
		TextView newnotify_systime = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_systime);
		newnotify_systime.setVisibility(View.VISIBLE);
		newnotify_systime.setText(time);

		TextView newnotify_content = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_content);
		newnotify_content.setText(content);

		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow2.dismiss();
			}
		});
		// Listeners are set again on every call so the second button acts on the position shown
		// now, not the one from the first call.
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dealData(position);
				popupWindow2.dismiss();
			}
		});
		if (popupWindow2 != null) {
			popupWindow2.showAtLocation(
					(View) popupWindowNotify.findViewById(R.id.button1),
					Gravity.CENTER, 0, 0);
		}
	}

	public String realtime(long creatTime) {
		// Every branch returns getDateMMddHHmm(creatTime), so the result is that format whether or
		// not the time is below COMPARE_LONG or falls on today.
		if (creatTime < ConversationFragment.COMPARE_LONG) {
			if (NameKeyStorage.getDateMMdd().equals(
					NameKeyStorage.getDateMMdd(creatTime))) {
				return NameKeyStorage.getDateMMddHHmm(creatTime);
			} else {
				return NameKeyStorage.getDateMMddHHmm(creatTime);
			}
		} else {
			if (NameKeyStorage.getDateMMdd().equals(
					NameKeyStorage.getDateMMdd(creatTime))) {
				return NameKeyStorage.getDateMMddHHmm(creatTime);
			} else {
				return NameKeyStorage.getDateMMddHHmm(creatTime);
			}
		}

	}

	public String getRealTime(long realtime) {
		// Formats a raw time with Utils.getFormatDateTime3; the notification popup uses it for the
		// displayed time.
		return Utils.getFormatDateTime3(realtime);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SystemNotificaEvent event) {
		// Any SystemNotificaEvent drops the current list and reloads the first page, which also
		// leaves search mode.
		list.clear();
		getSystemList(0);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(DeleteSystemEvent event) {
		// A delete reply cancels the progress dialog and timeout before the list is updated.
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);

		// Removes every entry with the event's ID, not just the first. After a removal, i-- keeps
		// the loop on the next element: for [A,B,B,C] removing B, index 1 is checked twice and C
		// remains.
		for (int i = 0; i < list.size(); i++) {
			SystemPojo entity = list.get(i);
			// getSzMsgID is never null here because only messages with a non-empty ID were added.
			if (entity.getSzMsgID().equals(event.getItemId())) {
				list.remove(entity);
				i--;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled; repeats from holding the key are ignored here.
		// The event is still passed to super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			if (Constant.getValue("system_count", 0) != 1) {
				EventBus.getDefault().post(new IsReadEvent());
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		}

		return super.onKeyDown(keyCode, event);
	}

	/** 清空单条消息 */
	public void ClearnOneDialog(final String itemId) {
		// Only the positive button sends a delete for this one message ID; cancel does nothing.
		new cn.com.quarelor.ldbook.widget.TwDialogBuilder(this)
				.setTitle("提示")
				.setMessage("确定是否删除该消息？")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getClearnOne(itemId);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
	}

	/** 清空单条消息 */
	public void getClearnOne(final String itemId) {

		// Shows progress and arms the 15 s timeout like the other requests. The delete itself is
		// sent from the executor.
		runOnUiThread(new Runnable() {
			public void run() {
				showProgressDialog(R.string.geting_request_tip);
			}
		});
		mHandler.postDelayed(setadmingrouptimeOut, 15000);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {
			@Override
			public void run() {
				byte[] param = SendRequest.DeleteSystemNotifyMsg(MyApp
						.getInstance().getAccount().getUserid(), itemId);
				PushSDK.getInstance().sendData(SystemNotificaActivity.this,
						param);
			}
		});

	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(ClearnSystemEvent event) {
		// Returns the button text and edit flag to normal mode, clears the progress and timeout,
		// and reloads from the first page.
		btn_more.setText("编辑");
		cancel = 0;
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);

		list.clear();
		getSystemList(0);
	}

	@Override
	public void onClick(View v) {
		// Only the batch-delete button uses the activity as its click listener.
		switch (v.getId()) {
		case R.id.delete_btn:
			ClearnSystemDialog();
			break;
		default:
			break;
		}
	}

	public void ClearnSystemDialog() {
		new cn.com.quarelor.ldbook.widget.TwDialogBuilder(this)
				.setTitle("提示")
				.setMessage("确定是否批量删除公告信息？")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Checked item IDs go into the request list. cols counts how many
								// of them still have read state 1, so the stored unread count can
								// be lowered.
								final Method.StrList mStrList = new Method.StrList();
								int cols = 0;
								for (SystemPojo pojo : list) {
									if (pojo.isCheck()) {
										if (pojo.getiReadState() == 1) {
											cols++;
										}
										mStrList.add(pojo.getSzMsgID());
									}

								}
								SharedPreferences preferences = MyApp
										.getContext().getSharedPreferences(
												"LOGIN_PREFERENCE",
												MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences
										.edit();
								int iMsgCount = preferences.getInt("iMsgCount",
										0);
								// The stored count is reduced only when it is at least cols, so it
								// never goes below zero. For example, 5 with 2 checked unread
								// items becomes 3, while 1 with 2 stays 1.
								if (iMsgCount >= cols || iMsgCount == cols) {
									iMsgCount = iMsgCount - cols;
								}
								// commit writes the count synchronously before WorkBoxEvent tells
								// other screens the new value.
								editor.putInt("iMsgCount", iMsgCount).commit();
								EventBus.getDefault().post(
										new WorkBoxEvent(iMsgCount));
								SystemNotificaActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												showProgressDialog(R.string.geting_request_tip);
											}
										});
								mHandler.postDelayed(setadmingrouptimeOut,
										15000);
								// The batch delete request is sent from the executor. mStrList is
								// final so the background task can capture it.
								MyApp.getInstance().getExcutorService()
										.submit(new Runnable() {
											@Override
											public void run() {
												byte[] param = SendRequest
														.DeleteSystemNotifyMsgList(
																MyApp.getInstance()
																		.getAccount()
																		.getUserid(),
																mStrList);
												PushSDK.getInstance()
														.sendData(
																SystemNotificaActivity.this,
																param);
											}
										});
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();
	}

	protected void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// peekDecorView returns null when the window has no decor view yet, and then there is
		// nothing to hide.
		View v = getWindow().peekDecorView();
		if (null != v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * A separate handler used only for the delayed birthday popup. It binds to the looper of the
	 * thread that constructs the activity.
	 */
	private Handler mmhander = new Handler();

}
