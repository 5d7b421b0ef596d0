/*
 * Shows document pages and routes touch, fling, scroll and pinch gestures by the current C.Mode
 * (Viewing, Drawing, Big, FORM_EDIT, SELECT, CLICK) to the displayed MuPDFView: its draw layer,
 * its overlay for moving shapes, its forms and the CombineListener. On each down it caches the
 * page's left edge, top and scale, so later move and up events turn a screen point into page units
 * as (x - viewLeft) / viewScale and (y - viewTop) / viewScale. isScale is set when a pinch starts
 * and cleared only on touch up, and drawing is suppressed while it is set. The ReaderViewListener
 * methods edit the displayed page's ShapesHistory and then ask the page to redraw. handleShape
 * converts handwriting on a form between page coordinates and form-relative SignDrawShapes, in
 * both directions. combineListener, pageChangeListener and bigerRearListener are called directly,
 * so they must be set before gestures or page changes arrive.
 */
package cn.com.quarelor.word.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.PageChangeListener;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Oval;
import cn.com.quarelor.word.shapes.Rectangle;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.workflow.ProcessShape;

import de.greenrobot.event.EventBus;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持多点触屏
 * 
 */
public class MuPDFReaderView extends ReaderView implements ReaderViewListener {
	private static final String TAG = "MuPDFReaderView";
	/**
	 * Page top last sent to bigerRearListener.move while scrolling in Big mode; move fires only
	 * when the top differs from this value.
	 */
	private int lastTop = 0;//界面监听位置
	/**
	 * Reset to 0 on every down and updated on each drawing scroll step.
	 */
	private float lastScrollX = 0, lastScrollY = 0;//绘图时，滑动坐标
	//绘图
	private DistinctView drawView;
	/**
	 * Overlay used to move or resize a selected shape; it is fetched from the page on a Drawing
	 * down and then receives the rest of that gesture.
	 */
	private MovingDistinctView movingDrawView;
	/**
	 * Backing bitmap for drawCanvas, sized to the draw view; checkDrawCanvas rebuilds it when that
	 * size changes, and close recycles it.
	 */
	private Bitmap drawBitmap;
	private Canvas drawCanvas = new Canvas();//绘图的canvas
	/**
	 * Gates all pinch handling; changeViewModel resets it to true and clears it in Drawing mode
	 * when ToolBox.isNoScale() is true.
	 */
	private boolean scaleMode = true;//是否允许缩放
	//编辑时，图片位置
	private int viewLeft;
	/**
	 * Page top captured on down (and by getSourceXY); getPaddingTop returns it, so the y
	 * conversions subtract the page top, not real padding.
	 */
	private int viewTop;
	/**
	 * Page scale captured on a Drawing down; every screen-to-page conversion in the drawing paths
	 * divides by it.
	 */
	private float viewScale;
	//附件编辑管理
	private CombineListener combineListener;//combineEdit接口:关闭附件、添加文字图片
	/**
	 * Receives 1-based page numbers from changePage.
	 */
	private PageChangeListener pageChangeListener;
	private BigMoveListener bigerRearListener;
	/**
	 * Integer down position, stored only when the TEXT or RECT tool is active; onTouchUp uses it
	 * as one corner of the text box, and onDown uses it for the handle hit tests.
	 */
	private int downX, downY;
	/**
	 * Raw x and y of the last down event.
	 */
	private float[] values;//按下时的坐标
	private Context mContext;
	/**
	 * Clamped by the constructors to the range [100, widthPixels / 5].
	 */
	private int tapPageMargin;
	/**是否正在缩放*/
	 private boolean isScale;
	 /**
	  * Set true on touch up and false on down.
	  */
	 private boolean upFlag;//缩放，手指移开标志
	 /**
	  * True when the latest onTouchUp closed a visible combine frame; onSingleTapConfirmed reads
	  * it so the same tap does not also show the bar.
	  */
	 private boolean hadCombine;
	/**
	 * 当前签章id
	 */
	private String tmpSignId;
	 /**
	  * Starts in Viewing mode and publishes that mode to MyApplication; the XML constructor below
	  * sets the field but does not publish it.
	  */
	 public MuPDFReaderView(Context activity) {
		 super(activity);
		 mContext = activity;
		 mMode = C.Mode.Viewing;
		 MyApplication.setmMode(mMode);
		 DisplayMetrics displaymetrics = MyApplication.getDispalyMetrics();
		 // Horizontal dpi used as a pixel count, e.g. xdpi 320 on a 1080-wide screen: 320 is above
		 // 100 but above 1080 / 5 = 216, so the result is 216.
		 tapPageMargin = (int) displaymetrics.xdpi;
		 if (tapPageMargin < 100) tapPageMargin = 100;
		 if (tapPageMargin > displaymetrics.widthPixels/5) tapPageMargin = displaymetrics.widthPixels/5;
		 values = new float[2];
	 }

	/**
	 * Constructor used when the view is inflated from XML; it computes the same margin clamp as
	 * the constructor above.
	 */
	public MuPDFReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mMode = C.Mode.Viewing;
		DisplayMetrics displaymetrics = MyApplication.getDispalyMetrics();
		tapPageMargin = (int) displaymetrics.xdpi;
		if (tapPageMargin < 100) {
			tapPageMargin = 100;
		}
		if (tapPageMargin > displaymetrics.widthPixels / 5) {
			tapPageMargin = displaymetrics.widthPixels / 5;
		}
		values = new float[2];
	}
	@Override
	public void setTmpSignId(String tmpSignId) {
		this.tmpSignId = tmpSignId;
	}

	@Override
	public ShapesHistory getCurrentShapes() {
		// Returns null when no page is displayed yet; callers that dereference the result need a
		// displayed page.
		MuPDFView mupdfview =  (MuPDFView) getDisplayedView();
		 return mupdfview != null ? mupdfview.currentShapes() : null;
	}

	@Override
	protected void changePage(int whichPage) {
		 // whichPage is zero-based; the listener gets the page number shifted by one.
		 pageChangeListener.change(whichPage + 1);
	}

	@Override
	public void setBigerRearListener(BigMoveListener bigerRearListener) {
		this.bigerRearListener = bigerRearListener;
	}
	public CombineListener getCombineListener() {
		return combineListener;
	}

	@Override
	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	@Override
	public void setCombineListener(CombineListener combineListener) {
		this.combineListener = combineListener;
	}

	@Override
	protected void onChildSetup(int i, View v) {
	}

	@Override
	public void cleanDraw() {
		// Clears the history before the page's drawing, so the page's redraw no longer finds the
		// removed shapes.
		MuPDFView mupdfview = (MuPDFView) getDisplayedView();
		getCurrentShapes().clearHistory();
		mupdfview.cleanDraw();
	}

	@Override
	public void drawText(MoveText text) {
		// Adds the text as an undoable shape, refreshes the undo and redo buttons with isClear
		// false, then redraws without the background.
		ShapesHistory hisotry = getCurrentShapes();
		if (hisotry != null) {
			 hisotry.addShape(text);
			 combineListener.refershUndoRedo(false);
			 refershView(true, false);
		}
	}

	/**
	 * Targets the history of page index in the shape cache stored under id, not the displayed
	 * page; the redraw still goes to the displayed page.
	 */
	public void drawFirstText(MoveText text,String id,int index) {
		ShapesHistory hisotry = ToolBox.getInstance().getShapeCache(id).get(index);
		if (hisotry != null) {
			 hisotry.addShape(text);
			 combineListener.refershUndoRedo(false);
			 refershView(true, false);
		}
	}
	@Override
	public void drawText(TextShape text) {
		// A history holds one TextShape: an existing one only takes the new text, otherwise the
		// given shape is stored; the redraw includes the background.
		ShapesHistory shapeshistory = getCurrentShapes();
		if (shapeshistory.getTextShape() != null) {
			shapeshistory.getTextShape().setText(text.getText());
		} else {
			shapeshistory.setTextShape(text);
		}
		refershView(true, true);
		
	}

	public String findTextShape() {
		ShapesHistory shapeshistory = getCurrentShapes();
		// Returns the empty string when the page has no TextShape.
		return shapeshistory.getTextShape() == null ? "" : shapeshistory.getTextShape().getText();
	}

	@Override
	public void drawImage(MoveImage image) {
		ShapesHistory hisotry = getCurrentShapes();
		hisotry.addShape(image);
		combineListener.refershUndoRedo(false);
		refershView(true, false);
	}
	
	@Override
	public void replaceImage(MoveImage image, MoveImage oldImage) {
		// The old image is removed before the new one is added, and the redraw includes the
		// background so the old image's pixels are cleared.
		ShapesHistory hisotry = getCurrentShapes();
		hisotry.removedShape(oldImage);
		hisotry.addShape(image);
		combineListener.refershUndoRedo(false);
		refershView(true, true);
	}

	/**
	 * Adds an undoable record shape and refreshes the undo buttons, but does not redraw the page.
	 */
	public void drawRecord(MoveRecord record) {
		ShapesHistory hisotry = getCurrentShapes();
		 hisotry.addShape(record);
		 combineListener.refershUndoRedo(false);
	}
	
	@Override
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only Viewing and FORM_EDIT let a fling scroll the pages; every other mode consumes it by
		// returning true.
		return (mMode == C.Mode.Viewing||mMode == C.Mode.FORM_EDIT) ? super.onFling(e1, e2, velocityX, velocityY) : true;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean result = true;
		// In SELECT mode a scroll is consumed without moving anything.
		if (mMode == C.Mode.SELECT) {
			
		} else if (mMode == C.Mode.Drawing&&!isScale) {
			// While the combine listener reports an image shown, drawing moves are dropped.
			if (!combineListener.showImage()) {
				float x = e2.getX();
				float y = e2.getY();
				// RECT with the draw view hidden is left to onTouchMove, which feeds
				// movingDrawView; every other tool streams moves into drawView here.
				if (ToolBox.ToolName.RECT != ToolBox.getInstance().getCurrentTool().getName() || View.GONE != drawView.getVisibility()) {
					// Passes the screen point and its page point, e.g. x = 500, viewLeft = 100,
					// viewScale = 2 gives page x = 200.
					drawView.touchMove(x, (y - getViewPadding()), (x - viewLeft) / viewScale, (y - getPaddingTop()) / viewScale);
					lastScrollX = x;
					lastScrollY = y;
				
				}
			}
		} else {
			// Every mode except SELECT, and Drawing when no pinch is active, scrolls the pages
			// through the base view.
			result = super.onScroll(e1, e2, distanceX, distanceY);
			// In Big mode without a form the new page top and left are reported, but only when the
			// top actually changed.
			if (mMode == C.Mode.Big&&!isFormFlag()) {
				int top = getMtop();
				if (lastTop != top) {
					bigerRearListener.move(top,getDisplayedView().getLeft());
					lastTop = top;
				}
			}
			
		}
		return result;
	}
	private int getViewPadding() {
		// Always 0, so the y values passed as screen coordinates equal the raw event y.
		return 0;
	}
	@Override
	public int getPaddingTop() {
		// Returns the cached page top, not the view's padding, for every caller of getPaddingTop
		// on this view.
		return viewTop; 
	}
	@Override
	 public boolean onTouchMove(MotionEvent event) {
		boolean result = true;
		if (mMode == C.Mode.Drawing&&!isScale ) {
			if (!combineListener.showImage()) {
				float x = event.getX();
				float y = event.getY();
				if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName() && View.GONE == drawView.getVisibility()) {
					movingDrawView.touchMove(x - viewLeft, (y - getViewPadding()), (x - viewLeft) / viewScale, (y - getPaddingTop()) / viewScale);
				}
			}
		} else {
			result = super.onTouchMove(event);
		}
		return result;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		boolean result = true;
		// A pinch is allowed only when scaling is enabled, Big mode permits it through BIG_SCALE,
		// the mode is not SELECT and the tool is not RECT.
		if (scaleMode&&(BIG_SCALE ||mMode != C.Mode.Big)&&mMode != C.Mode.SELECT&&ToolBox.ToolName.RECT !=  ToolBox.getInstance().getCurrentTool().getName()) {
			//缩放，绘图暂停
			isScale = true;
			MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
			mupdfview.onScale();
			mupdfview.getDrawView().setDrawMode(false);
			combineListener.hideEditForm();
			mupdfview.resetFormBg();
			// The page is told about the pinch, its draw mode is turned off, the edit form is
			// hidden and the form background is reset before the base view starts scaling.
			result = super.onScaleBegin(detector);
		}
		return result;
	}
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Same gate as onScaleBegin plus no drag in progress; a refused step is consumed by
		// returning true.
		return !draging&&(scaleMode&&(BIG_SCALE ||mMode != C.Mode.Big)&&mMode != C.Mode.SELECT&&ToolBox.ToolName.RECT !=  ToolBox.getInstance().getCurrentTool().getName() )? super.onScale(detector) : true;
	}
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// With scaling disabled the base view's scale end is skipped as well.
		if (scaleMode) {
			super.onScaleEnd(detector);
			// After a Drawing pinch with any tool but RECT, the draw view adjusts to the new scale
			// and the page is rendered again in high quality.
			if (mMode == C.Mode.Drawing&&drawView!=null&&ToolBox.ToolName.RECT !=  ToolBox.getInstance().getCurrentTool().getName() ) {
				drawView.scaleEnd();
				MuPDFView v = (MuPDFView) getDisplayedView();
				v.addHq(false,false);
			}
		}
	}
	@Override
	public boolean onDown(MotionEvent e) {
		// SELECT mode and a missing page return true without reaching super.onDown.
		boolean result = true;
		values[0] = e.getX();
		values[1] = e.getY();
		this.lastScrollX = 0;
		upFlag = false;
		this.lastScrollY = 0;
		if (mMode == C.Mode.SELECT) {
			//查找
			findImage(e.getX(), e.getY());
		} else {
			View view = getDisplayedView();
			MuPDFView v = (MuPDFView) view;
			if (v != null) {
				drawView = v.getDrawView();
				if (drawView != null) {
					// Prepares the shared drawing bitmap before any stroke starts, then caches the
					// page's left, top and scale used by the move and up handlers.
					checkDrawCanvas();
					viewLeft = view.getLeft();
					viewTop = v.getMTop();
					if (mMode == C.Mode.Drawing) {
						drawView.setDrawMode(true);
						float x = e.getX();
						float y = e.getY();
						if (v != null) {
							viewScale = v.getScale();
							movingDrawView = v.getMovingDrawView();
								// Only TEXT and RECT update downX and downY; the hit tests below
								// read whatever position the latest such down stored.
								if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName() || ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
									downX = (int) e.getX();
									downY = (int) e.getY();
								}
								// With the draw view visible, a touch on the resize handle or
								// inside the selected shape moves that shape on the moving overlay
								// instead of drawing.
								if (drawView.getVisibility() == View.VISIBLE) {
									// Resize handle: a square 40 dp wide in screen pixels,
									// converted to page units and centred on the selected shape's
									// bottom-right corner; e.g. 40 dp = 80 px, viewScale 2, gives
									// a half side of 20 page units.
									RectF scaleRectF = new RectF(drawView.getSelectShapeSize().right - DisplayUtil.convertDIP2PX(40) / 2 / viewScale, drawView.getSelectShapeSize().bottom - DisplayUtil.convertDIP2PX(40) / 2 / viewScale, drawView.getSelectShapeSize().right + DisplayUtil.convertDIP2PX(40) / 2 / viewScale, drawView.getSelectShapeSize().bottom + DisplayUtil.convertDIP2PX(40) / 2 / viewScale);
									if (!drawView.getSelectShapeSize().isEmpty() && !scaleRectF.isEmpty() && scaleRectF.contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)) {
										v.readyEditMove();
										movingDrawView.setScale(true);
										movingDrawView.touchDown(downX, downY - getViewPadding(), (downX - viewLeft) / viewScale, (downY - getPaddingTop()) / viewScale);
										return result;
									} else if (drawView.getSelectShapeSize().contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)) {
										v.readyEditMove();
										movingDrawView.touchDown(downX, downY - getViewPadding(), (downX - viewLeft) / viewScale, (downY - getPaddingTop()) / viewScale);
										return result;
									}
								} else if (movingDrawView.getVisibility() == View.VISIBLE) {
									RectF scaleRectF = new RectF(movingDrawView.getSelectShapeSize().right - DisplayUtil.convertDIP2PX(40) / 2 / viewScale, movingDrawView.getSelectShapeSize().bottom - DisplayUtil.convertDIP2PX(40) / 2 / viewScale, movingDrawView.getSelectShapeSize().right + DisplayUtil.convertDIP2PX(40) / 2 / viewScale, movingDrawView.getSelectShapeSize().bottom + DisplayUtil.convertDIP2PX(40) / 2 / viewScale);
									if (!scaleRectF.isEmpty() && scaleRectF.contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)) {
										movingDrawView.setScale(true);
										movingDrawView.touchDown(downX, downY - getViewPadding(), (downX - viewLeft) / viewScale, (downY - getPaddingTop()) / viewScale);
										return result;
									} else if (!movingDrawView.getSelectShapeSize().contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)) {
										v.endEditMove();
										drawView.setDrawMode(true);
										drawView.touchDown(x, y - getViewPadding(), (x - viewLeft) / viewScale, (y - getPaddingTop()) / viewScale);
										return result;
									} else if (movingDrawView.getSelectShapeSize().contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)) {
										movingDrawView.touchDown(downX, downY - getViewPadding(), (downX - viewLeft) / viewScale, (downY - getPaddingTop()) / viewScale);
										return result;
									}
								}
								// No hit on a selection: the touch starts a new stroke on the draw
								// view.
								drawView.touchDown(x, (y - getViewPadding()), (x - viewLeft) / viewScale, (y - getPaddingTop()) / viewScale);
							return result;
						}
					} else if (mMode == C.Mode.Big) {
						drawView.setDrawMode(false);
						if (v != null)	v.touchDown();
						bigerRearListener.readyMove();
						return result;
					} else if (drawView != null) {
						drawView.setDrawMode(false);
						 if (v != null) v.touchDown();
					}
					result = super.onDown(e);
				}
			}

		}
		return result;
	}

	private void findImage(float x, float y) {
		ShapesHistory hisotry = getCurrentShapes();
		List<MoveImage> images = hisotry.getImageShapes();
		// Walks from the end of the list so the image added last wins when images overlap; only
		// the first hit is shown.
		for (int i = images.size() - 1; i >= 0; i--) {
			MoveImage moveimage = images.get(i);
			if (moveimage.contains(x, y)) {
				combineListener.showMoveView(moveimage);
				break;
			}
		}
	}

	
	/**
	 * 局部刷新
	 */
	@Override
	public void refershView(boolean showFlag,boolean bgNeedFlag) {
		// Redraws only the displayed page; showFlag and bgNeedFlag pass through unchanged.
		MuPDFView v =  (MuPDFView) getDisplayedView();
		v.refershView(showFlag,bgNeedFlag);
	}
	
	/**
	 * 全部刷新
	 */
	@Override
	public void refersh() {
		// Always requests a layout; only Big mode on a document with a form also re-shows its
		// forms, reloads shapes and renders again.
		this.requestLayout();
		MuPDFView v =  (MuPDFView) getDisplayedView();
		if (isFormFlag()&&mMode == C.Mode.Big) {
			if (v != null) {
				v.showFormEdit(true,mMode);
				v.refershShapes();
				v.addHq(false, false);
			}
		}
	}
	@Override
	 public boolean onTouchUp(MotionEvent event) {
		upFlag = true;//缩放，手指移开标志
		if (mMode == C.Mode.SELECT) {
			
		} else {
			// Any visible combine frame is combined first, and hadCombine records that for the tap
			// handler that follows.
			hadCombine = false;
			if (combineListener.isShowing()) {//之前显示边框
				hadCombine = true;
				combineListener.combine();
			}
			MuPDFView v =  (MuPDFView) getDisplayedView(); 
			// Drawing ends the gesture on the same view that received its moves: movingDrawView
			// for RECT with the draw view hidden, otherwise drawView.
			if (mMode == C.Mode.Drawing&&!isScale) {
				float x = event.getX();
				float y = event.getY();
				if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName() && View.GONE == drawView.getVisibility()) {
					movingDrawView.touchUp(x, (y - getViewPadding()), (x - viewLeft) / viewScale, (y - getPaddingTop()) / viewScale);
				} else {
					boolean needFresh = drawView.touchUp(x, (y - getViewPadding()), (x - viewLeft) / viewScale, (y - getPaddingTop()) / viewScale);
					// An eraser stroke that changed something needs a full redraw with background;
					// other strokes only end the page's touch.
					if (ToolBox.ToolName.ERASER == ToolBox.getInstance().getCurrentTool().getName() && needFresh) {
						v.refershView(true, true);
					} else {
						v.touchUp();
					}
				}
				// A TEXT tap that does not land on existing text opens a new text editor at the
				// top-left corner of the drag, e.g. down (300,400) and up (200,450) give
				// (200,400).
				if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()) {
					//判断是否点击到文字，点击弹出编辑框
					if (!findText(event.getX() - getDisplayedView().getLeft(), event.getY() - getMTop((MuPDFView) getDisplayedView()))) {
						TextTool textTool = (TextTool) ToolBox.getInstance().getCurrentTool();
						int[] xy = new int[]{Math.min(downX, (int) event.getX()), Math.min(downY, (int) event.getY())};
						float[] orginXY = textTool.getXY();
						combineListener.showText(xy[0], xy[1], (int) textTool.getWidth(), (int) textTool.getHeight(), orginXY,"");
					}
				} else if (ToolBox.ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool().getName()) {
					RectF rect = drawView.getSelectShapeSize();
					MoveText moveText = drawView.getSelectedTextShape();
					if (moveText != null && rect!= null) {
						float orginXY[] = new float[]{rect.left, rect.top};
						 combineListener.showText((int) rect.left, (int) rect.top, (int)(rect.right - rect.left), (int) (rect.bottom - rect.top), orginXY,moveText.getText());
						 drawView.setSelectShapeSize(0, 0, 0, 0);
						 refershView(true,false);
							v.refershShapes();//刷新信息
					}
				}
			} else if (mMode == C.Mode.Big) {
				//监听数据变化
				if (isFormFlag()) {
					int top = getMtop();
					bigerRearListener.scrollY(top - viewTop);
				}else{
					this.postDelayed(new Runnable() {
						@Override
						public void run() {
							bigerRearListener.endMove(getMtop(),getDisplayedView().getLeft());
						}
					}, 500);
				}
			}
			// The only place isScale is cleared, so drawing stays paused from scale begin until
			// this up event.
			isScale = false;
		}
		return true;
	}
	@Override
	protected void onSettle(View view) {
		// In Big mode the page gets two renders: first addHq(true,true) here, then
		// addHq(false,false) in the branch below.
		if (mMode == C.Mode.Big) {
			 ((MuPDFView) view).addHq(true,true);
		}
		if (mMode != C.Mode.SELECT) {
			// Viewing and FORM_EDIT render with the form layer only when the document has a form;
			// the other modes render plainly and switch drawing off.
			if (mMode == C.Mode.Viewing||mMode == C.Mode.FORM_EDIT ) {
				 if (isFormFlag()) {
					//有表单
					 ((MuPDFView) view).addHq(true, true);
				} else{
					 ((MuPDFView) view).addHq(true,false);
				}
			} else {
				 ((MuPDFView) view).addHq(false,false);
				 ((MuPDFView) view).getDrawView().setDrawMode(false);
			}
			
		}
	}
	@Override
	protected void onUnsettle(View view) {
		((MuPDFView) view).removeHq();
	}

	@Override
	public void changeViewModel(C.Mode mode) {
		// The new mode is published at once, but mMode keeps the old mode until the end so the
		// block can detect leaving Big mode; with no page nothing changes, not even mMode.
		MyApplication.setmMode(mode);
		MuPDFView mupdfview = (MuPDFView) getDisplayedView();
		if (mupdfview != null) {
			scaleMode = true;
			// FORM_EDIT shows forms, makes the draw view visible, ends any move, renders with
			// forms, then scrolls to the form matching tmpSignId if needed.
			if (mode == C.Mode.FORM_EDIT) {
				mupdfview.showFormEdit(true,mode);
				if (mupdfview.getDrawView() != null) {
					mupdfview.getDrawView().setVisibility(View.VISIBLE);
				}
				mupdfview.endMove(true);
				mupdfview.addHq(true, true);
				if (isFormFlag()) {
					TrueFormShape.EditRect formRect = mupdfview.findEditForm(-1, -1, tmpSignId, true);
					if (formRect != null) {
						// Form bottom on screen, e.g. y 300 + top 20 at scale 1.5 gives 480; with
						// page top 700 and height 1000, 1180 exceeds 1000 and the page scrolls.
						float absY = (formRect.getForm().getY() + formRect.getForm().top) * formRect.getScale();
						if (getMtop()+absY > getHeight()) {//在屏幕外，需要向上滚动
							scrollY(absY,getMtop(),true);
						}
					}
				}
			} else {
				combineListener.hideEditForm();
				requestLayout();
				// Big mode hides forms unless the document has one, prepares the page to move,
				// renders again after 500 ms and calls setEnableBigFirst.
				if (mode == C.Mode.Big) {//大屏
					if (!isFormFlag()) mupdfview.showFormEdit(false,mode);
					mupdfview.readyMove();
					this.getHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mupdfview.addHq(false,false);
						}
					}, 500);
					setEnableBigFirst();
				} else if (mode == C.Mode.Drawing) {
					// Drawing mode turns pinch scaling off when the tool box asks for no scaling.
					if (ToolBox.getInstance().isNoScale()) {
						scaleMode = false;
					} 
					mupdfview.showFormEdit(false,mode);
					// 画笔
					if (mupdfview != null && mupdfview.getDrawView() != null) {
						mupdfview.getDrawView().setVisibility(View.VISIBLE);
						mupdfview.endMove();
					}
				}
				else {
					mupdfview.showFormEdit(false,mode);
					// 画笔
					if (mupdfview != null && mupdfview.getDrawView() != null) {
						mupdfview.getDrawView().setVisibility(View.VISIBLE);
						mupdfview.endMove();
					}
				}
			} 
			// Leaving Big mode re-enables Big scaling and, after 500 ms, shows the current page's
			// draw view again.
			if (mMode == C.Mode.Big && mode != C.Mode.Big) {
				//大屏过度小屏，刷新
				BIG_SCALE = true;
				getHandler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
					
						MuPDFView mupdfview = (MuPDFView) getDisplayedView();
						if (mupdfview != null && mupdfview.getDrawView() != null) {
							mupdfview.getDrawView().setVisibility(View.VISIBLE);
							mupdfview.endMove();
						}
					}
				}, 500);
			}
			mMode = mode;
		}
	}

	/**
	 * 初始位置
	 */
	@Override
	public void initView() {
		// Returns the view to its start position through backToInit.
		backToInit();
	}

	/**
	 * 查找表单
	 * @param x
	 * @param y
	 */
	private boolean findForm(float x, float y) {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		boolean findFlag  = false;
		if (mupdfview != null) {
			// x and y are screen offsets within the page; dividing by the scale gives page units
			// for the lookup against tmpSignId.
			TrueFormShape.EditRect formRect = mupdfview.findEditForm(x / getScale(), y / getScale(),tmpSignId,true);
			if (formRect != null) {
				mupdfview.resetFormBg();
				combineListener.showEditForm(formRect);
				findFlag = true;
			}
		}
		return findFlag;
	}

	@Override
	public void findForm() {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		if (mupdfview != null) {
			TrueFormShape.EditRect formRect = mupdfview.findEditForm();
			if (formRect != null) {
				mupdfview.resetFormBg();
				combineListener.showEditForm(formRect);
			}
		}

	}
	/**
	 * 查找位置的多媒体编辑框
	 * @param x
	 * @param y
	 */
	private boolean findMediaForm(float x, float y) {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		boolean findFlag  = false;
		if (mupdfview != null) {
			// Looks up the form with the last argument false, then the media shape under the
			// point; true only when both are found and shown.
			TrueFormShape.EditRect formRect = mupdfview.findEditForm(x / getScale(), y / getScale(),tmpSignId,false);
			if (formRect != null) {
				SignDrawShape shape = (SignDrawShape) formRect.findMediaShape(x / getScale(), y / getScale());
				if (shape != null) {
					combineListener.showMediaForm(shape,formRect);
					findFlag = true;
				}
				
			}
		}
		return findFlag;
	}

	/**
	 * 刷新
	 */
	@Override
	public void refershTrueForm() {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		if(mupdfview != null){
			 // Always shows forms in FORM_EDIT style, whatever the current mode, then re-shows the
			 // draw view and relays out.
			 mupdfview.showFormEdit(true,C.Mode.FORM_EDIT);
			 if (mupdfview != null && mupdfview.getDrawView() != null) {
					mupdfview.getDrawView().setVisibility(View.VISIBLE);
					mupdfview.endMove();
				}
			 requestLayout();
		}
	}
	/**
	 * 签署时间
	 */
	@Override
	public void signTime(String time) {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		if(mupdfview != null&&mupdfview.getTrueFomrShape() != null ){
			// Passes the time to the page's form shape, if the page has one.
			mupdfview.getTrueFomrShape().signTime(time);
		}
	}

	@Override
	public boolean undo() {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		boolean undoFlag = false;
		if (mupdfview != null) {
			ShapesHistory shapesHistory = getCurrentShapes();
			undoFlag = shapesHistory.unDo();
			mupdfview.getDrawView().refersh();
			mupdfview.refershShapes();//刷新信息
		}
		return undoFlag;
	}

	
	@Override
	public boolean isNeedDeletePageUndo() {
		// Always false.
		return false;
	}
	@Override
	public boolean undoMove() {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		boolean undoFlag = false;
		// Undoes the last move on the moving overlay, only while that overlay is visible, using
		// this document's hashId.
		if (mupdfview != null&&mupdfview.getMovingDrawView().getVisibility() == View.VISIBLE) {
			undoFlag = mupdfview.getMovingDrawView().undoMove(hashId);
		}
		return undoFlag;
	}
	@Override
	public boolean reDo() {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		boolean undoFlag = false;
		if (mupdfview != null) {
			ShapesHistory shapesHistory = getCurrentShapes();
			undoFlag = shapesHistory.reDo();
			mupdfview.getDrawView().refersh();
			mupdfview.refershShapes();//刷新信息
		}
		return undoFlag;
	}
	
	/**
	 * 当前的背景图
	 * @return
	 */
	@Override
	public Bitmap[] currentBackgroundBitmap() {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		 return mupdfview.backgroundBitmap();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (!isScale) {
			if (mMode == C.Mode.FORM_EDIT) {
				if (!(isFormFlag() && findForm(e.getX() - getDisplayedView().getLeft(), e.getY() - getMTop((MuPDFView) getDisplayedView())))) {
					//没有点到表单
					if (findComponent(e.getX() - getDisplayedView().getLeft(), e.getY() - getMTop((MuPDFView) getDisplayedView()))) {
						return true;
					}
				}else{
					return  true;
				}
			}else{
				// In Viewing mode on a form document, a tap on a media shape opens it.
				if (mMode == C.Mode.Viewing&&isFormFlag()&&findMediaForm(e.getX() - getDisplayedView().getLeft(), e.getY() - getMTop((MuPDFView) getDisplayedView()))) {
					return true;
				}
				// The voice input tab consumes the tap when the listener reports a click on the
				// input.
				if (combineListener.currentTabId() == R.id.input_voice&&combineListener.isClickInput()) {
					return  true;
				}
				//其他模式，单机操作
				if (mMode == C.Mode.CLICK) {
					combineListener.viewClick(e.getX() - getDisplayedView().getLeft(), e.getY() - getMTop((MuPDFView) getDisplayedView()));
					return true;
				}
			}
			//编辑界面，单机隐藏操作框
			if (ToolBox.getInstance().getCurrentTool().getName() != ToolBox.ToolName.TEXT) {
				if (combineListener.isShowing()) {
					combineListener.combine();
				}else if (!hadCombine&&combineListener.currentTabId() != R.id.normal_edit) {
					combineListener.showBar();
				}
			}
			
		}
		return true;
	}

	@Override
	public float[] getSourceXY(float x, float y) {
		float[] sourxy = new float[2];
		MuPDFView view = (MuPDFView) getDisplayedView(); 
		viewLeft = getDisplayedView().getLeft();
		viewTop = getMTop((MuPDFView) getDisplayedView());
		viewScale = view.getScale();
		sourxy[0] = (x - viewLeft) / viewScale;
		sourxy[1] = (y - viewTop) / viewScale;
		return sourxy;
	}

	@Override
	public void prepareAddNew() {
		// Hides the draw view so the next item is added while strokes are not shown.
		if (drawView != null) {
			if (drawView.getVisibility() == View.VISIBLE) {
				drawView.setVisibility(View.GONE);
			}
		}
	}
	private boolean findComponent(float x, float y) {
		// Opens the dialog of the first component whose area contains the point; the point is
		// passed in screen pixels relative to the page, not divided by the scale.
		ShapesHistory hisotry = getCurrentShapes();
		List<NativeComponent> components = hisotry.getComponentShapes();
		for (NativeComponent component : components) {
			if (component.contains(x, y)) {
				component.showOperateDialog(mContext, this);
				return true;
			}
		}
		return false;
	}
	
	private boolean findText(float x1, float y1) {
		// Converts the page-relative screen point to page units; erased shapes and non-text shapes
		// are skipped.
		float x = x1 / getScale();
		float y = y1 / getScale();
		ShapesHistory hisotry = getCurrentShapes();
		List<Shape> shapes = hisotry.getShapes();
		for (Shape shape : shapes) {
			if (shape.isErased())continue;
			if (!(shape instanceof MoveText)) continue;
			MoveText moveText = (MoveText) shape;
			// When the app name contains the given substring, a hit on a text's comment area opens
			// the editor with the last flag true; a hit on the text body opens it with false.
			if (ToolBox.getInstance().getAppName().contains("市委")&&moveText.containComment(x, y)) {
				MuPDFView mupdfview = (MuPDFView) getDisplayedView();
				combineListener.showEidtText((MoveText) shape, getDisplayedView().getLeft(),getMTop((MuPDFView) getDisplayedView()),true);
				// The text is removed from the history and the page redrawn, so it no longer shows
				// under the open editor.
				hisotry.removedShape(shape);
				mupdfview.getDrawView().refersh();
				mupdfview.refershShapes();//刷新信息
				return true;
			}
			if (moveText.contains(x, y)) {
				MuPDFView mupdfview = (MuPDFView) getDisplayedView();
				combineListener.showEidtText((MoveText) shape, getDisplayedView().getLeft(),getMTop((MuPDFView) getDisplayedView()),false);
				hisotry.removedShape(shape);
				mupdfview.getDrawView().refersh();
				mupdfview.refershShapes();//刷新信息
				return true;
			}
		}
		return false;
	}

	@Override
	public void refreshAll() {
		 // Does nothing when no page is displayed.
		 MuPDFView view = (MuPDFView) getDisplayedView();
		 if (view != null) {
			 view.refreshAll();
		}
	}

	public void refreshItem(NativeComponent component) {
		MuPDFView view = (MuPDFView) getDisplayedView();
		view.refreshItem(component);
	}

	@Override
	public void showDistanct() {
		// Skipped during a pinch; otherwise re-fetches the page's draw view, shows it and
		// invalidates both the draw and history layers.
		if (!isScale) {
		    MuPDFView mupdfview = (MuPDFView) getDisplayedView();
			if (mupdfview != null) {
				drawView = mupdfview.getDrawView();
				if (drawView != null) {
					drawView.setVisibility(View.VISIBLE);
					drawView.invalidate();
				}
				HistoryDistinctView historyDistinctView = mupdfview.getHistoryView();
				if (historyDistinctView != null) {
					historyDistinctView.invalidate();
				}
			}
		}
	}
	
	public boolean hadDisplayedView () {
		return getDisplayedView()!= null;
	}
	
	@Override
	public float getScale() {
		MuPDFView view = (MuPDFView) getDisplayedView(); 
		// Falls back to 1 when no page is displayed, so divisions by the scale stay defined.
		return view != null ? view.getScale() : 1f;
	}

	@Override
	public void refershUndoRedo(boolean isClear) {
		combineListener.refershUndoRedo(isClear);
	}

	@Override
	public boolean disenableUndo() {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		boolean undoFlag = false;
		if (mupdfview != null) {
			ShapesHistory shapesHistory = getCurrentShapes();
			undoFlag = shapesHistory.disenableUndo();
		}
		return undoFlag;
	}

	@Override
	public boolean disenableRedo() {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		boolean undoFlag = false;
		if (mupdfview != null) {
			ShapesHistory shapesHistory = getCurrentShapes();
			undoFlag = shapesHistory.disenableRedo();
		}
		return undoFlag;
	}

	private void checkDrawCanvas() {
		// 画笔
		if (drawView != null) {
			
			int width = drawView.getWidth();
			int height = drawView.getHeight();
			// Returns while the draw view is not measured yet; a zero-sized bitmap cannot be
			// created.
			if (width == 0||height == 0) {
				return;
			}
			// Allocates a new ARGB_4444 bitmap only when none exists or the size differs, e.g.
			// after a layout change.
			if (drawBitmap == null||drawBitmap.getHeight() != height||drawBitmap.getWidth() != width) {
				try {
					drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
				} catch (java.lang.OutOfMemoryError error) {
					// On OutOfMemoryError a FileObject of type -2 is posted on the EventBus, and
					// drawBitmap keeps its previous value, which is null on the first allocation.
					FileObject obj = new FileObject();
					obj.setType(-2);
					EventBus.getDefault().post(obj );
				}
				if (drawBitmap != null) {
					drawCanvas.setBitmap(drawBitmap);
				}
			}
			// The draw view gets the canvas only when a bitmap exists.
			if (drawBitmap != null) {
				drawView.setDrawCanvas(drawCanvas, drawBitmap);
			}
		}
	}

	
	private void sortByKey(List<MoveText> shapes) {
		// Sorts in place by ascending getSort value.
		Collections.sort(shapes, new Comparator<MoveText>() {//对象比较器默认从小到大排序
		    @Override
		    public int compare(MoveText lhs, MoveText rhs) {
		        return lhs.getSort()-rhs.getSort();
		    }
        });  
	}
	
	private void convertOnePage(String formPage) {
	}
	/**
	 * Sorts textList in place, then walks to the first text whose sort is greater than sort; y
	 * becomes the bottom of the last text before it and page the page of the last text inspected.
	 */
	private int[] findPosition(List<MoveText> textList,int x,int y,int sort ,int page) {
		if (textList.size() > 0) {
			sortByKey(textList);
		}
		// Example: sorts 1 (y 100, height 20), 3 (y 150, height 30), 5 with sort 4 give y 120 then
		// 180, a break at index 2, and the page of the sort-5 text.
		int i = 0;
		for (; i < textList.size(); i++) {
			MoveText moveText = textList.get(i);
			page = moveText.getPage();
			if (sort < moveText.getSort()) break;
			y = (int) (moveText.getY() + moveText.height()) ;
		}
		return new int[]{x,y,i,page};
	}
	/**
	 * 50 units scaled by MyApplication.getPointF().x over 1024, e.g. x = 1080 gives 52.7,
	 * truncated to 52; page_top and px50 use the same formula.
	 */
	public static int page_bottom(
			) {
		return (int) (1f * 50f * MyApplication.getPointF().x / (1024));
	}
	public static int page_top() {
		return (int) (1f * 50 * MyApplication.getPointF().x/ (1024));
	}
	//公共尺寸
	public static int px50() {
		return (int) (1f * 50f * MyApplication.getPointF().x / (1024));
	}
	private int splitText(TextPaint paint, String text, int width, int maxHegith,float spacingadd) {
		// Lays the text out at width with extra spacing spacingadd, then estimates how many lines
		// fit in maxHegith from the ratio of heights.
		StaticLayout layout = new StaticLayout(text, paint, width,Layout.Alignment.ALIGN_NORMAL, 0, spacingadd, true);
		// Example: 10 lines in 400 px with maxHegith 200 gives 200 / 400 * 10 - 1 = 4, so the
		// character offset where the fifth line ends is returned.
		int line = (int) ((float)maxHegith / layout.getHeight() * layout.getLineCount())-1;
		if (line >layout.getLineCount()) {
			line = layout.getLineCount()-1;
		}
		return layout.getLineEnd(line);
	}
	/**
	 * Joins the process texts of formPageSize form pages into one continuous list, filling
	 * delayHeight with the unused height at the bottom of each page that ends with a split record.
	 */
	private List<ProcessShape> composeOnePage(int formPageSize,int formHeight,List<Integer> delayHeight) {
		boolean hasLast = false;
		int pageIndex = 0;
		int shapesIndex = 0;
		List<ProcessShape> allSignList = new ArrayList<ProcessShape>();//返回结果
		Map<String, Integer> positionMap = new HashMap<String, Integer>();
		// Maps each userId to its sort value from the host activity's JSON list; a JSON error is
		// printed and leaves the map with the entries read so far.
		String emplist = ((AttachListener)getContext()).getEmpListString();
		if (!TextUtils.isEmpty(emplist)) {
			try {
				JSONArray jsonArray = new JSONArray(emplist);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject obj = jsonArray.getJSONObject(j);
					positionMap.put(obj.getString("userId"), obj.getInt("sort"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject fileTrue = ((AttachListener)getContext()).getTrueString();
		for (int i = 0; i < formPageSize; i++) {
			List<ProcessShape> pStroke = TrueManager.parseProcess(fileTrue,i,positionMap);
			for (int j = 0; j < pStroke.size(); j++) {
				ProcessShape oldProcessShape = pStroke.get(j);
				ProcessShape processShape = ProcessShape.copy(oldProcessShape);
				 for (int k = 0; k < oldProcessShape.getDatas().size(); k++) {
					MoveText  oldMoveText = (MoveText) oldProcessShape.getDatas().get(k);
					MoveText moveText = MoveText.copy(oldMoveText);
					// signY -1 marks a record cut at the page bottom: its future list position is
					// remembered and the blank height below it is added to delayHeight.
					if (moveText.getSignY() == -1) {
						// allSignList.size() and the current data count are the indexes this
						// process shape and text will take once added.
						pageIndex = allSignList.size();
						shapesIndex = processShape.getDatas().size();
						int textheight = moveText.getTextHeight();
						delayHeight.add((int) (formHeight - page_bottom() - (textheight + moveText.getY())));
						hasLast = true;
					}
					// A text starting within 2 units of the page top right after a cut record is
					// appended to that record's text instead of becoming its own entry.
					if (Math.abs(moveText.getY() - page_top()) < 2 && hasLast) {
						MoveText lastMove = ((MoveText)allSignList.get(pageIndex).getDatas().get(shapesIndex));
						lastMove.setText(lastMove.getText()+moveText.getText());
						//列表记录，最后一条记录扩长
						hasLast = false;
					}else{
						
						//达到内容宽度,删除高度
						int iY = (int) moveText.getY();
						if (i > 0) {
							int iDelHeightTemp = 0;
							for (int ik = 0; ik < i; ik++) {
								if (ik < delayHeight.size()) {
									iDelHeightTemp += delayHeight.get(ik);
								}
							}
							// Shifts y onto one long page: e.g. formHeight 1400, top and bottom 52
							// each, page i = 1 with delayHeight [100] turns y 200 into 1296 + 200
							// - 100 = 1396.
							moveText.setY((formHeight - page_bottom() - page_top()) * i + iY - iDelHeightTemp);
						}
						
						moveText.reset();
						processShape.addShape(moveText);
					}
				}
				// Process shapes whose texts were all merged into earlier records are dropped.
				if (!processShape.getDatas().isEmpty()) {
					allSignList.add(processShape);
				}
			}
			
		}
		return allSignList;
	}

	@Override
	public Shape getCopy(Shape oriShape,String username) throws Exception {
		// The scale is MyApplication.getPointF().x over 1024, the same basis as px50.
		float scale = MyApplication.getPointF().x/ (1024);
		JsonFactory jfactory = new JsonFactory();
		StringWriter sw = new StringWriter();
		JsonGenerator jGenerator = jfactory.createJsonGenerator(sw);
		// Copies by writing the shape as JSON with Jackson and reparsing it with org.json, so the
		// new shape shares no objects with the original.
		oriShape.obj2Json(jGenerator);
		jGenerator.close();
		sw.close();
		JSONObject shapeObject = new JSONObject(sw.toString());
		Shape shape = null;
		String type = shapeObject.getString("type");
		// The JSON type field picks the class; straight and arrow share StraightLine, circle and
		// oval share Oval, and any other type returns null.
		if ("line".equals(type)) {
			shape = new SuperLine(shapeObject,scale,false);
		}else if ("image".equals(type)) {
			shape = new MoveImage(shapeObject,scale,hashId);
		}else if ("text".equals(type)) {
			shape = new MoveText(shapeObject,scale,scale,0);
			// Copied text gets a comment of username and time unless the file object's mode is 2
			// or 6.
			if(ToolBox.getInstance().getFileObject().getMode() != 2&&ToolBox.getInstance().getFileObject().getMode() != 6)
			  ((MoveText) shape).setComment(username+" "+((MoveText)shape).getTime());
		}else if ("straight".equals(type)||"arrow".equals(type)) {
			shape = new StraightLine(shapeObject,scale);
		}else if ("rect".equals(type)) {
			shape = new Rectangle(shapeObject,scale);
		}else if ("circle".equals(type)||"oval".equals(type)) {
			shape = new Oval(shapeObject,scale);
		}
		return shape;
	}
	
	@Override
	public NativeComponent existTrue() {
		// Looks only at page 0 of this document's shape cache and returns the first component
		// whose type is the string true, or null.
		if (ToolBox.getInstance().getShapeCache(hashId).get(0)!= null) {
			List<NativeComponent> components = ToolBox.getInstance().getShapeCache(hashId).get(0).getComponentShapes();
			for (NativeComponent component : components) {
				if ("true".equals(component.getType())) {
					return component;
				}
			}
		}
		return null;
	}

	@Override
	public void close() {
		// Releases the base view first, then recycles both bitmaps this view owns.
		super.close();
		if (drawBitmap != null) {
			drawBitmap.recycle();
			drawBitmap = null;
		}
		if (drawView != null) {
			drawView = null;
		}
		if (hisBitmap != null) {
			hisBitmap.recycle();
			hisBitmap = null;
		}
	}

	@Override
	public void handleShape(TrueFormShape.EditRect selectedRect, List<TrueFormShape.BaseForm> mediaForm,BigerView bigerView,int mtop,String username,String rolekey) {
		// The username is stamped with the current date for the sign shapes created below.
		String userName =username+" "+DisplayUtil.getCurrentDate();//创建时间
		ShapesHistory hisotry = ToolBox.getInstance().getShapeCache(hashId).get(getDisplayedViewIndex());
		// No media and an empty history clears the form's sign and draw content and hides the big
		// view.
		if (mediaForm == null&&hisotry.getShapes().size() == 0) {
			//新建状态，没有编辑,点完成时，把空的svg删除
			selectedRect.setSignDraw(null,null);
		 	bigerView.setVisibility(View.GONE);
		}else if (mediaForm == null) {//小屏
			bigerView.setVisibility(View.GONE);
			RectF historyRect = selectedRect.getHistoryRect();
			float historyStartY = 0;// 相对于表单，y==0;//历史记录的最小y值,
			float historyStartX = 0;// 相对于表单，x==0;
			float historyHeight = 0;//历史记录的最大y值,
			float tempY = 0;
			float tempX = 0;
			if (hisotry != null) {
				// Walks backwards so removing erased form lines does not skip entries, and tracks
				// the largest x and y of the remaining form lines.
				for (int i = hisotry.getShapes().size() - 1; i >= 0; i--) {
					Shape shape = hisotry.getShapes().get(i);
					if (shape instanceof SuperLine) {
						SuperLine superLine = (SuperLine) shape;
						if (!superLine.isFormFlag()) {
							continue;
						}
						if (superLine.isErased()) {
							hisotry.getShapes().remove(i);
						} else {
							for (LinePointF pointF : superLine.getPoints()) {
								if (pointF.y > tempY) {
									tempY = pointF.y;
								}
								if (pointF.x > tempX) {
									tempX = pointF.x;
								}
							}
						}
					}
				}
			}
			// History rectangle edges, converted from form units to page units by the form scale.
			historyStartY = historyRect.top * selectedRect.getScale();
			historyStartX = historyRect.left * selectedRect.getScale();
			historyHeight = historyRect.bottom* selectedRect.getScale();
			List<Shape> shapes = new ArrayList<Shape>();
			List<Shape> median = new ArrayList<Shape>();
			// Height of the sign content in form units, measured from the history top to the
			// lowest point.
			float mediaHeight = (tempY-historyStartY)/selectedRect.getScale();
			float drawHeight = tempY/selectedRect.getScale() - historyRect.bottom;
			// Left edge for both shapes: the widest point in form units plus 10, e.g. (300 - 100)
			// / 2 + 10 = 110.
			float signLeft = (tempX-historyStartX)/selectedRect.getScale()+10;
			for (Shape shape : hisotry.getShapes()) {
				if (shape  instanceof SuperLine) {
					SuperLine superLine = (SuperLine) shape;
					if (!superLine.isFormFlag()) {
						continue;
					}
					superLine.changeWidthScale(1,false);
					superLine.resetPath();
					superLine.shapeSizeChange(false, selectedRect.getScale(), historyStartX, historyHeight);
					// Type 0 (sign) lines become relative to the history's top-left, type 1 (draw)
					// lines relative to its left and bottom, both divided by the form scale, e.g.
					// (300,500) with start (100,200) and scale 2 gives (100,150).
					if (superLine.getType() == 0) {
						// Sign points are shifted only when the history top is not 0.
						if (historyStartY != 0) {
							for (LinePointF pointF : superLine.getPoints()) {
								pointF.y -= historyStartY;
								pointF.x -= historyStartX;
								pointF.y /= selectedRect.getScale();
								pointF.x /= selectedRect.getScale();
								
							}
						}
						median.add(superLine);
					} else {
						
						for (LinePointF pointF : superLine.getPoints()) {
							pointF.y -= historyHeight;
							pointF.x -= historyStartX;
							pointF.y /= selectedRect.getScale();
							pointF.x /= selectedRect.getScale();
							
						}
						shapes.add(superLine);
					}
				}
			}
			// 转成shape内容
			try {
				SignDrawShape sign,svg;
				// Empty groups still get a blank SignDrawShape, so both sign and draw are always
				// set on the form.
				if (!median.isEmpty()){
					sign = new SignDrawShape(signLeft,mediaHeight+10,median,1,rolekey,"sign");
					sign.setNowFlag(true);
				}else{
					sign = new SignDrawShape();
				}
				sign.setUsername(userName);
				if (!shapes.isEmpty()) {
					 svg = new SignDrawShape(signLeft,drawHeight+10,shapes,1,rolekey,"draw");
					 svg.setNowFlag(true);
				}else {
					svg = new SignDrawShape();
				}
				
				svg.setUsername(userName);
				selectedRect.setSignDraw(svg,sign);
				// Form strokes are cleared from the history once they live in the form shapes; any
				// exception here is ignored and leaves the form untouched.
				hisotry.clearFormHistory();
				MuPDFView v = (MuPDFView) getDisplayedView();
				if (v != null) {
					v.refershView(false, true);
				}
			} catch (Exception e) {
			}
		} else {//大屏，表单不为空
			// Big-screen path: pinch scaling is turned off in Big mode until changeViewModel turns
			// it back on.
			BIG_SCALE = false;
			for (TrueFormShape.BaseForm form : mediaForm) {
				// Current forms other than word, img, audio and video are hidden while the big
				// editor is open.
				if (form.isNowFlag()&&(!("word".equals(form.getType())||"img".equals(form.getType())||"audio".equals(form.getType())||"video".equals(form.getType())))) {
					form.setHideFlag(true);//当前表单编辑状态，大屏隐藏
				}
			}
			selectedRect.edit(true);
			RectF historyRect = selectedRect.getHistoryRect();
			float historyStartY = 0;// 相对于表单，y==0;//历史记录的最小y值,
			float historyStartX = 0;// 相对于表单，x==0;
			float historyHeight = 0;//历史记录的最大y值,
			historyStartY = historyRect.top * selectedRect.getScale();
			historyStartX = historyRect.left* selectedRect.getScale();
			historyHeight = historyRect.bottom * selectedRect.getScale();
			// Height the big editor covers, in pixels, from C.BigHeight and Shape.FACTOR.
			float bigHeight = DisplayUtil.convertDIP2PX(C.BigHeight * (Shape.FACTOR+1) + 35);
			int height = getHeight() - (int) bigHeight;
			// Writing limits on screen: the history rectangle's left, top and right plus the
			// form's limit line, with the page top added to the vertical edges.
			Rect limitRect = new Rect((int) historyStartX, (int) historyStartY + mtop, (int) (historyRect.right * selectedRect.getScale()), (int) (selectedRect.limitLineY() * selectedRect.getScale() + mtop));
			int bigPos = limitRect.bottom - DisplayUtil.convertDIP2PX(C.BigHeight );
			float hsy = historyStartY;
			// When the limit area would sit under the editor, the page scrolls up, and 800 ms
			// later the limits are recomputed from the new page top before being set.
			if (bigPos > height) {
				scrollY(bigPos - height,mtop,false);
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						limitRect.top = (int) hsy + getMtop();
						limitRect.bottom = (int) (selectedRect.limitLineY() * selectedRect.getScale() + getMtop());
						bigerView.setLimitRect(limitRect,getMtop());
						((MuPDFView) getDisplayedView()).addHq(true,true);
					}
				}, 800);
			} else{
				bigerView.setLimitRect(limitRect,mtop);
			}
			float widthMultiplier = 1f;
			// Line widths are multiplied by 5 unless FACTOR is already 5.
			if( Shape.FACTOR != 5) widthMultiplier = 5f;
			for (TrueFormShape.BaseForm form : mediaForm) {
				if (form instanceof SignDrawShape ) {
					if (!form.isNowFlag()) {
						continue;
					}
					SignDrawShape signForm = (SignDrawShape)form;
					for (Shape shape : signForm.getLines()) {
						SuperLine superLine = (SuperLine) shape;
						superLine.changeWidthScale(widthMultiplier,true);
						superLine.resetPath();
						superLine.shapeSizeChange(true, selectedRect.getScale(), historyStartX, historyHeight);
						// The reverse of the small-screen mapping, e.g. sign point (100,150) at
						// scale 2 and start (100,200) returns to (300,500); each line goes back
						// into the history.
						if ("sign".equals(signForm.getType())) {
							superLine.setType(0);
							if (historyStartY != 0) {
								for (LinePointF pointF : superLine.getPoints()) {
									pointF.y *= selectedRect.getScale();
									pointF.x *= selectedRect.getScale();
									pointF.y += historyStartY;
									pointF.x += historyStartX;
								}
							}
							hisotry.addShape(superLine);
						} else {
							superLine.setType(1);
							for (LinePointF pointF : superLine.getPoints()) {
								pointF.x *= selectedRect.getScale();
								pointF.x += historyStartX;
								pointF.y *= selectedRect.getScale();
								pointF.y+=historyHeight;
							}
							hisotry.addShape(superLine);
						}
					}
				}
			}
			MuPDFView v = (MuPDFView) getDisplayedView();
			if (v != null) {
				v.showFormEdit(true,mMode);
				v.refershShapes();
				v.addHq(false, false);
			}
		}
	}
	public void enterScroll(int height) {
		// Scrolls by height from the current page top.
		scrollY(height,getMtop(),true);
	}
	
	@Override
	public void addMedia(String mediaType, String content,	TrueFormShape.EditRect selectedRect, String username) {
		// Builds a media shape covering the form rectangle and attaches it; the username is set
		// after attaching.
		SignDrawShape signDrawShape = new SignDrawShape(mediaType,content,selectedRect.getRect());
		selectedRect.setSignDraw(signDrawShape);
		signDrawShape.setUsername(username);
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (v != null) {
			v.showFormEdit(true,mMode);
			v.refershShapes();
			v.addHq(false, false);
		}
	}
	
	@Override
	public void removeMedia(SignDrawShape signDrawShape,TrueFormShape.EditRect selectedRect) {
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (v != null) {
			v.removeMedia(signDrawShape,selectedRect);
			v.showFormEdit(false,mMode);
			v.refershShapes();
			v.addHq(false, false);
		}
	}
	@Override
	public void autoMove() {
		// Only for form documents: records the page top, scrolls by C.BigHeight dp through
		// onScroll, and 200 ms later reports the scroll distance and refreshes.
		if (isFormFlag()) {
			viewTop = this.getMtop();
			onScroll(null, null, 0, DisplayUtil.convertDIP2PXF(C.BigHeight));
			postDelayed(new Runnable() {
				@Override
				public void run() {
					int top = getMtop();
					bigerRearListener.scrollY(top - viewTop);
					refersh();
				}
			}, 200);
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Converts the press to page units for the hit tests below.
		float x = (e.getX() - getDisplayedView().getLeft())/ getScale();
		float y = (e.getY() - getMTop((MuPDFView) getDisplayedView()))/ getScale();
		ShapesHistory hisotry = getCurrentShapes();
		List<Shape> shapes = hisotry.getShapes();
		// Copies the first free text under the press to the clipboard and shows a toast.
		for (Shape shape : shapes) {
			if (!(shape instanceof MoveText)) continue;
			if (shape.contains(x, y)) {
				ClipData myClip = ClipData.newPlainText("text", ((MoveText) shape).getText());
				ClipboardManager myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);         
				myClipboard.setPrimaryClip(myClip);
				Toast.makeText(mContext, R.string.word_copy, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		List<ProcessShape> processShapes = hisotry.getProcesses();
		// Process texts are checked too; break leaves only the inner loop, so each process shape
		// can copy one text and the last copy stays on the clipboard.
		for (ProcessShape pshape : processShapes) {
			for (Shape shape : pshape.getDatas()) {
				if (!(shape instanceof MoveText)) continue;
				if (shape.contains(x, y)) {
					ClipData myClip = ClipData.newPlainText("text", ((MoveText) shape).getText());
					ClipboardManager myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);         
					myClipboard.setPrimaryClip(myClip);
					Toast.makeText(mContext, R.string.word_copy, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

	@Override
	public TrueFormShape.EditRect findSingleForm() {
		MuPDFView mupdfview = (MuPDFView) getDisplayedView(); 
		// Returns null when no page is displayed.
		return mupdfview != null ? mupdfview.findEditForm() : null;
	}
	@Override
	public void removeCheck(int cmd) {
		if (drawView != null) {
			// Forwards to the draw view's scale listener, only after a down has cached a draw
			// view.
			drawView.getScaleListener().removeCheck(cmd);
		}
	}

	/**
	 * Screenshot bitmap owned by this view: setBitmap recycles the previous one before storing the
	 * new one, and close recycles it.
	 */
	private Bitmap hisBitmap;//截屏图
	@Override
	public Bitmap getBitmap() {
		return hisBitmap;
	}
	@Override
	public void setBitmap(Bitmap bitmap) {
		if (hisBitmap!= null) {
			hisBitmap.recycle();
			hisBitmap = null;
		}
		hisBitmap = bitmap;
	}
	@Override
	public void bigLayoutEnd() {
		// Reports the final page top and left 500 ms after the Big layout ends.
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				//监听数据变化
				bigerRearListener.endMove(getMtop(),getDisplayedView().getLeft());
			}
		}, 500);
	}
}
