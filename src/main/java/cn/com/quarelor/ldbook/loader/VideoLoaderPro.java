/*
 * Shows micro-video screenshots and uploads videos the account has just recorded. displayChatVedio
 * shows the screenshot from a local file or the server, and hands a sent item whose videoUrl still
 * contains "||" to upload. upload runs once per message id at a time, posts the screenshot and
 * then the video through HttpUpload, rewrites the item to the server paths and sends the message
 * through ChatSender. The instance is a lazily created singleton, so every caller shares the set
 * of in-flight ids.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.web.Method;

/**
 * Shows micro-video messages by their screenshot and uploads the ones just recorded: the
 * screenshot (type=image) and the video (type=video) go up, then "screenshot||video" is sent.
 * Until then msg is "screenshotPath||" and videoUrl "videoPath||".
 */
public class VideoLoaderPro {

    private static VideoLoaderPro instance;
    /**
     * Guarded by its own monitor, because ids are added on the caller's thread and removed on the
     * worker thread.
     */
    private final Set<Long> uploading = new HashSet<Long>();

    public static synchronized VideoLoaderPro getInstance() {
        if (instance == null) {
            instance = new VideoLoaderPro();
        }
        return instance;
    }

    public void displayChatVedio(final VideoMsgItem item, ImageView view, String tag, int kind) {
        // The limit of -1 keeps trailing empty fields, so "shot.jpg||" still yields "shot.jpg" as
        // the first element.
        String shot = item.getMsg() == null ? "" : item.getMsg().split("\\|\\|", -1)[0];
        if (shot.startsWith("/") && new File(shot).exists()) {
            ViewImages.show(view, shot);
        } else if (!TextUtils.isEmpty(shot)) {
            ViewImages.show(view, ViewImages.serverUrl(shot));
        }
        // A "||" still in videoUrl means the video is not uploaded yet; after a successful upload
        // videoUrl holds the bare server path.
        if (item.getIsSend() && item.getVideoUrl() != null && item.getVideoUrl().contains("||")) {
            upload(item);
        }
    }

    private void upload(final VideoMsgItem item) {
        synchronized (uploading) {
            if (!uploading.add(item.getId())) {
                return;
            }
        }
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removing the marker turns "/x/shot.jpg||" into "/x/shot.jpg".
                    String shotPath = item.getMsg().replace("||", "");
                    String videoPath = item.getVideoUrl().replace("||", "");
                    String shot = first(HttpUpload.post("image", null, new File(shotPath)));
                    File videoFile = new File(videoPath);
                    // When the path is not found as given, it is looked up under the video folder
                    // with any leading slash stripped.
                    if (!videoFile.exists()) {
                        videoFile = new File(cn.com.quarelor.ldbook.util.FileUtil.getVideoPath(),
                                videoPath.startsWith("/") ? videoPath.substring(1) : videoPath);
                    }
                    String video = first(HttpUpload.post("video", null, videoFile));
                    // If either upload fails the item is marked failed and nothing is sent; the id
                    // is still released in finally, so a later display tries again.
                    if (shot == null || video == null) {
                        item.setSuccess(false);
                        return;
                    }
                    item.setMsg(shot);
                    item.setVideoUrl(video);
                    item.setSuccess(true);
                    // The sent content joins both server paths as "shot||video".
                    ChatSender.send(item.getId(), item.getSendTo(), Method.MessageType.MessageType_MicroVideo,
                            shot + "||" + video, video, "[视频]");
                } finally {
                    synchronized (uploading) {
                        uploading.remove(item.getId());
                    }
                }
            }
        });
    }

    /**
     * Keeps the first "||" field of an upload reply; a null reply stays null.
     */
    private static String first(String answer) {
        return answer == null ? null : answer.split("\\|\\|")[0];
    }

    public void displayNoticeVedio(Context context, NoticeMsg msg, ImageView view, String tag, int kind) {
        String content = msg.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Unlike the chat path, a screenshot that is not a local file always goes through
        // serverUrl.
        String shot = content.split("\\|\\|")[0];
        if (shot.startsWith("/") && new File(shot).exists()) {
            ViewImages.show(view, shot);
        } else {
            ViewImages.show(view, ViewImages.serverUrl(shot));
        }
    }
}
