/*
 * Represents one entry in a form: a handwritten signature made of stroke shapes ("draw" or
 * "sign"), an image ("img"), a name image ("name"), an audio clip (any type containing "audio") or
 * a video. It is built from live strokes, from a media file or from saved JSON. setParentForm
 * reserves vertical space in the parent when the entry belongs to the current user, draw renders
 * each type, and toJSON writes back the keys the JSON constructor reads. Media files are found
 * through the ToolBox media map keyed by id. draw also sets the hit rectangle that findMediaShape
 * tests, so hit-testing only works after a draw.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignDrawShape extends TrueFormShape.BaseForm
{
    /**
     * Stroke shapes for "draw" and "sign" entries; it stays empty for media types.
     */
    private List<Shape> lines;
    private int limitLine;
    /**
     * Set when this entry is judged to be the current user's own. setParentForm uses it once to
     * reserve height in the parent and then clears it.
     */
    private boolean addFlag;
    private String processId = "";
    private String nodeId = "";
    /**
     * Starts high (10000) while maxX starts at 0, so the first loaded stroke replaces both.
     * Together they give the horizontal extent of the highlight box drawn under the signer's name.
     */
    private float minX = 10000;
    private float maxX = 0;
    private String username;
    private Bitmap imgBitmap;    
    /**
     * Screen area of the media drawn last time. draw sets it and findMediaShape reads it, so it
     * stays empty until the first draw.
     */
    private RectF rect = new RectF();
    /**
     * Key into the ToolBox media map that links this entry to its file.
     */
    private String id;
    private boolean historyFlag;
    /**
     * Placeholder icon for "img" and "name" entries loaded from JSON, shown until the media file
     * is available.
     */
    private Bitmap defaultBitmap;
    private String text;
    private String type;
    private String filepath;
    private StaticLayout nameLayout;
    private StaticLayout textLayout;
    
    public SignDrawShape()
    {
        
    }
    
    
    /**
     * Builds a stroke signature at the given size, stamping it with the current user and node from
     * ToolBox. No id is assigned here.
     */
    public SignDrawShape(float w, float h, List<Shape> lines, float mScale, String processId, String type)
    {
        width = (int) w;
        height = (int) h;
        this.lines = lines;
        this.processId = processId;
        this.type = type;
        userId = ToolBox.getInstance().getUserId();
        nodeId = ToolBox.getInstance().getNodeId();
    }
    
    /**
     * Builds a media entry from a picked file and registers it in the media map under a time-based
     * id. Size comes from the bitmap for "img" and "name" and from the icon for audio and video.
     * nowFlag marks it as a current entry.
     */
    public SignDrawShape(String type, String filepath, Rect previewRect)
    {
        lines = new ArrayList<Shape>();
        this.type = type;
        this.id = String.valueOf(System.currentTimeMillis());
        userId = ToolBox.getInstance().getUserId();
        nodeId = ToolBox.getInstance().getNodeId();
        processId = ToolBox.getInstance().getProcessId();
        setNowFlag(true);
        if ("img".equals(type) || "name".equals(type))
        {
            
            Bitmap pic = null;
            if ("img".equals(type))
            {
                pic = DisplayUtil.decodeFile(filepath);                
                // The width is kept 20 px inside the preview. The height is scaled only when the
                // picture is wider than the preview. Example: preview 700, picture 1400x1000 gives
                // width min(680, 1400) = 680 and height 1000*700/1400 = 500, using integer
                // arithmetic.
                width = Math.min(previewRect.width() - 20, pic.getWidth());
                if (pic.getWidth() > previewRect.width())
                {
                    height = pic.getHeight() * previewRect.width() / pic.getWidth();
                }
                else
                {
                    height = pic.getHeight();
                }
                
                // 重新生成一张图片
                imgBitmap = BitmapFactory.decodeFile(filepath, DisplayUtil.getBitmapOptions());
                // extractThumbnail fits the full-resolution decode to exactly width x height. The
                // first decode, pic, only supplied the dimensions and is recycled next.
                imgBitmap = ThumbnailUtils.extractThumbnail(imgBitmap, width, height);
                if (null != pic)
                {
                    pic.recycle();                    
                }
            }
            else
            {
                imgBitmap = DisplayUtil.decodeFile(filepath);
                width = imgBitmap.getWidth();
                height = imgBitmap.getHeight();
            }
            // Adds a 10 px margin below image and name bitmaps.
            height += 10;
        }
        else if (type.contains("audio"))
        {
            // 录音图片
            imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(),
                    R.drawable.oa_icon_record);
            height = imgBitmap.getHeight();
            width = imgBitmap.getWidth();
        }
        else if ("video".equals(type))
        {
            imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(),
                    R.drawable.word_video_icon);
            height = imgBitmap.getHeight();
            width = imgBitmap.getWidth();
        }
        // The field keeps the path passed in. For "img" and "name" the local variable is then
        // pointed at a PNG copy, so the media map entry refers to the copy and not to the source
        // file.
        this.filepath = filepath;
        if ("img".equals(type) || "name".equals(type))
        {
            // The file name comes from the current time in milliseconds, so each call writes a new
            // PNG under FileUtil.getTurePath().
            File myCaptureFile = new File(FileUtil.getTurePath(), System.currentTimeMillis() + ".png");
            BufferedOutputStream bos;
            try
            {
                bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();
            }
            catch (Exception e)
            {
               
            }
            filepath = myCaptureFile.getAbsolutePath();

        }

        FileObject obj = new FileObject();
        obj.setFile(new File(filepath));
        ToolBox.getInstance().getMedias().put(id, obj);
    }
    
    /**
     * Restores an entry from saved JSON. Size is read from JSON only for draw, img, name and sign;
     * audio and video take their size from the icon. Strokes in "data" are rebuilt as SuperLine
     * objects using mScale.
     */
    public SignDrawShape(JSONObject json, float mScale) throws JSONException
    {
        super();
        lines = new ArrayList<Shape>();
        type = json.getString("type");
        if ("draw".equals(type) || "img".equals(type)||"name".equals(type)||"sign".equals(type))
        {
            width = (int) json.getDouble("width");
            height = (int) json.getDouble("height");
            if ("img".equals(type))
            {
                defaultBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(),
                        R.drawable.word_attach_pic);
            }
            else if ("name".equals(type))
            {
                defaultBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(),
                        R.drawable.word_name_pan);
            }  
        }       
        else if (type.contains("audio"))
        {
            imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(),
                    R.drawable.oa_icon_record);
            height = imgBitmap.getHeight();
            width = imgBitmap.getWidth();
            text = json.has("text") ? json.getString("text"):"";
            if (json.has("filepath"))
            {
                filepath = json.getString("filepath");
            }
        }
        else if ("video".equals(type))
        {
            imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(),
                    R.drawable.word_video_icon);
            height = imgBitmap.getHeight();
            width = imgBitmap.getWidth();
        }
        if (json.has("username"))
        {
            this.username = json.getString("username");
        }
        if (json.has("userId"))
        {
            this.userId = json.getString("userId");
        }
        if (json.has("nodeId"))
        {
            this.nodeId = json.getString("nodeId");
        }
        if (json.has("id"))
        {
            this.id = json.getString("id");
        }
        if (json.has("processId"))
        {
            this.processId = json.getString("processId");
        }
        
        // 判断当前进程号和获取到的进程号是否相同，如果相同则为本人的手签
        if (ToolBox.getInstance().getProcessId().equals(processId))
        {
            this.historyFlag = true;
            this.addFlag = true;
            this.setNowFlag(true);
        }
        else
        {
            /**
             * 当前的进程号不一致的时候看看节点和userId和回退标志
             * 如果当前节点和userId一致,回退标志也已经打开,也视为本人的手签
             * */
            historyFlag = true;
            if (!TextUtils.isEmpty(processId) && ToolBox.getInstance().getNodeId().equals(nodeId)
                    && ToolBox.getInstance().getUserId().equals(userId) && ToolBox.getInstance().isBackEdit())
            {
                this.addFlag = true;
                this.setNowFlag(true);
            }
        }
        if (json.has("data"))
        {
            JSONArray superLines = json.getJSONArray("data");
            int len = superLines.length();
            for (int i = 0; i < len; i++)
            {
                SuperLine line = new SuperLine(superLines.getJSONObject(i), mScale, false);
                // Widens the minX..maxX range to cover every stroke. With no strokes, minX stays
                // at 10000 and maxX at 0.
                if (line.minX < minX)
                {
                    minX = line.minX;
                }
                if (line.maxX > maxX)
                {
                    maxX = line.maxX;
                }
                // Each stroke is flagged as part of a form before it is stored.
                line.setFormFlag(true);
                lines.add(line);
            }
        }
    }

    @Override
    public String getProcessId()
    {        
        return processId;
    }
    
    public List<Shape> getLines()
    {
        return lines;
    }
    
    public void setHistoryFlag(boolean historyFlag)
    {
        this.historyFlag = historyFlag;        
    }
    
    public boolean isHistoryFlag()
    {        
        return historyFlag;
    }
    
    public void setFilepath(String filepath)
    {
        this.filepath = filepath;        
    }
 
    @Override
    public String getType()
    {       
        return type;
    }
    
    public String getUsername()
    {
        return username;
    }
    
    public void setUsername(String username)
    {
        this.username = username;
    }
    
    /**
     * Must be called after the parent has its width, because the audiotext layout is sized to it.
     * It repeats the constructor's ownership test, and addFlag limits the setLimitLine reservation
     * to one call.
     */
    public void setParentForm(TrueFormShape.BaseForm parentForm)
    {    
        super.setParentForm(parentForm);
        if (ToolBox.getInstance().getProcessId().equals(processId) && addFlag)
        {
            getParentForm().setLimitLine(height);
            addFlag = false;
        }
        else if (!TextUtils.isEmpty(processId) && ToolBox.getInstance().getNodeId().equals(nodeId)
                && ToolBox.getInstance().getUserId().equals(userId) && ToolBox.getInstance().isBackEdit() && addFlag)
        {
            getParentForm().setLimitLine(height);
            addFlag = false;
        }        
        if ("audiotext".equals(type))
        {
            if (!TextUtils.isEmpty(text))
            {
                // The layout is built only once, so later text or width changes are not picked up.
                // height becomes the taller of the icon and the wrapped text.
                if (textLayout == null)
                {
                    TextPaint wordPaint = new TextPaint();
                    wordPaint.setAntiAlias(true);
                    wordPaint.setTypeface(MyApplication.getFontFace());
                    wordPaint.setColor(Color.BLACK);
                    wordPaint.setTextSize(ToolBox.getInstance().getTextSize());
                    textLayout = new StaticLayout(text, wordPaint, getParentForm().getWidth(),
                            Layout.Alignment.ALIGN_NORMAL, ToolBox.getInstance().getSpacingmult(),
                            ToolBox.getInstance().getTextSize(), false);
                    if (imgBitmap.getHeight() > textLayout.getHeight())
                    {
                        height = imgBitmap.getHeight();
                    }
                    else
                    {
                        height = textLayout.getHeight();
                    }
                }
            }
        }
    }
        
    /**
     * Media types get 10 px extra below. "audiotext" also gets one text size more. Example: base
     * height 60 and text size 30 give 100. Stroke types return the base height unchanged.
     */
    @Override
    public int getHeight()
    {
        // 如果是图片,则增大高度
        return ("img".equals(type) || "video".equals(type) || type.contains("audio")||"name".equals(type)) ? ("audiotext".equals(type)? super.getHeight() + 10+ToolBox.getInstance().getTextSize():super.getHeight() + 10 ): super.getHeight();
    }
    
    @Override
    public void drawOut(Canvas canvas, float mScale)
    {       
        draw(canvas, mScale);
    }
    
    /**
     * Everything is drawn relative to getX()+left and getY()+top. The canvas save here pairs with
     * the final restore, so each branch may translate freely. A hidden entry draws nothing and
     * leaves rect unchanged.
     */
    @Override
    public void draw(Canvas canvas, float mScale)
    {
        if (!hideFlag)
        {
            canvas.save();
            float x = getX() + this.left;
            float y = getY() + this.top;

            // When signer display is on, a box is drawn over the stroke range with the username
            // below it. Media types and zero-width entries centre the name on the parent form's
            // width instead of their own.
            if (ToolBox.getInstance().isShowSignFlag() && !TextUtils.isEmpty(username))
            {
                int mWidth = width;
                if ("img".equals(type) || type.contains("audio") || "video".equals(type) || mWidth == 0||"name".equals(type))
                {
                    mWidth = getParentForm().getWidth();
                }
                // A zero height is set to 50 on the field itself, so the value persists after this
                // draw.
                if (height==0)
                {
                    height = 50;
                }
                canvas.drawRect(x + minX, y, x + maxX, y +height,
                        ToolBox.getInstance().getSignPaint());
                Rect textRect = new Rect();
                ToolBox.getInstance().getSignTextPaint()
                        .getTextBounds(username, 0, username.length(), textRect);
                canvas.drawText(username, x + mWidth / 2 + 10, y + height + textRect.height(), ToolBox.getInstance()
                        .getSignTextPaint());
            }

            if ("img".equals(type))
            {
                canvas.translate(x+10, y);
                // The placeholder is used only while there is neither a bitmap nor a media map
                // entry. Once an entry exists, its file is decoded and fitted to width x height,
                // then cached in imgBitmap for later draws.
                if (imgBitmap == null
                        && !ToolBox.getInstance().getMedias().containsKey(id))
                {
                    float mY = height / 2;
                    canvas.drawBitmap(defaultBitmap, 0, mY, null);
                }
                else
                {
                    if (imgBitmap == null)
                    {
                        imgBitmap = BitmapFactory.decodeFile(ToolBox
                                .getInstance().getMedias().get(id).getFile()
                                .getAbsolutePath(),
                                DisplayUtil.getBitmapOptions());
                        imgBitmap = ThumbnailUtils.extractThumbnail(imgBitmap,
                                width, height);
                    }
                    if (imgBitmap != null)
                    {
                        canvas.drawBitmap(imgBitmap, 0, 0, null);
                    }
                }
                this.rect.set(x, y, x + width, y + height);
            }
            else if ("name".equals(type))
            {
                // The layout width is the measured width of the username, so the name fits on one
                // line. It is built on the first draw and reused.
                if (nameLayout==null)
                {
                    TextPaint textPaint = new TextPaint();
                    textPaint.setAntiAlias(true);
                    textPaint.setTextSize(ToolBox.getInstance().getTextSize());                    
                    textPaint.setColor(Color.BLACK);
                    Rect rect = new Rect();
                    textPaint.getTextBounds(username, 0, username.length(), rect);
                    nameLayout = new StaticLayout(username, textPaint, rect.width(),
                            Layout.Alignment.ALIGN_NORMAL, 0,
                            ToolBox.getInstance().getTextSize(), false);
                }                              
                int nameWidth = nameLayout.getWidth();
                // Puts the image's left edge nameWidth + 20 px in from the right end of the entry,
                // leaving room for the name to its left.
                canvas.translate(x + getWidth() -  20 - nameWidth, y);
                if (null == imgBitmap
                        && !ToolBox.getInstance().getMedias().containsKey(id))
                {
                    float mY = height / 2;
                    canvas.drawBitmap(defaultBitmap, 0, mY, null);
                }
                else
                {
                    if (null == imgBitmap)
                    {
                        imgBitmap = BitmapFactory.decodeFile(
                                ToolBox.getInstance().getMedias().get(id)
                                        .getFile().getAbsolutePath(),
                                DisplayUtil.getBitmapOptions());
                        imgBitmap = ThumbnailUtils.extractThumbnail(imgBitmap,
                                width, height);
                    }
                    if (null != imgBitmap)
                    {
                        canvas.drawBitmap(imgBitmap, 0, 0, null);
                    }
                }
                // canvas.translate is relative to the previous translate, not to the form origin,
                // so the name moves left of the image by its width and a 10 px gap.
                canvas.translate(-10 - nameWidth, 0);
                nameLayout.draw(canvas);
                // The hit area starts at x and spans the image, the gap and the name.
                this.rect.set(x, y, x + width+nameWidth+10, y + height);
            }
            else if (type.contains("audio"))
            {  
                canvas.translate(x+10, y);  
                if ("audiotext".equals(type))
                {
                    if (textLayout != null)
                    {
                        // The nested save/restore raises only the icon by a quarter of its height.
                        // The text layout below is drawn at the unshifted origin.
                        canvas.save();
                        canvas.translate(0, -imgBitmap.getHeight()/4);
                        canvas.drawBitmap(imgBitmap, 0, 0, null);
                        canvas.restore();
                        textLayout.draw(canvas);
                    }
                    else
                    {
                        canvas.drawBitmap(imgBitmap, 0, 0, null);
                    }
                    TextPaint textPaint = new TextPaint();
                    textPaint.setAntiAlias(true);
                    textPaint.setTextSize(ToolBox.getInstance().getTextSize());
                    textPaint.setTypeface(MyApplication.getFontFace());
                    textPaint.setColor(Color.BLACK);
                    Rect rect = new Rect();
                    textPaint.getTextBounds(username, 0, username.length(), rect);
                    // Draws the username right-aligned with a 20 px margin inside the parent
                    // width, with its baseline half a text size above the bottom of getHeight().
                    canvas.drawText(username, getParentForm().getWidth() - rect.width() - 20, getHeight() - textPaint.getTextSize() / 2, textPaint);
                }
                else
                {
                    canvas.drawBitmap(imgBitmap, 0, 0, null);                    
                } 
                
                // Audio hit area spans the icon width and the full getHeight(), which includes the
                // text lines for audiotext.
                this.rect.set(x, y, x + imgBitmap.getWidth(), y + getHeight());
            }
            else if ("video".equals(type))
            {
                canvas.translate(x+10, y);
                canvas.drawBitmap(imgBitmap, 0, 0, null);
                this.rect.set(x, y, x + imgBitmap.getWidth(), y + imgBitmap.getHeight());
            }
            else
            {
                canvas.translate(x, y);
                // Strokes are drawn with factor 1; SuperLine objects loaded from JSON already
                // received mScale when they were built.
                for (Shape shape : lines)
                {
                    shape.draw(canvas, 1);
                }                
            }
            canvas.restore();
        }
    }
    
    /**
     * The copy shares the same lines list object, so changes to strokes show in both. id,
     * processId, nodeId, filepath and the bitmaps are not carried over.
     */
    public TrueFormShape.BaseForm copy1()
    {
        SignDrawShape shape = new SignDrawShape();
        shape.width = this.width;
        shape.height = this.height;
        shape.lines = this.lines;
        shape.username = this.username;
        shape.setNowFlag(isNowFlag());
        shape.type = this.type;
        shape.historyFlag = this.historyFlag;
        return shape;
    }
    
    /**
     * Writes the keys the JSON constructor reads. Types outside draw/img/name/sign are written as
     * a fixed 80 x 80, since their size is recomputed from the icon on load.
     */
    public void toJSON(JsonGenerator g) throws Exception
    {
        g.writeStartObject();
        if ("draw".equals(type) || "img".equals(type) ||"name".equals(type)||"sign".equals(type))
        {
            g.writeNumberField("width", width);
            g.writeNumberField("height", height);
        }   
        else
        {
            g.writeNumberField("width", 80);
            g.writeNumberField("height", 80);
        }       
        g.writeStringField("type", type);
        // A current entry with no userId or nodeId takes the values from ToolBox at save time, and
        // stores them in the fields.
        if (TextUtils.isEmpty(userId) && isNowFlag())
        {
            userId = ToolBox.getInstance().getUserId();
        }
        if (TextUtils.isEmpty(nodeId) && isNowFlag())
        {
            nodeId = ToolBox.getInstance().getNodeId();
        }
        g.writeStringField("userId", userId);
        g.writeStringField("username", username);
        
        if (!TextUtils.isEmpty(id))
        {
            g.writeStringField("id", id);
        }
        if (!TextUtils.isEmpty(text))
        {
            g.writeStringField("text", text);
        }
        g.writeStringField("processId", processId);
        g.writeStringField("nodeId", nodeId);
        if (!TextUtils.isEmpty(filepath))
        {
            g.writeStringField("filepath", filepath);
        }
        // Only stroke types write a "data" array, with one obj2Json object per stroke. A null
        // lines list yields an empty array.
        if ("draw".equals(type) || "sign".equals(type))
        {
            g.writeArrayFieldStart("data");
            if (lines != null)
            {
                for (Shape shape : lines)
                {
                    shape.obj2Json(g);
                }
            }
            g.writeEndArray();
        }
        g.writeEndObject();
    }
    
    /**
     * Prefers the explicit path, then the media map file for this id. It returns "" when neither
     * exists.
     */
    public String getFilePath()
    {
        if (!TextUtils.isEmpty(filepath))
        {
            return filepath;
        }
        return ToolBox.getInstance().getMedias().containsKey(id)?ToolBox.getInstance().getMedias().get(id).getFile().getAbsolutePath():"";
    }
    
    /**
     * Hit-tests img, audio and video entries against the rectangle from the last draw. "name"
     * entries are never returned, and an empty rectangle from before any draw never contains a
     * point.
     */
    public TrueFormShape.BaseForm findMediaShape(float x, float y)
    {
        if (("img".equals(type) || type.contains("audio") || "video".equals(type)) && rect.contains(x, y))
        {
            return this;
        }
        return null;
    }
    
    public String getId()
    {
        return id;
    }
    
    /**
     * Every element of lines is cast to SuperLine, so any other Shape type in the list throws
     * ClassCastException.
     */
    public void reset()
    {
        if (lines!=null)
        {
            for (Shape shape : lines)
            {
               ((SuperLine)shape).resetPath();
            }
        }
    }
}
