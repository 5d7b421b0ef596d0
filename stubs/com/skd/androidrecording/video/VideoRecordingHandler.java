/*
 * Small stand-in for the android-recording library (com.skd.androidrecording, in the modified
 * form this app uses), written for this project.
 */
package com.skd.androidrecording.video;

import android.hardware.Camera;

/**
 * The screen's side of recording: picks sizes once the camera is open, gives the rotation.
 */
@SuppressWarnings("deprecation")
public interface VideoRecordingHandler {
    boolean onPrepareRecording();

    int getDisplayRotation();

    Camera.Size getVideoSize();
}
