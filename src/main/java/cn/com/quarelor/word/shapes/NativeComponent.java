/*
 * Represents one form field placed on a document page. It loads the field's geometry, type,
 * current value and option list from a JSON object, draws itself onto a page canvas, answers hit
 * tests, and writes itself back to JSON or to a streaming generator. In form-edit mode an outline
 * marks the field, plus an icon for non-text types, and then the value text is laid out inside it.
 * A tap goes to showOperateDialog, which hands the field to the host, posts it on the event bus,
 * or opens a popup whose editor writes back into value when it closes. The draw methods record the
 * scale that contains and measureTitle later read. The value field is shared by the popup editors,
 * the drawing code and serialization.
 */
package cn.com.quarelor.word.shapes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeComponent extends Shape {
	/**
	 * Extra line spacing, in unscaled units, added between wrapped lines of non-text fields.
	 * Drawing multiplies it by the draw scale, and the popup text editor converts it as dips.
	 */
	private static final float LINE_SPACING = 1.2f;
	/**
	 * Gap in screen pixels between the edit icon and the right edge of the outline.
	 */
	private static final int ICON_SPACE = 6;
	private WebView operationWebView;
	private EditText inputEdit;
	private PopupWindow selectValueWindow;
	/**
	 * Field rectangle in page units. The JSON constructor multiplies it by the load scale,
	 * transformScreen rescales it, and draw multiplies it by its scale argument to reach screen
	 * pixels.
	 */
	private float x, y, width, height;
	private int page;
	/**
	 * value is the text shown and edited. oriValue keeps the raw loaded value so serialization can
	 * restore a stripped prefix. valuesString holds the JSON text of the same "values" array that
	 * valuesArray parses.
	 */
	private String id, key, name, type, value, indentation,oriValue,
			actionurl, valuesString,verifyformat,bindfields,valueformat,collumnName,isbt;
	private JSONArray valuesArray;
	/**
	 * Maps each option label to its stored value, in the order of the JSON array. A repeated label
	 * keeps its first position but takes the last value.
	 */
	private Map<String, String> values;
	/**
	 * Option labels, rebuilt each time a radio or checkbox editor is built. For radios the list
	 * index doubles as the button id.
	 */
	private List<String> keys;
	/**
	 * Labels and values of the currently ticked checkboxes, in insertion order. It is emptied when
	 * the checkbox popup closes.
	 */
	private Map<String, String> selectedValues;
	private	String nodeId;
	private	String nodeName;
	private int urlWidth, urlHeight;
	/**
	 * Scale of the most recent draw call. contains and measureTitle read it, so hit tests match
	 * what was last painted.
	 */
	private float mScale;
	private String fontName;
	private int fontSize;
	public int getPage()
	{
		return page;
	}
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getActionurl() {
		return actionurl;
	}
	
	public String getVerifyformat() {
		return verifyformat;
	}
	
	public String getValueformat() {
		return valueformat;
	}
	public WebView getOperationWebView() {
		return operationWebView;
	}
	public String getCollumnName() {
		return collumnName;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns unscaled page values in the order x, y, width, height; the last two are width and
	 * height, not right and bottom.
	 */
	public float[] getRect()
	{
		return new float[] { x, y, width, height };
	}
    /**
     * Builds a field with only color and stroke set. fontSize is the stroke width truncated to
     * int, and the string fields stay null.
     */
    public NativeComponent(int color_2, float strokeWidth)
    {
    	super(color_2, strokeWidth);
    	this.fontSize = (int) strokeWidth;
    	
    }
	/**
	 * Reads a field from its JSON form, multiplying the geometry by scale. Keys read with
	 * getString, getDouble, getInt or getJSONArray are required. If one is missing, the exception
	 * is printed and every field after it keeps its default. Keys guarded by has or isNull fall
	 * back to an empty string.
	 */
	public NativeComponent(JSONObject shapeObject, float scale, float fontsizeScale) {
		this.mScale = 1.0f;
		values = new LinkedHashMap<String, String>();
		selectedValues = new LinkedHashMap<String, String>();
		try {
			key = shapeObject.has("key") ? shapeObject.getString("key") : "";
			id = shapeObject.getString("id");
			name = shapeObject.getString("name");
			type = shapeObject.getString("type").trim();
			x = (float) (shapeObject.getDouble("x") * scale);
			y = (float) (shapeObject.getDouble("y") * scale);
			width = (float) (shapeObject.getDouble("width") * scale);
			height = (float) (shapeObject.getDouble("height") * scale);
			oriValue = shapeObject.getString("value");
			value = shapeObject.getString("value");
			// Example: a 36-character prefix, a star, then "abc" (40 characters in all) is shown
			// and edited as "abc". A value of exactly 37 characters is kept whole.
			if(!TextUtils.isEmpty(value) && value.length()>37&&value.substring(36, 37).equals("*"))
			{
				value = value.substring(37, value.length());
			}
			// getString on an array value yields its JSON text, which obj2Json(JsonGenerator)
			// writes back as a string.
			valuesString = shapeObject.getString("values");
			nodeId = shapeObject.getString("nodeId");
			nodeName = shapeObject.getString("nodeName");
			urlHeight = shapeObject.getInt("urlHeight");
			urlWidth = shapeObject.getInt("urlWidth");
			valuesArray = shapeObject.getJSONArray("values");
			// page stays 0 when the key is absent.
			if (shapeObject.has("page")) {
				page = shapeObject.getInt("page");
			}
			for (int i = 0; i < valuesArray.length(); i++) {
				JSONObject valueObj = valuesArray.getJSONObject(i);
				values.put(valueObj.getString("key"), valueObj.getString("val"));
			}
			// isNull is true for both an absent key and an explicit null, so each of these
			// optional fields then becomes an empty string.
			indentation = shapeObject.isNull("indentation") ? "" : shapeObject.getString("indentation");
			actionurl = shapeObject.isNull("actionurl") ? "" : shapeObject.getString("actionurl");
			verifyformat = shapeObject.isNull("verifyformat") ? "" : shapeObject.getString("verifyformat");
			bindfields = shapeObject.isNull("bindfields") ? "" : shapeObject.getString("bindfields");
			valueformat = shapeObject.isNull("valueformat") ? "" : shapeObject.getString("valueformat");
			collumnName = shapeObject.isNull("collumnName") ? "" : shapeObject.getString("collumnName");
			isbt = shapeObject.isNull("isbt")?"":shapeObject.getString("isbt");
			// strokeWidth and color_2 are fields of Shape. The default text size is multiplied by
			// the x of MyApplication.getPointF() and divided by 1024; for example, text size 16
			// with an x of 1536 gives 24.
			strokeWidth = (ToolBox.getInstance().getTextSize()*MyApplication.getPointF().x)/1024.0f;
			color_2 = Color.BLACK;
			fontName = shapeObject.has("fontName") ? shapeObject.getString("fontName") : "";
			// An explicit fontSize is scaled the same way and truncated: 12 with an x of 1536
			// gives 18. A result below 1 truncates to 0 and is replaced by the default on the next
			// line.
			fontSize = shapeObject.has("fontSize") ?  (int) (shapeObject.getDouble("fontSize")*MyApplication.getPointF().x/1024.0): (int) strokeWidth;
			if(fontSize == 0)
			{
				fontSize = (int) strokeWidth;
			}
			// An absent or empty fontName falls back to the ToolBox font.
			if(TextUtils.isEmpty(fontName))
			{
				fontName = ToolBox.getInstance().getFont();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rescales geometry by newMuPdfScale / oldMuPdfScale: x 100 with old 2 and new 3 becomes 150.
	 * oldMuPdfScale must not be zero, or the float division gives infinity or NaN. fontSize is
	 * truncated to an int on each call.
	 */
	@Override
	public void transformScreen(float oldMuPdfScale, float newMuPdfScale) {
		super.transformScreen(oldMuPdfScale, newMuPdfScale);
		x = (x/oldMuPdfScale)*newMuPdfScale;
		y = (y/oldMuPdfScale)*newMuPdfScale;

		width = (width/oldMuPdfScale)*newMuPdfScale;
		height = (height/oldMuPdfScale)*newMuPdfScale;
		fontSize = (int) ((fontSize/oldMuPdfScale)*newMuPdfScale);
	}


	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}


	/**
	 * Paints the field at screen scale. Type "true" shows only an outline, and only in form-edit
	 * mode. "hidden" paints nothing. Every other type gets an outline in form-edit mode, plus an
	 * icon unless it is "text", and then the value text in any mode.
	 */
	@Override
	public void draw(Canvas canvas, float scale) {
		// Saved for contains and measureTitle.
		mScale = scale;
		if("true".equals(type))
		{
			if (MyApplication.getmMode() == C.Mode.FORM_EDIT)
			{
				Rect rect = new Rect((int) (x * scale), (int) (y * scale), (int) ((x + width) * scale), (int) ((y + height) * scale));
				canvas.drawRect(rect, ToolBox.getInstance().getDottedLinePaint());
				}
		}else
		{
			if (!"hidden".equals(type))
			{

				if (MyApplication.getmMode() == C.Mode.FORM_EDIT)
				{
					Rect rect = new Rect((int) (x * scale), (int) (y * scale), (int) ((x + width) * scale), (int) ((y + height) * scale));
					canvas.drawRect(rect, ToolBox.getInstance().getDottedLinePaint());
					float rectH = rect.height();
					if (!"text".equals(type))
					{
						// The icon resource is decoded again on every draw call.
						Bitmap bitmap = BitmapFactory.decodeResource(MyApplication
								.getContext().getResources(), R.drawable.word_btn_pan_icon_pressed);
						float bitmapW = bitmap.getWidth();
						float bitmapH = bitmap.getHeight();
						float fixedScale = 1;
						// shrink the icon to at most a fifth of the field height
						if(bitmapH >= rectH * 0.2f){
							// Example: a 100 px tall outline and a 40 px icon give 20 / 40 = 0.5,
							// so the icon is drawn 20 px tall.
							fixedScale = (rectH * 0.2f)/bitmapH;
						}
						// fixedScale is 0 when the outline has zero height, and the icon is then
						// skipped.
						if(fixedScale > 0){
							if(fixedScale != 1){
								Matrix matrix = new Matrix();
								matrix.postScale(fixedScale, fixedScale);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0,
										(int) (bitmapW), (int) (bitmapH),
										matrix, true);
							}
							// The icon sits ICON_SPACE pixels in from the right edge and is
							// centered vertically. An outline with top 10 and height 100 and an
							// icon 20 tall give iconY 50.
							int iconX = rect.right - ICON_SPACE - bitmap.getWidth();
							int iconY = rect.top + (rect.height()-bitmap.getHeight())/2;
							canvas.drawBitmap(
									bitmap,
									iconX,
									iconY,
									null);
						}
					}
				}
				// Copies the shared ToolBox paint, so the size, color and typeface set here leave
				// the shared paint unchanged.
				TextPaint paint = new TextPaint(ToolBox.getInstance().getTextPaint());
				paint.setFakeBoldText(true);
				paint.setColor(color_2);
				
				paint.setTextSize(fontSize * scale);
				paint.setTypeface(MyApplication.getFontFace(fontName));
				StaticLayout layout = null;
				// These types lay out in page units: the paint takes the unscaled fontSize, the
				// layout takes the unscaled width, and the canvas is scaled afterwards. The
				// translate centers the block vertically; height 40 with a 20-unit layout puts it
				// 10 units below y.
				if("text".equals(type) || "radio".equals(type)||"select".equals(type))
				{
					
					paint.setTextSize(this.fontSize);
					layout = new StaticLayout(measureTitle(value,paint), paint, (int)width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
					canvas.save();
					canvas.scale(scale, scale);
					canvas.translate(x, y+(height-layout.getHeight())/2);
				}else if("zsdw".equals(name.toLowerCase())||"csdw".equals(name.toLowerCase()))
				{
					layout = new StaticLayout(measureTitles(value,paint), paint, (int) (width * scale), Layout.Alignment.ALIGN_NORMAL, 1.0f, LINE_SPACING * scale, true);
					while(layout.getHeight()>(height*scale)&&paint.getTextSize()>(1*scale))
					{
						paint.setTextSize(paint.getTextSize() - ((1*scale)));
						layout = new StaticLayout(measureTitles(value,paint), paint, (int) (width * scale), Layout.Alignment.ALIGN_NORMAL, 1.0f, LINE_SPACING * scale, true);
					}
					canvas.save();
					canvas.translate(x * scale ,y * scale);
				} else {
					layout = new StaticLayout(measureTitles(value,paint), paint, (int) (width * scale), Layout.Alignment.ALIGN_NORMAL, 1.0f, LINE_SPACING * scale, true);
					canvas.save();
					canvas.translate(x * scale ,y * scale);
				}
				layout.draw(canvas);
				// Restores the canvas from the save made in whichever branch ran.
				canvas.restore();
					}
		}
	}
	/**
	 * Paints the same way as draw(Canvas, float), but onto a canvas whose origin is the page point
	 * at renderBitmapPageRect's left and top. Each position is offset by that corner before
	 * scaling; for example, x 120 with left 100 and scale 2 paints at 40.
	 */
	@Override
	public void draw(Canvas canvas, float scale,RectF renderBitmapPageRect) {
		mScale = scale;
		if("true".equals(type))
		{
			if (MyApplication.getmMode() == C.Mode.FORM_EDIT)
			{
				Rect rect = new Rect((int) ((x - renderBitmapPageRect.left) * scale), (int) ((y - renderBitmapPageRect.top) * scale), (int) ((x - renderBitmapPageRect.left + width) * scale), (int) ((y-renderBitmapPageRect.top + height) * scale));
				canvas.drawRect(rect, ToolBox.getInstance().getDottedLinePaint());
				}
		}else
		{
			
			if (!"hidden".equals(type))
			{
	
			if (MyApplication.getmMode() == C.Mode.FORM_EDIT)
			{
				Rect rect = new Rect((int) ((x - renderBitmapPageRect.left) * scale), (int) ((y - renderBitmapPageRect.top) * scale), (int) ((x - renderBitmapPageRect.left + width) * scale), (int) ((y-renderBitmapPageRect.top + height) * scale));
				canvas.drawRect(rect, ToolBox.getInstance().getDottedLinePaint());
				
					if (!"text".equals(type))
					{
						float rectH = rect.height();
						Bitmap bitmap = BitmapFactory.decodeResource(MyApplication
								.getContext().getResources(), R.drawable.word_btn_pan_icon_pressed);
						float bitmapW = bitmap.getWidth();
						float bitmapH = bitmap.getHeight();
						float fixedScale = 1;
						// shrink the icon to at most a fifth of the field height
						if(bitmapH >= rectH * 0.2f){
							fixedScale = (rectH * 0.2f)/bitmapH;
						}
						if(fixedScale > 0){
							if(fixedScale != 1){
								Matrix matrix = new Matrix();
								matrix.postScale(fixedScale, fixedScale);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0,
										(int) (bitmapW), (int) (bitmapH),
										matrix, true);
							}
							int iconX = rect.right - ICON_SPACE - bitmap.getWidth();
							int iconY = rect.top + (rect.height()-bitmap.getHeight())/2;
							canvas.drawBitmap(
									bitmap,
									iconX,
									iconY,
									null);
						}
					}
				}
				TextPaint paint = new TextPaint(ToolBox.getInstance().getTextPaint());
				paint.setFakeBoldText(true);
				paint.setColor(color_2);
				
				paint.setTextSize(fontSize * scale);
				paint.setTypeface(MyApplication.getFontFace(fontName));
				StaticLayout layout = null;
				// TextUtils.isEmpty also treats null as empty, so a null value is stored as an
				// empty string before layout.
				if(TextUtils.isEmpty(value)){
					value = "";
				}
				if("text".equals(type) || "radio".equals(type)||"select".equals(type))
				{
					paint.setTextSize(this.fontSize);
					
					layout = new StaticLayout(measureTitle(value,paint), paint, (int)width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
					canvas.save();
					canvas.scale(scale, scale);
					canvas.translate(x - renderBitmapPageRect.left, y+(height-layout.getHeight())/2 - renderBitmapPageRect.top);
				}else if("zsdw".equals(name.toLowerCase())||"csdw".equals(name.toLowerCase()))
				{
					layout = new StaticLayout(measureTitles(value,paint), paint, (int) (width * scale), Layout.Alignment.ALIGN_NORMAL, 1.0f, LINE_SPACING * scale, true);
					// Unlike draw(Canvas, float), the size here drops by one pixel per step and
					// stops at 1.
					while(layout.getHeight()>(height*scale)&&paint.getTextSize()>1)
					{
						paint.setTextSize(paint.getTextSize() - 1);
						layout = new StaticLayout(measureTitles(value,paint), paint, (int) (width * scale), Layout.Alignment.ALIGN_NORMAL, 1.0f, LINE_SPACING * scale, true);
					}
		        	canvas.save();
					canvas.translate((x - renderBitmapPageRect.left) * scale ,(y - renderBitmapPageRect.top) * scale);
				} else {
					layout = new StaticLayout(measureTitles(value,paint), paint, (int) (width * scale), Layout.Alignment.ALIGN_NORMAL, 1.0f, LINE_SPACING * scale, true);
					canvas.save();
					canvas.translate((x - renderBitmapPageRect.left) * scale ,(y - renderBitmapPageRect.top) * scale);
				}
				layout.draw(canvas);
				canvas.restore();
			}
		}
	}
	/**
	 * With an actionurl set, a title containing stars is cut to the text between the first and
	 * second star. "a*b*c" gives "b", "a*b" gives "b", and "a*" gives an empty string because
	 * split with -1 keeps trailing empties. In every other case the title comes back unchanged.
	 */
	public String measureTitle(String title,TextPaint paint)
	{
		String newTitle = title;
		if(!TextUtils.isEmpty(actionurl))
		{    
			 	
			if(title.contains("*")){
			   String str[] = title.split("\\*", -1);
			   newTitle = str[1];
		   }
		}
		float textWidth = width*mScale;
		if(paint.measureText(newTitle, 0, newTitle.length()) < textWidth){
		}
		return newTitle;
	}
	/**
	 * Applies the same star extraction as measureTitle, without measuring.
	 */
	public String measureTitles(String title,TextPaint paint){
		String newTitle = title;
		if(!TextUtils.isEmpty(actionurl))
		{    
			 	
			if(title.contains("*")){
			   String str[] = title.split("\\*", -1);
			   newTitle = str[1];
		   }
		}
		return newTitle;
	}
	@Override
	public void json2Obj() {
	}

	/**
	 * Streams the field. Geometry and fontSize are all multiplied by DisplayUtil's X factor, which
	 * is used for y and height as well. Unlike obj2Json(), it writes values as raw JSON text and
	 * omits nodeId, nodeName, urlHeight, urlWidth, verifyformat, bindfields, valueformat,
	 * collumnName and isbt.
	 */
	@Override
	public void obj2Json(JsonGenerator g) throws Exception {
		g.writeStartObject();
		g.writeNumberField("x", this.x * DisplayUtil.getScaleXLocalToWeb());
		g.writeNumberField("y", this.y * DisplayUtil.getScaleXLocalToWeb());
		g.writeNumberField("width", this.width * DisplayUtil.getScaleXLocalToWeb());
		g.writeNumberField("height", this.height * DisplayUtil.getScaleXLocalToWeb());
		g.writeStringField("id", this.id);
		g.writeStringField("name", this.name);
		g.writeStringField("type", this.type);
		// While oriValue has the prefixed form and value is still its text after the star,
		// oriValue is written back unchanged in place of value. This keeps the prefix through a
		// save; an edited value is written as it is.
		if(!TextUtils.isEmpty(oriValue) && oriValue.length()>37&&oriValue.substring(36, 37).equals("*")&&oriValue.substring(37).equals(value))
		{
			g.writeStringField("value", oriValue);
		}else
		{
			g.writeStringField("value", this.value);
		}
		g.writeStringField("values",this.valuesString);
		g.writeStringField("actionurl", this.actionurl);
		g.writeStringField("key", this.key);
		g.writeNumberField("page", page);
		g.writeStringField("fontName", fontName);
		g.writeNumberField("fontSize", (int)(fontSize * DisplayUtil.getScaleXLocalToWeb()));
		g.writeEndObject();
	}
	@Override
	public JSONObject obj2Json() throws JSONException
	{
		// Builds the complete JSON form with the same geometry scaling as the streaming form. Here
		// values is the parsed array, so it nests as an array rather than a string.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", this.id);
		jsonObject.put("name", this.name);
		jsonObject.put("type", this.type);
		jsonObject.put("x", this.x * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("y", this.y * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("width", this.width * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("height", this.height * DisplayUtil.getScaleXLocalToWeb());
		// Applies the same prefix rule for value as the streaming form.
		if(!TextUtils.isEmpty(oriValue) && oriValue.length()>37&&oriValue.substring(36, 37).equals("*")&&oriValue.substring(37).equals(value))
		{
			jsonObject.put("value", oriValue);
		}else
		{
			jsonObject.put("value", this.value);
		}
		jsonObject.put("values", this.valuesArray);
		jsonObject.put("actionurl", this.actionurl);
		jsonObject.put("nodeId",this.nodeId);
		jsonObject.put("nodeName",this.nodeName);
		jsonObject.put("urlHeight",this.urlHeight);
		jsonObject.put("urlWidth",this.urlWidth);
		jsonObject.put("verifyformat",this.verifyformat);
		jsonObject.put("bindfields",this.bindfields);
		jsonObject.put("valueformat",this.valueformat);
		jsonObject.put("collumnName",this.collumnName);
		jsonObject.put("isbt",this.isbt);
		jsonObject.put("key", this.key);
		jsonObject.put("page", page);
		jsonObject.put("fontName", fontName);
		jsonObject.put("fontSize", (int)(fontSize * DisplayUtil.getScaleXLocalToWeb()));
		return jsonObject;
	}

	public String getIsbt() {
		return isbt;
	}

	/**
	 * Hit test in screen pixels, using the scale of the last draw; hidden fields never match.
	 * Example: x 50, width 100 and mScale 2 cover 100 to 300 horizontally.
	 */
	@Override
	public boolean contains(float pageX, float pageY) {
		RectF rectF = new RectF();
		rectF.set(x * mScale, y * mScale, (x + width) * mScale, (y + height) * mScale);
		return (rectF.contains(pageX, pageY) && (!"hidden".equals(type)));
	}
	
	/**
	 * Entry point for a tap; nothing happens unless mContext implements NativeComponentAddInterf,
	 * and the popup path also casts it to Activity. Type "true" opens the host's edit dialog, and
	 * a non-empty actionurl posts this component on the default EventBus. Any other field gets a
	 * popup and a dismiss listener for its type.
	 */
	public void showOperateDialog(final Context mContext,final ReaderViewListener muPDFReaderView) {
		if (mContext instanceof NativeComponentAddInterf) {
			if ("true".equals(type)) {
				((NativeComponentAddInterf) mContext).showEditDialog(this);
			}else if(!TextUtils.isEmpty(actionurl)){
				EventBus.getDefault().post(this);
			} else {
				// Builds selectValueWindow and its editor first, because the dismiss listeners
				// below read the inputEdit and selectedValues that this step creates or resets.
				getPopupWindow(mContext);
				selectValueWindow.showAtLocation(
						((NativeComponentAddInterf) mContext).getParentView(), Gravity.CENTER, 0, 0);
				if(!TextUtils.isEmpty(actionurl)){
					selectValueWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							operationWebView.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(!TextUtils.isEmpty(valueformat)&&valueformat.startsWith("action#")){
										((NativeComponentAddInterf) mContext).valueFormat(NativeComponent.this);
									}else if (!TextUtils.isEmpty(verifyformat)) {
										((NativeComponentAddInterf) mContext).formatVerify(NativeComponent.this);
									}
									muPDFReaderView.refreshAll();
								}
							}, 500);
						}
					});
				}
				else if("text".equals(type) || "textarea".equals(type)){
					// On close, the typed text is copied into value. A valueformat starting with
					// "action#" then goes to the host's valueFormat; failing that, a non-empty
					// verifyformat goes to formatVerify. Only when neither applies is the reader
					// refreshed here.
					selectValueWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							value = inputEdit.getText().toString();
							if (!TextUtils.isEmpty(valueformat)&&valueformat.startsWith("action#")) {
								((NativeComponentAddInterf) mContext).valueFormat(NativeComponent.this);
							}else if (!TextUtils.isEmpty(verifyformat)) {
								((NativeComponentAddInterf) mContext).formatVerify(NativeComponent.this);
							}else {
								muPDFReaderView.refreshAll();
							}
						}
					});
				} else if ("radio".equals(type)||"select".equals(type)) {
					// The radio group already set value when a button was checked, so this
					// listener only runs the same formatting chain.
					selectValueWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							if(!TextUtils.isEmpty(valueformat)&&valueformat.startsWith("action#")){
								((NativeComponentAddInterf) mContext).valueFormat(NativeComponent.this);
							}else if (!TextUtils.isEmpty(verifyformat)) {
								((NativeComponentAddInterf) mContext).formatVerify(NativeComponent.this);
							}else {
								muPDFReaderView.refreshAll();
							}
						}
					});
				} else if ("checkbox".equals(type)) {

					selectValueWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							// Rebuilds value from the ticked boxes in selection order, joined by
							// ";". Ticking values "1" then "2" gives "1;2;", trimmed to "1;2".
							// With nothing ticked, value becomes empty.
							value = "";
							if(selectedValues.size()!= 0){
								for (String string : selectedValues.values()) {
									value += string;
									value += ";";
								}
								if(!TextUtils.isEmpty(value))
								{
									value = value.subSequence(0, value.length()-1).toString();
									if(!TextUtils.isEmpty(valueformat)&&valueformat.startsWith("action#")){
										((NativeComponentAddInterf) mContext).valueFormat(NativeComponent.this);
									}else if (!TextUtils.isEmpty(verifyformat)) {
										((NativeComponentAddInterf) mContext).formatVerify(NativeComponent.this);
									}else {
										muPDFReaderView.refreshAll();
									}
								}
							}else{
								value = "";
								if(!TextUtils.isEmpty(valueformat)&&valueformat.startsWith("action#")){
									((NativeComponentAddInterf) mContext).valueFormat(NativeComponent.this);
								}else if (!TextUtils.isEmpty(verifyformat)) {
									((NativeComponentAddInterf) mContext).formatVerify(NativeComponent.this);
								}else {
									muPDFReaderView.refreshAll();
								}
							}
							
							// Cleared so the next popup starts again from the preselection
							// computed from value.
							selectedValues.clear();
						}
					});
				}
			}
		}
	}

	/**
	 * Sizes the popup from the shorter screen side, so it fits either orientation. Without an
	 * actionurl it is that side minus twice 40 dp wide and wraps its content in height. With one,
	 * it is that side minus 40 dp wide and the screen height minus twice 40 dp tall.
	 */
	private void getPopupWindow(Context mContext) {

    	DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mWidth;
        if(dm.widthPixels<dm.heightPixels){
        	mWidth = dm.widthPixels;
        }else {
        	mWidth = dm.heightPixels;
		}
        int width;
        int height;
		if(!TextUtils.isEmpty(actionurl)){
			width = mWidth - DisplayUtil.convertDIP2PX(20*2);
			height = dm.heightPixels - DisplayUtil.convertDIP2PX(20*2)*2;
		}else {
			width = mWidth - DisplayUtil.convertDIP2PX(20*2)*2;
			height = LayoutParams.WRAP_CONTENT;
		}
    	View contentView = getContentView(mContext);
		// The true flag makes the window focusable, so the EditText can take keyboard input.
		selectValueWindow = new PopupWindow(contentView,width,height,true);
		// A background drawable lets a touch outside the window or the back key dismiss it, which
		// fires the dismiss listener.
		selectValueWindow.setBackgroundDrawable(new BitmapDrawable());
		// The keyboard stays hidden when the popup opens, and the window resizes when the keyboard
		// appears.
		selectValueWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	/**
	 * Stacks the action bar and its OK button above a padded editor chosen by type. With an
	 * actionurl, or for a type other than text, textarea, radio, select and checkbox, only the bar
	 * is shown.
	 */
	private View getContentView(Context mContext) {
		LinearLayout linearLayout = getContentViewLinear(mContext);
		if(TextUtils.isEmpty(actionurl)){
			LinearLayout contentView = getContentViewLayout(mContext);
			linearLayout.addView(contentView);
			if ("text".equals(type)||"textarea".equals(type)) {
				inputEdit = getOperationText(contentView, mContext);
				LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				contentView.addView(inputEdit,layoutParams);
			} else if ("radio".equals(type)||"select".equals(type)) {
				RadioGroup operationRadio = getOperationRadio(mContext);
				contentView.addView(operationRadio);
			} else if ("checkbox".equals(type)) {
				getOperationCheckBox(contentView, mContext);
			}
		}
		return linearLayout;
	}
	
    /**
     * Prefills the editor with value, or with two full-width spaces when indentation is "true" and
     * value is empty. The cursor is placed at the end.
     */
    private EditText getOperationText(LinearLayout contentView, Context mContext) {
    	EditText text = new EditText(mContext);
    	text.setTypeface(MyApplication.getFontFace(ToolBox.getInstance().getFont()));
    	if("true".equals(indentation)&&TextUtils.isEmpty(value))
    	{
    		text.setText("　　");
    	}else
    	{
    		text.setText(value);
    	}
    	text.setLineSpacing(DisplayUtil.convertDIP2PX(LINE_SPACING), 1.0f);
    	text.setSelection(text.getText().length());
		return text;
	}

	/**
	 * Builds a WebView with JavaScript on, caching off and zoom controls hidden, and exposes a
	 * JavascriptObject to page scripts under the name AOS. Any SSL error cancels the load.
	 */
	private WebView getOperationWebView(Context mContext) {
        WebView webView = new WebView(mContext);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings websettings = webView.getSettings();
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(false);
        websettings.setDefaultZoom(ZoomDensity.FAR);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	// Which C helper hides the zoom controls depends on the platform version.
        	C.setZoomControlGoneX(webView.getSettings(), new Object[]{false});
        }else
        {
        	C.setZoomControlGone(webView);
        }
        websettings.setUseWideViewPort(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptObject(), "AOS");
        webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
        return webView;
	}

	/**
	 * Adds one checkbox per option label to contentView. It also preloads selectedValues with the
	 * options already present in value, so closing without changes keeps them.
	 */
	private void getOperationCheckBox(LinearLayout contentView,Context mContext) {
    	keys = new ArrayList<String>();
    	selectedValues.clear();
		for (String key : values.keySet()) {
			keys.add(key);
			// Preselection matches whole items of the ";"-joined value. Value "ab" checks option
			// "ab" but not option "a".
			if (!TextUtils.isEmpty(value)&&(";" + value + ";").contains(";" + values.get(key) + ";")) {
				selectedValues.put(key, values.get(key));
			}
		}
		
		for (int i = 0; i < keys.size(); i++) {
            final CheckBox checkBox = new CheckBox(mContext);
            checkBox.setText(keys.get(i));
            // Uses the same whole-item test as above. setChecked runs before the listener is
            // attached, so building the boxes fires no listener.
            if (!TextUtils.isEmpty(value)&&(";" + value + ";").contains(";" + values.get(keys.get(i)) + ";")) {
            	checkBox.setChecked(true);
			}
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The checkbox text is the option label, which is the key into both maps.
					String keySelected = buttonView.getText().toString();
					if (isChecked) {
						selectedValues.put(keySelected, values.get(keySelected));
					} else {
						selectedValues.remove(keySelected);
					}
				}
			});
            contentView.addView(checkBox,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
    
	/**
	 * Returns the OK button. It only dismisses the popup, and the dismiss listener does the
	 * saving.
	 */
	private View getContentViewCloseButtonLinear(Context mContext) {
		Button closeButton = new Button(mContext);
		closeButton.setBackgroundResource(R.drawable.word_btn_slide);
		closeButton.setText(mContext.getString(R.string.word_ok));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectValueWindow.dismiss();
			}
		});
		return closeButton;
	}

	/**
	 * Creates one radio button per label, using the list index as its id. The button whose stored
	 * value equals value starts checked.
	 */
	private RadioGroup getOperationRadio(Context mContext) {
        RadioGroup radioGroup = new RadioGroup(mContext);
		radioGroup.setOrientation(RadioGroup.VERTICAL);
        keys = new ArrayList<String>();
		for (String key : values.keySet()) {
			keys.add(key);
		}
		for (int i = 0; i < keys.size(); i++) {
            RadioButton radioButton = new RadioButton(mContext);
            radioButton.setText(keys.get(i));
            radioButton.setId(i);
            if (!TextUtils.isEmpty(value)&&value.equals(values.get(keys.get(i)))) {
            	radioButton.setChecked(true);
			}
            
            radioGroup.addView(radioButton,new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
		}
		// Attached after the buttons are checked, so the preselection does not fire it. A new
		// choice maps the id back through keys to the stored value and closes the popup at once.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId equals the index in keys because each button id was set to its index.
				value = values.get(keys.get(checkedId));
				selectValueWindow.dismiss();
			}
		});
		return radioGroup;
	}
	
	/**
	 * Outer popup container, vertical, with the action bar first.
	 */
	private LinearLayout getContentViewLinear(Context mContext) {
		 LinearLayout contentView = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		contentView.setBackgroundResource(R.drawable.word_popup_window_center_bg);
		contentView.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout actionBarView = getActionBarView(mContext);
		contentView.addView(actionBarView);
		return contentView;
	}

	/**
	 * Inner editor area, vertical and centered, with 20 dp side padding and 8 dp top and bottom
	 * padding.
	 */
	private LinearLayout getContentViewLayout(Context mContext) {
		 LinearLayout contentView = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
		contentView.setGravity(Gravity.CENTER);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setPadding(DisplayUtil.convertDIP2PX(20), DisplayUtil.convertDIP2PX(8), DisplayUtil.convertDIP2PX(20), DisplayUtil.convertDIP2PX(8));
		return contentView;
	}

	/**
	 * A 40 dp bar, right-aligned, holding only the OK button.
	 */
	private LinearLayout getActionBarView(Context mContext) {
		LinearLayout actionBarView = new LinearLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtil.convertDIP2PX(40));
		actionBarView.setLayoutParams(params);
		actionBarView.setBackgroundColor(ContextCompat.getColor (mContext, R.color.word_word_title_bg));
		actionBarView.setGravity(Gravity.RIGHT);
		actionBarView.setOrientation(LinearLayout.HORIZONTAL);
		actionBarView.setPadding(DisplayUtil.convertDIP2PX(0), DisplayUtil.convertDIP2PX(2), DisplayUtil.convertDIP2PX(4), DisplayUtil.convertDIP2PX(2));
		//-----------close---------button
		View closeButtonLinear = getContentViewCloseButtonLinear(mContext); 
		actionBarView.addView(closeButtonLinear);
		return actionBarView;
	}
	
   /**
    * Unscaled page rectangle with each edge truncated to int: x 10.7 and width 5.6 give left 10
    * and right 16.
    */
   public Rect Rect()
   {
	   Rect rect = new Rect();
	   rect.set((int)x, (int)y, (int)(x+width), (int)(y+height));
	   return rect;
   }
 
	/**
	 * 获取字体高度,与实际字体高度略有差距
	 */
	public float getFontHeight(Paint paint,float scale){
		// Example: ascent -11.2 and descent 2.9 give 14.1, rounded up to 15, which becomes 10 at
		// scale 1.5.
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		return (float) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) / scale);
	}
	/**
	 * Bridge for page scripts: getValue stores the script's result as the field value and maps the
	 * string "undefined" to empty.
	 */
	class JavascriptObject {
		@JavascriptInterface
		public void getValue(String valueStr) {
			if ("undefined".equals(valueStr)) {
				value = "";
			} else {
				value = valueStr;
			}
		}
	}

	/**
	 * Left empty, as are scaleTo and scaleEnd, so move and scale gestures leave the field's
	 * geometry unchanged.
	 */
	@Override
	public void moveTo(float moveX, float moveY) {
	}

	@Override
	public void scaleTo(float scaleValue,RectF rectF) {
		
	}

	@Override
	public void scaleEnd() {
	}

	/**
	 * Unscaled page rectangle, unlike contains, which works in screen pixels.
	 */
	@Override
	public RectF getCurrentRect() {
		RectF rectF = new RectF();
		rectF.set(x, y, x + width, y + height);
		return rectF;
	}

	/**
	 * Always false, so a range selection never picks this field.
	 */
	@Override
	public boolean isContainPoints(float startX, float startY, float stopX, float stopY) {
		return false;
	}

}
