/*
 * Shows a single image in a zoomable PhotoView under an action bar whose home button closes the
 * screen. The image comes from the intent: a current extra beginning with two bars takes
 * precedence, otherwise localpath is used when that file exists. In both cases the file is read
 * once for its size only, then decoded again with a sample size chosen for a 960 by 1600 target to
 * limit memory.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.DisplayUtil;

import java.io.File;

import org.apache.cordova.core.PhotoView;

public class ImageViewActivity extends Activity {
    public PhotoView photoView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_image_only);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                // The home action carries no title text, only the back icon and the viewer string
                // from getTitleMsg.
                return null;
            }

            @Override
            public String getTitleMsg() {
                return getResources().getString(R.string.oa_img_viewer);
            }

        });
        photoView = (PhotoView) findViewById(R.id.image);
        String current = getIntent().getStringExtra("current");
        String localpath = getIntent().getStringExtra("localpath");
        // A current extra beginning with two bars is checked first and wins over any localpath.
        if (!TextUtils.isEmpty(current) && current.startsWith("||")) {
            File file = new File("");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;//这里一定要将其设置回false，因为之前我们将其设置成了true
            int w = 960;
            int h = 1600;
            // calculateInSampleSize receives the bounds read above and the 960 by 1600 target; its
            // result is the factor by which the second decode shrinks the image.
            options.inSampleSize = DisplayUtil.calculateInSampleSize(options, w, h);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            photoView.setImageBitmap(bitmap);
        } else if (!TextUtils.isEmpty(localpath)) {
            File file = new File(localpath);
            // A missing file leaves the view empty, and the screen stays open showing only the
            // action bar.
            if (!file.exists())
                return;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds true, decodeFile fills only the size fields of options and
            // returns null, so this bitmap is discarded and the real decode comes after the flag
            // is reset.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;//这里一定要将其设置回false，因为之前我们将其设置成了true
            int w = 960;
            int h = 1600;
            // inSampleSize is a subsampling factor: for example a value of 2 decodes a 1920 by
            // 3200 image as 960 by 1600, a quarter of the pixels.
            options.inSampleSize = DisplayUtil.calculateInSampleSize(options, w, h);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            photoView.setImageBitmap(bitmap);
        }

    }
}
