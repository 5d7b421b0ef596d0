/*
 * Captures finger strokes into a ShapesHistory and paints them. Two bitmaps are used: mBitmap
 * (through mCanvas) holds committed shapes, and drawBitmap (through drawCanvas) holds the stroke
 * being drawn. In draw mode onDraw stacks drawBitmap over mBitmap; otherwise it clears both and
 * repaints every history shape onto mBitmap. Touches run touchdown, touchmove, touchup: pen moves
 * build a ribbon outline piece by piece on drawCanvas, and the up event redraws the whole stroke
 * onto mBitmap and records a SuperLine, while an eraser path becomes a Region tested against
 * history shapes. setWidth and setHeight must precede init, and setShapesHistory must run before
 * the first onDraw because both branches draw mBitmap.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.word.bf.BfTool;
import cn.com.quarelor.word.bf.InkPoint;
import cn.com.quarelor.word.bf.InkStroke;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.bf.StrokeTool;
import cn.com.quarelor.word.bf.SurperBrush;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.Tool;
import cn.com.quarelor.word.tools.ToolBox;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View {
    private Paint paint;
    private Path path;
    private boolean drawMode;
    private Canvas drawCanvas = new Canvas();
    private Bitmap drawBitmap;
    private float lastX;
    private float lastY;
    private Rect dirtyRect=new Rect();
    private Path drawPath = new Path();
    private Path mpath1 = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas = new Canvas();
    private int margin=0;
    private float previousX = 0;
    private float previousY = 0;
    private float previous1X = 0;
    private float previous1Y = 0;

    private InkPoint lastPoint;
    private  List<PointF> points=new ArrayList<PointF>();
    private int width;
    private int height;
    private SurperBrush brush;
    private ShapesHistory shapesHistory;
    private PointF lastPointF;
    private PointF lastPointUpF;

    private RectF rectF=new RectF();
    public ShapesHistory getShapesHistory() {
        return shapesHistory;
    }

    /**
     * Creates the committed bitmap only once, at the given size, so later calls keep the old
     * bitmap and size. In draw mode every history shape is painted onto it right away; otherwise
     * onDraw does the painting.
     */
    public void setShapesHistory(ShapesHistory shapesHistory,int width,int height) {
        this.shapesHistory = shapesHistory;
        if(mBitmap==null)
            mBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        mCanvas.setBitmap(mBitmap);

        if(drawMode){
            if(shapesHistory!=null){
                List<Shape> shapes = shapesHistory.getShapes();
                for (Shape shape : shapes) {
                    shape.draw(mCanvas, 1, this.rectF);
                }
            }
        }
        invalidate();
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setHeight(int height) {
        this.height = height;
    }
    public void setWidth(int width) {
        this.width = width;
    }

    public DrawView(Context context) {
        super(context);
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        sourcePoints = new ArrayList<LinePointF>();
    }

    /**
     * Straight-line distance from the last accepted pen point (lastX, lastY). For example, a move
     * from (10,10) to (13,14) gives 5, which touchmove's greater-than-5 test still rejects.
     */
    private float distinct(float sourceX,float sourceY){
        float x= Math.abs(sourceX-lastX);
        float y= Math.abs(sourceY-lastY);
        return (float)Math.sqrt(x*x+y*y);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawMode) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
            if (drawBitmap != null) {
                canvas.drawBitmap(drawBitmap, 0, 0, null);
            }
        }else{
            // Outside draw mode the whole picture is rebuilt on every draw. Both bitmaps are
            // cleared so that dropped shapes disappear, then the history is replayed onto mBitmap.
            mBitmap.eraseColor(Color.TRANSPARENT);
            if (drawBitmap != null)
                drawBitmap.eraseColor(Color.TRANSPARENT);
            if(shapesHistory!=null) {
                List<Shape> shapes = shapesHistory.getShapes();
                for (Shape shape : shapes) {
                    shape.draw(mCanvas, 1, this.rectF);
                }
            }
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }
    private List<LinePointF> sourcePoints;
    private Paint clearPaint = new Paint();
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag;
        // Outside draw mode, events fall through to View handling. In draw mode every action is
        // consumed, so the view keeps receiving the rest of the gesture.
        if (drawMode == false) {
            flag = super.onTouchEvent(event);
        } else {
            float x = event.getX();// 获取位置
            float y = event.getY();// 获取位置
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchdown(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchmove(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchup(x, y);
                    break;
                default:
                    break;
            }
            flag = true;
        }
        return  flag;
    }
    private float x1,y1,x2,y2;

    private void touchdown(float x, float y) {
        // Per-stroke state is reset here, so sourcePoints and points only ever hold the current
        // gesture.
        dirtyRect.set(0, 0, 0, 0);
        sourcePoints.clear();
        points.clear();
        path = new Path();
        Tool currentTool = ToolBox.getInstance().getCurrentTool();
        if (ToolBox.ToolName.ERASER == currentTool.getName()) {
            // The eraser works on its own copy of the toolbox paint. drawPath starts with a disc
            // of half the stroke width, so a plain tap still covers an area.
            paint = new Paint(ToolBox.getInstance().getEraserPaint());
            paint.setStrokeWidth(paint.getStrokeWidth());
            path.moveTo(x, y);
            drawPath.reset();
            x1=x;
            y1=y;
            drawPath.moveTo(x, y);
            drawPath.addCircle(x, y, paint.getStrokeWidth()/2, Path.Direction.CW);
            sourcePoints.add(new LinePointF(x, y, 0));
        } else {
            // lastX and lastY anchor the 5-pixel move threshold. The brush is rebuilt for each
            // stroke from the current colour and pen width.
            lastX = x;
            lastY = y;
            sourcePoints.add(new LinePointF(x, y, 0));
            paint = new Paint(ToolBox.getInstance().getDrawPaint());
            brush = new SurperBrush(paint.getColor(), ToolBox.getInstance().getSuperPenWidth());
            mpath1.reset();
            mpath1.moveTo(x,y);

            lastPoint = new InkPoint(x, y);
           lastPointF = new PointF(x, y);
            lastPointUpF=new PointF(x,y);
            // The first point gets twice the brush width, and both edge anchors (lastPointF and
            // lastPointUpF) start at the touch point, so the first outline segment fans out from
            // it.
            lastPoint.width = brush.getWidth() * 2;
            oriStroke = new InkStroke();
            oriStroke.addPoint(lastPoint);
            drawPath.moveTo(x, y);
            // The dirty rectangle starts at the touch point and is widened by touchmove; margin
            // pads it on the right and bottom.
            dirtyRect.left = (int) x;
            dirtyRect.top = (int) y;
            dirtyRect.right = (int) x+margin;
            dirtyRect.bottom = (int) y+margin;
            // In mode 7 this returns before the down point is added to points.
            if (ToolBox.getInstance().getMode() == 7) {
                return;
            }
        }
        points.add(new PointF(x, y));

    }

    private void resetDirtyRect(float eventX, float eventY) {
        dirtyRect.left = (int) Math.min(dirtyRect.left, eventX);
        dirtyRect.right = (int) Math.max(dirtyRect.right, eventX);
        dirtyRect.top = (int) Math.min(dirtyRect.top, eventY);
        dirtyRect.bottom = (int) Math.max(dirtyRect.bottom, eventY);
    }
    private InkStroke oriStroke;
    /**
     * 滑动
     */
    private void touchmove(float x, float y) {
            // Eraser moves only extend drawPath; hit testing waits for touchup.
            if (ToolBox.ToolName.ERASER == ToolBox.getInstance().getCurrentTool().getName()) {
                drawPath.lineTo(x, y);
                return;
            }
            // Moves of 5 pixels or less from the last accepted point are dropped, so a stroke
            // keeps only spaced-out points.
            if (distinct(x, y) > 5) {
                resetDirtyRect(x, y);
                InkPoint iloc = new InkPoint();
                iloc.x = x;
                iloc.y = y;
                oriStroke.addPoint(iloc);
                int len = oriStroke.getPointList().size();

                // Computes parameters for the newly added last point (index len-1) from the brush
                // width. Below, half of that point's width serves as its radius.
                StrokeTool.calPointParam(oriStroke, len-1,  brush.getWidth(), 0, 1f);


                // The eight values from BfTool.ot are read as four x,y pairs. Pairs (0,1) and
                // (2,3) shape mpath1's edge, and pairs (4,5) and (6,7) shape drawPath's edge; each
                // segment ends at the midpoint of its two pairs.
                float[] ot = BfTool.ot(iloc.x,iloc.y,iloc.width/2, lastPoint.x, lastPoint.y, lastPoint.width / 2);


                InkPoint iloc11 = new InkPoint(ot[2], ot[3]);
                InkPoint iloc12 = new InkPoint(ot[6], ot[7]);
                previousX = ot[0];
                previousY = ot[1];
                previous1X = ot[4];
                previous1Y = ot[5];

                mpath1.quadTo(iloc11.x, iloc11.y,(previousX+iloc11.x)/2,(previousY+iloc11.y)/2);
                mpath1.lineTo((previous1X+iloc12.x)/2,(previous1Y+iloc12.y)/2);


                // drawPath is rebuilt on each move as one piece joining the previous two edge
                // endpoints to the new ones, so each move paints only its own slice on drawCanvas.
                drawPath.reset();
                drawPath.moveTo(lastPointUpF.x, lastPointUpF.y);
                drawPath.lineTo(lastPointF.x, lastPointF.y);
                drawPath.quadTo(iloc12.x, iloc12.y, (previous1X+iloc12.x)/2,(previous1Y+iloc12.y)/2);
                drawPath.lineTo((previousX+iloc11.x)/2,(previousY+iloc11.y)/2);


                lastPoint = iloc;
                drawLine();
                // The new midpoints become the starting points of the next segment on both paths;
                // without this the next slice would not join the last one.
                mpath1.moveTo((previousX+iloc11.x)/2,(previousY+iloc11.y)/2);
                drawPath.moveTo((previous1X+iloc12.x)/2,(previous1Y+iloc12.y)/2);
                lastPointF.x=(previous1X+iloc12.x)/2;
                lastPointF.y=(previous1Y+iloc12.y)/2;
                lastPointUpF.x=(previousX+iloc11.x)/2;
                lastPointUpF.y=(previousY+iloc11.y)/2;


                sourcePoints.add(new LinePointF(x, y, 0));
                lastX = x;
                lastY = y;
                // Only the grown dirty rectangle plus margin is redrawn.
                invalidate(dirtyRect.left - margin, dirtyRect.top - margin, dirtyRect.right + margin, dirtyRect.bottom + margin);//重新绘制
                points.add(new PointF(x, y));
            }
        }
        private void drawLine(){
            brush.drawLinePath(drawCanvas, drawPath);
            brush.drawLinePath(drawCanvas, mpath1);
    }

    /**
     * A single-point stroke is painted straight onto the committed canvas mCanvas as a dot.
     */
    private void drawCircle(float x,float y){
        drawPath.reset();
        brush.drawCircle(mCanvas, x, y, drawPath);
    }

    /**
     * Clears the live overlay, then draws the full stroke again as one path that StrokeTool builds
     * from every accepted point, replacing the piecewise slices. With bfTrue the result goes to
     * mCanvas and is kept; otherwise it goes to the overlay.
     */
    private void toDraw(boolean bfTrue) {
        drawPath.reset();
        drawBitmap.eraseColor(Color.TRANSPARENT);// 清理
        drawCanvas.drawPaint(clearPaint);// 清理

        float lineWith = brush.getWidth();
        if (sourcePoints.size() > 0) {
            drawPath=StrokeTool.drawPath(points, lineWith, false, 1, 1);
            if (bfTrue) {
                brush.drawLinePath(mCanvas, drawPath);
            } else {
                brush.drawLinePath(drawCanvas, drawPath);
            }
        }
    }

    private void touchup(float x, float y) {
        boolean eraser = false;
        // The up position is appended even if it lies within 5 pixels of the last point, so the
        // final path reaches where the finger left.
        points.add(new PointF(x, y));

        if (ToolBox.ToolName.ERASER == ToolBox.getInstance().getCurrentTool().getName()) {
            eraser = true;
        }
        if (!eraser) {
            // sourcePoints holds only the down point when no move passed the threshold, and that
            // case is drawn as a dot.
            if (sourcePoints.size() == 1) {
               drawCircle(x, y);
            } else {
                toDraw(true);// 重绘
            }

            // The points are copied into the SuperLine because sourcePoints is cleared at the next
            // touchdown.
            SuperLine superShape = new SuperLine(new ArrayList<LinePointF>(sourcePoints), paint.getColor(), ToolBox.getInstance().getSuperPenWidth(), false, 1);
            superShape.setCurrentRect(new RectF(ToolBox.drawRectf));
            shapesHistory.addShape(superShape);
            // margin grows by 100 on each finished pen stroke and is not reset here. For example,
            // it is 200 after the second stroke, so later invalidations and touchdown's dirty
            // rectangle cover ever larger areas.
            margin+=100;
            dirtyRect.left -= margin;
            invalidate(dirtyRect.left - margin, dirtyRect.top - margin, dirtyRect.right + margin, dirtyRect.bottom + margin);//重新绘制

        } else {
            drawPath.lineTo(x, y);
            drawPath.addCircle(x, y, paint.getStrokeWidth() / 2 / 1, Path.Direction.CW);
            // The eraser path, which ends with a disc at the up point, is turned into a Region
            // clipped to its own bounds for the shape hit tests.
            Region re = new Region();
            RectF r = new RectF();
            drawPath.computeBounds(r, true);
            re.setPath(drawPath, new Region((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
            List<Shape> removedShapes = new ArrayList<Shape>();
            int count = shapesHistory.getShapes().size();
            // Shapes are scanned newest first, and ones already erased are skipped.
            for (int i = count - 1; i >= 0; i--) {
                Shape geo = shapesHistory.getShapes().get(i);
                if (!geo.isErased()) {
                    if (geo.isContainPath(re)) {
                        removedShapes.add(geo);
                    }
                }
            }

            // Hits are recorded as one RemovedShape entry. Leaving draw mode makes onDraw rebuild
            // mBitmap from the history, and onTouchEvent then passes events to View until
            // setDrawMode(true) is called.
            if (!removedShapes.isEmpty()) {
                shapesHistory.addShape(new RemovedShape(removedShapes));
                drawMode = false;
                invalidate();
            }else {
                drawMode = true;
                invalidate();
            }
        }
    }

    /**
     * 释放bitmap
     */
    public void release() {
        // Recycles both bitmaps and nulls them; exceptions are swallowed. Because of their null
        // checks, a later setShapesHistory or init creates new bitmaps.
        try {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            if (drawBitmap != null) {
                drawBitmap.recycle();
                drawBitmap = null;
            }
        } catch (Exception e) {
        }
    }
    /**
     * Creates the overlay bitmap from the width and height set earlier, only when none exists, and
     * binds drawCanvas to it.
     */
    public void init(){
        if(drawBitmap==null)
            drawBitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        drawCanvas.setBitmap(drawBitmap);
    }

}
