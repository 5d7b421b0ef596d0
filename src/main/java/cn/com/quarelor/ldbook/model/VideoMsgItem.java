package cn.com.quarelor.ldbook.model;

/**
 * A micro-video message: msg holds the screenshot, videoUrl the video (with "||" until uploaded).
 */
public class VideoMsgItem extends SimpleMsgItem {

    private static final long serialVersionUID = 1L;

    private String videoUrl = "";

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
