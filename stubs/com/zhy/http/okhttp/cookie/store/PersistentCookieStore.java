/*
 * Small stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project.
 */
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies per host in memory and in the SharedPreferences file "CookiePrefsFile", so a
 * session survives a restart. Expired cookies are dropped when read.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_NAME_PREFIX = "cookie_";

    private final Map<String, ConcurrentHashMap<String, Cookie>> cookies =
            new ConcurrentHashMap<String, ConcurrentHashMap<String, Cookie>>();
    private final SharedPreferences cookiePrefs;

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(COOKIE_NAME_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            String host = entry.getKey();
            for (String name : TextUtils.split((String) entry.getValue(), ",")) {
                Cookie cookie = decodeCookie(cookiePrefs.getString(COOKIE_NAME_PREFIX + name, null));
                if (cookie != null) {
                    hostCookies(host).put(name, cookie);
                }
            }
        }
    }

    @Override
    public void add(HttpUrl uri, List<Cookie> list) {
        String host = uri.host();
        ConcurrentHashMap<String, Cookie> map = hostCookies(host);
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (Cookie cookie : list) {
            String key = cookieToken(cookie);
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                map.remove(key);
                editor.remove(COOKIE_NAME_PREFIX + key);
            } else {
                map.put(key, cookie);
                editor.putString(COOKIE_NAME_PREFIX + key, encodeCookie(cookie));
            }
        }
        editor.putString(host, TextUtils.join(",", map.keySet()));
        editor.apply();
    }

    @Override
    public List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<Cookie>();
        ConcurrentHashMap<String, Cookie> map = cookies.get(uri.host());
        if (map == null) {
            return result;
        }
        boolean changed = false;
        SharedPreferences.Editor editor = cookiePrefs.edit();
        for (Iterator<Map.Entry<String, Cookie>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().expiresAt() < System.currentTimeMillis()) {
                it.remove();
                editor.remove(COOKIE_NAME_PREFIX + entry.getKey());
                changed = true;
            } else if (entry.getValue().matches(uri)) {
                result.add(entry.getValue());
            }
        }
        if (changed) {
            editor.putString(uri.host(), TextUtils.join(",", map.keySet()));
            editor.apply();
        }
        return result;
    }

    private ConcurrentHashMap<String, Cookie> hostCookies(String host) {
        ConcurrentHashMap<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new ConcurrentHashMap<String, Cookie>();
            cookies.put(host, map);
        }
        return map;
    }

    private static String cookieToken(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain();
    }

    /**
     * Saves cookies as JSON text, while the library stores serialized Java objects as hex strings,
     * so entries written by the library fail in decodeCookie and are dropped on load.
     */
    private static String encodeCookie(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.name());
            json.put("value", cookie.value());
            json.put("expiresAt", cookie.expiresAt());
            json.put("domain", cookie.domain());
            json.put("path", cookie.path());
            json.put("secure", cookie.secure());
            json.put("httpOnly", cookie.httpOnly());
            json.put("hostOnly", cookie.hostOnly());
            json.put("persistent", cookie.persistent());
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    private static Cookie decodeCookie(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(json.getString("name"))
                    .value(json.getString("value"))
                    .path(json.getString("path"));
            if (json.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(json.getString("domain"));
            } else {
                builder.domain(json.getString("domain"));
            }
            if (json.getBoolean("persistent")) {
                builder.expiresAt(json.getLong("expiresAt"));
            }
            if (json.getBoolean("secure")) {
                builder.secure();
            }
            if (json.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (Exception e) {
            return null;
        }
    }
}
