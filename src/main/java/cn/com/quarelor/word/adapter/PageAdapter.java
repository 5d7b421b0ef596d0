package cn.com.quarelor.word.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.view.ImagePageView;

import java.util.List;

/**
 * Blank pages of a note, one per ContentPage; what is written on them comes from the shape cache.
 */
public class PageAdapter extends BaseAdapter {

    private static final PointF PAGE_SIZE = new PointF(1024, 1448);

    private final Context mContext;
    private final List<FileObject.ContentPage> pages;

    public PageAdapter(Context context, List<FileObject.ContentPage> pages) {
        this.mContext = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    public void addItem(FileObject.ContentPage page) {
        pages.add(page);
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImagePageView pageView;
        if (convertView instanceof ImagePageView) {
            pageView = (ImagePageView) convertView;
        } else {
            pageView = new ImagePageView(mContext, new Point(parent.getWidth(), parent.getHeight()));
        }
        pageView.setPage(position, onScreen(PAGE_SIZE, parent));
        return pageView;
    }

    /**
     * The page size scaled to the reader's width. PageView keeps shapes in these screen units
     * (its source scale is the reader width over this width), as TrueManager scales them.
     */
    static PointF onScreen(PointF size, ViewGroup parent) {
        float width = parent.getWidth() > 0 ? parent.getWidth()
                : cn.com.quarelor.word.activity.MyApplication.getDispalyMetrics().widthPixels;
        return new PointF(width, size.y * width / size.x);
    }
}
