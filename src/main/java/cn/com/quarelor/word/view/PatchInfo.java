package cn.com.quarelor.word.view;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * What a patch render needs: the size the page is drawn at, the visible area to draw, and
 * whether the whole patch must be drawn again.
 */
public class PatchInfo {

    public Point patchViewSize;
    public Rect patchArea;
    public boolean completeRedraw;

    public PatchInfo(Point patchViewSize, Rect patchArea, boolean completeRedraw) {
        this.patchViewSize = patchViewSize;
        this.patchArea = patchArea;
        this.completeRedraw = completeRedraw;
    }
}
