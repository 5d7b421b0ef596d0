package cn.com.quarelor.ldbook.gesturelogin.utils;

/**
 * CacheUtils keys of the gesture lock.
 */
public class MyConst {

    /** String: the saved gesture. */
    public static final String GESTRUE_PWD_KEY = "gestrue_pwd_key";
    /** String: time (DateUtil.msgCurrentTime) of the last successful gesture check. */
    public static final String NOW_TIME = "now_time";
    /** boolean: the gesture has been entered correctly in this session. */
    public static final String GESTRUE_HAS_INPUT_PWD = "gestrue_has_input_pwd";
    /** boolean: the gesture lock is switched on. */
    public static final String GESTRUE_IS_LIVE = "gestrue_is_live";
    /** boolean: use ANDROID_ID instead of the MAC address as device id. */
    public static final String MACADDRESS_ANDROID_ID = "macaddress_android_id";
}
