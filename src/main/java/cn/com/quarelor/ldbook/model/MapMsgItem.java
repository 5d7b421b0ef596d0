package cn.com.quarelor.ldbook.model;

/**
 * A location message; msg holds "longitude,latitude".
 */
public class MapMsgItem extends SimpleMsgItem {

    private static final long serialVersionUID = 1L;
}
