/*
 * Small stand-in for the iFlytek speech SDK (com.iflytek.cloud), written for this project.
 * The result text is the SDK's JSON: {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
