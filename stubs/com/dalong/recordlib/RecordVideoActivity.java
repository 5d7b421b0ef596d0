/*
 * Small stand-in for the RecordLib video recorder (com.dalong.recordlib), written for this
 * project: it records with the system camera app.
 */
package com.dalong.recordlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a short video into the file given as "video_path" and returns RESULT_OK with
 * TAKE_VIDEO_PATH (the video) and VIDEO_SCREENSHOT (a JPEG of its first frame).
 */
public class RecordVideoActivity extends Activity {

    public static final String RECORD_VIDEO_PATH = "video_path";
    public static final String TAKE_VIDEO_PATH = "TAKE_VIDEO_PATH";
    public static final String VIDEO_SCREENSHOT = "VIDEO_SCREENSHOT";
    private static final int REQUEST_CAPTURE = 1;

    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra(RECORD_VIDEO_PATH);
        if (videoPath == null) {
            videoPath = new File(getExternalCacheDir(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
        }
        if (savedInstanceState == null) {
            Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            if (capture.resolveActivity(getPackageManager()) == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            startActivityForResult(capture, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            File out = new File(videoPath);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            Uri uri = data.getData();
            java.io.InputStream in = getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                fos.write(buf, 0, n);
            }
            in.close();
            fos.close();
            File shot = new File(out.getParentFile(), out.getName().replace(".mp4", "") + "_shot.jpg");
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(out.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
            if (frame != null) {
                FileOutputStream sfos = new FileOutputStream(shot);
                frame.compress(Bitmap.CompressFormat.JPEG, 85, sfos);
                sfos.close();
            }
            Intent result = new Intent();
            result.putExtra(TAKE_VIDEO_PATH, out.getAbsolutePath());
            result.putExtra(VIDEO_SCREENSHOT, shot.getAbsolutePath());
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
