package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.web.Method.UserDeviceMsgList;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfoList2;

/**
 * Receives the file-message history pages that AutostartServer gets from the server.
 */
public interface FileRoamListener {

    void OnUserFileMsgFailed(String szErrMsg);

    void OnUserFileMsgSuccess(int iTotalMsgNum, UserMsgInfoList2 vUserMsgInfoList);

    void OnUserDeviceFileMsgSuccess(int iTotalMsgNum, UserDeviceMsgList vUserDeivceMsgInfoList);
}
