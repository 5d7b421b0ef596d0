package cn.com.quarelor.oa.fragment;

import cn.com.quarelor.oa.tools.ApiUtil;

/**
 * The work diaries of the people the user leads (ApiUtil.DIARY_WORK_LIST, same request and rows
 * as DiaryFragment; each row's second line starts with the writer's name). Read only.
 */
public class DiaryAllFragment extends DiaryFragment {

    @Override
    protected boolean canWrite() {
        return false;
    }

    @Override
    protected String listUrl() {
        return ApiUtil.getInstance().DIARY_WORK_LIST();
    }

    @Override
    protected String rowText(Diary item) {
        if (item.userName == null || item.userName.length() == 0) {
            return item.content;
        }
        return item.userName + "：" + item.content;
    }
}
