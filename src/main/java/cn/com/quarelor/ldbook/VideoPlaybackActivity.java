package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import cn.com.quarelor.ldbook.model.VideoMsgItem;

/**
 * Plays the video of a micro-video message ("video_msg"): the local file when it exists,
 * otherwise streamed from the server.
 */
public class VideoPlaybackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoMsgItem item = (VideoMsgItem) getIntent().getSerializableExtra("video_msg");
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        VideoView video = new VideoView(this);
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        if (item == null || item.getVideoUrl() == null) {
            finish();
            return;
        }
        String url = item.getVideoUrl().replace("||", "");
        Uri uri;
        if (url.startsWith("/") && new File(url).exists()) {
            uri = Uri.fromFile(new File(url));
        } else if (url.startsWith("http")) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.parse(MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + url);
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setVideoURI(uri);
        video.start();
    }
}
