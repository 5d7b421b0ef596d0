package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.NoticeList;

/**
 * People chosen to be reminded of a work-group entry.
 */
public class WorkGrouptxskEvent {
    private NoticeList noticeList;

    public WorkGrouptxskEvent(NoticeList noticeList) {
        this.noticeList = noticeList;
    }

    public NoticeList getNoticeList() {
        return noticeList;
    }
}
