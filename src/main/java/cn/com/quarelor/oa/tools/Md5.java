package cn.com.quarelor.oa.tools;

/**
 * The OA side's name for cn.com.quarelor.ldbook.util.Md5.
 */
public class Md5 extends cn.com.quarelor.ldbook.util.Md5 {
}
