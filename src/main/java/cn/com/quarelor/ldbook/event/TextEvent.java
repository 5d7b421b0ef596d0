package cn.com.quarelor.ldbook.event;

/**
 * Text edited for an entry; position -1 is the title.
 */
public class TextEvent {
    private int position;
    private String content;

    public TextEvent(int position, String content) {
        this.position = position;
        this.content = content;
    }

    public int getPosition() {
        return position;
    }

    public String getContent() {
        return content;
    }
}
