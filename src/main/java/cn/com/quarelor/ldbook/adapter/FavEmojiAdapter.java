/*
 * Fills one grid page of favourite stickers with Fresco drawee views built in code.
 * EnhancedAdapter.getView reuses cells, and bindView sets the image source anew each time,
 * choosing it from the item's value.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.util.DisplayUtil;

/**
 * One page of favourite stickers: the "add" cell shows its drawable, stickers their thumbnail
 * (or the picture itself).
 */
public class FavEmojiAdapter extends EnhancedAdapter<Emoji> {

    protected final int page;

    public FavEmojiAdapter(Context context, List<Emoji> emojis, int page) {
        super(context);
        this.page = page;
        dataList = emojis != null ? emojis : new ArrayList<Emoji>();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        SimpleDraweeView image = new SimpleDraweeView(context);
        int size = DisplayUtil.convertDIP2PX(64);
        image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        int pad = DisplayUtil.convertDIP2PX(6);
        image.setPadding(pad, pad, pad, pad);
        return image;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Emoji emoji = getItem(position);
        SimpleDraweeView image = (SimpleDraweeView) view;
        // A null item or value 0 clears the image URI, so a reused cell shows nothing.
        if (emoji == null || emoji.value == 0) {
            image.setImageURI((Uri) null);
        } else if (emoji.value == 2) {
            // Value 2 is a sticker file: the thumbnail is used when its path is non-empty and the
            // file exists, else value2. For example, an empty thumbPath falls back to value2, and
            // a null path clears the image.
            String path = !TextUtils.isEmpty(emoji.thumbPath) && new File(emoji.thumbPath).exists()
                    ? emoji.thumbPath : emoji.value2;
            image.setImageURI(path == null ? null : Uri.fromFile(new File(path)));
        } else {
            image.setImageURI(Uri.parse("res:///" + emoji.value));
        }
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
