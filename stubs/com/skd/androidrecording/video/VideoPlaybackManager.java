/*
 * Small stand-in for the android-recording library (com.skd.androidrecording, in the modified
 * form this app uses), written for this project.
 */
package com.skd.androidrecording.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * Plays a recorded file on a surface view.
 */
public class VideoPlaybackManager implements SurfaceHolder.Callback {

    private final Context context;
    private final AdaptiveSurfaceView view;
    private final PlaybackHandler handler;
    private final MediaPlayerManager playerManager = new MediaPlayerManager();
    private String pending;
    private boolean surfaceReady;

    public VideoPlaybackManager(Context context, AdaptiveSurfaceView view, PlaybackHandler handler) {
        this.context = context;
        this.view = view;
        this.handler = handler;
        view.getHolder().addCallback(this);
        surfaceReady = view.getHolder().getSurface() != null && view.getHolder().getSurface().isValid();
    }

    public MediaPlayerManager getPlayerManager() {
        return playerManager;
    }

    public void setupPlayback(String fileName) {
        pending = fileName;
        if (surfaceReady) {
            prepare();
        }
    }

    private void prepare() {
        if (pending == null) {
            return;
        }
        playerManager.stopPlaying();
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(pending);
            player.setDisplay(view.getHolder());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.onCompletion();
                }
            });
            player.prepare();
            view.setPreviewSize(player.getVideoHeight(), player.getVideoWidth());
            playerManager.setPlayer(player);
            handler.onPreparePlayback();
        } catch (Exception e) {
            playerManager.stopPlaying();
        }
    }

    public void start() {
        MediaPlayer p = playerManager.getPlayer();
        if (p != null) {
            p.start();
        }
    }

    public void pause() {
        MediaPlayer p = playerManager.getPlayer();
        if (p != null && p.isPlaying()) {
            p.pause();
        }
    }

    public void dispose() {
        playerManager.stopPlaying();
        view.getHolder().removeCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        prepare();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        playerManager.stopPlaying();
    }
}
