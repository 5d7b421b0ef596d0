package cn.com.quarelor.word.adapter;

import android.content.Context;

import com.artifex.mupdfdemo.MuPDFCore;

import cn.com.quarelor.word.tools.SplitePdf;

/**
 * Page adapter of a reader showing one PDF document (no form pages in front of it).
 */
public class PDFPageAdapter extends MuPDFPageAdapter {

    public PDFPageAdapter(Context context, MuPDFCore core) {
        super(context, single(core));
    }

    private static SplitePdf single(MuPDFCore core) {
        SplitePdf splitePdf = new SplitePdf();
        splitePdf.appendPdf(core, "", "");
        return splitePdf;
    }
}
