/*
 * Small stand-in for the android-recording library (com.skd.androidrecording, in the modified
 * form this app uses), written for this project.
 */
package com.skd.androidrecording.video;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Opens the back or front camera and runs its preview on a surface.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private boolean previewing;

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean hasMultipleCameras() {
        return Camera.getNumberOfCameras() > 1;
    }

    public void openCamera() {
        if (camera == null) {
            camera = Camera.open(cameraId);
        }
    }

    public void switchCamera() {
        releaseCamera();
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void setupCameraAndStartPreview(SurfaceHolder holder, Camera.Size size, int displayRotation) throws Exception {
        openCamera();
        stopCameraPreview();
        Camera.Parameters p = camera.getParameters();
        if (size != null) {
            p.setPreviewSize(size.width, size.height);
        }
        camera.setParameters(p);
        camera.setDisplayOrientation(orientation(displayRotation));
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        previewing = true;
    }

    public int orientation(int displayRotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public void stopCameraPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            stopCameraPreview();
            camera.release();
            camera = null;
        }
    }
}
