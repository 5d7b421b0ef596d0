/*
 * Draws the history's process shapes, stamps and signature text over a page, limited to the part
 * of the page this view covers. onDraw turns the view's bounds into unscaled page coordinates
 * using the ScaleListener's scale and hands that rectangle to each shape's draw. setPageView must
 * be called before the first draw.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.ArrayList;
import java.util.List;

public class HistoryDistinctView extends View{
	private int moveTop ;
	private Path path = new Path();
	private RectF rectF=new RectF();
	private List<LinePointF> sourcePoints;
	private ShapesHistory shapesHistory;
	public HistoryDistinctView(Context context) {
		super(context);
		this.sourcePoints = new ArrayList<LinePointF>();
	}
	private ScaleListener scaleListener;
	public void setMoveTop(int moveTop) {
		this.moveTop = moveTop;
	}
	public void setPageView(ScaleListener scaleListener) {
		this.scaleListener = scaleListener;
	}
	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}

	public void setShapesHistory(ShapesHistory shapesHistory) {
		this.shapesHistory = shapesHistory;
	}

	public void scaleEnd() {
		path.reset();
		sourcePoints.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While the view sits more than 100 pixels past the left edge, it skips drawing and keeps
		// requesting redraws.
		if (getLeft()<-100) {
			this.invalidate();
			return;
		}
		float scale = scaleListener.getScale();
		if (shapesHistory != null) {
			// Bounds are divided by scale; for example, a left of 300 at scale 1.5 becomes 200. At
			// scale 1 a positive left is clamped to 0, and on form pages moveTop is added to the
			// top before dividing.
			float left = getLeft()/scale;
			if (left>0 && scale==1) {
				left=0;
			}
			rectF.set(left, (getTop()+(scaleListener.isFormPage()?moveTop:0))/scale, getRight()/scale, getBottom()/scale);
			
			List<ProcessShape> list = shapesHistory.getProcesses();
			if (list != null) {
				if (!list.isEmpty()) {
					int length = list.size();
					// Processes are drawn from last to first, then stamps and the signature are
					// drawn on top.
					for(int i = length-1; i>=0 ; i--){
						ProcessShape process = list.get(i);
						process.draw(canvas,scale, rectF);
					}
				}
			}
			List<StampShape> stamps = shapesHistory.getStamps();
			for (StampShape stamp : stamps) {
				stamp.draw(canvas,scale, rectF);
			}
			if (shapesHistory.getSignTextShape() != null)
				shapesHistory.getSignTextShape().draw(canvas,scale, rectF);
		}
	}
	/**
	 * Nulls rectF, path and sourcePoints, so the view is not meant to be drawn afterwards.
	 */
	public void close() {
		rectF=null;
		if(sourcePoints!=null){
			sourcePoints.clear();
			sourcePoints=null;
		}
		path=null;
	}
}
