/*
 * Sends document data and media files to a server as one streamed POST body in a binary layout,
 * away from the UI thread. uploadData runs on an AsyncTask. It first resolves each new
 * attachment's path, records its size and compresses JPEG images into memory, then writes a
 * length-prefixed, URL-encoded JSON block from TrueManager followed by the attachment bytes in
 * list order. The response text, or "" when the request fails, reaches the listener on the UI
 * thread. uploadMedia works the same way on the app's executor, writing a length-prefixed instance
 * id, a length-prefixed JSON array that describes each media file, and then the files' bytes.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.TrueManager;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传数据
 */
public class UploadDataUtil {
	
	/**
	 * uploadBegin is called before any network work; uploadFinish receives the response body, or
	 * an empty string when the upload fails.
	 */
	public interface UploadListener {
		void uploadBegin();
		void uploadFinish(String info);
	}
	
	/**
	 * @param context
	 * @param postUrl    上传url
	 * @param fileObj    保存的文档对象
	 * @param listener   上传监听接口
	 * @param hashId     相应文档的缓存id
	 */
	public static void uploadData(final Context context, final String postUrl,
			final FileObject fileObj, final boolean needStamp,
			final JSONObject otherJson, final UploadListener listener,
			final JSONObject trueJson, final String trueform,
			final String hashId, final String callHashId, final boolean trueFormFlag) {
		// This runs on the calling thread, before the background task starts.
		if (listener != null) {
			listener.uploadBegin();
		}
		AsyncTask<String, Void, String> uploadtask = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				final String postUrl = params[0];
				OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();

				RequestBody requestBody = new RequestBody() {
					@Override
					public MediaType contentType() {

						return MediaType
								.parse("application/json;charset=utf-8");
					}

					@Override
					public void writeTo(BufferedSink sink) throws IOException {
						// Holds compressed JPEG bytes keyed by attachment index, so that the
						// second pass writes those bytes rather than reading the file again.
						Map<Integer, ByteArrayOutputStream> hashmap = new HashMap<Integer, ByteArrayOutputStream>();
						// This pass changes the shared attachment objects (path, size, user id,
						// type) before getTrueInfo runs, and the second pass opens files using the
						// paths resolved here.
						for (int i = 0; i < ToolBox.getInstance()
								.getShapeCache(hashId).getAttachs().size(); i++) {
							AttachObject attach = (AttachObject) ToolBox.getInstance()
									.getShapeCache(hashId).getAttachs().get(i);
							if ("true".equals(attach.getNewfile())) {
								String filepath = attach.getFilepath();
								if (filepath.startsWith("file:")) {
									filepath = filepath.replace("file://", "");
								} else if (filepath.startsWith("content:")) {
									filepath = cn.com.quarelor.word.util.FileUtil.getAbsoluteImagePath(
											context, Uri.parse(filepath));
								}
								attach.setFilepath(filepath);
								// Only paths ending in "jpg" or "JPEG" are recompressed, so
								// "a.jpg" goes through the bitmap branch and "a.png" is sized from
								// its raw stream.
								if (!(filepath.endsWith("jpg") || filepath.endsWith("JPEG"))) {
									InputStream in = new FileInputStream(filepath);
									attach.setFilesize(""+ cn.com.quarelor.word.util.FileUtil.uploadFile(in));
									in.close();
								} else {
									Bitmap bitmap = cn.com.quarelor.word.util.FileUtil
											.getSmallBitmap(filepath);
									if (bitmap == null) {
										// If the image cannot be decoded, writeTo returns at this
										// point without writing anything to the sink.
										return;
									}
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
									baos.flush();
									// The recorded size is the length of the compressed bytes,
									// which are the exact bytes written later.
									attach.setFilesize(""+ baos.size());
									hashmap.put(i, baos);
								}
								attach.setUserid(MyOAApp.getInstance().getAccount().getUserId());
								// The type is the text after the last dot, in lower case:
								// "IMG.JPEG" gives "jpeg".
								attach.setFiletype(filepath.substring(filepath.lastIndexOf(".") + 1, filepath.length()).toLowerCase());
							}
						}
						try {
							JSONObject trueJsonObj = new TrueManager(context).getTrueInfo(fileObj.getFileId(), 
									true, needStamp, trueJson, trueform, hashId,
									callHashId, trueFormFlag);

							if (otherJson != null) {
								otherJson.put("isChanged", MyApplication.isChanged()?"1":"0");
								trueJsonObj.put("other", otherJson);
							}
							trueJsonObj.put("isFlexibleForm", trueFormFlag?"1":"0");
							// The JSON is URL-encoded as UTF-8 and preceded by its byte count from
							// Utils.int2Byte, so the receiver can separate it from the file bytes
							// that follow.
							byte[] trueJsonBytes = URLEncoder.encode(trueJsonObj.toString(), "utf-8").getBytes();
							sink.write(Utils.int2Byte(trueJsonBytes.length));
							sink.write(trueJsonBytes);
							if (!ToolBox.getInstance().getShapeCache(hashId)
									.getAttachs().isEmpty()) {
								// This walks the attachments in the same index order as the first
								// pass, so the hashmap keys line up. New files use the cached
								// bytes or are streamed from their resolved path, saved
								// attachments that have an id are streamed from getFileurl, and
								// any other attachment adds nothing.
								for (int i = 0; i < ToolBox.getInstance()
										.getShapeCache(hashId).getAttachs()
										.size(); i++) {
									AttachObject attach = (AttachObject) ToolBox
											.getInstance().getShapeCache(hashId).getAttachs().get(i);
									if ("true".equals(attach.getNewfile())) {
										if (hashmap.containsKey(i)) {
											sink.write(hashmap.get(i).toByteArray());
											// Closing and removing the entry after writing
											// releases the buffered image bytes.
											hashmap.get(i).close();
											hashmap.remove(i);
										} else {
											InputStream in = new FileInputStream(attach.getFilepath());
											FileUtil.uploadFile(in, sink);
											in.close();
										}
									} else if (!TextUtils.isEmpty(attach.getId())) {
										InputStream in = new FileInputStream(attach.getFileurl());
										FileUtil.uploadFile(in, sink);
										in.close();
									}
								}
							}
						} catch (JSONException e) {
							// A JSONException is only printed, and the request goes out with
							// whatever bytes were already written.
							e.printStackTrace();
						}
					}
				};

				Request request = new Request.Builder().url(postUrl)
						.post(requestBody).build();
				try {
					// execute blocks until the response arrives, which is acceptable here because
					// doInBackground runs off the UI thread.
					Response response = client.newCall(request).execute();
					try {
						if (response.isSuccessful()) {
							// A response that is not successful leaves result as "".
							result = response.body().string();
						}
					} finally {
						response.body().close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (listener != null) {
					// onPostExecute runs on the UI thread, so the listener can update views
					// directly.
					listener.uploadFinish(result);
				}
			}
		};
		// The thread-pool executor lets several uploads run at the same time instead of waiting in
		// AsyncTask's serial queue.
		uploadtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUrl);
	}
	/**
	 * 上传附件
	 */
	public static void uploadMedia(final Context context, final String postUrl, 
			final String instanceId, final UploadListener listener) {
		MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				// The listener must not be null here, and both of its callbacks run on the
				// executor thread, not the UI thread.
				listener.uploadBegin();
				OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
				RequestBody requestBody = new RequestBody() {
					@Override
					public MediaType contentType() {
						return MediaType
								.parse("application/json;charset=utf-8");
					}

					@Override
					public void writeTo(BufferedSink sink) throws IOException {
						try {
							// The prefix is the id's character count; for an ASCII id such as
							// "abc" that is 3, which matches the 3 bytes written next.
							sink.write(Utils.int2Byte(instanceId.length()));
							sink.write(instanceId.getBytes("utf-8"));
							Map<String, FileObject> map = ToolBox.getInstance().getMedias();
							JSONArray mediaArray = new JSONArray();
							// Each entry records the map key, the file length and its extension,
							// for example "rec.amr" gives "amr".
							for (Map.Entry<String, FileObject> item : map.entrySet()) {
								JSONObject mediaInfo = new JSONObject();
								mediaInfo.put("id", item.getKey());
								mediaInfo.put("len", item.getValue().getFile().length());
								String name = item.getValue().getFile().getName();
								mediaInfo.put("type", name.substring(name.lastIndexOf(".")+1, name.length()));
								mediaArray.put(mediaInfo);
							}
							sink.write(Utils.int2Byte(mediaArray.toString().length()));
							sink.write(mediaArray.toString().getBytes("utf-8"));
							// This iterates the same map a second time, so the file bytes follow
							// in the same order as the array entries.
							for (Map.Entry<String, FileObject> item : map.entrySet()) {
								System.out.println("media: len: "+item.getValue().getFile().length());
								InputStream in = new FileInputStream(item.getValue().getFile());
								FileUtil.uploadFile(in, sink);
								in.close();
							}
						} catch (JSONException e) {
						}
					}
					
				};
				Request request = new Request.Builder().url(postUrl)
						.post(requestBody).build();
				try {
					Response response = client.newCall(request).execute();
					try {
						if (response.isSuccessful()) {
							listener.uploadFinish(response.body().string());
						} else {
							// A failed status and a thrown exception both report an empty string.
							listener.uploadFinish("");
						}
					} finally {
						response.body().close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.uploadFinish("");
				}
				
			}
		});
	}
}
