/*
 * Downloads one FileItem to local storage on the app's executor thread and reports progress and
 * the outcome through FileDownloadListener. The file type picks both the target folder and naming
 * and the request style: GET for type 2, and POST with a JSON body of fileId and userId for the
 * others. If a local file already exists, its length is treated as bytes already written. The
 * stream is read past that many bytes and writing resumes at that offset. setDataSource and
 * setDownloadListener must be called before startDownload, and cancelDownload works through the
 * shared conn field.
 */
package cn.com.quarelor.oa.loader;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class FileDownloadTool {

    /**
     * Held as a field so cancelDownload can disconnect it from another thread; nulled in finally
     * once a download ends.
     */
    private HttpURLConnection conn = null;

    /**
     * Reused for every read on this instance, so one instance should run one download at a time.
     */
    private byte[] buffer = new byte[8 * 1024];

    private File localFile = null;

    private FileItem fileMsgItem;

    private FileDownloadListener listener;

    /**
     * Listener callbacks are made on the executor's worker thread, not the caller's thread.
     */
    public void startDownload() {
        MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                toDownload();
            }
        });
    }

    private void toDownload() {
        RandomAccessFile accessFile = null;
        InputStream is = null;
        localFile = null;
        try {
            OkHttpUtils.getInstance().getOkHttpClient();
            String fileName = fileMsgItem.getPath();
            // Type 0 files are named by the MD5 of their path with no extension and, below, are
            // fetched from the fixed download URL instead of their path.
            if (fileMsgItem.getFileType()==0) {
                localFile = new File(FileUtil.getCloudFile(),
                        Md5.encode(fileName));
            } else if (fileMsgItem.getFileType()==3) {
                // For "a/Report.PDF" this keeps ".PDF" and lowercases it to ".pdf". A path with no
                // '.' makes substring(-1) throw before localFile is set, so the catch deletes
                // nothing and reports failure.
                String end = fileName.substring(fileName.lastIndexOf("."),
                        fileName.length());
                localFile = new File(FileUtil.getTurePath(),
                        Md5.encode(fileName) + end.toLowerCase());
            } else if (fileMsgItem.getFileType()==2) {
                String name = fileName.substring(fileName.lastIndexOf("/") + 1,
                        fileName.length());
                localFile = new File(FileUtil.getBasePath(), name);
            } else if (fileMsgItem.getFileType()==1) {
                String name = fileName.substring(fileName.lastIndexOf("/") + 1,
                        fileName.length());
                localFile = new File(FileUtil.getMailFolder(), name);
            } else {
                // html文件
                localFile = new File(FileUtil.getHtmlFile(),
                        "html_" + fileMsgItem.getVersion());
            }

            // resume from the size already stored locally
            long retryTime = 0;
            if (localFile.exists()) {
                retryTime = localFile.length();
            } else {
                localFile.createNewFile();
            }

            URL url = null;
            if(fileMsgItem.getFileType()==0){
                url = new URL(ApiUtil.getInstance().FILE_DOWNLOAD_URL());
            }else{
                url = new URL(fileMsgItem.getPath());
            }
            if(url.toString().startsWith("https")){
                conn = (HttpsURLConnection) url.openConnection();
            }else{
                conn = (HttpURLConnection) url.openConnection();
            }
           
            conn.setReadTimeout(30000);
            // Only type 2 is a plain GET of its path; every other type posts its file id and user
            // id as a JSON body.
            if (fileMsgItem.getFileType()==2) {
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(30 * 1000);
            } else {
                conn.setRequestMethod("POST");
                conn.setInstanceFollowRedirects(true);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Cookie", "JSESSIONID=222222222222222");
                conn.setRequestProperty("content-type", "text/html");
                conn.setConnectTimeout(30 * 1000);
                OutputStream os = conn.getOutputStream();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("fileId", fileMsgItem.getId());
                jsonObj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                os.write(jsonObj.toString().getBytes());
                os.flush();
                os.close();
            }
            int resCode = conn.getResponseCode();

            // Any status other than 200, including redirects not followed by GET requests, deletes
            // the local file even if it held earlier partial data.
            if ((resCode != HttpURLConnection.HTTP_OK)) {
                // 读取结果
                InputStream inStr = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(inStr);
                BufferedReader br = new BufferedReader(isr);
                while (br.ready()) {
                    System.out.println(br.readLine());
                }
                localFile.delete();
                listener.downloadFail(fileMsgItem);
                return;
            } else {

                is = conn.getInputStream();
                // The full response length is reported, or -1 if unknown, while progress counts
                // from the resumed offset, so both measure the whole file.
                listener.setFileLength(conn.getContentLength());
                int readLen = 0;
                long available = retryTime;
                accessFile = new RandomAccessFile(localFile, "rw");
                long skipped = 0;
                // No range is requested, so the server sends the whole file and the first
                // retryTime bytes are discarded. skip may return 0 without being at the end, so
                // one byte is read to tell a stall from EOF. With 5000 bytes stored, the loop
                // consumes 5000 bytes, then writing starts at offset 5000.
                while (skipped < retryTime) {
                    long n = is.skip(retryTime - skipped);
                    if (n <= 0) {
                        if (is.read() == -1) {
                            break;
                        }
                        n = 1;
                    }
                    skipped += n;
                }
                // Seeking to the stored length keeps the existing bytes and overwrites only what
                // follows.
                accessFile.seek(available);
                listener.setProgress(fileMsgItem, available);
                while ((readLen = is.read(buffer, 0, buffer.length)) != -1) {
                    available += readLen;
                    listener.setProgress(fileMsgItem, available);
                    accessFile.write(buffer, 0, readLen);
                }
                // The absolute local path is set on the item before downloadSuccess so the
                // listener can open it.
                fileMsgItem.setFilePath(localFile.getAbsolutePath());
                listener.downloadSuccess(fileMsgItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one raised after cancelDownload disconnects, deletes the
            // file and so discards resume data.
            if (localFile != null) {
                localFile.delete();
            }
            listener.downloadFail(fileMsgItem);

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Nulling conn here makes a later cancelDownload a no-op.
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
    }

    public void cancelDownload() {
        if (conn != null) {
            try {
                conn.disconnect();
                conn = null;
            } catch (Exception e) {
            }
        }
    }

    public void setDataSource(FileItem fileMsgItem) {
        this.fileMsgItem = fileMsgItem;
    }

    public void setDownloadListener(FileDownloadListener listener) {
        this.listener = listener;
    }

    public interface FileDownloadListener {
        void downloadFail(FileItem fileMsgItem);

        void downloadSuccess(FileItem fileMsgItem);

        void setProgress(FileItem fileMsgItem, long pos);

        void setFileLength(long fileLength);
    }
}
