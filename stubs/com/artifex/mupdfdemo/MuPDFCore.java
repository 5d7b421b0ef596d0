/*
 * A small stand-in for MuPDF's MuPDFCore, written for this project. It hands the work to the
 * platform's android.graphics.pdf.PdfRenderer: it counts pages, measures them in points and
 * renders a patch of a scaled page into the bitmap it is given.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class MuPDFCore {

    private final String file;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int pageCount;
    private boolean destroyed;

    public MuPDFCore(Context context, String filename) throws Exception {
        file = filename;
        try {
            descriptor = ParcelFileDescriptor.open(new File(filename), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException e) {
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

    /** Page size in points. */
    public synchronized PointF getPageSize(int page) {
        if (destroyed || page < 0 || page >= pageCount) {
            return new PointF(0, 0);
        }
        PdfRenderer.Page p = renderer.openPage(page);
        try {
            return new PointF(p.getWidth(), p.getHeight());
        } finally {
            p.close();
        }
    }

    /**
     * Renders the page scaled to pageW x pageH, the patch at (patchX, patchY) of size patchW x
     * patchH going into bm, which must be at least that size.
     */
    public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY,
                                      int patchW, int patchH, Cookie cookie) {
        if (destroyed || page < 0 || page >= pageCount || (cookie != null && cookie.aborted)) {
            return;
        }
        bm.eraseColor(Color.WHITE);
        PdfRenderer.Page p = renderer.openPage(page);
        try {
            Matrix matrix = new Matrix();
            matrix.setScale((float) pageW / p.getWidth(), (float) pageH / p.getHeight());
            matrix.postTranslate(-patchX, -patchY);
            p.render(bm, new android.graphics.Rect(0, 0, Math.min(patchW, bm.getWidth()), Math.min(patchH, bm.getHeight())),
                    matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            p.close();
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
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer = null;
        descriptor = null;
    }
}
