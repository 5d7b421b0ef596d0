package cn.com.quarelor.ldbook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of emoji pages (built-in smileys or favourite stickers) starting at an overall page
 * position of the emoji pager.
 */
public class EmojiGroup {

    private final List<List<Emoji>> pages = new ArrayList<List<Emoji>>();
    private int position;

    public void addEmojiList(List<Emoji> page) {
        pages.add(page);
    }

    public int getTotal() {
        return pages.size();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isIn(int page) {
        return page >= position && page < position + pages.size();
    }

    public List<Emoji> getEmojis(int index) {
        if (index < 0 || index >= pages.size()) {
            return new ArrayList<Emoji>();
        }
        return pages.get(index);
    }
}
