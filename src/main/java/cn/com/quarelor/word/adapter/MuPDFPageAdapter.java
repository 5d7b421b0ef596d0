package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.view.MuPDFPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of one or more PDFs (SplitePdf) for the reader. With a flexible form the form pages
 * come first (SplitePdf's start page); pages added by the user come after the PDF pages and are
 * blank.
 */
public class MuPDFPageAdapter extends BaseAdapter {

    /** Size, in points, of a page that has no PDF page under it (A4 on the 1024-wide basis). */
    private static final PointF BLANK_SIZE = new PointF(1024, 1448);

    private final Context mContext;
    private final SplitePdf splitePdf;
    private final List<FileObject.ContentPage> addedPages = new ArrayList<FileObject.ContentPage>();
    private final List<MuPDFPageView> views = new ArrayList<MuPDFPageView>();
    private int count;
    private boolean hasForm;

    public MuPDFPageAdapter(Context context, SplitePdf splitePdf) {
        this.mContext = context;
        this.splitePdf = splitePdf;
        this.count = pdfPages();
    }

    /** Pages backed by a PDF (and the form pages before them). */
    private int pdfPages() {
        return splitePdf.getStartPage() + splitePdf.countPage();
    }

    /** The first page is the form page. */
    public void setHasForm() {
        hasForm = true;
        if (splitePdf.getStartPage() == 0) {
            splitePdf.setmStart(1);
        }
        count = Math.max(count, pdfPages());
    }

    /** More PDF pages were appended; count is the new total. */
    public void appendPage(int count) {
        this.count = Math.max(count, pdfPages());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void addItem(FileObject.ContentPage page) {
        addedPages.add(page);
        ToolBox.getInstance().getFileObject().addPage(page);
        count++;
    }

    /** Forgets the page views, so that every page is built again. */
    public void reset() {
        for (MuPDFPageView view : views) {
            view.close();
        }
        views.clear();
        count = Math.max(pdfPages(), count);
        notifyDataSetChanged();
    }

    public void close() {
        for (MuPDFPageView view : views) {
            view.close();
        }
        views.clear();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private PointF pageSize(int position) {
        if (hasForm && position < splitePdf.getStartPage()) {
            return BLANK_SIZE;
        }
        SplitePdf.PdfModel model = splitePdf.findCore(position);
        if (model == null || model.core == null || model.core.isDestory()) {
            return BLANK_SIZE;
        }
        PointF size = model.core.getPageSize(position - model.startPage);
        return size.x > 0 && size.y > 0 ? size : BLANK_SIZE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MuPDFPageView pageView;
        if (convertView instanceof MuPDFPageView) {
            pageView = (MuPDFPageView) convertView;
        } else {
            pageView = new MuPDFPageView(mContext, splitePdf, new Point(parent.getWidth(), parent.getHeight()));
            views.add(pageView);
        }
        pageView.refershCount(pdfPages());
        pageView.setPage(position, PageAdapter.onScreen(pageSize(position), parent));
        return pageView;
    }
}
