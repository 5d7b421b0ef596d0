/*
 * Small stand-in for the Baidu speech recognition (ASR) sample modules, written for this project.
 * No speech engine is bundled: recognition falls back to typing.
 */
package com.baidu.aip.asrwakeup3.core.recog.listener;

/**
 * Receives recognizer states and results.
 */
public interface IRecogListener {
    void onAsrReady();

    void onAsrFinalResult(String[] results);

    void onAsrFinishError(int errorCode, String errorMessage);

    void onAsrExit();
}
