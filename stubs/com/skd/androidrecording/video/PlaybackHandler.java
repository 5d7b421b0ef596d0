/*
 * Small stand-in for the android-recording library (com.skd.androidrecording, in the modified
 * form this app uses), written for this project.
 */
package com.skd.androidrecording.video;

public interface PlaybackHandler {
    void onPreparePlayback();

    void onCompletion();
}
