/*
 * Plays two kinds of sound through one shared instance: the bell for a new message and
 * voice-message files. Each kind has its own MediaPlayer field; a player is created for each play
 * and released when it completes, is stopped or fails, so the field is null whenever nothing of
 * that kind is playing. The public play and stop methods are synchronized on the instance, and the
 * bell's completion listener takes the same lock, so callbacks and calls from other threads do not
 * race on these fields. The audio switch is read from preferences on first use and then cached.
 */
package cn.com.quarelor.ldbook.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;

/**
 * Plays the new-message bell (the raw resource chosen in MyApp.getBellID()). The bell is silent
 * when the "audio" switch of LOGIN_PREFERENCE is off or the phone is in silent/vibrate mode.
 */
public class MediaPlayService {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MediaPlayService instance;

    private MediaPlayer bellPlayer;
    /**
     * A Boolean rather than a boolean, so that null means the preference has not been read yet.
     */
    private Boolean audioChecked;

    public static synchronized MediaPlayService getInstance() {
        if (instance == null) {
            instance = new MediaPlayService();
        }
        return instance;
    }

    /**
     * Only the in-memory value changes here; the preference itself is not written.
     */
    public void setAudioCheckedFlag(boolean checked) {
        audioChecked = checked;
    }

    public boolean isAudioChecked() {
        // On the first call the switch is read from LOGIN_PREFERENCE "audio", which defaults to
        // true when the key is absent.
        if (audioChecked == null) {
            Context context = MyApp.getContext();
            if (context == null) {
                // Without a context the bell is allowed, but nothing is cached, so a later call
                // can still read the real preference.
                return true;
            }
            SharedPreferences loginshare = context.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            audioChecked = loginshare.getBoolean("audio", true);
        }
        return audioChecked;
    }

    public synchronized void playMsg() {
        Context context = MyApp.getContext();
        if (context == null || !isAudioChecked()) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate modes suppress the bell; if no AudioManager is available, the bell
        // plays anyway.
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        // A bell that is still ringing is not restarted, so a burst of messages gives a single
        // ring.
        if (bellPlayer != null && bellPlayer.isPlaying()) {
            return;
        }
        releaseBell();
        try {
            // MediaPlayer.create prepares the resource synchronously and returns null when it
            // cannot, which is handled just below.
            bellPlayer = MediaPlayer.create(context, MyApp.getInstance().getBellID());
            if (bellPlayer == null) {
                return;
            }
            bellPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (MediaPlayService.this) {
                        // Only the current player is released, so a late callback from an older
                        // player cannot free a newer one.
                        if (mp == bellPlayer) {
                            releaseBell();
                        }
                    }
                }
            });
            bellPlayer.start();
        } catch (Exception e) {
            Logger.e("playMsg: " + e.getMessage());
            // Releasing on failure leaves the field null, so the next playMsg starts from a clean
            // state.
            releaseBell();
        }
    }

    public synchronized void stopPlay() {
        if (bellPlayer != null) {
            try {
                // stop is called only while playing; isPlaying can throw IllegalStateException on
                // a player in an error state, and the player is released either way.
                if (bellPlayer.isPlaying()) {
                    bellPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Logger.e("stopPlay: " + e.getMessage());
            }
            releaseBell();
        }
    }

    /**
     * Called only from methods that already hold the instance lock.
     */
    private void releaseBell() {
        if (bellPlayer != null) {
            bellPlayer.release();
            bellPlayer = null;
        }
    }

    private MediaPlayer voicePlayer;
    /**
     * The animation of the voice message now playing; palyRecord compares against it to detect a
     * second tap on the same message.
     */
    private android.graphics.drawable.AnimationDrawable voiceAnim;

    /**
     * Plays a voice message file, animating its icon meanwhile; a second tap on the playing one,
     * or a tap on another, stops the current playback first.
     */
    public synchronized void palyRecord(final android.widget.ImageView view,
                                        final android.graphics.drawable.AnimationDrawable anim,
                                        final boolean isSend, String path) {
        // This must be computed before stopRecord, which clears voiceAnim. For example, tapping
        // the message that is playing gives same = true; stopRecord stops it and the method
        // returns, so the tap toggles playback off.
        boolean same = anim != null && voiceAnim == anim;
        stopRecord();
        // A null or missing path still stops whatever was playing before.
        if (same || path == null || !new java.io.File(path).exists()) {
            return;
        }
        try {
            voicePlayer = new MediaPlayer();
            voicePlayer.setDataSource(path);
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopRecord();
                }
            });
            voicePlayer.prepare();
            voicePlayer.start();
            // The animation is recorded only after start succeeds, so a failed play leaves no
            // animation to reset.
            voiceAnim = anim;
            if (anim != null) {
                anim.start();
            }
        } catch (Exception e) {
            Logger.e("palyRecord: " + e.getMessage());
            stopRecord();
        }
    }

    public synchronized void stopRecord() {
        if (voicePlayer != null) {
            try {
                voicePlayer.stop();
            } catch (IllegalStateException e) {
                Logger.e("stopRecord: " + e.getMessage());
            }
            voicePlayer.release();
            voicePlayer = null;
        }
        if (voiceAnim != null) {
            voiceAnim.stop();
            // Frame 0 returns the icon to its idle image after the animation stops.
            voiceAnim.selectDrawable(0);
            voiceAnim = null;
        }
    }
}
