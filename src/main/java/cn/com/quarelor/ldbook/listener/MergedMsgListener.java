/*
 * A single callback delivers a merged record's contents: the two user ids, the chat type, and both
 * a user message list and a group message list.
 */
package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.web.Method.ChatType;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfoList4;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfoList2;

/**
 * Receives the messages of a merged (forwarded) message record.
 */
public interface MergedMsgListener {

    void getMergedMsgSuccess(String szSrcUserID, String szDstUserID, ChatType eChatType,
                             UserMsgInfoList2 vUserMsgInfoList, GroupMsgInfoList4 vGroupMsgInfoList4);
}
