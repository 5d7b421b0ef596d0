/*
 * Small stand-in for the Baidu speech recognition (ASR) sample modules, written for this project.
 * No speech engine is bundled: recognition falls back to typing.
 */
package com.baidu.aip.asrwakeup3.core.recog.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards every recognizer event to all added listeners.
 */
public class ChainRecogListener implements IRecogListener {

    private final List<IRecogListener> listeners = new ArrayList<IRecogListener>();

    public void addListener(IRecogListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onAsrReady() {
        for (IRecogListener l : listeners) {
            l.onAsrReady();
        }
    }

    @Override
    public void onAsrFinalResult(String[] results) {
        for (IRecogListener l : listeners) {
            l.onAsrFinalResult(results);
        }
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        for (IRecogListener l : listeners) {
            l.onAsrFinishError(errorCode, errorMessage);
        }
    }

    @Override
    public void onAsrExit() {
        for (IRecogListener l : listeners) {
            l.onAsrExit();
        }
    }
}
