package cn.com.quarelor.ldbook.pedometer.tools;

import cn.com.quarelor.ldbook.util.C;

/**
 * Addresses of the step-count service, under the moments server base (C.NEW_BASE_URL, which
 * ends with "/"). Read after login, when the base is set.
 */
public class ConstantPedometerURL {
    private static final String BASE = C.NEW_BASE_URL + "truePedometer/";

    /** Day ranking: form vid, date, depart_id. */
    public static final String DAY_LIST_URL = BASE + "getDayList";
    /** Week ranking: form vid, date, depart_id. */
    public static final String WEEK_LIST_URL = BASE + "getWeekList";
    /** Department ranking: form vid, date, depart_id. */
    public static final String DEPT_LIST_URL = BASE + "getDeptList";
    /** A person's daily history: form vid, user_id. */
    public static final String HISTORY_LIST_URL = BASE + "getHistoryList";
    /** Uploads today's steps: form vid, user_id, date, step. */
    public static final String UPLOAD_STEP_URL = BASE + "uploadStep";
}
