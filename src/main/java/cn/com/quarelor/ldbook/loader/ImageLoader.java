/*
 * Shows the pictures of image and video messages by handing a file path or server URL to
 * `ViewImages.show`. A local file that still exists is preferred. Otherwise the server path is
 * taken from the message text before the first "||", or from the big-image field. When no source
 * is present, the view is left as it is.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;

/**
 * Shows the pictures of already sent messages (merged-forward details, history): image,
 * video screenshot and static map, from the local copy when there is one, else from the server.
 */
public class ImageLoader {

    protected final Context context;
    protected final String folder;
    protected final Handler handler;
    protected final BaseAdapter adapter;

    public ImageLoader(Context context, String folder, Handler handler, BaseAdapter adapter) {
        this.context = context;
        this.folder = folder;
        this.handler = handler;
        this.adapter = adapter;
    }

    /**
     * Despite its name, this only displays the picture. Example: with no local file and msg
     * "t.jpg||b.jpg", it shows the server URL of "t.jpg".
     */
    public void uploadImage(ImageMsgItem item, ImageView view, String tag, int kind) {
        if (!TextUtils.isEmpty(item.getLocalPath()) && new File(item.getLocalPath()).exists()) {
            ViewImages.show(view, item.getLocalPath());
        } else if (!TextUtils.isEmpty(item.getMsg())) {
            ViewImages.show(view, ViewImages.serverUrl(item.getMsg().split("\\|\\|")[0]));
        } else if (!TextUtils.isEmpty(item.getBigImg())) {
            ViewImages.show(view, ViewImages.serverUrl(item.getBigImg()));
        }
    }

    public void uploadVideo(VideoMsgItem item, ImageView view, String tag) {
        // The screenshot path is the part of the message before "||"; a null message gives an
        // empty path, and then nothing is shown.
        String shot = item.getMsg() == null ? "" : item.getMsg().split("\\|\\|")[0];
        // An absolute path that exists on the device is shown directly. Any other non-empty value
        // is treated as a server path.
        if (shot.startsWith("/") && new File(shot).exists()) {
            ViewImages.show(view, shot);
        } else if (!TextUtils.isEmpty(shot)) {
            ViewImages.show(view, ViewImages.serverUrl(shot));
        }
    }

    public void DisplayMapImage(String url, ImageView view) {
        ViewImages.show(view, url);
    }
}
