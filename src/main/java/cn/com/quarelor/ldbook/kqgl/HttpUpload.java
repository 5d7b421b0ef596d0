/*
 * Builds one multipart/form-data POST by hand and reports the response body through a callback.
 * The body is written in a fixed order: each JSON field as a text part, then each usable file as a
 * binary part, then the closing boundary. The status is read only after the output stream is
 * closed. Status 200 goes to upSuccess; any other status or any exception goes to upFailed. Both
 * are called synchronously on the caller's thread.
 */
package cn.com.quarelor.ldbook.kqgl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.UUID;

/**
 * Blocking multipart upload of a sign-in: every field of the JSON object becomes a form field,
 * every {path, type} entry of the array a file part named after its type. Call it off the UI
 * thread; the callback runs on the calling thread.
 */
public class HttpUpload {

    /**
     * Both methods receive the response body as text. upFailed may instead receive an exception
     * message, which can be null.
     */
    public interface UpBackInterface {
        void upSuccess(String result);

        void upFailed(String result);
    }

    /**
     * Multipart framing uses CRLF after each boundary and header, plus one empty CRLF line between
     * a part's headers and its content.
     */
    private static final String LINE_END = "\r\n";

    public static void upLoad(String url, JSONObject fields, JSONArray files, UpBackInterface callback) {
        // A random UUID is the boundary, so it is very unlikely to appear inside a field value or
        // file content.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (fields != null) {
                Iterator<String> keys = fields.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // writeBytes keeps only the low byte of each char, so header lines carry the
                    // key unchanged only for ASCII names. The value at 143 is written as real
                    // UTF-8 bytes.
                    out.writeBytes("--" + boundary + LINE_END);
                    out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END);
                    out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    out.write(fields.optString(key).getBytes("UTF-8"));
                    out.writeBytes(LINE_END);
                }
            }
            if (files != null) {
                for (int i = 0; i < files.length(); i++) {
                    JSONObject item = files.optJSONObject(i);
                    // An entry that is not an object, or whose path is not an existing regular
                    // file, is skipped. The request still goes out with the remaining parts.
                    if (item == null) {
                        continue;
                    }
                    File file = new File(item.optString("path"));
                    if (!file.isFile()) {
                        continue;
                    }
                    // The type doubles as the form field name. For example, {path:"/sdcard/a.jpg",
                    // type:"image"} becomes field "image" with image/jpeg, type "voice" gets
                    // application/octet-stream, and a missing type is sent as field "file".
                    String type = item.optString("type", "file");
                    out.writeBytes("--" + boundary + LINE_END);
                    // This header goes through getBytes("UTF-8") rather than writeBytes, so a
                    // non-ASCII file name keeps its characters.
                    out.write(("Content-Disposition: form-data; name=\"" + type + "\"; filename=\""
                            + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
                    out.writeBytes("Content-Type: " + ("image".equals(type) ? "image/jpeg" : "application/octet-stream")
                            + LINE_END + LINE_END);
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    out.writeBytes(LINE_END);
                }
            }
            // The trailing "--" after the boundary marks the end of the multipart body.
            out.writeBytes("--" + boundary + "--" + LINE_END);
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            // Status 400 and above are read from the error stream. It can be null when the server
            // sent no body, and body then stays "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }
                in.close();
                body = bos.toString("UTF-8");
            }
            // Only exactly 200 counts as success, so 201 or 204 also reach upFailed.
            if (code == HttpURLConnection.HTTP_OK) {
                callback.upSuccess(body);
            } else {
                callback.upFailed(body);
            }
        } catch (Exception e) {
            callback.upFailed(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
