/*
 * Small stand-in for the iFlytek speech SDK (com.iflytek.cloud), written for this project. The
 * speech engine is not on this device: createUtility only hands back the one utility object.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility sInstance;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sInstance == null) {
            sInstance = new SpeechUtility();
        }
        return sInstance;
    }
}
