/*
 * Small stand-in for the Baidu speech recognition (ASR) sample modules, written for this project.
 * No speech engine is bundled: recognition falls back to typing.
 */
package com.baidu.aip.asrwakeup3.uiasr.params;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the recognizer settings saved in SharedPreferences into a parameter map.
 */
public abstract class CommonRecogParams {

    protected final String[] stringKeys;
    protected final String[] intKeys;
    protected final String[] boolKeys;

    protected CommonRecogParams(String[] stringKeys, String[] intKeys, String[] boolKeys) {
        this.stringKeys = stringKeys;
        this.intKeys = intKeys;
        this.boolKeys = boolKeys;
    }

    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : stringKeys) {
            if (sp.contains(key)) {
                String v = sp.getString(key, "");
                if (!v.isEmpty()) {
                    map.put(key, v);
                }
            }
        }
        for (String key : intKeys) {
            if (sp.contains(key)) {
                try {
                    map.put(key, Integer.parseInt(sp.getString(key, "0")));
                } catch (Exception e) {
                    map.put(key, sp.getInt(key, 0));
                }
            }
        }
        for (String key : boolKeys) {
            if (sp.contains(key)) {
                map.put(key, sp.getBoolean(key, false));
            }
        }
        return map;
    }
}
