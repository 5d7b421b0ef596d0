package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.TalkerRow;

/**
 * Asks the main screen to open the chat with a person, group or meeting; imgPath is an optional
 * file to send.
 */
public class ActionUserEvent {
    private TalkerRow user;
    private String imgPath;

    public ActionUserEvent(TalkerRow user, String imgPath) {
        this.user = user;
        this.imgPath = imgPath;
    }

    public TalkerRow getUser() {
        return user;
    }

    public String getImgPath() {
        return imgPath;
    }
}
