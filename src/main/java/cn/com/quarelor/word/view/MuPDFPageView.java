/*
 * Draws page regions from a PDF split into parts, each with its own MuPDF core and start page.
 * drawPage asks splitePdf for the part holding the current page and renders into the caller's
 * bitmap, using the page index local to that part. The count field decides which pages render at
 * all. It starts at 0, so every page comes out blank until refershCount sets it or
 * setFormFlag(true) raises it.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;

import com.artifex.mupdfdemo.MuPDFCore;

public class MuPDFPageView extends PageView implements MuPDFView {

	/**
	 * Number of pages treated as loaded; a page number at or above it renders blank.
	 */
	private int count;

	public void setFormFlag(boolean flag) {
		// Each true call extends the loaded range by one page; false leaves it unchanged.
		if (flag)
			count++;
	}

	public boolean isFormFlag() {
		return ToolBox.getInstance().isTrueFormFlag();
	}

	public MuPDFPageView(Context c, SplitePdf splitePdf, Point parentSize) {
		super(c, parentSize);
		this.splitePdf = splitePdf;
	}

	public void refershCount(int count) {
		this.count = count;
	}

	@Override
	protected Bitmap drawPage(Bitmap bm, int sizeX, int sizeY, int patchX,
			int patchY, int patchWidth, int patchHeight) {
		int pageNumber = mPageNumber;
		// Pages beyond the loaded count get a blank bitmap
		if (pageNumber > count - 1) {
			bm = Bitmap.createBitmap(patchWidth, patchHeight,
					Bitmap.Config.ARGB_8888);
			return bm;
		}
		SplitePdf.PdfModel pm = splitePdf.findCore(pageNumber);

		float scale = 1.0f;
		// The page index is made local to the part: with startPage 10, view page 12 is page 2 of
		// that core.
		PointF size = pm.core.getPageSize(pageNumber - pm.startPage);
		// Landscape pages are scaled so their width fills screenWidth; e.g. page 800x600,
		// screenWidth 1080 and sizeX 1080 give scale 1.35, sizeY 600 and a drawn height of 810.
		if (size.x > size.y) {
			scale = (float) screenWidth / size.x;
			sizeY = (int) (size.y * ((float) sizeX / screenWidth));
		}
		MuPDFCore.Cookie cookie = pm.core.new Cookie();
		pm.core.drawPage(bm, pageNumber - pm.startPage, sizeX, (int) (sizeY
				* scale), patchX, patchY, patchWidth, patchHeight, cookie);
		cookie.destroy();
		return bm;
	}

	@Override
	protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		Bitmap bm = h.getBm();
		int pageNumber = mPageNumber;
		// Both branches return the holder's bitmap as it is; nothing is redrawn here.
		if (pageNumber > count - 1)
			return bm;
		return bm;
	}

	public SplitePdf getPdf() {
		return splitePdf;
	}

}
