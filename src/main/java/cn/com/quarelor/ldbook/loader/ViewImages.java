/*
 * Shows an image from a local path or a URL in an ImageView. serverUrl turns a stored relative
 * path into a full URL. show turns an absolute path into a file URI, lets a SimpleDraweeView load
 * it itself, and otherwise decodes a bitmap on the app's executor and applies it on the main
 * thread through MAIN.
 */
package cn.com.quarelor.ldbook.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Puts a local file or a URL into an image view: Fresco views load it themselves, plain views get
 * a bitmap decoded off the main thread (tagged so a recycled row keeps the latest request).
 */
class ViewImages {

    /**
     * Main-thread handler used to apply decoded bitmaps.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Values starting with http, file: or res: pass through unchanged; anything else is prefixed,
     * e.g. "img/a.jpg" becomes base URL + "postdata/img/a.jpg".
     */
    static String serverUrl(String relative) {
        if (relative == null) {
            return null;
        }
        if (relative.startsWith("http") || relative.startsWith("file:") || relative.startsWith("res:")) {
            return relative;
        }
        return MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + relative;
    }

    static void show(final ImageView view, final String pathOrUrl) {
        if (view == null || pathOrUrl == null || pathOrUrl.isEmpty()) {
            return;
        }
        final String uri = pathOrUrl.startsWith("/") ? Uri.fromFile(new File(pathOrUrl)).toString() : pathOrUrl;
        if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).setImageURI(Uri.parse(uri));
            return;
        }
        // The tag, keyed by the view's id, records the latest request. The check before
        // setImageBitmap drops an older result that arrives after the view was given a newer URI.
        view.setTag(view.getId(), uri);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(view.getTag(view.getId()))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String uri) {
        try {
            if (uri.startsWith("file://")) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // A sample size of 2 decodes local files at half width and half height, a quarter
                // of the pixels.
                o.inSampleSize = 2;
                return BitmapFactory.decodeFile(Uri.parse(uri).getPath(), o);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try {
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lets other classes in the package run work on the main thread.
     */
    static void post(Runnable r) {
        MAIN.post(r);
    }
}
