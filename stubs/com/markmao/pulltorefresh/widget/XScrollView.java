/*
 * Small stand-in for the markmao pulltorefresh library's XScrollView, written for this project.
 * It keeps only the members this code base calls.
 */
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * ScrollView around one content view (setView) with pull-to-refresh (drag down at the top past
 * the header) and an optional "load more" footer (tap). Header and footer are plain text rows.
 */
public class XScrollView extends ScrollView {

    private static final int PULL_DISTANCE_DP = 60;

    private final LinearLayout layout;
    private final TextView header;
    private final TextView footer;
    private View contentView;
    private IXScrollViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;
    private String refreshTime;

    public XScrollView(Context context) {
        this(context, null);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        int pad = dp(12);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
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
        layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(layout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** The scrolled content, placed between the refresh header and the load-more footer. */
    public void setView(View view) {
        if (contentView != null) {
            layout.removeView(contentView);
        }
        contentView = view;
        if (view != null) {
            layout.addView(view, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setIXScrollViewListener(IXScrollViewListener l) {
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

    private void startRefresh() {
        if (refreshing || listener == null) {
            return;
        }
        refreshing = true;
        header.setVisibility(View.VISIBLE);
        header.setText(refreshTime == null ? "正在刷新…" : "正在刷新…  上次更新：" + refreshTime);
        listener.onRefresh();
    }

    /**
     * Load-more starts only from a tap on the footer in this stub; the library's XScrollView also
     * starts it when the content is pulled up past the footer.
     */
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
                // The header here only turns visible and changes its text; the content does not
                // move with the finger, whereas the library's header grows with the drag and
                // springs back after the refresh.
                if (pullRefreshEnable && !refreshing && getScrollY() == 0
                        && ev.getRawY() - downY > dp(PULL_DISTANCE_DP) / 2) {
                    header.setVisibility(View.VISIBLE);
                    header.setText(ev.getRawY() - downY > dp(PULL_DISTANCE_DP) ? "松开刷新" : "下拉刷新");
                }
                break;
            default:
                if (downY >= 0 && pullRefreshEnable && !refreshing && getScrollY() == 0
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

    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
