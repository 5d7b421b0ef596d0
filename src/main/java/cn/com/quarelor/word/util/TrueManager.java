/*
 * Converts between annotation JSON and in-memory ShapesHistory pages. Loading finds a page entry
 * with findPage, builds each shape with parseShape, adds earlier steps' opinions through
 * parseProcess and turns form fields into NativeComponent shapes. Saving goes the other way:
 * getPagesJson reads the ShapeCache that ToolBox holds for a hashId and serializes its pages.
 * getTrueInfo copies the downloaded paper and merges that output into it for upload, while
 * saveTempData and readTempData pass the same output through a per-folder temp file. All
 * coordinates pass through screenScale when read.
 */
package cn.com.quarelor.word.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Oval;
import cn.com.quarelor.word.shapes.Rectangle;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.workflow.ProcessShape;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and writes the annotation JSON of a document ("truepaper"):
 * {pages:[{page, datas:[shape], processes:[{processId, nodeId, userId, userName, datas:[shape]}],
 * text?, signText?}]}. Shapes are on the 1024-wide basis and are scaled to the screen width here.
 * Also keeps the screen's unsent work ("temp data") in base path/&lt;folderId&gt;.temp:
 * {pages:[{page, datas}], form:[form cells]}.
 */
public class TrueManager {

    /**
     * Used only by getTrueInfo to read the display density; every other method is static and gets
     * what it needs from MyApplication.
     */
    private final Context context;

    public TrueManager(Context context) {
        this.context = context;
    }

    /**
     * The JSON head of a document upload: the document id, the stamp flag, the true paper with the
     * shapes added on this screen merged into its pages (withPages), the form data, the attachment
     * list of the shape cache and the workflow handler of the calling screen.
     */
    public JSONObject getTrueInfo(String fileId, boolean withPages, boolean needStamp, JSONObject trueJson,
                                  String trueform, String hashId, String callHashId, boolean trueFormFlag) throws org.json.JSONException {
        JSONObject info = new JSONObject();
        // Absent values are sent as empty strings, and flags are sent as "1"/"0" text rather than
        // JSON booleans.
        info.put("fileId", fileId == null ? "" : fileId);
        info.put("needStamp", needStamp ? "1" : "0");
        info.put("density", String.valueOf(context.getResources().getDisplayMetrics().density));
        // Copies trueJson through its text form, so the merge below changes a private tree and
        // leaves the caller's object as it was. A null paper starts empty.
        JSONObject paper = trueJson == null ? new JSONObject() : new JSONObject(trueJson.toString());
        if (withPages) {
            JSONArray pages = paper.optJSONArray("pages");
            if (pages == null) {
                pages = new JSONArray();
                paper.put("pages", pages);
            }
            JSONArray added;
            try {
                // Only non-empty pages are taken. If the cache for hashId is missing or a shape
                // fails to serialize, the upload goes ahead without added shapes instead of
                // failing.
                added = getPagesJson(hashId, true).optJSONArray("pages");
            } catch (Exception e) {
                added = new JSONArray();
            }
            // Pages are matched by page number. Example: with paper pages 0 and 2 and added pages
            // 1 and 2, page 2 gets the new shapes appended after its existing datas, and page 1 is
            // appended after page 2, so the array is not kept sorted.
            for (int i = 0; added != null && i < added.length(); i++) {
                JSONObject addedPage = added.getJSONObject(i);
                JSONObject target = null;
                for (int j = 0; j < pages.length(); j++) {
                    JSONObject p = pages.optJSONObject(j);
                    // An existing entry without a page number reads as -1 and so never matches.
                    // Added pages always carry one.
                    if (p != null && p.optInt("page", -1) == addedPage.optInt("page")) {
                        target = p;
                        break;
                    }
                }
                if (target == null) {
                    pages.put(addedPage);
                } else {
                    JSONArray datas = target.optJSONArray("datas");
                    // A matched page with no datas array is given one, so the new shapes have
                    // somewhere to go.
                    if (datas == null) {
                        datas = new JSONArray();
                        target.put("datas", datas);
                    }
                    JSONArray newDatas = addedPage.getJSONArray("datas");
                    for (int k = 0; k < newDatas.length(); k++) {
                        datas.put(newDatas.get(k));
                    }
                }
            }
        }
        // Requires withPages, because only then is a pages array certain to exist in paper for
        // getJSONArray.
        if (withPages && trueFormFlag) {
            putFormSigns(paper.getJSONArray("pages"), hashId);
        }
        info.put("truepaper", paper);
        // After trimming, text starting with "[" is parsed as an array and anything else as an
        // object. A form string that parses as neither makes the whole call throw a JSONException.
        if (!TextUtils.isEmpty(trueform)) {
            String form = trueform.trim();
            info.put("trueformdata", form.startsWith("[") ? new JSONArray(form) : new JSONObject(form));
        } else {
            info.put("trueformdata", new JSONArray());
        }
        info.put("isFlexibleForm", trueFormFlag ? "1" : "0");
        JSONArray attachs = new JSONArray();
        // Every element of the cache's attachment list must be an AttachObject, or the cast
        // throws. Null fields become empty strings, and a null newfile becomes "false".
        if (ToolBox.getInstance().getShapeCache(hashId) != null) {
            for (Object o : ToolBox.getInstance().getShapeCache(hashId).getAttachs()) {
                cn.com.quarelor.word.shapes.AttachObject attach = (cn.com.quarelor.word.shapes.AttachObject) o;
                JSONObject a = new JSONObject();
                a.put("id", attach.getId() == null ? "" : attach.getId());
                a.put("filename", attach.getFilename() == null ? "" : attach.getFilename());
                a.put("filepath", attach.getFilepath() == null ? "" : attach.getFilepath());
                a.put("fileurl", attach.getFileurl() == null ? "" : attach.getFileurl());
                a.put("filesize", attach.getFilesize() == null ? "" : attach.getFilesize());
                a.put("filetype", attach.getFiletype() == null ? "" : attach.getFiletype());
                a.put("userid", attach.getUserid() == null ? "" : attach.getUserid());
                a.put("time", attach.getTime() == null ? "" : attach.getTime());
                a.put("newfile", attach.getNewfile() == null ? "false" : attach.getNewfile());
                attachs.put(a);
            }
        }
        info.put("attachs", attachs);
        // The handler map for callHashId becomes a nested object. With no handler, the key is left
        // out entirely.
        Map<String, String> handler = MyApplication.getCurrentHandler(callHashId);
        if (handler != null) {
            info.put("handler", new JSONObject(handler));
        }
        return info;
    }

    /** The signed cells of the flexible form (page 0) as the formdata of page 0. */
    private static void putFormSigns(JSONArray pages, String hashId) throws org.json.JSONException {
        // Expects the shape cache for hashId to exist. Only a missing page 0, or a page 0 without
        // a form shape, ends the method early.
        ShapesHistory formPage = ToolBox.getInstance().getShapeCache(hashId).get(0);
        if (formPage == null || formPage.getTrueFormShape() == null) {
            return;
        }
        JSONArray signs;
        try {
            // obj2Json writes the sign cells as elements, so wrapping it in start and end array
            // calls yields one JSON array text, which is then parsed again into org.json. Any
            // failure is logged, and page 0 is left without formdata.
            java.io.StringWriter writer = new java.io.StringWriter();
            org.codehaus.jackson.JsonGenerator g = new org.codehaus.jackson.JsonFactory().createJsonGenerator(writer);
            g.writeStartArray();
            formPage.getTrueFormShape().obj2Json(g);
            g.writeEndArray();
            g.close();
            signs = new JSONArray(writer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        JSONObject first = null;
        // The loop has no break, so if several entries claim page 0, the last one receives the
        // formdata.
        for (int i = 0; i < pages.length(); i++) {
            if (pages.optJSONObject(i) != null && pages.getJSONObject(i).optInt("page", -1) == 0) {
                first = pages.getJSONObject(i);
            }
        }
        // When the paper has no page 0, one is appended with empty datas to carry the form signs.
        if (first == null) {
            first = new JSONObject();
            first.put("page", 0);
            first.put("datas", new JSONArray());
            pages.put(first);
        }
        // put replaces any formdata that the downloaded page 0 already had.
        first.put("formdata", signs);
    }

    public static File getBasePath() {
        return FileUtil.getBasePath();
    }

    public static String getLogPath() {
        // Creates the log folder under the base path on demand, then returns its absolute path.
        File dir = new File(FileUtil.getBasePath(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Builds the hex form of the MD5 digest of the UTF-8 bytes. Masking with 0xff makes a byte of
     * -1 print as "ff", giving 32 lowercase characters. If the digest or the encoding is
     * unavailable, the decimal String.hashCode is returned instead, so callers always get some
     * string.
     */
    public static String Md5String(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    /** Screen pixels per unit of the 1024-wide basis. */
    public static float screenScale() {
        // A width stored in MyApplication.getPointF takes priority. When it is absent or not
        // positive, the display width in pixels is used. Example: 720 pixels gives 720 / 1024 =
        // 0.703125, so a shape at x = 512 on the basis lands at 360 pixels.
        float width = MyApplication.getPointF() != null ? MyApplication.getPointF().x : 0;
        if (width <= 0) {
            width = MyApplication.getDispalyMetrics().widthPixels;
        }
        return width / 1024f;
    }

    /** Builds one shape from its JSON; null for a type this reader does not know. */
    public static Shape parseShape(JSONObject json, float scale, int page, String hashId) throws Exception {
        // The type string picks the constructor: "straight" and "arrow" share StraightLine, and
        // "circle" and "oval" share Oval. A missing type reads as empty and gives null, which the
        // callers here pass straight to addShape.
        String type = json.optString("type");
        if ("line".equals(type)) {
            return new SuperLine(json, scale, false);
        } else if ("text".equals(type)) {
            return new MoveText(json, scale, scale, page);
        } else if ("image".equals(type)) {
            return new MoveImage(json, scale, hashId);
        } else if ("straight".equals(type) || "arrow".equals(type)) {
            return new StraightLine(json, scale);
        } else if ("rect".equals(type)) {
            return new Rectangle(json, scale);
        } else if ("circle".equals(type) || "oval".equals(type)) {
            return new Oval(json, scale);
        }
        return null;
    }

    /**
     * Returns the first entry whose page number matches. It returns null when the JSON, its pages
     * array or the page is absent.
     */
    private static JSONObject findPage(JSONObject trueJson, int page) {
        if (trueJson == null) {
            return null;
        }
        JSONArray pages = trueJson.optJSONArray("pages");
        if (pages == null) {
            return null;
        }
        for (int i = 0; i < pages.length(); i++) {
            JSONObject item = pages.optJSONObject(i);
            if (item != null && item.optInt("page", -1) == page) {
                return item;
            }
        }
        return null;
    }

    /**
     * The opinions of the earlier steps on one page, ordered by the users' sort from positionMap
     * (users not in it come last, in document order).
     */
    public static List<ProcessShape> parseProcess(JSONObject trueJson, int page, final Map<String, Integer> positionMap) {
        // Every path returns a list, possibly empty, and never null.
        List<ProcessShape> list = new ArrayList<ProcessShape>();
        JSONObject pageJson = findPage(trueJson, page);
        if (pageJson == null) {
            return list;
        }
        JSONArray processes = pageJson.optJSONArray("processes");
        if (processes == null) {
            return list;
        }
        float scale = screenScale();
        for (int i = 0; i < processes.length(); i++) {
            JSONObject item = processes.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String userId = item.optString("userId");
            // A user missing from positionMap, or any user when the map is null, gets
            // Integer.MAX_VALUE, so it sorts after every ranked user.
            Integer sort = positionMap == null ? null : positionMap.get(userId);
            ProcessShape process = new ProcessShape(item.optString("processId"), item.optString("nodeId"), userId,
                    item.optString("userName"), sort == null ? Integer.MAX_VALUE : sort);
            JSONArray datas = item.optJSONArray("datas");
            if (datas != null) {
                for (int j = 0; j < datas.length(); j++) {
                    try {
                        JSONObject data = datas.getJSONObject(j);
                        Shape shape = parseShape(data, scale, page, null);
                        // Text shapes are given the same sort value as the process they belong to.
                        if (shape instanceof MoveText) {
                            ((MoveText) shape).setSort(process.getSort());
                        }
                        process.addShape(shape);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            list.add(process);
        }
        // Collections.sort is stable, so processes with equal sort values, including all unranked
        // users, keep their document order. Example: sort values 5, MAX and 2 come out as 2, 5,
        // MAX.
        Collections.sort(list, new Comparator<ProcessShape>() {
            @Override
            public int compare(ProcessShape lhs, ProcessShape rhs) {
                return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
            }
        });
        return list;
    }

    /**
     * The shapes of one page: its own shapes and the earlier steps' opinions from trueJson, and,
     * unless it is the form page, the native form fields of formString (a JSON array of fields;
     * each field names its page, page 0 when it does not).
     */
    public static ShapesHistory shapeHistoryParser(Context context, JSONObject trueJson, String formString, int page,
            String hashId, int taskType, boolean isFormPage) {
        ShapesHistory history = new ShapesHistory();
        float scale = screenScale();
        JSONObject pageJson = findPage(trueJson, page);
        if (pageJson != null) {
            JSONArray datas = pageJson.optJSONArray("datas");
            if (datas != null) {
                for (int i = 0; i < datas.length(); i++) {
                    try {
                        // Each failing shape is logged and skipped, so one bad entry does not drop
                        // the whole page.
                        history.addShape(parseShape(datas.getJSONObject(i), scale, page, hashId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String text = pageJson.optString("text", "");
            if (!TextUtils.isEmpty(text)) {
                // text and signText become fixed text boxes whose positions are basis units
                // multiplied by scale. With scale 2, the text starts at (100, 100) and the sign
                // text at (100, 2600).
                history.setTextShape(new TextShape(text, 50 * scale, 50 * scale, 924 * scale,
                        ToolBox.getInstance().getTextSize() * scale, 0xff000000));
            }
            String signText = pageJson.optString("signText", "");
            if (!TextUtils.isEmpty(signText)) {
                history.setSignTextShape(new TextShape(signText, 50 * scale, 1300 * scale, 924 * scale,
                        ToolBox.getInstance().getTextSize() * scale, 0xff000000));
            }
        }
        // Opinions come from the same trueJson and are ordered by ToolBox's employee position map.
        for (ProcessShape process : parseProcess(trueJson, page, ToolBox.getInstance().getEmpList())) {
            history.addProcess(process);
        }
        // Form fields are skipped on the form page itself. A field without a page counts as page
        // 0, and fields of other pages are ignored, so for page 2 only fields with page 2 are
        // added.
        if (!isFormPage && !TextUtils.isEmpty(formString)) {
            try {
                JSONArray fields = new JSONArray(formString);
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.optJSONObject(i);
                    if (field == null || field.optInt("page", 0) != page) {
                        continue;
                    }
                    history.addShape(new NativeComponent(field, scale, scale));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // markLoaded is called last, after every shape, process and field has been added.
        history.markLoaded();
        return history;
    }

    /**
     * The temp file is named after the open document's folder id. Without a FileObject or a folder
     * id there is no temp file, and every temp method does nothing.
     */
    private static File tempFile() {
        FileObject fileObject = ToolBox.getInstance().getFileObject();
        String folderId = fileObject == null ? null : fileObject.getFolderId();
        if (TextUtils.isEmpty(folderId)) {
            return null;
        }
        return new File(getBasePath(), folderId + ".temp");
    }

    private static JSONObject readTemp() {
        File file = tempFile();
        if (file == null || !file.exists()) {
            return null;
        }
        // A missing file and an unparsable file both read as no temp data.
        try {
            return new JSONObject(FileUtil.readStringFromFile(file.getAbsolutePath()));
        } catch (Exception e) {
            return null;
        }
    }

    /** Puts the unsent shapes saved for this page back onto it. */
    public static void readTempData(ShapesHistory history, int page, String hashId) {
        // The temp file has the same {pages:[{page, datas}]} layout as getPagesJson output, so
        // findPage and parseShape read it the same way as the paper.
        JSONObject temp = readTemp();
        if (temp == null || history == null) {
            return;
        }
        JSONObject pageJson = findPage(temp, page);
        if (pageJson == null) {
            return;
        }
        JSONArray datas = pageJson.optJSONArray("datas");
        if (datas == null) {
            return;
        }
        // Saved shapes are scaled with the current screen's scale, like shapes read from the
        // paper.
        float scale = screenScale();
        for (int i = 0; i < datas.length(); i++) {
            try {
                history.addShape(parseShape(datas.getJSONObject(i), scale, page, hashId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Puts the unsent form cells back into the page's form. */
    public static void readTempDataForm(ShapesHistory history) {
        JSONObject temp = readTemp();
        // Needs a history whose form shape exists. The saved cells are passed to readSignDataTemp
        // as the raw array.
        if (temp == null || history == null || history.getTrueFormShape() == null) {
            return;
        }
        JSONArray form = temp.optJSONArray("form");
        if (form != null) {
            history.getTrueFormShape().readSignDataTemp(form);
        }
    }

    /** Saves the screen's unsent shapes (and form cells) so that they come back next time. */
    public static void saveTempData(String hashId, JSONArray formTemp) throws Exception {
        File file = tempFile();
        if (file == null) {
            return;
        }
        // Only pages with at least one saved shape are written. A missing shape cache makes
        // getPagesJson throw before the file is touched.
        JSONObject temp = getPagesJson(hashId, true);
        if (formTemp != null) {
            // The form key is written only when cells are given; otherwise the file holds pages
            // alone.
            temp.put("form", formTemp);
        }
        FileUtil.writeStringToFile(file, temp.toString());
    }

    public static void deleteTempData() {
        // Removes the temp file, so later calls to readTempData and readTempDataForm find nothing.
        File file = tempFile();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** {pages:[{page, datas:[shape]}]} of the shapes the user added on this screen. */
    public static JSONObject getPagesJson(String hashId) throws Exception {
        return getPagesJson(hashId, false);
    }

    private static JSONObject getPagesJson(String hashId, boolean skipEmpty) throws Exception {
        ShapeCache cache = ToolBox.getInstance().getShapeCache(hashId);
        // A TreeMap on the parsed integer orders pages numerically, so key "10" follows "2". Keys
        // that are not integers are dropped.
        Map<Integer, ShapesHistory> sorted = new TreeMap<Integer, ShapesHistory>();
        for (Map.Entry<String, ShapesHistory> entry : cache.findAll().entrySet()) {
            try {
                sorted.put(Integer.parseInt(entry.getKey()), entry.getValue());
            } catch (NumberFormatException e) {
            }
        }
        JSONArray pages = new JSONArray();
        for (Map.Entry<Integer, ShapesHistory> entry : sorted.entrySet()) {
            JSONArray datas = new JSONArray();
            if (entry.getValue() != null) {
                for (Shape shape : entry.getValue().getShapes()) {
                    // Erased shapes and native form fields are never written. Only SuperLine,
                    // MoveText, MoveImage and Rectangle shapes are serialized, so other types such
                    // as StraightLine and Oval do not appear in the output.
                    if (shape.isErased() || shape instanceof NativeComponent) {
                        continue;
                    }
                    if (shape instanceof SuperLine || shape instanceof MoveText || shape instanceof MoveImage
                            || shape instanceof Rectangle) {
                        datas.put(shape.obj2Json());
                    }
                }
            }
            // With skipEmpty, a page whose filtered datas is empty is left out. Without it, every
            // numeric page appears, even with an empty datas array.
            if (skipEmpty && datas.length() == 0) {
                continue;
            }
            JSONObject page = new JSONObject();
            page.put("page", entry.getKey());
            page.put("datas", datas);
            pages.put(page);
        }
        JSONObject result = new JSONObject();
        result.put("pages", pages);
        return result;
    }

    /** Writes the pages JSON with the document's pdfurl to a file and returns its path. */
    public static String savePagesJson(String hashId, String pdfurl) throws Exception {
        // Uses the non-skipping form, so pages with no shapes are included as well.
        JSONObject json = getPagesJson(hashId);
        json.put("pdfurl", pdfurl == null ? "" : pdfurl);
        // The file name carries the current time in milliseconds, which keeps successive saves
        // apart.
        File file = new File(FileUtil.getTempDir(), "sign_" + System.currentTimeMillis() + ".json");
        FileUtil.writeStringToFile(file, json.toString());
        return file.getAbsolutePath();
    }
}
