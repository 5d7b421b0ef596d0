package cn.com.quarelor.ldbook.model;

/**
 * A merged forward; msg holds "title||x||id1;id2;...".
 */
public class MergeMsgItem extends SimpleMsgItem {

    private static final long serialVersionUID = 1L;
}
