/*
 * Renders a page and its recorded shapes into an offscreen bitmap on the app executor, then hands
 * it to the UI thread through the given handler; onDraw only draws that bitmap. release bumps
 * mGeneration, so a render still running when the view is released recycles its bitmap instead of
 * showing it.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.workflow.ProcessShape;

import com.artifex.mupdfdemo.MuPDFCore;

import java.util.List;

public class PdfSingleView extends View {

	private SplitePdf.PdfModel pdfModel;
	private int page;
	private int width;
	private int height;
	private ShapesHistory history;
	Bitmap mBitmap;
	/**
	 * Incremented by release; each render keeps the value it had at its init call.
	 */
	private int mGeneration;
	private Handler handler;
	RectF rect;

	public PdfSingleView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		rect = new RectF();
	}

	public void init(SplitePdf.PdfModel pdf, int page, int width, int height,
			final ShapesHistory history) {
		this.pdfModel = pdf;
		this.page = page;
		this.width = width;
		this.height = height;
		this.history = history;
		final int generation = mGeneration;

		MyApplication.getExecutor().execute(new Runnable() {
			public void run() {
				// The size is read from the fields when the task runs, so setWidth or setHeight
				// between init and then changes the bitmap.
				final Bitmap bitmap = Bitmap.createBitmap(PdfSingleView.this.width,
						PdfSingleView.this.height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas();

				canvas.setBitmap(bitmap);

				// 在非ui线程中绘制页面及图形
				int sizeX = PdfSingleView.this.width;
				int sizeY = PdfSingleView.this.height;
				PointF size = pdfModel.core.getPageSize(PdfSingleView.this.page
						- pdfModel.startPage);
				float scale = 1.0f;
				// Landscape pages are fitted to the width: an 842x595 page at width 1080 gives
				// scale about 1.283 and a drawn height of about 763. The shapes below reuse this
				// scale.
				if (size.x > size.y) {
					scale = (float) PdfSingleView.this.width / size.x;
					sizeY = (int) (size.y * ((float) sizeX / PdfSingleView.this.width));
				}

				MuPDFCore.Cookie cookie = pdfModel.core.new Cookie();
				pdfModel.core.drawPage(bitmap, PdfSingleView.this.page
						- pdfModel.startPage, PdfSingleView.this.width,
						(int) (sizeY * scale), 0, 0, PdfSingleView.this.width,
						PdfSingleView.this.height, cookie);
				cookie.destroy();

				List<ProcessShape> pss = PdfSingleView.this.history.getProcesses();
				for (ProcessShape ps : pss) {
					for (Shape shape : ps.getDatas()) {
						shape.draw(canvas, scale, rect);
					}
				}

				handler.post(new Runnable() {
					public void run() {
						// A release since init makes this bitmap stale, so it is recycled rather
						// than shown.
						if (generation != mGeneration) {
							bitmap.recycle();
							return;
						}
						mBitmap = bitmap;
						invalidate();
					}
				});
			}
		});
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null)
			canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	/**
	 * 释放内存
	 */
	public void release() {
		mGeneration++;
		try {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		} catch (Exception e) {

		}
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
