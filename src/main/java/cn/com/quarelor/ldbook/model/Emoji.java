package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

import cn.com.quarelor.ntrsj.R;

/**
 * One cell of the emoji panel. key is the code that goes into the text ("/微笑"), value the
 * drawable id (2 for a favourite sticker, whose image is value2/thumbPath). new Emoji(true) is the
 * delete cell, new Emoji(false) the "add favourite" cell, new Emoji() an empty cell.
 */
public class Emoji implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key = "";
    public int value;
    public String value2;
    public int w;
    public int h;
    public String thumbPath;
    public String oneid;
    public boolean isGif;

    public Emoji() {
    }

    public Emoji(boolean delete) {
        if (delete) {
            key = "";
            value = R.drawable.emoji_del;
        } else {
            key = "add##add";
            value = R.drawable.ic_add_local_contact70x70;
        }
    }

    public boolean isEmpty() {
        return value == 0;
    }
}
