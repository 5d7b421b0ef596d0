/*
 * Holds a fixed web-open flag, set false, and a toast action string.
 */
package cn.com.quarelor.oa.tools;

public interface MainConstant {
	public static final boolean OPEN_WEB_FLAG = false;
	
	public static final String TOAST_ACTION = "cn.com.quarelor.oa.toast";
	
}
