/*
 * Small stand-in for the Baidu speech recognition (ASR) sample modules, written for this project.
 * No speech engine is bundled: recognition falls back to typing.
 */
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;
import android.os.Message;

/**
 * Posts recognizer states to a Handler (what = status code, obj = text).
 */
public class MessageStatusRecogListener implements IRecogListener {

    public static final int STATUS_READY = 3;
    public static final int STATUS_FINISHED = 6;
    public static final int STATUS_ERROR = 7;
    public static final int STATUS_EXIT = 8;

    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    private void send(int what, String text) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = text;
        handler.sendMessage(msg);
    }

    @Override
    public void onAsrReady() {
        send(STATUS_READY, "");
    }

    @Override
    public void onAsrFinalResult(String[] results) {
        send(STATUS_FINISHED, results != null && results.length > 0 ? results[0] : "");
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        send(STATUS_ERROR, errorMessage);
    }

    @Override
    public void onAsrExit() {
        send(STATUS_EXIT, "");
    }
}
