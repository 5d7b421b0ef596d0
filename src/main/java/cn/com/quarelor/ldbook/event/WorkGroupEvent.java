/*
 * Carries the chosen readers, whether a label was set and the label name, fixed at construction.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.NoticeList;

/**
 * People (and label) chosen as the readers of a work-group entry.
 */
public class WorkGroupEvent {
    private NoticeList noticeList;
    private boolean hasBq;
    private String biaoqian;

    /**
     * Same fields as ChooseBiaoQEvent, but without its caller code.
     */
    public WorkGroupEvent(NoticeList noticeList, boolean hasBq, String biaoqian) {
        this.noticeList = noticeList;
        this.hasBq = hasBq;
        this.biaoqian = biaoqian;
    }

    public NoticeList getNoticeList() {
        return noticeList;
    }

    public boolean isHasBq() {
        return hasBq;
    }

    public String getBiaoqian() {
        return biaoqian;
    }
}
