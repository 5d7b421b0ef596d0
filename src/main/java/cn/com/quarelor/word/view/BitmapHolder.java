package cn.com.quarelor.word.view;

import android.graphics.Bitmap;

/**
 * Holds the patch bitmap of a page view, and the small whole-page ("first") bitmap drawn as its
 * background. drop() forgets the patch without recycling it, close() recycles both.
 */
public class BitmapHolder {

    private Bitmap bm;
    private Bitmap firstBM;

    public BitmapHolder() {
    }

    public synchronized void setBm(Bitmap bitmap) {
        bm = bitmap;
    }

    public synchronized Bitmap getBm() {
        return bm;
    }

    public synchronized void drop() {
        if (bm != null && !bm.isRecycled()) {
            bm.eraseColor(0);
        }
    }

    public synchronized Bitmap getFirstBM() {
        return firstBM;
    }

    public synchronized void setFirstBM(Bitmap firstBM) {
        this.firstBM = firstBM;
    }

    public synchronized void close() {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
        bm = null;
        if (firstBM != null && !firstBM.isRecycled()) {
            firstBM.recycle();
        }
        firstBM = null;
    }
}
