package cn.com.quarelor.ldbook.tools;

/**
 * Asks the chat to rebuild a part of its screen ("gridview" = the emoji pager).
 */
public class EmojiEvent {
    private String msg;

    public EmojiEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
