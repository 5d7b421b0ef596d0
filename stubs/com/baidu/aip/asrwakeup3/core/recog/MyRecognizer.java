/*
 * Small stand-in for the Baidu speech recognition (ASR) sample modules, written for this project.
 * No speech engine is bundled: recognition falls back to typing.
 */
package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;

import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener;

import java.util.Map;

/**
 * The recognizer: holds the listener; without an engine, start() reports that recognition is
 * not available.
 */
public class MyRecognizer {

    public static final int ERROR_NO_ENGINE = 10;

    private IRecogListener listener;
    private boolean released;

    public MyRecognizer(Context context, IRecogListener listener) {
        this.listener = listener;
    }

    public void setEventListener(IRecogListener listener) {
        this.listener = listener;
    }

    public IRecogListener getEventListener() {
        return listener;
    }

    public void start(Map<String, Object> params) {
        if (listener != null && !released) {
            listener.onAsrFinishError(ERROR_NO_ENGINE, "语音识别不可用");
            listener.onAsrExit();
        }
    }

    public void stop() {
        if (listener != null && !released) {
            listener.onAsrExit();
        }
    }

    public void cancel() {
        stop();
    }

    public void release() {
        released = true;
        listener = null;
    }
}
