/*
 * Reuses ChannelAdapter's group-chat rows for a meeting, changing only the chat type and the
 * outgoing message body.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.List;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;

/**
 * The message list of a meeting chat: rows as in a group chat, sent as meeting messages.
 */
public class MeetingAdapter extends ChannelAdapter {

    public MeetingAdapter(Context context, List<MessagePojo> rows, String meetingId) {
        super(context, rows, meetingId, null);
        // Set after the super constructor has run, so this value is the one that stays.
        mChatType = 2;
    }

    @Override
    protected byte[] body(Method.MessageType type, String text, Method.FontInfo fontInfo, String msgId) {
        // groupId is matched as the meeting id. A meeting not stored locally sends an empty name,
        // and the sender id and name come from the current account.
        MeetingPojo meeting = new Select().from(MeetingPojo.class).where("meetingId = ?", groupId).executeSingle();
        return SendRequest.MeetMessage(groupId, meeting != null ? meeting.getMeetingName() : "",
                MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getName(),
                type, text, fontInfo, msgId);
    }
}
