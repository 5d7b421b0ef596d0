/*
 * Renders a text avatar: a square ARGB_8888 bitmap filled with a colour resource, either as a full
 * square or, when Constant's IF_ROUND_HEADIMG value equals 1, as an inscribed circle. At most the
 * last two characters of the text are drawn in white at the centre. The two methods differ only in
 * their fixed text size, 80 or 160 pixels, whatever bitmap size is asked for. Both replace the
 * shared static paints on every call.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import cn.com.quarelor.oa.tools.Constant;

public class BitmapUtils {

	/**
	 * Reassigned with new Paint objects on every call; no method in this class reads them between
	 * calls.
	 */
	private static Paint textPaint, circlePaint;

	public static Bitmap textAsBitmap(Context context, int avatar_color, String text, int size) {
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(context.getResources().getColor(avatar_color));
		circlePaint.setStyle(Paint.Style.FILL);
		Bitmap bitMap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitMap);
		// Any value other than 1 fills the whole square.
		if (Constant.getValue("IF_ROUND_HEADIMG", 0) == 1){
			canvas.drawCircle(size/2, size/2, size/2, circlePaint);
		}else{
			canvas.drawRect(0,0, size, size, circlePaint);
		}
		// New antialiased Paint

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		// text size in pixels
		textPaint.setTextSize(80);

		// draw text to the Canvas center
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Ascent is negative, so -ascent - descent is the glyph height above the baseline minus
		// the descent. For example, ascent -74 and descent 20 give 54, which puts the baseline 27
		// pixels below centre so the glyphs straddle it.
		float height = -fontMetrics.ascent - fontMetrics.descent;
		float offsetY = height / 2;
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Keeps only the last two characters, so "ABCD" becomes "CD"; text of up to two characters
		// is drawn whole.
		if(!TextUtils.isEmpty(text) && text.length() > 2){
			text = text.substring(text.length() - 2);
		}
		// size/2 is integer division, so an odd size such as 101 centres the text at 50.
		canvas.drawText(text, size/2, size/2 + offsetY, textPaint);
		return bitMap;
	}

	/**
	 * Same drawing as textAsBitmap, with width as the square's side and text twice as large.
	 */
	public static Bitmap textAsBitmap2(Context context, int avatar_color, String text, int width) {
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(context.getResources().getColor(avatar_color));
		circlePaint.setStyle(Paint.Style.FILL);
		Bitmap bitMap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitMap);
		if (Constant.getValue("IF_ROUND_HEADIMG", 0) == 1){
			canvas.drawCircle(width/2, width/2, width/2, circlePaint);
		}else{
			canvas.drawRect(0,0, width, width, circlePaint);
		}
		// New antialiased Paint

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		// text size in pixels
		textPaint.setTextSize(160);

		// draw text to the Canvas center
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Centres vertically using the metrics of the 160-pixel text size, just as textAsBitmap
		// does.
		float height = -fontMetrics.ascent - fontMetrics.descent;
		float offsetY = height / 2;
		textPaint.setTextAlign(Paint.Align.CENTER);
		if(!TextUtils.isEmpty(text) && text.length() > 2){
			text = text.substring(text.length() - 2);
		}
		canvas.drawText(text, width / 2, width / 2 + offsetY, textPaint);
		return bitMap;
	}

}
