/*
 * Small stand-in for the carlom stikkyheader library, written for this project.
 * It keeps only the members this code base calls.
 */
package it.carlom.stikkyheader.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Keeps a header view on top of a ScrollView: as the content scrolls, the header moves up with it
 * until only minHeightHeader pixels remain visible.
 */
public class StikkyHeaderBuilder {

    private final ScrollView scrollView;
    private View header;
    private int minHeight;

    private StikkyHeaderBuilder(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public static StikkyHeaderBuilder stickTo(ScrollView scrollView) {
        return new StikkyHeaderBuilder(scrollView);
    }

    public StikkyHeaderBuilder setHeader(int headerId, ViewGroup root) {
        header = root.findViewById(headerId);
        return this;
    }

    public StikkyHeaderBuilder setHeader(View header) {
        this.header = header;
        return this;
    }

    public StikkyHeaderBuilder minHeightHeader(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    public StikkyHeaderBuilder build() {
        if (header == null || scrollView == null) {
            return this;
        }
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int max = Math.max(0, header.getHeight() - minHeight);
                header.setTranslationY(-Math.min(scrollView.getScrollY(), max));
            }
        });
        return this;
    }
}
