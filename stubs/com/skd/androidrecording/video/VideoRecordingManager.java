/*
 * Small stand-in for the android-recording library (com.skd.androidrecording, in the modified
 * form this app uses), written for this project.
 */
package com.skd.androidrecording.video;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import cn.com.quarelor.ldbook.listener.CameraListener;

/**
 * Shows the camera preview on the view and records it (with sound) into a file.
 */
@SuppressWarnings("deprecation")
public class VideoRecordingManager implements SurfaceHolder.Callback {

    private final VideoRecordingHandler handler;
    private final CameraListener cameraListener;
    private final CameraManager cameraManager = new CameraManager();
    private AdaptiveSurfaceView view;
    private MediaRecorder recorder;
    private Camera.Size previewSize;

    public VideoRecordingManager(AdaptiveSurfaceView view, VideoRecordingHandler handler, CameraListener listener) {
        this.handler = handler;
        this.cameraListener = listener;
        changeSurfaceView(view);
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void changeSurfaceView(AdaptiveSurfaceView newView) {
        if (view != null) {
            view.getHolder().removeCallback(this);
        }
        view = newView;
        view.getHolder().addCallback(this);
    }

    public void setPreviewSize(Camera.Size size) {
        previewSize = size;
        if (size != null) {
            view.setPreviewSize(size.height, size.width);
        }
        startPreview();
    }

    private void startPreview() {
        try {
            cameraManager.setupCameraAndStartPreview(view.getHolder(), previewSize, handler.getDisplayRotation());
        } catch (Exception e) {
            if (cameraListener != null) {
                cameraListener.fail();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            cameraManager.openCamera();
        } catch (Exception e) {
            if (cameraListener != null) {
                cameraListener.fail();
            }
            return;
        }
        if (!handler.onPrepareRecording()) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecording();
        cameraManager.releaseCamera();
    }

    public boolean startRecording(String fileName, Camera.Size size, CameraListener listener) {
        Camera camera = cameraManager.getCamera();
        if (camera == null) {
            return false;
        }
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile profile = CamcorderProfile.get(cameraManager.getCameraId(), CamcorderProfile.QUALITY_LOW);
            recorder.setProfile(profile);
            if (size != null) {
                recorder.setVideoSize(size.width, size.height);
            }
            recorder.setOrientationHint(cameraManager.orientation(handler.getDisplayRotation()));
            recorder.setOutputFile(fileName);
            recorder.setPreviewDisplay(view.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            return true;
        } catch (Exception e) {
            releaseRecorder();
            if (listener != null) {
                listener.fail();
            }
            return false;
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                // nothing was recorded
            }
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            Camera camera = cameraManager.getCamera();
            if (camera != null) {
                try {
                    camera.lock();
                } catch (Exception e) {
                    // camera already released
                }
            }
        }
    }

    public void stopPreview() {
        cameraManager.stopCameraPreview();
    }

    public void dispose() {
        stopRecording();
        cameraManager.releaseCamera();
        if (view != null) {
            view.getHolder().removeCallback(this);
        }
    }
}
