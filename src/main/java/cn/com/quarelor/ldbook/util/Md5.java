/*
 * The digest is written as two characters per byte, high half first, looked up in HEX. A null
 * source is hashed as the empty string.
 */
package cn.com.quarelor.ldbook.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a UTF-8 string as 32 lower-case hex digits.
 */
public class Md5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encode(String source) {
        if (source == null) {
            source = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(source.getBytes("UTF-8"));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The mask is needed because Java bytes are signed. For byte 0xA3 (-93), the shift
                // sign-extends to 0xFA, the mask keeps 0xA, which gives 'a'; the low half gives
                // '3'.
                out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // The Java platform guarantees both MD5 and UTF-8, so these branches are not expected
            // to run.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
