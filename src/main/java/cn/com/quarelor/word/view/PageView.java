/*
 * Shows one document page as a stack of child views: a low-resolution page background, a full-page
 * bitmap of drawn shapes, a high-quality patch for the visible area, and three overlays for
 * drawing, shape history and moving shapes. setPage must run first. It creates the children, works
 * out the page scale and size, and loads the page's ShapesHistory into the per-document ToolBox
 * cache. It then renders a one-third-size background and hands over to end(), which builds the
 * HistoryDraw and calls addHq. Touch, move and edit calls switch which layers are visible and
 * rebuild the HistoryDraw bitmap, while form pages draw through a TrueFormDraw whose top offset
 * shifts every layer.
 */
package cn.com.quarelor.word.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.util.TrueZipUtil;

import de.greenrobot.event.EventBus;

/**
 * Serves as the ScaleListener for its overlays; window and undo/redo requests from them are passed
 * on to the host context only when it is a CombineListener.
 */
@SuppressLint("NewApi")
public abstract class PageView extends ViewGroup implements ScaleListener {
	 private static final  String TAG = "PageView";
	 private static final int BACKGROUND_COLOR = Color.WHITE;

	 protected Context mContext;
	 /**
	  * Ratio of the parent width to the page's source width, set in setPage; getScale multiplies
	  * it by the current width over mSize.x.
	  */
	 protected float mSourceScale;
	 /**
	  * Slot 0 holds the HistoryDraw shape bitmap and slot 1 the page background (or the form
	  * copy); close recycles every non-null slot.
	  */
	 private Bitmap [] bitmaps=new Bitmap[3];
	 
	 /**
	  * Full-page shape layer, shown while touching, scaling or moving and hidden once the
	  * high-quality patch is up.
	  */
	 private ImageView mEntire; 
	 /**
	  * High-quality layer filled by addHqFinish with either the patch bitmap or the form bitmap.
	  */
	 private ImageView mPatch;
	 private ProgressBar mBusyIndicator;
	 
	 /**
	  * Size given to the constructor; the patch area always has this size and setPage derives
	  * mSourceScale from its width.
	  */
	 private Point mParentSize;
	 protected int mPageNumber;

	 /**
	  * Page size in view pixels; it starts as the parent size, setPage recomputes it, and
	  * onMeasure treats it as a minimum.
	  */
	 protected Point mSize;
	 /**
	  * The last patch size and area drawn; null means no patch is held, which forces the next
	  * addHq to redraw.
	  */
	 private Point mPatchViewSize;
	 private Rect mPatchArea; 
	 
	 /**
	  * Pending tasks are cancelled and cleared before a new page or patch replaces them.
	  */
	 private AsyncTask<Void,Void,Bitmap[]> mDrawEntire;
	 private AsyncTask<PatchInfo,Void,PatchInfo> mDrawPatch;
	
	 /**
	  * Holds the reusable patch bitmap and the one-third-size first bitmap used for the background
	  * render.
	  */
	 private BitmapHolder mPatchBmh;
	 /**
	  * Created in end() at the page size, or at three times the scaled form size for form pages.
	  */
	 private HistoryDraw historyDraw;
	 private DistinctView mSearchView;
	 private HistoryDistinctView historyView;
	 private MovingDistinctView mMovingSearchView;
	 /**
	  * Bottom layer showing bitmaps[1], stretched with FIT_XY to whatever bounds onLayout gives
	  * it.
	  */
	 private ImageView contentBgImageView;
	 /**
	  * Same instance as this page's entry in the ToolBox shape cache, so changes made through it
	  * are visible to the cache.
	  */
	 private ShapesHistory   shapesHistory;
	 protected SplitePdf splitePdf;
	 private TrueFormDraw formDraw;
	 private Bitmap formBitmap;
	 private int paddingTop=0;
	 /**
	  * Keys for the ToolBox shape cache; both stay empty unless the context is an AttachListener.
	  */
	 String hashId="";
	 String callHashId="";
	 /**
	  * Captured once in the constructor; addHq and setPage read its orientation.
	  */
	 private Configuration  configuration=null;
	 
	 /**
	  * Stands in for the view width in getScale before the first layout.
	  */
	 protected int screenWidth=0;
	 
	 /**
	  * Unscaled page height passed to setPage; it caps mSize.y on portrait form pages and sets the
	  * TrueFormDraw height.
	  */
	 private float oriHeight;
	 
	/**
	 * Returns 0 when no form renderer exists, which is the case on non-form pages and before
	 * setPage.
	 */
	public int getTotalHeight() {
		return formDraw==null ? 0 : formDraw.getTotalHeight();
	}
	
	/**
	 * Needs formDraw, so it is only valid on form pages after setPage.
	 */
	public int getContentHeight(){
		return formDraw.getRealTotalHeight();
	}
	
	/**
	 * Returns false only when the offset was passed to the form and the overlays were realigned.
	 * It returns true on non-form pages, when top is 0, or when getTop()+top would be negative
	 * (for example top -50 with a current top of 30).
	 */
	public boolean setMoveTop(int top){
		boolean flag=true;
		if(isFormPage()){
				if(formDraw.getTop()+top>=0){
					if(top!=0){
						flag=false;
						formDraw.setTop(top);
						// The overlays take the form's new top so that drawing stays aligned with
						// the scrolled form.
						mSearchView.setMoveTop(formDraw.getTop());
						historyView.setMoveTop(formDraw.getTop());
						mMovingSearchView.setMoveTop(formDraw.getTop());
					}
				}
		}
		return flag;
	}
	
	/**
	 * Leaves draw mode and shows an emptied HistoryDraw bitmap on the full-page layer.
	 */
	public void cleanDraw(){	
		mSearchView.setDrawMode(false);
		mSearchView.invalidate();
		historyView.invalidate(); 
		historyDraw.cleanBitmap();
		mEntire.setImageBitmap(historyDraw.historyBitmap());
	}
	
	/**
	 * Reloads this page's history from the cache and rebuilds the current shape bitmap, through
	 * the form's scaled drawing on form pages.
	 */
	public void refershShapes(){
		historyDraw.cleanBitmap();
		// The HistoryDraw history is only replaced when the cache has an entry; otherwise it keeps
		// its previous history.
		if(ToolBox.getInstance().getShapeCache(hashId).get(mPageNumber)!=null) {
			historyDraw.setShapesHistory(ToolBox.getInstance().getShapeCache(hashId).get(mPageNumber));
		}
		if(isFormPage()){
			historyDraw.initCurrent(formDraw.getScaleDraw());
		}else{
			historyDraw.initCurrent();
		}
		mSearchView.invalidate();
		historyView.setShapesHistory(ToolBox.getInstance().getShapeCache(hashId).get(mPageNumber));
		historyView.invalidate();
		mEntire.setImageBitmap(historyDraw.historyBitmap());
		invalidate();
	}
	
	public HistoryDistinctView getHistoryView() {
		return historyView;
	}
	
	/**
	 * Puts back the parent size when mSize has been cleared.
	 */
	private void reinit() {
		if (mSize == null)
			mSize = mParentSize;
	}
    
	/**
	 * The host context supplies the cache keys when it is an AttachListener; until setPage runs,
	 * the page is sized to the parent.
	 */
	public PageView(Context c, Point parentSize) {
		super(c);
		mContext=c;
		if(mContext instanceof AttachListener){
			hashId=((AttachListener)mContext).getHashId();
			callHashId=((AttachListener)mContext).getCallHashId();
		}
		mParentSize = parentSize;
		mSize = parentSize;
		mPatchBmh = new BitmapHolder();
		configuration=this.getResources().getConfiguration();
		screenWidth=MyApplication.getDispalyMetrics().widthPixels;
	}
	
	/**
	 * Acts only once end() has stored a background bitmap. It drops the patch state so the next
	 * addHq redraws in full, and lays this view and its full-size layers out at the measured size.
	 */
	public void init(){
		if(bitmaps[1]!=null){
				if (mPatchViewSize != null) {
					mPatchViewSize = null;
					mPatchArea = null; 
					mPatchBmh.drop();
				}
				
				mPatch.setImageBitmap(null);
				int widht=getMeasuredWidth();
				int height=getMeasuredHeight();
				layout(0,0,widht,height);
				mEntire.layout(0,0,widht,height);
				mSearchView.layout(0, 0, widht, height);
				historyView.layout(0, 0, widht, height);
				mMovingSearchView.layout(0, 0, widht, height);
		}
	}
	
	/**
	 * During a scale gesture only the stretched full-page and background bitmaps are shown; the
	 * patch and overlays would be at the wrong scale.
	 */
	public void onScale(){
		mSearchView.setVisibility(View.GONE);
		historyView.setVisibility(View.GONE);
		mMovingSearchView.setVisibility(View.GONE);
		mPatch.setVisibility(View.GONE);
		mEntire.setVisibility(View.VISIBLE);
		contentBgImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * When bgNeedFlag is true the whole history bitmap is rebuilt from scratch; otherwise only the
	 * last shape is painted onto it. The layer is then hidden again.
	 */
	public void refershView(boolean flag,boolean bgNeedFlag){
		System.out.println("refersh...");
		mSearchView.setVisibility(View.VISIBLE);
		mSearchView.setDrawMode(false);
		mSearchView.invalidateLast();
		if(bgNeedFlag){
			historyDraw.cleanBitmap();
			if(isFormPage()){
				historyDraw.init(formDraw.getScaleDraw());
			}else{
			historyDraw.init();	
			}
	    }else{
	    	if(isFormPage()){
				historyDraw.addLastShape(formDraw.getScaleDraw());
			}else{
				historyDraw.addLastShape();
			}
	    }
		mEntire.setImageBitmap(historyDraw.historyBitmap());
		mEntire.setVisibility(View.GONE);
	}
	
    /**
     * Coordinates are truncated to int; this needs a form page with formDraw set.
     */
    public Bitmap getBigerBitmap(float x,float y,float scale,int width,int height){
    	return formDraw.getBigger((int)x,(int)y,scale,width,height);
    }
	 
	/**
	 * Renders the high-quality patch for the visible part of the page and lines the overlays up
	 * with it.
	 */
	public void addHq(final boolean update,final boolean drawFlag) {
		if (	mContext == null || mSearchView==null ) 
			return;
		// When the view is not laid out yet, it retries every 100 ms on the host handler. If the
		// context is not an AttachListener the cast throws, the exception is swallowed, and the
		// retry ends.
		if (getWidth() == 0) {
			try{
			((AttachListener)mContext).getHandler().postDelayed(new Runnable(){
				@Override
				public void run() {
					addHq(update,drawFlag);
				}
			}, 100);
			}catch (Exception e) {
			}
		} else {
			mSearchView.bringToFront();
			mSearchView.setVisibility(View.VISIBLE);
			historyView.setVisibility(View.VISIBLE);
			// The view's bounds in the parent; with the page scrolled up, top is negative.
			final Rect viewArea = new Rect(getLeft(),getTop(), getRight(),getBottom());
			Point patchViewSize = new Point(viewArea.width(),viewArea.height());
			if(Configuration.ORIENTATION_LANDSCAPE==configuration.orientation){//横屏
				if(patchViewSize.x==0){
					contentBgImageView.setVisibility(View.GONE);
					patchViewSize = new Point(mSize.x,mSize.y);
				}
			}
			// Work out what the subarea is we shall render
			final Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);
			 // Offset to get the view relative rectangle
			patchArea.offset(-viewArea.left,-viewArea.top);
			// With update true and the area and size unchanged, the existing patch is reused; a
			// true drawFlag forces a full redraw anyway.
			boolean area_unchanged = patchArea.equals(mPatchArea) && patchViewSize.equals(mPatchViewSize);
			// Example: with the view at top -500, patchArea becomes (0, 500)-(parentW,
			// parentH+500), which is the on-screen part in page coordinates, and the overlays
			// cover exactly that.
			mSearchView.layout(patchArea.left, patchArea.top,patchArea.left+patchArea.width(), patchArea.top+patchArea.height());
			mSearchView.setPatchArea(mParentSize.x, mParentSize.y);
			mSearchView.invalidate();
			historyView.layout(patchArea.left, patchArea.top,patchArea.left+patchArea.width(), patchArea.top+patchArea.height());
			mMovingSearchView.layout(patchArea.left, patchArea.top, patchArea.left+patchArea.width(), patchArea.top+patchArea.height());
			mMovingSearchView.setPatchArea(mParentSize.x, mParentSize.y);
			// In mode 3 the full-page layer is hidden and no patch is rendered.
			if(ToolBox.getInstance().getFileObject().getMode()==3){
				mEntire.setVisibility(View.GONE);
			}else{
				boolean completeRedraw = !( area_unchanged && update);
				if (mDrawPatch != null) {
					mDrawPatch.cancel(true);
					mDrawPatch = null;
				}
				if(drawFlag){
					completeRedraw=true;
				}
				// The patch bitmap is allocated once at patch size and reused. On OutOfMemoryError
				// a FileObject of type -2 is posted on the EventBus and the call returns without a
				// patch.
				if (mPatchBmh.getBm() == null) {
				Bitmap bitmap=null;
				try {
					bitmap = Bitmap.createBitmap(patchArea.width(),patchArea.height(), Bitmap.Config.ARGB_8888);	
				} catch (OutOfMemoryError e) {
					FileObject fileObject=new FileObject();
					fileObject.setType(-2);
					EventBus.getDefault().post(fileObject);
				}
				if(bitmap==null){
					return ;
				}
				mPatchBmh.setBm(bitmap);
				}
				if (completeRedraw) {
					final Point mPoint=new Point(patchViewSize);
					mPatchBmh.drop();
					// Non-form pages render through drawPage only when checkCore finds a live
					// core; form pages are drawn later in addHqFinish by the form renderer.
					if(!isFormPage()){
						if(!checkCore()){
							addHqFinish(mPoint, patchArea);
						}else{
							// In pdf mode 1 the render runs on the shared executor and addHqFinish
							// is posted back to the host handler; other modes render on the
							// calling thread.
							if(ToolBox.getInstance().getPdfMode()==1){
								MyApplication.getExecutor().execute(new Runnable() {
									@Override
									public void run() {
										drawPage(mPatchBmh.getBm(),mPoint.x, mPoint.y, patchArea.left, patchArea.top,
										patchArea.width(),
										patchArea.height());
										((AttachListener)mContext).getHandler().post(new Runnable(){
											@Override
											public void run() {
												addHqFinish(mPoint, patchArea);
											}
										});
									}
								});
						    }else{
						    	drawPage(mPatchBmh.getBm(),mPoint.x, mPoint.y, patchArea.left, patchArea.top,
						    	patchArea.width(),
						    	patchArea.height());
						    	addHqFinish(mPoint, patchArea);
						    }
						}
					}else{
						addHqFinish(mPoint, patchArea);
					}
				} else {
					// The area is unchanged, so the patch is shown again without re-rendering.
					addHqFinish(patchViewSize, patchArea);
				}
			}
		}
	} 
	
	 /**
	  * Records the patch, shows it and hides the full-page and background layers. It returns early
	  * after close() has nulled the views, which covers renders that finish after closing.
	  */
	 private void addHqFinish(Point patchViewSize, Rect patchArea){
		 if(mPatch==null || contentBgImageView==null){
			 return;
		 }
		 if(isFormPage()){
			 int left=patchArea.left;
			 int top=patchArea.top;
			 // The form is drawn at its own scroll offset plus the patch top, at the current
			 // scale.
			 formDraw.draw(left, formDraw.getTop()+top, getScale());
		 }
		mPatchViewSize = patchViewSize;
		mPatchArea = patchArea;
		mPatch.setVisibility(View.VISIBLE);
		mEntire.setVisibility(View.GONE);
		if(isFormPage()){
			// On form pages the patch is stretched down to the form's content height, not just the
			// parent height.
			mPatchArea.bottom=formDraw.getContentHeight()+mPatchArea.top;
			mPatch.setImageBitmap(formDraw.getBitmap());
		}else{
			// A recycled bitmap is never assigned, because Android throws when asked to draw a
			// recycled bitmap.
			if(mPatchBmh.getBm()!=null && !mPatchBmh.getBm().isRecycled()){
			    mPatch.setImageBitmap(mPatchBmh.getBm());
			}else{
				System.out.println("以及回收了----------");
			}
		}
		contentBgImageView.setVisibility(View.GONE);
		mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right,mPatchArea.bottom);
		invalidate();
	 }
	 
	/**
	 * Rendering hook that returns null here. setPage asks for the whole page at one third of its
	 * size; addHq asks for the visible rectangle of a page of size sizeX by sizeY.
	 */
	protected Bitmap drawPage(Bitmap bitmap,int sizeX, int sizeY, int patchX,int patchY, int patchWidth, int patchHeight){
		return null;
	}
	
	protected Bitmap updatePage(BitmapHolder bimtmapHolder,int sizeX, int sizeY, int patchX,int patchY, int patchWidth, int patchHeight){
		return null;
	}
	 
	 /**
	  * Shows a centred busy spinner, added only once, until end() removes it.
	  */
	 public void blank(int pageNum) {
		reinit();
		mPageNumber = pageNum;
		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(getContext());
			mBusyIndicator.setIndeterminate(true);
			mBusyIndicator.setBackgroundResource(R.drawable.word_busy);
			addView(mBusyIndicator);
		}
	 }
	
	 /**
	  * While a finger is down, the cheap full-page and background layers replace the patch and
	  * overlays.
	  */
	 public void touchDown(){
		 		mEntire.setVisibility(View.VISIBLE);
				mSearchView.setVisibility(View.GONE);
				historyView.setVisibility(View.GONE);
				contentBgImageView.setVisibility(View.VISIBLE);
		 		mPatch.setVisibility(View.GONE);		
	 }

	 /**
	  * Paints only the newest shape onto the history bitmap instead of redrawing the whole
	  * history.
	  */
	 public void touchUp(){
			if(isFormPage()){
				historyDraw.addLastShape(formDraw.getScaleDraw());
			}else{
		        historyDraw.addLastShape();
			}
			mEntire.setImageBitmap(historyDraw.historyBitmap());
	 }
	 
	 /**
	  * Deselects every shape and builds the moving bitmap. It then clears and rebuilds the current
	  * bitmap, so the full-page layer ends up showing the current state.
	  */
	 public void readyMove(){
		 contentBgImageView.setVisibility(View.VISIBLE);
			if(shapesHistory!=null){
			for (Shape shape : shapesHistory.getShapes()) {
				if (shape.isSelected()) {
					shape.setSelected(false);
				}
			}
			}
			
             historyDraw.cleanBitmap();
			
			historyDraw.initMoving();
			mEntire.setImageBitmap(historyDraw.historyBitmap());
			
			if(mSearchView!=null){
				mSearchView.setVisibility(View.GONE);
			}
			if(historyView!=null){
				historyView.setVisibility(View.GONE);
			}
			mEntire.setVisibility(View.VISIBLE);
			
			historyDraw.cleanBitmap();
			if(isFormPage()){
				historyDraw.initCurrent(formDraw.getScaleDraw());
			}else{
				historyDraw.initCurrent();
			}
			mEntire.setImageBitmap(historyDraw.historyBitmap());
	 }
	 
	 /**
	  * If the moving overlay is up, this defers to endEditMove. Otherwise it deselects all shapes
	  * and restores the drawing and history overlays, which needs shapesHistory to be set.
	  */
	 public void  endMove(boolean flag){
	      if(mMovingSearchView!=null && mMovingSearchView.getVisibility()==View.VISIBLE){
             endEditMove();
	      }else{
	    	    if(mSearchView!=null && historyView!=null && mEntire!=null){
		 			for (Shape shape:shapesHistory.getShapes()) {
		 				if (shape.isSelected()) {
		 					shape.setSelected(false);
		 				}
		 			}
					mSearchView.setDrawMode(false);
			 		mSearchView.invalidate();
			 		mSearchView.initSelectShapeSize();
			 		historyView.setVisibility(View.VISIBLE);
			 		historyView.invalidate();
					mEntire.setVisibility(View.GONE);
	    	    }
	      }
	 }
	 
	 /**
	  * Passing update false to addHq makes it re-render the patch in full.
	  */
	 public void endMove(){
		 endMove(true);
		 addHq(false, false);
	 }
	 /**
	  * The moving overlay takes a copy of the selection bounds from the drawing overlay, or an
	  * empty rectangle when that overlay is missing.
	  */
	 public void readyEditMove(){
		 RectF rect=new RectF(0, 0, 0, 0);
		 if(mSearchView!=null){
			mSearchView.setVisibility(View.GONE);
			rect=new RectF(mSearchView.getSelectShapeSize());
		 }
		 if(historyView!=null){
		    historyView.setVisibility(View.GONE);
		 }
		    if(mMovingSearchView!=null){
		    	mMovingSearchView.setVisibility(View.VISIBLE);
					mMovingSearchView.setSelectShapeSize(rect);
		    }
			historyDraw.cleanBitmap();
			if(isFormPage()){
				historyDraw.initMoving(formDraw.getScaleDraw());
			}else{
				historyDraw.initMoving();
			}
	        mEntire.setImageBitmap(historyDraw.historyBitmap());
			mEntire.setVisibility(View.VISIBLE);
	 }
	 
	 /**
	  * Reverses readyEditMove. The moving bitmap is rebuilt into the full-page layer while that
	  * layer stays hidden.
	  */
	 public void endEditMove(){
		 for (Shape shape : shapesHistory.getShapes()) {
				if (shape.isSelected()) {
					shape.setSelected(false);
				}
			}
			 mSearchView.setDrawMode(false);
			 mSearchView.initSelectShapeSize();
			 mSearchView.invalidate();
			 mSearchView.setVisibility(View.VISIBLE);
			 historyView.setVisibility(View.VISIBLE);
			 historyView.invalidate();
			 mMovingSearchView.setVisibility(View.GONE);
			 mEntire.setVisibility(View.GONE);
			 historyDraw.cleanBitmap();
				if(isFormPage()){
					historyDraw.initMoving(formDraw.getScaleDraw());
				}else{
					historyDraw.initMoving();
				}
		        mEntire.setImageBitmap(historyDraw.historyBitmap());
	 }
	  
	 /**
	  * Example: parent 1080 and source width 540 give mSourceScale 2 and mSize.x 1080; at a zoomed
	  * width of 2160 the scale is 2*2160/1080 = 4.
	  */
	 @Override
	 public float getScale() {
		 if(getWidth()==0){
			 return mSourceScale * screenWidth / mSize.x;
		 }else{
			 return mSourceScale * getWidth() / mSize.x;
		 }
	 }
	 
	 public int getPage() {
		 return mPageNumber;
	 }
	 
	 /**
	  * Reporting opacity lets the framework skip drawing whatever lies behind this view.
	  */
	 @Override
	 public boolean isOpaque() {
		 return true;
	 }
	 
	 /**
	  * Counts page numbers up to and including the form page count as form pages, and only on
	  * true-form documents.
	  */
	 @Override
	 public boolean isFormPage(){
		 return ToolBox.getInstance().isTrueFormFlag() && mPageNumber<=ToolBox.getInstance().getTrueFormPages();
	 }
	 
	 /**
	  * On form pages the full-page and background layers are moved up by the form's top and sized
	  * to its full scaled height. Example: top 200, height 1000 and scale 1.5 lay them out from
	  * -200 to 1300, and the full-page layer is never shorter than the view.
	  */
	 @Override 
	 protected void onLayout(boolean changed, int l, int t, int r, int b) {
		 int width = r - l;
		 int height = b - t;
		 int offSet=0;
		 int mHeight=height;
		 if(isFormPage() && formDraw!=null){
			 offSet=-formDraw.getTop();
			 mHeight=(int) (formDraw.getRealTotalHeight()*getScale());
		 }
		 if(mEntire!=null){
	    if(mHeight>height){
		 	mEntire.layout(0, offSet, width, mHeight+offSet);
		 }else{
			mEntire.layout(0, offSet, width, height+offSet);   
		 }
		 }
		 if(contentBgImageView!=null){
			 contentBgImageView.layout(0,offSet,width,mHeight+offSet); 
		 }
	if (mBusyIndicator != null) {
		 	int bWidth = mBusyIndicator.getMeasuredWidth();
			int bHeight = mBusyIndicator.getMeasuredHeight();
			mBusyIndicator.layout((width - bWidth) / 2, (height - bHeight) / 2,
							(width + bWidth) / 2, (height + bHeight) / 2);
	}
	// The overlays are only placed here on their first layout, while they still have zero size;
	// after that addHq positions them.
	if(mSearchView!=null){
		if(mSearchView.getWidth()==0 || mSearchView.getHeight()==0){
			mSearchView.layout(0, -paddingTop, width, paddingTop+height);
			mSearchView.setFrame(width, MyApplication.getPaddingTop()*2+height);
		}
	}
	if(historyView!=null){
		if(historyView.getWidth()==0 || historyView.getHeight()==0){
			historyView.layout(0, -paddingTop, width, paddingTop+height);
		}
	}
	if(mMovingSearchView!=null){
		if(mMovingSearchView.getWidth()==0 || mMovingSearchView.getHeight()==0){
			mMovingSearchView.layout(0, -paddingTop, width, paddingTop+height);
			mMovingSearchView.setFrame(width, MyApplication.getPaddingTop()*2+height);
		}
	}
	}

	 /**
	  * Under an EXACTLY spec the size grows to at least mSize; under any other mode it is exactly
	  * mSize.
	  */
	 @Override 
	 protected void onMeasure(int parentWidthSpec, int parentHeightSpec) {
		int w;
		int parentWidthSize=MeasureSpec.getSize(parentWidthSpec);
		if (MeasureSpec.getMode(parentWidthSpec) == MeasureSpec.EXACTLY) {
			if (parentWidthSize < mSize.x)
				parentWidthSize = mSize.x;
			w = parentWidthSize;
		} else {
			w = mSize.x;
		}
		
		int h;
		int parentHeightSize=MeasureSpec.getSize(parentHeightSpec);
		if (MeasureSpec.getMode(parentHeightSpec) == MeasureSpec.EXACTLY) {
			if (parentHeightSize < mSize.y)
				parentHeightSize = mSize.y;
			h = parentHeightSize;
		} else {
			h = mSize.y;
		}
		// Ensure the child views are the right size
		if (mBusyIndicator != null) {
			// Caps the spinner at half the smaller parent dimension; OR-ing AT_MOST with the size
			// builds the same spec as makeMeasureSpec.
			int size = Math.min(mParentSize.x, mParentSize.y) / 2;
			mBusyIndicator.measure(	View.MeasureSpec.AT_MOST | size,View.MeasureSpec.AT_MOST | size);
		}	
		setMeasuredDimension(w, h);
	 }
	 
	 /**
	  * Returns the background layer's laid-out size, which reflects the form offset and height
	  * used in onLayout.
	  */
	 public float[] currentWidthHeight(){
		return new float[]{contentBgImageView.getWidth(),contentBgImageView.getHeight()};
	  }
	 /**
	  * Only removes the busy spinner; the page bitmaps are kept.
	  */
	 public void releaseResources() {
		reinit();
		if (mBusyIndicator != null) {
			removeView(mBusyIndicator);
			mBusyIndicator = null;
		}
	 }
	 
	 /**
	  * Forgets the patch so the next addHq sees a changed area and redraws it.
	  */
	 public  void removeHq() {	
		 // Stop the drawing of the patch if necessary
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}
		mPatchViewSize = null;
		mPatchArea = null;
		mPatchBmh.drop();
		if (mPatch != null) {
			mPatch.setImageBitmap(null);
		}
	 }
	 
	 public void setPage(int pageNum, PointF size) {
		 // Scales the width against a 1024 reference and keeps the 1024:1448 ratio for the height;
		 // for example size.x 2048 gives scale 2 and height 2896.
		 float scale=size.x/1024.0f;
		 float height=1448*scale;
		 oriHeight=size.y;
		 // Only page 0 sets the app-wide top padding, to half of the extra height; for example
		 // size.y 3000 against 2896 gives 52.
		 if(pageNum==0){
			if(size.y>height){
				 MyApplication.setPaddingTop((int)((size.y-height)/2.0f));
			 }else{
				 MyApplication.setPaddingTop(0);
			 }
			paddingTop=0;
		 }else{
			 paddingTop=0;
		 }
		final int mode=ToolBox.getInstance().getFileObject().getMode();
	
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
		mPageNumber = pageNum;
		// Children are created once and reused across setPage calls. Their add order makes later
		// ones draw on top, until addHq brings the drawing overlay to the front.
		if (contentBgImageView == null) {
			contentBgImageView = new OpaqueImageView(getContext());
			contentBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(contentBgImageView);
		}
		if (mPatch == null) {
			mPatch = new OpaqueImageView(getContext());
			mPatch.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(mPatch);
		}
		if (mEntire == null) {
			mEntire = new OpaqueImageView(getContext());
			mEntire.setScaleType(ImageView.ScaleType.FIT_XY);
			addView(mEntire);
		}
		if(historyView==null){
			historyView=new HistoryDistinctView(getContext());
			historyView.setPageView(this);
			addView(historyView);
			historyView.setVisibility( View.GONE); 
		}
		if (mSearchView == null) {
			mSearchView = new DistinctView(getContext());
			mSearchView.setPageView(this,((AttachListener)mContext).getReadListener());
			addView(mSearchView);
			mSearchView.setVisibility(View.GONE);
		}
		if(mMovingSearchView==null){
			mMovingSearchView=new MovingDistinctView(getContext());
			mMovingSearchView.setPageView(this);
			addView(mMovingSearchView);
			mMovingSearchView.setVisibility(View.GONE);
		}
	
 	   mEntire.setImageBitmap(null);
	   // Example: a parent of 1080 and size.x 2048 give mSourceScale of about 0.527. mSize is then
	   // about (1080, 1527), taken from the ratio height rather than size.y.
	   mSourceScale = mParentSize.x / size.x;
	   mSize = new Point((int) (size.x * mSourceScale),(int) (mSourceScale*height));
	  
	   // Portrait form pages never grow taller than the unscaled page height.
	   if(Configuration.ORIENTATION_PORTRAIT== configuration.orientation && isFormPage()){
          if(mSize.y>oriHeight){
      	   mSize.y=(int) oriHeight;
          }
	    }
	   // The history is built once per page per document and then cached. Modes 9 and 10 read it
	   // from the page file. Other modes parse it from the host's strings, passing the form string
	   // only for non-form pages, and then merge temporary data and stamps.
	   shapesHistory=ToolBox.getInstance().getShapeCache(hashId).get(mPageNumber);
	   if(shapesHistory==null){
		   if(mode==9 || mode==10){
			   shapesHistory=TrueZipUtil.readPageFile(mPageNumber, hashId);
		   }else{
			   if(mContext instanceof AttachListener){
				  if(isFormPage()){
					  shapesHistory=TrueManager.shapeHistoryParser(mContext,((AttachListener)mContext).getTrueString(),"",mPageNumber,hashId,((AttachListener)mContext).getTaskType(),isFormPage());
				  }else{
				      shapesHistory=TrueManager.shapeHistoryParser(mContext,((AttachListener)mContext).getTrueString(),((AttachListener)mContext).getFormString(),mPageNumber,hashId,((AttachListener)mContext).getTaskType(),isFormPage());
				  }
				  TrueManager.readTempData(shapesHistory, mPageNumber,hashId);
			   }
			   if(splitePdf!=null){
				   splitePdf.showStamp(shapesHistory, mPageNumber);
			   }
		   }
		   ToolBox.getInstance().getShapeCache(hashId).put(mPageNumber,shapesHistory); 
	   }
	   int mWidth=mSize.x;
       int mHeight=mSize.y;
       
	   // When the screen is shorter than the page, the background is rendered at screen height
	   // with a width from the ratio; for example 1920 gives about 1357.
	   if(MyApplication.getScreenPointF()!=null && MyApplication.getScreenPointF().y<mSize.y){
		    mHeight= (int)MyApplication.getScreenPointF().y;
   			mWidth=(int) (mHeight*1024.0f/1448.0f);
	   }
	   final int mmHeight=mHeight;
       final int mmWidth=mWidth;
       Bitmap bitmap=null;
       // The first load builds the form shape from the host strings, applies any stored user sort
       // and saves the shape in the history. Later loads reuse that shape and only adapt it to the
       // orientation.
       if(isFormPage()){
    	   formDraw=new TrueFormDraw(getContext(),mSize.x,(int) oriHeight);
    	   if(shapesHistory.getTrueFormShape()==null){
    	      formDraw.setData(mPageNumber, ((AttachListener)mContext).getFormString(),((AttachListener)mContext).getTrueString(),((AttachListener) mContext).getFormDataString());
			  if(ToolBox.getInstance().getShapeCache(hashId).getDataMap().containsKey("addUserSort")){
				  formDraw.sort((String) ToolBox.getInstance().getShapeCache(hashId).getDataMap().get("addUserSort"));
			  }
			  shapesHistory.setTrueFormShape(formDraw.getShape());
			  TrueManager.readTempDataForm(shapesHistory);
    	   }else{
    	      formDraw.setData(shapesHistory.getTrueFormShape());
    	      formDraw.changeOrientation(mSize.x,(int)oriHeight);
    	   }
    	   formDraw.draw(0, 0, getScale());
    	   // The previous form copy is recycled before it is replaced.
    	   if(formBitmap!=null){
    	     formBitmap.recycle();
    	   }
    	   formBitmap=formDraw.getCopyBitmap(mSourceScale);
    	   bitmap=formBitmap;
       }else{
           // With a nonzero pdf mode, the one-third render runs on the executor and end() is
           // posted back to the handler, so this method returns before end() runs. For example,
           // 1357x1920 renders at 452x640.
           if(ToolBox.getInstance().getPdfMode()!=0){
			MyApplication.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
						if (checkCore()) {
		                     if (mPatchBmh.getFirstBM() == null) {
			                   mPatchBmh.setFirstBM(Bitmap.createBitmap(mmWidth/ 3,mmHeight / 3, Bitmap.Config.ARGB_8888));
							}
			              bitmap = drawPage(mPatchBmh.getFirstBM(),mmWidth / 3, mmHeight / 3, 0,0, mmWidth / 3,mmHeight / 3);
						}
					final Bitmap mBtpmap=bitmap; 
						((AttachListener)mContext).getHandler().post(new Runnable(){
							@Override
							public void run() {
							 end(mBtpmap, mmHeight, mode);
							}
                         });
				}
			});
           return;
          }else if (checkCore()){
                    if(mPatchBmh.getFirstBM()==null){
                        mPatchBmh.setFirstBM(Bitmap.createBitmap(mWidth/3, mHeight/3,  Bitmap.Config.ARGB_8888));
                    }
                  bitmap=drawPage(mPatchBmh.getFirstBM(),mWidth / 3, mHeight / 3, 0, 0, mWidth/3,mHeight / 3);
         	 
        	}
        }
        // The bitmap is null when no live core exists; end() then leaves bitmaps[1] unchanged.
        end(bitmap,mHeight,mode);
	 }
	 
	 /**
	  * Hands the history to all three overlays and sizes the HistoryDraw. It shows both bitmaps,
	  * removes the spinner and forces a full patch render. Nothing happens after close() has
	  * cleared the drawing overlay.
	  */
	 private void end(Bitmap bitmap,int mHeight,int mode){
		   if(bitmap!=null){
			    bitmaps[1]=bitmap;
		   }
	 		if(mSearchView!=null){ 
	 			mSearchView.setShapesHistory(shapesHistory);
	            mSearchView.setDrawMode(false);
	 			
	 			historyView.setShapesHistory(shapesHistory);
	 			mMovingSearchView.setShapesHistory(shapesHistory);
	            
	 			ToolBox.getInstance().setSize(mSize);
	            int x,y;
	            // Form pages get a HistoryDraw three times the scaled form size, with the height
	            // at least mHeight; for example 400x600 with mHeight 700 becomes 1200x2100.
	            if(isFormPage()){
	            	float [] widthHeight=formDraw.getScaleWidthHeight();
            		x=(int)widthHeight[0]; 
	            	y=(int)widthHeight[1]; 
	            	if(y<mHeight){
            			y=mHeight;
            		}
	            	x*=3;
	            	y*=3;
	            }else{
	            	x=mSize.x;  
	   	            y=mSize.y;
	            }
	            
	           
				// An existing HistoryDraw of the same size is reused; otherwise it is destroyed
				// and recreated.
				if(historyDraw==null){
					historyDraw=new HistoryDraw(x, y, shapesHistory);
				}else{
					if(historyDraw.getWidth()==x && historyDraw.getHeight()==y){
						historyDraw.setShapesHistory(shapesHistory);
					}else{
						historyDraw.destory();
						historyDraw=new HistoryDraw(x, y, shapesHistory);
					}
				}
				
				if(isFormPage()){
					historyDraw.init(formDraw.getScaleDraw());
				}else{
					historyDraw.init();
				}
				bitmaps[0]=historyDraw.historyBitmap();
				// The pad background is only set in mode 9.
				if(mode!=2 && mode!=6 && mode==9){
					setBackgroundResource(R.drawable.word_pad_bg);
				}
				
				mEntire.setImageBitmap(bitmaps[0]);
				mEntire.setVisibility(View.VISIBLE);
				contentBgImageView.setImageBitmap(bitmaps[1]);
				
				removeView(mBusyIndicator);
				mBusyIndicator = null;
				if(mContext instanceof AttachListener){
				     ((AttachListener)mContext).addInitMoveImage();
				}
				addHq(false,false);
				requestLayout();// 刷新整个page view，使子view层层刷新
	 		}
	 }
	
	 public Bitmap[] backgroundBitmap() {
		return bitmaps;
	 }
	 
	 public ShapesHistory currentShapes() {
		return shapesHistory;
	 }
	 
	 public DistinctView getDrawView() {
	    return mSearchView;
	 }
	 
	 public void refreshAll() {
	    refershShapes();
	 }
	 
   	public void refreshItem(NativeComponent nativeComponent) {
   			historyDraw.refreshItem(nativeComponent);
	 }

	 public MovingDistinctView getMovingDrawView() {
	     return mMovingSearchView;
     }
	 
     /**
      * Only detaches the bitmap from the view; the bitmap itself is not recycled.
      */
     public void recycleBitmap1(ImageView imgView){
    	 if(imgView!=null){
    		imgView.setImageBitmap(null); 
    	 }
     }
     
     /**
      * Recycles the view's bitmap and then detaches it; this assumes the drawable is a
      * BitmapDrawable.
      */
     private void recycleBitmap(ImageView imgView){
    	    if(imgView!=null){
    	    	BitmapDrawable bmpDraw = (BitmapDrawable) imgView.getDrawable();
    	    	if(bmpDraw!=null){
	    			Bitmap bmp =bmpDraw.getBitmap();
	    			if (bmp != null && !bmp.isRecycled()) {
	    				bmp.recycle();
	    			}
	    			imgView.setImageBitmap(null);
	    			bmpDraw.setCallback(null);
    	    	}
    	    }
     }
     
     /**
      * Releases the renderers, bitmaps and children. After this, addHq, addHqFinish and end return
      * early because the views they check are null.
      */
     public void close(){
			if(historyDraw!=null)historyDraw.destory();
     		mPatchBmh.close();
    		if(historyView!=null){
			   historyView.close();
			   historyView=null;
	     	}
	     	if(mSearchView!=null){
	    	   mSearchView.close();
	     	}
	     	if(formBitmap!=null){
	     		formBitmap.recycle();
	     	}
	     	for (Bitmap bitmap : bitmaps) {
	     		if(bitmap!=null){
	     			bitmap.recycle(); 
	     		}
			}
	     	
	     	// The page bitmaps are already recycled above; the isRecycled check in recycleBitmap
	     	// skips them.
	     	recycleBitmap(contentBgImageView);
	     	recycleBitmap(mEntire);
	     	recycleBitmap(mPatch);
	     	
	     	if(mMovingSearchView!=null){
	    	    mMovingSearchView.close();
	    	    mMovingSearchView=null;
	     	}
	     	if(formDraw!=null){
	     		formDraw.close();
	     		formDraw=null;
	     	}
	     	mSearchView=null; 
	     	contentBgImageView=null;
	     	mEntire=null;
	     	mPatch=null;
	     	removeAllViews();
     }
     
     @Override
     public void refershUndoRedo(boolean earseFlag) {
    	 if(mContext instanceof CombineListener){
    	    ((CombineListener)mContext).refershUndoRedo(earseFlag);
    	 }
     }
     
     public TrueFormShape.EditRect findEditForm(float x,float y,String tmpSignId,boolean needWrite){
    	 return formDraw==null ? null : formDraw.findEditForm(x, y, tmpSignId, needWrite);
     }
     
     public TrueFormShape.EditRect findEditForm(){
    	 return formDraw==null ? null : formDraw.findSingleEditForm();
     }

     /**
      * Regenerates the form copy only when the form reports a change.
      */
     public void resetFormBg(){
    	 if(isFormPage()){
    		 if(formDraw.isChanged()){
    			 if(formBitmap!=null){
    	     		formBitmap.recycle();
    	     	 }
    			 formBitmap=formDraw.getCopyBitmap(mSourceScale);
    		 }
    	 }
     }

     /**
      * Switches form edit mode and regenerates the background. The shape bitmap is rebuilt only
      * when resetBitmap reports a resize to the scaled form width and a height of at least
      * widthHeight[2]*getHeight()/getScale().
      */
     public void showFormEdit(boolean flag,C.Mode mode){
    	 if(isFormPage()){
    		formDraw.setEdit(flag,mode);
		    if(formBitmap!=null){
    	       formBitmap.recycle();
    	    }
    	    formBitmap=formDraw.getCopyBitmap(mSourceScale); 
    	    bitmaps[1]=formBitmap;
    		if(contentBgImageView!=null){
			  contentBgImageView.setImageBitmap(bitmaps[1]);
    		}
    		float [] widthHeight=formDraw.getScaleWidthHeight();
    		int height= (int)widthHeight[1];
    		float mHeight= widthHeight[2]*getHeight()/getScale();
    		if(height<mHeight){
    			height=(int) mHeight;
    		}
    		if(historyDraw.resetBitmap((int)widthHeight[0], height)){
    			historyDraw.initCurrent(formDraw.getScaleDraw());
    	    	bitmaps[0]=historyDraw.historyBitmap();
    		    mEntire.setImageBitmap(bitmaps[0]);
    		}
    	 }
     }
   
     /**
      * Needs formDraw and the background layer, so it only applies to open form pages.
      */
     public void refershBgBitmap(){
    	 if(bitmaps[1]!=null){
        	 bitmaps[1].recycle();
         }
    	 bitmaps[1]=formDraw.getCopyBitmap(mSourceScale);
			  contentBgImageView.setImageBitmap(bitmaps[1]);
     }
     
     /**
      * On form pages the top includes the form's scroll, so a form top of 200 moves it up by 200.
      */
     public int getMTop(){
    	if(isFormPage()){
    		return -formDraw.getTop()+getTop();
    	}else{
    		return getTop();
    	}
     }
     
     public int getTopDelay(){
    	 if(isFormPage()){
     		return -formDraw.getTop();
     	}else{
     		return 0;
     	}
      }

	/**
	 * Editing and paste window requests are forwarded to the host when it implements
	 * CombineListener and are dropped otherwise.
	 */
	@Override
   	public void showEditWindow(float x, float y, RectF selectedContentRect) {
   		if(mContext instanceof CombineListener){
      	       ((CombineListener)mContext).showEditWindow(x, y, selectedContentRect);
     	}
	}

	@Override
	public void dismissEditWindow() {
		if(mContext instanceof CombineListener){
    		((CombineListener)mContext).dismissEditWindow();
    	}
	}

	@Override
	public void showPasteWindow(float ox,float oy,float x, float y) {
		if(mContext instanceof CombineListener){
    		((CombineListener)mContext).showPasteWindow(ox,oy,x, y);
    	}
	}

	@Override
	public void dismissPasteWindow() {
		if(mContext instanceof CombineListener){
    		((CombineListener)mContext).dismissPasteWindow();
    	}
	}

	/**
	 * True only when the splitter has a model for this page whose core exists and is not
	 * destroyed; every drawPage call depends on it.
	 */
	private boolean checkCore() {
		boolean flag=false;
		if(splitePdf!=null){
			SplitePdf.PdfModel model = splitePdf.findCore(mPageNumber);
			if(model!=null){
				if(model.core!=null){
					if(!model.core.isDestory()){
						flag=true;
					}
				}
			}
		}
		return flag;
	}
	
	
	
	/**
	 * Does nothing on pages without a form renderer.
	 */
	public void removeMedia(SignDrawShape shape,TrueFormShape.EditRect editRect){
		if(formDraw!=null){
			formDraw.removeMedia(shape, editRect);
		}
	}

	@Override
	public void removeCheck(int cmd) {
		if(mContext instanceof CombineListener){
		   ((CombineListener)mContext).removeCheck(cmd);
		}
	}

	/**
	 * Needs an AttachListener context; any other context makes the cast throw.
	 */
	@Override
	public boolean isCurrent() {
		return mPageNumber==((AttachListener)mContext).currentPage();
	}
	
	/**
	 * Needs formDraw, so this is only valid on form pages.
	 */
	public TrueFormShape getTrueFomrShape(){
		return formDraw.getShape();
	}
}
