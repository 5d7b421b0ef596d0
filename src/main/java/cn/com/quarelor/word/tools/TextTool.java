/*
 * Drawing tool that records a rectangle from touch start, move and end points, plus a static
 * factory that builds a MoveText with a chosen text size and a wrapped height measured by
 * StaticLayout.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.util.DisplayUtil;

public class TextTool extends Tool {
	
	private ToolBox mToolBox;
	
	private float scale = 1.0f;
	
	public TextTool(ToolBox toolBox, ToolBox.ToolName toolName){
		super(toolName);
		mToolBox  = toolBox;
	}
	
	public static MoveText setText(String text, float x1, float y1, boolean bold, int width, int signHeight, String name, String time, int SignX, int SignY){
		// Keeps the wrap width at a minimum of 10.
		if(width < 10){
			width = 10;
		}
		//设置字体大小，其中手写与其他大小不一致
		float textSize;
		// In modes 9, 10 and 3 the size comes from a preference keyed by the current tool's name
		// plus "_width", defaulting to 18. Otherwise the ToolBox size is scaled by getPointF().x /
		// 1024, e.g. 20 with x 2048 gives 40.
		if(ToolBox.getInstance().getFileObject().getMode() == 9 || ToolBox.getInstance().getFileObject().getMode() == 10 || ToolBox.getInstance().getFileObject().getMode() == 3){
			if(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"))){
				textSize = 18;
			}else{
				textSize = Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"));
			}
		}else{
			textSize = ToolBox.getInstance().getTextSize() * MyApplication.getPointF().x / 1024f;
		}
		MoveText moveText  = new MoveText(ToolBox.getInstance().getTextPaint().getColor() , textSize);
		
	    // Copies the shared paint so that setting the size leaves ToolBox's paint untouched.
	    TextPaint textPaint =  new TextPaint(ToolBox.getInstance().getTextPaint());
	    textPaint.setTextSize(textSize);
        // With a spacing multiplier of 0 and an extra spacing of textSize, each wrapped line adds
        // about textSize to the measured height.
        StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 0f, textSize, true);
		moveText.setText(text, x1, y1, width, layout.getHeight(), name, time, SignX, SignY);
		moveText.setBold(bold);
		return moveText;
	}
	
	public float[] getXY(){
		// Top-left corner whatever the drag direction, truncated to whole pixels.
		float[] xy = {Math.min((int)x1, (int)x2), Math.min((int)y1, (int)y2)};
		return xy;
	}
	
	public float getWidth(){
		// scale stays 1.0 here, so this is the raw horizontal distance.
		return (Math.abs(x1 - x2) * scale);
	}
	
	public float getHeight(){
		return (Math.abs(y1 - y2) * scale);
	}

	@Override
	public void drawPreview(Canvas canvas, float scale) {
		
		
	}

	@Override
	public void touchStart(float x, float y) {
		// Fixes the anchor corner; touchMove and touchEnd move the opposite corner.
		this.x1 = x;
		this.y1 = y;
	}

	@Override
	public void touchEnd(float x, float y) {
		this.x2 = x;
		this.y2 = y;
	}
	@Override
	public void touchMove(float x, float y) {
		this.x2 = x;
		this.y2 = y;
	}
}
