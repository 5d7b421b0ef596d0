/*
 * Holds the word pad's shared state in one lazily created instance: the open document, the current
 * drawing tool, the paints, one shape cache per screen key, and the settings and flags taken from
 * server replies. getInstance creates the instance on first call, and every later call returns
 * that same object. Only the instance creation and the shape-cache methods are synchronized; every
 * other field is a plain getter and setter pair with no locking. Server values that arrive as text
 * are turned into flags or maps on their way in.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.util.ShapeCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide state of the word pad: the open document, the current tool and paints, the shape
 * caches per screen and the settings the server sends with a document.
 */
public class ToolBox {

    public enum ToolName {
        LINE, ERASER, TEXT, TEXT_RECT, RECT
    }

    /**
     * A single rectangle shared by every caller, so anything written into it is seen by all code
     * that reads it.
     */
    public static RectF drawRectf = new RectF();

    /**
     * Created by getInstance on its first call and never replaced afterwards.
     */
    private static ToolBox instance;

    /**
     * Keyed by String.valueOf of the id, so a null id is stored under the key "null" instead of
     * failing.
     */
    private final Map<String, ShapeCache> shapeCaches = new HashMap<String, ShapeCache>();
    /**
     * A LinkedHashMap, so iteration returns the media in the order they were put in.
     */
    private final Map<String, FileObject> medias = new LinkedHashMap<String, FileObject>();
    /**
     * Maps userId to sort order and is refilled by setEmpList.
     */
    private final Map<String, Integer> empList = new HashMap<String, Integer>();
    /**
     * Starts as an empty object; setFileObject may set null, and getMode treats that as mode 0.
     */
    private FileObject fileObject = new FileObject();
    private Tool currentTool;
    private Paint textPaint, drawPaint, eraserPaint, dottedLinePaint, linePaint, signPaint, signTextPaint;
    private int textSize = 20;
    private String font = "sun";
    private float spacingmult = 1.0f;
    private int textDate;
    private int signProxy;
    private String commentSign;
    private boolean trueFormFlag;
    private int formPages;
    private int copyPages;
    private int startPage;
    /**
     * Handling is allowed until setSubmit reads a "0" from the server.
     */
    private boolean submit = true;
    private boolean attach;
    private String isHiddenNode = "0";
    private String sms = "0";
    private Point size;
    private String userId = "";
    private String nodeId = "";
    private String processId = "";

    /**
     * Private, so getInstance is the only way to build one. Each paint gets its colour and width
     * once here; callers that change a returned paint change it for everyone.
     */
    private ToolBox() {
        textPaint = newPaint(Color.BLACK, 2);
        drawPaint = newPaint(Color.BLACK, 3);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint = newPaint(Color.WHITE, 20);
        eraserPaint.setStyle(Paint.Style.STROKE);
        dottedLinePaint = newPaint(Color.BLUE, 2);
        dottedLinePaint.setStyle(Paint.Style.STROKE);
        // Dashes of 5 px with 5 px gaps, starting at phase 1.
        dottedLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
        linePaint = newPaint(Color.GRAY, 1);
        signPaint = newPaint(Color.BLACK, 3);
        signPaint.setStyle(Paint.Style.STROKE);
        signTextPaint = newPaint(Color.BLACK, 1);
        // The first tool is a TextTool named LINE, exactly what changeTool(LINE) would produce.
        currentTool = new TextTool(this, ToolName.LINE);
    }

    /**
     * Sets anti-aliasing, colour and stroke width only. The style stays the Paint default (fill)
     * unless the caller changes it afterwards.
     */
    private static Paint newPaint(int color, float width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    /**
     * Synchronized, so two threads calling it at once cannot each create their own instance.
     */
    public static synchronized ToolBox getInstance() {
        if (instance == null) {
            instance = new ToolBox();
        }
        return instance;
    }

    /**
     * Creates a cache on the first request for a key, and every later request for that key gets
     * the same object back.
     */
    public synchronized ShapeCache getShapeCache(String hashId) {
        String key = String.valueOf(hashId);
        ShapeCache cache = shapeCaches.get(key);
        if (cache == null) {
            cache = new ShapeCache();
            shapeCaches.put(key, cache);
        }
        return cache;
    }

    /**
     * Calls destory on the removed cache; a key that is not present does nothing.
     */
    public synchronized void removeShapeCache(String hashId) {
        ShapeCache cache = shapeCaches.remove(String.valueOf(hashId));
        if (cache != null) {
            cache.destory();
        }
    }

    public FileObject getFileObject() {
        return fileObject;
    }

    public void setFileObject(FileObject fileObject) {
        this.fileObject = fileObject;
    }

    public Tool getCurrentTool() {
        return currentTool;
    }

    public void changeTool(ToolName name) {
        // Builds a fresh tool on every call, so the start and end points of the previous tool are
        // not carried over.
        currentTool = new TextTool(this, name);
    }

    public int getMode() {
        return fileObject == null ? 0 : fileObject.getMode();
    }

    /** 1 renders pages on the shared executor, 0 on the page's own task. */
    public int getPdfMode() {
        return 1;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public Paint getTextPaint() {
        // Sets the typeface from the current font on every call, so a setFont takes effect the
        // next time this paint is fetched.
        textPaint.setTypeface(MyApplication.getFontFace(font));
        return textPaint;
    }

    public Paint getDrawPaint() {
        return drawPaint;
    }

    public Paint getEraserPaint() {
        return eraserPaint;
    }

    public Paint getDottedLinePaint() {
        return dottedLinePaint;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public Paint getSignPaint() {
        return signPaint;
    }

    public Paint getSignTextPaint() {
        return signTextPaint;
    }

    public float getSuperPenWidth() {
        return drawPaint.getStrokeWidth();
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public float getSpacingmult() {
        return spacingmult;
    }

    public void setSpacingmult(float spacingmult) {
        this.spacingmult = spacingmult;
    }

    public int getSignAlign() {
        return textDate;
    }

    public void setTextDate(int textDate) {
        this.textDate = textDate;
    }

    /**
     * True unless commentSign is exactly "1", so a null or any other value still shows the sign.
     */
    public boolean isShowSignFlag() {
        return !"1".equals(commentSign);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public boolean isBackEdit() {
        return false;
    }

    public int signProxy() {
        return signProxy;
    }

    public void setSignProxy(int signProxy) {
        this.signProxy = signProxy;
    }

    public String getCommentSign() {
        return commentSign;
    }

    public void setCommentSign(String commentSign) {
        this.commentSign = commentSign;
    }

    public Map<String, Integer> getEmpList() {
        return empList;
    }

    /** Reads "[{userId, sort}]". */
    public void setEmpList(String json) {
        // Clearing first means a failed parse keeps only the entries read before the error. For
        // [{"userId":"a","sort":2},{"sort":1}], getString throws on the second item and the map
        // stays {a=2}. A missing sort becomes 0, and a repeated userId keeps its last sort.
        empList.clear();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                empList.put(item.getString("userId"), item.optInt("sort"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, FileObject> getMedias() {
        return medias;
    }

    public String getAppName() {
        return MyApplication.getAppName() == null ? "" : MyApplication.getAppName();
    }

    public boolean isTrueFormFlag() {
        return trueFormFlag;
    }

    public void setTrueFormFlag(boolean trueFormFlag) {
        this.trueFormFlag = trueFormFlag;
    }

    public int getTrueFormPages() {
        // For example, 3 form pages and 2 copy pages give 4; with neither set, the result is -1.
        return formPages + copyPages - 1;
    }

    public void setFormPages(int formPages) {
        this.formPages = formPages;
    }

    public void setCopyPages(int copyPages) {
        this.copyPages = copyPages;
    }

    public void setSize(Point size) {
        this.size = size;
    }

    public Point getSize() {
        return size;
    }

    public boolean isNoScale() {
        return false;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public boolean getSubmitFlag() {
        return submit;
    }

    /** The server's "candeal": anything but "0" allows handling. */
    public void setSubmit(String candeal) {
        // A null candeal also allows handling, because only the exact text "0" turns it off.
        submit = !"0".equals(candeal);
    }

    public boolean isAttach() {
        return attach;
    }

    public void setAttach(boolean attach) {
        this.attach = attach;
    }

    public String getIsHiddenNode() {
        return isHiddenNode;
    }

    public void setIsHiddenNode(String isHiddenNode) {
        this.isHiddenNode = isHiddenNode;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }
}
