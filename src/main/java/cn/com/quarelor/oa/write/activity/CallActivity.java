/*
 * Acts as an invisible entry point that turns the Bundle passed in by a caller into per-instance
 * values in MyApplication, then opens a viewer. Every value is stored under this activity's hash
 * id string, which is also passed to SimplePdfActivity so it can read the same entries. Mode 8
 * opens PdfViewActivity on a URL. Mode 4 records many workflow fields and opens SimplePdfActivity.
 * For any other mode nothing is launched and the activity just closes.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;

/**
 * 唤醒分配给我们应用的handler内容
 *
 */
public class CallActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(!Constant.PAD_FLAG())
		{
			// Portrait is locked only when Constant.PAD_FLAG() is false; otherwise the system
			// orientation is left as it is.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置此activity为竖屏
		}
		// finish() only marks the activity to close once onCreate returns, so everything below
		// still runs. This screen never shows a layout of its own.
		finish();
		// Written before any mode check, so needLoadData is "true" and the changed flag is cleared
		// under this id even when the mode launches nothing.
		MyApplication.setHandlerPerson(getCallHashId(), "needLoadData", "true");
		MyApplication.setChanged(false);
		// The caller must put its Bundle under the key "true" (Boolean.toString(true)). Every
		// later read goes through this Bundle.
		Bundle bundle = getIntent().getBundleExtra(Boolean.toString(true));
		int mode = bundle.getInt("mode");
		String title = bundle.getString("title");
		String fromType = bundle.getString("fromType");
		FileObject fileObj = new FileObject();
		fileObj.setMode(mode);
		fileObj.setFileTitle(title);
		Intent goIntent = new Intent();
		// The pattern used for most optional keys is to store the value when present and remove it
		// when absent. That way no earlier value stays under this id and gets mistaken for one
		// from this call.
		if(bundle.containsKey("notUpload"))
		{
			MyApplication.setHandlerPerson(getCallHashId(), "notUpload",
					String.valueOf(bundle.getBoolean("notUpload")));
		}
		else
		{
			MyApplication.getCurrentHandler(getCallHashId()).remove("notUpload");
		}
		// isFirstStep is stored only when it is present and true; false and absent both remove it.
		if(bundle.containsKey("isFirstStep") && bundle.getBoolean("isFirstStep"))
		{
			MyApplication.setHandlerPerson(getCallHashId(), "isFirstStep",
					String.valueOf(bundle.getBoolean("isFirstStep")));
		}
		else
		{
			MyApplication.getCurrentHandler(getCallHashId()).remove("isFirstStep");
		}
		// Mode 8 needs only a "url", used as the temp file for PdfViewActivity. No hash id is
		// passed on this path.
		if(mode == 8)
		{
			fileObj.setTempFile(bundle.getString("url"));
			goIntent.putExtra("fileobj", fileObj);
			goIntent.setClass(CallActivity.this, PdfViewActivity.class);
			startActivity(goIntent);
			finish();
		}
		else if(mode == 4)
		{
			MyApplication.setHandlerPerson(getCallHashId(), "userid",
					bundle.getString("userid"));
			MyApplication.setHandlerPerson(getCallHashId(), "workflowId",
					bundle.getString("workflowId"));
			MyApplication.setHandlerPerson(getCallHashId(), "nodeId",
					bundle.getString("nodeId"));
			MyApplication.setHandlerPerson(getCallHashId(), "instanceId",
					bundle.getString("instanceId"));
			MyApplication.setHandlerPerson(getCallHashId(), "formId",
					bundle.getString("formId"));
			MyApplication.setHandlerPerson(getCallHashId(), "socket",
					bundle.getString("socket"));
			MyApplication.setHandlerPerson(getCallHashId(), "hideTempSave",
					bundle.getString("hideTempSave"));
			if (bundle.containsKey("isProcess")
					&& bundle.getBoolean("isProcess"))
			{
				MyApplication.setHandlerPerson(getCallHashId(), "isProcess",
						"true");
			}
			else
			{
				MyApplication.getCurrentHandler(getCallHashId()).remove("isProcess");
			}
			// When processId is absent, processesid falls back to fileId. For example, a Bundle
			// with only fileId "F1" stores processesid "F1". The same fileId also becomes the
			// folder id further down.
			if (bundle.containsKey("processId"))
			{
				MyApplication.setHandlerPerson(getCallHashId(), "processesid",
						bundle.getString("processId"));
			}
			else
			{
				MyApplication.setHandlerPerson(getCallHashId(), "processesid",
						bundle.getString("fileId"));
			}
			MyApplication.setHandlerPerson(getCallHashId(), "itemId",
					bundle.getString("itemId"));
			MyApplication.setHandlerPerson(getCallHashId(), "isMaster",
					bundle.getString("isMaster"));
			// When username is missing or empty, the logged-in account's real name is stored
			// instead.
			if (TextUtils.isEmpty(bundle.getString("username")))
			{
				MyApplication.setHandlerPerson(getCallHashId(), "username",
						MyOAApp.getInstance().getAccount().getRealName());
			}
			else
			{
				MyApplication.setHandlerPerson(getCallHashId(), "username",
						bundle.getString("username"));
			}
			// childResult and relation are stored or removed together, and only the presence of
			// childResult decides which. A relation sent without childResult is removed.
			if (bundle.containsKey("childResult"))
			{
				MyApplication.setHandlerPerson(getCallHashId(), "childResult",
						bundle.getString("childResult"));
				MyApplication.setHandlerPerson(getCallHashId(), "relation",
						bundle.getString("relation"));
			}
			else
			{
				MyApplication.getCurrentHandler(getCallHashId()).remove("childResult");
				MyApplication.getCurrentHandler(getCallHashId()).remove("relation");
			}
			if(bundle.containsKey("parentResult"))
			{
				MyApplication.setHandlerPerson(getCallHashId(), "parentResult",
						bundle.getString("parentResult"));
			}
			else
			{
				MyApplication.getCurrentHandler(getCallHashId()).remove("parentResult");
			}
			if(bundle.containsKey("isfavourite"))
			{
				MyApplication.setHandlerPerson(getCallHashId(), "isfavourite",
						bundle.getString("isfavourite"));
			}
			else
			{
				MyApplication.getCurrentHandler(getCallHashId()).remove("isfavourite");
			}
			if(bundle.containsKey("type"))
			{
				MyApplication.setHandlerPerson(getCallHashId(), "type",
						bundle.getString("type"));
			}
			else
			{
				MyApplication.getCurrentHandler(getCallHashId()).remove("type");
			}
			if(bundle.containsKey("flowInfo"))
			{
				MyApplication.setHandlerPerson(getCallHashId(), "flowInfo",
						bundle.getString("flowInfo"));
			}
			else
			{
				MyApplication.getCurrentHandler(getCallHashId()).remove("flowInfo");
			}
			// extend must be both present and non-empty to be kept; an empty string removes it.
			if(bundle.containsKey("extend") && !TextUtils.isEmpty(bundle.getString("extend")))
			{
				MyApplication.setHandlerPerson(getCallHashId(), "extend",
						bundle.getString("extend"));
			}
			else
			{
				MyApplication.getCurrentHandler(getCallHashId()).remove("extend");
			}
			// From meeting through entrustUserName, a missing or empty value is stored as ""
			// rather than removed, so these keys always exist under this id after mode 4.
			if (!TextUtils.isEmpty(bundle.getString("meeting"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "meeting",bundle.getString("meeting"));
			}else {
				MyApplication.setHandlerPerson(getCallHashId(), "meeting","");
			}
			if (!TextUtils.isEmpty(bundle.getString("pdf"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "pdf",bundle.getString("pdf"));
			}else {
				MyApplication.setHandlerPerson(getCallHashId(), "pdf","");
			}
			if(!TextUtils.isEmpty(bundle.getString("mpdfurl"))){
				MyApplication.setHandlerPerson(getCallHashId(), "mpdfurl",bundle.getString("mpdfurl"));
			}else {
				MyApplication.setHandlerPerson(getCallHashId(), "mpdfurl","");
			}
			if(!TextUtils.isEmpty(bundle.getString("pdfpath"))){
				MyApplication.setHandlerPerson(getCallHashId(), "pdfpath",bundle.getString("pdfpath"));
			}else {
				MyApplication.setHandlerPerson(getCallHashId(),"pdfpath","");
			}
			if(!TextUtils.isEmpty(bundle.getString("id"))){
				MyApplication.setHandlerPerson(getCallHashId(),"id",bundle.getString("id"));
			}else {
				MyApplication.setHandlerPerson(getCallHashId(),"id","");
			}
			if (!TextUtils.isEmpty(bundle.getString("nowProcessId"))){
				MyApplication.setHandlerPerson(getCallHashId(),"nowProcessId",bundle.getString("nowProcessId"));
			}else{
				MyApplication.setHandlerPerson(getCallHashId(),"nowProcessId","");
			}
			if (!TextUtils.isEmpty(bundle.getString("entrustUserName"))){
				MyApplication.setHandlerPerson(getCallHashId(),"entrustUserName",bundle.getString("entrustUserName"));
			}else{
				MyApplication.setHandlerPerson(getCallHashId(),"entrustUserName","");
			}
			// receiveId, isBack and itemType are written only when non-empty and are never
			// removed. An absent value leaves whatever is already stored under this id.
			if(!TextUtils.isEmpty(bundle.getString("receiveId")))
			{
				MyApplication.setHandlerPerson(getCallHashId(),"receiveId",bundle.getString("receiveId"));
			}
			if (!TextUtils.isEmpty(bundle.getString("isBack"))) {
				MyApplication.setHandlerPerson(getCallHashId(),"isBack",bundle.getString("isBack"));
			}
			if (!TextUtils.isEmpty(bundle.getString("itemType"))) {
				MyApplication.setHandlerPerson(getCallHashId(),"itemType",bundle.getString("itemType"));
			}
			MyApplication.setHandlerPerson(getCallHashId(),"cirStatues",bundle.getString("cirStatues"));
			String filePath = bundle.getString("filepath");
			fileObj.setTempFile(filePath);
			String folderId = bundle.getString("fileId");
			fileObj.setFolderId(folderId);
			// The hash id handed on here is how SimplePdfActivity finds the entries written above.
			goIntent.putExtra("hashId", getCallHashId());
			goIntent.setClass(CallActivity.this, SimplePdfActivity.class);
			fileObj.setAllId(bundle.getString("allId"));
			goIntent.putExtra("fileobj", fileObj);
			goIntent.putExtra("model", bundle.getSerializable("model"));
			goIntent.putExtra("message_type", bundle.getString("message_type"));
			goIntent.putExtra("fromType", fromType);
			startActivity(goIntent);
			finish();
		}
	}

	/**
	 * Returns this instance's hashCode() as a decimal string. Every call in onCreate returns the
	 * same value, so all entries share one id.
	 */
	private String getCallHashId()
	{
		return String.valueOf(hashCode());
	}
	
}
