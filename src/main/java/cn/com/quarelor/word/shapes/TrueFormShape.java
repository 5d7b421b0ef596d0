/*
 * Turns a JSON form description into a drawable, editable Shape: paragraphs, breaks and tables
 * become a tree of BaseForm nodes under parentForm, inputs and sign cells become editable targets,
 * and entered data is written back as JSON. Field data is read into formMap and signMap first,
 * because nodes consult those maps while the tree is built and register themselves in editMap by
 * id. Layout runs through measure() down the tree, and any edit that changes size calls
 * resetMeasure() to reset and measure everything again, so cells and rows can grow with their
 * content. Positions are kept in form units, where BASE_SIZE is the form width, and convertSize
 * and rConvertSize map them to and from screen pixels. obj2Json, obj2JsonTemp and trueFormDataJson
 * serialise the sign lists, the editables and the field definitions respectively.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the inherited Shape operations, moving, scaling, point containment and the no-argument JSON
 * methods do nothing here; the form is placed purely by the canvas transform in draw and
 * serialised through obj2Json(JsonGenerator) and the other writers.
 */
public class TrueFormShape extends Shape {
	/**
	 * Default font size for select, checkbox and radio controls; checkbox and radio always use it,
	 * select only when its JSON has no font-size.
	 */
	public final static int TEXT_SIZE = 20;
	/**
	 * Vertical room reserved for a signature image when a word has signType 3; it is added to that
	 * word's height and subtracted when centring its time text.
	 */
	public static final int IMG_HEIGHT = 50;
	/**
	 * Rows copied by TdForm.measure when a cell spanning more than five rows outgrows them;
	 * TableForm.measure splices each batch into its row list, clears this list and lays the whole
	 * form out again.
	 */
	private List<CopyItem> tempAudoForms = new ArrayList<CopyItem>();
	private int distance;
	private int distance_vertical;
	private int tr_height;
	private String version;
	/**
	 * Gap added below a signer-name word (signType 1) by WordForm.getHeight, alongside the word's
	 * sign sink.
	 */
	public static final int SIGN_SPAN = 10;
	/**
	 * Root of the layout tree; it has no parent and no size of its own, and holds the top-level
	 * paragraph, break and table nodes in page order.
	 */
	private BaseForm parentForm;
	private TextPaint textPaint;
	/**
	 * Field definitions by id, filled by readSignData; controls read their initial value and
	 * writability from here, write edits back into it, and trueFormDataJson serialises it.
	 */
	private Map<String, BaseForm> formMap;
	/**
	 * Sign entry lists by id, each a ValuesForm whose values are the same objects a sign cell
	 * holds as children; obj2Json and obj2JsonTemp serialise from here.
	 */
	private Map<String, BaseForm> signMap;
	/**
	 * Every node that can be tapped to edit, by id; nodes put themselves here in their
	 * constructors, so it is complete only once the constructor has built the tree.
	 */
	private Map<String, EditRect> editMap;
	/**
	 * When true, writable fields draw a dashed frame and writable sign cells reserve a handwriting
	 * area during measure.
	 */
	private boolean showInputFlag;

	
	private Map<Integer, String> timepMap;// 落款时间
	private Map<String, Integer> nameMap;// 签名
	/**
	 * Textareas with a positive dysort, kept so sort and signTime can rewrite their text later.
	 */
	private List<TextareaForm> cacheMap;

	/**
	 * Set by setShowEditFlag and cleared after each draw with a visible rectangle, so a caller can
	 * tell whether a redraw is pending.
	 */
	private boolean isChanged;

	private int screenWidth;
	private Paint borderPaint;
	private Paint editPaint;
	/**
	 * Pixels per form unit from the last draw with a rectangle; the other draw overloads reuse it,
	 * so before that first draw they pass 1.0.
	 */
	private float mScale = 1.0f;
	/**
	 * Width of the form in its own units, from the JSON width; convertSize divides by it and
	 * rConvertSize by screenWidth, so both must be non-zero for finite results.
	 */
	private int BASE_SIZE;
	private int baseTop;
	private C.Mode mode;

	/**
	 * Builds an empty shell: the maps and the layout tree stay null, so only methods that check
	 * for null, such as reset, setScreenWidth and the draw overloads, can run on it.
	 */
	public TrueFormShape() {

	}

	/**
	 * Reads both field arrays into formMap and signMap, formJA first, before building the tree,
	 * because cell and control constructors look up those maps to decide whether they are
	 * editable, sign cells or prefilled. Any exception is printed and swallowed, so a malformed
	 * layout yields an object with a partial tree or a null parentForm.
	 */
	public TrueFormShape(JSONObject formJO, JSONArray formJA, JSONArray formDataJA) {
		editMap = new HashMap<String, EditRect>();
		signMap = new HashMap<String, BaseForm>();
		formMap = new HashMap<String, BaseForm>();
		
		timepMap = new HashMap<Integer, String>();
		nameMap = new HashMap<String, Integer>();
		cacheMap = new ArrayList<TextareaForm>();
		// The device width in pixels is the target width; convertSize maps BASE_SIZE form units
		// onto it.
		DisplayMetrics metrics = MyApplication.getDispalyMetrics();
		screenWidth = metrics.widthPixels;
		try {
			textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
			baseTop = MyApplication.getPaddingTop();
			BASE_SIZE = formJO.getInt("width");
			// Entries in formDataJA replace formJA entries with the same id, since readSignData
			// simply puts into the maps by id.
			if (formJA != null) {
				readSignData(formJA);
			}
			if (formDataJA != null) {
				readSignData(formDataJA);
			}
			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			editPaint = new Paint();
			editPaint.setStrokeWidth(2);
			
			// A particular app-name marker switches the dashed edit frame from blue to grey.
			if (MyApplication.getAppName().contains("示例区")) {
				editPaint.setColor(Color.parseColor("#A0A0A0"));
			} else {
				editPaint.setColor(Color.BLUE);
			}
			
			editPaint.setStyle(Paint.Style.STROKE);
			editPaint.setAntiAlias(true);
			// Dashes of 5 units on and 5 off with a phase of 1, so edit frames read as dashed
			// outlines.
			float[] intervals = new float[] { 5, 5, 5, 5 };
			editPaint.setPathEffect(new DashPathEffect(intervals, 1));
			distance = formJO.getInt("distance");
			distance_vertical = formJO.getInt("distance_vertical");
			// sourceVertical is the top offset handed to the first table measured;
			// TableForm.measure consumes and zeroes it, and resetMeasure restores it.
			sourceVertical = distance_vertical;
			tr_height = formJO.getInt("tr_height");
			version = formJO.getString("version");
			JSONArray jsonArray = formJO.getJSONArray("page");

			parentForm = new BaseForm();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Each page entry is dispatched on its type; entries other than p, br and table
				// are ignored.
				String formType = getFormType(jsonObject);
				if ("p".equals(formType)) {
					PForm pForm = new PForm(jsonObject.getJSONObject("p"), parentForm);
					parentForm.addSubForm(pForm);
				} else if ("br".equals(formType)) {
					BrForm brForm = new BrForm(jsonObject.getInt("br"), parentForm);
					parentForm.addSubForm(brForm);
				} else if ("table".equals(formType)) {
					TableForm tableForm = new TableForm(jsonObject.getJSONObject("table"), parentForm);
					// A zero height makes the table's getHeight fall back to the root's, which is
					// also zero; the height of top-level content is instead taken from the last
					// row in getTotalHeight.
					tableForm.height = 0;
					// Centres the table: with BASE_SIZE 800 and a table width of 700, leftPadding
					// is 50, which TableForm.measure copies into left.
					tableForm.leftPadding = ((BASE_SIZE - tableForm.getWidth()) / 2);

					parentForm.addSubForm(tableForm);
				}
			}
			// First layout pass; later changes go through resetMeasure, which resets positions
			// before measuring again.
			parentForm.measure();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the widest measured width, truncated to int, among the non-empty strings; an empty
	 * array or one holding only empty strings gives 0, which makes RadioForm skip drawing.
	 */
	private int maxWidth(String[] values, TextPaint wordPaint) {
		int maxWidth = 0;
		for (String str : values) {
			if (!TextUtils.isEmpty(str)) {
				int length = (int) wordPaint.measureText(str);
				if (length > maxWidth) {
					maxWidth = length;
				}
			}
		}
		return maxWidth;
	}

	/**
	 * Common contract of the tappable nodes kept in editMap: sign cells, text fields, textareas,
	 * selects, checkboxes and radios. Callers usually find one through containsEditRect, then call
	 * setText, setSignDraw, extend or getText on it; many of the methods are satisfied by BaseForm
	 * defaults.
	 */
	public interface EditRect {
		Rect getRect();

		boolean isWrite();

		/**
		 * For sign cells, processId selects which signer's entry counts as the current content;
		 * the other controls ignore it and return their stored text.
		 */
		String getText(String processId);

		BaseForm findMediaShape(float x, float y);

		String getType();

		/**
		 * signText is the signer-name line for sign cells; the other controls ignore it.
		 */
		void setText(String text, String signText, String processId);

		void setText(String text, String signText, String processId, String signPath);

		BaseForm getForm();

		BaseForm getTopForm();

		void setSignDraw(SignDrawShape signDrawShape);

		void setSignDraw(SignDrawShape addShape, SignDrawShape signShape);

		void needMeasure();

		float getScale();

		RectF getHistoryRect();

		void edit(boolean flag);

		/**
		 * Grows the handwriting area by a height given in pixels; sign cells convert it to form
		 * units.
		 */
		void extend(float lineHeight);

		/**
		 * Absolute y, in form units, of the bottom of a sign cell's handwriting area; BaseForm
		 * returns 0.
		 */
		float limitLineY();

		String getId();

		List<BaseForm> getSubForms();

		/**
		 * Select controls return their correlation value, which defaults to 1; every other node
		 * returns the BaseForm default of 0.
		 */
		int editType();

		String getValue();

		String getNodeType();
	}

	/**
	 * Reads the required type key; a missing key throws JSONException, which the callers' catch
	 * blocks turn into an aborted read.
	 */
	private String getFormType(JSONObject jsonObject) throws JSONException {
		return jsonObject.getString("type");
	}

	/**
	 * Returns the number in the first space-separated token containing px, so 2px solid #000 gives
	 * 2; with no such token, or one that does not parse as an int such as 1.5px, it returns 1.
	 */
	private int getPx(String style) {
		try {
			String[] strings = style.split(" ");
			for (String str : strings) {
				if (str.contains("px")) {
					return Integer.parseInt(str.replace("px", ""));
				}
			}
		} catch (Exception e) {

		}
		return 1;
	}

	/**
	 * Builds the JSON for a black sign word at the current global text size; sign is the word's
	 * signType, where setText uses 0 for the content word and 1 for the signer name.
	 */
	private JSONObject getSignJSON(String text, int sign) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "words");
		jsonObject.put("text", text);
		jsonObject.put("sign", sign);
		jsonObject.put("color", "#000000");
		jsonObject.put("font-size", ToolBox.getInstance().getTextSize());
		jsonObject.put("bold", 0);
		jsonObject.put("valign", "middle");
		jsonObject.put("text-align", "left");
		return jsonObject;
	}

	/**
	 * Same as the three-argument form plus a time value; setText uses it with signType 3, where
	 * text holds the image data and time the signing time, or with signType 1 and an explicit
	 * time.
	 */
	private JSONObject getSignJSON(String text, int sign, String time) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "words");
		jsonObject.put("text", text);
		jsonObject.put("sign", sign);
		jsonObject.put("color", "#000000");
		jsonObject.put("font-size", ToolBox.getInstance().getTextSize());
		jsonObject.put("bold", 0);
		jsonObject.put("valign", "middle");
		jsonObject.put("text-align", "left");
		jsonObject.put("time", time);
		return jsonObject;
	}

	private int sourceVertical;

	/**
	 * Full relayout: restores the first table's top offset, clears positions, row heights and cell
	 * matrices through reset, then measures again. Every edit path that changes content size calls
	 * it, so anything added to a node must be in place before this runs.
	 */
	private void resetMeasure() {
		sourceVertical = distance_vertical;
		parentForm.reset();
		parentForm.measure();
	}

	/**
	 * Creates a free-standing sign word 400 units wide with no parent; signType stays 0, so
	 * layoutText treats it as content and uses the global line-spacing multiplier.
	 */
	public BaseForm textWord(String text) {
		WordForm wordForm = new WordForm();
		wordForm.text = text;
		wordForm.color = Color.BLACK;
		wordForm.textSize = ToolBox.getInstance().getTextSize();
		wordForm.signFlag = true;
		wordForm.width = 400;
		wordForm.textAlign = "left";
		wordForm.valign = "top";
		wordForm.alignment = Layout.Alignment.ALIGN_NORMAL;
		TextPaint wordPaint = new TextPaint();
		wordPaint.setAntiAlias(true);
		wordForm.wordPaint = wordPaint;
		wordForm.layoutText();
		return wordForm;
	}

	/**
	 * Only sign cells hold media; other editables are left alone.
	 */
	public void removeMedia(SignDrawShape signShape, EditRect editRect) {
		if (editRect instanceof TdForm) {
			TdForm currentTdForm = (TdForm) editRect;
			currentTdForm.remove(signShape);
		}
	}

	/**
	 * Clears left and top on the children of every registered editable without re-measuring; a
	 * measure is needed before positions are valid again.
	 */
	public void reset() {
		if (editMap != null) {
			Iterator<EditRect> iterator = editMap.values().iterator();
			while (iterator.hasNext()) {
				EditRect next = iterator.next();
				if (next.getForm() != null) {
					for (BaseForm baseForm : next.getSubForms()) {
						baseForm.reset();
					}
				}
			}
		}

	}

	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Re-measures the tree so positions are rebuilt; convertSize and rConvertSize use the new
	 * width from now on.
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		if (parentForm != null) {
			parentForm.reset();
			parentForm.measure();
		}
	}

	/**
	 * Sorts each entry by type into formMap (ValueForm definitions for inputs, sign-capable
	 * fields, choices and hidden values) or signMap (ValuesForm lists for entries of type sign or
	 * with an empty type that carry values); other types are dropped. Every entry needs an id, and
	 * the first entry that fails to parse stops the loop, leaving later entries unread.
	 */
	private void readSignData(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				final String type = getFormType(jsonObject);
				final String id = jsonObject.getString("id");
				if ("text".equals(type) || "textarea".equals(type)) {
					ValueForm valueForm = new ValueForm(jsonObject);
					valueForm.setValue(jsonObject.getString("value"));
					valueForm.setType(type);
					valueForm.setIsWrite(jsonObject.getInt("isWrite"));
					// auto is optional; only the value 1 turns it on.
					boolean isAuto = jsonObject.has("auto") ? jsonObject.getInt("auto") == 1 : false;
					valueForm.setAuto(isAuto);
					formMap.put(id, valueForm);
				} else if (!TextUtils.isEmpty(type) && !"sign".equals(type)) {
					if ("true".equals(type) || "img".equals(type)) {
						ValueForm valueForm = new ValueForm(jsonObject);
						valueForm.setValue(jsonObject.getString("value"));
						valueForm.setIsWrite(jsonObject.getInt("isWrite"));
						formMap.put(id, valueForm);
						valueForm.setType(type);
					} else if ("radio".equals(type) || "select".equals(type) || "checkbox".equals(type)) {
						ValueForm valueForm = new ValueForm(jsonObject);
						valueForm.setValue(jsonObject.getString("value"));
						valueForm.setIsWrite(jsonObject.getInt("isWrite"));
						// A missing values array becomes an empty list, so getValues later yields
						// an empty string instead of failing.
						valueForm.setValues(jsonObject.has("values") ? jsonObject.getJSONArray("values") : new JSONArray());
						valueForm.setType(type);
						formMap.put(id, valueForm);
					} else if ("hidden".equals(type)) {
						ValueForm form = new ValueForm(jsonObject);
						form.setType("hidden");
						formMap.put(id, form);
					}
				} else {// sign
					if (jsonObject.has("values")) {
						ValuesForm valuesForm = new ValuesForm(jsonObject.getJSONArray("values"), id);
						// The sign flag is what obj2Json, getNewText and isSign test before
						// treating the entry as sign data.
						valuesForm.setSignFlag(true);
						signMap.put(id, valuesForm);
						valuesForm.setType(type);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replays saved draft data onto the built tree: sign entries rebuild the cell's current
	 * comment and signer text and re-attach drawings and media, del entries remove one child by
	 * cid, and any other entry with a value refills its control. It depends on editMap, so it must
	 * run after the constructor; the first failing entry stops the rest.
	 */
	public void readSignDataTemp(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				final String type = getFormType(jsonObject);
				final String id = jsonObject.getString("id");
				if (TextUtils.isEmpty(type) || "sign".equals(type)) {
					if (jsonObject.has("values")) {
						// Passing the id lets the ValuesForm constructor point the cell's
						// signContent and signName at current words while parsing.
						ValuesForm valuesForm = new ValuesForm(jsonObject.getJSONArray("values"), id);
						TdForm tempTdForm = findForm(id);
						SignDrawShape addShape = null;
						SignDrawShape signShape = null;
						// Words come in pairs, content followed by its signer name, so j is
						// advanced past the name; for values content, name, draw the loop calls
						// setText with both texts and then handles the draw at index 2.
						for (int j = 0; j < valuesForm.values.size(); j++) {
							BaseForm baseForm = valuesForm.values.get(j);
							if (baseForm instanceof WordForm) {
								tempTdForm.setText(((WordForm) baseForm).text, ((WordForm) valuesForm.values.get(++j)).text, ((WordForm) baseForm).processId);
							} else {
								if (baseForm instanceof SignDrawShape) {
									SignDrawShape signDrawShape = (SignDrawShape) baseForm;
									// Skips media the cell already has under the same id, after
									// had has copied the user name and file path onto the existing
									// child; shapes with an empty id, or not yet in the cell, are
									// attached.
									if (!(TextUtils.isEmpty(signDrawShape.getId()) || !tempTdForm.had(signDrawShape))) {
										continue;
									}
									signDrawShape.setNowFlag(true);
									// Drawings and audio, image or video media go in as the add
									// shape, a stamped signature as the sign shape; setSignDraw
									// replaces any current ones of the same kind.
									if ("draw".equals(signDrawShape.getType())) {
										addShape = signDrawShape;
									}
									if ("draw".equals(signDrawShape.getType()) || signDrawShape.getType().contains("audio") || signDrawShape.getType().contains("img") || signDrawShape.getType().contains("video")) {
										addShape = signDrawShape;
									}
									if ("sign".equals(signDrawShape.getType())) {
										signShape = signDrawShape;
									}
									tempTdForm.setSignDraw(addShape, signShape);
									if (addShape != null) {
										for (Shape shape : addShape.getLines()) {
											SuperLine superLine = (SuperLine) shape;
											// Line type 1 marks freehand drawing and 0 anything
											// else, judged from the shape handled in this pass for
											// both shapes.
											superLine.setType("draw".equals(signDrawShape.getType()) ? 1 : 0);
										}
									}
									if (signShape != null) {
										for (Shape shape : signShape.getLines()) {
											SuperLine superLine = (SuperLine) shape;
											superLine.setType("draw".equals(signDrawShape.getType()) ? 1 : 0);
										}
									}
								}
							}
						}
					}
				} else if ("del".equals(type) && findFormById(id) != null) {
					final String cid = jsonObject.getString("cid");
					EditRect editRect = findFormById(id);
					if (editRect instanceof TdForm) {
						TdForm currentTdForm = (TdForm) editRect;
						if (signMap.containsKey(id)) {
							ValuesForm valuesForm = (ValuesForm) signMap.get(id);
							SignDrawShape tempShape = null;
							for (BaseForm bf : valuesForm.getValues()) {
								if (bf instanceof SignDrawShape && cid.equals(bf.getId())) {
									tempShape = (SignDrawShape) bf;
									break;
								}
							}
							if (tempShape != null) {
								currentTdForm.getSubForms().remove(tempShape);
								currentTdForm.valuesForm.remove(tempShape);
							}
						}
					}
				} else if (findFormById(id) != null && jsonObject.has("value")) {
					EditRect editRect = findFormById(id);
					if (editRect instanceof CheckBoxForm) {
						CheckBoxForm cbForm = (CheckBoxForm) editRect;
						cbForm.value = jsonObject.getString("value");
						// The stored value is a semicolon list, so A;C selects the items whose
						// text is A or C; items not listed keep their current state.
						List<String> list = Arrays.asList(cbForm.value.split(";"));
						for (CheckBoxItem cbItem : cbForm.items) {
							if (list.contains(cbItem.text)) {
								cbItem.selected = true;
							}
						}
					} else {
						// The literal text null is treated as no value and leaves the control
						// unchanged.
						if (!"null".equals(jsonObject.getString("value"))) {
							editRect.setText(jsonObject.getString("value"), "", "");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the sign-capable cell registered under id, or null when the id is unknown or belongs
	 * to another kind of control.
	 */
	private TdForm findForm(String id) {
		TdForm form = null;
		if (editMap != null && editMap.containsKey(id)) {

			EditRect editRect = editMap.get(id);
			if (editRect instanceof TdForm) {
				form = (TdForm) editRect;
			}
		}
		return form;
	}

	private EditRect findFormById(String id) {
		if (editMap != null && editMap.containsKey(id)) {
			return editMap.get(id);
		}
		return null;
	}

	/**
	 * Finds the editable under a touch point or by id. With coordinates, the pixel point is
	 * converted to form units and truncated, so at BASE_SIZE 800 on a 1600-pixel screen x 400
	 * becomes 200; the first matching rectangle in the map's iteration order wins. When both
	 * coordinates are -1, fid picks the control directly, or with no fid the first sign cell found
	 * is returned.
	 */
	public EditRect containsEditRect(float fx, float fy, String fid, boolean fsign) {
		if (fx != -1 || fy != -1) {
			fx = (int) rConvertSize(fx);
			fy = (int) rConvertSize(fy);
			Iterator<EditRect> iterator = editMap.values().iterator();
			while (iterator.hasNext()) {
				EditRect next = iterator.next();
				// In sign mode a control must be writable to be hit; otherwise any control with a
				// rectangle is, and checkboxes are only hit when writable in either mode.
				if (fsign)
				{
					if (next instanceof CheckBoxForm && next.isWrite()) {
						if (((CheckBoxForm) next).getRect((int) fx, (int) fy) != null) {
							return next;
						}
					} else {
						if (next.getRect() != null && next.isWrite() && next.getRect().contains((int) fx, (int) fy)) {
							return next;
						}
					}
				} else {
					if (next instanceof CheckBoxForm && next.isWrite()) {
						if (((CheckBoxForm) next).getRect((int) fx, (int) fy) != null) {
							return next;
						}
					} else {
						if (next.getRect() != null) {
							if (next.getRect().contains((int) fx, (int) fy)) {
								return next;
							}
						}
					}
				}
			}
		} else {
			if (TextUtils.isEmpty(fid)) {
				Iterator<EditRect> iterator = editMap.values().iterator();
				while (iterator.hasNext()) {
					EditRect next = iterator.next();
					if ("sign".equals(next.getType())) {
						return next;
					}
				}
			} else {
				// May return null when fid is not registered.
				return editMap.get(fid);
			}
		}
		return null;
	}

	/**
	 * Returns the one writable sign cell with a rectangle, or null when there is none or more than
	 * one, so a caller can target it without a touch.
	 */
	public EditRect containsSingleEditRect() {
		EditRect tempEditRect = null;
		Iterator<EditRect> iterator = editMap.values().iterator();
		while (iterator.hasNext()) {
			EditRect next = iterator.next();
			if (!next.isWrite() || next.getRect() == null) {
				continue;
			}
			if ("sign".equals(next.getType())) {
				if (tempEditRect == null) {
					tempEditRect = next;
				} else {
					tempEditRect = null;
					break;
				}
			}
		}
		return tempEditRect;

	}

	/**
	 * Runs only for proxy modes 2 and 5, letting each writable sign cell rewrite its proxy comment
	 * under the current signer.
	 */
	public void confirmProxy() {
		if (ToolBox.getInstance().signProxy() == 2 || ToolBox.getInstance().signProxy() == 5) {
			Iterator<EditRect> iterator = editMap.values().iterator();
			while (iterator.hasNext()) {
				EditRect next = iterator.next();
				if (next.isWrite() && next.getRect() != null && "sign".equals(next.getType())) {
					TdForm tdForm = (TdForm) next;
					tdForm.confirmProxy();
				}
			}
		}
	}

	/**
	 * Writes the same comment into every writable sign cell, signed with the current comment
	 * signature and process id.
	 */
	public void setAutoComment(String comment) {
		Iterator<EditRect> iterator = editMap.values().iterator();
		while (iterator.hasNext()) {
			EditRect next = iterator.next();
			if (next.isWrite() && next.getRect() != null && "sign".equals(next.getType())) {
				TdForm tdForm = (TdForm) next;
				tdForm.setText(comment, ToolBox.getInstance().getCommentSign(), ToolBox.getInstance().getProcessId(), null);
			}
		}
	}

	/**
	 * True as soon as one writable sign cell with a rectangle exists.
	 */
	public boolean containComment() {
		Iterator<EditRect> iterator = editMap.values().iterator();
		while (iterator.hasNext()) {
			EditRect next = iterator.next();
			if (next.isWrite() && next.getRect() != null && "sign".equals(next.getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Form units to pixels: with BASE_SIZE 800 and screenWidth 1080, 100 units become 135 pixels.
	 */
	public float convertSize(float size) {
		return size / BASE_SIZE * screenWidth;
	}

	/**
	 * Pixels to form units, the inverse of convertSize: at the same sizes 135 pixels become 100
	 * units.
	 */
	public float rConvertSize(float size) {
		return BASE_SIZE * size / screenWidth;
	}

	public void setChanged(boolean changed) {
		isChanged = changed;

	}

	public boolean getChanged() {
		return isChanged;
	}

	/**
	 * Marking the shape changed tells the caller a redraw is needed for the frames to appear or
	 * disappear.
	 */
	public void setShowEditFlag(boolean showEditFlag, C.Mode mode) {
		this.showInputFlag = showEditFlag;
		this.mode = mode;
		setChanged(true);
	}

	/**
	 * Height in pixels of the content: sums, for each top-level table, the bottom of its last row
	 * (top plus height), ignores top-level paragraphs and breaks, adds a 10-unit margin and
	 * scales. A table whose last row ends at 1000 units gives 1010 units, which at 1080 over 800
	 * is 1363 pixels after truncation.
	 */
	public int getTotalHeight() {
		int totalHeight = 0;
		if (parentForm == null) {
			totalHeight = 1;
		}
		if (parentForm != null && parentForm.getSubForms() != null) {
			for (BaseForm baseForm : parentForm.getSubForms()) {
				if (baseForm instanceof TableForm) {
					TableForm tableForm = ((TableForm) baseForm);
					if (tableForm.getSubForms() != null && tableForm.getSubForms().size() > 0) {
						BaseForm trForm = tableForm.getSubForms().get(tableForm.getSubForms().size() - 1);
						totalHeight += (trForm.top + trForm.getHeight());
					}
				}
			}
		}
		totalHeight += 10;
		return (int) (totalHeight * convertSize(1));
	}

	@Override
	public void moveTo(float relativeX, float relativeY) {

	}

	@Override
	public boolean isContainPoints(float left, float top, float right, float bottom) {
		return false;
	}

	/**
	 * Ignores scale and draws with mScale from the last rectangle draw; the canvas must already be
	 * transformed by the caller.
	 */
	@Override
	public void draw(Canvas canvas, float scale) {
		if (parentForm != null) {
			parentForm.draw(canvas, mScale);
		}
	}

	@Override
	public void draw(Canvas canvas, float scale, RectF rect) {
		if (parentForm != null) {
			// mScale is scale times screenWidth over BASE_SIZE; the canvas is shifted so the
			// visible rectangle's corner sits at the origin and then scaled, so children draw in
			// form units. Children receive convertSize(1), not mScale.
			mScale = convertSize(scale);
			canvas.save();
			canvas.translate(-rect.left, -rect.top);
			canvas.scale(mScale, mScale);
			parentForm.draw(canvas, convertSize(1));
			canvas.restore();
			// After a full draw nothing is pending.
			setChanged(false);
		}
	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF rect) {
		if (parentForm != null) {
			parentForm.draw(canvas, mScale);
		}
		return false;
	}
	
	@Override
	public void scaleTo(float scale, RectF rect) {

	}

	@Override
	public void scaleEnd() {

	}

	/**
	 * Writes each sign list as an object with id, type and all its values. confirmProxy runs first
	 * so pending proxy comments are committed before writing; exceptions are printed and not
	 * rethrown despite the throws clause.
	 */
	@Override
	public void obj2Json(JsonGenerator g) throws Exception {
		try {
			confirmProxy();
			Iterator<Map.Entry<String, BaseForm>> iterator = signMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, BaseForm> next = iterator.next();
				BaseForm baseForm = next.getValue();
				if (baseForm.isSignFlag() && baseForm instanceof ValuesForm) {
					g.writeStartObject();
					ValuesForm value = ((ValuesForm) baseForm);
					g.writeStringField("id", next.getKey());
					g.writeStringField("type", value.getType());
					g.writeArrayFieldStart("values");
					// Sorting happens in place, so the ValuesForm keeps the new order for later
					// writes and for the index arithmetic in setText.
					sortValues(value.getValues());
					for (BaseForm subForm : value.getValues()) {
						subForm.toJSON(g);
					}
					g.writeEndArray();
					g.writeEndObject();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Orders entries by the employee ranking from ToolBox when at least one entry's user appears
	 * in it. Matched entries take their rank as sort; unmatched ones keep their previous sort, 0
	 * unless set before, so with ranks u1 3 and u2 1 the values u1, u2 and an unmatched word end
	 * up unmatched, u2, u1. The sort is stable, so ties keep their order.
	 */
	private void sortValues(List<BaseForm> values) {
		Map<String, Integer> empList = ToolBox.getInstance().getEmpList();
		if (empList == null || empList.isEmpty()) {
			return;
		}
		boolean sortFlag = false;
		for (BaseForm form : values) {
			if (empList.containsKey(form.getUserId())) {
				sortFlag = true;
			}
		}
		if (!sortFlag) {
			return;
		}
		for (BaseForm form : values) {
			if (empList.containsKey(form.getUserId())) {
				form.setSort(empList.get(form.getUserId()));
			}
		}
		Collections.sort(values, new Comparator<BaseForm>() {

			@Override
			public int compare(BaseForm lhs, BaseForm rhs) {
				return lhs.getSort() - rhs.getSort();
			}
		});
	}

	/**
	 * Returns the text of the first current content word (signType 0) found across the sign lists,
	 * in map iteration order, or null when there is none.
	 */
	public String getNewText() {
		Iterator<Map.Entry<String, BaseForm>> iterator = signMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BaseForm> next = iterator.next();
			BaseForm baseForm = next.getValue();
			if (baseForm.isSignFlag() && baseForm instanceof ValuesForm) {
				ValuesForm value = ((ValuesForm) baseForm);
				for (BaseForm subForm : value.getValues()) {
					if (subForm.isNowFlag() && subForm instanceof WordForm) {
						WordForm wordForm = (WordForm) subForm;
						if (wordForm.signType == 0) {
							return wordForm.text;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Writes the draft form of the data: delCache pairs of cell id and child cid become del
	 * records first, then every editable in editMap follows. Sign cells write only their current
	 * entries, so other signers' entries are not repeated; other controls write their getType
	 * result and getText(null) as the value.
	 */
	public void obj2JsonTemp(JsonGenerator g, List<String[]> delCache) throws Exception {
		try {
			if (delCache != null) {
				for (String[] cids : delCache) {
					g.writeStartObject();
					g.writeStringField("id", cids[0]);
					g.writeStringField("cid", cids[1]);
					g.writeStringField("type", "del");
					g.writeStringField("value", "");
					g.writeEndObject();
				}
			}
			Iterator<Map.Entry<String, EditRect>> iterator = editMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, EditRect> next = iterator.next();
				if (signMap.containsKey(next.getKey())) {
					BaseForm baseForm = signMap.get(next.getKey());
					if (baseForm.isSignFlag() && baseForm instanceof ValuesForm) {
						g.writeStartObject();
						ValuesForm value = ((ValuesForm) baseForm);
						g.writeStringField("id", next.getKey());
						g.writeStringField("type", value.getType());
						g.writeArrayFieldStart("values");
						for (BaseForm subForm : value.getValues()) {
							if (subForm.isNowFlag()) {
								subForm.toJSON(g);
							}
						}
						g.writeEndArray();
						g.writeEndObject();
					}
				} else {
					g.writeStartObject();
					g.writeStringField("id", next.getKey());
					g.writeStringField("type", next.getValue().getType());
					String text = next.getValue().getText(null);
					g.writeStringField("value", text);
					g.writeEndObject();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every field definition back with its current value, except hidden fields, which write
	 * the value read at load. Only radio and select types write their options, and auto is written
	 * only when set; any exception silently ends the output.
	 */
	public void trueFormDataJson(JsonGenerator g) {
		try {
			Iterator<Map.Entry<String, BaseForm>> iterator = formMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, BaseForm> next = iterator.next();
				BaseForm baseForm = next.getValue();
				if (baseForm instanceof ValueForm) {
					g.writeStartObject();
					ValueForm value = ((ValueForm) baseForm);
					g.writeStringField("id", next.getKey());
					g.writeStringField("type", value.getType());
					g.writeStringField("list", value.list);
					if ("hidden".equals(value.getType())) {
						g.writeStringField("value", value.hiddenValue);
					} else {
						g.writeStringField("value", value.getValue());
					}
					g.writeStringField("name", value.name);
					g.writeStringField("actionurl", value.actionurl);
					g.writeStringField("isbt", value.isbt);
					g.writeStringField("urlHeight", value.urlHeight);
					g.writeStringField("urlWidth", value.urlWidth);
					g.writeStringField("isWrite", String.valueOf(value.getIsWrite()));
					// Select is matched with contains, so variants such as select-one also write
					// their options.
					if ("radio".equals(value.getType()) || value.getType().contains("select")) {
						g.writeArrayFieldStart("values");
						for (KeyValue keyValue : value.values) {
							g.writeStartObject();
							g.writeStringField("key", keyValue.getKey());
							g.writeStringField("val", keyValue.getValue());
							g.writeEndObject();
						}
						g.writeEndArray();
					}
					g.writeNumberField("dysort", value.dysort);
					g.writeNumberField("dytype", value.dytype);
					if (value.isAuto()) {
						g.writeNumberField("auto", 1);
					}
					g.writeEndObject();
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void json2Obj() {
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		return null;
	}

	/**
	 * Node of the layout tree. Children live in subForms in draw order; left and top are offsets
	 * relative to the parent's accumulated position, and a zero width or height means the parent's
	 * is used. Many methods are neutral defaults, so each node type overrides only what it needs.
	 */
	public static class BaseForm {
		private boolean auto;

		public String getNodeType() {
			return null;
		}

		public int editType() {
			return 0;
		}

		public void setSort(int sort) {
			this.sort = sort;
		}

		private String type;
		/**
		 * Absolute position overrides; while they are 0, getX and getY compute from the ancestors
		 * instead.
		 */
		public float x;
		public float y;
		public float left;
		public float top;
		public String getId() {
			return "";
		}

		public void setLimitLine(float flick) {
		}

		protected int width;
		protected int height;
		private List<BaseForm> subForms;
		private BaseForm parentForm;
		protected boolean hideFlag;
		protected String processId;
		protected int sort;
		protected String userId;
		protected String nodeId;

		public int getSort() {
			return sort;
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

		/**
		 * signFlag marks entries that belong to a sign list; nowFlag marks entries written by the
		 * current process or signer, which obj2JsonTemp writes and handleEmpty rebuilds.
		 */
		private boolean signFlag;
		private boolean nowFlag;

		public BaseForm findMediaShape(float x, float y) {
			return null;
		}

		public String getValue() {
			return null;
		}

		public float limitLineY() {
			return 0;
		};

		public void edit(boolean flag) {
		}

		public void setProcessId(String processId) {
			this.processId = processId;
		}

		public void setHideFlag(boolean hideFlag) {
			this.hideFlag = hideFlag;
		}

		public float getScale() {
			return 1;
		}

		public boolean isNowFlag() {
			return nowFlag;
		}

		public void setNowFlag(boolean nowFlag) {
			this.nowFlag = nowFlag;
		}

		public BaseForm getTopForm() {
			return null;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public boolean isAuto() {
			return auto;
		}

		public void setAuto(boolean auto) {
			this.auto = auto;
		}

		public boolean isSignFlag() {
			return signFlag;
		}

		public void setSignFlag(boolean signFlag) {
			this.signFlag = signFlag;
		}

		public void setParentForm(BaseForm parentForm) {
			this.parentForm = parentForm;
		}

		/**
		 * Creates the list on first use, so it never returns null and callers may add to or remove
		 * from it directly.
		 */
		public List<BaseForm> getSubForms() {
			if (subForms == null) {
				subForms = new ArrayList<BaseForm>();
			}
			return subForms;
		}

		public BaseForm getForm() {
			return this;
		}

		public void setSignDraw(SignDrawShape addShape) {
		}

		public void setSignDraw(SignDrawShape addShape, SignDrawShape signShape) {
		}

		public void needMeasure() {
		}

		public RectF getHistoryRect() {
			return null;
		}

		public void addSubForm(BaseForm form) {
			if (subForms == null) {
				subForms = new ArrayList<BaseForm>();
			}
			subForms.add(form);
		}

		public void addSubForm(BaseForm form, int index) {
			if (subForms == null) {
				subForms = new ArrayList<BaseForm>();
			}
			subForms.add(index, form);
		}

		public BaseForm getParentForm() {
			return parentForm;
		}

		/**
		 * A zero width falls back up the parent chain: a word with no width inside a 200-unit cell
		 * reports 200. It returns 0 only when no ancestor has a width.
		 */
		public int getWidth() {
			if (width != 0) {
				return width;
			}
			if (parentForm != null) {
				return parentForm.getWidth();
			}
			return width;
		}

		public int getRealWidth() {
			return getWidth();
		}

		public int getHeight() {
			if (height != 0) {
				return height;
			}
			if (parentForm != null) {
				return parentForm.getHeight();
			}
			return height;
		}

		/**
		 * When x is 0 the result is the sum of the ancestors' left offsets, excluding this node's
		 * own left, which is why draw methods add left themselves: table left 50 and cell left 120
		 * give 170 for a word in that cell.
		 */
		public float getX() {
			float calX = 0;
			if (x != 0) {
				return x;
			} else {
				BaseForm tempForm = parentForm;
				while (tempForm != null) {
					calX += tempForm.left;
					tempForm = tempForm.getParentForm();
				}
			}
			return calX;
		}

		public float getY() {
			float calY = 0;
			if (y != 0) {
				return y;
			} else {
				BaseForm tempForm = parentForm;
				while (tempForm != null) {
					calY += tempForm.top;
					tempForm = tempForm.getParentForm();
				}
			}
			return calY;
		}

		/**
		 * Zeroing left and top matters because TableForm.measure adds to each row's top instead of
		 * assigning it.
		 */
		public void reset() {
			if (subForms != null) {
				for (BaseForm form : subForms) {
					form.reset();
				}
			}
			left = 0;
			top = 0;
		}

		public void measure() {
			if (subForms != null) {
				for (BaseForm form : subForms) {
					form.measure();
				}
			}
		}

		public void draw(Canvas canvas, float mScale) {
			if (subForms != null) {
				for (BaseForm form : subForms) {
					form.draw(canvas, mScale);
				}
			}
		}

		public void toJSON(JsonGenerator g) throws Exception {
		}

		public void drawOut(Canvas canvas, float mScale) {
		}

		public BaseForm copy() {
			return null;
		}

		public boolean isHeader() {
			return false;
		}

		public void setText(String text, String signText, String processId, String imgPath) {
		}

		public void extend(float height) {
		}

		public String getProcessId() {
			return processId;
		}
	}

	/**
	 * Table row. Its cells are children; nextTr and lastForm link rows into a chain that cell
	 * measurement walks for row spans and that copied rows are threaded into.
	 */
	private class TrForm extends BaseForm {
		private JSONObject data;
		private TrForm nextTr;
		private int rowspan;
		/**
		 * Height from the JSON; reset restores height to it, undoing any stretching that measure
		 * applied on the previous pass.
		 */
		private int sourceHeight;
		private int oriHeight;
		private TrForm lastForm;

		/**
		 * copyFlag is passed to every cell so copied rows get blank cells that neither register
		 * ids nor pick up content.
		 */
		public TrForm(JSONObject data, TableForm tableForm, int index, boolean copyFlag) throws JSONException {
			setParentForm(tableForm);
			this.data = data;
			sourceHeight = data.getInt("height");
			height = sourceHeight;
			oriHeight = sourceHeight;
			if (data.has("values")) {
				JSONArray jsonArray = data.getJSONArray("values");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					addSubForm(new TdForm(jsonObject.getJSONObject("td"), this, copyFlag));
				}
			}
			if (index != 0) {// 第二行及以后行
				// The previous row is already in the table's list when this runs, since the table
				// adds each row before constructing the next.
				lastForm = (TrForm) tableForm.getSubForms().get(index - 1);
			}

		}

		/**
		 * Places this row's cells in the table's cell matrix and sets their left offsets. The
		 * matrix is built on the first row measured after a reset. For rows [A rowspan 2, B] and
		 * [C], A fills column 0 of both rows and B column 1 of row 0; on row 1 the A slot is
		 * skipped, so C lands in column 1 at A's right edge.
		 */
		public void measure() {
			TableForm tableForm = ((TableForm) getParentForm());
			if (tableForm.tdMatrix == null) {
				int maxRow = 0;
				for (BaseForm baseForm : tableForm.getSubForms()) {
					TrForm trForm = (TrForm) baseForm;
					int maxCol = 0;
					for (BaseForm form : trForm.getSubForms()) {
						TdForm tdForm = (TdForm) form;
						maxCol += tdForm.colspan;
					}
					// maxRow ends as the largest colspan sum over the rows, which becomes the
					// matrix's column count.
					if (maxCol >= maxRow) {
						maxRow = maxCol;
					}
				}
				tableForm.tdMatrix = new TdForm[tableForm.getSubForms().size()][maxRow];
			}
			int indexRow = tableForm.getSubForms().indexOf(this);
			// Cells placed by earlier rows that span into this one; they are collected before this
			// row adds its own.
			List<TdForm> colFroms = new ArrayList<TdForm>();
			for (int i = 0; i < tableForm.tdMatrix[indexRow].length; i++) {
				TdForm tdForm = tableForm.tdMatrix[indexRow][i];
				if (tdForm != null) {
					if (!colFroms.contains(tdForm)) {
						colFroms.add(tdForm);
					}
				}
			}
			int colIndex = 0;
			boolean measureFlag = true;
			// 计算left
			int subIndex = 0;
			float left = 0;
			while (measureFlag) {
				if (colIndex < tableForm.tdMatrix[indexRow].length) {
					TdForm tdForm = tableForm.tdMatrix[indexRow][colIndex];
					if (tdForm == null) {
						// Stops when this row has no more cells even if matrix columns remain.
						if (subIndex > getSubForms().size() - 1) {
							break;
						}
						TdForm td = (TdForm) getSubForms().get(subIndex);
						int cSpan = td.colspan;
						int rSpan = td.rowspan;
						for (int i = 0; i < rSpan; i++) {
							for (int j = 0; j < cSpan; j++) {
								// 跨行跨列的单元格占满矩阵中对应的位置
								tableForm.tdMatrix[indexRow + i][colIndex + j] = td;
							}
						}
						td.left = left;
						left += td.getWidth();
						td.measure();
						subIndex++;
						colIndex += td.colspan;
					} else {
						colIndex += tdForm.colspan;
						// A slot taken by a spanning cell from above moves left to that cell's
						// right edge.
						left = tdForm.left + tdForm.getWidth();
					}
				} else {
					measureFlag = false;
				}
			}
			// Each spanning cell grows its colHeight by this row's height, so its drawn box covers
			// every row it spans.
			for (TdForm tdForm : colFroms) {
				tdForm.colHeight += getHeight();
			}

		}

		public void draw(Canvas canvas, float mScale) {
			super.draw(canvas, mScale);
		}

		public void reset() {
			super.reset();
			height = sourceHeight;
			oriHeight = sourceHeight;
		}

		/**
		 * Builds a fresh row from the same JSON with blank, unregistered cells, using this row's
		 * current position as its index. Returns null if the JSON fails to parse.
		 */
		public TrForm copy() {
			TrForm copy = null;
			try {
				copy = new TrForm(data, ((TableForm) getParentForm()), getParentForm().getSubForms().indexOf(this), true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return copy;
		}
	}

	/**
	 * Table cell and the main editing target. Ordinary cells lay out their children; cells whose
	 * field type is true or img are sign cells, holding content words, signer names, drawings and
	 * media shared with the matching ValuesForm in signMap, plus a handwriting area described by
	 * limitStart and limitLine.
	 */
	private class TdForm extends BaseForm implements EditRect {
		private SignDrawShape currentDraw;
		/**
		 * Extra height from rows below that this cell spans into, added when drawing; reset clears
		 * it and TrForm.measure adds it back.
		 */
		private int colHeight;
		/**
		 * Height added through extend in the current editing session; setSignDraw with two shapes
		 * clears it.
		 */
		private int extendHeight;
		/**
		 * Height in form units reserved for handwriting below the existing content.
		 */
		private float limitLine;
		private boolean editFlag;
		private String valign;
		private int borderColor;
		private int borderWidth;
		private String style;
		private String topBorder;
		private String rightBorder;
		private String bottomBorder;
		private String leftBorder;
		private int rowspan;
		private int oriRowspan;
		private ValuesForm valuesForm;
		private int colspan;
		private String id;
		private boolean signFlag;
		private int isWrite;
		private Rect editRect;
		private RectF historyRectF;
		private boolean needFlag = false;
		/**
		 * Top of the handwriting area relative to the cell; -1 until measure finds a hidden child
		 * or falls back to the content bottom.
		 */
		private float limitStart = -1;

		private int signSink;// 红色签章下沉
		/**
		 * Stays -1 when no margin-left is given, in which case sign words use a 10-unit inset.
		 */
		private int marginLeft = -1;// 正文距离左边界的距离
		private int marginTop;// 正文距离顶边的距离
		private boolean autoFlag;
		private int index;

		/**
		 * Parses the cell, registers sign cells, builds children from the template values, and
		 * then appends saved sign entries from signMap. Copies made for row growth skip ids and
		 * values, so they stay empty and unregistered.
		 */
		public TdForm(JSONObject data, TrForm trForm, boolean copyFlag) throws JSONException {
			setParentForm(trForm);
			if (!data.isNull("colspan")) {
				colspan = data.getInt("colspan");
			}
			if (data.has("valign")) {
				valign = data.getString("valign");
			}
			if (data.has("id") && !copyFlag) {

				id = data.getString("id");
				// Field types true and img make this a sign cell: it joins editMap and gets an
				// empty sign list when no saved one exists.
				if (formMap.containsKey(id)) {
					if ("true".equals(formMap.get(id).getType()) || "img".equals(formMap.get(id).getType())) {
						signFlag = true;
						isWrite = ((ValueForm) formMap.get(id)).getIsWrite();
						editMap.put(id, this);
						if (!signMap.containsKey(id)) {
							valuesForm = new ValuesForm();
							valuesForm.setSignFlag(true);
							valuesForm.setType("sign");
							signMap.put(id, valuesForm);
						}
					} else {
						if (formMap.get(id).isAuto()) {
							autoFlag = true;
						}
					}
				}
			}
			if (signFlag) { // 电子签章
				autoFlag = true;
				// Only sign cells get a rectangle, so other cells return null from getRect and are
				// never hit.
				editRect = new Rect();
			}

			// oriRowspan stays 0 when rowspan is absent; it only tracks spans given in the JSON
			// and those grown by measure.
			if (!data.isNull("rowspan")) {
				rowspan = data.getInt("rowspan");
				oriRowspan = rowspan;
			} else {
				rowspan = 1;
			}
			// The row records the largest span among its cells, at least 1.
			if (rowspan > 1) {
				if (rowspan > trForm.rowspan) {
					trForm.rowspan = rowspan;
				}
			}
			if (trForm.rowspan == 0) {
				trForm.rowspan = 1;
			}
			String strWidth = data.getString("width");
			// A percent width is taken from the row, which uses the table's width: 25% of an
			// 800-unit table gives 200.
			if (strWidth.contains("%")) {
				width = (int) (Float.parseFloat(strWidth.replace("%", "")) / 100f * trForm.getWidth());
			} else {
				width = Integer.parseInt(strWidth);
			}
			JSONObject jsonObject = data.getJSONObject("border");
			try {
				// An unparsable border colour falls back to black.
				borderColor = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				borderColor = Color.BLACK;
			}
			borderWidth = jsonObject.getInt("border");

			if (!jsonObject.isNull("style")) {
				style = jsonObject.getString("style");
			}

			// When per-side borders exist, draw uses them instead of the single rectangle.
			if (!jsonObject.isNull("left")) {
				leftBorder = jsonObject.getString("left");
				topBorder = jsonObject.getString("top");
				rightBorder = jsonObject.getString("right");
				bottomBorder = jsonObject.getString("bottom");
			}
			if (data.has("values") && !copyFlag) {
				JSONArray jsonArray = data.getJSONArray("values");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					// Items with an explicit height of 0 are skipped.
					if (!jsonObject2.has("height") || jsonObject2.getInt("height") != 0) {
						final String formType = getFormType(jsonObject2);
						// In a sign cell, non-word items are not built; they only supply margins,
						// sign sink and, under one app-name marker, vertical alignment for the
						// signed content.
						if (!TextUtils.isEmpty(id) && signMap.containsKey(id) && !"words".equals(formType)) {
							if ("textarea".equals(formType)) {
								if (jsonObject2.has("margin-top")) {
									// Values such as 12px are parsed by dropping px, giving 12.
									marginTop = Integer.parseInt(jsonObject2.getString("margin-top").replace("px", ""));
								}
							}
							if (jsonObject2.has("sign-sink")) {
								signSink = Integer.parseInt(jsonObject2.getString("sign-sink"));
							}
							if (jsonObject2.has("margin-left")) {
								marginLeft = Integer.parseInt(jsonObject2.getString("margin-left").replace("px", ""));
							}
							if (ToolBox.getInstance().getAppName().contains("样例市")) {
								if (jsonObject2.has("valign")) {
									valign = jsonObject2.getString("valign");
								}
							}
						} else {
							if ("words".equals(formType)) {
								WordForm wordForm = null;
								// Words in a sign cell use the global sign font and size.
								if (!TextUtils.isEmpty(id) && signMap.containsKey(id)) {// sign
									wordForm = new WordForm(jsonObject2, this, null, true);
									wordForm.setSignFlag(true);
								} else {
									wordForm = new WordForm(jsonObject2, this, null, false);
									wordForm.setSignFlag(false);
								}
								addSubForm(wordForm);
							} else if ("textarea".equals(formType)) {
								// A textarea makes the cell grow with its content.
								autoFlag = true;
								TextareaForm textareaForm = new TextareaForm(jsonObject2, this);
								addSubForm(textareaForm);
							} else if ("text".equals(formType) && formMap.containsKey(id) && "text".equals(formMap.get(id).type)) {
								addSubForm(new TextForm(jsonObject2, this));
							} else if ("table".equals(formType)) {
								addSubForm(new TableForm(jsonObject2.getJSONObject("table"), this));
							} else if ("span".equals(formType)) {
								addSubForm(new SpanForm(jsonObject2, this));
							} else if ("select-one".equals(formType)) {
								addSubForm(new SelectForm(jsonObject2, this));
							} else if ("checkbox".equals(formType)) {
								addSubForm(new CheckBoxForm(jsonObject2, this));
							} else if ("radio".equals(formType)) {
								addSubForm(new RadioForm(jsonObject2, this));
							}
						}
					}
				}
				// With several items, words are relaid out left and top aligned so they stack
				// rather than centre over each other.
				if (length > 1) {
					for (BaseForm form : getSubForms()) {
						if (form instanceof WordForm) {
							WordForm wordForm = (WordForm) form;
							wordForm.alignment = Layout.Alignment.ALIGN_NORMAL;
							wordForm.valign = "top";
							wordForm.layoutText();
						}
					}
				}
			}
			// Saved sign entries are appended after the template children; the same objects stay
			// in the ValuesForm, so any later removal must hit both lists.
			if (signMap.containsKey(id)) {
				if (!copyFlag) {
					autoFlag = true;
					valuesForm = (ValuesForm) signMap.get(id);
					for (BaseForm baseForm : valuesForm.values) {
						baseForm.setParentForm(this);
						addSubForm(baseForm);
						if (baseForm instanceof WordForm) {
							((WordForm) baseForm).layoutText();
							// The sign sink applies only when the cell had no template children.
							if (getSubForms().size() == 1) {
								((WordForm) baseForm).signSink = this.signSink;
							}
							// When both the cell and the word centre vertically, the word's own
							// centring is cleared so the offset is not applied twice.
							if ("middle".equals(valign) && "middle".equals(((WordForm) baseForm).valign)) {
								((WordForm) baseForm).valign = "";
							}
						}
					}
				}
			}
		}

		public String getId() {
			return id;
		};

		public float getScale() {
			return convertSize(1);
		}

		/**
		 * Returns the signer name: the text up to one character before the first 20 in the name
		 * word. If 20 is missing or starts the text, substring throws and the catch returns an
		 * empty string, as it does when there is no name word.
		 */
		public String getValue() {
			if (signName != null) {
				try {
					return signName.text.substring(0, signName.text.indexOf("20") - 1);
				} catch (Exception e) {

				}
			}
			return "";
		};

		public String getNodeType() {
			return formMap.containsKey(id) ? formMap.get(id).type : null;
		};

		public void reset() {
			super.reset();
			colHeight = 0;
		}

		/**
		 * Entering edit mode relays out so a hidden entry can open a handwriting area.
		 */
		public void edit(boolean edit) {
			editFlag = edit;
			if (edit) {
				resetMeasure();
			}
		}

		public void needMeasure() {
			resetMeasure();
		}

		@Override
		public void setLimitLine(float limitLine) {
			this.limitLine = limitLine;
		}

		/**
		 * Stacks the children from the top margin, or centred for middle alignment, skipping
		 * stamped signatures, and grows the covered rows when the content is taller. In edit mode
		 * a hidden child marks where handwriting starts (limitStart) and its height is replaced by
		 * limitLine; current entries after it are pushed down by extendHeight and held apart in
		 * signDiff.
		 */
		public void measure() {
			// 自动扩展高度，
			if (autoFlag) {// 正文
				if (getSubForms() != null) {
					int tempTop = marginTop;
					if ("middle".equals(valign)) {
						float actualHeight = getHeight();
						float tempHeight = 0;
						for (BaseForm baseForm : getSubForms()) {
							tempHeight += baseForm.getHeight();
						}
						actualHeight = actualHeight < tempHeight ? tempHeight : actualHeight;
						// Centre offset: a 100-unit cell with 60 units of content starts at 20.
						tempTop = (int) (actualHeight - tempHeight) / 2;
					}
					int index = -1, tempIndex = 0, flickHeight = 0, signDiff = 0;
					for (BaseForm baseForm : getSubForms()) {
						boolean measureFlag = true;
						if (baseForm instanceof SignDrawShape) {
							SignDrawShape tempForm = (SignDrawShape) baseForm;
							// Stamped signatures take no vertical space.
							if ("sign".equals(tempForm.getType())) {
								measureFlag = false;
							}
						}
						if (measureFlag) {
							baseForm.top = tempTop;
							if (editFlag && baseForm.isNowFlag() && ("word".equals(baseForm.getType()) || "img".equals(baseForm.getType()) || "empty".equals(baseForm.getType()) || "video".equals(baseForm.getType()) || baseForm.getType().contains("audio") )) {
								// Only entries after the hidden current one shift down.
								if (index != -1) {
									baseForm.top += extendHeight;
									signDiff += baseForm.getHeight();
								}
							} else if (editFlag && baseForm.hideFlag) {
								if (baseForm.isNowFlag()) {
									index = tempIndex;
								}
								flickHeight += baseForm.getHeight();
								limitStart = baseForm.top;
							}
							tempTop += baseForm.getHeight();
						}
						tempIndex++;
					}
					tempTop -= signDiff;
					// Without a hidden child the handwriting area starts right below the measured
					// content.
					if (limitStart == -1) {
						limitStart = tempTop - flickHeight;
					}
					// A writable sign cell in input mode with no reserved handwriting gets the
					// default big-area height, converted from dp to pixels and then to form units,
					// and needFlag forces the stretch below.
					if (signFlag && isWrite != 0 && showInputFlag && limitLine == 0) {// 手写签批
						limitLine = DisplayUtil.convertDIP2PX(C.BigHeight) * rConvertSize(1);
						needFlag = true;
					}
					if (flickHeight != 0 || needFlag) { // 执行拉伸
						// The hidden height is swapped for limitLine and the shifted entries are
						// added back, so content 80 including a hidden 20, with limitLine 150 and
						// signDiff 0, becomes 210.
						tempTop = (int) (tempTop + (limitLine - flickHeight)) + signDiff;
					}
					int currentTrHeight = 0;
					// The available height is the sum of the rows this cell spans along the nextTr
					// chain.
					if (rowspan > 1) {
						int tempRowspan = rowspan;
						TrForm tempForm = (TrForm) getParentForm();
						while (tempRowspan > 0 && tempForm != null) {
							currentTrHeight += tempForm.getHeight();
							tempForm = tempForm.nextTr;
							tempRowspan--;
						}
					} else {
						currentTrHeight = getHeight();
					}
					if ("middle".equals(valign)) {
						// A middle-aligned cell that overflows uses the plain sum of its
						// children's heights, leaving out margins and the stretch.
						if (tempTop > currentTrHeight) {
							int tempheight = 0;
							for (BaseForm form : getSubForms()) {
								tempheight += form.getHeight();
							}
							tempTop = tempheight;
						}
					}
					if (tempTop > currentTrHeight) {
						// Spans over five rows grow by adding rows: the new span is the content
						// height over the row height, rounded up, so 330 units in 40-unit rows
						// gives 9; rows beyond the original span are copied and queued.
						if (rowspan > 5) {
							TrForm tempForm = (TrForm) getParentForm();
							float f = tempTop / (float) tempForm.getHeight();
							// Comparing the float quotient with the integer one detects a
							// remainder, which gives the rounding up.
							if (f > (tempTop / tempForm.getHeight())) {
								rowspan = tempTop / tempForm.getHeight() + 1;
							} else {
								rowspan = tempTop / tempForm.getHeight();
							}
							if (rowspan - oriRowspan > 0) {
								List<BaseForm> list = new ArrayList<BaseForm>();
								tempForm.rowspan = rowspan;
								TrForm lastExtendForm = tempForm;
								int oriSpan = oriRowspan;
								// Walks to the last row of the original span so the copies go
								// right after it.
								while (oriSpan > 1) {
									oriSpan--;
									lastExtendForm = lastExtendForm.nextTr;
								}
								// 指向最后一跨行的下一行
								TrForm nextTrForm = null;
								if (lastExtendForm != null) {
									nextTrForm = lastExtendForm.nextTr;
								}
								// Each copy is cloned from the row after this one and threaded
								// after lastExtendForm, and the last copy points to the row that
								// followed the span.
								for (int i = 0; i < rowspan - oriRowspan; i++) {
									TrForm trForm1 = tempForm.nextTr.copy();
									if (lastExtendForm != null) {
										trForm1.lastForm = lastExtendForm;
									}
									lastExtendForm.nextTr = trForm1;

									lastExtendForm = trForm1;
									list.add(trForm1);
									trForm1.nextTr = nextTrForm;
								}
								if (nextTrForm != null) {
									nextTrForm.lastForm = (TrForm) list.get(list.size() - 1);
								}
								CopyItem tempAudoForm = new CopyItem();
								tempAudoForm.forms = list;
								if (tempForm.getParentForm() != null && tempForm.getParentForm() instanceof TableForm) {
									// Copies are inserted after the original span, counted from
									// this row's index in its table.
									tempAudoForm.insertIndex = ((TableForm) tempForm.getParentForm()).getSubForms().indexOf(tempForm) + oriRowspan;
								} else {
									tempAudoForm.insertIndex = oriRowspan;
								}
								tempAudoForms.add(tempAudoForm);
								// Sibling cells in the same row with the same original span grow
								// with this one so the table stays rectangular.
								for (int i = 0; i < tempForm.getSubForms().size(); i++) {
									if (tempForm.getSubForms().get(i) != this) {
										if (((TdForm) tempForm.getSubForms().get(i)).oriRowspan == oriRowspan) {
											((TdForm) tempForm.getSubForms().get(i)).oriRowspan = rowspan;
											((TdForm) tempForm.getSubForms().get(i)).rowspan = rowspan;
										}
									}
								}
								oriRowspan = rowspan;
							}
						} else {
							// A single-row cell sets its row to the content height: content 95 in
							// a 60-unit row makes the row 95.
							if (rowspan == 1) {
								((TrForm) getParentForm()).height = tempTop;
							} else {
								TrForm tempForm = (TrForm) getParentForm();
								int tempRowspan = rowspan;
								// A multi-row cell spreads the content height evenly with integer
								// division: 200 units over 3 rows gives 66 per row.
								int dif = tempTop / tempRowspan;
								while (tempRowspan > 0 && tempForm != null) {
									tempForm.height = dif;
									tempForm = tempForm.nextTr;
									tempRowspan--;
								}
							}
						}

					} else {
						int tempRowspan = rowspan;
						if (tempRowspan > 1) {
							TrForm tempForm = (TrForm) getParentForm();
							while (tempRowspan > 0 && tempForm != null) {
								tempForm = tempForm.nextTr;
								tempRowspan--;
							}
						}
					}
				}
			} else {
				// Cells without growing content only measure nested tables; their other children
				// keep the offsets set at construction.
				if (getSubForms() != null) {
					for (BaseForm form : getSubForms()) {
						if (form instanceof TableForm) {
							form.measure();
						}
					}
				}
			}

		}

		/**
		 * Converts the touch point from pixels to form units once here; children compare against
		 * form units.
		 */
		public BaseForm findMediaShape(float x, float y) {
			x = rConvertSize(x);
			y = rConvertSize(y);
			if (getSubForms().size() > 0) {
				for (BaseForm form : getSubForms()) {
					BaseForm mMediaForm = form.findMediaShape(x, y);
					if (mMediaForm != null) {
						return mMediaForm;
					}
				}
			}
			return null;
		}

		/**
		 * Draws children first, then borders over them, and finally the edit rectangle. Height
		 * includes colHeight so cells that span rows draw across all of them.
		 */
		public void draw(Canvas canvas, float mScale) {
			super.draw(canvas, mScale);
			int currentHeight = getHeight() + colHeight;
			float currentX = getX() + left;
			float currentY = getY() + top;
			if (leftBorder == null) {
				borderPaint.setStrokeWidth(borderWidth);
				borderPaint.setColor(borderColor);
				if (borderWidth != 0) {
					if (!TextUtils.isEmpty(style)) {
						String[] strings = style.split(" ");
						if (strings.length > 2 && style.endsWith("double")) {
							canvas.drawLine(currentX, currentY + currentHeight - 2, currentX + width, currentY + currentHeight - 2, borderPaint);
							canvas.drawLine(currentX, currentY + currentHeight, currentX + width, currentY + currentHeight, borderPaint);
						} else if ("solid".equals(style)) {
							canvas.drawRect(currentX, currentY, currentX + width, currentY + currentHeight, borderPaint);
						}
					} else {
						canvas.drawRect(currentX, currentY, currentX + width, currentY + currentHeight, borderPaint);
					}
				}
			} else {
				if (leftBorder != null && !leftBorder.contains("none")) {
					int px = getPx(leftBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(currentX - px / 2f, currentY, currentX - px / 2f, currentY + currentHeight, borderPaint);
						if (leftBorder.contains("double")) {
							canvas.drawLine(currentX - px / 2f - 2, currentY, currentX - px / 2f - 2, currentY + currentHeight, borderPaint);
						}
					}

				}
				if (topBorder != null && !topBorder.contains("none")) {
					int px = getPx(topBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(currentX, currentY - px, currentX + width, currentY - px, borderPaint);
						if (topBorder.contains("double")) {
							canvas.drawLine(currentX, currentY - 2, currentX + width, currentY - 2, borderPaint);
						}
					}
				}
				if (rightBorder != null && !rightBorder.contains("none")) {
					int px = getPx(rightBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);
						canvas.drawLine(currentX + width - px / 2f, currentY, currentX + width - px / 2f, currentY + currentHeight, borderPaint);
						if (rightBorder.contains("double")) {
							canvas.drawLine(currentX + width - px / 2f - 2, currentY, currentX + width - px / 2f - 2, currentY + currentHeight, borderPaint);
						}
					}
				}
				if (bottomBorder != null && !bottomBorder.contains("none")) {
					int px = getPx(bottomBorder);
					if (px != 0) {
						borderPaint.setColor(borderColor);
						borderPaint.setStrokeWidth(px);

						canvas.drawLine(currentX, currentY + currentHeight - px, currentX + width, currentY + currentHeight - px, borderPaint);
						if (bottomBorder.contains("double")) {
							canvas.drawLine(currentX, currentY + currentHeight - px - 2, currentX + width, currentY + currentHeight - px - 2, borderPaint);
						}
					}
				}
			}
			if (editRect != null) {
				// The rectangle, inset 5 units on each side, is in form units because the canvas
				// is scaled; containsEditRect converts touches to the same units.
				editRect.set((int) currentX + 5, (int) currentY + 5, (int) currentX + width - 5, (int) currentY + currentHeight - 5);
			}
			// The dashed frame shows for any non-zero isWrite, while isWrite() reports true only
			// for 1.
			if (signFlag && showInputFlag && isWrite != 0) {
				canvas.drawRect(editRect, editPaint);
			}
		}

		/**
		 * Searches from the end for the latest current sign shape (type 0) or draw shape (any
		 * other type).
		 */
		private SignDrawShape findShape(int type) {// 0 sign 1 draw
			if (type == 0) {
				for (int i = getSubForms().size() - 1; i >= 0; i--) {
					BaseForm baseForm = getSubForms().get(i);
					if (baseForm instanceof SignDrawShape) {
						SignDrawShape draw = (SignDrawShape) baseForm;
						if ("sign".equals(draw.getType()) && draw.isNowFlag()) {
							return draw;
						}
					}
				}
			} else {
				for (int i = getSubForms().size() - 1; i >= 0; i--) {
					BaseForm baseForm = getSubForms().get(i);
					if (baseForm instanceof SignDrawShape) {
						SignDrawShape draw = (SignDrawShape) baseForm;
						if ("draw".equals(draw.getType()) && draw.isNowFlag()) {
							return draw;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Rectangle covering the cell's content above the handwriting area, in form units, reusing
		 * one instance across calls.
		 */
		public RectF getHistoryRect() {
			if (historyRectF == null) {
				historyRectF = new RectF();
			}
			historyRectF.set(getX() + left, getY() + top, getX() + left + width, getY() + top + limitStart);
			return historyRectF;
		}

		public float limitLineY() {
			return getY() + top + limitStart + limitLine;
		};

		/**
		 * Grows the handwriting area by a height in pixels, converted to form units, so 27 pixels
		 * become 20 units at a scale of 1.35. Layout reruns only when the area's bottom passes the
		 * cell's bottom, with needFlag on just for that pass so measure stretches the cell.
		 */
		@Override
		public void extend(float lineHeight) {
			lineHeight = lineHeight * rConvertSize(1);
			float yy = getY() + top + getHeight();
			limitLine += lineHeight;
			extendHeight += lineHeight;
			float lineY = limitLineY();
			if (lineY > yy) {
				needFlag = true;
				resetMeasure();
				needFlag = false;
			}
		}

		@Override
		public void setSignDraw(SignDrawShape signDrawShape) {
			signDrawShape.setParentForm(this);
			int size = getSubForms().size();
			addSubForm(signDrawShape, size);
			if (signMap.containsKey(id) && signMap.get(id) instanceof ValuesForm) {
				((ValuesForm) signMap.get(id)).addForm(signDrawShape, size);
			}
			resetMeasure();
		}

		/**
		 * Leaves edit mode and unhides every child, then swaps in the new add shape at the
		 * position of the current draw shape and moves the new sign shape to the end, updating the
		 * sign list in step. limitLine becomes the add shape's height, or 0 without one, before
		 * relayout.
		 */
		@Override
		public void setSignDraw(SignDrawShape addShape, SignDrawShape signShape) {
			extendHeight = 0;
			needFlag = false;
			edit(false);
			for (BaseForm baseForm : getSubForms()) {
				if (baseForm.hideFlag) {
					baseForm.setHideFlag(false);
				}
			}

			SignDrawShape historyAddShape = findShape(1);
			SignDrawShape historySignShape = findShape(0);
			int size = getSubForms().size();
			if (historyAddShape != null) {// 有历史
				int index = getSubForms().indexOf(historyAddShape);
				// The new add shape takes over the old one's index.
				size = index;
				getSubForms().remove(historyAddShape);
				if (signMap.containsKey(id) && signMap.get(id) instanceof ValuesForm) {
					((ValuesForm) signMap.get(id)).remove(historyAddShape);
				}
			}

			if (addShape != null && addShape.getLines() != null) {
				addShape.setParentForm(this);
				addSubForm(addShape, size);
				if (signMap.containsKey(id) && signMap.get(id) instanceof ValuesForm) {
					((ValuesForm) signMap.get(id)).addForm(addShape, size);
				}
			}

			if (historySignShape != null) {// 有历史
				getSubForms().remove(historySignShape);
				if (signMap.containsKey(id) && signMap.get(id) instanceof ValuesForm) {
					((ValuesForm) signMap.get(id)).remove(historySignShape);
				}
			}
			// The sign shape goes last, after any removals.
			size = getSubForms().size();
			if (signShape != null && signShape.getLines() != null) {
				signShape.setParentForm(this);
				addSubForm(signShape, size);
				if (signMap.containsKey(id) && signMap.get(id) instanceof ValuesForm) {
					((ValuesForm) signMap.get(id)).addForm(signShape, size);
				}
			}

			if (addShape == null) {
				limitLine = 0;
			} else {
				try {
					limitLine = addShape.getHeight();
				} catch (Exception e) {

				}
			}
			resetMeasure();
		}

		public void setText(String text, String signText, String processId) {
			setText(text, signText, processId, null);
		}

		/**
		 * Cached current content and name words of this cell; setText replaces them, and getText
		 * and the ValuesForm constructor find them.
		 */
		private WordForm signContent;
		private WordForm signName;

		/**
		 * Finds the first word marked replace 1 or 2 and caches it as signContent; replace 2 also
		 * looks up its signer name. Returns an empty string when there is none.
		 */
		private String getProxyText() {
			if (signContent == null) {
				for (BaseForm baseForm : getSubForms()) {
					if (baseForm instanceof WordForm) {
						WordForm wordForm = (WordForm) baseForm;
						if (wordForm.replace == 1 || wordForm.replace == 2) {
							signContent = wordForm;
							if (wordForm.replace == 2) {
								setProxySign();
							}
							return signContent.text;
						}
					}
				}
				return "";
			} else {
				return signContent.text;
			}
		}

		/**
		 * The name word must share node, process and user with the content and have signType 1;
		 * the last match wins.
		 */
		private void setProxySign() {
			for (BaseForm baseForm : getSubForms()) {
				if (baseForm instanceof WordForm) {
					WordForm wordForm = (WordForm) baseForm;
					if (signContent.nodeId.equals(wordForm.nodeId) && signContent.processId.equals(wordForm.processId) && signContent.userId.equals(wordForm.userId) && wordForm.signType == 1) {
						signName = wordForm;
					}
				}
			}
		}

		/**
		 * Makes sure the current content is known, then, if there is no name word or the name
		 * still carries proxy mark 2, rewrites the content under the current user's comment
		 * signature.
		 */
		public void confirmProxy() {
			if (signContent == null) {
				getText(ToolBox.getInstance().getProcessId());
			}
			if (signName == null || signName.replace == 2) {
				if (signContent != null) {
					setText(signContent.text, ToolBox.getInstance().getCommentSign(), ToolBox.getInstance().getProcessId(), null);
				}
			}
		}

		/**
		 * Replaces this cell's current content and signer name. Blank text with no signText
		 * removes both and deletes the stored signature file. Otherwise a new content word goes
		 * where the old one was with a name word right after it; tempId carries the old content's
		 * UUID so replace, valign and textAlign from the loaded original are kept.
		 */
		public void setText(String text, String signText, String processId, String signPath) {
			// Key of the stored media for this cell and user, so cell f1 and user u9 give f1_u9.
			String tempFileId = String.format("%s_%s", id, ToolBox.getInstance().getUserId());
			String tempId = "";
			// Text made of two ideographic spaces counts as empty too.
			if (TextUtils.isEmpty(text.trim()) || "　　".equals(text)) {
				if (TextUtils.isEmpty(signText)) {
					if (signContent != null) {
						tempId = signContent.id;
						getSubForms().remove(signContent);
						valuesForm.remove(signContent);
						signContent = null;
					}
					if (signName != null) {
						getSubForms().remove(signName);
						valuesForm.remove(signName);
						signName = null;
					}
					if (ToolBox.getInstance().getMedias().containsKey(tempFileId)) {
						// 删除电子签章
						FileUtil.deleteFile(ToolBox.getInstance().getMedias().get(tempFileId).getFile().getAbsolutePath());
						ToolBox.getInstance().getMedias().remove(tempFileId);
					}
					resetMeasure();
					return;
				}
			}
			// The new content goes where the old one was, or at the end when there was none.
			int index = getSubForms().size();
			if (signContent != null) {
				tempId = signContent.id;
				index = getSubForms().indexOf(signContent);
				getSubForms().remove(signContent);
				valuesForm.remove(signContent);
				signContent = null;
			}
			if (signName != null) {
				getSubForms().remove(signName);
				valuesForm.remove(signName);
				signName = null;
			}
			try {
				String time = DisplayUtil.getCurrentDateSecond();
				if (!TextUtils.isEmpty(text) && !"　　".equals(text)) {
					signContent = new WordForm(getSignJSON(text, 0), this, null, true);
					signContent.setSignFlag(true);
					signContent.setNowFlag(true);
					signContent.setTime(time);
					signContent.processId = processId;
					// Proxy mode 1 creates no name word and marks the content as a proxy entry.
					if (ToolBox.getInstance().signProxy() != 1) {
						if (!TextUtils.isEmpty(signPath)) {
							// A signPath longer than 20 characters is treated as Base64 image data
							// shown as signType 3 with signText as its time; a shorter one is used
							// as the time of a plain name word.
							if (signPath.length() > 20) {
								signName = new WordForm(getSignJSON(signPath, 3, signText), this, null, true);
								time = signText;
							} else {
								signName = new WordForm(getSignJSON(signText, 1, signPath), this, null, true);
								time = signPath;
							}
						} else {
							signName = new WordForm(getSignJSON(signText, 1), this, null, true);
						}
						signName.setSignFlag(true);
						signName.setNowFlag(true);
						signName.setTime(time);
						signName.processId = processId;
						if (valuesForm.originValues != null && valuesForm.originValues.containsKey(tempId)) {
							signContent.setReplace(valuesForm.originValues.get(tempId).replace);
						}

					} else {
						signContent.setReplace(1);
						if (ToolBox.getInstance().signProxy() == 6) {
							if (signName != null) {
								signName.setReplace(1);
							}
						}
					}
				} else {
					// With blank text but a signText, the signer line alone becomes signContent.
					if (!TextUtils.isEmpty(signPath)) {
						if (signPath.length() > 20) {
							signContent = new WordForm(getSignJSON(signPath, 3, signText), this, null, true);
						} else {
							signContent = new WordForm(getSignJSON(signText, 1, signPath), this, null, true);
						}
					} else {
						signContent = new WordForm(getSignJSON(signText, 1), this, null, true);
					}
					signContent.setSignFlag(true);
					signContent.setNowFlag(true);
					signContent.processId = processId;
					if (TextUtils.isEmpty(signPath)) {
						signContent.setTime(time);
					}
				}
				signContent.id = tempId;
				signContent.setNowFlag(true);
				signContent.setUserId(ToolBox.getInstance().getUserId());
				signContent.nodeId = ToolBox.getInstance().getNodeId();
				signContent.setType("word");
				// 继承原有的位置和对齐信息
				if (valuesForm.originValues != null && valuesForm.originValues.containsKey(tempId)) {
					signContent.valign = valuesForm.originValues.get(tempId).valign;
					signContent.textAlign = valuesForm.originValues.get(tempId).textAlign;
				}
				// An index of -1, meaning the old content was not among the children, or one
				// beyond the end falls back to appending.
				if (index == -1 || getSubForms().size() == 0 || index > getSubForms().size()) {
					if (getSubForms().size() > 0) {
						index = getSubForms().size();
					} else {
						index = 0;
					}
				}
				// Converts the child index to a sign-list index on the basis that sign entries are
				// the last children: with 3 children and 2 entries, child index 2 maps to entry 1.
				int valueIndex = index - (getSubForms().size() - valuesForm.getValues().size());
				addSubForm(signContent, index);
				valuesForm.addForm(signContent, valueIndex);
				// Only content words link to a stored media file.
				if (signContent.signType == 0) {
					if (ToolBox.getInstance().getMedias().containsKey(tempFileId)) {
						signContent.fileId = tempFileId;
					}
				}
				if (signName != null) {
					signName.setUserId(ToolBox.getInstance().getUserId());
					signName.nodeId = ToolBox.getInstance().getNodeId();
					signName.setNowFlag(true);
					signName.setType("word");
					if (ToolBox.getInstance().signProxy() == 6) {
						if (signName != null) {
							signName.setReplace(1);
						}
					}
					// The name follows its content in both lists, which readSignDataTemp and
					// handleEmpty rely on when they read the name as the next entry.
					addSubForm(signName, index + 1);
					valuesForm.addForm(signName, valueIndex + 1);
				}
				resetMeasure();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public Rect getRect() {
			return isWrite == 1 ? editRect : editRect;
		}

		/**
		 * Only 1 counts as writable.
		 */
		public boolean isWrite() {
			return isWrite == 1;
		}

		/**
		 * Scans for words that belong to processId, or to the current node and user in back-edit
		 * mode, or that are proxy entries with replace 1, caching them as signContent or signName.
		 * Returns the content text; with no content and a proxy mode above 0 it returns the proxy
		 * text, else an empty string. An empty processId skips the scan and uses what is cached.
		 */
		public String getText(String processId) {
			if (!TextUtils.isEmpty(processId)) {
				for (BaseForm subForm : getSubForms()) {
					if (subForm instanceof WordForm) {
						WordForm wordForm = (WordForm) subForm;
						if (wordForm.signFlag && !TextUtils.isEmpty(wordForm.processId) && (wordForm.processId.equals(processId) || (ToolBox.getInstance().getNodeId().equals(wordForm.nodeId) && ToolBox.getInstance().getUserId().equals(wordForm.userId) && ToolBox.getInstance().isBackEdit()))) {
							if (wordForm.signType == 0) {
								signContent = wordForm;
							} else {
								signName = wordForm;
							}
						} else {
							if (wordForm.signFlag && wordForm.replace == 1) {
								if (wordForm.signType == 0) {
									signContent = wordForm;
								} else {
									signName = wordForm;
								}
							}
						}
					}
				}
			}
			return signContent != null && signContent.signType == 0 ? signContent.text : (ToolBox.getInstance().signProxy() > 0 && signContent == null ? getProxyText() : "");
		}

		/**
		 * Only sign cells report a type, so containsEditRect and the sign helpers match them by
		 * the value sign.
		 */
		public String getType() {
			return signFlag ? "sign" : null;
		}

		/**
		 * First child of the first cell in the row above, or null on the first row.
		 */
		public BaseForm getTopForm() {
			BaseForm topForm = null;
			TrForm currentTrForm = (TrForm) getParentForm();
			if (currentTrForm.lastForm != null && currentTrForm.lastForm.getSubForms().size() > 0) {
				topForm = currentTrForm.lastForm.getSubForms().get(0).getSubForms().get(0);
			}
			return topForm;
		}

		/**
		 * Removes from both lists so the sign data no longer holds the shape.
		 */
		public void remove(SignDrawShape signShape) {
			getSubForms().remove(signShape);
			valuesForm.remove(signShape);
			resetMeasure();
		}

		/**
		 * Looks for an audio, image or video child with the same id; on a match it copies the
		 * incoming user name and file path onto it and returns true.
		 */
		public boolean had(SignDrawShape signDrawShape) {
			for (BaseForm baseForm : getSubForms()) {
				if (baseForm instanceof SignDrawShape) {
					SignDrawShape shape = (SignDrawShape) baseForm;
					if (shape.getType().contains("audio") || shape.getType().contains("img") || shape.getType().contains("video")) {
						if (signDrawShape.getId().equals(shape.getId())) {
							shape.setUsername(signDrawShape.getUsername());
							shape.setFilepath(signDrawShape.getFilePath());
							return true;
						} else {
							continue;
						}
					}
				}
			}
			return false;
		}

	}

	/**
	 * Sign list for one field id: the ordered entries written to JSON. originValues maps the
	 * random UUID given to each loaded word back to that word, so setText can reuse the original's
	 * replace mark and alignment.
	 */
	private class ValuesForm extends BaseForm {
		private List<BaseForm> values = new ArrayList<TrueFormShape.BaseForm>();
		private Map<String, WordForm> originValues;

		public List<BaseForm> getValues() {
			return values;
		}

		public void setValues(List<BaseForm> values) {
			this.values = values;
		}

		/**
		 * Parses words, drawings, stamped signatures, images, audio, video and empty spacers;
		 * other types are skipped. A parse error stops the loop and keeps what was read.
		 */
		public ValuesForm(JSONArray jsonArray, String id) {
			originValues = new HashMap<String, WordForm>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String email = getFormType(jsonObject);
					if ("words".equals(email)) {
						WordForm wordForm = new WordForm(jsonObject, null, null, true);
						wordForm.setSignFlag(true);
						if (wordForm.isNowFlag()) {
							// While the constructor runs readSignData, editMap is still empty, so
							// this lookup finds a cell only when called later, as from
							// readSignDataTemp.
							TdForm currentForm = findForm(id);
							if (currentForm != null) {
								if (wordForm.signType == 0) {
									currentForm.signContent = wordForm;
								} else if (wordForm.signType == 1) {
									currentForm.signName = wordForm;
								}
							}
						}

						// The UUID exists only in memory; WordForm.toJSON does not write it.
						String value = UUID.randomUUID().toString();
						wordForm.id = value;
						values.add(wordForm);
						originValues.put(value, wordForm);
					} else if ("draw".equals(email) || "sign".equals(email) || "img".equals(email) || email.contains("audio") || "video".equals(email)) {
						float height = 1;
						if (height > 1) {
							height = 1;
						}
						SignDrawShape signDrawShape = new SignDrawShape(jsonObject, height);
						signDrawShape.setSignFlag(true);
						values.add(signDrawShape);
					} else if ("empty".equals(email)) {
						EmptyForm baseForm = new EmptyForm(jsonObject);
						baseForm.setSignFlag(true);
						values.add(baseForm);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public ValuesForm() {

		}

		/**
		 * Inserts at a position, which must lie between 0 and the list size.
		 */
		public void addForm(BaseForm form, int size) {
			values.add(size, form);
		}

		public void remove(BaseForm form) {
			values.remove(form);
		}
	}

	/**
	 * Field definition and current value for one id, read from the field JSON and written back by
	 * trueFormDataJson.
	 */
	private class ValueForm extends BaseForm {
		private String value;
		private int isWrite;
		private List<KeyValue> values;
		private String textMaxLen;
		private String actionurl;
		private String isbt;
		private String name;
		private String urlHeight;
		private String urlWidth;
		private String list;
		private String id;
		private int dysort;
		private int dytype;

		@Override
		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getIsWrite() {
			return isWrite;
		}

		public void setIsWrite(int isWrite) {
			this.isWrite = isWrite;
		}

		/**
		 * Joins option values with commas, so options Yes and No give Yes,No; with no options it
		 * returns an empty string.
		 */
		public String getValues() {
			String values = "";
			for (KeyValue keyValue : this.values) {
				values += keyValue.getValue() + ",";
			}
			if (!TextUtils.isEmpty(values)) {
				values = values.substring(0, values.length() - 1);
			}
			return values;
		}

		public void setValues(JSONArray values) {
			this.values = new ArrayList<TrueFormShape.KeyValue>();
			try {
				for (int i = 0; i < values.length(); i++) {
					JSONObject jsonObject = values.getJSONObject(i);
					KeyValue keyValue = new KeyValue();
					keyValue.setKey(jsonObject.getString("key"));
					keyValue.setValue(jsonObject.getString("val"));
					this.values.add(keyValue);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private String indentation;
		private String collumnName;

		/**
		 * Reads keys in order inside one try: a missing actionurl, isbt, name, urlHeight, urlWidth
		 * or id stops reading there and leaves the later fields at their defaults, with no error
		 * reaching the caller.
		 */
		public ValueForm(JSONObject jsonObject) throws JSONException {
			try {
				actionurl = jsonObject.getString("actionurl");
				isbt = jsonObject.getString("isbt");
				name = jsonObject.getString("name");
				urlHeight = jsonObject.getString("urlHeight");
				urlWidth = jsonObject.getString("urlWidth");
				textMaxLen = jsonObject.has("textMaxLen") ? jsonObject.getString("textMaxLen") : "";
				list = jsonObject.has("list") ? jsonObject.getString("list") : "";
				indentation = jsonObject.has("indentation") ? jsonObject.getString("indentation") : "";
				collumnName = jsonObject.has("collumnName") ? jsonObject.getString("collumnName") : "";

				id = jsonObject.getString("id");
				dysort = jsonObject.has("dysort") ? jsonObject.getInt("dysort") : 0;
				dytype = jsonObject.has("dytype") ? jsonObject.getInt("dytype") : 0;
				// The raw value kept for hidden fields, which trueFormDataJson writes back
				// unchanged.
				hiddenValue = jsonObject.has("value") ? jsonObject.getString("value") : "";
			} catch (Exception e) {

			}
		}
		private String hiddenValue;
	}

	private class KeyValue {
		private String key;
		private String value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Node whose measure and draw do nothing, so any children it holds are not drawn.
	 */
	public class Td extends BaseForm {

		public Td() {
		}

		public void measure() {

		}

		public void draw(Canvas canvas, float mScale) {

		}
	}

	/**
	 * Table: rows as children, an optional caption above them, and a matrix mapping row and column
	 * slots to cells so spanning cells are skipped while later rows are placed.
	 */
	private class TableForm extends BaseForm {
		private int border;
		private String style;
		private int borderColor;
		private String borderColor16;
		private String leftBorder;
		private String topBorder;
		private String rightBorder;
		private String bottomBorder;
		private TdForm[][] tdMatrix;
		private String align;
		private float leftPadding;

		public TableForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {
			setParentForm(parentForm);
			String strWidth = jsonObject.getString("width");
			// A percent width is taken from the screen width in pixels: 50% at 1080 gives 540.
			if (strWidth.contains("%")) {
				// 先用table占全屏的比例算
				width = (int) (Float.parseFloat(strWidth.replace("%", "")) / 100f * screenWidth);
			} else {
				width = Integer.parseInt(strWidth);
			}
			height = Integer.parseInt(jsonObject.getString("height"));

			if (!jsonObject.isNull("caption")) {
				caption = new Caption(jsonObject.getJSONObject("caption"), this);
			}
			if (jsonObject.has("values")) {
				JSONArray jsonArray = jsonObject.getJSONArray("values");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject tr = jsonArray.getJSONObject(i);
					TrForm trForm = new TrForm(tr.getJSONObject("tr"), this, i, false);
					addSubForm(trForm);
				}
				// Links each row to the next so cells can walk the rows they span.
				for (int i = 0; i < jsonArray.length() - 1; i++) {
					TrForm thisForm = (TrForm) getSubForms().get(i);
					TrForm nextForm = (TrForm) getSubForms().get(i + 1);
					thisForm.nextTr = nextForm;
				}
			}
			if (!jsonObject.isNull("border")) {
				JSONObject border = jsonObject.getJSONObject("border");
				if (border.has("left")) {
					leftBorder = border.getString("left");
					topBorder = border.getString("top");
					rightBorder = border.getString("right");
					bottomBorder = border.getString("bottom");
				}
				try {
					borderColor = Color.parseColor(border.getString("color"));
				} catch (Exception e) {
					borderColor = Color.BLACK;
				}
				this.border = border.getInt("border");
				if (border.has("style")) {
					style = border.getString("style");
				}
			}
			align = jsonObject.getString("align");
		}

		private Caption caption;

		/**
		 * Stacks the rows. A table inside a cell is centred vertically in it; the first table
		 * measured gets sourceVertical as its top offset, which is then zeroed; a caption replaces
		 * that offset with its own height. Each row is measured before the running top advances,
		 * so a row stretched by its cells pushes the rows below down.
		 */
		public void measure() {
			int top = 0;
			if (getParentForm() instanceof TdForm) {
				top += (getParentForm().getHeight() - height) / 2;
			}
			top += sourceVertical;
			sourceVertical = 0;
			left = leftPadding;
			if (caption != null) {
				caption.measure();
				top = caption.getHeight();
			}
			for (BaseForm trForms : getSubForms()) {
				trForms.top += top;
				trForms.measure();
				top += trForms.getHeight();
			}
			// Rows queued by a growing cell are spliced in at their index, or appended when it is
			// past the end, and a full relayout follows.
			if (tempAudoForms.size() > 0) {
				for (CopyItem copyItem : tempAudoForms) {
					if (copyItem.insertIndex < getSubForms().size()) {
						getSubForms().addAll(copyItem.insertIndex, copyItem.forms);
					} else {
						getSubForms().addAll(copyItem.forms);
					}
				}
				tempAudoForms.clear();
				resetMeasure();
			}
		}

		@Override
		public void draw(Canvas canvas, float mScale) {
			if (caption != null) {
				caption.draw(canvas, mScale);
			}
			super.draw(canvas, mScale);
		}

		/**
		 * Drops the matrix so the next measure rebuilds it for the current rows.
		 */
		public void reset() {
			super.reset();
			tdMatrix = null;
		};
	}

	/**
	 * Vertical spacer of a fixed height with nothing of its own to draw.
	 */
	private class BrForm extends BaseForm {
		public BrForm(int height) {
			this.height = height;
		}

		public BrForm(int height, BaseForm parentForm) {
			setParentForm(parentForm);
			this.height = height;
		}

		public void measure() {
			super.measure();
		}

		public void draw(Canvas canvas, float mScale) {
			super.draw(canvas, mScale);
		}
	}

	/**
	 * Run of text laid out with a StaticLayout. Sign words also carry signType (0 for content, 1
	 * for the name line, 3 for an image with time), the process, node and user that wrote them,
	 * and a replace mark for proxy entries.
	 */
	private class WordForm extends BaseForm {
		private String text;
		private int textSize;
		private int color;
		private String valign;
		private String textAlign;
		private StaticLayout layout;
		private Layout.Alignment alignment;
		private int bold;
		private JSONObject data;
		private int signSink;
		private String time;
		private int signType;
		private String font;
		private TextPaint wordPaint;
		private Bitmap nameBitmap;
		/**
		 * Proxy mark; toJSON writes it only when it is 1 or 2.
		 */
		private int replace;
		private String color16;
		private String fileId;

		public String getType() {
			return "word";
		}

		@Override
		public void setSignFlag(boolean signFlag) {
			this.signFlag = signFlag;
		}

		public boolean isHeader() {
			return !signFlag;
		}

		private String id;

		/**
		 * Two current words with the same signType compare equal even when they are different
		 * objects, so List.remove and indexOf on a cell's children or a sign list match the first
		 * such word, not necessarily this instance.
		 */
		public boolean equals(Object other) {
			if (other == null) {
				return false;
			}
			if (this == other) {
				return true;
			}
			if (this.getClass() != other.getClass()) {
				return false;
			}
			WordForm otherForm = (WordForm) other;
			if (isNowFlag() && otherForm.isNowFlag()) {
				if (signType == otherForm.signType) {
					return true;
				}
			}
			return false;
		}

		private boolean signFlag;
		private String processId = "";

		public WordForm() {

		}

		/**
		 * removeKey is deleted from the JSON before reading, so paragraphs that pass text-align
		 * get left alignment. Sign words take the global size and font; others use their own.
		 * Sizes of 46 or more are scaled by 44/50, so 50 becomes 44 and 46 becomes 40.
		 */
		public WordForm(JSONObject data, BaseForm parentForm, String removeKey, boolean signFlag) throws JSONException {
			this.data = data;
			if (!TextUtils.isEmpty(removeKey)) {
				data.remove(removeKey);
			}
			setParentForm(parentForm);
			text = data.getString("text");
			if (signFlag) {
				textSize = ToolBox.getInstance().getTextSize();
				font = ToolBox.getInstance().getFont();
			} else {
				if (data.has("font-size")) {
					textSize = data.getInt("font-size");
				} else {
					textSize = ToolBox.getInstance().getTextSize();
				}
				if (data.has("font-family")) {
					font = data.getString("font-family");
				}
			}
			if (textSize >= 46) {
				textSize = (textSize * 44) / 50;
			}
			bold = data.getInt("bold");
			signType = data.has("sign") ? data.getInt("sign") : -1;
			replace = data.has("replace") ? data.getInt("replace") : 0;

			try {
				color16 = data.getString("color");
				color = Color.parseColor(color16);
			} catch (Exception e) {
				color = Color.BLACK;
				color16 = "#000000";
			}
			if (signType == 1 || signType == 2) {
				try {
					if (text.indexOf("20") > 0) {
						String signName = text.substring(0, text.indexOf("20") - 1).replaceAll(" ", "").replaceAll("　", "");
						if (signName.length() == 2) {// 两个字的姓名中间补一个全角空格
							text = "" + signName.substring(0, 1) + "　" + signName.substring(1, 2) + " " + text.substring(text.indexOf("20"));
						} else {
							text = "" + signName + " " + text.substring(text.indexOf("20"));
						}
					}
				} catch (Exception e) {

				}
			}

			valign = data.getString("valign");
			if (data.has("processId")) {
				processId = data.getString("processId");
			}
			if (data.has("nodeId")) {
				nodeId = data.getString("nodeId");
			}
			if (data.has("userId")) {
				userId = data.getString("userId");
			}
			// A word is current when its process matches the current one, or in back-edit mode
			// when node and user match.
			if (ToolBox.getInstance().getProcessId().equals(processId)) {
				setNowFlag(true);
			} else {
				if (!TextUtils.isEmpty(processId) && ToolBox.getInstance().getNodeId().equals(nodeId) && ToolBox.getInstance().getUserId().equals(userId) && ToolBox.getInstance().isBackEdit()) {
					setNowFlag(true);
				}
			}
			if (data.has("text-align")) {
				textAlign = data.getString("text-align");
			} else {
				textAlign = "left";
			}
			if (textAlign.equals("center")) {
				alignment = Layout.Alignment.ALIGN_CENTER;
			} else if (textAlign.equals("right")) {
				alignment = Layout.Alignment.ALIGN_OPPOSITE;
			} else {
				alignment = Layout.Alignment.ALIGN_NORMAL;
			}
			if (data.has("time")) {
				time = data.getString("time");
			}
			if (data.has("fileId")) {
				fileId = data.getString("fileId");
			}
			// Each word gets its own copy of the shared paint, so size and colour changes stay
			// local.
			wordPaint = new TextPaint(textPaint);
			this.signFlag = signFlag;
			// Without a parent the width is unknown, so layout waits for a layoutText call after
			// the parent is set.
			if (parentForm != null) {
				layoutText();
			}
		}

		/**
		 * Picks the layout by role: content uses the global line spacing; signType 3 lays out only
		 * the time, since the image is drawn separately; name lines follow the sign alignment
		 * setting, 1 putting name and time on two right-aligned lines and 2 right-aligning the
		 * name. Sign words lose 20 units of width except under one app-name marker.
		 */
		public void layoutText() {
			if (bold == 1) {
				wordPaint.setFakeBoldText(true);
			} else {
				wordPaint.setFakeBoldText(false);
			}
			wordPaint.setColor(color);
			wordPaint.setTextSize(textSize);

			int textWidth = getWidth();

			if (signFlag && !ToolBox.getInstance().getAppName().contains("样例市")) {
				textWidth -= 20;// 签章文字长度减去右面20像素
			}
			wordPaint.setTypeface(MyApplication.getFontFace(font));
			if (signFlag && signType == 0) {// 文字框内容
				layout = new StaticLayout(text, wordPaint, textWidth, alignment, ToolBox.getInstance().getSpacingmult(), textSize, false);
			} else if (signType == 3) {
				layout = new StaticLayout(time, wordPaint, textWidth, alignment, 0, textSize, false);
			} else if (signType == 1 && ToolBox.getInstance().getSignAlign() == 1) {
				layout = new StaticLayout(text + "\n" + time, wordPaint, textWidth, Layout.Alignment.ALIGN_OPPOSITE, 0, textSize, false);
			} else if (signType == 1 && ToolBox.getInstance().getSignAlign() == 2) {
				layout = new StaticLayout(text, wordPaint, textWidth, Layout.Alignment.ALIGN_OPPOSITE, 0, textSize, false);
			} else {
				layout = new StaticLayout(text, wordPaint, textWidth, alignment, 0, textSize, false);
			}
		}

		public void measure() {

		}

		/**
		 * Tight text bounds with the default typeface; PForm centres children with it. It changes
		 * the shared textPaint's size and typeface.
		 */
		public int getRealWidth() {
			textPaint.setTextSize(textSize);
			textPaint.setTypeface(MyApplication.getFontFace());
			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			return bounds.width();
		}

		private int getRealWidth(String text) {
			textPaint.setTextSize(textSize);
			textPaint.setTypeface(MyApplication.getFontFace());
			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			return bounds.width();
		}

		/**
		 * Sign words add room: a name line with alignment 1 adds 10 when the layout has two lines
		 * and otherwise doubles; with other alignments it adds SIGN_SPAN plus its sink, so a
		 * 30-unit layout with sink 5 is 45, or its text size under one app-name marker; an image
		 * word adds SIGN_SPAN and IMG_HEIGHT. Other words take the inherited height plus the
		 * parent cell's colHeight.
		 */
		public int getHeight() {// 将签名高度增高
			if (signFlag && layout != null) {
				if (signType == 1) {
					if (ToolBox.getInstance().getSignAlign() == 1) {
						return layout.getText().toString().contains("\n") ? layout.getHeight() + 10 : layout.getHeight() * 2 + 10;
					} else {
						if (ToolBox.getInstance().getAppName().contains("样例市")) {
							return layout.getHeight() + (int) layout.getPaint().getTextSize();
						}
						return layout.getHeight() + SIGN_SPAN + signSink;
					}
				}
				if (signType == 3) {// 签名图片+时间
					return layout.getHeight() + SIGN_SPAN + IMG_HEIGHT;
				}
				return layout.getHeight() + signSink;
			}
			if (getParentForm() instanceof TdForm) {
				int colHeight = ((TdForm) getParentForm()).colHeight;
				return super.getHeight() + colHeight;
			}
			return super.getHeight();
		}

		/**
		 * Fills in a missing user and node for current words before writing, so the saved entry
		 * names its writer. sign is left out when -1, time and fileId when empty, and replace
		 * unless it is 1 or 2.
		 */
		public void toJSON(JsonGenerator g) throws IOException {
			g.writeStartObject();
			g.writeStringField("type", "words");
			g.writeStringField("text", text);
			if (signType != -1) {
				g.writeNumberField("sign", signType);
			}
			g.writeStringField("color", color16);
			g.writeNumberField("font-size", textSize);
			g.writeStringField("processId", processId);
			g.writeNumberField("bold", bold);
			g.writeStringField("valign", valign);
			g.writeStringField("text-align", textAlign);
			if (TextUtils.isEmpty(userId) && isNowFlag()) {
				userId = ToolBox.getInstance().getUserId();
			}
			if (TextUtils.isEmpty(nodeId) && isNowFlag()) {
				nodeId = ToolBox.getInstance().getNodeId();
			}
			g.writeStringField("userId", userId);
			g.writeStringField("nodeId", nodeId);
			if (!TextUtils.isEmpty(this.time)) {
				g.writeStringField("time", time);
			}
			if (!TextUtils.isEmpty(fileId)) {
				g.writeStringField("fileId", fileId);
			}
			if (replace == 1 || replace == 2) {
				g.writeNumberField("replace", replace);
			}
			g.writeEndObject();
		}

		/**
		 * Offsets the text by vertical alignment, then shifts sign words by the cell's margin-left
		 * or 10. Name lines with alignment 0 move four font sizes right, 80 units at size 20,
		 * unless that would overflow the width, in which case they start at the cell edge. Image
		 * words decode their Base64 text once, draw the image right-aligned and put the time below
		 * it.
		 */
		public void draw(Canvas canvas, float mScale) {
			if (!hideFlag) {
				float mValue = getY() + top;
				float mLeft = getX() + left;
				int currentHeight = getHeight();
				if ("middle".equals(valign)) {
					if (signType == 3) {
						mValue += (currentHeight - layout.getHeight() - IMG_HEIGHT) / 2;
					} else {
						mValue += (currentHeight - layout.getHeight()) / 2;
					}
				} else if ("top".equals(valign)) {

				} else if ("bottom".equals(valign)) {
					mValue += currentHeight - layout.getHeight();
				}
				if (signFlag) {
					if (getParentForm() instanceof TdForm && ((TdForm) getParentForm()).marginLeft >= 0) {
						mLeft += ((TdForm) getParentForm()).marginLeft;
					} else {
						mLeft += 10;
					}
					if (signType == 1) {// 修正签字的位置
						if (ToolBox.getInstance().getSignAlign() == 0) {
							mLeft += textSize * 4;
							if ((left + 10 + textSize * 4 + getRealWidth()) > getWidth()) {
								mLeft = getX();
							}
						}
					} else if (signType == 3) {// Base64 签名图片
						if (nameBitmap == null) {
							byte[] decode = Base64.decode(text, 0);
							nameBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
						}
						mLeft -= 20;
						mLeft += (getWidth() - nameBitmap.getWidth());
						canvas.drawBitmap(nameBitmap, mLeft, mValue, null);
						// The time is right-aligned 10 units from the word's right edge, measured
						// with the default typeface.
						mLeft = getX() + left + getWidth() - getRealWidth(time) - 10;
						mValue += (nameBitmap.getHeight());
					}
				}

				canvas.save();
				canvas.translate(mLeft, mValue);
				layout.draw(canvas);
				canvas.restore();
			}
		}

		public void drawOut(Canvas canvas, float mScale) {
			draw(canvas, mScale);
		}

		public void setTime(String time) {
			this.time = time;
		}

		/**
		 * Shallow copy without a parent that shares the layout object; process, user and node are
		 * not copied.
		 */
		public WordForm copy() {
			WordForm copy = new WordForm();
			copy.height = getHeight();
			copy.width = getWidth();
			copy.alignment = alignment;
			copy.bold = bold;
			copy.color = color;
			copy.layout = layout;
			copy.text = text;
			copy.signType = signType;
			copy.textSize = textSize;
			copy.signFlag = signFlag;
			copy.setType(getType());
			copy.setNowFlag(isNowFlag());
			return copy;
		}

		public void setReplace(int replace) {
			this.replace = replace;
		}
	}

	/**
	 * Spacer whose height stands for blank room kept clear for handwriting; it has its own height
	 * field, so getHeight ignores the inherited one.
	 */
	private class EmptyForm extends BaseForm {
		private int height = 0;

		public EmptyForm() {

		}

		public EmptyForm(JSONObject jsonObject) throws JSONException {
			height = jsonObject.getInt("height");
		}

		public String getType() {
			return "empty";
		}

		public int getHeight() {
			return height;
		}

		public void toJSON(JsonGenerator g) throws IOException {
			g.writeStartObject();
			g.writeStringField("type", "empty");
			g.writeNumberField("height", height);
			g.writeEndObject();
		}

	}

	/**
	 * Dropdown control showing the chosen value. Its options come from the field definition as a
	 * comma list that getValue returns, and setText stores the choice back into the definition.
	 */
	private class SelectForm extends BaseForm implements EditRect {
		private String font;
		private int color;
		private String textAlign;
		private int textSize;

		private Layout.Alignment alignment;
		private String id;
		private String text;
		private Rect editRect;
		private int maxWidth;
		private StaticLayout layout;
		private TextPaint wordPaint;
		private String valign;
		private String value;
		public boolean isWrite() {
			return isWrite == 1;
		}

		private int correlation;// 是否进行关联
		public int editType() {
			return correlation;
		}

		private int isWrite;

		public SelectForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {

			setParentForm(parentForm);
			height = jsonObject.getInt("height");
			width = jsonObject.getInt("width");
			valign = jsonObject.getString("valign");
			// correlation defaults to 1 and is what editType reports.
			correlation = jsonObject.has("correlation") ? jsonObject.getInt("correlation") : 1;
			if (jsonObject.has("text-align")) {
				textAlign = jsonObject.getString("text-align");
			}
			if (textAlign.equals("center")) {
				alignment = Layout.Alignment.ALIGN_CENTER;
			} else if (textAlign.equals("right")) {
				alignment = Layout.Alignment.ALIGN_OPPOSITE;
			} else {
				alignment = Layout.Alignment.ALIGN_NORMAL;
			}
			try {
				color = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				color = Color.BLACK;
			}
			if (jsonObject.has("font-size")) {
				textSize = jsonObject.getInt("font-size");
			} else {

				textSize = TEXT_SIZE;
			}
			id = jsonObject.getString("id");
			editRect = new Rect();
			editMap.put(id, this);
			if (jsonObject.has("font-family")) {
				font = jsonObject.getString("font-family");
			} else {
				font = ToolBox.getInstance().getFont();
			}
			wordPaint = new TextPaint(textPaint);
			wordPaint.setTypeface(MyApplication.getFontFace(font));
			wordPaint.setColor(color);
			if (formMap.containsKey(id)) {
				ValueForm valueForm = (ValueForm) formMap.get(id);
				isWrite = valueForm.getIsWrite();
				valueForm.getValues().split(",");
				this.value = valueForm.getValues();
				wordPaint.setTextSize(textSize);
				// The layout is built only when the field is defined; otherwise maxWidth stays 0
				// and draw does nothing.
				maxWidth = width;
				text = valueForm.getValue();
				layout = new StaticLayout(valueForm.getValue(), wordPaint, maxWidth, alignment, 0, wordPaint.getTextSize(), false);
			}
		}

		@Override
		public String getValue() {
			return value;
		}

		public void measure() {
			super.measure();
		}

		public void draw(Canvas canvas, float mScale) {
			if (maxWidth != 0) {
				float mLeft = getX() + left;
				float mValue = getY() + top;
				// The tap rectangle runs from this control's top to the parent's bottom, inset 5
				// units.
				editRect.set((int) mLeft + 5, (int) mValue + 5, (int) mLeft + maxWidth + 5, (int) mValue + getParentForm().getHeight() - (int) top - 5);
				if (showInputFlag && isWrite == 1) {
					canvas.drawRect(editRect, editPaint);
				}
				textPaint.setTextSize(textSize);
				textPaint.setColor(color);
				canvas.save();
				canvas.translate((int) mLeft + 5, (int) mValue + 5 + (editRect.height() - layout.getHeight()) / 2);
				layout.draw(canvas);
				canvas.restore();
			}
		}

		public void setText(String text, String signText, String processId) {
			this.text = text;
			wordPaint.setFakeBoldText(false);

			layout = new StaticLayout(text, wordPaint, Math.max(maxWidth, width), alignment, 0, wordPaint.getTextSize(), false);
			if (formMap.containsKey(id)) {
				if (formMap.get(id) instanceof ValueForm) {
					ValueForm valueForm = (ValueForm) formMap.get(id);
					valueForm.setValue(text);
				}
			}
		}

		public Rect getRect() {
			return isWrite == 1 ? editRect : null;
		}

		public String getText(String processId) {
			return text;
		}

		public String getType() {
			return "select";
		}
	}

	/**
	 * Row of tick boxes, one per option from the field definition, with the selection held as a
	 * semicolon list both here and in the definition.
	 */
	private class CheckBoxForm extends BaseForm implements EditRect {
		private int color;
		private String textAlign;

		private int textSize;
		private List<CheckBoxItem> items;
		private String id;
		private Rect editRect;
		private StaticLayout layout;
		private TextPaint wordPaint;
		private String valign;
		private String value;
		private int isWrite;

		public boolean isWrite() {
			return isWrite == 1;
		}
		public CheckBoxForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {
			
			setParentForm(parentForm);
			height = jsonObject.getInt("height");
			width = jsonObject.getInt("width");
			valign = jsonObject.getString("valign");
			if (jsonObject.has("text-align")) {
				textAlign = jsonObject.getString("text-align");
			}
			try {
				color = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				color = Color.BLACK;
			}
			textSize = TEXT_SIZE;
			id = jsonObject.getString("id");
			editRect = new Rect();
			editMap.put(id, this);
			wordPaint = new TextPaint(textPaint);
			wordPaint.setTypeface(MyApplication.getFontFace("fs_GB2312"));
			wordPaint.setTextSize(color);
			if (formMap.containsKey(id)) {
				ValueForm valueForm = (ValueForm) formMap.get(id);
				isWrite = valueForm.getIsWrite();
				String[] strings = valueForm.getValues().split(",");
				this.value = valueForm.getValue();
				wordPaint.setTextSize(textSize);
				List<String> selected = Arrays.asList(value.split(";"));
				items = new ArrayList<CheckBoxItem>();
				for (String str : strings) {
					CheckBoxItem checkBoxItem = new CheckBoxItem();
					checkBoxItem.text = str;
					if (selected.contains(str)) {
						checkBoxItem.selected = true;
					}
					Rect editRect = new Rect();
					checkBoxItem.rect = editRect;
					// Each label is laid out exactly as wide as its measured text.
					StaticLayout layout = new StaticLayout(str, wordPaint, (int) (wordPaint.measureText(str)), Layout.Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
					checkBoxItem.layout = layout;
					items.add(checkBoxItem);
				}
			}
		}

		@Override
		public String getValue() {
			return value;
		}

		public void measure() {
			super.measure();
		}

		public void draw(Canvas canvas, float mScale) {
			float mLeft = getX() + left;
			float mValue = getY() + top;
			// Items are drawn left to right; each item's hit rectangle is updated only when input
			// frames are shown for a writable control, so getRect(x, y) depends on an earlier draw
			// in that mode.
			for (CheckBoxItem checkBoxItem : items) {
				editRect.set((int) mLeft + 5, (int) mValue + 5, (int) mLeft + checkBoxItem.layout.getWidth() + 5 + 20, (int) mValue + getParentForm().getHeight() - (int) top - 5);
				float start = mValue + 5 + (editRect.height() - checkBoxItem.layout.getHeight()) / 2;
				if (showInputFlag && isWrite == 1) {
					int editColor = editPaint.getColor();
					editPaint.setColor(Color.BLUE);
					checkBoxItem.rect.left = editRect.left;
					checkBoxItem.rect.top = editRect.top;
					checkBoxItem.rect.right = editRect.right;
					checkBoxItem.rect.bottom = editRect.bottom;
					canvas.drawRect(editRect, editPaint);
					editPaint.setColor(editColor);
				}
				// The box spans from 4 units in to the font size, with the label placed 5 units
				// after it.
				int index = 4;
				// 方框
				canvas.drawRect(mLeft + index, start, mLeft + textSize, start + textSize, ToolBox.getInstance().getLinePaint());
				if (checkBoxItem.selected) {
					// The tick is two lines meeting at the bottom of the box.
					canvas.drawLine(mLeft + index, start + textSize * 0.25f, mLeft + index + textSize * 0.25f, start + textSize, ToolBox.getInstance().getLinePaint());
					canvas.drawLine(mLeft + index + textSize * 0.25f, start + textSize, mLeft + textSize, start + textSize * 0.25f, ToolBox.getInstance().getLinePaint());
				}
				canvas.save();
				canvas.translate((int) mLeft + index + 5 + textSize, start);
				checkBoxItem.layout.draw(canvas);

				// The next item starts after the box, a 10-unit gap, the 4-unit inset and the
				// label.
				mLeft += (textSize + 10 + index + checkBoxItem.layout.getWidth());
				canvas.restore();
			}

		}

		private CheckBoxItem currentItem;

		/**
		 * Toggles the item last hit through getRect(x, y) and rebuilds the value from all selected
		 * items, giving for example A;C; the text arguments are not used.
		 */
		public void setText(String text, String signText, String processId) {
			if (formMap.containsKey(id)) {
				if (formMap.get(id) instanceof ValueForm) {
					if (currentItem != null) {
						currentItem.selected = !currentItem.selected;
					}
					String values = "";
					for (CheckBoxItem item : items) {
						if (item.selected) {
							values += item.text + ";";
						}
					}
					if (!TextUtils.isEmpty(values)) {
						values = values.substring(0, values.length() - 1);
					}
					this.value = values;
					ValueForm valueForm = (ValueForm) formMap.get(id);
					valueForm.setValue(values);
				}
			}
		}

		public Rect getRect() {
			return null;
		}

		/**
		 * Hit test per item; it remembers the hit so the next setText toggles it. Non-writable
		 * controls are never hit.
		 */
		public Rect getRect(float x, float y) {
			if (isWrite != 1) {
				return null;
			}
			for (CheckBoxItem item : items) {
				if (item.rect.contains((int) x, (int) y)) {
					currentItem = item;
					return item.rect;
				}
			}
			return null;
		}

		public String getText(String processId) {
			return value;
		}

		public String getType() {
			return "checkbox";
		}
	}

	private class CheckBoxItem {
		StaticLayout layout;

		Rect rect;
		boolean selected;
		String text;
	}

	/**
	 * Shows the chosen option centred in the width of the widest option; setText replaces it and
	 * stores it into the definition.
	 */
	private class RadioForm extends BaseForm implements EditRect {
		private int color;
		private String textAlign;
		private int textSize;
		private String id;
		private String text;
		private Rect editRect;
		private int maxWidth;
		private StaticLayout layout;
		private TextPaint wordPaint;
		private String valign;

		public boolean isWrite() {
			return isWrite == 1;
		}
		private int isWrite;
		private String value;

		public RadioForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {
			
			setParentForm(parentForm);
			height = jsonObject.getInt("height");
			width = jsonObject.getInt("width");
			valign = jsonObject.getString("valign");
			textAlign = jsonObject.getString("text-align");
			try {
				color = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				color = Color.BLACK;
			}
			textSize = TEXT_SIZE;
			id = jsonObject.getString("id");
			editRect = new Rect();
			editMap.put(id, this);
			wordPaint = new TextPaint(textPaint);
			wordPaint.setTypeface(MyApplication.getFontFace(ToolBox.getInstance().getFont()));
			wordPaint.setTextSize(color);
			if (formMap.containsKey(id)) {
				ValueForm valueForm = (ValueForm) formMap.get(id);
				isWrite = valueForm.getIsWrite();
				String[] strings = valueForm.getValues().split(",");
				this.value = valueForm.getValues();
				wordPaint.setTextSize(textSize);
				maxWidth = maxWidth(strings, wordPaint);
				text = valueForm.getValue();
				layout = new StaticLayout(valueForm.getValue(), wordPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
			}
		}

		@Override
		public String getValue() {
			return value;
		}

		public void setText(String text, String signText, String processId) {
			this.text = text;
			layout = new StaticLayout(text, wordPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 0, wordPaint.getTextSize(), false);
			if (formMap.containsKey(id)) {
				if (formMap.get(id) instanceof ValueForm) {
					ValueForm valueForm = (ValueForm) formMap.get(id);
					valueForm.setValue(text);
				}
			}
		}

		public Rect getRect() {
			return isWrite == 1 ? editRect : null;
		}

		public String getText(String processId) {
			return text;
		}

		public String getType() {
			return "radio";
		}

		@Override
		public void draw(Canvas canvas, float mScale) {

			if (maxWidth != 0) {
				float mLeft = getX() + left;
				float mValue = getY() + top;
				editRect.set((int) mLeft + 5, (int) mValue + 5, (int) mLeft + maxWidth + 5, (int) mValue + getParentForm().getHeight() - (int) top - 5);
				if (showInputFlag && isWrite == 1) {
					canvas.drawRect(editRect, editPaint);
				}
				textPaint.setTextSize(textSize);
				textPaint.setColor(color);
				canvas.save();
				canvas.translate((int) mLeft + 5, (int) mValue + 5 + (editRect.height() - layout.getHeight()) / 2);
				layout.draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * Caption above a table: its paragraphs and breaks are stacked top to bottom.
	 */
	private class Caption extends BaseForm {
		public Caption(JSONObject jsonObject, BaseForm parentForm) throws JSONException {
			setParentForm(parentForm);
			height = jsonObject.getInt("height");
			width = jsonObject.getInt("width");
			if (jsonObject.has("values")) {
				JSONArray jsonArray = jsonObject.getJSONArray("values");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					String email = getFormType(jsonObject2);
					if ("p".equals(email)) {
						addSubForm(new PForm(jsonObject2.getJSONObject("p"), this));
					} else if ("br".equals(email)) {
						addSubForm(new BrForm(jsonObject2.getInt("br"), this));
					}
				}
			}
		}

		@Override
		public void measure() {
			if (getSubForms() != null) {
				float top = 0;
				for (BaseForm form : getSubForms()) {
					form.top = top;
					form.measure();
					top += form.getHeight();
				}
			}
		}

		@Override
		public void draw(Canvas canvas, float mScale) {
			if (getSubForms() != null) {
				for (BaseForm form : getSubForms()) {
					form.draw(canvas, mScale);
				}
			}
		}
	}

	/**
	 * Single-line input. Its value comes from and goes back to the field definition, and when
	 * shown, anything up to and including the first * is dropped.
	 */
	private class TextForm extends BaseForm implements EditRect {
		public String text;
		public String textAlign;
		private int textSize;
		private int color;
		private Rect editRect;
		private String id;
		private StaticLayout layout;
		private ValueForm form;
		private int isWrite;
		public String font;
		private boolean auto;
		private boolean upFlag = false;
		private TextPaint wordPaint;

		public boolean isWrite() {
			return isWrite == 1;
		}

		public TextForm(JSONObject jsonObject, BaseForm parent) throws JSONException {
			setParentForm(parent);
			width = jsonObject.getInt("width");
			height = jsonObject.getInt("height");

			id = jsonObject.getString("id");
			if (jsonObject.has("text-align")) {
				textAlign = jsonObject.getString("text-align");
			} else {
				textAlign = "left";
			}
			font = ToolBox.getInstance().getFont();
			wordPaint = new TextPaint(textPaint);
			editRect = new Rect();
			editMap.put(id, this);
			if (formMap.containsKey(id)) {
				form = (ValueForm) formMap.get(id);
				text = form.getValue();
				isWrite = form.getIsWrite();
			}
			if (formMap.containsKey(id)) {
				if (formMap.get(id).isAuto()) {
					auto = true;
				}
			}
			textSize = ToolBox.getInstance().getTextSize();
			try {
				color = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				color = Color.BLACK;
			}
			wordPaint.setTextSize(textSize);
			wordPaint.setColor(color);
			if (!TextUtils.isEmpty(text)) {
				layout();
			}
		}

		/**
		 * Text after the first * is shown, so 3*Yes shows Yes; the layout is 10 units narrower
		 * than the field.
		 */
		public void layout() {
			if (!TextUtils.isEmpty(text)) {
				layout = null;
			}
			Layout.Alignment alignment = null;
			if (textAlign.equals("center")) {
				alignment = Layout.Alignment.ALIGN_CENTER;
			} else if (textAlign.equals("right")) {
				alignment = Layout.Alignment.ALIGN_OPPOSITE;
			} else {
				alignment = Layout.Alignment.ALIGN_NORMAL;
			}
			wordPaint.setTypeface(MyApplication.getFontFace(font));
			wordPaint.setFakeBoldText(false);
			if (text.contains("*")) {
				layout = new StaticLayout(text.substring(text.indexOf("*") + 1), wordPaint, width - 10, alignment, ToolBox.getInstance().getSpacingmult(), wordPaint.getTextSize(), false);
			} else {
				layout = new StaticLayout(text, wordPaint, width - 10, alignment, ToolBox.getInstance().getSpacingmult(), wordPaint.getTextSize(), false);
			}
		}

		@Override
		public void measure() {
		}

		@Override
		public void draw(Canvas canvas, float mScale) {
			float mLeft = getX() + left;
			float mValue = getY() + top;
			// Inside a paragraph the rectangle ends at the paragraph's bottom; otherwise it spans
			// the parent's width and height, raised 10 units for auto fields.
			if (getParentForm() instanceof PForm) {
				editRect.set((int) mLeft + 5, (int) mValue + 5, (int) mLeft + getWidth() - 5, (int) mValue + getParentForm().getHeight() - (int) top - 5);
			} else if (auto) {
				mValue -= 10;
				editRect.set((int) mLeft + 5, (int) mValue + 5, (int) mLeft + getParentForm().getWidth() - 5, (int) mValue + getParentForm().getHeight() - 5);
			} else {
				editRect.set((int) mLeft + 5, (int) mValue + 5, (int) mLeft + getParentForm().getWidth() - 5, (int) mValue + getParentForm().getHeight() - 5);
			}
			if (layout != null) {
				textPaint.setTextSize(textSize);
				textPaint.setColor(color);
				canvas.save();
				if (auto) {
					mLeft += 5;
				}
				// Vertically centred within the parent's height.
				canvas.translate(mLeft, (getParentForm().getHeight() - layout.getHeight()) / 2 + mValue);
				layout.draw(canvas);
				canvas.restore();
			}
			if (showInputFlag && isWrite == 1) {
				canvas.drawRect(editRect, editPaint);
			}
		}

		/**
		 * Auto fields take the height of their text.
		 */
		@Override
		public int getHeight() {
			if (auto && layout != null) {
				return layout.getHeight();
			}
			return super.getHeight();
		}

		@Override
		public void setText(String text, String signText, String processId) {
			this.text = text;
			if (form != null) {
				form.setValue(text);
			}
			layout();
			resetMeasure();
		}

		@Override
		public Rect getRect() {
			return isWrite == 1 ? editRect : null;
		}

		@Override
		public String getText(String processId) {
			return text;
		}

		/**
		 * A field with an action URL reports web: plus the URL, after replacing each {{key}}
		 * placeholder with the signer name from the sign cell of that key; a key of the form
		 * k::::x looks up k. Fields without a URL report text.
		 */
		@Override
		public String getType() {
			String type = "text";
			if (formMap.containsKey(id)) {
				if (formMap.get(id) instanceof ValueForm) {
					ValueForm valueForm = (ValueForm) formMap.get(id);
					if (!TextUtils.isEmpty(valueForm.actionurl)) {
						String mUrl = valueForm.actionurl;

						Map<String, String> requestValue = DisplayUtil.URLRequest(mUrl);
						Map<String, String> replaceMap = new HashMap<String, String>();
						for (String key : requestValue.values()) {
							if (key.startsWith("{{")) {
								key = key.replace("{{", "").replace("}}", "");
							}
							String[] split = key.split("::::");
							String realKey = split[0];
							if (signMap.containsKey(realKey) && findForm(realKey) != null) {
								String tempValue = findForm(realKey).getValue();
								replaceMap.put(String.format("{{%s}}", key), tempValue);
							}
						}
						for (String key : replaceMap.keySet()) {
							mUrl = mUrl.replace(key, replaceMap.get(key));
						}
						return "web:" + mUrl;
					}
				}
			}
			return type;
		}

	}

	/**
	 * Multi-line input that shows its value with optional truncation and can make its cell grow.
	 * Textareas with a dysort take part in sort and signTime, which fill them with ordered signer
	 * names and times.
	 */
	private class TextareaForm extends BaseForm implements EditRect {
		public TextareaForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {
			setParentForm(parentForm);
			if (jsonObject.has("font-size")) {
				textSize = jsonObject.getInt("font-size");
			} else {
				textSize = ToolBox.getInstance().getTextSize();
			}
			if (jsonObject.has("font-family")) {
				font = jsonObject.getString("font-family");
			} else {
				font = ToolBox.getInstance().getFont();
			}
			width = jsonObject.getInt("width");

			bold = jsonObject.has("bold") ? jsonObject.getInt("bold") : 0;
			id = jsonObject.getString("id");

			if (jsonObject.has("valign")) {
				valign = jsonObject.getString("valign");
			} else {
				valign = "top";
			}
			if (jsonObject.has("text-align")) {
				textAlign = jsonObject.getString("text-align");
			} else {
				textAlign = "left";
			}
			try {
				color = Color.parseColor(jsonObject.getString("color"));
			} catch (Exception e) {
				color = Color.BLACK;
			}

			marginRight = jsonObject.has("margin-right") ? jsonObject.getString("margin-right") : "";

			if (jsonObject.has("margin-top")) {
				marginTop = Integer.parseInt(jsonObject.getString("margin-top").replace("px", ""));
			}
			if (jsonObject.has("margin-left")) {
				marginLeft = Integer.parseInt(jsonObject.getString("margin-left").replace("px", ""));
			}
			marginBottom = jsonObject.has("margin-bottom") ? jsonObject.getString("margin-bottom") : "";
			editMap.put(id, this);
			editRect = new Rect();
			if (formMap.containsKey(id)) {
				valueF = (ValueForm) formMap.get(id);
				text = valueF.getValue();
				isWrite = valueF.getIsWrite();
				textMaxLen = valueF.textMaxLen;
				indentation = valueF.indentation;
				// dytype 2 records this textarea's text as the time for its dysort; dytype 1
				// records its non-empty text as a name mapped to its dysort.
				if (valueF.dysort > 0) {
					cacheMap.add(this);
					if (valueF.dytype == 2) {
						timepMap.put(valueF.dysort, text);
					} else if (valueF.dytype == 1) {
						if (!TextUtils.isEmpty(text)) {
							nameMap.put(text, valueF.dysort);
						}
					}
				}
			}
			wordPaint = new TextPaint(textPaint);
			wordPaint.setTextSize(textSize);
			wordPaint.setColor(color);
			if (bold == 1) {
				wordPaint.setFakeBoldText(true);
			} else {
				wordPaint.setFakeBoldText(false);
			}
			layout();
		}

		public boolean isWrite() {
			return isWrite == 1;
		}

		/**
		 * A lone child takes the parent's width. The text after the first * is shown and, when
		 * textMaxLen is a number, cut with an ellipsis, so a maximum of 5 turns abcdefgh into
		 * abcde... An empty text leaves no layout.
		 */
		private void layout() {
			if (!TextUtils.isEmpty(text)) {
				if (bold == 1) {
					wordPaint.setFakeBoldText(true);
				} else {
					wordPaint.setFakeBoldText(false);
				}
				wordPaint.setTextSize(textSize);
				wordPaint.setTypeface(MyApplication.getFontFace(font));
				Layout.Alignment alignment = null;
				if (textAlign.equals("center")) {
					alignment = Layout.Alignment.ALIGN_CENTER;
				} else if (textAlign.equals("right")) {
					alignment = Layout.Alignment.ALIGN_OPPOSITE;
				} else {
					alignment = Layout.Alignment.ALIGN_NORMAL;
				}
				if (getParentForm() != null) {
					if (getParentForm().getSubForms().size() < 2) {
						width = getParentForm().getWidth();
					}
				}
				String currentStr = "";
				if (text.contains("*")) {
					currentStr = text.substring(text.indexOf("*") + 1);
				} else {
					currentStr = text;
				}
				try {
					if (!TextUtils.isEmpty(textMaxLen) && currentStr.length() > Integer.parseInt(textMaxLen)) {
						currentStr = currentStr.substring(0, Integer.parseInt(textMaxLen)) + "...";
					}
				} catch (Exception e) {

				}
				layout = new StaticLayout(currentStr, wordPaint, width, alignment, ToolBox.getInstance().getSpacingmult(), wordPaint.getTextSize(), false);

			} else {
				layout = null;
			}
		}

		/**
		 * Grows to fit the text but never below the inherited height.
		 */
		public int getHeight() {
			if (layout != null && layout.getHeight() > super.getHeight()) {
				return layout.getHeight();
			}
			return super.getHeight();
		}

		/**
		 * Draws within the parent cell's height plus its spanned height, applying the margins and
		 * vertical alignment; the text starts at the rectangle's left edge.
		 */
		@Override
		public void draw(Canvas canvas, float mScale) {
			float mLeft = getX() + left;
			float mTop = getY() + top;
			if (marginTop > 0) {
				mTop = getY() + top + marginTop;
			}
			float currentHeight = getParentForm().getHeight();
			if (getParentForm() instanceof TdForm) {
				int colHeight = ((TdForm) getParentForm()).colHeight;
				if (colHeight > 0) {
					currentHeight += colHeight;
				}
			}
			if (marginLeft >= 0) {
				mLeft += marginLeft;
				// With margin-left set, the rectangle starts at the margin without the 5-unit
				// inset.
				editRect.set((int) mLeft, (int) mTop, (int) mLeft + width - 5, (int) (mTop + currentHeight - 10));
			} else {
				editRect.set((int) mLeft + 5, (int) mTop, (int) mLeft + width - 5, (int) (mTop + currentHeight - 10));
			}
			if (showInputFlag && isWrite == 1) {
				canvas.drawRect(editRect, editPaint);
			}
			if (layout != null) {
				canvas.save();
				if ("middle".equals(valign)) {
					mTop += (currentHeight - layout.getHeight()) / 2f;
				} else {
					if ("top".equals(valign)) {

					} else if ("bottom".equals(valign)) {
						mTop += (currentHeight - layout.getHeight());
					}
				}
				canvas.translate(editRect.left, mTop);
				layout.draw(canvas);
				canvas.restore();
			}
		}

		private int isWrite;// 控件是否可以编辑
		private String id;
		private String text;
		private int textSize;
		private int bold;
		private String valign;
		private String textAlign;
		private int color;
		private StaticLayout layout;
		private ValueForm valueF;
		private String marginRight;
		private int marginTop;
		private String marginBottom;
		private Rect editRect;
		private int oriHeight;
		private int marginLeft = -1;

		private String textMaxLen;
		private TextPaint wordPaint;
		private String indentation;
		private String font;
		private int dysort;
		private int dytype;

		public void setText(String text, String signText, String processId) {
			this.text = text;
			if (valueF != null) {
				valueF.value = text;
			}
			layout();
			resetMeasure();
		}

		public Rect getRect() {
			return isWrite == 1 ? editRect : null;
		}

		public String getText(String processId) {
			return text;
		}

		/**
		 * Like TextForm's type, but only {{...}} parameters are replaced, using the other field's
		 * value with CRLF line breaks turned into semicolons; keys that fail are skipped.
		 */
		@Override
		public String getType() {
			String type = "textarea";
			if (formMap.containsKey(id)) {
				if (formMap.get(id) instanceof ValueForm) {
					ValueForm valueForm = (ValueForm) formMap.get(id);
					if (!TextUtils.isEmpty(valueForm.actionurl)) {
						String mUrl = valueForm.actionurl;

						Map<String, String> requestValue = DisplayUtil.URLRequest(mUrl);
						Map<String, String> replaceMap = new HashMap<String, String>();
						for (String key : requestValue.values()) {
							if (key.startsWith("{{")) {
								key = key.replace("{{", "").replace("}}", "");
							} else {
								continue;
							}
							try {
								String[] split = key.split("::::");
								String realKey = split[0];
								if (formMap.containsKey(realKey)) {
									String tempValue = formMap.get(realKey).getValue().replaceAll("\r\n", ";");
									replaceMap.put(String.format("{{%s}}", key), tempValue);
								}
							} catch (Exception e) {

							}
						}
						for (String key : replaceMap.keySet()) {
							mUrl = mUrl.replace(key, replaceMap.get(key));
						}
						return "web:" + mUrl;
					}
				}
			}
			return type;
		}

	}

	/**
	 * Fixed-size placeholder that draws and measures only through its children.
	 */
	private class SpanForm extends BaseForm {
		private JSONObject jsonObject;

		public SpanForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {

			this.jsonObject = jsonObject;
			height = jsonObject.getInt("height");
			width = jsonObject.getInt("width");
		}

		@Override
		public void measure() {
			super.measure();
		}

		@Override
		public void draw(Canvas canvas, float mScale) {
			super.draw(canvas, mScale);
		}
	}

	/**
	 * Paragraph: its children sit side by side, centred horizontally as a group, at the
	 * padding-top offset.
	 */
	private class PForm extends BaseForm {

		private int padding;

		public PForm(JSONObject jsonObject, BaseForm parentForm) throws JSONException {

			setParentForm(parentForm);
			height = jsonObject.getInt("height");
			if (!jsonObject.isNull("padding-top")) {
				padding = jsonObject.getInt("padding-top");
			}
			if (!jsonObject.isNull("values")) {
				JSONArray jsonArray = jsonObject.getJSONArray("values");
				if (jsonArray.length() != 0) {
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						if ("words".equals(jsonObject2.getString("type"))) {
							WordForm wordForm = new WordForm(jsonObject2, this, "text-align", false);
							addSubForm(wordForm);
						} else if ("textarea".equals(jsonObject2.getString("type"))) {
							addSubForm(new TextareaForm(jsonObject2, this));
						} else if ("text".equals(jsonObject2.getString("type"))) {
							addSubForm(new TextForm(jsonObject2, this));
						}
					}
				}
			}
		}

		@Override
		public void measure() {
			if (getSubForms() != null) {
				int width = 0;
				for (BaseForm form : getSubForms()) {
					width += form.getRealWidth();
				}
				// Centring uses the paragraph's inherited width: 800 with children of 200 and 100
				// starts the first child at 250.
				float left = (getWidth() - width) / 2;
				for (BaseForm form : getSubForms()) {
					form.left = left;
					form.top = padding;
					left += form.getRealWidth();
				}
			}
		}

		@Override
		public void draw(Canvas canvas, float mScale) {
			if (getSubForms() != null) {
				for (BaseForm form : getSubForms()) {
					form.draw(canvas, mScale);
				}
			}
		}
	}

	/**
	 * Batch of copied rows and the table index to insert them at.
	 */
	private class CopyItem {
		int insertIndex;
		List<BaseForm> forms;
	}
	
	/**
	 * Returns the column name of a required field (isbt 1) that is still unfilled: a non-sign
	 * field with an empty value, or a sign field with no current entry. A required sign field that
	 * does have a current entry makes it return null at once, without checking the rest, and map
	 * iteration order decides which field is reached first.
	 */
	public String btForm() {
		for (BaseForm form : formMap.values()) {
			if (form instanceof ValueForm) {
				ValueForm valueForm = (ValueForm) form;
				if ("1".equals(valueForm.isbt)) {
					if (TextUtils.isEmpty(valueForm.value)) {
						BaseForm bForm = signMap.get(valueForm.id);
						if (bForm == null) {
							return valueForm.collumnName;
						} else {
							if (bForm.isSignFlag() && bForm instanceof ValuesForm) {
								ValuesForm signForm = (ValuesForm) bForm;
								for (BaseForm baseForm : signForm.values) {
									if (baseForm.isNowFlag()) {
										return null;
									}
								}
								return valueForm.collumnName;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * True when no registered editable is writable, including when none is registered.
	 */
	public boolean noWrite() {
		Iterator<EditRect> iterator = editMap.values().iterator();
		while (iterator.hasNext()) {
			EditRect next = iterator.next();
			if (next.isWrite()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True when any sign list holds an entry from the current process or signer.
	 */
	public boolean isSign() {
		Iterator<Map.Entry<String, BaseForm>> iterator = signMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, BaseForm> next = iterator.next();
			BaseForm baseForm = next.getValue();
			if (baseForm.isSignFlag() && baseForm instanceof ValuesForm) {
				ValuesForm value = ((ValuesForm) baseForm);
				for (BaseForm subForm : value.getValues()) {
					if (subForm.isNowFlag()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Measures, in pixels, how much blank room is needed between the cell's content and the lowest
	 * handwriting inside it. All strokes from the processes and the current shapes are scanned; a
	 * point below the cell's bottom stops the scan and yields 0. Otherwise the lowest point inside
	 * the cell minus the cell top and the content height is returned: top 100, lowest point 400
	 * and content 250 give 50.
	 */
	private int insertEmpty(ShapesHistory shapesHistory, TdForm tdForm) {
		RectF reFlick = tdForm.getHistoryRect();
		// The bottom is computed from the unscaled top before the top itself is scaled.
		reFlick.bottom = (reFlick.top + tdForm.getHeight() + tdForm.colHeight) * tdForm.getScale();
		reFlick.top *= tdForm.getScale();
		reFlick.left *= tdForm.getScale();
		reFlick.right *= tdForm.getScale();
		float maxFlick = 0;
		boolean stop = false;
		List<Shape> shapes = new ArrayList<Shape>();
		for (ProcessShape ps : shapesHistory.getProcesses()) {
			shapes.addAll(ps.getDatas());
		}
		shapes.addAll(shapesHistory.getShapes());
		float relativeX, relativeY;
		for (Shape shape : shapes) {
			if (shape instanceof SuperLine && !shape.isErased()) {
				SuperLine superLine = (SuperLine) shape;
				List<LinePointF> points = superLine.getPoints();
				for (LinePointF linePoint : points) {
					relativeX = linePoint.x;
					relativeY = linePoint.y;
					if (relativeY > reFlick.bottom) {
						stop = true;
						break;
					} else {
						if (reFlick.contains(relativeX, relativeY)) {
							if (relativeY > maxFlick) {
								maxFlick = relativeY;
							}
						}
					}
				}
				if (stop) {
					break;
				}
			}
		}
		int onceHeight = 0;
		if (stop) {
			// 笔迹越过单元格底部时不插入空白
		} else {
			float onceRealHeight = maxFlick - reFlick.top;
			float bottom = 0;
			for (BaseForm form : tdForm.getSubForms()) {
				bottom += (form.getHeight() * tdForm.getScale());
			}
			if (onceRealHeight > bottom) {
				onceHeight = (int) (onceRealHeight - bottom);
			}
		}
		return onceHeight;
	}

	public void addEmpty(ShapesHistory shapesHistory, EditRect editRect) {
		addEmpty(shapesHistory, editRect, true);
	}

	/**
	 * Adds a current empty spacer of the measured height, converted back to form units so 50
	 * pixels at scale 1.35 become 37, to both the cell and its sign list. resizeFlag false lets
	 * handleEmpty batch several insertions before a single relayout.
	 */
	public void addEmpty(ShapesHistory shapesHistory, EditRect editRect, boolean resizeFlag) {
		TdForm tdForm = (TdForm) editRect;
		int onceHeight = insertEmpty(shapesHistory, tdForm);
		if (onceHeight > 0) {
			EmptyForm emptyForm = new EmptyForm();
			emptyForm.setNowFlag(true);
			emptyForm.height = (int) (onceHeight / editRect.getScale());
			emptyForm.setParentForm(tdForm);
			tdForm.addSubForm(emptyForm);
			((ValuesForm) signMap.get(tdForm.id)).values.add(emptyForm);
			if (resizeFlag) {
				resetMeasure();
			}
		}
	}

	/**
	 * Current entries taken out of one cell, to be put back in handleEmpty.
	 */
	private class CacheItem {
		TdForm editRect;
		String text;
		String processiId;
		List<SignDrawShape> recordList;
		String signText;
	}

	/**
	 * Rebuilds each sign cell's current entries around the handwriting: removes every current
	 * child from the cell and its sign list, remembering the content text, name text, process and
	 * drawings, then per cell inserts a spacer sized by insertEmpty, re-adds the content through
	 * setText, re-attaches the drawings and relays out once at the end.
	 */
	public void handleEmpty(ShapesHistory shapesHistory) {
		List<TrueFormShape.BaseForm> deleteForms = new ArrayList<TrueFormShape.BaseForm>();
		List<CacheItem> cacheList = new ArrayList<TrueFormShape.CacheItem>();
		Iterator<EditRect> iterator = editMap.values().iterator();
		while (iterator.hasNext()) {
			EditRect next = iterator.next();
			if (next instanceof TdForm) {
				TdForm currentEmptyForm = (TdForm) next;
				CacheItem cacheItem = null;
				int index = 0;
				for (BaseForm baseForm : currentEmptyForm.getSubForms()) {
					if (baseForm.isNowFlag()) {
						deleteForms.add(baseForm);
						if (baseForm instanceof WordForm) {
							if (cacheItem == null) {
								cacheItem = new CacheItem();
								cacheItem.editRect = currentEmptyForm;
								cacheList.add(cacheItem);
							}
							if (((WordForm) baseForm).signType == 0) {
								cacheItem.processiId = ((WordForm) baseForm).processId;
								cacheItem.text = ((WordForm) baseForm).text;
								// The name word is taken to be the child right after its content.
								cacheItem.signText = ((WordForm) currentEmptyForm.getSubForms().get(index + 1)).text;
								currentEmptyForm.signContent = null;
								currentEmptyForm.signName = null;
							}
						} else if (baseForm instanceof SignDrawShape) {
							if (cacheItem == null) {
								cacheItem = new CacheItem();
								cacheItem.editRect = currentEmptyForm;
								cacheList.add(cacheItem);
							}
							if (cacheItem.recordList == null) {
								cacheItem.recordList = new ArrayList<SignDrawShape>();
							}
							SignDrawShape shapes = (SignDrawShape) baseForm;
							cacheItem.recordList.add(shapes);

						}
					}
					index++;
				}
				if (deleteForms.size() > 0) {
					for (BaseForm baseForm : deleteForms) {
						baseForm.getParentForm().getSubForms().remove(baseForm);
						((ValuesForm) signMap.get(((TdForm) baseForm.getParentForm()).id)).values.remove(baseForm);
					}
				}
			}
		}
		if (cacheList.size() > 0) {
			for (CacheItem cacheItem : cacheList) {
				addEmpty(shapesHistory, cacheItem.editRect, false);
				if (!TextUtils.isEmpty(cacheItem.text)) {
					cacheItem.editRect.setText(cacheItem.text, cacheItem.signText, cacheItem.processiId);
				}
				if (cacheItem.recordList != null && cacheItem.recordList.size() > 0) {
					for (SignDrawShape signDrawShape : cacheItem.recordList) {
						cacheItem.editRect.setSignDraw(signDrawShape);
					}
				}
			}
			resetMeasure();
		}
	}
	

	
	/**
	 * Current user's rank from the last sort call; signTime fills the time textareas at this
	 * dysort.
	 */
	int mySort = 0;
	/**
	 * Takes a JSON array of entries with userName, sort and userId. When an entry's name was
	 * recorded by a dytype 1 textarea, every textarea whose dysort equals the entry's sort gets
	 * the name (dytype 1) or the time recorded under the name's own dysort (dytype 2); then the
	 * first dytype 1 textarea with that dysort gets the name anyway. With N1 recorded at dysort 2
	 * and time t at dysort 2, an entry N1 with sort 1 fills the dysort 1 name and time boxes with
	 * N1 and t. Errors end the loop silently.
	 */
	public void sort(String result) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			String userId = ToolBox.getInstance().getUserId();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String name = jsonObject.getString("userName");
				int sort = jsonObject.getInt("sort");
				if (userId.equals(jsonObject.getString("userId"))) {
					mySort = sort;
				}
				if (nameMap.containsKey(name)) {
					int tempSort = nameMap.get(name);
					if (tempSort > 0) {
						for (TextareaForm textareaForm : cacheMap) {
							if (textareaForm.valueF.dysort == sort && textareaForm.valueF.dytype == 1) {
								textareaForm.text = name;
								textareaForm.valueF.value = textareaForm.text;
								textareaForm.layout();
							} else {
								if (textareaForm.valueF.dysort == sort && textareaForm.valueF.dytype == 2) {
									if (timepMap.containsKey(tempSort)) {
										textareaForm.text = timepMap.get(tempSort);
										textareaForm.valueF.value = textareaForm.text;
										textareaForm.layout();
									}
								}
							}
						}
					}
				} 
				for (TextareaForm textareaForm : cacheMap) {
					if (textareaForm.valueF.dysort == sort && textareaForm.valueF.dytype == 1) {
						textareaForm.text = name;
						textareaForm.valueF.value = textareaForm.text;
						textareaForm.layout();
						break;
					}
				}
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Writes the time into the time textareas at the current user's rank; until sort sets mySort
	 * it matches nothing, since only positive dysort values are cached.
	 */
	public void signTime(String time) {
		for (TextareaForm textareaForm : cacheMap) {
			if (textareaForm.valueF.dysort == mySort && textareaForm.valueF.dytype == 2) {
				textareaForm.text = time;
				textareaForm.layout();
				textareaForm.valueF.value = textareaForm.text;
			}
		}
	}

}
