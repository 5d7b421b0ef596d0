/*
 * Sends a whole file as the raw POST body to the file server's `postdata` endpoint and returns the
 * trimmed text answer. The request has a type, and an `other` value when one is given, which is
 * URL-encoded. Any missing file, non-200 status, empty answer or exception gives null. Because the
 * body length is declared up front, the connection streams the file without buffering it.
 */
package cn.com.quarelor.ldbook.loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Posts a file as the raw request body to {file1}postdata?type=TYPE[&other=...] (the way voice
 * messages are uploaded) and returns the server's text answer, or null on failure.
 */
class HttpUpload {

    static String post(String type, String other, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            String url = MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=" + type
                    + (other != null ? "&other=" + java.net.URLEncoder.encode(other, "UTF-8") : "");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "binary/octet-stream");
            // A fixed length tells the server the body size in advance. The bytes written below
            // must match `file.length()` exactly, or the request fails and null is returned.
            conn.setFixedLengthStreamingMode((int) file.length());
            OutputStream out = conn.getOutputStream();
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Nested `finally` blocks make sure the output stream is closed even when closing
                // the file throws.
                try {
                    if (in != null) {
                        in.close();
                    }
                } finally {
                    out.close();
                }
            }
            if (conn.getResponseCode() != 200) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String answer = sb.toString().trim();
            // An empty answer is turned into null, so callers such as `ImageLoaderPro.first` treat
            // it as a failure.
            return answer.isEmpty() ? null : answer;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
