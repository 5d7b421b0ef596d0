/*
 * A PageView that renders no page content, because both bitmap hooks return null instead of a
 * bitmap.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

public class ImagePageView extends PageView implements MuPDFView {

	public ImagePageView(Context c, Point size) {
		super(c, size);
	}

	/**
	 * Neither hook uses its size or patch arguments.
	 */
	@Override
	protected Bitmap drawPage(Bitmap bm, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		return null;
	}

	@Override
	protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		return null;
	}
}
