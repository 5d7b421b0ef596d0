/*
 * Holds custom permission names as constants so code can refer to them without retyping the
 * strings.
 */
package cn.com.quarelor.spbook;

/**
 * Permission name strings, each built on the application id cn.com.quarelor.ntrsj.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="cn.com.quarelor.ntrsj.permission.C2D_MESSAGE";
    public static final String INCOMING_CALL="cn.com.quarelor.ntrsj.permission.INCOMING_CALL";
    public static final String MESSAGE="cn.com.quarelor.ntrsj.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="cn.com.quarelor.ntrsj.permission.MIPUSH_RECEIVE";
    public static final String RECEIVE_MSG="cn.com.quarelor.ntrsj.permission.RECEIVE_MSG";
    /**
     * Unlike the others, this name puts the application id at its end rather than at its start.
     */
    public static final String ntrsj="getui.permission.GetuiService.cn.com.quarelor.ntrsj";
  }
}
