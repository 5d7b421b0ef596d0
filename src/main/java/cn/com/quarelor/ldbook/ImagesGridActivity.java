package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.quarelor.ldbook.model.ImageItem;
import cn.com.quarelor.ldbook.tools.AndroidImagePicker;
import cn.com.quarelor.ldbook.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery grid of the article editor, set up through AndroidImagePicker (single or multi
 * selection, camera tile). Multi selection returns RESULT_OK with the picks in
 * AndroidImagePicker.getSelectedImages(); single selection returns "photoPath". With extra
 * "isCrop" the single pick is cut to a 16:9 cover, written to the cache directory, and that
 * file is returned as "photoPath".
 */
public class ImagesGridActivity extends Multi9ImageSelectorActivity {

    private boolean isCrop;

    @Override
    protected void readOptions(Intent intent) {
        AndroidImagePicker picker = AndroidImagePicker.getInstance();
        isCrop = intent.getBooleanExtra("isCrop", false);
        mode = isCrop ? MODE_SINGLE : picker.getSelectMode();
        showCamera = picker.isShouldShowCamera();
        maxCount = 9;
    }

    @Override
    protected void deliver(ArrayList<String> paths) {
        AndroidImagePicker picker = AndroidImagePicker.getInstance();
        Intent data = new Intent();
        if (mode == MODE_SINGLE && !paths.isEmpty()) {
            String path = paths.get(paths.size() - 1);
            if (isCrop) {
                String cropped = cropCover(path);
                if (cropped != null) {
                    path = cropped;
                }
            }
            picker.setSelectedImages(null);
            data.putExtra("photoPath", path);
        } else {
            List<ImageItem> items = new ArrayList<ImageItem>();
            for (String p : paths) {
                File f = new File(p);
                items.add(new ImageItem(p, f.getName(), f.lastModified()));
            }
            picker.setSelectedImages(items);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private String cropCover(String path) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            while (opts.outWidth / sample > 1600 || opts.outHeight / sample > 1600) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap src = BitmapFactory.decodeFile(path, opts);
            if (src == null) {
                return null;
            }
            int w = src.getWidth();
            int h = w * 9 / 16;
            if (h > src.getHeight()) {
                h = src.getHeight();
                w = h * 16 / 9;
            }
            Bitmap cover = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            File out = new File(FileUtils.getExternalCacheDirectory(this), "cover_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream os = new FileOutputStream(out);
            cover.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
