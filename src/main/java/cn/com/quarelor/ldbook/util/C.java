package cn.com.quarelor.ldbook.util;

import cn.com.quarelor.oa.tools.Constant;

/**
 * Server addresses of the IM/login flows and shared state. The addresses are computed from
 * Constant and recomputed after every Constant.putValue.
 */
public class C {

    /** GET with parameter username: the servers (http/chat/file/p2p) that serve this user. */
    public static String CHECK_URL;

    /** Update description checked by UpdateApk in non-customized builds. */
    public static String UPDATE_URL;

    /** OA login: %s login name, %s password. */
    public static String OA_LOGIN;

    /** TrueIDS login: %s login name, %s password. */
    public static String OA_TRUEIDS;

    /** TrueIDS login-in: %s login name, %s password. */
    public static String OA_TRUEIDS_LOGININ;

    /** OA password change: %s login name, %s old password, %s new password. */
    public static String OA_PWD;

    /** POST vid, name, uuid: changes the user's display name. */
    public static String CHANGE_NAME;

    /** Base (ending in /) of the friend-circle server; callers append "trueMoments/...". */
    public static String NEW_BASE_URL;

    /** Button chosen in the contact-version dialog: 1 use it now, 2 update; 0 none. */
    public static int CONTACT_VERSION_OPERATE_TYPE = 0;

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
        String web = Constant.WEB_URL();
        String function = Constant.FUNCTION_URL();
        String ids = Constant.TRUE_IDS();
        CHECK_URL = web + "api/checkServer";
        UPDATE_URL = web + "apk/update.xml";
        OA_LOGIN = function + "login_loginForMobile.do?loginName=%s&password=%s";
        OA_TRUEIDS = ids + "user/login?loginName=%s&pwd=%s";
        OA_TRUEIDS_LOGININ = ids + "user/loginIn?loginName=%s&pwd=%s";
        OA_PWD = function + "login_editPasswordForMobile.do?loginName=%s&oldPwd=%s&newPwd=%s";
        CHANGE_NAME = web + "api/changeName";
        NEW_BASE_URL = Constant.FRIENDSCIRCLE();
    }
}
