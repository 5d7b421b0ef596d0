package cn.com.quarelor.ldbook.pedometer.tools;

import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.oa.tools.Constant;

/**
 * Addresses of the step-count service, under the moments server base (C.NEW_BASE_URL, which
 * ends with "/"); they follow the configuration when it changes.
 */
public class ConstantPedometerURL {

    /** Day ranking: form vid, date, depart_id. */
    public static String DAY_LIST_URL;
    /** Week ranking: form vid, date, depart_id. */
    public static String WEEK_LIST_URL;
    /** Department ranking: form vid, date, depart_id. */
    public static String DEPT_LIST_URL;
    /** A person's daily history: form vid, user_id. */
    public static String HISTORY_LIST_URL;
    /** Uploads today's steps: form vid, user_id, date, step. */
    public static String UPLOAD_STEP_URL;

    static {
        load();
        Constant.addOnChangeListener(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    private static void load() {
        String base = C.NEW_BASE_URL + "truePedometer/";
        DAY_LIST_URL = base + "getDayList";
        WEEK_LIST_URL = base + "getWeekList";
        DEPT_LIST_URL = base + "getDeptList";
        HISTORY_LIST_URL = base + "getHistoryList";
        UPLOAD_STEP_URL = base + "uploadStep";
    }
}
