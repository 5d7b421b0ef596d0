/*
 * Acts as its own scroll listener: onScroll caches the last visible position and the total row
 * count, and when scrolling stops onScrollStateChanged uses that cache to start a load once the
 * final row is reached. A loading flag blocks further requests until onLoadMoreComplete(), and a
 * listener set through setOnScrollListener still gets every scroll event first.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.quarelor.ntrsj.R;

/**
 * A ListView that asks for the next page when it is scrolled to its last row. While a page is
 * loading a footer with a spinner is shown; the owner calls onLoadMoreComplete() when the page
 * has arrived (or failed), which hides the footer and allows the next request.
 */
public class DownLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface DownOnLoadMoreListener {
        void onLoadMore();
    }

    private DownOnLoadMoreListener loadMoreListener;
    /**
     * The caller's listener, kept here because this view itself is registered with ListView; each
     * callback forwards to it before doing its own work.
     */
    private OnScrollListener outerScrollListener;
    private boolean loading;
    private LinearLayout footer;
    /**
     * Cached by onScroll because onScrollStateChanged receives no positions; both values count
     * header and footer rows.
     */
    private int lastVisible;
    private int totalCount;

    public DownLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public DownLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownLoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footer.addView(progress);
        TextView text = new TextView(context);
        text.setText(R.string.load_more_loading);
        text.setPadding(pad, 0, 0, 0);
        footer.addView(text);
        footer.setVisibility(View.GONE);
        // Added during construction, before any adapter can be set, which older Android versions
        // require; the false flag makes the footer not selectable.
        addFooterView(footer, null, false);
        // Calls the superclass directly, because the override below would only store this view as
        // the outer listener.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(DownOnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    /** Ends the loading state started by the last onLoadMore(). */
    public void onLoadMoreComplete() {
        loading = false;
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
        // totalCount always includes the footer, so the first test skips a list whose only rows
        // are footers; with 20 rows plus the footer, totalCount is 21 and loading starts once
        // lastVisible reaches 20.
        if (scrollState == SCROLL_STATE_IDLE && totalCount > getFooterViewsCount()
                && lastVisible >= totalCount - 1) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        lastVisible = firstVisibleItem + visibleItemCount - 1;
        totalCount = totalItemCount;
    }

    private void startLoading() {
        // Drops repeat requests while a page is loading, and any request when no listener is set.
        if (loading || loadMoreListener == null) {
            return;
        }
        loading = true;
        footer.setVisibility(View.VISIBLE);
        // Jumps to the last position, which is the footer, so the spinner is on screen.
        setSelection(getCount() - 1);
        loadMoreListener.onLoadMore();
    }
}
