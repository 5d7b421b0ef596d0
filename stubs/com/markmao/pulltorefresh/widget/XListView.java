/*
 * Small stand-in for the markmao pulltorefresh library's XListView, written for this project.
 * It keeps only the members this code base calls.
 */
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh (drag down past the top) and load-more (footer tap, or reaching
 * the end when auto load is on). The header and footer are plain text rows.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final int PULL_DISTANCE_DP = 60;

    private IXListViewListener listener;
    private TextView header;
    private TextView footer;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoLoadEnable = false;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;
    private String refreshTime;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int pad = dp(12);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(pad, pad, pad, pad);
        header.setVisibility(View.GONE);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(pad, pad, pad, pad);
        footer.setText("查看更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The header and footer are single TextViews with fixed labels, not the library's own
        // header and footer layouts.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            header.setVisibility(View.GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
        footer.setText("查看更多");
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    /** Kept for the JazzyListView-style calls; rows are shown without a transition. */
    public void setTransitionEffect(int effect) {
    }

    public void removeAnimation() {
        clearAnimation();
    }

    private void startRefresh() {
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        header.setVisibility(View.VISIBLE);
        header.setText(refreshTime == null ? "正在刷新…" : "正在刷新…  上次更新：" + refreshTime);
        listener.onRefresh();
    }

    private void startLoadMore() {
        if (loading || !pullLoadEnable || listener == null) {
            return;
        }
        loading = true;
        footer.setText("正在加载…");
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getRawY();
                }
                // The header here is a text row that appears once the drag passes half the pull
                // distance; the library's header stretches with the drag and shows an arrow and a
                // progress indicator.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && ev.getRawY() - downY > dp(PULL_DISTANCE_DP) / 2) {
                    header.setVisibility(View.VISIBLE);
                    header.setText(ev.getRawY() - downY > dp(PULL_DISTANCE_DP) ? "松开刷新" : "下拉刷新");
                }
                break;
            default:
                if (downY >= 0 && pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && ev.getRawY() - downY > dp(PULL_DISTANCE_DP)) {
                    startRefresh();
                } else if (!refreshing) {
                    header.setVisibility(View.GONE);
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (autoLoadEnable && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
