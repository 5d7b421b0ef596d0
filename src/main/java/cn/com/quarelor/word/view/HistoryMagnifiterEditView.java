/*
 * Draws an enlarged copy of the history's process shapes, stamps and signature text for the area
 * given to needDraw. It takes the reader view's scale from the owning MagnifiterViewGroup, which
 * must be set before drawing.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.List;

public class HistoryMagnifiterEditView extends View{

    private MagnifiterViewGroup viewGroup;

    public void setViewGroup(MagnifiterViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    private int width;
    private int height;
    float lastX, lastY, sourceX, sourceY;
    private RectF drawRect;
    public static final int FACTOR = 5; 
    public HistoryMagnifiterEditView(Context context) {
        super(context);
        this.drawRect = new RectF();
    }
    /**
     * This constructor leaves drawRect null, so nothing is drawn until needDraw supplies a
     * rectangle.
     */
    public HistoryMagnifiterEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.drawRect!=null){
            float scale = viewGroup.getReaderView().getScale();
            
            List<ProcessShape> list = viewGroup.getShapesHistory().getProcesses();
            // Processes are drawn in reverse list order, matching the normal-size history view.
            for(int i = list.size()-1; i>=0 ; i--){
                ProcessShape process = list.get(i);
                process.drawBigger(canvas, this.drawRect, scale);
            }
            List<StampShape> stamps = viewGroup.getShapesHistory().getStamps();
            for (StampShape stamp : stamps) {
                stamp.drawBigger(canvas, this.drawRect);
            }
            if(viewGroup.getShapesHistory().getSignTextShape() !=null) //绘制个人签名
                viewGroup.getShapesHistory().getSignTextShape().drawBigger(canvas, this.drawRect, scale);
        }
    }
    
    /**
     * Keeps the caller's rectangle object itself, not a copy, and schedules a redraw.
     */
    public void needDraw(RectF rectF){
        this.drawRect = rectF;
        this.invalidate();
    }

}
