package cn.com.quarelor.oa.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.models.TaskModel;

import java.io.File;

import org.json.JSONObject;

/**
 * Entry into the document ("word pad") screens. Everything goes through CallActivity, which reads
 * the launch Bundle under the extra key "true" and routes on its "mode".
 */
public class WordTool {

    public static final String EXTRA_BUNDLE = Boolean.toString(true);

    public static void switchToWordPad(Context context, Bundle bundle) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static final int[] RECEIVE_TYPES = {8, 9, 24, 25, 35, 36};

    /**
     * Opens the document of a task-list row in word-pad mode 4. Rows of the receive lists (types
     * 8, 9, 24, 25, 35, 36) are loaded by their own id, all others by their process id. socket is
     * kept in the handler for the document screen; notUpload true opens the document for reading
     * only (no temporary save on leaving).
     */
    public static void callHand(Activity activity, String socket, TaskModel model, boolean notUpload) {
        boolean receive = false;
        for (int t : RECEIVE_TYPES) {
            if (t == model.getType()) {
                receive = true;
            }
        }
        String fileId = receive || TextUtils.isEmpty(model.getProcessId()) ? model.getId() : model.getProcessId();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 4);
        bundle.putString("title", model.getTitle());
        bundle.putString("socket", socket);
        bundle.putBoolean("notUpload", notUpload);
        bundle.putString("fileId", fileId);
        if (!TextUtils.isEmpty(model.getProcessId())) {
            bundle.putString("processId", model.getProcessId());
        }
        bundle.putString("filepath", new File(FileUtil.getBasePath(), fileId + ".pdf").getAbsolutePath());
        bundle.putString("userid", MyOAApp.getInstance().getAccount().getUserId());
        bundle.putString("username", MyOAApp.getInstance().getAccount().getRealName());
        bundle.putString("workflowId", model.getWorkFlowId());
        bundle.putString("nodeId", model.getNodeId());
        bundle.putString("formId", model.getFormId());
        bundle.putString("itemId", model.getItemId());
        bundle.putString("isMaster", model.getMaster());
        bundle.putString("instanceId", model.getInstanceId());
        bundle.putString("extend", model.getExtend());
        bundle.putString("isfavourite", model.isFav() ? "1" : "0");
        bundle.putString("type", String.valueOf(model.getType()));
        bundle.putString("id", model.getId());
        bundle.putString("receiveId", model.getId());
        bundle.putString("nowProcessId", model.getNowProcessId());
        bundle.putString("entrustUserName", model.getEntrustUserName());
        bundle.putString("isBack", model.getIsBack());
        bundle.putString("itemType", model.getItemType());
        bundle.putString("cirStatues", model.getCirStatues());
        bundle.putString("allId", model.getAllId());
        bundle.putString("message_type", model.getMessage_type());
        bundle.putSerializable("model", model);
        switchToWordPad(activity, bundle);
    }

    /**
     * Opens the to-do document a receive request answered with. A reply carrying "flowInfo" is a
     * whole form reply and opens as the first step of that flow; any other reply is one to-do row
     * (the fields of the task lists) and opens for handling.
     */
    public static void callHand(Activity activity, JSONObject json) {
        Object flow = json.opt("flowInfo");
        if (flow != null && flow != JSONObject.NULL) {
            try {
                JSONObject flowInfo = flow instanceof JSONObject ? (JSONObject) flow : new JSONObject(flow.toString());
                turntoWorkPard(activity, json.optString("title", flowInfo.optString("title")), flowInfo, json.toString());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TaskModel model = new TaskModel();
        model.setType(0);
        model.setTitle(json.optString("title"));
        model.setId(json.optString("id"));
        model.setProcessId(json.optString("u_Id", json.optString("processId")));
        model.setUid(json.optString("processId"));
        model.setInstanceId(json.optString("instanceId"));
        model.setItemId(json.optString("itemId"));
        model.setNodeId(json.optString("nodeId"));
        model.setFormId(json.optString("formId"));
        model.setWorkFlowId(json.optString("workFlowId", json.optString("workflowId")));
        model.setMaster(json.optString("isMaster"));
        model.setExtend(json.isNull("extend") ? "" : json.optString("extend"));
        model.setNowProcessId(json.optString("nowProcessId"));
        model.setAllId(json.optString("allInstanceId"));
        model.setPdfPath(json.optString("pdfPath"));
        model.setIsFav("1".equals(json.optString("isfavourite")));
        callHand(activity, "", model, false);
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

    /**
     * Unpacks a downloaded .true document (path) into a folder named after it (name without
     * ".true") under the document base path, and returns the path of its PDF relative to that
     * base path ("folder/file.pdf").
     */
    public static String parseTrueFile(String name, String path) throws Exception {
        String folderName = name.toLowerCase().endsWith(".true") ? name.substring(0, name.length() - 5) : name;
        File base = cn.com.quarelor.word.util.FileUtil.getBasePath();
        File folder = new File(base, folderName);
        java.util.List<File> files = unzip(new File(path), folder);
        String pdf = "";
        File content = new File(folder, "content.json");
        if (content.exists()) {
            String text = FileUtil.readStringFromFile(content.getAbsolutePath());
            pdf = new JSONObject(text == null ? "{}" : text).optString("pdf", "");
        }
        if (TextUtils.isEmpty(pdf)) {
            for (File file : files) {
                if (file.getName().toLowerCase().endsWith(".pdf")) {
                    pdf = folder.toURI().relativize(file.toURI()).getPath();
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(pdf) || !new File(folder, pdf).exists()) {
            throw new Exception("No PDF in " + path);
        }
        return folderName + "/" + pdf;
    }

    /**
     * Unpacks a .trueSeal download: its PDF is written to pdfFile and its seal description (the
     * JSON entry: {"msg":{"seal":[...]},"seals":[...]}) is returned. Null when the file holds no
     * PDF or cannot be read.
     */
    public static JSONObject parseTrueSealFile(File sealFile, File pdfFile) {
        File folder = new File(sealFile.getParentFile(), sealFile.getName() + "_x");
        try {
            java.util.List<File> files = unzip(sealFile, folder);
            File pdf = null;
            JSONObject json = null;
            for (File file : files) {
                String lower = file.getName().toLowerCase();
                if (pdf == null && lower.endsWith(".pdf")) {
                    pdf = file;
                } else if (json == null && (lower.endsWith(".json") || lower.endsWith(".txt"))) {
                    String text = FileUtil.readStringFromFile(file.getAbsolutePath());
                    try {
                        json = new JSONObject(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (pdf == null) {
                return null;
            }
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
            if (!pdf.renameTo(pdfFile)) {
                java.io.InputStream in = new java.io.FileInputStream(pdf);
                java.io.OutputStream out = new java.io.FileOutputStream(pdfFile);
                try {
                    FileUtil.CopyStream(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
            return json == null ? new JSONObject() : json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtil.deleteFile(folder);
        }
    }

    /**
     * Unpacks the media of a flexible form (pictures, signatures, recordings) into the .true
     * path and registers each file in ToolBox's media map under its id (the file name without
     * extension), where the form cells look them up.
     */
    public static void parseTrueMediaFile(File mediaFile) {
        if (mediaFile == null || !mediaFile.exists()) {
            return;
        }
        File folder = new File(FileUtil.getTurePath(), "media_" + mediaFile.getName());
        try {
            for (File file : unzip(mediaFile, folder)) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                String id = dot > 0 ? name.substring(0, dot) : name;
                cn.com.quarelor.word.model.FileObject obj = new cn.com.quarelor.word.model.FileObject();
                obj.setFile(file);
                cn.com.quarelor.word.tools.ToolBox.getInstance().getMedias().put(id, obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static java.util.List<File> unzip(File zip, File folder) throws java.io.IOException {
        java.util.List<File> files = new java.util.ArrayList<File>();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String root = folder.getCanonicalPath();
        java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(
                new java.io.BufferedInputStream(new java.io.FileInputStream(zip)));
        try {
            java.util.zip.ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(root + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                java.io.OutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(target));
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                files.add(target);
            }
        } finally {
            in.close();
        }
        return files;
    }
}
