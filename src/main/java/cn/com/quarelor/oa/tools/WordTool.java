package cn.com.quarelor.oa.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;

import java.io.File;

import org.json.JSONObject;

/**
 * Entry into the document ("word pad") screens. Everything goes through CallActivity, which reads
 * the launch Bundle under the extra key "true" and routes on its "mode".
 */
public class WordTool {

    public static final String EXTRA_BUNDLE = Boolean.toString(true);

    public static void switchToWordPad(Context context, Bundle bundle) {
        Intent intent = new Intent();
        // By name, as the code starts DialogActivity: CallActivity is not in the build yet.
        intent.setClassName(context, "cn.com.quarelor.oa.write.activity.CallActivity");
        intent.putExtra(EXTRA_BUNDLE, bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a workflow form that has no downloaded PDF yet; the temporary-save button stays.
     */
    public static void turntoWorkPard(Activity activity, String title, JSONObject flowInfo,
            String json) {
        turntoWorkPard(activity, title, flowInfo, json, "");
    }

    /**
     * Opens the first step of a workflow in word-pad mode 4. flowInfo carries the workflow ids;
     * json is the whole form reply (flowInfo, pdfurl, truepaper, trueform, ...), handed over as
     * parentResult so the document screen does not request it again. The PDF named by json's
     * "pdfurl" is expected in FileUtil.getBasePath(). hideTempSave "1" hides the temporary-save
     * button.
     */
    public static void turntoWorkPard(Activity activity, String title, JSONObject flowInfo,
            String json, String hideTempSave) {
        String fileName = title;
        try {
            String pdfUrl = new JSONObject(json).optString("pdfurl");
            if (!TextUtils.isEmpty(pdfUrl)) {
                fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String processId = flowInfo.optString("processId");
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 4);
        bundle.putString("title", title);
        bundle.putString("fileId", processId);
        bundle.putString("filepath", new File(FileUtil.getBasePath(), fileName).getAbsolutePath());
        bundle.putString("userid", MyOAApp.getInstance().getAccount().getUserId());
        bundle.putString("username", MyOAApp.getInstance().getAccount().getRealName());
        bundle.putString("flowInfo", flowInfo.toString());
        bundle.putString("workflowId", flowInfo.optString("workflowId"));
        bundle.putString("nodeId", flowInfo.optString("nodeId"));
        bundle.putString("formId", flowInfo.optString("formId"));
        bundle.putString("itemId", flowInfo.optString("itemId"));
        bundle.putString("isMaster", flowInfo.optString("isMaster"));
        bundle.putString("instanceId", flowInfo.optString("instanceId"));
        bundle.putString("processId", processId);
        bundle.putString("extend", flowInfo.optString("extend"));
        bundle.putString("parentResult", json);
        bundle.putString("hideTempSave", hideTempSave);
        switchToWordPad(activity, bundle);
    }
}
