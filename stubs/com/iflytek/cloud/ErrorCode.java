/*
 * Small stand-in for the iFlytek speech SDK (com.iflytek.cloud), written for this project.
 */
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;
    /** No dictation engine on the device. */
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 20014;
    /** The engine is already listening. */
    public static final int ERROR_ENGINE_BUSY = 20017;
    public static final int ERROR_NO_MATCH = 10118;
    public static final int ERROR_NETWORK = 20001;
    public static final int ERROR_AUDIO_RECORD = 20006;
    public static final int ERROR_UNKNOWN = 20999;
}
