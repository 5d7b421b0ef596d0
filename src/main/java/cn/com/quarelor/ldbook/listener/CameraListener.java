package cn.com.quarelor.ldbook.listener;

/**
 * Told by the video recorder when the camera cannot be opened or recording fails.
 */
public interface CameraListener {
    void fail();
}
