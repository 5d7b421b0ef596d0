/*
 * Lets the user pick the next workflow step for a document being sent, optionally choose
 * recipients, and submit the form to the server. onCreate reads the routing data from the
 * "all_data" extra or a temp file. initData parses it into main nodes and child workflows, and
 * handleMessage hands off to initNodeView, which builds one radio group per list. Choosing a node
 * either submits through postUploadInfo or opens the person picker, whose result arrives in
 * onActivityResult and fills mUserIds, cUserIds, sms and uploadNames before submitting. Pending
 * media is uploaded first by toPostMedia, which then continues with post, postUploadChild or
 * initSelectedNode; getRequestUploadJson reads the picker fields and selectedNode, so these must
 * be set before any submit.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.ChildNodeInfoObj;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.model.NodeInfoObj;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.JsonUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.TrueManager;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.core.CDAActivity;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler.Callback lets handleMessage receive the SELECT_NODE message that initData sends once
 * parsing ends.
 */
public class SelectPersonActivity extends Activity implements Handler.Callback {

	/**
	 * Key passed to ToolBox.getShapeCache and to UploadDataUtil; getFormData reads the first
	 * cached ShapesHistory stored under it.
	 */
	private String hashCode;
	private LinearLayout nodeLayout;
	private List<NodeInfoObj> nodes;
	private NodeInfoObj selectedNode;
	private RadioGroup radioGroup;
	/**
	 * Progress dialog shown during uploads. uploadBegin callbacks may replace it with a new
	 * dialog, and each uploadFinish dismisses whatever this field holds at that moment, so any
	 * replacement has to happen before show.
	 */
	private Dialog opendDialog;
	private Handler handler;
	/**
	 * Raw routing JSON. turntoWorkPard also passes it on as the "parentResult" of a child workflow
	 * when the current handler map has none.
	 */
	private String allData;
	/**
	 * Key for MyApplication.getCurrentHandler. That map supplies userid, processesid, instanceId,
	 * formId, nodeId and itemId, plus the optional extend, flowInfo, relation and parentResult
	 * entries.
	 */
	private String callHashId;
	/**
	 * Passed through unchanged as "tocyids" in the main-node request body.
	 */
	private String tocyids;
	/**
	 * Request code for the person picker started with startActivityForResult.
	 */
	private static final int PERSONS_UPLOAD = 1;
	/**
	 * Message code that handleMessage answers by building the node views.
	 */
	private static final int SELECT_NODE = 0;
	/**
	 * Main recipients chosen in the picker. getRequestUploadJson overwrites this field from the
	 * node itself when the node carries its own persons.
	 */
	private String mUserIds;
	/**
	 * Copy recipients; filled only by route type "2" picks or from the node itself, and cleared to
	 * "" for route types 0, 1, 3 and 4.
	 */
	private String cUserIds;
	private LinearLayout childNodeLayout;
	private List<ChildNodeInfoObj> childNodes;
	private RadioGroup childRadioGroup;
	private JSONObject flowInfo;
	private String ischildWf;
	/**
	 * When true, getFormData serializes the form shape from the shape cache; otherwise the static
	 * C.trueform string is sent.
	 */
	private boolean trueFormFlag;
	/**
	 * Describes the local document. Its folder id names the directory and the ".true" file that
	 * are deleted after a successful send.
	 */
	private FileObject fileObj;
	/**
	 * A value of "meet" makes a successful post open the meeting list page instead of finishing.
	 */
	private String fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait; devices for which Constant.PAD_FLAG() is true keep free
		// rotation.
		if (!Constant.PAD_FLAG()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.word_activity_selectperson);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.quarelor.word.exit");
		// Registered here and unregistered in onDestroy. The "cn.com.quarelor.word.exit" broadcast
		// closes this screen.
		registerReceiver(backRecevier, filter);
		// Routing data comes from the intent when it is given there; otherwise it is read back
		// from a temp file.
		if (getIntent().hasExtra("all_data")) {
			allData = getIntent().getStringExtra("all_data");
		} else {
			allData = FileUtil.readTempTrueFile();
		}
		callHashId = getIntent().getStringExtra("hashId");
		tocyids = getIntent().getStringExtra("tocyids");
		hashCode = getIntent().getStringExtra("hashCode");
		ischildWf = getIntent().getStringExtra("ischildWf");
		trueFormFlag = getIntent().getBooleanExtra("trueFormFlag", false);
		fileObj = (FileObject) getIntent().getSerializableExtra("fileobj");
		fromType = getIntent().getStringExtra("fromType");
		nodeLayout = (LinearLayout) findViewById(R.id.node_layout);
		childNodeLayout = (LinearLayout) findViewById(R.id.child_node_layout);

		TextView nodeTV = (TextView) findViewById(R.id.textView1);
		// The step heading can be renamed through the NODE_NAME setting; otherwise the layout's
		// own text stays.
		if(!TextUtils.isEmpty(Constant.getValue("NODE_NAME"))){
			nodeTV.setText(Constant.getValue("NODE_NAME"));
		}
		findViewById(R.id.back).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onViewClick(v);
					}
				});
		initData();
	}

	private void initData() {
		// Created up front so toPostMedia, and uploads that do not rebuild the dialog (SHOW_DIALOG
		// other than 1), have a dialog to show and dismiss.
		opendDialog = new TwDialogBuilder(this)
				.setTitle(R.string.word_reminder)
				.setMessage(R.string.oa_sending).setRotate()
				.setCancelable(false).create();
		// Built on the thread running onCreate, so SELECT_NODE is handled on the UI thread where
		// views may be created.
		handler = new Handler(this);
		// Start empty so both lists are non-null even when parsing throws before they are
		// assigned.
		nodes = new ArrayList<NodeInfoObj>();
		childNodes = new ArrayList<ChildNodeInfoObj>();
		// run() is called directly on the Runnable, so parsing happens synchronously inside
		// initData. The SELECT_NODE message is queued on the UI handler and handled after onCreate
		// returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(allData);
					String nodeResult = obj.getJSONArray("nodeInfoList")
							.toString();
					String childResult = obj.getJSONArray("childList")
							.toString();
					// An empty array and a one-null array both mean no entries; each is reduced to
					// an empty string before JsonUtil parses it.
					if ("[null]".equals(nodeResult)
							|| "[]".equals(nodeResult)) {
						nodeResult = "";
					}
					if ("[null]".equals(childResult)
							|| "[]".equals(childResult)) {
						childResult = "";
					}
					nodes = JsonUtil.getListNode(nodeResult);
					childNodes = JsonUtil.getListChildNode(childResult);
					handler.sendEmptyMessage(SELECT_NODE);
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utils.showToast(
									getString(R.string.word_data_parse_fail),
									SelectPersonActivity.this);
						}
					});
				}
			}
		}).run();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SELECT_NODE:
			initNodeView();
			break;
		default:
			break;
		}
		// Returning false lets the Handler fall through to its own handleMessage, which has no
		// override here.
		return false;
	}

	/**
	 * Builds the radio groups for main nodes and child workflows and hides a list's container when
	 * that list is empty. When exactly one choice exists in total, it also submits that choice
	 * automatically.
	 */
	private void initNodeView() {
		if (!nodes.isEmpty()) {
			radioGroup = new RadioGroup(this);
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			for (int i = 0; i < nodes.size(); i++) {
				RadioButton radioButton = new RadioButton(this);
				// 无节点名称，则为结束按钮
				if (TextUtils.isEmpty(nodes.get(i).getNodeName())) {
					nodes.get(i).setNodeName(
							getString(R.string.word_finish_file));
				}
				radioButton.setText(nodes.get(i).getNodeName());
				// The button id equals the list index, and the click listener uses it to look up
				// the node, so ids start at 0.
				radioButton.setId(i);
				radioButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedNode = nodes.get(v.getId());
						// Hidden-node mode: when ToolBox's hidden-node flag is "1" and the route
						// type is not "11", the node is submitted at once without the picker.
						// Nodes with their own persons use the save URL, the finish node or "退回"
						// inside a child workflow use the end URL, and any other node uses the
						// save URL. Each URL switches to its extend variant when the handler's
						// "extend" entry is "1".
						if (!TextUtils.isEmpty(ToolBox.getInstance()
								.getIsHiddenNode())
								&& ToolBox.getInstance().getIsHiddenNode()
										.equals("1")
								&& !selectedNode.getRouteType().equals("11")) {
							if ("1".equals(selectedNode.getIsHaveGdPerson())) {
								// 直接上传获取url
								postUploadInfo(MyApplication
										.getCurrentHandler(
												callHashId)
										.containsKey(
												"extend")
										&& "1"
												.equals(MyApplication
														.getCurrentHandler(
																callHashId)
														.get("extend")) ? ApiUtil
										.getInstance()
										.EXTEND_SAVE_ELEMENT_URL() : ApiUtil
										.getInstance().SAVE_ELEMENT_URL());
							} else {
								if (getString(R.string.word_finish_file)
										.equals(selectedNode.getNodeName())
										|| ("退回".equals(selectedNode
												.getNodeName()) && "1"
												.equals(ischildWf))) {
									postUploadInfo(MyApplication
											.getCurrentHandler(
													callHashId)
											.containsKey(
													"extend")
											&& "1"
													.equals(MyApplication
															.getCurrentHandler(
																	callHashId)
															.get("extend")) ? ApiUtil
											.getInstance()
											.EXTEND_END_ELEMENT_URL() : ApiUtil
											.getInstance().END_ELEMENT_URL());
								} else {
									if (uploadReady()) {
										postUploadInfo(MyApplication
												.getCurrentHandler(
														callHashId)
												.containsKey(
														"extend")
												&& "1"
														.equals(MyApplication
																.getCurrentHandler(
																		callHashId)
																.get("extend")) ? ApiUtil
												.getInstance()
												.EXTEND_SAVE_ELEMENT_URL()
												: ApiUtil.getInstance()
														.SAVE_ELEMENT_URL());
									} else {
										postUploadInfo(MyApplication
												.getCurrentHandler(
														callHashId)
												.containsKey(
														"extend")
												&& "1"
														.equals(MyApplication
																.getCurrentHandler(
																		callHashId)
																.get("extend")) ? ApiUtil
												.getInstance()
												.EXTEND_SAVE_ELEMENT_URL()
												: ApiUtil.getInstance()
														.SAVE_ELEMENT_URL());
									}
								}
							}
						} else {
							// 是否具备选人条件，具备则打开选人页面
							if (!"1".equals(selectedNode.getIsHaveGdPerson())
									&& !getString(R.string.word_finish_file)
											.equals(selectedNode.getNodeName())
									&& !"退回".equals(selectedNode.getNodeName())) {
								Intent intent = new Intent(
										SelectPersonActivity.this,
										CDAActivity.class);
								Bundle bundle = new Bundle();
								// The department URL template is filled with node id, route type
								// and the current handler's userid, in that order.
								bundle.putString(
										"url",
										String.format(ApiUtil.getInstance()
												.DEPARTMENT_URL(),
												selectedNode.getNodeId(),
												selectedNode.getRouteType(),
												MyApplication
														.getCurrentHandler(
																callHashId)
														.get("userid")));
								bundle.putString("title", "请选择转交人");
								bundle.putString("flag", "1");
								// SMS shows the reminder option when Constant.SMS_REMIND() is 1;
								// SMS_CHECK presets that option from ToolBox's sms flag.
								bundle.putBoolean("SMS",
										Constant.SMS_REMIND() == 1);
								bundle.putBoolean(
										"SMS_CHECK",
										"1".equals(ToolBox.getInstance().getSms()));
								intent.putExtras(bundle);
								startActivityForResult(intent, PERSONS_UPLOAD);
							}
						}
					}
				});
				radioGroup.addView(radioButton, new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT));
			}
			nodeLayout.addView(radioGroup, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			nodeLayout.setVisibility(View.GONE);
		}
		if (!childNodes.isEmpty()) {
			childRadioGroup = new RadioGroup(this);
			childRadioGroup.setOrientation(RadioGroup.VERTICAL);
			for (int i = 0; i < childNodes.size(); i++) {
				RadioButton radioButton = new RadioButton(this);
				radioButton.setText(childNodes.get(i).getWfc_cname());
				// As with main nodes, the button id is the index into childNodes that the
				// checked-change listener uses.
				radioButton.setId(i);
				childRadioGroup.addView(radioButton, new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT));
			}
			childNodeLayout.addView(childRadioGroup, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Checking a child button submits that child workflow immediately, with no
			// confirmation. Tapping a button that is already checked does not fire the listener
			// again.
			childRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					postUploadChildInfo(ApiUtil
						.getInstance().SAVE_FIRST_CHILD_ELEMENT_URL(),childNodes.get(checkedId));
				}
			});
			
		} else {
			childNodeLayout.setVisibility(View.GONE);
		}
		/*只有一个节点时，无需点击radiobutton，直接提交*/
		if((nodes.size()+childNodes.size())==1){
			if(nodes.size()==1){
				RadioButton singleButton=(RadioButton) radioGroup.getChildAt(0);
				singleButton.setChecked(true);
				selectedNode=nodes.get(0);
				// Unlike the click path, this ignores hidden-node mode and never opens the picker.
				// For a node that needs persons, mUserIds is still unset at this point, so
				// uploadReady returns false and nothing is sent until the user taps the checked
				// button.
				if ("1".equals(selectedNode.getIsHaveGdPerson())) {
					// 直接上传获取url
					postUploadInfo(MyApplication
							.getCurrentHandler(
									callHashId)
							.containsKey(
									"extend")
							&& "1"
									.equals(MyApplication
											.getCurrentHandler(
													callHashId)
											.get("extend")) ? ApiUtil
							.getInstance()
							.EXTEND_SAVE_ELEMENT_URL() : ApiUtil
							.getInstance().SAVE_ELEMENT_URL());
				} else {
					if (getString(R.string.word_finish_file)
							.equals(selectedNode.getNodeName())
							|| ("退回".equals(selectedNode
									.getNodeName()) && "1"
									.equals(ischildWf))) {
						postUploadInfo(MyApplication
								.getCurrentHandler(
										callHashId)
								.containsKey(
										"extend")
								&& "1"
										.equals(MyApplication
												.getCurrentHandler(
														callHashId)
												.get("extend")) ? ApiUtil
								.getInstance()
								.EXTEND_END_ELEMENT_URL() : ApiUtil
								.getInstance().END_ELEMENT_URL());
					} else {
						if (uploadReady()) {
							postUploadInfo(MyApplication
									.getCurrentHandler(
											callHashId)
									.containsKey(
											"extend")
									&& "1"
											.equals(MyApplication
													.getCurrentHandler(
															callHashId)
													.get("extend")) ? ApiUtil
									.getInstance()
									.EXTEND_SAVE_ELEMENT_URL()
									: ApiUtil.getInstance()
											.SAVE_ELEMENT_URL());
						}
					}
				}
			}else{
				RadioButton radioButton=(RadioButton) childRadioGroup.getChildAt(0);
				// setChecked fires the group's checked-change listener, which submits.
				radioButton.setChecked(true);
			}
			
		}
	}

	/**
	 * Resolves a node that needs persons. Without a node id it first uploads pending media or asks
	 * the server for an eligible node; otherwise it opens the picker. Unlike the click path, the
	 * picker URL here uses the logged-in account's user id and SMS_CHECK is not set.
	 */
	protected void handleNodeClickEvent() {
		if (!"1".equals(selectedNode.getIsHaveGdPerson())
				&& !getString(R.string.word_finish_file).equals(
						selectedNode.getNodeName())
				&& !"退回".equals(selectedNode.getNodeName())) {
			// 无节点id时先上传附件或重新获取节点，否则打开选人页面
			if (TextUtils.isEmpty(selectedNode.getNodeId())) {
				if (ToolBox.getInstance().getMedias() != null
						&& ToolBox.getInstance().getMedias().size() > 0) {
					// An empty url makes toPostMedia's completion call initSelectedNode instead of
					// posting.
					toPostMedia("", null);
				} else {
					initSelectedNode();
				}
			} else {
				Intent intent = new Intent(this, CDAActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(
						"url",
						String.format(ApiUtil.getInstance().DEPARTMENT_URL(),
								selectedNode.getNodeId(),
								selectedNode.getRouteType(), MyOAApp
										.getInstance().getAccount().getUserId()));
				bundle.putString("title", "请选择转交人");
				bundle.putString("flag", "1");
				bundle.putBoolean("SMS", Constant.SMS_REMIND() == 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, PERSONS_UPLOAD);
			}
		}
	}

	/**
	 * Sends the form to the eligible-node endpoint, replaces selectedNode with the node parsed
	 * from the reply, then runs handleNodeClickEvent again. The two methods can alternate until
	 * the server returns a node with an id, or one that needs no picker. An empty or unparsable
	 * reply shows a toast asking to add the form again.
	 */
	protected void initSelectedNode() {
		UploadDataUtil.uploadData(this,
				ApiUtil.getInstance().ELIGIBLE_NODE_URL(), fileObj, true,
				getRequestUploadJson(), new UploadDataUtil.UploadListener() {

					@Override
					public void uploadFinish(String result) {
						opendDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							selectedNode = JsonUtil.getNodeObj(result);
							if (selectedNode != null) {
								handleNodeClickEvent();
								return;
							}
						}
						LogUtil.showToast(getString(R.string.word_add_form_again));
					}

					@Override
					public void uploadBegin() {
						if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
							opendDialog = new TwDialogBuilder(
									SelectPersonActivity.this)
									.setTitle(R.string.word_reminder)
									.setMessage("正在提交中，请稍等...")
									.setRotate()
									.setCancelable(false).create();
						}
						opendDialog.show();
					}
				}, C.trueJson, getFormData(), hashCode,
				callHashId, trueFormFlag);
	}

	/**
	 * When the picker returned display names, a confirmation dialog lists them before sending, and
	 * cancel sends nothing. Either way, pending media goes first through toPostMedia, which calls
	 * post(url) once the media upload finishes.
	 */
	private void postUploadInfo(String url) {
		if (!TextUtils.isEmpty(uploadNames)) {
			new TwDialogBuilder(this)
					.setTitle(R.string.word_reminder)
					.setMessage(String.format(getString(R.string.send_info), uploadNames))
					.setPositiveButton(R.string.oa_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (ToolBox.getInstance().getMedias() != null
											&& ToolBox.getInstance()
													.getMedias().size() > 0) {
										toPostMedia(url, null);
									} else {
										post(url);
									}
								}
							})
					.setNegativeButton(R.string.oa_cancel, null).create()
					.show();
		} else {
			if (ToolBox.getInstance().getMedias() != null
					&& ToolBox.getInstance().getMedias().size() > 0) {
				toPostMedia(url, null);
			} else {
				post(url);
			}
		}
	}

	/**
	 * Deletes the local document folder and its ".true" file. If MyApplication.exit() returns
	 * true, the lists are refreshed through a global broadcast and a local one; otherwise it
	 * returns to the word pad with the stored parent bundle.
	 */
	private void handleFinish() {
		cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj
				.getFolderId()).getAbsolutePath());
		cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj
				.getFolderId() + ".true").getAbsolutePath());
		if (MyApplication.exit()) {
			Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
			sendBroadcast(intent);

			Intent refreshWebviewIntent = new Intent(
					"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
			LocalBroadcastManager.getInstance(SelectPersonActivity.this)
					.sendBroadcast(refreshWebviewIntent);
		} else {
			WordTool.switchToWordPad(this, MyApplication.getParentBundle());
		}
	}

	/**
	 * SMS flag sent with the request when SMS reminders are on. It starts as "0", is set from the
	 * picker's "#" suffix, and is reset to "0" when the quota check fails or the quota is refused.
	 */
	private String sms = "0";

	/**
	 * Uploads the form to url and acts on the reply text. "success" finishes the send, "repeat"
	 * only refreshes the lists and stays on this screen, and anything else shows a failure toast.
	 */
	private void post(String url) {
		UploadDataUtil.uploadData(this, url, fileObj, true,
				getRequestUploadJson(), new UploadDataUtil.UploadListener() {

					@Override
					public void uploadFinish(String result) {
						opendDialog.dismiss();
						if ("success".equals(result)) {

							// The success toast is skipped when the app name setting contains that
							// literal.
							if (!Constant.APP().contains("连云港")) {
								LogUtil.showToast(getString(R.string.oa_send_success));
							}
							// Meeting sends open the meeting list page without calling
							// handleFinish, so the local files are kept and this screen stays in
							// the stack.
							if ("meet".equals(fromType)) {
								String url = "file:///android_asset/www/mr-djlist.html";
								Intent intent = new Intent(
										SelectPersonActivity.this,
										WebActivity.class);
								intent.putExtra("urladdress", url);
								intent.putExtra("title", "会议管理");
								startActivity(intent);
							}else if (Constant.getValue("SHOW_DIALOG", 0) == 1
									&& Constant.getValue(
											"SHOW_TOAST_NONE_DIALOG", 0) == 0) {
								new TwDialogBuilder(SelectPersonActivity.this)
										.setTitle(R.string.oa_attention)
										.setMessage("提交成功，页面将自动关闭")
										.create().show();
								// The 1000 ms delay keeps the notice on screen for a second before
								// handleFinish removes the document.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										handleFinish();
									}
								}, 1000);
							} else {
								handleFinish();
							}
						} else if ("repeat".equals(result)) {
							Intent intent = new Intent(
									"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
							sendBroadcast(intent);
							LogUtil.showToast(getString(R.string.oa_refersh_handle_list));
							Intent refreshWebviewIntent = new Intent(
									"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
							LocalBroadcastManager.getInstance(
									SelectPersonActivity.this).sendBroadcast(
									refreshWebviewIntent);
						} else {
							LogUtil.showToast(getString(R.string.oa_send_fail));
						}
					}

					@Override
					public void uploadBegin() {
						// With SHOW_DIALOG at 1, a fresh dialog with its own message replaces the
						// one from initData; otherwise the initData dialog is shown again.
						if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
							opendDialog = new TwDialogBuilder(
									SelectPersonActivity.this)
									.setTitle(R.string.word_reminder)
									.setMessage("正在提交中，请稍等...")
									.setRotate()
									.setCancelable(false).create();
						}
						opendDialog.show();
					}
				}, C.trueJson, getFormData(), hashCode,
				callHashId, trueFormFlag);
	}

	/**
	 * Starts the chosen child workflow, with the request built from the child's id. A non-empty
	 * reply deletes the local document and opens the child's form through turntoWorkPard; an empty
	 * reply only dismisses the dialog.
	 */
	private void postUploadChild(String url, final ChildNodeInfoObj childNode) {
		UploadDataUtil.uploadData(this, url, fileObj, true,
				getRequestUploadJson(childNode.getWfc_cid()),
				new UploadDataUtil.UploadListener() {

					@Override
					public void uploadFinish(String result) {
						opendDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager
									.getBasePath(), fileObj.getFolderId())
									.getAbsolutePath());
							cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager
									.getBasePath(), fileObj.getFolderId()
									+ ".true").getAbsolutePath());
							if (!Constant.APP().contains("连云港")) {
								LogUtil.showToast(getString(R.string.oa_send_success));
							}
							try {
								// The reply must contain "flowInfo" and "pdfurl". On a parse error
								// a toast is shown, and the local files have already been deleted
								// by then.
								flowInfo = new JSONObject(result).getJSONObject("flowInfo");
								String path = new JSONObject(result).getString("pdfurl");
								// Newlines are stripped before the check; a pdfurl containing
								// "FirstOfMoblie.do" marks the child as being on its first step.
								path=path.replace("\n","");
								turntoWorkPard(getString(R.string.oa_child_process), flowInfo, result, childNode.getWfc_relation(), path.contains("FirstOfMoblie.do"));
							} catch (JSONException e) {
								e.printStackTrace();
								LogUtil.showToast(getString(R.string.word_data_parse_fail));
							}
						}
					}

					@Override
					public void uploadBegin() {
						if (Constant.getValue("SHOW_DIALOG", 0) == 1) {
							opendDialog = new TwDialogBuilder(
									SelectPersonActivity.this)
									.setTitle(R.string.word_reminder)
									.setMessage("正在提交中，请稍等...")
									.setRotate()
									.setCancelable(false).create();
						}
						opendDialog.show();
					}
				}, C.trueJson, getFormData(), hashCode,
				callHashId,trueFormFlag);
	}
	/**
	 * Pending media goes first; toPostMedia then calls postUploadChild with the same url and
	 * child.
	 */
	private void postUploadChildInfo(String url,
			ChildNodeInfoObj childNode) {
			if (ToolBox.getInstance().getMedias() != null
					&& ToolBox.getInstance().getMedias().size() > 0) {
				toPostMedia(url, childNode);
			} else {
				postUploadChild(url, childNode);
			}
	}
	/**
	 * Builds the request body for the main-node endpoints from the current handler map and
	 * selectedNode, which must be non-null. Missing optional values fall back: operate to "0",
	 * extend and c_userIds to "". As a side effect, a node with its own persons copies its
	 * m_userIds and c_userIds into the fields, replacing any earlier picker choice.
	 */
	private JSONObject getRequestUploadJson() {
		Map<String, String> handlePerson = MyApplication
				.getCurrentHandler(callHashId);
		JSONObject resuletResult = new JSONObject();
		try {
			resuletResult.put("userId", handlePerson.get("userid"));
			resuletResult.put("processId",
					handlePerson.get("processesid"));
			resuletResult.put("instanceId",
					handlePerson.get("instanceId"));
			resuletResult.put("oldformId", handlePerson.get("formId"));
			resuletResult.put("formId", selectedNode.getFormId());
			resuletResult.put("workFlowId",
					handlePerson.get("workflowId"));
			resuletResult.put("itemId", handlePerson.get("itemId"));

			resuletResult.put("nodeId", handlePerson.get("nodeId"));
			resuletResult.put("nextNodeId", selectedNode.getNodeId());
			resuletResult.put("nodeName", selectedNode.getNodeName());
			resuletResult
					.put("operate",
							TextUtils.isEmpty(selectedNode.getOperate()) ? "0"
									: selectedNode.getOperate());
			resuletResult.put("extend", handlePerson
					.containsKey("extend") ? handlePerson
					.get("extend") : "");
			if (handlePerson.containsKey("flowInfo")) {
				// The stored flowInfo string is parsed so it is sent as a nested object. If the
				// string is not valid JSON, the catch is reached and m_userIds, tocyids, c_userIds
				// and sms are left out of the body.
				resuletResult.put("flowInfo",new JSONObject(handlePerson.get("flowInfo")));
			}
			if ("1".equals(selectedNode.getIsHaveGdPerson())) {
				mUserIds = selectedNode.getM_userIds();
				cUserIds = selectedNode.getC_userIds();
			}
			resuletResult.put("m_userIds", mUserIds);
			resuletResult.put("tocyids", tocyids);
			resuletResult.put("c_userIds",
					TextUtils.isEmpty(cUserIds) ? "" : cUserIds);
			if (Constant.SMS_REMIND() == 1) {
				resuletResult.put("sms", sms);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resuletResult;
	}

	/**
	 * Request body for starting a child workflow. It carries the child's id as workflowId and
	 * sends the instance id under "finstanceId".
	 */
	private JSONObject getRequestUploadJson(String workflowId) {
		Map<String, String> handlePerson = MyApplication
				.getCurrentHandler(callHashId);
		JSONObject resuletResult = new JSONObject();
		try {
			resuletResult.put("userId", handlePerson.get("userid"));
			resuletResult.put("processId",
					handlePerson.get("processesid"));
			resuletResult.put("finstanceId",
					handlePerson.get("instanceId"));
			resuletResult.put("oldformId", handlePerson.get("formId"));
			resuletResult.put("workflowId", workflowId);
			resuletResult.put("itemId", handlePerson.get("itemId"));
			resuletResult.put("nodeId", handlePerson.get("nodeId"));
			resuletResult.put("extend", handlePerson
					.containsKey("extend") ? handlePerson
					.get("extend") : "");
			
			if(!handlePerson.containsKey("relation")){
				JSONArray allDataArray=new JSONArray(allData);
				allDataArray.getJSONObject(0).remove("trueList");
				allDataArray.getJSONObject(0).remove("existJsonList");
				allDataArray.getJSONObject(0).put("trueList", resuletResult.getJSONArray("formJson"));
				allDataArray.getJSONObject(0).put("existJsonList", resuletResult.getJSONArray("writeJson"));
				allData=allDataArray.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resuletResult;
	}

	/**
	 * Returns false exactly when mUserIds is null or empty, whatever the route type. It only reads
	 * the field, so the picker result or getRequestUploadJson must have filled it first.
	 */
	private boolean uploadReady() {
		boolean isReady = true;
		if("0".equals(selectedNode.getRouteType().trim())||"4".equals(selectedNode.getRouteType().trim())){
			if (TextUtils.isEmpty(mUserIds)) {
				isReady = false;
			}
		}else if("1".equals(selectedNode.getRouteType().trim())||"3".equals(selectedNode.getRouteType().trim())){
			if (TextUtils.isEmpty(mUserIds)) {
				isReady = false;
			}
		}else if("2".equals(selectedNode.getRouteType().trim())){
			if(TextUtils.isEmpty(mUserIds)){
				isReady = false;
			}
		}else{
			if(TextUtils.isEmpty(mUserIds)){
				isReady = false;
			}
		}
		return isReady;
	}

	/**
	 * Closes this screen when the exit broadcast registered in onCreate arrives.
	 */
	private BroadcastReceiver backRecevier = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Back finishes the screen. upload_page_info makes the same endpoint choice as
	 * checkPostUpLoadInfo, after a toast and early return when no node is chosen yet.
	 */
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.upload_page_info:
			if (selectedNode == null) {
				LogUtil.showToast(getString(R.string.oa_select_node));
				return;
			}
			// 直接上传获取url
			if ("1".equals(selectedNode.getIsHaveGdPerson())) {
				postUploadInfo(MyApplication
						.getCurrentHandler(callHashId).containsKey(
								"extend")
						&& "1".equals(MyApplication.getCurrentHandler(
								callHashId).get("extend")) ? ApiUtil
						.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil
						.getInstance().SAVE_ELEMENT_URL());
			} else {
				if (getString(R.string.word_finish_file).equals(
						selectedNode.getNodeName())
						|| ("退回".equals(selectedNode.getNodeName()) && "1"
								.equals(ischildWf))) {
					postUploadInfo(MyApplication
							.getCurrentHandler(callHashId).containsKey(
									"extend")
							&& "1".equals(MyApplication.getCurrentHandler(
									callHashId).get("extend")) ? ApiUtil
							.getInstance().EXTEND_END_ELEMENT_URL() : ApiUtil
							.getInstance().END_ELEMENT_URL());
				} else {
					if (uploadReady()) {
						postUploadInfo(MyApplication
								.getCurrentHandler(callHashId).containsKey(
										"extend")
								&& "1".equals(MyApplication
										.getCurrentHandler(callHashId)
										.get("extend")) ? ApiUtil
								.getInstance().EXTEND_SAVE_ELEMENT_URL()
								: ApiUtil.getInstance().SAVE_ELEMENT_URL());
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (opendDialog != null) {
			opendDialog.dismiss();
			opendDialog = null;
		}
		// The receiver field is nulled after unregistering, so a second pass cannot unregister it
		// twice.
		if (backRecevier != null) {
			unregisterReceiver(backRecevier);
			backRecevier = null;
		}
	}

	/**
	 * Clears the local document, calls MyApplication.exit(), and opens the word pad in mode 4 on
	 * the child workflow described by flowInfo. A missing flowInfo key stops the bundle part-way,
	 * but the word pad is still opened with whatever was filled.
	 */
	private void turntoWorkPard(String fileName, JSONObject flowInfo,
			String result, String relation, boolean isFirstStep) {
		cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), String
				.valueOf(fileObj.getFolderId())).getAbsolutePath());
		cn.com.quarelor.word.util.FileUtil.deleteFile(new File(TrueManager.getBasePath(), fileObj.getFolderId()+".true")
				.getAbsolutePath());
		MyApplication.exit();
		Bundle bundle = new Bundle();
		try {
			bundle.putInt("mode", 4);
			bundle.putString("title", fileName);
			bundle.putString("fileId", flowInfo.getString("processId"));
			bundle.putString("filepath", cn.com.quarelor.word.util.FileUtil.getBasePath() + "/"
					+ fileName);
			bundle.putString("userid", MyOAApp.getInstance().getAccount()
					.getUserId());
			bundle.putString("flowInfo", flowInfo.toString());
			bundle.putString("workflowId", flowInfo.getString("workflowId"));
			bundle.putString("nodeId", flowInfo.getString("nodeId"));
			bundle.putString("formId", flowInfo.getString("formId"));
			bundle.putString("itemId", flowInfo.getString("itemId"));
			bundle.putString("isMaster", flowInfo.getString("isMaster"));
			bundle.putString("instanceId", flowInfo.getString("instanceId"));
			bundle.putString("processId", flowInfo.getString("processId"));
			bundle.putString("childResult", result);
			bundle.putString("extend", flowInfo.has("extend") ? flowInfo.getString("extend")
					: "");
			// A handler that already has a parentResult passes it on. Otherwise the original
			// routing data becomes the parent, and only in that case is this bundle saved as the
			// parent bundle that handleFinish later reopens.
			if (MyApplication.getCurrentHandler(callHashId).containsKey("parentResult")) {
				bundle.putString("parentResult", MyApplication.getCurrentHandler(callHashId).get("parentResult"));
			} else {
				bundle.putString("parentResult", allData);
			}
			bundle.putString("relation", relation);
			bundle.putString("username", MyOAApp.getInstance().getAccount()
					.getRealName());
			if (!MyApplication.getCurrentHandler(callHashId).containsKey("parentResult")) {
				MyApplication.setParentBundle(bundle);
			}
			
			// The isFirstStep key is put only when the value is true, so for later steps the key
			// is absent rather than false.
			if (isFirstStep) {
				bundle.putBoolean("isFirstStep", isFirstStep);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		WordTool.switchToWordPad(this, bundle);
		overridePendingTransition(R.anim.oa_slide_up_in,
				R.anim.oa_slide_down_out);
	}

	/**
	 * Handles the picker result, whose "data" string may carry a "#sms" suffix and a "|names"
	 * part. Example: "u1,u2#1" gives sms "1", value "u1,u2" and usercount 2; for route types 0, 1,
	 * 3 or 4 it also gives mUserIds "u1,u2" and cUserIds "".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PERSONS_UPLOAD:
				String value = data.getStringExtra("data");
				if (value.contains("#")) {
					sms = value.substring(value.indexOf("#") + 1);
					value = value.substring(0, value.indexOf("#"));
				}
				String[] array = value.split(",");
				// usercount is taken after the "#" part is cut but before the "|" part is removed,
				// so it counts the comma-separated pieces of what remains at that point.
				int usercount = array.length;
				if (value.contains("|")) {
					uploadNames = value
							.substring(value.indexOf("|") + 1);
					value = value.substring(0, value.indexOf("|"));
				}
				if("0".equals(selectedNode.getRouteType().trim())||"4".equals(selectedNode.getRouteType().trim())){
					mUserIds=value;
					cUserIds = "";
				}else if("1".equals(selectedNode.getRouteType().trim())||"3".equals(selectedNode.getRouteType().trim())){
					mUserIds=value;
					cUserIds = "";
				}else if("2".equals(selectedNode.getRouteType().trim())){
					// Route type 2 carries main and copy recipients separated by ";". "m1;c1"
					// gives mUserIds "m1" and cUserIds "c1", and a literal "null" on either side
					// becomes null. Without ";", cUserIds keeps its earlier value.
					String[] ids = value.split(";");
					mUserIds = ids[0].equals("null") ? null : ids[0];
					if (ids.length > 1) {
						cUserIds = ids[1].equals("null") ? null : ids[1];
					}
				}else{
					// Other route types set only mUserIds, leaving cUserIds as it was.
					mUserIds=value;
				}
				if (selectedNode == null) {
					LogUtil.showToast(getString(R.string.oa_select_node));
					return;
				} else {
					// With CAN_SEND_SMS at 1, the SMS quota is checked first for usercount
					// recipients, and that check then continues to checkPostUpLoadInfo.
					if (Constant.getValue("CAN_SEND_SMS", 0) == 1) {
						canSendSMSForMobile(usercount);
					} else {
						// The fake-node endpoint is used only in hidden-node mode for route type
						// "11"; every other case goes through the normal endpoint choice.
						if (TextUtils.isEmpty(ToolBox.getInstance()
								.getIsHiddenNode())
								|| !ToolBox.getInstance().getIsHiddenNode()
										.equals("1")
								|| !"11".equals(selectedNode.getRouteType()
										.trim())) {
							checkPostUpLoadInfo();
						} else {
							postUploadInfo(ApiUtil.getInstance()
									.SEND_FAKENODEFORMOBILE());
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Chooses the endpoint for selectedNode. Nodes with their own persons use the save URL, and
	 * the finish node or "退回" inside a child workflow use the end URL. Any other node is saved
	 * only when uploadReady finds recipients. Each URL uses its extend variant when the handler's
	 * "extend" entry is "1".
	 */
	private void checkPostUpLoadInfo() {
		if ("1".equals(selectedNode.getIsHaveGdPerson())) {
			// 直接上传获取url
			postUploadInfo(MyApplication
					.getCurrentHandler(callHashId).containsKey(
							"extend")
					&& "1".equals(MyApplication.getCurrentHandler(
							callHashId).get("extend")) ? ApiUtil
					.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil
					.getInstance().SAVE_ELEMENT_URL());
		} else {
			if (getString(R.string.word_finish_file).equals(
					selectedNode.getNodeName())
					|| ("退回".equals(selectedNode.getNodeName()) && "1"
							.equals(ischildWf))) {
				postUploadInfo(MyApplication
						.getCurrentHandler(callHashId).containsKey(
								"extend")
						&& "1".equals(MyApplication.getCurrentHandler(
								callHashId).get("extend")) ? ApiUtil
						.getInstance().EXTEND_END_ELEMENT_URL() : ApiUtil
						.getInstance().END_ELEMENT_URL());
			} else {
				if (uploadReady()) {
					postUploadInfo(MyApplication
							.getCurrentHandler(callHashId).containsKey(
									"extend")
							&& "1".equals(MyApplication
									.getCurrentHandler(callHashId).get(
											"extend")) ? ApiUtil
							.getInstance().EXTEND_SAVE_ELEMENT_URL()
							: ApiUtil.getInstance().SAVE_ELEMENT_URL());
				}
			}
		}
	}

	/**
	 * Asks the server whether the user may send usercount SMS messages. A reply containing
	 * "success" continues the submit. Otherwise a dialog appears, and its OK button turns SMS off
	 * and submits anyway. A failed request also turns SMS off and submits.
	 */
	private void canSendSMSForMobile(int usercount) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		param.put("count", String.valueOf(usercount));
		OkHttpUtils.getInstance();
		OkHttpUtils.post().url(ApiUtil.getInstance().CAN_SEND_SMS_FOR_MOBILE())
				.params(param).build()
				.execute(new MyAsyncHttpResponseHandler() {


					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						if (!TextUtils.isEmpty(response) && response.contains("success")) {
							checkPostUpLoadInfo();
						} else {
							new TwDialogBuilder(SelectPersonActivity.this)
									.setTitle(R.string.oa_attention)
									.setMessage("该用户配额不足,无法发送短信!!")
									.setPositiveButton(R.string.oa_ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													sms = "0";
													checkPostUpLoadInfo();
												}
											}).create().show();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						LogUtil.showToast("获取短信配额失败");
						sms = "0";
						checkPostUpLoadInfo();
					}
				});
	}
	

	/**
	 * 表单信息
	 * @return
	 */
	private String getFormData() {
		// For true forms the default is "[]". It is kept when there is no cached history or shape,
		// or when serialization throws. Otherwise the first ShapesHistory's TrueFormShape writes
		// its fields between array brackets through the Jackson generator. The generator is closed
		// before the writer's text is read, so all output is flushed.
		String msg = "";
		if (trueFormFlag) {
			msg = "[]";
			try {
				ShapesHistory history = ToolBox.getInstance()
						.getShapeCache(hashCode).get(0);
				if (history != null) {
					TrueFormShape formShape = history.getTrueFormShape();
					if (formShape != null) {
						JsonFactory jFactory = new JsonFactory();
						StringWriter sw = new StringWriter();
						JsonGenerator g = jFactory.createJsonGenerator(sw);
						g.writeStartArray();
						formShape.trueFormDataJson(g);
						g.writeEndArray();
						g.close();
						sw.close();
						msg = sw.toString();
					}
				}
			} catch (Exception e) {
			}
		} else {
			msg = C.trueform;
		}
		return msg;
	}
	
	/**
	 * Display names from the picker's "|" part; when set, postUploadInfo asks for confirmation
	 * before sending.
	 */
	private String uploadNames;
	/**
	 * 上传附件
	 */
	private void toPostMedia(final String url,final ChildNodeInfoObj childNode) {
		UploadDataUtil.uploadMedia(
				this,
				ApiUtil.getInstance().UPLOAD_MEDIA(),
				MyApplication.getCurrentHandler(callHashId).get(
						"instanceId"), new UploadDataUtil.UploadListener() {

					@Override
					public void uploadBegin() {
						runOnUiThread(new Runnable() {
							public void run() {
								opendDialog.show();
							}
						});
					}

					@Override
					public void uploadFinish(final String result) {
						runOnUiThread(new Runnable() {
							public void run() {
								opendDialog.dismiss();
								if (!TextUtils.isEmpty(result)) {
									if (TextUtils.isEmpty(url)) {
											initSelectedNode();
									} else {
										if (childNode != null) {
											postUploadChild(url, childNode);
										} else {
											post(url);
										}
									}
								} else {
									Utils.showToast("附件上传失败！",
											SelectPersonActivity.this);
								}
							}
						});

					}
				});
	}
}
