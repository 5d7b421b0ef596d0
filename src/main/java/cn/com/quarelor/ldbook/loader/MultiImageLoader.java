package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

/**
 * The image loader of the notice-list screen (same behaviour as the chat one).
 */
public class MultiImageLoader extends ImageLoader {

    public MultiImageLoader(Context context, String folder, Handler handler, BaseAdapter adapter) {
        super(context, folder, handler, adapter);
    }
}
