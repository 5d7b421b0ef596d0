package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.NoticeList;

/**
 * A label picked for a work-group entry: the chosen people, whether a label was set, its name, and
 * the caller code ("990" = bfkj list).
 */
public class ChooseBiaoQEvent {
    public NoticeList noticeList;
    public boolean hasBq;
    public String biaoqian;
    public String type;

    public ChooseBiaoQEvent(NoticeList noticeList, boolean hasBq, String biaoqian, String type) {
        this.noticeList = noticeList;
        this.hasBq = hasBq;
        this.biaoqian = biaoqian;
        this.type = type;
    }
}
