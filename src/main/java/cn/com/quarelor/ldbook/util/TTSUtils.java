package cn.com.quarelor.ldbook.util;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Reads a message aloud with the system text-to-speech engine.
 */
public class TTSUtils implements TextToSpeech.OnInitListener {

    private static TTSUtils instance;
    private TextToSpeech tts;
    private boolean ready;
    private String pending;

    public static synchronized TTSUtils getInstance() {
        if (instance == null) {
            instance = new TTSUtils();
        }
        return instance;
    }

    private TTSUtils() {
        tts = new TextToSpeech(MyApp.getContext(), this);
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            tts.setLanguage(Locale.CHINA);
            if (pending != null) {
                speak(pending);
                pending = null;
            }
        }
    }

    public void speak(String text) {
        if (text == null) {
            return;
        }
        if (!ready) {
            pending = text;
            return;
        }
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(System.currentTimeMillis()));
    }

    public void stop() {
        if (tts != null) {
            tts.stop();
        }
    }
}
