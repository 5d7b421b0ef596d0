/*
 * Shows an animated GIF named by the "img" intent extra. If the extra is the path of an existing
 * local file, it is decoded at once with GifDrawable. Otherwise it is treated as a server-side
 * name: a background task downloads it into a cache folder named by the "pid" extra, reusing a
 * cached copy when present, while a loading dialog is shown. Any decode failure shows a toast and
 * closes the activity.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;

public class GifViewActivity extends BaseActivity implements ConfigureTitleBar {
    private ImageView gifView;
    private Dialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_view);
        gifView = (ImageView) findViewById(R.id.view);
        String imgName = getIntent().getStringExtra("img");
        File file = new File(imgName);
        if (file.exists()) {
            try {
                GifDrawable gifFromStream = new GifDrawable(file);
                gifView.setImageDrawable(gifFromStream);
            } catch (IOException e) {
                Toast.makeText(GifViewActivity.this, getResources().getString(R.string.tpwfdk),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // The dialog stays up until onPostExecute dismisses it, on both the success and the
            // failure path.
            mLoadDialog = new TwDialogBuilder(GifViewActivity.this).setRotate()
                    .setTitle(R.string.attention).setMessage(getResources().getString(R.string.image_loading))
                    .create();
            mLoadDialog.show();
            ExpandAsyncTask<Object, Void, File> loadTask = new ExpandAsyncTask<Object, Void, File>() {
                @Override
                protected File doInBackground(Object... params) {
                    String imgName = getIntent().getStringExtra("img");
                    String userid = getIntent().getStringExtra("pid");
                    File cacheDir = FileUtil.getBasePath();
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }

                    // Cache layout is base path, then pid, then img with every '/' removed; for
                    // example, img "a/b.gif" with pid "42" becomes
                    // FileUtil.getBasePath()/42/ab.gif.
                    cacheDir = new File(cacheDir, userid);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    File file = new File(cacheDir, imgName.replace("/", ""));
                    // A cached file is reused without any network access.
                    if (!file.exists()) {
                        HttpURLConnection conn = null;
                        InputStream is = null;
                        OutputStream os = null;
                        try {
                            // The download URL is the first file base URL plus "postdata/" plus
                            // the raw img value. Connect and read timeouts are 30 seconds each,
                            // and redirects are followed.
                            URL imageUrl = new URL(String.format(MyApp.getInstance().getFileBaseUrl(0) +
                                    "postdata/%s", getIntent().getStringExtra("img")));
                            conn = (HttpURLConnection) imageUrl.openConnection();
                            conn.setConnectTimeout(30000);
                            conn.setReadTimeout(30000);
                            conn.setInstanceFollowRedirects(true);
                            is = conn.getInputStream();
                            os = new FileOutputStream(file);
                            FileUtil.copyStreamOrThrow(is, os);
                            os.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                            // The stream is closed before the file is deleted, so a partial
                            // download is not left in the cache.
                            FileUtil.closeQuietly(os);
                            file.delete();
                        } finally {
                            FileUtil.closeQuietly(is);
                            FileUtil.closeQuietly(os);
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                    // The file is returned whether or not the download succeeded; a missing file
                    // makes GifDrawable throw in onPostExecute, which leads to the toast and
                    // finish.
                    return file;
                }

                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    try {
                        mLoadDialog.dismiss();
                        GifDrawable gifFromStream = new GifDrawable(file);
                        gifView.setImageDrawable(gifFromStream);
                    } catch (Exception e) {
                        Toast.makeText(GifViewActivity.this, getResources().getString(R.string.tpwfdk),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            };
            loadTask.executeExpand();
        }
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return getResources().getString(R.string.tpll);
    }

    @Override
    public BarItem getRight() {
        return null;
    }
}
