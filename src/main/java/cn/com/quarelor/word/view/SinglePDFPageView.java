/*
 * Renders one PDF page through MuPDFCore into a caller-supplied bitmap patch, and answers the rest
 * of the MuPDFView contract with fixed defaults (null, 0, false, true or no-ops) because it
 * carries no form, drawing or history layer. drawPage is the only path that reads the document: it
 * checks the page index against the page count, adjusts the target size for landscape pages, and
 * hands the patch to the core. updatePage returns the holder's existing bitmap without redrawing.
 * A second core can be supplied through the four-argument constructor and is kept in mCore2.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.C;

import com.artifex.mupdfdemo.MuPDFCore;

public class SinglePDFPageView extends PdfPageView implements MuPDFView {
    private final MuPDFCore mCore;
    private final MuPDFCore mCore2;

    protected Bitmap drawPage(Bitmap bitmap, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
        PointF pdfSize;
        // Page indexes run from 0 to countPages()-1. A view asked for a page past the end gets a
        // new blank bitmap of exactly the patch size instead of a render.
        if (mPageNumber > mCore.countPages()-1) {
            bitmap = Bitmap.createBitmap(patchWidth, patchHeight, Bitmap.Config.ARGB_4444);
        } else {
            pdfSize = mCore.getPageSize(mPageNumber);
            float scale = 1.0f;
            // Landscape pages are scaled to fit the screen width
            if (pdfSize.x > pdfSize.y) {
                scale = this.screenWidth / pdfSize.x;
                // Worked case: an 800x600 page with screenWidth 1080 and sizeX 1080 gives scale
                // 1.35 and sizeY 600. The height passed to the core below is then 600 × 1.35 =
                // 810.
                sizeY = (int) (pdfSize.y * (((float) sizeX) / this.screenWidth));
            }
            // A new cookie is made for each draw and destroyed right after drawPage returns, so no
            // render state carries over between calls.
            MuPDFCore.Cookie cookie = mCore.new Cookie();
            mCore.drawPage(bitmap, mPageNumber, sizeX, (int) (((float) sizeY) * scale), patchX, patchY, patchWidth, patchHeight, cookie);
            cookie.destroy();
        }
        return bitmap;
    }

    protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
        if (mPageNumber > mCore.countPages()-1) {
            return h.getBm();
        }
        // Both branches return the holder's bitmap unchanged; no redraw happens here.
        return h.getBm();
    }

    public DistinctView getDrawView() {
        return null;
    }

    public MovingDistinctView getMovingDrawView() {
        return null;
    }

    public HistoryDistinctView getHistoryView() {
        return null;
    }

    public TrueFormShape.EditRect findEditForm(float x, float y, String signId, boolean isWriteToWord) {
        return null;
    }

    public TrueFormShape.EditRect findEditForm() {
        return null;
    }


    public int getTotalHeight() {
        return 0;
    }

    public TrueFormShape getTrueFomrShape() {
        return null;
    }

    public Bitmap getBigerBitmap(float left, float top, float scale, int width, int height) {
        return null;
    }

    public int getMTop() {
        return 0;
    }

    public boolean setMoveTop(int moveY) {
        // Always returns true; no movement state is kept.
        return true;
    }

    public SinglePDFPageView(Context context, MuPDFCore core, Point parentSize) {
        super(context, parentSize);
        this.mCore = core;
        this.mCore2 = null;
    }

    public SinglePDFPageView(Context context, MuPDFCore core, MuPDFCore core2, Point parentSize) {
        super(context, parentSize);
        this.mCore = core;
        this.mCore2 = core2;
    }

    public void refreshItem(NativeComponent component) {
    }

    public void showFormEdit(boolean showFlag, C.Mode currentMode) {
    }

    public void resetFormBg() {
    }

    public void removeCheck(int page) {
    }

    public void removeMedia(SignDrawShape signShape, TrueFormShape.EditRect editRect) {
    }

    public boolean isFormPage() {
        return false;
    }

    public ShapesHistory currentShapes() {
        return null;
    }
}
