/*
 * Small stand-in for the android-recording library (com.skd.androidrecording, in the modified
 * form this app uses), written for this project.
 */
package com.skd.androidrecording.video;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera size choices.
 */
public class CameraHelper {

    /** The largest supported video size not above 720p (preview sizes when none are listed). */
    @SuppressWarnings("deprecation")
    public static Camera.Size getCameraSupportedVideoSizes(Camera camera) {
        if (camera == null) {
            return null;
        }
        Camera.Parameters p = camera.getParameters();
        List<Camera.Size> sizes = p.getSupportedVideoSizes();
        if (sizes == null || sizes.isEmpty()) {
            sizes = p.getSupportedPreviewSizes();
        }
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (s.width * s.height <= 1280 * 720 && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best != null ? best : (sizes.isEmpty() ? null : sizes.get(0));
    }
}
