package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.ChannelPojo;

/**
 * A group created by this user was saved locally.
 */
public class CreateGroupSuccessEvent {
    private ChannelPojo mChannelPojo;

    public CreateGroupSuccessEvent(ChannelPojo mChannelPojo) {
        this.mChannelPojo = mChannelPojo;
    }

    public ChannelPojo getmChannelPojo() {
        return mChannelPojo;
    }
}
