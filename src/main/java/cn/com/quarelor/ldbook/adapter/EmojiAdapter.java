/*
 * Shows one page of built-in smileys as a grid of image cells built in code.
 * EnhancedAdapter.getView calls newView only when no recycled view is offered, then always calls
 * bindView, so each bind resets the cell's image.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.util.DisplayUtil;

/**
 * One page of built-in smileys: each cell shows the smiley's drawable (empty cells stay blank).
 */
public class EmojiAdapter extends EnhancedAdapter<Emoji> {

    protected final int page;

    public EmojiAdapter(Context context, List<Emoji> emojis, int page) {
        super(context);
        this.page = page;
        dataList = emojis != null ? emojis : new ArrayList<Emoji>();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        ImageView image = new ImageView(context);
        // Cells are 40dp tall and fill the column width; the dp value is turned into pixels for
        // the screen.
        int size = DisplayUtil.convertDIP2PX(40);
        image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int pad = DisplayUtil.convertDIP2PX(6);
        image.setPadding(pad, pad, pad, pad);
        return image;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Emoji emoji = getItem(position);
        ImageView image = (ImageView) view;
        // A missing item or a value of 0 clears the drawable, so a recycled cell never keeps an
        // old smiley; any other value is used as a drawable resource id.
        if (emoji == null || emoji.value == 0) {
            image.setImageDrawable(null);
        } else {
            image.setImageResource(emoji.value);
        }
    }
}
