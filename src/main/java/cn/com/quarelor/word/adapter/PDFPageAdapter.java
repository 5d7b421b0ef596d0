/*
 * Supplies one SinglePDFPageView per page of a single MuPDFCore document. It reuses any recycled
 * page view and sizes each page to the parent's width through PageAdapter.onScreen.
 */
package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.artifex.mupdfdemo.MuPDFCore;

import cn.com.quarelor.word.view.SinglePDFPageView;

/**
 * Page adapter of the plain PDF reader (SimplePDFReaderView): one SinglePDFPageView per page of
 * one document, with no annotation layers.
 */
public class PDFPageAdapter extends BaseAdapter {

    private final Context mContext;
    private final MuPDFCore core;

    public PDFPageAdapter(Context context, MuPDFCore core) {
        this.mContext = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        // Read from the core on each call rather than stored.
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SinglePDFPageView pageView;
        if (convertView instanceof SinglePDFPageView) {
            pageView = (SinglePDFPageView) convertView;
        } else {
            // A new view is sized to the parent's current width and height and shares the one
            // core.
            pageView = new SinglePDFPageView(mContext, core, new Point(parent.getWidth(), parent.getHeight()));
        }
        // Scales the page to the parent's width and keeps its proportions: a 595x842 page in a
        // 1080-wide parent becomes 1080x1528.
        pageView.setPage(position, PageAdapter.onScreen(core.getPageSize(position), parent));
        return pageView;
    }
}
