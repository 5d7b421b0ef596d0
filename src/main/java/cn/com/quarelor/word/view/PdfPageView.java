/*
 * Shows one PDF page as a full-page background image, with a sharper patch image laid over the
 * visible part when zoomed. setPage fits the page into the parent size, renders it synchronously
 * through drawPage into the background image, and creates both child image views. addHq later
 * renders just the visible region on a pool thread and lays the patch over it on the UI thread.
 * removeHq, reinit and a size change in onLayout cancel or discard the patch. setPage must run
 * before onScale or a patch task finishes, since both use the child views it creates.
 */
package cn.com.quarelor.word.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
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
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.LogUtil;

@SuppressLint("NewApi")
public abstract class PdfPageView extends ViewGroup implements ScaleListener {

	private static final String TAG = "PageView";
	protected final Context mContext;
	protected int mPageNumber;
	private Point mParentSize;
	protected Point mSize; // Size of page at minimum zoom
	/**
	 * Factor from page units to fitted pixels, set in setPage; getScale measures zoom relative to
	 * it.
	 */
	protected float mSourceScale;
	protected int screenWidth;

	private BitmapHolder mEntireBmh;
	/**
	 * Shared between the patch task and the UI thread: the task writes its bitmap here and
	 * onPostExecute shows it.
	 */
	private BitmapHolder mPatchBmh;
	/** Patch renders draw one at a time under this lock; the holder's own lock stays free for the UI thread. */
	private final Object mPatchLock = new Object();

	private AsyncTask<Void, Void, Bitmap[]> mDrawEntire;
	private AsyncTask<PatchInfo, Void, PatchInfo> mDrawPatch;
	/**
	 * Last patch region in view coordinates, and the view size it was made for. Both are set only
	 * in onPostExecute and cleared when the view size changes, so addHq compares against what is
	 * on screen.
	 */
	private Rect mPatchArea;
	private Point mPatchViewSize;
	private ImageView contentBgImageView;
	private ProgressBar mBusyIndicator;
	private ImageView mPatch;
	/**
	 * Only index 1 is written here, with the full-page render from setPage; backgroundBitmap hands
	 * out the whole array.
	 */
	private Bitmap[] bitmaps = new Bitmap[3];
	/**
	 * Gap above the fitted page; computed on page 0 and shared with later pages through
	 * MyApplication.
	 */
	private int paddingTop;

	public void cleanDraw() {
	}

	public void refershShapes() {
		invalidate();
	}

	public void init() {
		if (bitmaps[0] != null)
			layout(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
	}

	public void onScale() {
		// Hides the patch during a pinch so an image rendered for the old zoom is not shown
		// stretched; setPage must have created mPatch.
		mPatch.setVisibility(View.GONE);
		contentBgImageView.setVisibility(View.VISIBLE);
	}

	private static final int BACKGROUND_COLOR = 0xffFFFFFF;

	public void refershView(boolean showFlag, boolean bgNeedFlag) {
		System.out.println("refersh...");
	}

	public void addHq(boolean again, boolean drawFlag) {
		Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
		// At the unzoomed size the background image is sharp enough, so no patch task starts.
		if (viewArea.width() == mSize.x && viewArea.height() == mSize.y) {
			// If the viewArea's size matches the unzoomed size, there is no
			// need for an hq patch
			LogUtil.e("PageView","paddingTop:"+paddingTop);
		} else {
			final Point patchViewSize = new Point(viewArea.width(),
					viewArea.height());
			// patchArea starts as the parent's bounds and viewArea is in parent coordinates. E.g.
			// parent 1080x1920 and view (-200,100,2000,3000) intersect to (0,100,1080,1920), and
			// offsetting by (200,-100) gives (200,0,1280,1820) in page pixels.
			final Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);

			// Intersect and test that there is an intersection
			if (!patchArea.intersect(viewArea))
				return;

			// Offset patch area to be relative to the view top left
			patchArea.offset(-viewArea.left, -viewArea.top);

			// Only a repeat request (again true) for the same area and size skips the redraw and
			// reposts the existing bitmap.
			boolean area_unchanged = patchArea.equals(mPatchArea)
					&& patchViewSize.equals(mPatchViewSize);
			// If being asked for the same area as last time and not because of an invalidate.
			final boolean completeRedraw = !(area_unchanged && again);

			// A cancelled AsyncTask never reaches onPostExecute, so an older render cannot lay out
			// over a newer one. Renders draw one at a time under mPatchLock, and one cancelled
			// before it starts draws nothing, so an older render cannot draw over a newer one either.
			if (mDrawPatch != null) {
				// Cancelling before the new task starts means only the newest task can reach
				// onPostExecute.
				mDrawPatch.cancel(true);
				mDrawPatch = null;
			}

			// A patch bitmap is allocated only when the holder has none, sized to this call's
			// patch area.
			if (mPatchBmh.getBm() == null) {
				Bitmap bitmap = Bitmap.createBitmap(patchArea.width(),
						patchArea.height(), Bitmap.Config.ARGB_8888);
				mPatchBmh.setBm(bitmap);
			}
			
			if (completeRedraw) {
				mPatchBmh.drop();
			}
			// doInBackground runs on a pool thread; onPostExecute runs on the UI thread and is the
			// only place the patch view gets a new image.
			mDrawPatch = new AsyncTask<PatchInfo, Void, PatchInfo>() {
				@Override
				protected PatchInfo doInBackground(PatchInfo... v) {
					// When completeRedraw is false, the task redraws nothing and only reposts the
					// existing bitmap. A task cancelled before it takes the lock draws nothing.
					if (v[0].completeRedraw) {
						synchronized (mPatchLock) {
							// Rechecked inside the lock, so a task cancelled while waiting behind
							// an older render draws nothing.
							if (!isCancelled()) {
								mPatchBmh.drop();

								Bitmap bm = drawPage(mPatchBmh.getBm(),
										v[0].patchViewSize.x, v[0].patchViewSize.y,
										v[0].patchArea.left, v[0].patchArea.top,
										v[0].patchArea.width(), v[0].patchArea.height());
								// A null result, as from the base drawPage, leaves the holder's
								// bitmap in place.
								if (bm != null) {
									mPatchBmh.setBm(bm);
								}
							}
						}
					}
					// Returns the request itself so onPostExecute records the area and size this
					// task was given.
					return v[0];
				}

				@Override
				protected void onPostExecute(PatchInfo v) {
					mPatchViewSize = v.patchViewSize;
					mPatchArea = v.patchArea;

					mPatch.setVisibility(View.VISIBLE);
					mPatch.setImageBitmap(mPatchBmh.getBm());
					mPatch.layout(mPatchArea.left, mPatchArea.top,
							mPatchArea.right, mPatchArea.bottom);
					invalidate();
				}
			};

			// The pool executor can run tasks in parallel, which is why renders take mPatchLock.
			mDrawPatch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PatchInfo(
					patchViewSize, patchArea, completeRedraw));
		}
	}

	// to be implemeted
	protected Bitmap drawPage(Bitmap bitmap, int sizeX, int sizeY, int patchX,
			int patchY, int patchWidth, int patchHeight) {
		// The base draws nothing; setPage and the patch task both treat null as keeping the bitmap
		// they already have.
		return null;
	}

	// to be implemeted
	protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		return null;
	}

	public PdfPageView(Context c, Point parentSize) {
		super(c);
		mContext = c;
		mParentSize = parentSize;
		// mSize starts as the parent size and is replaced by the fitted size in setPage.
		mSize = parentSize;
		setBackgroundColor(BACKGROUND_COLOR);
		mEntireBmh = new BitmapHolder();
		mPatchBmh = new BitmapHolder();
		screenWidth = MyApplication.getDispalyMetrics().widthPixels;
	}

	/**
	 * Resets the page to 0, stops a pending patch render and clears both images.
	 */
	private void reinit() {
		// Stop the drawing of the patch if running
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}

		mPageNumber = 0;

		if (mSize == null)
			mSize = mParentSize;

		if (mPatch != null) {
			mPatch.setImageBitmap(null);
			mPatchBmh.drop();
		}

		if (contentBgImageView != null) {
			contentBgImageView.setImageBitmap(null);
		}
	}

	public void blank(int page) {
		reinit();
		mPageNumber = page;

		// The indicator is created once and stays a child until setPage or releaseResources
		// removes it.
		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(mContext);
			mBusyIndicator.setIndeterminate(true);
			mBusyIndicator.setBackgroundResource(R.drawable.word_busy);
			addView(mBusyIndicator);
		}
	}

	public void touchDown() {
	}

	public void touchUp() {
	}

	public void readyMove() {

	}

	public void endMove() {
		// Requests a patch after a move; again is false, so it redraws even if the area is
		// unchanged.
		addHq(false, false);
	}

	public void endMove(boolean fromFormRemoval) {
	}

	public void readyEditMove() {
		new RectF(0.0F, 0.0F, 0.0F, 0.0F);
	}

	public void endEditMove() {

	}

	public float getScale() {
		// E.g. mSourceScale 1.35, fitted width 800 and current width 1600 give 2.7.
		return mSourceScale * getWidth() / mSize.x;
	}

	public int getPage() {
		return mPageNumber;
	}

	public boolean isOpaque() {
		return true;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		if (contentBgImageView != null)
			contentBgImageView.layout(0, 0, w, h);
		if (mPatchViewSize != null) {
			// A patch made for another view size no longer lines up, so it is discarded; otherwise
			// it is laid out again at its stored area.
			if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
				mPatchViewSize = null;
				mPatchArea = null;
				if (mPatch != null)
					mPatch.setImageBitmap(null);
				mPatchBmh.drop();
			} else {
				mPatch.layout(mPatchArea.left, mPatchArea.top,
						mPatchArea.right, mPatchArea.bottom);
			}
		}

		if (mBusyIndicator != null) {
			int bw = mBusyIndicator.getMeasuredWidth();
			int bh = mBusyIndicator.getMeasuredHeight();
			mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2,
					(h + bh) / 2);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pageWidth;
		int pageHeight;

		// An exact size from the parent wins; otherwise the fitted page size in mSize is used.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			pageWidth = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			pageWidth = mSize.x;
		}

		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			pageHeight = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			pageHeight = mSize.y;
		}

		if (mBusyIndicator != null) {
			// Caps the indicator at half the parent's smaller side. OR-ing AT_MOST with the limit
			// forms the measure spec because the limit fits in the size bits.
			int limit = Math.min(mParentSize.x, mParentSize.y) / 2;
			mBusyIndicator.measure(
					MeasureSpec.AT_MOST | limit,
					MeasureSpec.AT_MOST | limit);
		}

		setMeasuredDimension(pageWidth, pageHeight);
	}

	public void releaseResources() {
		reinit();
		if (mBusyIndicator != null) {
			removeView(mBusyIndicator);
			mBusyIndicator = null;
		}
	}

	public void removeHq() {
		// Stop the drawing of the patch if running
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}

		// Clearing the stored area makes the next addHq count as a changed area and redraw.
		mPatchViewSize = null;
		mPatchArea = null;
		if (mPatch != null)
			mPatch.setImageBitmap(null);
		mPatchBmh.drop();
	}

	public void setPage(int page, PointF size) {
		// The height is fixed at a 1024:1448 ratio of the width. A 1024x1600 page gives btmHeight
		// 1448 and, on page 0, paddingTop (1600-1448)/2 = 76.
		float btmScale = size.x / 1024;
		float btmHeight = 1448 * btmScale;
		// 计算每次自适应后应有的高度
		// 计算每次自适应后上规定间谍下空位
		if (page == 0) {
			paddingTop = (int) ((size.y - btmHeight) / 2);
			MyApplication.setPaddingTop(paddingTop);
		} else {
			paddingTop = MyApplication.getPaddingTop();
		}
		// Outside mode 3 the page is fitted with that fixed height instead of its own.
		if (ToolBox.getInstance().getFileObject().getMode() != 3)
			size.y = btmHeight;
		// Cancel pending render task
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}

		mPageNumber = page;
		if (contentBgImageView == null) {
			contentBgImageView = new OpaqueImageView(mContext);
			contentBgImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(contentBgImageView);
		}
		if (mPatch == null) {
			mPatch = new OpaqueImageView(mContext);
			mPatch.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mPatch);
		}
		// 放大比例
		mSourceScale = Math.min((float) mParentSize.x / size.x,
				(float) mParentSize.y / size.y);
		// The height always uses btmHeight, so in mode 3 the page's own height changes only the
		// fit factor.
		mSize = new Point((int) (size.x * mSourceScale),
				(int) ((mSourceScale) * btmHeight));
		mEntireBmh.drop();
		//保存下每次自适应后的宽高
		ToolBox.getInstance().setSize(mSize);
		int width = mSize.x;
		int height = mSize.y;
		// A new full-page bitmap is made on every call and rendered on the calling thread, so
		// setPage blocks until drawPage returns.
		Bitmap mBitmap = Bitmap.createBitmap(mSize.x, mSize.y,
				Bitmap.Config.ARGB_8888);
		Bitmap bmp = drawPage(mBitmap, width, height, 0, 0, width, height);
		// 内容背景图
		if (bmp != null)
			bitmaps[1] = bmp;
		contentBgImageView.setImageBitmap(bitmaps[1]);
		removeView(mBusyIndicator);
		mBusyIndicator = null;

		if (mContext instanceof AttachListener) {
			((AttachListener) mContext).addInitMoveImage();
		}
		// Needed so onMeasure and onLayout pick up the new mSize.
		requestLayout();
	}

	public void showEditWindow(float x, float y, RectF selectedContentRect) {
	}

	public void dismissEditWindow() {
	}

	public void showPasteWindow(float ox, float oy, float x, float y) {
	}

	public void dismissPasteWindow() {
	}

	public boolean isCurrent() {
		return false;
	}

	public Bitmap[] backgroundBitmap() {
		return bitmaps;
	}

	public void refreshAll() {
		refershShapes();
	}

	public void refershUndoRedo(boolean enable) {
		// Forwarded only when the context implements CombineListener; otherwise ignored.
		if (mContext instanceof CombineListener) {
			((CombineListener) mContext).refershUndoRedo(enable);
		}

	}

}
