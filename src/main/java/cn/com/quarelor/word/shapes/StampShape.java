/*
 * Places a seal image on a page. The seal is decoded from base64 data, tinted by a color code, and
 * shrunk into a box whose size comes from centimetre factors. Its position and size are kept in
 * screen pixels, and transformScreen rescales them together and rebuilds the bitmap. Each public
 * draw method saves the canvas and sets up its own transform, then drawBase64 paints the bitmap
 * and restores the canvas, so the two always run as a pair. Stamps serialise back to the same
 * "stamp_*" keys with positions converted by the local-to-web scale factors; stamps marked by
 * setData are left out of generator output.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class StampShape extends Shape
{
    
    /**
     * Written as the "type" value when serialising.
     */
    private static final String TOP_TEXT = "stamp";
    private String assignId;
    /**
     * Color code from JSON: 0 gives black, 1 gives red, and any other value gives blue. The
     * semi-transparent result is stored in realColor.
     */
    private int color;
    private String creator;
    private String data;
    private float                   x,
                                    y;
    private double                  width,
                                    height;
    /**
     * Size factors as stored in JSON. width and height hold their pixel conversions.
     */
    private int widthFac , heightFac;
    private String time;
    private String stampId;
    private String name;
    private String owner;
    private String sn;
    private Bitmap bitmap;
    private Paint stampPaint;
    private int realColor;
    
    /**
     * Set by setData. The JsonGenerator form of obj2Json then writes nothing for this stamp.
     */
    private boolean sealFlag;

    public StampShape()
    {
        super();
    }

    public StampShape(int color, float strokeWidth)
    {
        super(color, strokeWidth);
    }

    /**
     * The position is multiplied by scale, while the size comes only from the centimetre factors.
     * The bitmap is 30 px smaller than the box in each dimension.
     */
    public StampShape(JSONObject jsonObject, float scale)
    {
        super();
        try
        {
            assignId = jsonObject.getString("assign_id");
            color = jsonObject.getInt("stamp_color");
            creator = jsonObject.getString("stamp_creator");
            data = jsonObject.getString("stamp_data");  
            stampId = jsonObject.getString("stamp_id");
            name = jsonObject.getString("stamp_name");
            owner = jsonObject.getString("stamp_owner");
            sn = jsonObject.getString("stamp_sn");
            time = jsonObject.getString("stamp_time");
            x = (float) (jsonObject.getDouble("stamp_x")*scale);
            y = (float) (jsonObject.getDouble("stamp_y")*scale);
            heightFac = jsonObject.getInt("stamp_height");
            widthFac = jsonObject.getInt("stamp_width");
            width = DisplayUtil.stampCm2Px(widthFac, MyApplication.getContext());
            height = DisplayUtil.stampCm2Px(heightFac, MyApplication.getContext());
            
            if(color==0)
            {
                // Alpha 196 of 255 keeps the underlying page partly visible through the stamp.
                realColor = Color.argb(196, 0, 0, 0);
            }
            else if(1==color)
            {
                realColor = Color.argb(196, 255, 0, 0);
            }
            else
            {
                realColor = Color.argb(196, 0, 0, 255);
            }

            bitmap = ThumbnailUtils.extractThumbnail(DisplayUtil.base64ToBitmap(data, realColor), (int)width-30,(int)height-30);

            strokeWidth = 18;
        }
        catch(Exception e)
        {
            // If any field is missing, construction stops partway. bitmap may stay null, and the
            // draw methods then skip the stamp.
            e.printStackTrace();
        }
    }
    
    /**
     * Rescales position and size by targetScale / orignScale. Example: going from 1 to 2 moves x =
     * 100 to 200 and doubles the box. The bitmap is rebuilt at the new size only if one already
     * exists.
     */
    @Override
    public void transformScreen(float orignScale, float targetScale)
    {
        x = x / orignScale * targetScale;
        y = y / orignScale * targetScale;
        width = width / orignScale * targetScale;
        height = height / orignScale * targetScale;
        
        if(null != bitmap)
        {
            bitmap.recycle();
            bitmap = null;
            bitmap = ThumbnailUtils.extractThumbnail(DisplayUtil.base64ToBitmap(data, realColor),(int)width -30, (int)height - 30);
        }
    }
    
    /**
     * Callers must have saved the canvas and checked that bitmap is non-null. The restore here
     * closes their save, and removing either side unbalances the canvas state stack.
     */
    private void drawBase64(Canvas canvas)
    {
        // Rebuilds the bitmap when it was recycled elsewhere, so drawing never uses a recycled
        // bitmap.
        if(bitmap.isRecycled())
        {
            bitmap = null;
            bitmap = ThumbnailUtils.extractThumbnail(DisplayUtil.base64ToBitmap(data, realColor), (int)width-30, (int)height-30);
        }
        if(null == stampPaint)
        {
            stampPaint = new Paint();
            stampPaint.setAlpha(250);
        }
        canvas.drawBitmap(bitmap, x, y, stampPaint);
        canvas.restore();
    }
    
    @Override
    public void draw(Canvas canvas, float mScale)
    {
        if(null != bitmap)
        {
            canvas.save();
            // Scaling the canvas lets x and y stay in unscaled units.
            canvas.scale(mScale, mScale);
            drawBase64(canvas);
        }        
    }
    
    @Override
    public boolean drawBigger(Canvas canvas, RectF initRect)
    {
        if(null != bitmap)
        {
            canvas.save();
            // Shifts the view so initRect's top-left becomes the origin at FACTOR magnification,
            // then draws. Returns true even when there is no bitmap.
            canvas.translate(-initRect.left * FACTOR, -initRect.top * FACTOR);
            canvas.scale(FACTOR, FACTOR);
            drawBase64(canvas);
        }
        return true;
    }
    
    /**
     * Empty, so move requests leave the stamp's position unchanged.
     */
    @Override
    public void moveTo(float nowX, float nowY)
    {
    }

    /**
     * Tests against the full box, including the 30 px border around the bitmap.
     */
    @Override
    public boolean contains(float ftx, float fty)
    {
        RectF r = new RectF();
        r.set(x, y, (float)(x + width), (float)(y + height));
        return r.contains(ftx, fty);
    }

    @Override
    public boolean isContainPoints(float left, float top, float right, float bottom)
    {
        // Always false, so area selections never pick up a stamp.
        return false;
    }

    @Override
    public void scaleTo(float scale, RectF rect)
    {
        
    }

    @Override
    public void scaleEnd()
    {
        
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF orignRect)
    {
        if(null != bitmap)
        {
            canvas.save();
            canvas.translate(-orignRect.left * scale, -orignRect.top * scale);
            canvas.scale(scale, scale);
            drawBase64(canvas);
        }
    }

    @Override
    public void json2Obj()
    {

    }

    /**
     * Builds the same keys as the generator form, but writes them even when sealFlag is set.
     * Positions are converted to web units and truncated to int.
     */
    @Override
    public JSONObject obj2Json() throws Exception
    {
        JSONObject object = new JSONObject();
        object.put("assign_id", assignId);
        object.put("stamp_color", color);
        object.put("stamp_creator", creator);
        object.put("stamp_data", data);
        object.put("stamp_height", heightFac);
        object.put("stamp_id", stampId);
        object.put("stamp_name", name);
        object.put("stamp_owner", owner);
        object.put("stamp_sn", sn);
        object.put("stamp_time", time);
        object.put("stamp_width", widthFac);
        object.put("stamp_x", (int)(x * DisplayUtil.getScaleXLocalToWeb()));
        object.put("stamp_y", (int)(y * DisplayUtil.getScaleYLocalToWeb()));
        object.put("type", TOP_TEXT);
        
        return object;
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception
    {
        if (sealFlag)
        {
            return;
        }
        g.writeStartObject();
        g.writeStringField("assign_id", assignId);
        g.writeNumberField("stamp_color", color);
        g.writeStringField("stamp_creator", creator);
        g.writeStringField("stamp_data", data);
        g.writeNumberField("stamp_height", heightFac);
        g.writeStringField("stamp_id", stampId);
        g.writeStringField("stamp_name", name);
        g.writeStringField("stamp_owner", owner);
        g.writeStringField("stamp_sn", sn);
        g.writeStringField("stamp_time", time);
        g.writeNumberField("stamp_width", widthFac);
        g.writeNumberField("stamp_x", (int)(x * DisplayUtil.getScaleXLocalToWeb()));
        g.writeNumberField("stamp_y", (int)(y * DisplayUtil.getScaleYLocalToWeb()));
        g.writeStringField("type", TOP_TEXT);
        g.writeEndObject();
    }

    /**
     * Places a stamp from raw values. The position is scaled by screen width / 1024; for example,
     * on a 2048 px wide screen x = 100 becomes 200. The color is always red. The full decode is
     * recycled once its 30 px smaller thumbnail exists. Setting sealFlag keeps this stamp out of
     * generator serialisation.
     */
    public void setData(int widthFac, int heightFac, int x, int y, String data)
    {
        sealFlag = true;
        
        float scale = MyApplication.getDispalyMetrics().widthPixels/1024f;
        this.x = x * scale;
        this.y = y * scale;
        
        realColor = Color.argb(196, 255, 0, 0);
        this.data = data;
        bitmap = DisplayUtil.base64ToBitmap(this.data, this.realColor);        
        width = DisplayUtil.stampCm2Px(widthFac, MyApplication.getContext());
        height = DisplayUtil.stampCm2Px(heightFac, MyApplication.getContext());
        Bitmap temp = ThumbnailUtils.extractThumbnail(bitmap, (int)width - 30, (int)height - 30);
        bitmap.recycle();
        bitmap = null;
        bitmap = temp; 
        strokeWidth = 18;
    }
}
