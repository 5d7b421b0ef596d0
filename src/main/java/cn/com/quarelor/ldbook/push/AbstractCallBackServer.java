/*
 * Turns raw server bodies into typed method calls. The public dispatch reads the command code, and
 * the private dispatch switches on it, decoding each argument with the reader's primitive reads or
 * a Method reader for a list or struct. It then confirms no byte is left over, and only after that
 * calls the callback. Unknown codes and decoding errors are logged through Logger and reported as
 * false instead of being thrown. Some callbacks are empty defaults that a subclass overrides only
 * when it needs them; the rest are abstract, so a concrete service must supply them.
 */
package cn.com.quarelor.ldbook.push;

import android.app.Service;
import java.io.IOException;

import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.Method.AttachFile;
import cn.com.quarelor.ldbook.web.Method.AttachFileList;
import cn.com.quarelor.ldbook.web.Method.ChatType;
import cn.com.quarelor.ldbook.web.Method.FollowMsgInfoList;
import cn.com.quarelor.ldbook.web.Method.FontInfo;
import cn.com.quarelor.ldbook.web.Method.GroupInfo2;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList2;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList3;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList_Kubo;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfoList4;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfoList5;
import cn.com.quarelor.ldbook.web.Method.GroupRole;
import cn.com.quarelor.ldbook.web.Method.GroupUserExitRecordList;
import cn.com.quarelor.ldbook.web.Method.MeetingInfo;
import cn.com.quarelor.ldbook.web.Method.MeetingInfoList;
import cn.com.quarelor.ldbook.web.Method.MeetingState;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.Method.NoticeMsgInfoList;
import cn.com.quarelor.ldbook.web.Method.PacketDetailList;
import cn.com.quarelor.ldbook.web.Method.PushProjectInfoList;
import cn.com.quarelor.ldbook.web.Method.StoreMsgList;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.Method.SystemNotifyMsgList;
import cn.com.quarelor.ldbook.web.Method.SystemNotifyMsgList2;
import cn.com.quarelor.ldbook.web.Method.TerminalType;
import cn.com.quarelor.ldbook.web.Method.UserDeviceMsgList;
import cn.com.quarelor.ldbook.web.Method.UserLogInfoList;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfoList2;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfoList3;
import cn.com.quarelor.ldbook.web.Method.UserRecentChatInfoList;
import cn.com.quarelor.ldbook.web.Method.UserRecentChatInfoList3;
import cn.com.quarelor.ldbook.web.OutStream;

/**
 * Base of the socket service: decodes each server-to-client body (int32 command code, then the
 * callback's arguments in declaration order, encoded as by InStream and Method) and calls the
 * matching callback on the reading thread. The S2C_* constants are the command codes; none of
 * them equals a request code of SendRequest.
 */
public abstract class AbstractCallBackServer extends Service {

    /**
     * The command codes are consecutive integers starting here, each constant one above the
     * previous. The switch matches by value, so adding a command needs a constant, a case that
     * decodes its fields and a callback.
     */
    public static final int S2C_GetPushProjectList = 1094909953;
    public static final int S2C_SetPushProjectStateSuccess = 1094909954;
    public static final int S2C_OnUserOnlineList = 1094909955;
    public static final int S2C_OnUserKickNotify = 1094909956;
    public static final int S2C_OnGroupDataList = 1094909957;
    public static final int S2C_OnSetGroupNameFailed = 1094909958;
    public static final int S2C_OnDelNoticeMessageByNoticeIDSuccess = 1094909959;
    public static final int S2C_OnUserOnlineNotify = 1094909960;
    public static final int S2C_OnUserOfflineNotify = 1094909961;
    public static final int S2C_OnUserMessage = 1094909962;
    public static final int S2C_OnUserMessageSync = 1094909963;
    public static final int S2C_OnUserMessageFailed = 1094909964;
    public static final int S2C_OnGroupMessage = 1094909965;
    public static final int S2C_OnGroupMessageFailed = 1094909966;
    public static final int S2C_OnNoticeMessageSuccess = 1094909967;
    public static final int S2C_OnNoticeMessageFailed = 1094909968;
    public static final int S2C_OnDelNoticeMessageByNoticeIDFailed = 1094909969;
    public static final int S2C_OnGroupInfoWithMobileFailed = 1094909970;
    public static final int S2C_OnGetNoticeMessageByGroupIDSuccess = 1094909971;
    public static final int S2C_OnUserNotify = 1094909972;
    public static final int S2C_OnGetNoticeMessageByGroupIDFailed = 1094909973;
    public static final int S2C_OnHeartBeat = 1094909974;
    public static final int S2C_OnSetGroupAdminSuccess = 1094909975;
    public static final int S2C_OnSetGroupAdminFailed = 1094909976;
    public static final int S2C_OnRemoveGroupAdminSuccess = 1094909977;
    public static final int S2C_OnRemoveGroupAdminFailed = 1094909978;
    public static final int S2C_OnAddGroupMemberFailed = 1094909979;
    public static final int S2C_OnDelGroupMemberSuccess = 1094909980;
    public static final int S2C_OnCreateGroupSuccess = 1094909981;
    public static final int S2C_OnGetRecentChatMsgSuccess = 1094909982;
    public static final int S2C_OnCreateGroupFailed = 1094909983;
    public static final int S2C_OnDismissGroupSuccess = 1094909984;
    public static final int S2C_OnDelGroupMemberFailed = 1094909985;
    public static final int S2C_OnDismissGroupFailed = 1094909986;
    public static final int S2C_OnUserExitForIosSuccess = 1094909987;
    public static final int S2C_OnUserExitForIosFailed = 1094909988;
    public static final int S2C_OnServHasRecvMsg = 1094909989;
    public static final int S2C_OnServHasRecvGroupMsg = 1094909990;
    public static final int S2C_OnServHasRecvMultiMsg = 1094909991;
    public static final int S2C_OnRefuseVideoSuccess = 1094909992;
    public static final int S2C_OnRefuseVideoFailed = 1094909993;
    public static final int S2C_OnMobileGetRoleInGroupSuccess = 1094909994;
    public static final int S2C_OnMobileGetRoleInGroupFailed = 1094909995;
    public static final int S2C_OnCreateMeetingFailed = 1094909996;
    public static final int S2C_OnAddMeetingMemberFailed = 1094909997;
    public static final int S2C_OnDelMeetingMemberSuccess = 1094909998;
    public static final int S2C_OnDelMeetingMemberFailed = 1094909999;
    public static final int S2C_OnEndMeetingFailed = 1094910000;
    public static final int S2C_OnDismissMeetingSuccess = 1094910001;
    public static final int S2C_OnDismissMeetingFailed = 1094910002;
    public static final int S2C_OnMeetingDataList = 1094910003;
    public static final int S2C_OnNewNoticeMessageSuccess = 1094910004;
    public static final int S2C_OnGetMeetingDetailInfo = 1094910005;
    public static final int S2C_OnGetMeetingDetailInfoFailed = 1094910006;
    public static final int S2C_OnUpFileFinishInMeetSuccess = 1094910007;
    public static final int S2C_OnUpFileFinishInMeetFailed = 1094910008;
    public static final int S2C_OnMeetMessage = 1094910009;
    public static final int S2C_OnMeetMsgFailed = 1094910010;
    public static final int S2C_OnDelFileInMeetSuccess = 1094910011;
    public static final int S2C_OnDelFileInMeetFailed = 1094910012;
    public static final int S2C_OnCreateMeetingSuccess = 1094910013;
    public static final int S2C_OnAddMeetingMemberSuccess = 1094910014;
    public static final int S2C_OnEndMeetingSuccess = 1094910015;
    public static final int S2C_OnGetServTimeSuccess = 1094910016;
    public static final int S2C_OnRequestAVSuccess = 1094910017;
    public static final int S2C_OnRequestAVFailed = 1094910018;
    public static final int S2C_OnSendLocalSdpToRemoteSuccess = 1094910019;
    public static final int S2C_OnSendLocalSdpToRemoteFailed = 1094910020;
    public static final int S2C_OnUserRoamMessage2Success = 1094910021;
    public static final int S2C_OnUserRoamMessage2Failed = 1094910022;
    public static final int S2C_OnUserLoginSuccess = 1094910023;
    public static final int S2C_OnUserFileMsgFailed = 1094910024;
    public static final int S2C_OnUserFileMsgSuccess = 1094910025;
    public static final int S2C_OnSetGroupNameSuccess = 1094910026;
    public static final int S2C_OnRemoveRecentChatMsgSuccess = 1094910027;
    public static final int S2C_OnRemoveRecentChatMsgFailed = 1094910028;
    public static final int S2C_OnSetClientUserChatStateSuccess = 1094910029;
    public static final int S2C_OnDeleteOfficialGroupSuccess = 1094910030;
    public static final int S2C_OnDeleteOfficialGroupFailed = 1094910031;
    public static final int S2C_OnUserEnableSuccess = 1094910032;
    public static final int S2C_OnPublishNoticeSuccess = 1094910033;
    public static final int S2C_OnServerDeleteUserSuccess = 1094910034;
    public static final int S2C_OnWorkingCyclePushDataMsg = 1094910035;
    public static final int S2C_OnSetSystemNoticeHasOpen = 1094910036;
    public static final int S2C_OnThirdForwardSuccess = 1094910037;
    public static final int S2C_OnGetMsgByUserIDSuccess = 1094910038;
    public static final int S2C_OnAddFriendUserIDSuccess = 1094910039;
    public static final int S2C_OnWantBeFriendWithMe = 1094910040;
    public static final int S2C_OnAcceptAddFrindUserIDSuccess = 1094910041;
    public static final int S2C_OnNotifyUserSendStatusSuccess = 1094910042;
    public static final int S2C_OnSetUserSendStatus = 1094910043;
    public static final int S2C_OnGetUserSendStatusList = 1094910044;
    public static final int S2C_OnGroupCreatorChangeSuccess = 1094910045;
    public static final int S2C_OnGetAllGroupInfoSuccess_Kubo = 1094910046;
    public static final int S2C_OnAddGroupSuccess_Kubo = 1094910047;
    public static final int S2C_OnAddGroupFailed_Kubo = 1094910048;
    public static final int S2C_OnCreateGroupSuccess_Kubo = 1094910049;
    public static final int S2C_OnCreateGroupFailed_Kubo = 1094910050;
    public static final int S2C_OnAddGroupMemberSuccess_Kubo = 1094910051;
    public static final int S2C_OnGroupMessage3 = 1094910052;
    public static final int S2C_OnGroupInfoWithMobileSuccess2 = 1094910053;
    public static final int S2C_OnAddGroupMemberSuccess2 = 1094910054;
    public static final int S2C_OnGroupDataList2 = 1094910055;
    public static final int S2C_OnGroupRoamMessage5Success = 1094910056;
    public static final int S2C_OnSetGroupDisturbStateSuccess = 1094910057;
    public static final int S2C_OnSearchUserMsgSuccess = 1094910058;
    public static final int S2C_OnSearchGroupOrMeetingMsgSuccess = 1094910059;
    public static final int S2C_OnRevoCationUserMsgSuccess = 1094910060;
    public static final int S2C_OnGetRecentChatMsgSuccess3 = 1094910061;
    public static final int S2C_OnDeleteUserMsgSuccess = 1094910062;
    public static final int S2C_OnGetMergerTransMsgSuccess = 1094910063;
    public static final int S2C_OnGetMergerTransMsgFailed = 1094910064;
    public static final int S2C_OnServHasRecvDeviceMsg = 1094910065;
    public static final int S2C_OnUserRoamDeviceMessageSuccess = 1094910066;
    public static final int S2C_OnUserRoamDeviceMessageFailed = 1094910067;
    public static final int S2C_OnUserDeviceFileMsgSuccess = 1094910068;
    public static final int S2C_OnUserDeviceFileMsgFailed = 1094910069;
    public static final int S2C_OnUserDeviceRecv = 1094910070;
    public static final int S2C_OnSetGroupUserExitStateSuccess = 1094910071;
    public static final int S2C_OnUserExitGroupCheck = 1094910072;
    public static final int S2C_OnGetGroupUserExitRecordSuccess = 1094910073;
    public static final int S2C_OnUserLastLoginTimeSuccess = 1094910074;
    public static final int S2C_OnUserLastLoginTimeFailed = 1094910075;
    public static final int S2C_OnUserChatWave = 1094910076;
    public static final int S2C_OnChangeUserNameSuccess = 1094910077;
    public static final int S2C_OnGetUserPacketSuccess = 1094910078;
    public static final int S2C_OnSendRedPacketSuccess = 1094910079;
    public static final int S2C_OnGetPacketDetailInfoSuccess = 1094910080;
    public static final int S2C_OnSendRedPacketFailed = 1094910081;
    public static final int S2C_OnGroupDataList3 = 1094910082;
    public static final int S2C_OnSystemNotifyMsg = 1094910083;
    public static final int S2C_OnAddFollowMsg = 1094910084;
    public static final int S2C_OnGetSystemNotifyMsgSuccess = 1094910085;
    public static final int S2C_OnSetMsgStoreSuccess = 1094910086;
    public static final int S2C_OnGetStoreMsgSuccess = 1094910087;
    public static final int S2C_OnGetTypeStoreMsgSuccess = 1094910088;
    public static final int S2C_OnGetStoreMatchMsgSuccess = 1094910089;
    public static final int S2C_OnGetSystemNotifyMatchMsgSuccess = 1094910090;
    public static final int S2C_OnGetFollowMsgSuccess = 1094910091;
    public static final int S2C_OnGetSystemNotifyMsgSuccess2 = 1094910092;
    public static final int S2C_OnGetSystemNotifyMsgSuccess2_PC = 1094910093;
    public static final int S2C_OnDeleteSystemNotifyMsgSuccess = 1094910094;
    public static final int S2C_OnCleanSystemNotifyMsgSuccess = 1094910095;
    public static final int S2C_OnDeleteSystemNotifyMsgListSuccess = 1094910096;
    public static final int S2C_OnDeleteStoreMsgListSuccess = 1094910097;
    public static final int S2C_OnRecvAVConnectState = 1094910098;
    public static final int S2C_OnUserOffRequestAVResult = 1094910099;
    public static final int S2C_OnThirdUserFileMessage = 1094910100;
    public static final int S2C_OnThirdGroupFileMessage = 1094910101;
    public static final int S2C_OnGetUserSignedMsgSuccess = 1094910102;
    public static final int S2C_OnSetAndoridDeviceTypeSuccess = 1094910103;

    /**
     * Decodes one body and calls its callback. Returns false when the code is unknown or the
     * body does not match the callback's arguments (too short or bytes left over); the callback
     * is then not called.
     */
    public boolean dispatch(byte[] body) {
        // One reader consumes the body from front to back; reading the code first leaves it at the
        // first argument.
        OutStream in = new OutStream(body);
        int code;
        try {
            // A body shorter than the command code is rejected before any case runs.
            code = in.ReadInt();
        } catch (IOException e) {
            Logger.w("callback body too short: " + body.length + " bytes");
            return false;
        }
        try {
            // Short reads and leftover bytes surface here as IOException; runtime exceptions
            // thrown by a callback are not caught and reach the caller.
            return dispatch(code, in);
        } catch (IOException e) {
            // The log keeps the command code and the reader's message, such as the leftover count
            // from checkEnd.
            Logger.w("bad callback body for command " + code + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * The cases read fields strictly in the callback's argument order, call checkEnd, then the
     * callback, and return true. Because checkEnd comes first, a body with too few or too many
     * bytes never reaches a callback. Braces around each case give it its own local names.
     */
    private boolean dispatch(int code, OutStream in) throws IOException {
        switch (code) {
            // After the code come a user-ID string and a PushProjectInfoList read by Method; if
            // that list reader leaves bytes behind, checkEnd rejects the body. The callback is an
            // empty default.
            case S2C_GetPushProjectList: {
                String szUserID = in.ReadString();
                PushProjectInfoList vPushProjectInfoList = Method.PushProjectInfoList_Read(in);
                checkEnd(in);
                GetPushProjectList(szUserID, vPushProjectInfoList);
                return true;
            }
            // Two strings, an int state and a TerminalType, in that order. The reads must mirror
            // the sender, since one misplaced read shifts every later field.
            case S2C_SetPushProjectStateSuccess: {
                String szUserID = in.ReadString();
                String szPushProjectID = in.ReadString();
                int iPushState = in.ReadInt();
                TerminalType eTerminalType = Method.TerminalType_Read(in);
                checkEnd(in);
                SetPushProjectStateSuccess(szUserID, szPushProjectID, iPushState, eTerminalType);
                return true;
            }
            // Only a UserLogInfoList follows the code, with no user-ID prefix; the callback is an
            // empty default.
            case S2C_OnUserOnlineList: {
                UserLogInfoList UserIDList = Method.UserLogInfoList_Read(in);
                checkEnd(in);
                OnUserOnlineList(UserIDList);
                return true;
            }
            // Carries no arguments, so the body must be the command code alone; anything more
            // makes checkEnd throw, and OnUserKickNotify is skipped.
            case S2C_OnUserKickNotify: {
                checkEnd(in);
                OnUserKickNotify();
                return true;
            }
            // A bare GroupInfoList. The codes for OnGroupDataList2 and OnGroupDataList3 use other
            // list readers, so the three layouts are not interchangeable.
            case S2C_OnGroupDataList: {
                GroupInfoList vGroupInfoList = Method.GroupInfoList_Read(in);
                checkEnd(in);
                OnGroupDataList(vGroupInfoList);
                return true;
            }
            // Group ID, then error text, both strings; empty by default.
            case S2C_OnSetGroupNameFailed: {
                String szGroupID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnSetGroupNameFailed(szGroupID, szErrMsg);
                return true;
            }
            // Group ID, then notice ID; empty by default.
            case S2C_OnDelNoticeMessageByNoticeIDSuccess: {
                String szDstGroupID = in.ReadString();
                String szNoticeMsgID = in.ReadString();
                checkEnd(in);
                OnDelNoticeMessageByNoticeIDSuccess(szDstGroupID, szNoticeMsgID);
                return true;
            }
            // User ID followed by a TerminalType read through Method.
            case S2C_OnUserOnlineNotify: {
                String szUserID = in.ReadString();
                TerminalType terminalType = Method.TerminalType_Read(in);
                checkEnd(in);
                OnUserOnlineNotify(szUserID, terminalType);
                return true;
            }
            // User ID only; a body with a trailing TerminalType, as the online notice has, is
            // refused for bytes left over.
            case S2C_OnUserOfflineNotify: {
                String szUserID = in.ReadString();
                checkEnd(in);
                OnUserOfflineNotify(szUserID);
                return true;
            }
            // Seven fields with destination before source; the message ID is read as a string, and
            // the time as a long after the MessageType.
            case S2C_OnUserMessage: {
                String szDstUserID = in.ReadString();
                String szSrcUserID = in.ReadString();
                MessageType typeMsg = Method.MessageType_Read(in);
                long ulMsgTime = in.ReadLong();
                String szText = in.ReadString();
                FontInfo fontInfo = Method.FontInfo_Read(in);
                String iMsgID = in.ReadString();
                checkEnd(in);
                OnUserMessage(szDstUserID, szSrcUserID, typeMsg, ulMsgTime, szText, fontInfo,
                        iMsgID);
                return true;
            }
            // Source comes before destination, the reverse of the plain user message, and a
            // ChatType precedes the MessageType; eight fields in all.
            case S2C_OnUserMessageSync: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                ChatType eChatType = Method.ChatType_Read(in);
                MessageType typeMsg = Method.MessageType_Read(in);
                long ulMsgTime = in.ReadLong();
                String szText = in.ReadString();
                FontInfo fontInfo = Method.FontInfo_Read(in);
                String szMsgID = in.ReadString();
                checkEnd(in);
                OnUserMessageSync(szSrcUserID, szDstUserID, eChatType, typeMsg, ulMsgTime, szText,
                        fontInfo, szMsgID);
                return true;
            }
            // Source user and error text; empty by default.
            case S2C_OnUserMessageFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnUserMessageFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Same seven-field layout as the user message, with a group ID as destination; the
            // OnGroupMessage3 code adds a trailing boolean.
            case S2C_OnGroupMessage: {
                String szDstGroupID = in.ReadString();
                String szSrcUserID = in.ReadString();
                MessageType typeMsg = Method.MessageType_Read(in);
                long ulMsgTime = in.ReadLong();
                String szText = in.ReadString();
                FontInfo fontInfo = Method.FontInfo_Read(in);
                String iMsgID = in.ReadString();
                checkEnd(in);
                OnGroupMessage(szDstGroupID, szSrcUserID, typeMsg, ulMsgTime, szText, fontInfo,
                        iMsgID);
                return true;
            }
            // Same two-string shape as the user-message failure.
            case S2C_OnGroupMessageFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnGroupMessageFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Eight fields and no timestamp: group, sender, MessageType, title, text, image URL,
            // FontInfo, notice ID.
            case S2C_OnNoticeMessageSuccess: {
                String szDstGroupID = in.ReadString();
                String szSrcUserID = in.ReadString();
                MessageType typeMsg = Method.MessageType_Read(in);
                String szTitle = in.ReadString();
                String szText = in.ReadString();
                String szImgUrl = in.ReadString();
                FontInfo fontInfo = Method.FontInfo_Read(in);
                String szNoticeID = in.ReadString();
                checkEnd(in);
                OnNoticeMessageSuccess(szDstGroupID, szSrcUserID, typeMsg, szTitle, szText,
                        szImgUrl, fontInfo, szNoticeID);
                return true;
            }
            // An int error code sits between the group ID and the error text.
            case S2C_OnNoticeMessageFailed: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                int errCode = in.ReadInt();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnNoticeMessageFailed(szSrcUserID, szGroupID, errCode, szErrMsg);
                return true;
            }
            // The same four-field layout as the notice failure above, routed to its own callback.
            case S2C_OnDelNoticeMessageByNoticeIDFailed: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                int errCode = in.ReadInt();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnDelNoticeMessageByNoticeIDFailed(szSrcUserID, szGroupID, errCode, szErrMsg);
                return true;
            }
            // Source user and error text.
            case S2C_OnGroupInfoWithMobileFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnGroupInfoWithMobileFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Two strings, then page number before total count, then a NoticeMsgInfoList.
            case S2C_OnGetNoticeMessageByGroupIDSuccess: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                int iPageNum = in.ReadInt();
                int iTotalMsgNum = in.ReadInt();
                NoticeMsgInfoList vNoticeMsgInfoList = Method.NoticeMsgInfoList_Read(in);
                checkEnd(in);
                OnGetNoticeMessageByGroupIDSuccess(szSrcUserID, szGroupID, iPageNum, iTotalMsgNum,
                        vNoticeMsgInfoList);
                return true;
            }
            // User ID and a message string; empty by default.
            case S2C_OnUserNotify: {
                String szUserID = in.ReadString();
                String szMsg = in.ReadString();
                checkEnd(in);
                OnUserNotify(szUserID, szMsg);
                return true;
            }
            // Source user and error text.
            case S2C_OnGetNoticeMessageByGroupIDFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnGetNoticeMessageByGroupIDFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // User ID and heartbeat text; OnHeartBeat is empty by default, so unless it is
            // overridden the body is only checked for shape.
            case S2C_OnHeartBeat: {
                String szUserID = in.ReadString();
                String szHeartMsg = in.ReadString();
                checkEnd(in);
                OnHeartBeat(szUserID, szHeartMsg);
                return true;
            }
            // Creator, group and admin user IDs, all strings.
            case S2C_OnSetGroupAdminSuccess: {
                String szCreaterID = in.ReadString();
                String szGroupID = in.ReadString();
                String szAdminUserID = in.ReadString();
                checkEnd(in);
                OnSetGroupAdminSuccess(szCreaterID, szGroupID, szAdminUserID);
                return true;
            }
            // Creator ID and error text.
            case S2C_OnSetGroupAdminFailed: {
                String szCreaterID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnSetGroupAdminFailed(szCreaterID, szErrMsg);
                return true;
            }
            // Same three-string layout as setting an admin.
            case S2C_OnRemoveGroupAdminSuccess: {
                String szCreaterID = in.ReadString();
                String szGroupID = in.ReadString();
                String szAdminUserID = in.ReadString();
                checkEnd(in);
                OnRemoveGroupAdminSuccess(szCreaterID, szGroupID, szAdminUserID);
                return true;
            }
            // Creator ID and error text.
            case S2C_OnRemoveGroupAdminFailed: {
                String szCreaterID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnRemoveGroupAdminFailed(szCreaterID, szErrMsg);
                return true;
            }
            // Source user and error text.
            case S2C_OnAddGroupMemberFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnAddGroupMemberFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // The removed members arrive as a StrList after the source and group IDs.
            case S2C_OnDelGroupMemberSuccess: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                StrList szDeltedUserList = Method.StrList_Read(in);
                checkEnd(in);
                OnDelGroupMemberSuccess(szSrcUserID, szGroupID, szDeltedUserList);
                return true;
            }
            // The group name comes before the member StrList; the _Kubo create success carries no
            // list and so has its own case.
            case S2C_OnCreateGroupSuccess: {
                String szCreaterID = in.ReadString();
                String szGroupID = in.ReadString();
                String szGroupName = in.ReadString();
                StrList szMemberList = Method.StrList_Read(in);
                checkEnd(in);
                OnCreateGroupSuccess(szCreaterID, szGroupID, szGroupName, szMemberList);
                return true;
            }
            // Source user, then a UserRecentChatInfoList; the code for OnGetRecentChatMsgSuccess3
            // uses a different list reader.
            case S2C_OnGetRecentChatMsgSuccess: {
                String szSrcUserID = in.ReadString();
                UserRecentChatInfoList vUserRecentChatInfoList = Method.UserRecentChatInfoList_Read(in);
                checkEnd(in);
                OnGetRecentChatMsgSuccess(szSrcUserID, vUserRecentChatInfoList);
                return true;
            }
            // Creator ID and error text.
            case S2C_OnCreateGroupFailed: {
                String szCreaterID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnCreateGroupFailed(szCreaterID, szErrMsg);
                return true;
            }
            // Creator and group IDs; empty by default.
            case S2C_OnDismissGroupSuccess: {
                String szCreaterID = in.ReadString();
                String szGroupID = in.ReadString();
                checkEnd(in);
                OnDismissGroupSuccess(szCreaterID, szGroupID);
                return true;
            }
            // Source user and error text.
            case S2C_OnDelGroupMemberFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnDelGroupMemberFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Creator ID and error text.
            case S2C_OnDismissGroupFailed: {
                String szCreaterID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnDismissGroupFailed(szCreaterID, szErrMsg);
                return true;
            }
            // A single source-user string; one extra byte would be rejected as left over.
            case S2C_OnUserExitForIosSuccess: {
                String szSrcUserID = in.ReadString();
                checkEnd(in);
                OnUserExitForIosSuccess(szSrcUserID);
                return true;
            }
            // Two strings, with the first passed as szCreaterID.
            case S2C_OnUserExitForIosFailed: {
                String szCreaterID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnUserExitForIosFailed(szCreaterID, szErrMsg);
                return true;
            }
            // An acknowledgement: source user, a message ID string and a long time. The group and
            // multi acknowledgements below share this layout.
            case S2C_OnServHasRecvMsg: {
                String szSrcUserID = in.ReadString();
                String iMsgID = in.ReadString();
                long ulMsgTime = in.ReadLong();
                checkEnd(in);
                OnServHasRecvMsg(szSrcUserID, iMsgID, ulMsgTime);
                return true;
            }
            // Same layout as the user acknowledgement.
            case S2C_OnServHasRecvGroupMsg: {
                String szSrcUserID = in.ReadString();
                String iMsgID = in.ReadString();
                long ulMsgTime = in.ReadLong();
                checkEnd(in);
                OnServHasRecvGroupMsg(szSrcUserID, iMsgID, ulMsgTime);
                return true;
            }
            // Same layout again, routed to the multi callback.
            case S2C_OnServHasRecvMultiMsg: {
                String szSrcUserID = in.ReadString();
                String iMsgID = in.ReadString();
                long ulMsgTime = in.ReadLong();
                checkEnd(in);
                OnServHasRecvMultiMsg(szSrcUserID, iMsgID, ulMsgTime);
                return true;
            }
            // Three strings; the third is passed as strReserved.
            case S2C_OnRefuseVideoSuccess: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                String strReserved = in.ReadString();
                checkEnd(in);
                OnRefuseVideoSuccess(szSrcUserID, szDstUserID, strReserved);
                return true;
            }
            // Source user and error text.
            case S2C_OnRefuseVideoFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnRefuseVideoFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // A GroupRole read by Method after the source and group IDs.
            case S2C_OnMobileGetRoleInGroupSuccess: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                GroupRole eRole = Method.GroupRole_Read(in);
                checkEnd(in);
                OnMobileGetRoleInGroupSuccess(szSrcUserID, szGroupID, eRole);
                return true;
            }
            // Source user and error text.
            case S2C_OnMobileGetRoleInGroupFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnMobileGetRoleInGroupFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // User ID and error text.
            case S2C_OnCreateMeetingFailed: {
                String szUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnCreateMeetingFailed(szUserID, szErrMsg);
                return true;
            }
            // Source user and error text.
            case S2C_OnAddMeetingMemberFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnAddMeetingMemberFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // The removed members as a StrList after the source and meeting IDs, like the group
            // member deletion.
            case S2C_OnDelMeetingMemberSuccess: {
                String szSrcUserID = in.ReadString();
                String szMeetingID = in.ReadString();
                StrList szDeltedUserList = Method.StrList_Read(in);
                checkEnd(in);
                OnDelMeetingMemberSuccess(szSrcUserID, szMeetingID, szDeltedUserList);
                return true;
            }
            // Source user and error text.
            case S2C_OnDelMeetingMemberFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnDelMeetingMemberFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Creator ID and error text.
            case S2C_OnEndMeetingFailed: {
                String szCreaterID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnEndMeetingFailed(szCreaterID, szErrMsg);
                return true;
            }
            // Creator and meeting IDs.
            case S2C_OnDismissMeetingSuccess: {
                String szCreaterID = in.ReadString();
                String szMeetingID = in.ReadString();
                checkEnd(in);
                OnDismissMeetingSuccess(szCreaterID, szMeetingID);
                return true;
            }
            // Creator ID and error text.
            case S2C_OnDismissMeetingFailed: {
                String szCreaterID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnDismissMeetingFailed(szCreaterID, szErrMsg);
                return true;
            }
            // A bare MeetingInfoList.
            case S2C_OnMeetingDataList: {
                MeetingInfoList vMeetingInfoList = Method.MeetingInfoList_Read(in);
                checkEnd(in);
                OnMeetingDataList(vMeetingInfoList);
                return true;
            }
            // The same eight-field layout as the notice success, routed to its own callback.
            case S2C_OnNewNoticeMessageSuccess: {
                String szDstGroupID = in.ReadString();
                String szSrcUserID = in.ReadString();
                MessageType typeMsg = Method.MessageType_Read(in);
                String szTitle = in.ReadString();
                String szText = in.ReadString();
                String szImgUrl = in.ReadString();
                FontInfo fontInfo = Method.FontInfo_Read(in);
                String szNoticeID = in.ReadString();
                checkEnd(in);
                OnNewNoticeMessageSuccess(szDstGroupID, szSrcUserID, typeMsg, szTitle, szText,
                        szImgUrl, fontInfo, szNoticeID);
                return true;
            }
            // Two strings, an AttachFileList, a MeetingState, start and end longs, then title and
            // conclusion strings; the file list is read before the state.
            case S2C_OnGetMeetingDetailInfo: {
                String szSrcUserID = in.ReadString();
                String szMeetingID = in.ReadString();
                AttachFileList szFileList = Method.AttachFileList_Read(in);
                MeetingState szState = Method.MeetingState_Read(in);
                long ulStartTime = in.ReadLong();
                long ulEndTime = in.ReadLong();
                String szMeetingTitle = in.ReadString();
                String szConclusion = in.ReadString();
                checkEnd(in);
                OnGetMeetingDetailInfo(szSrcUserID, szMeetingID, szFileList, szState, ulStartTime,
                        ulEndTime, szMeetingTitle, szConclusion);
                return true;
            }
            // Source user and error text.
            case S2C_OnGetMeetingDetailInfoFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnGetMeetingDetailInfoFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Meeting ID, then one AttachFile read by Method.
            case S2C_OnUpFileFinishInMeetSuccess: {
                String szMeetingID = in.ReadString();
                AttachFile stAttachFile = Method.AttachFile_Read(in);
                checkEnd(in);
                OnUpFileFinishInMeetSuccess(szMeetingID, stAttachFile);
                return true;
            }
            // Source user and error text.
            case S2C_OnUpFileFinishInMeetFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnUpFileFinishInMeetFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // The same seven-field layout as the group message, with a meeting ID as destination.
            case S2C_OnMeetMessage: {
                String szDstMeetID = in.ReadString();
                String szSrcUserID = in.ReadString();
                MessageType typeMsg = Method.MessageType_Read(in);
                long ulMsgTime = in.ReadLong();
                String szText = in.ReadString();
                FontInfo fontInfo = Method.FontInfo_Read(in);
                String iMsgID = in.ReadString();
                checkEnd(in);
                OnMeetMessage(szDstMeetID, szSrcUserID, typeMsg, ulMsgTime, szText, fontInfo,
                        iMsgID);
                return true;
            }
            // Source user and error text.
            case S2C_OnMeetMsgFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnMeetMsgFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Source, meeting and file IDs, all strings.
            case S2C_OnDelFileInMeetSuccess: {
                String szSrcUserID = in.ReadString();
                String szMeetingID = in.ReadString();
                String szFileID = in.ReadString();
                checkEnd(in);
                OnDelFileInMeetSuccess(szSrcUserID, szMeetingID, szFileID);
                return true;
            }
            // Source user and error text.
            case S2C_OnDelFileInMeetFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnDelFileInMeetFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // After the member StrList come a long start time and then the start time again as
            // text.
            case S2C_OnCreateMeetingSuccess: {
                String szCreaterID = in.ReadString();
                String szMeetingID = in.ReadString();
                String szMeetingTitle = in.ReadString();
                StrList szMemberList = Method.StrList_Read(in);
                long ulStartTime = in.ReadLong();
                String szMeetintStartTime = in.ReadString();
                checkEnd(in);
                OnCreateMeetingSuccess(szCreaterID, szMeetingID, szMeetingTitle, szMemberList,
                        ulStartTime, szMeetintStartTime);
                return true;
            }
            // A MeetingInfo is read before the StrList of added users.
            case S2C_OnAddMeetingMemberSuccess: {
                String szSrcUserID = in.ReadString();
                MeetingInfo meetingInfo = Method.MeetingInfo_Read(in);
                StrList szAddedUserList = Method.StrList_Read(in);
                checkEnd(in);
                OnAddMeetingMemberSuccess(szSrcUserID, meetingInfo, szAddedUserList);
                return true;
            }
            // The conclusion string comes before the long end time.
            case S2C_OnEndMeetingSuccess: {
                String szCreaterID = in.ReadString();
                String szMeetingID = in.ReadString();
                String szConclusion = in.ReadString();
                long ulEndTime = in.ReadLong();
                checkEnd(in);
                OnEndMeetingSuccess(szCreaterID, szMeetingID, szConclusion, ulEndTime);
                return true;
            }
            // Source user and the server time as a long.
            case S2C_OnGetServTimeSuccess: {
                String szSrcUserID = in.ReadString();
                long ulCurSysTime = in.ReadLong();
                checkEnd(in);
                OnGetServTimeSuccess(szSrcUserID, ulCurSysTime);
                return true;
            }
            // An int avFlag after two user IDs.
            case S2C_OnRequestAVSuccess: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                int avFlag = in.ReadInt();
                checkEnd(in);
                OnRequestAVSuccess(szSrcUserID, szDstUserID, avFlag);
                return true;
            }
            // Source user and error text.
            case S2C_OnRequestAVFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnRequestAVFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Two user IDs and the SDP text.
            case S2C_OnSendLocalSdpToRemoteSuccess: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                String szSdp = in.ReadString();
                checkEnd(in);
                OnSendLocalSdpToRemoteSuccess(szSrcUserID, szDstUserID, szSdp);
                return true;
            }
            // Source user and error text.
            case S2C_OnSendLocalSdpToRemoteFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnSendLocalSdpToRemoteFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Ints in the order total, requested, before-or-after, then a UserMsgInfoList2.
            case S2C_OnUserRoamMessage2Success: {
                String szSrcUserID = in.ReadString();
                String szChatedUserID = in.ReadString();
                int iTotalMsgNum = in.ReadInt();
                int iRequestMsgNum = in.ReadInt();
                int iBeforeOrAfter = in.ReadInt();
                UserMsgInfoList2 vUserMsgInfoList = Method.UserMsgInfoList2_Read(in);
                checkEnd(in);
                OnUserRoamMessage2Success(szSrcUserID, szChatedUserID, iTotalMsgNum,
                        iRequestMsgNum, iBeforeOrAfter, vUserMsgInfoList);
                return true;
            }
            // Source user and error text.
            case S2C_OnUserRoamMessage2Failed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnUserRoamMessage2Failed(szSrcUserID, szErrMsg);
                return true;
            }
            // A single boolean after the code, passed on whether it is true or false.
            case S2C_OnUserLoginSuccess: {
                boolean isSuccess = in.ReadBoolean();
                checkEnd(in);
                OnUserLoginSuccess(isSuccess);
                return true;
            }
            // Source user and error text.
            case S2C_OnUserFileMsgFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnUserFileMsgFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Ints in the order total, file page, requested, which differs from the roaming
            // reply's order.
            case S2C_OnUserFileMsgSuccess: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                int iTotalMsgNum = in.ReadInt();
                int iFilePage = in.ReadInt();
                int iRequestMsgNum = in.ReadInt();
                UserMsgInfoList2 vUserMsgInfoList = Method.UserMsgInfoList2_Read(in);
                checkEnd(in);
                OnUserFileMsgSuccess(szSrcUserID, szDstUserID, iTotalMsgNum, iFilePage,
                        iRequestMsgNum, vUserMsgInfoList);
                return true;
            }
            // Group ID, new name and new head picture, all strings.
            case S2C_OnSetGroupNameSuccess: {
                String szGroupID = in.ReadString();
                String szNewGroupName = in.ReadString();
                String szNewGroupHeadPic = in.ReadString();
                checkEnd(in);
                OnSetGroupNameSuccess(szGroupID, szNewGroupName, szNewGroupHeadPic);
                return true;
            }
            // Source and destination user IDs.
            case S2C_OnRemoveRecentChatMsgSuccess: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                checkEnd(in);
                OnRemoveRecentChatMsgSuccess(szSrcUserID, szDstUserID);
                return true;
            }
            // Source user and error text.
            case S2C_OnRemoveRecentChatMsgFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnRemoveRecentChatMsgFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // An int state after two user IDs.
            case S2C_OnSetClientUserChatStateSuccess: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                int iState = in.ReadInt();
                checkEnd(in);
                OnSetClientUserChatStateSuccess(szSrcUserID, szDstUserID, iState);
                return true;
            }
            // Source user and group ID.
            case S2C_OnDeleteOfficialGroupSuccess: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                checkEnd(in);
                OnDeleteOfficialGroupSuccess(szSrcUserID, szGroupID);
                return true;
            }
            // The same two strings as the success, source user and group ID, rather than error
            // text.
            case S2C_OnDeleteOfficialGroupFailed: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                checkEnd(in);
                OnDeleteOfficialGroupFailed(szSrcUserID, szGroupID);
                return true;
            }
            // A boolean after two user IDs.
            case S2C_OnUserEnableSuccess: {
                String szSrcUserID = in.ReadString();
                String szDescUserID = in.ReadString();
                boolean bDisable = in.ReadBoolean();
                checkEnd(in);
                OnUserEnableSuccess(szSrcUserID, szDescUserID, bDisable);
                return true;
            }
            // An int notice type between the sender and the title; the time and summary are
            // strings.
            case S2C_OnPublishNoticeSuccess: {
                String szSrcUserID = in.ReadString();
                int iNoticeType = in.ReadInt();
                String szNoticeTitle = in.ReadString();
                String szNoticeTime = in.ReadString();
                String szNoticeSummery = in.ReadString();
                checkEnd(in);
                OnPublishNoticeSuccess(szSrcUserID, iNoticeType, szNoticeTitle, szNoticeTime,
                        szNoticeSummery);
                return true;
            }
            // Two strings, the first passed as szLogID; the last callback in the first block of
            // empty defaults.
            case S2C_OnServerDeleteUserSuccess: {
                String szLogID = in.ReadString();
                String szDelUserID = in.ReadString();
                checkEnd(in);
                OnServerDeleteUserSuccess(szLogID, szDelUserID);
                return true;
            }
            // A content string, then its int type; OnWorkingCyclePushDataMsg is abstract, so each
            // concrete service must implement it.
            case S2C_OnWorkingCyclePushDataMsg: {
                String szContent = in.ReadString();
                int iType = in.ReadInt();
                checkEnd(in);
                OnWorkingCyclePushDataMsg(szContent, iType);
                return true;
            }
            // User ID, an int type and the notice ID.
            case S2C_OnSetSystemNoticeHasOpen: {
                String szUserID = in.ReadString();
                int iType = in.ReadInt();
                String szSystemNoticeID = in.ReadString();
                checkEnd(in);
                OnSetSystemNoticeHasOpen(szUserID, iType, szSystemNoticeID);
                return true;
            }
            // User ID and content.
            case S2C_OnThirdForwardSuccess: {
                String szUserID = in.ReadString();
                String szContent = in.ReadString();
                checkEnd(in);
                OnThirdForwardSuccess(szUserID, szContent);
                return true;
            }
            // A long time, then type and limit ints, then a UserMsgInfoList3.
            case S2C_OnGetMsgByUserIDSuccess: {
                String szUserID = in.ReadString();
                long ulMsgTime = in.ReadLong();
                int iType = in.ReadInt();
                int iLimit = in.ReadInt();
                UserMsgInfoList3 vUserMsgInfoList3 = Method.UserMsgInfoList3_Read(in);
                checkEnd(in);
                OnGetMsgByUserIDSuccess(szUserID, ulMsgTime, iType, iLimit, vUserMsgInfoList3);
                return true;
            }
            // User, friend and reserve strings.
            case S2C_OnAddFriendUserIDSuccess: {
                String szUserID = in.ReadString();
                String szFriendID = in.ReadString();
                String szReserve = in.ReadString();
                checkEnd(in);
                OnAddFriendUserIDSuccess(szUserID, szFriendID, szReserve);
                return true;
            }
            // Two strings, the first passed as szWho.
            case S2C_OnWantBeFriendWithMe: {
                String szWho = in.ReadString();
                String szReserve = in.ReadString();
                checkEnd(in);
                OnWantBeFriendWithMe(szWho, szReserve);
                return true;
            }
            // User, source and reserve strings.
            case S2C_OnAcceptAddFrindUserIDSuccess: {
                String szUserID = in.ReadString();
                String szSrcID = in.ReadString();
                String szReserve = in.ReadString();
                checkEnd(in);
                OnAcceptAddFrindUserIDSuccess(szUserID, szSrcID, szReserve);
                return true;
            }
            // Two user IDs and a boolean.
            case S2C_OnNotifyUserSendStatusSuccess: {
                String szUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                boolean bEnableSend = in.ReadBoolean();
                checkEnd(in);
                OnNotifyUserSendStatusSuccess(szUserID, szDstUserID, bEnableSend);
                return true;
            }
            // The same shape as the notify-status reply, routed to its own abstract callback.
            case S2C_OnSetUserSendStatus: {
                String szUserID = in.ReadString();
                String szSrcUserID = in.ReadString();
                boolean bEnableSend = in.ReadBoolean();
                checkEnd(in);
                OnSetUserSendStatus(szUserID, szSrcUserID, bEnableSend);
                return true;
            }
            // Two StrLists back to back: the first is passed as LeaderList, the second as
            // UnderList.
            case S2C_OnGetUserSendStatusList: {
                String szUserID = in.ReadString();
                StrList LeaderList = Method.StrList_Read(in);
                StrList UnderList = Method.StrList_Read(in);
                checkEnd(in);
                OnGetUserSendStatusList(szUserID, LeaderList, UnderList);
                return true;
            }
            // Group ID, then the old creator and the new creator.
            case S2C_OnGroupCreatorChangeSuccess: {
                String szGroupID = in.ReadString();
                String szOldCreator = in.ReadString();
                String szNewCreator = in.ReadString();
                checkEnd(in);
                OnGroupCreatorChangeSuccess(szGroupID, szOldCreator, szNewCreator);
                return true;
            }
            // Two GroupInfoList_Kubo lists back to back, the first passed as vMyGroupInfoList, the
            // second as vAllGroupInfoList.
            case S2C_OnGetAllGroupInfoSuccess_Kubo: {
                String szUserID = in.ReadString();
                GroupInfoList_Kubo vMyGroupInfoList = Method.GroupInfoList_Kubo_Read(in);
                GroupInfoList_Kubo vAllGroupInfoList = Method.GroupInfoList_Kubo_Read(in);
                checkEnd(in);
                OnGetAllGroupInfoSuccess_Kubo(szUserID, vMyGroupInfoList, vAllGroupInfoList);
                return true;
            }
            // Two strings, then a GroupInfo2.
            case S2C_OnAddGroupSuccess_Kubo: {
                String szUserID = in.ReadString();
                String szDstID = in.ReadString();
                GroupInfo2 groupInfo = Method.GroupInfo2_Read(in);
                checkEnd(in);
                OnAddGroupSuccess_Kubo(szUserID, szDstID, groupInfo);
                return true;
            }
            // User, destination and error text.
            case S2C_OnAddGroupFailed_Kubo: {
                String szUserID = in.ReadString();
                String szDstID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnAddGroupFailed_Kubo(szUserID, szDstID, szErrMsg);
                return true;
            }
            // Creator, group ID and name, without the member list that the plain create success
            // carries.
            case S2C_OnCreateGroupSuccess_Kubo: {
                String szCreaterID = in.ReadString();
                String szGroupID = in.ReadString();
                String szGroupName = in.ReadString();
                checkEnd(in);
                OnCreateGroupSuccess_Kubo(szCreaterID, szGroupID, szGroupName);
                return true;
            }
            // Creator ID and error text.
            case S2C_OnCreateGroupFailed_Kubo: {
                String szCreaterID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnCreateGroupFailed_Kubo(szCreaterID, szErrMsg);
                return true;
            }
            // Source user, then a GroupInfo2; the code for OnAddGroupMemberSuccess2 has the same
            // layout but an empty default callback.
            case S2C_OnAddGroupMemberSuccess_Kubo: {
                String szSrcUserID = in.ReadString();
                GroupInfo2 groupInfo = Method.GroupInfo2_Read(in);
                checkEnd(in);
                OnAddGroupMemberSuccess_Kubo(szSrcUserID, groupInfo);
                return true;
            }
            // The group-message layout plus a trailing boolean; the callback is an empty default
            // again.
            case S2C_OnGroupMessage3: {
                String szDstGroupID = in.ReadString();
                String szSrcUserID = in.ReadString();
                MessageType typeMsg = Method.MessageType_Read(in);
                long ulMsgTime = in.ReadLong();
                String szText = in.ReadString();
                FontInfo fontInfo = Method.FontInfo_Read(in);
                String szMsgID = in.ReadString();
                boolean bCallMsg = in.ReadBoolean();
                checkEnd(in);
                OnGroupMessage3(szDstGroupID, szSrcUserID, typeMsg, ulMsgTime, szText, fontInfo,
                        szMsgID, bCallMsg);
                return true;
            }
            // A bare GroupInfo2.
            case S2C_OnGroupInfoWithMobileSuccess2: {
                GroupInfo2 groupInfo2 = Method.GroupInfo2_Read(in);
                checkEnd(in);
                OnGroupInfoWithMobileSuccess2(groupInfo2);
                return true;
            }
            // Same layout as the _Kubo member-added reply.
            case S2C_OnAddGroupMemberSuccess2: {
                String szSrcUserID = in.ReadString();
                GroupInfo2 groupInfo2 = Method.GroupInfo2_Read(in);
                checkEnd(in);
                OnAddGroupMemberSuccess2(szSrcUserID, groupInfo2);
                return true;
            }
            // A bare GroupInfoList2.
            case S2C_OnGroupDataList2: {
                GroupInfoList2 vGroupInfoList = Method.GroupInfoList2_Read(in);
                checkEnd(in);
                OnGroupDataList2(vGroupInfoList);
                return true;
            }
            // Ints total, requested, before-or-after, then a GroupMsgInfoList5, mirroring the user
            // roaming reply.
            case S2C_OnGroupRoamMessage5Success: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                int iTotalMsgNum = in.ReadInt();
                int iRequestMsgNum = in.ReadInt();
                int iBeforeOrAfter = in.ReadInt();
                GroupMsgInfoList5 vGroupMsgInfoList = Method.GroupMsgInfoList5_Read(in);
                checkEnd(in);
                OnGroupRoamMessage5Success(szSrcUserID, szGroupID, iTotalMsgNum, iRequestMsgNum,
                        iBeforeOrAfter, vGroupMsgInfoList);
                return true;
            }
            // An int disturb state after the source and group IDs.
            case S2C_OnSetGroupDisturbStateSuccess: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                int iDisturbState = in.ReadInt();
                checkEnd(in);
                OnSetGroupDisturbStateSuccess(szSrcUserID, szGroupID, iDisturbState);
                return true;
            }
            // Three strings, the search text last, then a UserMsgInfoList3.
            case S2C_OnSearchUserMsgSuccess: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                String szSearchText = in.ReadString();
                UserMsgInfoList3 vUserMsgInfoList3 = Method.UserMsgInfoList3_Read(in);
                checkEnd(in);
                OnSearchUserMsgSuccess(szSrcUserID, szDstUserID, szSearchText, vUserMsgInfoList3);
                return true;
            }
            // Three strings, then a GroupMsgInfoList5.
            case S2C_OnSearchGroupOrMeetingMsgSuccess: {
                String szUserID = in.ReadString();
                String szGroupOrMeetingID = in.ReadString();
                String szSearchText = in.ReadString();
                GroupMsgInfoList5 vGroupMsgInfoList5 = Method.GroupMsgInfoList5_Read(in);
                checkEnd(in);
                OnSearchGroupOrMeetingMsgSuccess(szUserID, szGroupOrMeetingID, szSearchText,
                        vGroupMsgInfoList5);
                return true;
            }
            // Twelve fields: three strings and a ChatType, then a count, three last-message
            // fields, two booleans, the last message ID and a long time.
            case S2C_OnRevoCationUserMsgSuccess: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                String szMsgID = in.ReadString();
                ChatType eChatType = Method.ChatType_Read(in);
                int iMsgCount = in.ReadInt();
                String szLastMsg = in.ReadString();
                String szLastMsgUserID = in.ReadString();
                MessageType szLastMsgType = Method.MessageType_Read(in);
                boolean bHasCallMsg = in.ReadBoolean();
                boolean bLastMessage = in.ReadBoolean();
                String szLastMsgID = in.ReadString();
                long szLastMsgTime = in.ReadLong();
                checkEnd(in);
                OnRevoCationUserMsgSuccess(szSrcUserID, szDstUserID, szMsgID, eChatType,
                        iMsgCount, szLastMsg, szLastMsgUserID, szLastMsgType, bHasCallMsg,
                        bLastMessage, szLastMsgID, szLastMsgTime);
                return true;
            }
            // Source user, then a UserRecentChatInfoList3.
            case S2C_OnGetRecentChatMsgSuccess3: {
                String szSrcUserID = in.ReadString();
                UserRecentChatInfoList3 vUserRecentChatInfoList3 = Method.UserRecentChatInfoList3_Read(in);
                checkEnd(in);
                OnGetRecentChatMsgSuccess3(szSrcUserID, vUserRecentChatInfoList3);
                return true;
            }
            // Nine fields: a StrList of message IDs and a ChatType after the two IDs, then a
            // boolean, three strings and a long time.
            case S2C_OnDeleteUserMsgSuccess: {
                String szUserID = in.ReadString();
                String szChatID = in.ReadString();
                StrList szMsgIDList = Method.StrList_Read(in);
                ChatType eChatType = Method.ChatType_Read(in);
                boolean bLastMsg = in.ReadBoolean();
                String szLastMsgText = in.ReadString();
                String szLastMsgID = in.ReadString();
                String szLastMsgUserID = in.ReadString();
                long szLastMsgTime = in.ReadLong();
                checkEnd(in);
                OnDeleteUserMsgSuccess(szUserID, szChatID, szMsgIDList, eChatType, bLastMsg,
                        szLastMsgText, szLastMsgID, szLastMsgUserID, szLastMsgTime);
                return true;
            }
            // Both a UserMsgInfoList2 and a GroupMsgInfoList4 are read whatever the ChatType, so
            // both must be present in the body.
            case S2C_OnGetMergerTransMsgSuccess: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                ChatType eChatType = Method.ChatType_Read(in);
                UserMsgInfoList2 vUserMsgInfoList = Method.UserMsgInfoList2_Read(in);
                GroupMsgInfoList4 vGroupMsgInfoList4 = Method.GroupMsgInfoList4_Read(in);
                checkEnd(in);
                OnGetMergerTransMsgSuccess(szSrcUserID, szDstUserID, eChatType, vUserMsgInfoList,
                        vGroupMsgInfoList4);
                return true;
            }
            // Source user and error text.
            case S2C_OnGetMergerTransMsgFailed: {
                String szSrcUserID = in.ReadString();
                String szErrorMsg = in.ReadString();
                checkEnd(in);
                OnGetMergerTransMsgFailed(szSrcUserID, szErrorMsg);
                return true;
            }
            // Same layout as the message acknowledgement.
            case S2C_OnServHasRecvDeviceMsg: {
                String szSrcUserID = in.ReadString();
                String szMsgID = in.ReadString();
                long ulMsgTime = in.ReadLong();
                checkEnd(in);
                OnServHasRecvDeviceMsg(szSrcUserID, szMsgID, ulMsgTime);
                return true;
            }
            // No chat-partner ID: user ID, three ints, then a UserDeviceMsgList.
            case S2C_OnUserRoamDeviceMessageSuccess: {
                String szUserID = in.ReadString();
                int iTotalMsgNum = in.ReadInt();
                int iRequestMsgNum = in.ReadInt();
                int iBeforeOrAfter = in.ReadInt();
                UserDeviceMsgList vUserMsgList = Method.UserDeviceMsgList_Read(in);
                checkEnd(in);
                OnUserRoamDeviceMessageSuccess(szUserID, iTotalMsgNum, iRequestMsgNum,
                        iBeforeOrAfter, vUserMsgList);
                return true;
            }
            // Source user and error text.
            case S2C_OnUserRoamDeviceMessageFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnUserRoamDeviceMessageFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Ints total, file page, requested, then a UserDeviceMsgList.
            case S2C_OnUserDeviceFileMsgSuccess: {
                String szUserID = in.ReadString();
                int iTotalMsgNum = in.ReadInt();
                int iFilePage = in.ReadInt();
                int iRequestMsgNum = in.ReadInt();
                UserDeviceMsgList vUserDeivceMsgInfoList = Method.UserDeviceMsgList_Read(in);
                checkEnd(in);
                OnUserDeviceFileMsgSuccess(szUserID, iTotalMsgNum, iFilePage, iRequestMsgNum,
                        vUserDeivceMsgInfoList);
                return true;
            }
            // Source user and error text.
            case S2C_OnUserDeviceFileMsgFailed: {
                String szSrcUserID = in.ReadString();
                String szErrMsg = in.ReadString();
                checkEnd(in);
                OnUserDeviceFileMsgFailed(szSrcUserID, szErrMsg);
                return true;
            }
            // Sender only, with no destination, then type, time, text, font and message ID; the
            // last empty default of this block.
            case S2C_OnUserDeviceRecv: {
                String szSrcUserID = in.ReadString();
                MessageType typeMsg = Method.MessageType_Read(in);
                long ulMsgTime = in.ReadLong();
                String szText = in.ReadString();
                FontInfo fontInfo = Method.FontInfo_Read(in);
                String szMsgID = in.ReadString();
                checkEnd(in);
                OnUserDeviceRecv(szSrcUserID, typeMsg, ulMsgTime, szText, fontInfo, szMsgID);
                return true;
            }
            // Three strings; the callback is abstract.
            case S2C_OnSetGroupUserExitStateSuccess: {
                String szUserID = in.ReadString();
                String szGroupID = in.ReadString();
                String szLimited = in.ReadString();
                checkEnd(in);
                OnSetGroupUserExitStateSuccess(szUserID, szGroupID, szLimited);
                return true;
            }
            // The time arrives as a string, between the user and group IDs.
            case S2C_OnUserExitGroupCheck: {
                String szUserID = in.ReadString();
                String szTime = in.ReadString();
                String szGroupID = in.ReadString();
                checkEnd(in);
                OnUserExitGroupCheck(szUserID, szTime, szGroupID);
                return true;
            }
            // User and group IDs, then a GroupUserExitRecordList.
            case S2C_OnGetGroupUserExitRecordSuccess: {
                String szUserID = in.ReadString();
                String szGroupID = in.ReadString();
                GroupUserExitRecordList vecGroupUserExitRecordList = Method.GroupUserExitRecordList_Read(in);
                checkEnd(in);
                OnGetGroupUserExitRecordSuccess(szUserID, szGroupID, vecGroupUserExitRecordList);
                return true;
            }
            // Three longs in the order Android, iOS, PC; empty by default.
            case S2C_OnUserLastLoginTimeSuccess: {
                String szUserID = in.ReadString();
                long ulAndroidTime = in.ReadLong();
                long ulIOSTime = in.ReadLong();
                long ulPCTime = in.ReadLong();
                checkEnd(in);
                OnUserLastLoginTimeSuccess(szUserID, ulAndroidTime, ulIOSTime, ulPCTime);
                return true;
            }
            // User ID and error text.
            case S2C_OnUserLastLoginTimeFailed: {
                String szUserID = in.ReadString();
                String szError = in.ReadString();
                checkEnd(in);
                OnUserLastLoginTimeFailed(szUserID, szError);
                return true;
            }
            // Source and destination IDs; abstract from here through the third group list.
            case S2C_OnUserChatWave: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                checkEnd(in);
                OnUserChatWave(szSrcUserID, szDstUserID);
                return true;
            }
            // User ID and the new name.
            case S2C_OnChangeUserNameSuccess: {
                String szUserID = in.ReadString();
                String szUserName = in.ReadString();
                checkEnd(in);
                OnChangeUserNameSuccess(szUserID, szUserName);
                return true;
            }
            // User ID and one int.
            case S2C_OnGetUserPacketSuccess: {
                String szUserID = in.ReadString();
                int iPacketData = in.ReadInt();
                checkEnd(in);
                OnGetUserPacketSuccess(szUserID, iPacketData);
                return true;
            }
            // User ID, then two ints.
            case S2C_OnSendRedPacketSuccess: {
                String szUserID = in.ReadString();
                int iPacketMoney = in.ReadInt();
                int iPacketTotalMoney = in.ReadInt();
                checkEnd(in);
                OnSendRedPacketSuccess(szUserID, iPacketMoney, iPacketTotalMoney);
                return true;
            }
            // Four strings, five ints and a PacketDetailList, ten arguments in all.
            case S2C_OnGetPacketDetailInfoSuccess: {
                String szUserID = in.ReadString();
                String szSendID = in.ReadString();
                String szPacketID = in.ReadString();
                String szPacketText = in.ReadString();
                int iPacketMenoy = in.ReadInt();
                int iPacketCount = in.ReadInt();
                int iPacketType = in.ReadInt();
                int iUserPacketMenoy = in.ReadInt();
                int iCurPacketMenoy = in.ReadInt();
                PacketDetailList vPacketDetailList = Method.PacketDetailList_Read(in);
                checkEnd(in);
                OnGetPacketDetailInfoSuccess(szUserID, szSendID, szPacketID, szPacketText,
                        iPacketMenoy, iPacketCount, iPacketType, iUserPacketMenoy,
                        iCurPacketMenoy, vPacketDetailList);
                return true;
            }
            // The same user ID and two ints as the success, not error text.
            case S2C_OnSendRedPacketFailed: {
                String szUserID = in.ReadString();
                int iPacketMoney = in.ReadInt();
                int iPacketTotalMoney = in.ReadInt();
                checkEnd(in);
                OnSendRedPacketFailed(szUserID, iPacketMoney, iPacketTotalMoney);
                return true;
            }
            // A bare GroupInfoList3; unlike the first two group-list callbacks, OnGroupDataList3
            // is abstract.
            case S2C_OnGroupDataList3: {
                GroupInfoList3 vGroupInfoList3 = Method.GroupInfoList3_Read(in);
                checkEnd(in);
                OnGroupDataList3(vGroupInfoList3);
                return true;
            }
            // Six fields, with the long time after the text and before the message ID.
            case S2C_OnSystemNotifyMsg: {
                String szSrcUserID = in.ReadString();
                String szSrcUserName = in.ReadString();
                String szDstUserID = in.ReadString();
                String szText = in.ReadString();
                long ulMsgTime = in.ReadLong();
                String szMsgID = in.ReadString();
                checkEnd(in);
                OnSystemNotifyMsg(szSrcUserID, szSrcUserName, szDstUserID, szText, ulMsgTime,
                        szMsgID);
                return true;
            }
            // Like the system notice but without a destination ID.
            case S2C_OnAddFollowMsg: {
                String szSrcUserID = in.ReadString();
                String szSrcUserName = in.ReadString();
                String szText = in.ReadString();
                long ulMsgTime = in.ReadLong();
                String szMsgID = in.ReadString();
                checkEnd(in);
                OnAddFollowMsg(szSrcUserID, szSrcUserName, szText, ulMsgTime, szMsgID);
                return true;
            }
            // Requested count before total, then a SystemNotifyMsgList; the later notify replies
            // use SystemNotifyMsgList2.
            case S2C_OnGetSystemNotifyMsgSuccess: {
                String szUserID = in.ReadString();
                int iRequestMsgNum = in.ReadInt();
                int iTotalMsgNum = in.ReadInt();
                SystemNotifyMsgList vSystemNotifyMsgInfoList = Method.SystemNotifyMsgList_Read(in);
                checkEnd(in);
                OnGetSystemNotifyMsgSuccess(szUserID, iRequestMsgNum, iTotalMsgNum,
                        vSystemNotifyMsgInfoList);
                return true;
            }
            // User and message IDs; abstract.
            case S2C_OnSetMsgStoreSuccess: {
                String szUserID = in.ReadString();
                String szMsgID = in.ReadString();
                checkEnd(in);
                OnSetMsgStoreSuccess(szUserID, szMsgID);
                return true;
            }
            // Requested count before total, then a StoreMsgList.
            case S2C_OnGetStoreMsgSuccess: {
                String szUserID = in.ReadString();
                int iRequestMsgNum = in.ReadInt();
                int iTotalMsgNum = in.ReadInt();
                StoreMsgList vStoreMsgInfoList = Method.StoreMsgList_Read(in);
                checkEnd(in);
                OnGetStoreMsgSuccess(szUserID, iRequestMsgNum, iTotalMsgNum, vStoreMsgInfoList);
                return true;
            }
            // User ID and a StoreMsgList, with no counts.
            case S2C_OnGetTypeStoreMsgSuccess: {
                String szUserID = in.ReadString();
                StoreMsgList vStoreMsgInfoList = Method.StoreMsgList_Read(in);
                checkEnd(in);
                OnGetTypeStoreMsgSuccess(szUserID, vStoreMsgInfoList);
                return true;
            }
            // Same layout as the type-filtered store reply.
            case S2C_OnGetStoreMatchMsgSuccess: {
                String szUserID = in.ReadString();
                StoreMsgList vStoreMsgInfoList = Method.StoreMsgList_Read(in);
                checkEnd(in);
                OnGetStoreMatchMsgSuccess(szUserID, vStoreMsgInfoList);
                return true;
            }
            // Requested and total counts, then a SystemNotifyMsgList2.
            case S2C_OnGetSystemNotifyMatchMsgSuccess: {
                String szUserID = in.ReadString();
                int iRequestMsgNum = in.ReadInt();
                int iTotalMsgNum = in.ReadInt();
                SystemNotifyMsgList2 vSystemNotifyMsgInfoList = Method.SystemNotifyMsgList2_Read(in);
                checkEnd(in);
                OnGetSystemNotifyMatchMsgSuccess(szUserID, iRequestMsgNum, iTotalMsgNum,
                        vSystemNotifyMsgInfoList);
                return true;
            }
            // Requested and total counts, then a FollowMsgInfoList; empty by default.
            case S2C_OnGetFollowMsgSuccess: {
                String szUserID = in.ReadString();
                int iRequestMsgNum = in.ReadInt();
                int iTotalMsgNum = in.ReadInt();
                FollowMsgInfoList vFollowMsgInfoList = Method.FollowMsgInfoList_Read(in);
                checkEnd(in);
                OnGetFollowMsgSuccess(szUserID, iRequestMsgNum, iTotalMsgNum, vFollowMsgInfoList);
                return true;
            }
            // Same layout as the matched system-notify reply.
            case S2C_OnGetSystemNotifyMsgSuccess2: {
                String szUserID = in.ReadString();
                int iRequestMsgNum = in.ReadInt();
                int iTotalMsgNum = in.ReadInt();
                SystemNotifyMsgList2 vSystemNotifyMsgInfoList = Method.SystemNotifyMsgList2_Read(in);
                checkEnd(in);
                OnGetSystemNotifyMsgSuccess2(szUserID, iRequestMsgNum, iTotalMsgNum,
                        vSystemNotifyMsgInfoList);
                return true;
            }
            // A page number where the non-PC variant has the requested count; the list type is the
            // same.
            case S2C_OnGetSystemNotifyMsgSuccess2_PC: {
                String szUserID = in.ReadString();
                int iPageNum = in.ReadInt();
                int iTotalMsgNum = in.ReadInt();
                SystemNotifyMsgList2 vSystemNotifyMsgInfoList = Method.SystemNotifyMsgList2_Read(in);
                checkEnd(in);
                OnGetSystemNotifyMsgSuccess2_PC(szUserID, iPageNum, iTotalMsgNum,
                        vSystemNotifyMsgInfoList);
                return true;
            }
            // User and message IDs.
            case S2C_OnDeleteSystemNotifyMsgSuccess: {
                String szUserID = in.ReadString();
                String szMsgID = in.ReadString();
                checkEnd(in);
                OnDeleteSystemNotifyMsgSuccess(szUserID, szMsgID);
                return true;
            }
            // A single user-ID string.
            case S2C_OnCleanSystemNotifyMsgSuccess: {
                String szUserID = in.ReadString();
                checkEnd(in);
                OnCleanSystemNotifyMsgSuccess(szUserID);
                return true;
            }
            // User ID, then a StrList of message IDs.
            case S2C_OnDeleteSystemNotifyMsgListSuccess: {
                String szUserID = in.ReadString();
                StrList szMsgIDList = Method.StrList_Read(in);
                checkEnd(in);
                OnDeleteSystemNotifyMsgListSuccess(szUserID, szMsgIDList);
                return true;
            }
            // Same layout as the notify list deletion.
            case S2C_OnDeleteStoreMsgListSuccess: {
                String szUserID = in.ReadString();
                StrList szMsgIDList = Method.StrList_Read(in);
                checkEnd(in);
                OnDeleteStoreMsgListSuccess(szUserID, szMsgIDList);
                return true;
            }
            // Two IDs, then avFlag and connect-state ints; empty by default.
            case S2C_OnRecvAVConnectState: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                int avFlag = in.ReadInt();
                int avConnectState = in.ReadInt();
                checkEnd(in);
                OnRecvAVConnectState(szSrcUserID, szDstUserID, avFlag, avConnectState);
                return true;
            }
            // Four strings, then the int result code last.
            case S2C_OnUserOffRequestAVResult: {
                String szSrcUserID = in.ReadString();
                String szSrcUserName = in.ReadString();
                String szDstUserID = in.ReadString();
                String szResultInfo = in.ReadString();
                int iResultCode = in.ReadInt();
                checkEnd(in);
                OnUserOffRequestAVResult(szSrcUserID, szSrcUserName, szDstUserID, szResultInfo,
                        iResultCode);
                return true;
            }
            // No MessageType field: source, destination, long time, text, FontInfo and message ID.
            case S2C_OnThirdUserFileMessage: {
                String szSrcUserID = in.ReadString();
                String szDstUserID = in.ReadString();
                long ulMsgTime = in.ReadLong();
                String szText = in.ReadString();
                FontInfo fontInfo = Method.FontInfo_Read(in);
                String szMsgID = in.ReadString();
                checkEnd(in);
                OnThirdUserFileMessage(szSrcUserID, szDstUserID, ulMsgTime, szText, fontInfo,
                        szMsgID);
                return true;
            }
            // Same layout as the user file message, with a group ID in place of the destination.
            case S2C_OnThirdGroupFileMessage: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                long ulMsgTime = in.ReadLong();
                String szText = in.ReadString();
                FontInfo fontInfo = Method.FontInfo_Read(in);
                String szMsgID = in.ReadString();
                checkEnd(in);
                OnThirdGroupFileMessage(szSrcUserID, szGroupID, ulMsgTime, szText, fontInfo,
                        szMsgID);
                return true;
            }
            // Source and group IDs, then a GroupMsgInfoList5.
            case S2C_OnGetUserSignedMsgSuccess: {
                String szSrcUserID = in.ReadString();
                String szGroupID = in.ReadString();
                GroupMsgInfoList5 vGroupMsgInfoList = Method.GroupMsgInfoList5_Read(in);
                checkEnd(in);
                OnGetUserSignedMsgSuccess(szSrcUserID, szGroupID, vGroupMsgInfoList);
                return true;
            }
            // Two strings and an int device type.
            case S2C_OnSetAndoridDeviceTypeSuccess: {
                String szUserID = in.ReadString();
                String szDeviceID = in.ReadString();
                int iAndroidType = in.ReadInt();
                checkEnd(in);
                OnSetAndoridDeviceTypeSuccess(szUserID, szDeviceID, iAndroidType);
                return true;
            }
            // Unknown codes are logged and rejected without reading the rest of the body.
            default:
                Logger.w("unknown callback command " + code);
                return false;
        }
    }

    /**
     * remaining counts unread bytes; example: if the fields consume all but 4 bytes, this throws
     * with "4 bytes left over".
     */
    private static void checkEnd(OutStream in) throws IOException {
        if (in.remaining() != 0) {
            throw new IOException(in.remaining() + " bytes left over");
        }
    }

    /**
     * The callbacks from here to OnServerDeleteUserSuccess are empty defaults: dispatch still
     * decodes and checks these bodies and returns true even if a subclass never overrides them.
     */
    public void GetPushProjectList(String szUserID, PushProjectInfoList vPushProjectInfoList) {
    }

    public void SetPushProjectStateSuccess(String szUserID, String szPushProjectID,
            int iPushState, TerminalType eTerminalType) {
    }

    public void OnUserOnlineList(UserLogInfoList UserIDList) {
    }

    /**
     * The only callback here with no arguments; its body is the command code alone.
     */
    public void OnUserKickNotify() {
    }

    public void OnGroupDataList(GroupInfoList vGroupInfoList) {
    }

    public void OnSetGroupNameFailed(String szGroupID, String szErrMsg) {
    }

    public void OnDelNoticeMessageByNoticeIDSuccess(String szDstGroupID, String szNoticeMsgID) {
    }

    public void OnUserOnlineNotify(String szUserID, TerminalType terminalType) {
    }

    public void OnUserOfflineNotify(String szUserID) {
    }

    /**
     * Arguments come destination first, then source, matching the decode order.
     */
    public void OnUserMessage(String szDstUserID, String szSrcUserID, MessageType typeMsg,
            long ulMsgTime, String szText, FontInfo fontInfo, String iMsgID) {
    }

    /**
     * Here source comes before destination, the reverse of OnUserMessage.
     */
    public void OnUserMessageSync(String szSrcUserID, String szDstUserID, ChatType eChatType,
            MessageType typeMsg, long ulMsgTime, String szText, FontInfo fontInfo,
            String szMsgID) {
    }

    public void OnUserMessageFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnGroupMessage(String szDstGroupID, String szSrcUserID, MessageType typeMsg,
            long ulMsgTime, String szText, FontInfo fontInfo, String iMsgID) {
    }

    public void OnGroupMessageFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnNoticeMessageSuccess(String szDstGroupID, String szSrcUserID,
            MessageType typeMsg, String szTitle, String szText, String szImgUrl,
            FontInfo fontInfo, String szNoticeID) {
    }

    public void OnNoticeMessageFailed(String szSrcUserID, String szGroupID, int errCode,
            String szErrMsg) {
    }

    public void OnDelNoticeMessageByNoticeIDFailed(String szSrcUserID, String szGroupID,
            int errCode, String szErrMsg) {
    }

    public void OnGroupInfoWithMobileFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnGetNoticeMessageByGroupIDSuccess(String szSrcUserID, String szGroupID,
            int iPageNum, int iTotalMsgNum, NoticeMsgInfoList vNoticeMsgInfoList) {
    }

    public void OnUserNotify(String szUserID, String szMsg) {
    }

    public void OnGetNoticeMessageByGroupIDFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnHeartBeat(String szUserID, String szHeartMsg) {
    }

    public void OnSetGroupAdminSuccess(String szCreaterID, String szGroupID,
            String szAdminUserID) {
    }

    public void OnSetGroupAdminFailed(String szCreaterID, String szErrMsg) {
    }

    public void OnRemoveGroupAdminSuccess(String szCreaterID, String szGroupID,
            String szAdminUserID) {
    }

    public void OnRemoveGroupAdminFailed(String szCreaterID, String szErrMsg) {
    }

    public void OnAddGroupMemberFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnDelGroupMemberSuccess(String szSrcUserID, String szGroupID,
            StrList szDeltedUserList) {
    }

    public void OnCreateGroupSuccess(String szCreaterID, String szGroupID, String szGroupName,
            StrList szMemberList) {
    }

    public void OnGetRecentChatMsgSuccess(String szSrcUserID,
            UserRecentChatInfoList vUserRecentChatInfoList) {
    }

    public void OnCreateGroupFailed(String szCreaterID, String szErrMsg) {
    }

    public void OnDismissGroupSuccess(String szCreaterID, String szGroupID) {
    }

    public void OnDelGroupMemberFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnDismissGroupFailed(String szCreaterID, String szErrMsg) {
    }

    public void OnUserExitForIosSuccess(String szSrcUserID) {
    }

    public void OnUserExitForIosFailed(String szCreaterID, String szErrMsg) {
    }

    /**
     * In the three acknowledgement callbacks the message ID is a string and the time a long.
     */
    public void OnServHasRecvMsg(String szSrcUserID, String iMsgID, long ulMsgTime) {
    }

    public void OnServHasRecvGroupMsg(String szSrcUserID, String iMsgID, long ulMsgTime) {
    }

    public void OnServHasRecvMultiMsg(String szSrcUserID, String iMsgID, long ulMsgTime) {
    }

    public void OnRefuseVideoSuccess(String szSrcUserID, String szDstUserID, String strReserved) {
    }

    public void OnRefuseVideoFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnMobileGetRoleInGroupSuccess(String szSrcUserID, String szGroupID,
            GroupRole eRole) {
    }

    public void OnMobileGetRoleInGroupFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnCreateMeetingFailed(String szUserID, String szErrMsg) {
    }

    public void OnAddMeetingMemberFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnDelMeetingMemberSuccess(String szSrcUserID, String szMeetingID,
            StrList szDeltedUserList) {
    }

    public void OnDelMeetingMemberFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnEndMeetingFailed(String szCreaterID, String szErrMsg) {
    }

    public void OnDismissMeetingSuccess(String szCreaterID, String szMeetingID) {
    }

    public void OnDismissMeetingFailed(String szCreaterID, String szErrMsg) {
    }

    public void OnMeetingDataList(MeetingInfoList vMeetingInfoList) {
    }

    public void OnNewNoticeMessageSuccess(String szDstGroupID, String szSrcUserID,
            MessageType typeMsg, String szTitle, String szText, String szImgUrl,
            FontInfo fontInfo, String szNoticeID) {
    }

    public void OnGetMeetingDetailInfo(String szSrcUserID, String szMeetingID,
            AttachFileList szFileList, MeetingState szState, long ulStartTime, long ulEndTime,
            String szMeetingTitle, String szConclusion) {
    }

    public void OnGetMeetingDetailInfoFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnUpFileFinishInMeetSuccess(String szMeetingID, AttachFile stAttachFile) {
    }

    public void OnUpFileFinishInMeetFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnMeetMessage(String szDstMeetID, String szSrcUserID, MessageType typeMsg,
            long ulMsgTime, String szText, FontInfo fontInfo, String iMsgID) {
    }

    public void OnMeetMsgFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnDelFileInMeetSuccess(String szSrcUserID, String szMeetingID, String szFileID) {
    }

    public void OnDelFileInMeetFailed(String szSrcUserID, String szErrMsg) {
    }

    /**
     * Receives the start time twice, as a long and as text, in that order.
     */
    public void OnCreateMeetingSuccess(String szCreaterID, String szMeetingID,
            String szMeetingTitle, StrList szMemberList, long ulStartTime,
            String szMeetintStartTime) {
    }

    public void OnAddMeetingMemberSuccess(String szSrcUserID, MeetingInfo meetingInfo,
            StrList szAddedUserList) {
    }

    public void OnEndMeetingSuccess(String szCreaterID, String szMeetingID, String szConclusion,
            long ulEndTime) {
    }

    public void OnGetServTimeSuccess(String szSrcUserID, long ulCurSysTime) {
    }

    public void OnRequestAVSuccess(String szSrcUserID, String szDstUserID, int avFlag) {
    }

    public void OnRequestAVFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnSendLocalSdpToRemoteSuccess(String szSrcUserID, String szDstUserID,
            String szSdp) {
    }

    public void OnSendLocalSdpToRemoteFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnUserRoamMessage2Success(String szSrcUserID, String szChatedUserID,
            int iTotalMsgNum, int iRequestMsgNum, int iBeforeOrAfter,
            UserMsgInfoList2 vUserMsgInfoList) {
    }

    public void OnUserRoamMessage2Failed(String szSrcUserID, String szErrMsg) {
    }

    /**
     * Called with the decoded boolean whether it is true or false.
     */
    public void OnUserLoginSuccess(boolean isSuccess) {
    }

    public void OnUserFileMsgFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnUserFileMsgSuccess(String szSrcUserID, String szDstUserID, int iTotalMsgNum,
            int iFilePage, int iRequestMsgNum, UserMsgInfoList2 vUserMsgInfoList) {
    }

    public void OnSetGroupNameSuccess(String szGroupID, String szNewGroupName,
            String szNewGroupHeadPic) {
    }

    public void OnRemoveRecentChatMsgSuccess(String szSrcUserID, String szDstUserID) {
    }

    public void OnRemoveRecentChatMsgFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnSetClientUserChatStateSuccess(String szSrcUserID, String szDstUserID,
            int iState) {
    }

    public void OnDeleteOfficialGroupSuccess(String szSrcUserID, String szGroupID) {
    }

    /**
     * Gets a group ID as its second argument, where the other failure callbacks get error text.
     */
    public void OnDeleteOfficialGroupFailed(String szSrcUserID, String szGroupID) {
    }

    public void OnUserEnableSuccess(String szSrcUserID, String szDescUserID, boolean bDisable) {
    }

    public void OnPublishNoticeSuccess(String szSrcUserID, int iNoticeType,
            String szNoticeTitle, String szNoticeTime, String szNoticeSummery) {
    }

    public void OnServerDeleteUserSuccess(String szLogID, String szDelUserID) {
    }

    /**
     * Abstract from here to OnAddGroupMemberSuccess_Kubo: a concrete service must implement each
     * one, even as an empty method.
     */
    public abstract void OnWorkingCyclePushDataMsg(String szContent, int iType);

    public abstract void OnSetSystemNoticeHasOpen(String szUserID, int iType,
            String szSystemNoticeID);

    public abstract void OnThirdForwardSuccess(String szUserID, String szContent);

    public abstract void OnGetMsgByUserIDSuccess(String szUserID, long ulMsgTime, int iType,
            int iLimit, UserMsgInfoList3 vUserMsgInfoList3);

    public abstract void OnAddFriendUserIDSuccess(String szUserID, String szFriendID,
            String szReserve);

    public abstract void OnWantBeFriendWithMe(String szWho, String szReserve);

    public abstract void OnAcceptAddFrindUserIDSuccess(String szUserID, String szSrcID,
            String szReserve);

    public abstract void OnNotifyUserSendStatusSuccess(String szUserID, String szDstUserID,
            boolean bEnableSend);

    public abstract void OnSetUserSendStatus(String szUserID, String szSrcUserID,
            boolean bEnableSend);

    public abstract void OnGetUserSendStatusList(String szUserID, StrList LeaderList,
            StrList UnderList);

    public abstract void OnGroupCreatorChangeSuccess(String szGroupID, String szOldCreator,
            String szNewCreator);

    public abstract void OnGetAllGroupInfoSuccess_Kubo(String szUserID,
            GroupInfoList_Kubo vMyGroupInfoList, GroupInfoList_Kubo vAllGroupInfoList);

    public abstract void OnAddGroupSuccess_Kubo(String szUserID, String szDstID,
            GroupInfo2 groupInfo);

    public abstract void OnAddGroupFailed_Kubo(String szUserID, String szDstID, String szErrMsg);

    public abstract void OnCreateGroupSuccess_Kubo(String szCreaterID, String szGroupID,
            String szGroupName);

    public abstract void OnCreateGroupFailed_Kubo(String szCreaterID, String szErrMsg);

    public abstract void OnAddGroupMemberSuccess_Kubo(String szSrcUserID, GroupInfo2 groupInfo);

    /**
     * Empty defaults resume here and run to OnUserDeviceRecv.
     */
    public void OnGroupMessage3(String szDstGroupID, String szSrcUserID, MessageType typeMsg,
            long ulMsgTime, String szText, FontInfo fontInfo, String szMsgID, boolean bCallMsg) {
    }

    public void OnGroupInfoWithMobileSuccess2(GroupInfo2 groupInfo2) {
    }

    public void OnAddGroupMemberSuccess2(String szSrcUserID, GroupInfo2 groupInfo2) {
    }

    public void OnGroupDataList2(GroupInfoList2 vGroupInfoList) {
    }

    public void OnGroupRoamMessage5Success(String szSrcUserID, String szGroupID,
            int iTotalMsgNum, int iRequestMsgNum, int iBeforeOrAfter,
            GroupMsgInfoList5 vGroupMsgInfoList) {
    }

    public void OnSetGroupDisturbStateSuccess(String szSrcUserID, String szGroupID,
            int iDisturbState) {
    }

    public void OnSearchUserMsgSuccess(String szSrcUserID, String szDstUserID,
            String szSearchText, UserMsgInfoList3 vUserMsgInfoList3) {
    }

    public void OnSearchGroupOrMeetingMsgSuccess(String szUserID, String szGroupOrMeetingID,
            String szSearchText, GroupMsgInfoList5 vGroupMsgInfoList5) {
    }

    /**
     * Twelve arguments, the most of any callback here, in decode order.
     */
    public void OnRevoCationUserMsgSuccess(String szSrcUserID, String szDstUserID,
            String szMsgID, ChatType eChatType, int iMsgCount, String szLastMsg,
            String szLastMsgUserID, MessageType szLastMsgType, boolean bHasCallMsg,
            boolean bLastMessage, String szLastMsgID, long szLastMsgTime) {
    }

    public void OnGetRecentChatMsgSuccess3(String szSrcUserID,
            UserRecentChatInfoList3 vUserRecentChatInfoList3) {
    }

    public void OnDeleteUserMsgSuccess(String szUserID, String szChatID, StrList szMsgIDList,
            ChatType eChatType, boolean bLastMsg, String szLastMsgText, String szLastMsgID,
            String szLastMsgUserID, long szLastMsgTime) {
    }

    public void OnGetMergerTransMsgSuccess(String szSrcUserID, String szDstUserID,
            ChatType eChatType, UserMsgInfoList2 vUserMsgInfoList,
            GroupMsgInfoList4 vGroupMsgInfoList4) {
    }

    public void OnGetMergerTransMsgFailed(String szSrcUserID, String szErrorMsg) {
    }

    public void OnServHasRecvDeviceMsg(String szSrcUserID, String szMsgID, long ulMsgTime) {
    }

    public void OnUserRoamDeviceMessageSuccess(String szUserID, int iTotalMsgNum,
            int iRequestMsgNum, int iBeforeOrAfter, UserDeviceMsgList vUserMsgList) {
    }

    public void OnUserRoamDeviceMessageFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnUserDeviceFileMsgSuccess(String szUserID, int iTotalMsgNum, int iFilePage,
            int iRequestMsgNum, UserDeviceMsgList vUserDeivceMsgInfoList) {
    }

    public void OnUserDeviceFileMsgFailed(String szSrcUserID, String szErrMsg) {
    }

    public void OnUserDeviceRecv(String szSrcUserID, MessageType typeMsg, long ulMsgTime,
            String szText, FontInfo fontInfo, String szMsgID) {
    }

    /**
     * Abstract again for the three group-exit callbacks.
     */
    public abstract void OnSetGroupUserExitStateSuccess(String szUserID, String szGroupID,
            String szLimited);

    public abstract void OnUserExitGroupCheck(String szUserID, String szTime, String szGroupID);

    public abstract void OnGetGroupUserExitRecordSuccess(String szUserID, String szGroupID,
            GroupUserExitRecordList vecGroupUserExitRecordList);

    /**
     * Empty defaults for the two last-login-time replies.
     */
    public void OnUserLastLoginTimeSuccess(String szUserID, long ulAndroidTime, long ulIOSTime,
            long ulPCTime) {
    }

    public void OnUserLastLoginTimeFailed(String szUserID, String szError) {
    }

    /**
     * Abstract from here through OnGroupDataList3.
     */
    public abstract void OnUserChatWave(String szSrcUserID, String szDstUserID);

    public abstract void OnChangeUserNameSuccess(String szUserID, String szUserName);

    public abstract void OnGetUserPacketSuccess(String szUserID, int iPacketData);

    public abstract void OnSendRedPacketSuccess(String szUserID, int iPacketMoney,
            int iPacketTotalMoney);

    public abstract void OnGetPacketDetailInfoSuccess(String szUserID, String szSendID,
            String szPacketID, String szPacketText, int iPacketMenoy, int iPacketCount,
            int iPacketType, int iUserPacketMenoy, int iCurPacketMenoy,
            PacketDetailList vPacketDetailList);

    public abstract void OnSendRedPacketFailed(String szUserID, int iPacketMoney,
            int iPacketTotalMoney);

    public abstract void OnGroupDataList3(GroupInfoList3 vGroupInfoList3);

    /**
     * Empty defaults for the system notice, the follow notice and the first system-notify list
     * reply.
     */
    public void OnSystemNotifyMsg(String szSrcUserID, String szSrcUserName, String szDstUserID,
            String szText, long ulMsgTime, String szMsgID) {
    }

    public void OnAddFollowMsg(String szSrcUserID, String szSrcUserName, String szText,
            long ulMsgTime, String szMsgID) {
    }

    public void OnGetSystemNotifyMsgSuccess(String szUserID, int iRequestMsgNum,
            int iTotalMsgNum, SystemNotifyMsgList vSystemNotifyMsgInfoList) {
    }

    /**
     * Abstract from here through OnGetSystemNotifyMatchMsgSuccess.
     */
    public abstract void OnSetMsgStoreSuccess(String szUserID, String szMsgID);

    public abstract void OnGetStoreMsgSuccess(String szUserID, int iRequestMsgNum,
            int iTotalMsgNum, StoreMsgList vStoreMsgInfoList);

    public abstract void OnGetTypeStoreMsgSuccess(String szUserID,
            StoreMsgList vStoreMsgInfoList);

    public abstract void OnGetStoreMatchMsgSuccess(String szUserID,
            StoreMsgList vStoreMsgInfoList);

    public abstract void OnGetSystemNotifyMatchMsgSuccess(String szUserID, int iRequestMsgNum,
            int iTotalMsgNum, SystemNotifyMsgList2 vSystemNotifyMsgInfoList);

    /**
     * Empty default for the follow list.
     */
    public void OnGetFollowMsgSuccess(String szUserID, int iRequestMsgNum, int iTotalMsgNum,
            FollowMsgInfoList vFollowMsgInfoList) {
    }

    /**
     * Abstract from here through OnDeleteStoreMsgListSuccess.
     */
    public abstract void OnGetSystemNotifyMsgSuccess2(String szUserID, int iRequestMsgNum,
            int iTotalMsgNum, SystemNotifyMsgList2 vSystemNotifyMsgInfoList);

    public abstract void OnGetSystemNotifyMsgSuccess2_PC(String szUserID, int iPageNum,
            int iTotalMsgNum, SystemNotifyMsgList2 vSystemNotifyMsgInfoList);

    public abstract void OnDeleteSystemNotifyMsgSuccess(String szUserID, String szMsgID);

    public abstract void OnCleanSystemNotifyMsgSuccess(String szUserID);

    public abstract void OnDeleteSystemNotifyMsgListSuccess(String szUserID,
            StrList szMsgIDList);

    public abstract void OnDeleteStoreMsgListSuccess(String szUserID, StrList szMsgIDList);

    /**
     * Empty default for the audio/video connect state.
     */
    public void OnRecvAVConnectState(String szSrcUserID, String szDstUserID, int avFlag,
            int avConnectState) {
    }

    /**
     * Abstract from here to the end of the class.
     */
    public abstract void OnUserOffRequestAVResult(String szSrcUserID, String szSrcUserName,
            String szDstUserID, String szResultInfo, int iResultCode);

    public abstract void OnThirdUserFileMessage(String szSrcUserID, String szDstUserID,
            long ulMsgTime, String szText, FontInfo fontInfo, String szMsgID);

    public abstract void OnThirdGroupFileMessage(String szSrcUserID, String szGroupID,
            long ulMsgTime, String szText, FontInfo fontInfo, String szMsgID);

    public abstract void OnGetUserSignedMsgSuccess(String szSrcUserID, String szGroupID,
            GroupMsgInfoList5 vGroupMsgInfoList);

    public abstract void OnSetAndoridDeviceTypeSuccess(String szUserID, String szDeviceID,
            int iAndroidType);
}
