package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.model.Emoji;

/**
 * Receives the cell tapped in the emoji panel.
 */
public interface EmojiListener {
    void addEmoji(Emoji emoji);
}
