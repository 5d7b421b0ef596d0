package cn.com.quarelor.oa.mail;

import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

import java.io.File;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a local file to the mail attachment server (multipart field "file"); the reply is
 * {success:"true", tmpFileName}. uploadMailFile blocks, so it runs off the main thread.
 */
public class FileUploadTool {

    private volatile Call call;

    /**
     * Returns the server's JSON reply, or null when the upload failed or was cancelled.
     */
    public JSONObject uploadMailFile(File file) {
        try {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            Request request = new Request.Builder().url(MailConstants.UPLOAD_ATTACH_URL()).post(body).build();
            call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
            Response response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                if (response.body() != null) {
                    response.body().close();
                }
                return null;
            }
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            call = null;
        }
    }

    public void cancelUpload() {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }
}
