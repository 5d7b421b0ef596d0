package cn.com.quarelor.ldbook.loader;

import android.widget.ImageView;

/**
 * Shows the static map picture of a location message.
 */
public class MapLoaderPro {

    private static MapLoaderPro instance;

    public static synchronized MapLoaderPro getInstance() {
        if (instance == null) {
            instance = new MapLoaderPro();
        }
        return instance;
    }

    public void displayChatMap(String url, ImageView view) {
        ViewImages.show(view, url);
    }
}
