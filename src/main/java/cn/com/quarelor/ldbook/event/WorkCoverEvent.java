/*
 * Holds the path of the new cover image, set once and only read afterwards.
 */
package cn.com.quarelor.ldbook.event;

/**
 * The work-group cover image changed.
 */
public class WorkCoverEvent {
    private String imagePath;

    public WorkCoverEvent(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
