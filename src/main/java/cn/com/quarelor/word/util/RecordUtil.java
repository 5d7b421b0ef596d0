package cn.com.quarelor.word.util;

import java.io.File;

/**
 * Fixed locations for media captured by the word pad (camera photos, recordings, videos).
 */
public class RecordUtil {

    public static String tempPicPath() {
        return new File(FileUtil.getTurePath(), "temp_camera.jpg").getAbsolutePath();
    }

    public static String recordPath() {
        return new File(FileUtil.getTurePath(), System.currentTimeMillis() + ".amr").getAbsolutePath();
    }

    public static String videoPath() {
        return new File(FileUtil.getTurePath(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
