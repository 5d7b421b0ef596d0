/*
 * Reader view that relays gestures and page changes to the page views it shows, through MuPDFView.
 * A pinch calls onScale first and asks for a new patch when it ends. A settled page gets a patch
 * unless the mode is Big or SELECT, and an unsettled page gets removeHq.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.util.C;

public class SimplePDFReaderView extends ReaderView {

	private static final String TAG = "MuPDFReaderView";

	private MovingDistinctView movingDrawView;

	private Context mContext;

	public SimplePDFReaderView(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * This constructor leaves mContext null.
	 */
	public SimplePDFReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void changePage(int page) {
	}

	/**
	 * 当前页面的所有绘制图形
	 */
	public ShapesHistory getCurrentShapes() {
		// The displayed child must implement MuPDFView, or the cast fails.
		MuPDFView mupdfview = (MuPDFView) getDisplayedView();
		return mupdfview.currentShapes();
	}

	protected void onChildSetup(int i, View v) {
	}

	public boolean onScaleBegin(ScaleGestureDetector d) {
		isScale = true;
		MuPDFView mupdfview = (MuPDFView) getDisplayedView();
		mupdfview.onScale();
		return super.onScaleBegin(d);
	}

	public void onScaleEnd(ScaleGestureDetector d) {
		super.onScaleEnd(d);
		MuPDFView mupdfview = (MuPDFView) getDisplayedView();
		mupdfview.addHq(false, false);
	}

	/**
	 * Notify the view that the new page is considered the one to be
	 * displayed; its high-quality patch is rendered now.
	 */
	protected void onSettle(View v) {
		if (mMode == C.Mode.Big || mMode == C.Mode.SELECT)
			return;
		MuPDFView muPdfView = (MuPDFView) v;
		// Only Viewing and FORM_EDIT pass true as the first argument; every other mode reaching
		// here passes false.
		if (mMode == C.Mode.Viewing || mMode == C.Mode.FORM_EDIT)
			muPdfView.addHq(true, false);
		else
			muPdfView.addHq(false, false);
	}

	/**
	 * The page has disappeared; its high-quality patch is removed.
	 */
	protected void onUnsettle(View v) {
		MuPDFView muPdfView = (MuPDFView) v;
		muPdfView.removeHq();
	}

	private int downX, downY, viewTop, viewLeft;
	private float viewScale;
	private int lastTop = 0;
	private float lastScrollX = 0;
	private float lastScrollY = 0;

	private boolean isScale;

	private int tapPageMargin;

	private float[] values;

}
