package cn.com.quarelor.word.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView that tells the framework it covers everything under it, so nothing beneath is
 * drawn.
 */
public class OpaqueImageView extends ImageView {

    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
