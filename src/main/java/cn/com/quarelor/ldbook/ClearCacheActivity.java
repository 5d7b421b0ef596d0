package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import cn.com.quarelor.ldbook.util.TitledScreen;

/**
 * "清除缓存": shows the size of the app's cache directories (internal, external, image cache)
 * and empties them on request.
 */
public class ClearCacheActivity extends Activity {
    private TextView sizeText;
    private Button clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        sizeText = TitledScreen.text(this, "", 16);
        clearButton = new Button(this);
        clearButton.setText("清除缓存");
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        content.addView(sizeText);
        content.addView(clearButton);
        setContentView(TitledScreen.wrap(this, "清除缓存", content));
        showSize();
    }

    private File[] cacheDirs() {
        File imageCache = null;
        try {
            if (ImageLoader.getInstance().isInited()) {
                imageCache = ImageLoader.getInstance().getDiskCache().getDirectory();
            }
        } catch (Exception e) {
            imageCache = null;
        }
        return new File[]{getCacheDir(), getExternalCacheDir(), imageCache};
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    private static void empty(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                empty(child);
            }
            child.delete();
        }
    }

    private void showSize() {
        long total = 0;
        for (File dir : cacheDirs()) {
            total += size(dir);
        }
        sizeText.setText("缓存大小：" + Formatter.formatFileSize(this, total));
    }

    private void clear() {
        clearButton.setEnabled(false);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (File dir : cacheDirs()) {
                    empty(dir);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (ImageLoader.getInstance().isInited()) {
                        ImageLoader.getInstance().clearMemoryCache();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearButton.setEnabled(true);
                showSize();
                Toast.makeText(ClearCacheActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
