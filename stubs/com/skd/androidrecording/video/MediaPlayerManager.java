/*
 * Small stand-in for the android-recording library (com.skd.androidrecording, in the modified
 * form this app uses), written for this project.
 */
package com.skd.androidrecording.video;

import android.media.MediaPlayer;

/**
 * Holds the player of a playback.
 */
public class MediaPlayerManager {

    private MediaPlayer player;

    MediaPlayer getPlayer() {
        return player;
    }

    void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public void stopPlaying() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                // not started
            }
            player.release();
            player = null;
        }
    }
}
