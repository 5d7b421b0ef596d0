/*
 * Small stand-in for the Baidu speech recognition (ASR) sample modules, written for this project.
 * No speech engine is bundled: recognition falls back to typing.
 */
package com.baidu.aip.asrwakeup3.uiasr.params;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * Settings of online recognition (language model id, end-point detection, punctuation).
 */
public class OnlineRecogParams extends CommonRecogParams {

    public OnlineRecogParams() {
        super(new String[]{"infile", "outfile"}, new String[]{"pid", "vad.endpoint-timeout"},
                new String[]{"accept-audio-volume", "disable-punctuation"});
    }

    @Override
    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, Object> map = super.fetch(sp);
        if (!map.containsKey("pid")) {
            map.put("pid", 1537);
        }
        map.put("accept-audio-volume", false);
        return map;
    }
}
