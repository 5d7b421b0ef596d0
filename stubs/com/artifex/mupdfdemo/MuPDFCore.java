/*
 * A small stand-in for MuPDF's MuPDFCore, written for this project. It hands the work to
 * pdfbox-android (com.tom-roush:pdfbox-android): it counts pages, measures them in points and
 * renders a patch of a scaled page into the bitmap it is given.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;

public class MuPDFCore {

    private final String file;
    private PDDocument document;
    private PDFRenderer renderer;
    private int pageCount;
    private boolean destroyed;

    public MuPDFCore(Context context, String filename) throws Exception {
        file = filename;
        if (!PDFBoxResourceLoader.isReady() && context != null) {
            PDFBoxResourceLoader.init(context);
        }
        try {
            document = PDDocument.load(new File(filename));
            renderer = new PDFRenderer(document);
            pageCount = document.getNumberOfPages();
        } catch (Exception e) {
            close();
            throw new Exception("Cannot open document: " + filename, e);
        }
        if (pageCount <= 0) {
            close();
            throw new Exception("Document has no pages: " + filename);
        }
    }

    public class Cookie {
        private volatile boolean aborted;

        public void abort() {
            aborted = true;
        }

        public void destroy() {
            aborted = true;
        }
    }

    public int countPages() {
        return pageCount;
    }

    /** Page size in points, as the page is shown (a rotation of 90 or 270 swaps the sides). */
    public synchronized PointF getPageSize(int page) {
        if (destroyed || page < 0 || page >= pageCount) {
            return new PointF(0, 0);
        }
        PDPage p = document.getPage(page);
        PDRectangle box = p.getCropBox();
        if (p.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Renders the page scaled to pageW x pageH, the patch at (patchX, patchY) of size patchW x
     * patchH going into bm, which must be at least that size. Like the native library, a bitmap
     * that can no longer be drawn into (recycled by a closing page meanwhile) gets nothing.
     */
    public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY,
                                      int patchW, int patchH, Cookie cookie) {
        if (destroyed || page < 0 || page >= pageCount || (cookie != null && cookie.aborted)
                || pageW <= 0 || pageH <= 0 || bm == null || bm.isRecycled()) {
            return;
        }
        PointF size = getPageSize(page);
        Bitmap whole = null;
        try {
            Canvas canvas = new Canvas(bm);
            canvas.drawColor(Color.WHITE);
            Bitmap rendered = renderer.renderImage(page, Math.max(pageW / size.x, pageH / size.y));
            whole = Bitmap.createScaledBitmap(rendered, pageW, pageH, true);
            if (whole != rendered) {
                rendered.recycle();
            }
            Rect from = new Rect(patchX, patchY, patchX + patchW, patchY + patchH);
            canvas.drawBitmap(whole, from, new Rect(0, 0, patchW, patchH), null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (whole != null) {
                whole.recycle();
            }
        }
    }

    public String getFile() {
        return file;
    }

    public boolean isDestory() {
        return destroyed;
    }

    public synchronized void onDestroy() {
        destroyed = true;
        close();
    }

    private void close() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        document = null;
        renderer = null;
    }
}
