package cn.com.quarelor.ldbook.util;

import android.util.Base64;

/**
 * Base64 helpers for values the server sends encoded (Constant "BASE64" = 1).
 */
public class Base64Util {

    /** Decodes standard or URL-safe Base64; line breaks and padding may be absent. */
    public static byte[] decode(String data) {
        if (data == null) {
            return new byte[0];
        }
        String s = data.trim().replace('-', '+').replace('_', '/');
        return Base64.decode(s, Base64.DEFAULT);
    }
}
