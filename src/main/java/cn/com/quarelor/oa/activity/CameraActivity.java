/*
 * Launches the camera app once and waits for its result. When the result arrives, the bitmap is
 * taken from its "data" extra and written as a full-quality JPEG to RecordUtil.tempPicPath(),
 * creating the folder first if needed. The activity's result tells the caller whether that file
 * was written: RESULT_OK only when a bitmap arrived and compress succeeded.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.com.quarelor.word.util.RecordUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one picture for a web page. The shot is taken by the device camera app; the picture it
 * returns is written as JPEG to RecordUtil.tempPicPath(), where the caller reads it after
 * RESULT_OK. Without a camera app, or when the user backs out, the result is RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the camera request is already out and its result still comes to
        // onActivityResult, so launching again would open a second camera.
        if (savedInstanceState != null) {
            return;
        }
        // No EXTRA_OUTPUT is set, so the camera app returns only a small bitmap in the "data"
        // extra, not a full-size file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        Bitmap bitmap = null;
        // A back-out, an empty intent or a non-bitmap extra all leave bitmap null and end in
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Object picture = data.getExtras().get("data");
            if (picture instanceof Bitmap) {
                bitmap = (Bitmap) picture;
            }
        }
        if (bitmap != null && savePicture(bitmap)) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean savePicture(Bitmap bitmap) {
        File file = new File(RecordUtil.tempPicPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // compress reports failure as false, which also leads to RESULT_CANCELED. The stream
            // is closed in finally either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
