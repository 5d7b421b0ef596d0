/*
 * Builds the byte payloads of the program's requests, with one static method per request kind.
 * Each method creates its own InStream, writes a fixed int command number first and then its
 * arguments in a fixed order, and returns the result of GetByteStream. Strings, ints, longs and
 * booleans go through the matching Write overloads, while enums and lists (terminal type, message
 * type, font info, string and int lists, chat type, ICE state, user state, attached file) go
 * through the statically imported *_Write helpers from Method. No field or InStream is shared
 * between methods, so calls need no particular order. Many requests come as a base form plus a
 * _Muti or _Mutil form that adds a terminal type field at a set position under a different command
 * number.
 */
package cn.com.quarelor.ldbook.web;

import cn.com.quarelor.ldbook.web.Method.*;

import static cn.com.quarelor.ldbook.web.Method.*;

/**
 * 请求数据包构造，每个请求以命令号开头
 */
public class SendRequest {
	/**
	 * 检测用户在线
	 */
	public static byte[] UserOnlineList(String szUserID, Method.TerminalType terminalType) {
		// A fresh InStream per call keeps each packet separate. The command number is written
		// before anything else, so the receiver can pick the layout that follows from it; here
		// that layout is the user ID, then the terminal type.
		InStream ins = new InStream();
		ins.Write(376404209);
		ins.Write(szUserID);
		// The call is qualified here, while later methods call TerminalType_Write through the
		// static import; both forms reach the same Method helper.
		Method.TerminalType_Write(ins,terminalType);
		// The array returned is the whole request; the method itself does nothing to send it.
		return ins.GetByteStream();
	}

	/**
	 * 获取群组数据列表
	 */
	public static byte[] GroupDataList(String szUserID) {
		// Compare GroupDataList_Muti below: it writes the same user ID but uses a different
		// command number and adds a terminal type field, so only the number tells the two packet
		// layouts apart.
		InStream ins = new InStream();
		ins.Write(1486874418);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群组数据列表(双终端支持)
	 */
	public static byte[] GroupDataList_Muti(String szUserID, Method.TerminalType terminalType) {
		InStream ins = new InStream();
		// The same layout as GroupDataList, plus the terminal type written after the user ID.
		ins.Write(-1125497046);
		ins.Write(szUserID);
		Method.TerminalType_Write(ins,terminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群组数据列表2
	 */
	public static byte[] GroupDataList2(String szUserID) {
		InStream ins = new InStream();
		// GroupDataList3 uses -1151533247, one above this number, and both bodies hold only the
		// user ID. The command number is therefore the only thing that separates the two requests,
		// and a typo that makes them equal would merge them.
		ins.Write(-1151533248);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群组数据列表2(双终端支持)
	 */
	public static byte[] GroupDataList2_Muti(String szUserID, Method.TerminalType terminalType) {
		InStream ins = new InStream();
		// Terminal type follows the user ID, as in the other list requests marked for two
		// terminals.
		ins.Write(-1803548708);
		ins.Write(szUserID);
		Method.TerminalType_Write(ins,terminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群组数据列表3
	 */
	public static byte[] GroupDataList3(String szUserID) {
		InStream ins = new InStream();
		// The body matches GroupDataList2; only the command number differs.
		ins.Write(-1151533247);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 获取会议数据列表
	 */
	public static byte[] MeetingDataList(String szUserID) {
		InStream ins = new InStream();
		// The only field after the command number is the user ID; the blank line below adds
		// nothing to the packet.
		ins.Write(1061249070);
		ins.Write(szUserID);
		
		return ins.GetByteStream();
	}
	
	/**
	 * 获取会议数据列表(双终端支持)
	 */
	public static byte[] MeetingDataList_Muti(String szUserID, Method.TerminalType terminalType) {
		InStream ins = new InStream();
		// Adds a terminal type after the user ID, under its own command number.
		ins.Write(1182337966);
		ins.Write(szUserID);
		Method.TerminalType_Write(ins,terminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取用户离线消息列表
	 */
	public static byte[] UserOffLineMessage(String szUserID) {
		InStream ins = new InStream();
		// A one-field body of the same shape as GroupOffLineMessage; the two differ only in
		// command number.
		ins.Write(605596644);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取用户离线消息列表(双终端支持)
	 */
	public static byte[] UserOffLineMessage_Muti(String szUserID, Method.TerminalType terminalType) {
		InStream ins = new InStream();
		// Terminal type goes after the user ID, matching the other requests marked for two
		// terminals.
		ins.Write(34251192);
		ins.Write(szUserID);
		Method.TerminalType_Write(ins,terminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群组离线消息列表
	 */
	public static byte[] GroupOffLineMessage(String szUserID) {
		InStream ins = new InStream();
		// Only the user ID follows the command number.
		ins.Write(2073269454);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 消息已经接收
	 */
	public static byte[] MsgHasRecved(String szUserID, String szMsgID) {
		InStream ins = new InStream();
		// Both fields are Strings, so swapped arguments at a call site would still compile but
		// would put the message ID where the user ID belongs.
		ins.Write(1324188723);
		ins.Write(szUserID);
		ins.Write(szMsgID);		
		return ins.GetByteStream();
	}
	
	/**
	 * 主动请求开启音视频
	 * szSrcUserID:源用户编号
	 * szDstUserID:目标用户编号
	 * avFlag:音视频标志
	 */
	public static byte[] RequestAV(String szSrcUserID, String szDstUserID, int avFlag) {
		InStream ins = new InStream();
		// avFlag is an int, so the int overload of Write is chosen; it is written after both user
		// IDs.
		ins.Write(617589935);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		ins.Write(avFlag);
		return ins.GetByteStream();
	}

	/*
	 * 用户不在线时请求开启音视频
	 */
	public static byte[] UserOffRequestAV(String szSrcUserID,
			String szSrcUserName, String szDstUserID, int avFlag) {
		InStream ins = new InStream();
		// The sender name sits between the source and destination IDs, so this layout is not
		// RequestAV's layout with a field added at the end.
		ins.Write(-1626383947);
		ins.Write(szSrcUserID);		
		ins.Write(szSrcUserName);
		ins.Write(szDstUserID);		
		ins.Write(avFlag);
		return ins.GetByteStream();
	}
	
	/**
	 * 定时开启音视频状态反馈
	 * szSrcUserID:源用户编号
	 * szDstUserID:目标用户编号
	 * avFlag:音视频标志
	 * avConnectState:连接状态
	 */
	public static byte[] SendAVConnectState(String szSrcUserID, String szDstUserID, int avFlag, int avConnectState) {
		InStream ins = new InStream();
		// avFlag and avConnectState are both ints written back to back, so the compiler cannot
		// catch the two being swapped at a call site.
		ins.Write(-1434211623);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		ins.Write(avFlag);
		ins.Write(avConnectState);
		return ins.GetByteStream();
	}
	
	/**
	 * 发送ICE状态消息
	 */
	public static byte[] ICEProcessMsg(String szSrcUserID, String szDstUserID,ICEState eIceState) {
		InStream ins = new InStream();
		// The ICE state enum is the last field, after the source and destination IDs.
		ins.Write(-58454104);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		// ICEState_Write comes from the static import of Method and encodes the enum into the same
		// stream.
		ICEState_Write(ins,eIceState);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 发送本地Sdp到对端
	 */
	public static byte[] SendLocalSdpToRemote(String szSrcUserID, String szDstUserID, String szSdp) {
		InStream ins = new InStream();
		// The SDP text goes as one String after the two user IDs; this method does not check its
		// length or content.
		ins.Write(594322610);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		ins.Write(szSdp);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 发送指定文件消息
	 * 发送文件前，必须先发出此命令告诉接收方
	 */
	public static byte[] SendFileInfoBeforeTransfer(String szSrcUserID, String szDstUserID, long iStartPos,String p2pGroupID) {
		InStream ins = new InStream();
		// The request carries the source and destination IDs, a start position and a group ID, in
		// that order.
		ins.Write(-1366599983);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		// iStartPos is declared long, so Write(long) is picked. Changing the parameter to int
		// would select Write(int) and change the bytes produced.
		ins.Write(iStartPos);
		ins.Write(p2pGroupID);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 拒绝接收传送文件
	 */
	public static byte[] RefuseRecvFile(String szSrcUserID, String szDstUserID, String p2pGroupID) {
		InStream ins = new InStream();
		// After the two user IDs it sends the same kind of p2pGroupID field that
		// SendFileInfoBeforeTransfer sends, here as the last field.
		ins.Write(-576222741);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		ins.Write(p2pGroupID);
		return ins.GetByteStream();
	}
	
	
	/**
	 * android 设置推送消息使用的deviceID
	 */
	public static byte[] AndroidSetDeviceID(String szUserID,String szDeviceID)
	{
		InStream ins = new InStream();
		// The body matches IosSetDeviceID field for field; only the command number separates the
		// two platforms.
		ins.Write(-1268677319);
		ins.Write(szUserID);		
		ins.Write(szDeviceID);		
		return ins.GetByteStream();
	}
	
	/**
	 * ios 设置推送消息使用的deviceID
	 */
	public static byte[] IosSetDeviceID(String szUserID,String szDeviceID)
	{
		InStream ins = new InStream();
		// User ID and then device ID, under the iOS command number.
		ins.Write(-1592838309);
		ins.Write(szUserID);		
		ins.Write(szDeviceID);		
		return ins.GetByteStream();
	}
	
	
	/**
	 * 关闭手机推送
	 */
	public static byte[] MobileClosePush(String szUserID) {
		InStream ins = new InStream();
		// Only the user ID follows the command number.
		ins.Write(1585797147);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 用户登陆3
	 */
	public static byte[] UserLogin3(String szUserID,
			TerminalType terminalType, String szDeviceID, IntList departmentID,
			boolean bAutoLogin) {
		InStream ins = new InStream();
		// UserLogin2 uses -979849911, one below this number. Its layout is this one plus a
		// trailing MAC address String, so the receiver has to take the number into account before
		// reading past bAutoLogin.
		ins.Write(-979849910);
		ins.Write(szUserID);
		// The terminal type sits between the user ID and the device ID, not at the end as in many
		// other requests here.
		TerminalType_Write(ins, terminalType);
		ins.Write(szDeviceID);
		// IntList_Write encodes the department ID list in place, so every later field follows its
		// encoded form.
		IntList_Write(ins, departmentID);
		// A boolean is written through the boolean overload of Write.
		ins.Write(bAutoLogin);
		return ins.GetByteStream();
	}
	
	/**
	 * 用户登陆2
	 */
	public static byte[] UserLogin2(String szUserID,
			TerminalType terminalType, String szDeviceID, IntList departmentID,
			boolean bAutoLogin, String szMacAddr) {
		InStream ins = new InStream();
		// The fields match UserLogin3 up to bAutoLogin; the MAC address String is then added as
		// the last field.
		ins.Write(-979849911);
		ins.Write(szUserID);
		TerminalType_Write(ins, terminalType);
		ins.Write(szDeviceID);
		IntList_Write(ins, departmentID);
		ins.Write(bAutoLogin);
		// This MAC string is the only field that UserLogin3 lacks.
		ins.Write(szMacAddr);
		return ins.GetByteStream();
	}

	/**
	 * 设置用户状态
	 * szUserID:用户标识
	 * eUserState:用户状态
	 */
	public static byte[] SetUserState(String szUserID, IntList departmentID,UserState eUserState) {
		InStream ins = new InStream();
		// The department list is written before the user state, which comes last.
		ins.Write(-424885319);
		ins.Write(szUserID);
		IntList_Write(ins, departmentID);
		// UserState_Write encodes the enum into the stream.
		UserState_Write(ins,eUserState);
		return ins.GetByteStream();
	}
	
	/**
	 * 用户退出
	 */
	public static byte[] UserExit(int iObjID ) {
		InStream ins = new InStream();
		// The object ID is an int, so Write(int) is used. UserExitForIos sends a String ID and a
		// terminal type instead, so the two exit packets have different layouts.
		ins.Write(2085929086);
		ins.Write(iObjID);
		return ins.GetByteStream();
	}
	
	/**
	 * 用户退出 适用ios，与android统一
	 */
	public static byte[] UserExitForIos(String szObjID,TerminalType terminalType ) {
		InStream ins = new InStream();
		// A String object ID is followed by the terminal type.
		ins.Write(551176354);
		ins.Write(szObjID);
		TerminalType_Write(ins,terminalType);
		return ins.GetByteStream();
	}

	/**
	 * 用户在群中的角色
	 */
	public static byte[] UserGetGroupMemberInfo(String szUserID, String szGroupID) {
		InStream os = new InStream();
		// The variable is named os here, but it is used like every other InStream: command number,
		// user ID, group ID.
		os.Write(1676474225);
		os.Write(szUserID);
		os.Write(szGroupID);
		return os.GetByteStream();
	}
	
	/**
	 * 用户在群中的角色2
	 */
	public static byte[] UserGetGroupMemberInfo2(String szUserID, String szGroupID) {
		InStream os = new InStream();
		// The body is the same as UserGetGroupMemberInfo; only the command number selects this
		// second form.
		os.Write(431093473);
		os.Write(szUserID);
		os.Write(szGroupID);
		return os.GetByteStream();
	}
	
	
	/**
	 * PC端和手机端检测心跳的通信命令
	 */
	public static byte[] HeartBeat(String szUserID,String szHeartMsg) {
		InStream ins = new InStream();
		// User ID, then the heartbeat text.
		ins.Write(123600583);
		ins.Write(szUserID);
		ins.Write(szHeartMsg);
		return ins.GetByteStream();
	}
	
	/**
	 * 双终端发送心跳包
	 */
	public static byte[] HeartBeat_Muti(String szUserID,String szHeartMsg, TerminalType terminalType) {
		InStream ins = new InStream();
		// The terminal type comes after the heartbeat text. In most _Muti requests it follows the
		// user ID directly, so a layout cannot be inferred from the name suffix alone.
		ins.Write(-760961867);
		ins.Write(szUserID);
		ins.Write(szHeartMsg);
		Method.TerminalType_Write(ins, terminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 设置群管理员
	 * szCreaterID:群主ID
	 * szGroupID:群组ID
	 * szAdminUserID:管理员标识ID
	 */
	public static byte[] SetGroupAdmin(String szCreaterID, String szGroupID, String szAdminUserID) {
		InStream ins = new InStream();
		// All three fields are Strings in creator, group, admin order; a mix-up at a call site
		// still compiles.
		ins.Write(-623860163);
		ins.Write(szCreaterID);
		ins.Write(szGroupID);
		ins.Write(szAdminUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 取消群管理员
	 */
	public static byte[] RemoveGroupAdmin(String szCreaterID, String szGroupID, String szAdminUserID) {
		InStream ins = new InStream();
		// The same layout as SetGroupAdmin; the command number decides whether the admin is set or
		// removed.
		ins.Write(-1234299991);
		ins.Write(szCreaterID);
		ins.Write(szGroupID);
		ins.Write(szAdminUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 添加群成员
	 */
	public static byte[] AddGroupMember(String szSrcUserID, String szGroupID,StrList szAddedUserList) {
		InStream ins = new InStream();
		// Source user and group ID come before the list of added users.
		ins.Write(1217838029);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		// StrList_Write encodes the whole list, so it must stay after the group ID for the
		// receiver's reading order.
		StrList_Write(ins,szAddedUserList);
		return ins.GetByteStream();
	}

	/**
	 * It has the same parameter list and field order as AddGroupMember, sent under a different
	 * command number.
	 */
	public static byte[] AddGroupMember2(String szSrcUserID, String szGroupID,
			StrList szAddedUserList) {
		InStream ins = new InStream();
		ins.Write(-901726715);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		StrList_Write(ins, szAddedUserList);
		return ins.GetByteStream();
	}
	
	/**
	 * 删除群成员
	 * szSrcUserID:操作用户ID (群主)
	 * szGroupID:群ID
	 * szDeltedUserList:源删除的成员标识列表
	 */
	public static byte[] DelGroupMember(String szSrcUserID, String szGroupID,
			StrList szDeltedUserList) {
		InStream ins = new InStream();
		// The list of users to delete comes last, after the source user and group ID.
		ins.Write(440420899);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		StrList_Write(ins, szDeltedUserList);
		return ins.GetByteStream();
	}
	
	/**
	 * 发送用户消息
	 */
	public static byte[] UserMessage2(String szDstUserID, String szSrcUserID,
			String szSrcUserName, MessageType typeMsg, String szText,
			FontInfo fontInfo, String szMsgID) {
		InStream ins = new InStream();
		// The destination user is written before the source user, the reverse of most other
		// methods here.
		ins.Write(772233323);
		ins.Write(szDstUserID);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		// MessageType_Write puts the message type before the text, and FontInfo_Write puts the
		// font after it.
		MessageType_Write(ins, typeMsg);
		ins.Write(szText);
		FontInfo_Write(ins, fontInfo);
		// The message ID is the last field.
		ins.Write(szMsgID);
		return ins.GetByteStream();
	}
	
	/**
	 * 发送用户消息(双终端)
	 */
	public static byte[] UserMessage2_Muti(String szDstUserID, String szSrcUserID,
			String szSrcUserName, TerminalType terminalType, MessageType typeMsg, String szText,
			FontInfo fontInfo, String szMsgID) {
		InStream ins = new InStream();
		// This is UserMessage2's layout with one field inserted, not appended.
		ins.Write(1690677649);
		ins.Write(szDstUserID);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		// The terminal type goes after the sender name and before the message type, so every later
		// field moves relative to UserMessage2.
		Method.TerminalType_Write(ins, terminalType);
		MessageType_Write(ins, typeMsg);
		ins.Write(szText);
		FontInfo_Write(ins, fontInfo);
		ins.Write(szMsgID);
		return ins.GetByteStream();
	}
	
	
	
	/*
	 * 推送用户消息
	 */
	public static byte[] PushUserMessage(String szDstUserID,
			String szSrcUserID, String szSrcUserName, String szText,
			String szPushProjectID) {
		InStream ins = new InStream();
		// The push project ID is written as the last String, after the text.
		ins.Write(-2072038483);
		ins.Write(szDstUserID);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		ins.Write(szText);
		ins.Write(szPushProjectID);
		return ins.GetByteStream();
	}
	
	
	/*
	 * 随手消息
	 * FollowMsgID，消息ID
	 */
	public static byte[] PushFollowMessage(String szSrcUserID,
			String szSrcUserName, String szText,
			String szFollowMsgID) {
		InStream ins = new InStream();
		// Sender ID, sender name, text and the follow message ID, all as Strings.
		ins.Write(-1351377721);		
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		ins.Write(szText);
		ins.Write(szFollowMsgID);
		return ins.GetByteStream();
	}
	
	/**
	 * 删除随手记
	 */
	public static byte[] RemoveFollowMessage(String szSrcUserID,String szSrcUserName,
			String szFollowMsgID) {
		InStream ins = new InStream();
		// No text field; sender ID, name and follow message ID are sent.
		ins.Write(-1067683619);		
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		ins.Write(szFollowMsgID);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 发送用户消息
	 */
	public static byte[] UserDeviceMessage(String szSrcUserID, TerminalType eFormDevice, TerminalType eToDevice,
			String szSrcUserName, MessageType typeMsg, String szText,
			FontInfo fontInfo, String szMsgID) {
		InStream ins = new InStream();
		// The sender's ID opens the body; no destination user ID is written.
		ins.Write(-245558927);
		ins.Write(szSrcUserID);
		// The from terminal is written before the to terminal. Both have the same type, so swapped
		// arguments compile without warning.
		TerminalType_Write(ins,eFormDevice);
		TerminalType_Write(ins,eToDevice);
		ins.Write(szSrcUserName);
		MessageType_Write(ins, typeMsg);
		ins.Write(szText);
		FontInfo_Write(ins, fontInfo);
		ins.Write(szMsgID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取用户漫游消息
	 * iPageNum:当前页
	 */
	public static byte[] UserRoamMessage(String szSrcUserID,
			String szChatedUserID, int iPageNum,String szCheckDate) {
		InStream ins = new InStream();
		// Page number and check date String follow the two user IDs.
		ins.Write(-611887810);
		ins.Write(szSrcUserID);
		ins.Write(szChatedUserID);
		// iPageNum is an int and is passed through unchecked; zero or negative pages go out
		// unchanged.
		ins.Write(iPageNum);
		ins.Write(szCheckDate);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取用户漫游消息PC端使用
	 * iPageNum:当前页
	 */
	public static byte[] UserRoamMessage_PC(String szSrcUserID,
			String szChatedUserID, int iPageNum,String szCheckDate) {
		InStream ins = new InStream();
		// The same layout as UserRoamMessage under a different command number.
		ins.Write(-908449644);
		ins.Write(szSrcUserID);
		ins.Write(szChatedUserID);
		ins.Write(iPageNum);
		ins.Write(szCheckDate);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取用户漫游消息2
	 * ulMsgTime:消息时间(毫秒)
	 * iMsgNum:拉取的条数
	 * iBeforeOrAfter:0:该时间点之前,1:该时间点之后
	 */
	public static byte[] UserRoamMessage2(String szSrcUserID,
			String szChatedUserID, long ulMsgTime, int iMsgNum,int iBeforeOrAfter) {
		InStream ins = new InStream();
		// UserRoamMessage3 below uses -1788652875, one above this number, with an identical body.
		ins.Write(-1788652876);
		ins.Write(szSrcUserID);
		ins.Write(szChatedUserID);
		// ulMsgTime is a long, so Write(long) is picked; it comes before the int count and the
		// direction flag.
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		// The direction flag is an int and is not limited to 0 or 1 here; any value the caller
		// passes is written.
		ins.Write(iBeforeOrAfter);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取用户漫游消息3
	 * ulMsgTime:消息时间(毫秒)
	 * iMsgNum:拉取的条数
	 * iBeforeOrAfter:0:该时间点之前,1:该时间点之后
	 */
	public static byte[] UserRoamMessage3(String szSrcUserID,
			String szChatedUserID, long ulMsgTime, int iMsgNum,int iBeforeOrAfter) {
		InStream ins = new InStream();
		// The body matches UserRoamMessage2 field for field; only the number differs.
		ins.Write(-1788652875);
		ins.Write(szSrcUserID);
		ins.Write(szChatedUserID);
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		ins.Write(iBeforeOrAfter);
		return ins.GetByteStream();
	}
	
	/**
	 * 设备间漫游消息
	 * ulMsgTime:消息时间(毫秒)
	 * iMsgNum:拉取的条数
	 * iBeforeOrAfter:0:该时间点之前,1:该时间点之后
	 */
	public static byte[] UserRoamDeviceMessage(String szUserID,
			long ulMsgTime, int iMsgNum,int iBeforeOrAfter) {
		InStream ins = new InStream();
		// No second user ID: user ID, time, count and direction only.
		ins.Write(50273480);
		ins.Write(szUserID);
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		ins.Write(iBeforeOrAfter);
		return ins.GetByteStream();
	}
	
	/**
	 * 设备间漫游消息(pc端)
	 * ulMsgTime:消息时间(毫秒)
	 * iMsgNum:拉取的条数
	 * iBeforeOrAfter:0:该时间点之前,1:该时间点之后
	 */
	public static byte[] UserRoamDeviceMessage_Mutil(String szUserID,TerminalType terminalType,
			long ulMsgTime, int iMsgNum,int iBeforeOrAfter) {
		InStream ins = new InStream();
		// The terminal type is written after the user ID and before the time, count and direction.
		ins.Write(-1331115112);
		ins.Write(szUserID);
		Method.TerminalType_Write(ins,terminalType);		
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		ins.Write(iBeforeOrAfter);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取设备漫游消息2(手机端)
	 * iPageNum:当前页
	 */
	public static byte[] UserRoamDeviceMessage2(String szSrcUserID,int iPageNum,String szCheckDate) {
		InStream ins = new InStream();
		// User ID, page number and check date, with no second user ID.
		ins.Write(1558477930);
		ins.Write(szSrcUserID);
		ins.Write(iPageNum);
		ins.Write(szCheckDate);
		return ins.GetByteStream();
	}
	
	/**
	 * 给多个用户同时发送消息2
	 */
	public static byte[] MultipleUsersMessage2(String szSrcUserID, String szSrcUserName, MessageType msgType,
			String szText, FontInfo fontInfo, StrList szChatedUserList, String szMsgID) {
		InStream ins = new InStream();
		// The recipient list is a StrList written after the font info, and the message ID follows
		// it.
		ins.Write(252133422);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		MessageType_Write(ins, msgType);
		ins.Write(szText);
		FontInfo_Write(ins, fontInfo);
		// The recipient list goes through StrList_Write; this method does not check whether it is
		// empty.
		StrList_Write(ins, szChatedUserList);
		ins.Write(szMsgID);
		return ins.GetByteStream();
	}
	
	/**
	 * 给多个用户同时发送消息2(双终端)
	 */
	public static byte[] MultipleUsersMessage2_Muti(String szSrcUserID, String szSrcUserName,TerminalType terminalType, MessageType msgType,
			String szText, FontInfo fontInfo, StrList szChatedUserList, String szMsgID) {
		InStream ins = new InStream();
		// The terminal type comes after the sender name and before the message type, shifting
		// every later field relative to MultipleUsersMessage2.
		ins.Write(-950064210);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		Method.TerminalType_Write(ins, terminalType);
		MessageType_Write(ins, msgType);
		ins.Write(szText);
		FontInfo_Write(ins, fontInfo);
		StrList_Write(ins, szChatedUserList);
		ins.Write(szMsgID);
		return ins.GetByteStream();
	}
	/**
	 * 发送公告消息
	 */
	public static byte[] NoticeMessage(String szDstGroupID, String szDstGroupName, String szSrcUserID, String szSrcUserName,
			MessageType typeMsg, String szTitle, String szText, String szImgUrl, FontInfo fontInfo) {
		InStream ins = new InStream();
		// Group ID and name come first, then sender fields, message type, title, text, image URL
		// and font info. Unlike the other message builders here, there is no message ID.
		ins.Write(-567449030);
		ins.Write(szDstGroupID);
		ins.Write(szDstGroupName); 
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		MessageType_Write(ins,typeMsg);		
		ins.Write(szTitle);
		ins.Write(szText);
		ins.Write(szImgUrl);
		FontInfo_Write(ins,fontInfo);
		return ins.GetByteStream();
	}
	/**
	 * 拉取公告通知列表
	 * szSrcUserID:源用户编号
	 * szDstGroupID:群编号
	 * iPageNum:当前页
	 */
	public static byte[] GetNoticeMessageByGroupID(String szSrcUserID,String szDstGroupID,int iPageNum) {
		InStream ins = new InStream();
		// Source user, group ID, then the int page number.
		ins.Write(-438704939);
		ins.Write(szSrcUserID);
		ins.Write(szDstGroupID);
		ins.Write(iPageNum);
		return ins.GetByteStream();
	}
	
	/**
	 * 根据公告编号取消公告
	 */
	public static byte[] DelNoticeMessageByNoticeID(String szSrcUserID,String szDstGroupID,String szNoticeMsgID) {
		InStream ins = new InStream();
		// Source user, group ID and notice ID, all Strings.
		ins.Write(806973443);
		ins.Write(szSrcUserID);
		ins.Write(szDstGroupID);
		ins.Write(szNoticeMsgID);
		return ins.GetByteStream();
	}
	  
	/**
	 * 发送分组用户消息
	 */
	public static byte[] GroupMessage2(String szDstGroupID, String szDstGroupName, String szSrcUserID, String szSrcUserName,
			MessageType typeMsg, String szText, FontInfo fontInfo, String szMsgID) {
		InStream ins = new InStream();
		// The group ID and group name open the body, then the sender fields, message type, text,
		// font and message ID.
		ins.Write(-764036907);
		ins.Write(szDstGroupID);
		ins.Write(szDstGroupName);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		MessageType_Write(ins,typeMsg);		
		ins.Write(szText);
		FontInfo_Write(ins,fontInfo);
		ins.Write(szMsgID);
		return ins.GetByteStream();
	}
	
	/**
	 * 发送带回执的群消息3(移动端使用)
	 */
	public static byte[] GroupMessage3(String szDstGroupID, String szDstGroupName,
			String szSrcUserID, String szSrcUserName, MessageType typeMsg,
			String szText, FontInfo fontInfo, String szMsgID, StrList vecCallUseList) {
		InStream ins = new InStream();
		// GroupMessage2 uses -764036907, one below this number. This layout is GroupMessage2's
		// plus a trailing StrList.
		ins.Write(-764036906);
		ins.Write(szDstGroupID);
		ins.Write(szDstGroupName);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		MessageType_Write(ins,typeMsg);
		ins.Write(szText);
		FontInfo_Write(ins,fontInfo);
		ins.Write(szMsgID);
		// The list of called users is the last field, after the message ID.
		StrList_Write(ins, vecCallUseList);
		return ins.GetByteStream();
	}
	
	/**
	 * 发送带回执的群消息3(双终端)
	 */
	public static byte[] GroupMessage3_Muti(String szDstGroupID, String szDstGroupName,
			String szSrcUserID, String szSrcUserName, TerminalType terminalType, MessageType typeMsg,
			String szText, FontInfo fontInfo, String szMsgID, StrList vecCallUseList) {
		InStream ins = new InStream();
		// The terminal type is inserted after the sender name, and the StrList stays last.
		ins.Write(-588653562);
		ins.Write(szDstGroupID);
		ins.Write(szDstGroupName);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		Method.TerminalType_Write(ins, terminalType);
		MessageType_Write(ins,typeMsg);
		ins.Write(szText);
		FontInfo_Write(ins,fontInfo);
		ins.Write(szMsgID);
		StrList_Write(ins, vecCallUseList);
		return ins.GetByteStream();
	}
	
	/**
	 * 发送会议消息
	 */
	public static byte[] MeetMessage(String szDstMeetID, String szDstMeetTitle, String szSrcUserID, String szSrcUserName,
			MessageType typeMsg, String szText, FontInfo fontInfo, String szMsgID) {
		InStream ins = new InStream();
		// The layout matches GroupMessage2, with meeting ID and title in place of group ID and
		// name.
		ins.Write(-560410453);
		ins.Write(szDstMeetID);
		ins.Write(szDstMeetTitle);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		MessageType_Write(ins,typeMsg);
		ins.Write(szText);
		FontInfo_Write(ins, fontInfo);
		ins.Write(szMsgID);
		return ins.GetByteStream();
	}
	

	/**
	 * 获取群漫游消息(用于从数据库获取消息)
	 * iPageNum:当前页
	 */
	public static byte[] GroupRoamMessage2(String szSrcUserID,
			String szGroupID,int iPageNum,int msgType,String szCheckDate) {
		InStream ins = new InStream();
		// The page number comes before the message type.
		ins.Write(-1586008546);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		ins.Write(iPageNum);
		// Here msgType is a plain int written with Write(int), not the MessageType_Write encoding
		// used by the message-sending methods.
		ins.Write(msgType);
		ins.Write(szCheckDate);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群漫游消息3(用于从数据库获取消息)
	 * ulMsgTime:消息时间(毫秒)
	 * iMsgNum:拉取的条数
	 * iBeforeOrAfter:0:该时间点之前,1:该时间点之后
	 */
	public static byte[] GroupRoamMessage3(String szSrcUserID,
			String szGroupID, long ulMsgTime, int iMsgNum,int iBeforeOrAfter) {
		InStream ins = new InStream();
		// GroupRoamMessage2 to 5 use consecutive numbers from -1586008546 to -1586008543.
		ins.Write(-1586008545);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		ins.Write(iBeforeOrAfter);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群漫游消息4(用于从服务器memory获取消息)
	 * ulMsgTime:消息时间(毫秒)
	 * iMsgNum:拉取的条数
	 * iBeforeOrAfter:0:该时间点之前,1:该时间点之后
	 */
	public static byte[] GroupRoamMessage4(String szSrcUserID,
			String szGroupID, long ulMsgTime, int iMsgNum,int iBeforeOrAfter) {
		InStream ins = new InStream();
		// The body is identical to GroupRoamMessage3; only the command number chooses between
		// them.
		ins.Write(-1586008544);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		ins.Write(iBeforeOrAfter);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群漫游消息(用于从数据库获取消息)
	 * iPageNum:当前页
	 */
	public static byte[] GroupRoamMessage_PC(String szSrcUserID,
			String szGroupID,int iPageNum,int msgType,String szCheckDate) {
		InStream ins = new InStream();
		// The same field order as GroupRoamMessage2 under a separate number.
		ins.Write(559223166);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		ins.Write(iPageNum);
		ins.Write(msgType);
		ins.Write(szCheckDate);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群漫游消息5(用于PC单终端)
	 * ulMsgTime:消息时间(毫秒)
	 * iMsgNum:拉取的条数
	 * iBeforeOrAfter:0:该时间点之前,1:该时间点之后
	 */
	public static byte[] GroupRoamMessage5(String szSrcUserID,
			String szGroupID, long ulMsgTime, int iMsgNum,int iBeforeOrAfter) {
		InStream ins = new InStream();
		// The body is the same as GroupRoamMessage3 and 4, so editing one of these four
		// consecutive numbers can make it collide with a sibling.
		ins.Write(-1586008543);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		ins.Write(iBeforeOrAfter);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群漫游消息5(用于PC双终端)
	 * ulMsgTime:消息时间(毫秒)
	 * iMsgNum:拉取的条数
	 * iBeforeOrAfter:0:该时间点之前,1:该时间点之后
	 */
	public static byte[] GroupRoamMessage5_Mutil(String szSrcUserID,
			String szGroupID,TerminalType terminalType, long ulMsgTime, int iMsgNum,int iBeforeOrAfter) {
		InStream ins = new InStream();
		// The terminal type goes between the group ID and the time, not at the end.
		ins.Write(-773130703);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		Method.TerminalType_Write(ins, terminalType);
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		ins.Write(iBeforeOrAfter);
		return ins.GetByteStream();
	}
	

	/**
	 * 创建群
	 */
	public static byte[] CreateGroup(String szCreaterID, String szGroupName,
			StrList szMemberList, int iCreaterCid
			) {
		InStream ins = new InStream();
		// Creator ID, group name, member list and then the creator's int value.
		ins.Write(-866845234);
		ins.Write(szCreaterID);
		ins.Write(szGroupName);
		StrList_Write(ins, szMemberList);
		// iCreaterCid is an int written after the member list, so it is read only after the whole
		// list.
		ins.Write(iCreaterCid);
		return ins.GetByteStream();
	}
	
	/**
	 * 设置群名称, 群头像
	 */
	public static byte[] SetGroupName(String szSrcUserID, String szGroupID, String szGroupName, String szGroupHeadPic) {
		InStream ins = new InStream();
		// Group name and head picture are sent together as two Strings after the group ID.
		ins.Write(2058469853);
		ins.Write(szSrcUserID); 
		ins.Write(szGroupID);
		ins.Write(szGroupName);
		ins.Write(szGroupHeadPic);
		return ins.GetByteStream();
	}

	/**
	 * 解散群
	 */
	public static byte[] DismissGroup(String szCreaterID, String szGroupID) {
		InStream ins = new InStream();
		// Creator and group ID only.
		ins.Write(-1882301302);
		ins.Write(szCreaterID);
		ins.Write(szGroupID);
		return ins.GetByteStream();
	}
	
	/**
	 * 发送视频通讯群ID
	 */
	public static byte[] SendVideoGroupID(String szSrcUserID, String szDstUserID, String p2pGroupID, int flag) {
		InStream ins = new InStream();
		// The int flag is written last, after the group ID String.
		ins.Write(1091421820);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		ins.Write(p2pGroupID);
		ins.Write(flag);
		return ins.GetByteStream();
	}
	
	/**
	 * 拒绝接收视频
	 */
	public static byte[] RefuseVideo(String szSrcUserID, String szDstUserID, String strReserved) {
		InStream ins = new InStream();
		// strReserved is written as a String even when the caller has nothing for it.
		ins.Write(-1681552462);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		ins.Write(strReserved);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 用户在群中的角色(手机端使用)，区分公有群和内部群
	 */
	public static byte[] MobileGetRoleInGroup(String szSrcUserID, String szGroupID) {
		InStream ins = new InStream();
		// Source user and group ID under the mobile role command number.
		ins.Write(-522138491);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		return ins.GetByteStream();
	}
	
	/**
	 * 创建会议
	 */
	public static byte[] CreateMeeting(String szCreaterID, String szMeetingTitle,
			StrList szMemberList,String szMeetintStartTime) {
		InStream ins = new InStream();
		// The start time is a String written after the member list.
		ins.Write(833993162);
		ins.Write(szCreaterID);
		ins.Write(szMeetingTitle);
		StrList_Write(ins, szMemberList);
		ins.Write(szMeetintStartTime);
		return ins.GetByteStream();
	}

	/**
	 * 获取会议详细信息
	 */
	public static byte[] GetMeetingDetailInfo(String szSrcUserID, String szMeetingID) {
		InStream ins = new InStream();
		// Source user and meeting ID.
		ins.Write(-1530888711);
		ins.Write(szSrcUserID);
		ins.Write(szMeetingID);
		return ins.GetByteStream();
	}

	/**
	 * 添加会议成员
	 */
	public static byte[] AddMeetingMember(String szSrcUserID, String szMeetingID,
			StrList szAddedUserList) {
		InStream ins = new InStream();
		// The added members follow the meeting ID as a StrList.
		ins.Write(1966222729);
		ins.Write(szSrcUserID);
		ins.Write(szMeetingID);
		StrList_Write(ins, szAddedUserList);
		return ins.GetByteStream();
	}

	/**
	 * 删除会议成员
	 */
	public static byte[] DelMeetingMember(String szSrcUserID, String szMettingID,
			StrList szDeltedUserList) {
		InStream ins = new InStream();
		// The removed members follow the meeting ID as a StrList.
		ins.Write(-2102296993);
		ins.Write(szSrcUserID);
		ins.Write(szMettingID);
		StrList_Write(ins, szDeltedUserList);
		return ins.GetByteStream();
	}

	/**
	 * 结束会议
	 */
	public static byte[] EndMeeting(String szCreaterID, String szMeetingID,
			String szConclusion) {
		InStream ins = new InStream();
		// The conclusion text is the last String.
		ins.Write(-1197090667);
		ins.Write(szCreaterID);
		ins.Write(szMeetingID);
		ins.Write(szConclusion);
		return ins.GetByteStream();
	}

	/**
	 * 解散会议
	 */
	public static byte[] DismissMeeting(String szCreaterID, String szMeetingID) {
		InStream ins = new InStream();
		// Creator and meeting ID only.
		ins.Write(-61711994);
		ins.Write(szCreaterID);
		ins.Write(szMeetingID);
		return ins.GetByteStream();
	}
	
	/**
	 * 会场上传文件
	 */
	public static byte[] UpFileFinishInMeet(String szSrcUserID, String szMeetingID,
			AttachFile stAttachFile) {
		InStream ins = new InStream();
		// The attached file record follows the meeting ID.
		ins.Write(983383179);
		ins.Write(szSrcUserID);
		ins.Write(szMeetingID);
		// AttachFile_Write encodes the whole file record in place.
		AttachFile_Write(ins, stAttachFile);
		return ins.GetByteStream();
	}
	
	/**
	 * 会场删除文件
	 */
	public static byte[] DelFileInMeet(String szSrcUserID, String szMeetingID,
			String szFileID) {
		InStream ins = new InStream();
		// The file ID is the last String, after the source user and meeting ID.
		ins.Write(1227336254);
		ins.Write(szSrcUserID);
		ins.Write(szMeetingID);
		ins.Write(szFileID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取用户其他终端在线情况
	 */
	public static byte[] UserGetOtherOnlineTime(String szSrcUserID, IntList departmentID) {
		InStream ins = new InStream();
		// The department list follows the user ID.
		ins.Write(1470911514);
		ins.Write(szSrcUserID);
		IntList_Write(ins, departmentID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取用户其他终端在线情况 双终端
	 */
	public static byte[] UserGetOtherOnlineTime_Muti(String szSrcUserID, IntList departmentID,
			TerminalType eTerminalType) {
		InStream ins = new InStream();
		// Here the terminal type is written last, after the department list.
		ins.Write(480619330);
		ins.Write(szSrcUserID);
		IntList_Write(ins, departmentID);
		Method.TerminalType_Write(ins, eTerminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 拉取用户文件聊天通道
	 * ulMsgTime:消息时间
	 * iFileCount:文件个数
	 * iFilePage:当前页
	 */
	public static byte[] UserFileMsg(String szSrcUserID, String szDstUserID, long ulMsgTime,int iFileCount,int iFilePage) {
		InStream ins = new InStream();
		// Two ints follow the long time; count is written before page, so their order must match
		// the receiver's.
		ins.Write(-1507937019);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		ins.Write(ulMsgTime);
		ins.Write(iFileCount);
		ins.Write(iFilePage);
		return ins.GetByteStream();
	}
	
	/**
	 * h264编码发送关键帧
	 */
	public static byte[] H264EncodeNeedReset(String szSrcUserID, String szDstUserID) {
		InStream ins = new InStream();
		// Only the source and destination IDs are sent.
		ins.Write(845589158);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取服务器时间
	 */
	public static byte[] GetServTime(String szSrcUserID) {
		InStream ins = new InStream();
		// Only the source user ID.
		ins.Write(-1189530524);
		ins.Write(szSrcUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取服务器时间(双终端)
	 */
	public static byte[] GetServTime_Muti(String szSrcUserID, TerminalType eTerminalType) {
		InStream ins = new InStream();
		// The terminal type follows the user ID.
		ins.Write(2055956792);
		ins.Write(szSrcUserID);
		TerminalType_Write(ins, eTerminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 删除最近会话
	 */
	public static byte[] RemoveRecentChatMsg(String szSrcUserID, String szDstUserID) {
		InStream ins = new InStream();
		// Source and destination IDs.
		ins.Write(-557928459);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取最近会话CMD_C2S_GETRECENTCHATMSG
	 */
	public static byte[] GetRecentChatMsg(String szSrcUserID) {
		InStream ins = new InStream();
		// GetRecentChatMsg2 and 3 use 1712328549 and 1712328550, and all three bodies hold only
		// the user ID.
		ins.Write(1994899053);
		ins.Write(szSrcUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取最近会话CMD_C2S_GETRECENTCHATMSG
	 */
	public static byte[] GetRecentChatMsg2(String szSrcUserID) {
		InStream ins = new InStream();
		// The body is identical to GetRecentChatMsg; only the number differs.
		ins.Write(1712328549);
		ins.Write(szSrcUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 最近会话双终端
	 */
	public static byte[] GetRecentChatMsg2_Muti(String szSrcUserID,TerminalType terminalType) {
		InStream ins = new InStream();
		// The terminal type follows the user ID.
		ins.Write(777668311);
		ins.Write(szSrcUserID);
		TerminalType_Write(ins, terminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取最近会话CMD_C2S_GETRECENTCHATMSG
	 */
	public static byte[] GetRecentChatMsg3(String szSrcUserID) {
		InStream ins = new InStream();
		// One above GetRecentChatMsg2's number, with the same single-field body.
		ins.Write(1712328550);
		ins.Write(szSrcUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 最近会话双终端
	 */
	public static byte[] GetRecentChatMsg3_Muti(String szSrcUserID,TerminalType terminalType) {
		InStream ins = new InStream();
		// The terminal type follows the user ID.
		ins.Write(806297462);
		ins.Write(szSrcUserID);
		TerminalType_Write(ins, terminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 设置客户端用户聊天状态（手机端使用）
	 */
	public static byte[] SetClientUserChatState(String szSrcUserID,String szDstUserID, int iState) {
		InStream ins = new InStream();
		// The chat state is an int written last; no range check is made.
		ins.Write(700296950);
		ins.Write(szSrcUserID);		
		ins.Write(szDstUserID);
		ins.Write(iState);
		return ins.GetByteStream();
	}
	
	/**
	 * 设置客户端用户聊天状态（双终端）
	 */
	public static byte[] SetClientUserChatState_Muti(String szSrcUserID,TerminalType terminalType,String szDstUserID, int iState) {
		InStream ins = new InStream();
		// The terminal type is placed between the source and destination IDs.
		ins.Write(-121194010);
		ins.Write(szSrcUserID);		
		Method.TerminalType_Write(ins,terminalType);
		ins.Write(szDstUserID);
		ins.Write(iState);
		return ins.GetByteStream();
	}
	
	/**
	 * 设置群消息免打扰状态1：开启免打扰；2：取消
	 */
	public static byte[] SetGroupDisturbState(String szSrcUserID, String szGroupID,int iDisturbState) {
		InStream ins = new InStream();
		// The disturb state is written as given. A value other than 1 or 2 is not rejected here.
		ins.Write(1222083364);
		ins.Write(szSrcUserID);		
		ins.Write(szGroupID);
		ins.Write(iDisturbState);
		return ins.GetByteStream();
	}
	
	/**
	 * 撤回聊天消息
	 */
	public static byte[] RevoCationUserMsg(String szSrcUserID, String szDstUserID,String szMsgID, ChatType eChatType) {
		InStream ins = new InStream();
		// The chat type enum is written last, after the message ID.
		ins.Write(481982659);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		ins.Write(szMsgID);
		ChatType_Write(ins,eChatType);
		return ins.GetByteStream();
	}
	
	/**
	 * 删除聊天消息
	 */
	public static byte[] DeleteUserMsg(String szUserID, String szChatID,StrList szMsgIDList, ChatType eChatType,boolean bLastMsg) {
		InStream ins = new InStream();
		// The message ID list is written before the chat type, and the boolean comes last.
		ins.Write(1588487094);
		ins.Write(szUserID);
		ins.Write(szChatID);
		StrList_Write(ins, szMsgIDList);
		ChatType_Write(ins,eChatType);
		// bLastMsg uses the boolean overload of Write.
		ins.Write(bLastMsg);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取合并转发消息
	 */
	public static byte[] GetMergerTransMsg(String szSrcUserID, String szDstUserID,StrList vecMsgIDList, ChatType eChatType) {
		InStream ins = new InStream();
		// The message ID list comes before the chat type.
		ins.Write(-780282700);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		StrList_Write(ins, vecMsgIDList);
		ChatType_Write(ins,eChatType);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取一对一聊天数据列表
	 */
	public static byte[] GetUserMsgDataList(String szSrcUserID, String szDstUserID, int iYear,int iMonth) {
		InStream ins = new InStream();
		// Year and month are plain ints with no check. For example, month 13 or year 0 would be
		// written unchanged.
		ins.Write(501846461);
		ins.Write(szSrcUserID);	
		ins.Write(szDstUserID);
		ins.Write(iYear);
		ins.Write(iMonth);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群聊天数据列表
	 */
	public static byte[] GetGroupMsgDataList(String szSrcUserID, String szDstGroupID, int iYear,int iMonth) {
		InStream ins = new InStream();
		// The same year and month layout as GetUserMsgDataList, with a group ID as the second
		// field.
		ins.Write(-1447572117);
		ins.Write(szSrcUserID);	
		ins.Write(szDstGroupID);
		ins.Write(iYear);
		ins.Write(iMonth);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 拉取用户其他终端文件聊天通道
	 * ulMsgTime:消息时间
	 * iFileCount:文件个数
	 * iFilePage:当前页
	 */
	public static byte[] UserDeviceFileMsg(String szUserID, long ulMsgTime,int iFileCount,int iFilePage) {
		InStream ins = new InStream();
		// The time is long, and the two ints follow in count then page order.
		ins.Write(-2055501361);
		ins.Write(szUserID);		
		ins.Write(ulMsgTime);
		ins.Write(iFileCount);
		ins.Write(iFilePage);
		return ins.GetByteStream();
	}
		
	/**
	 * 获取用户最后的登录时间
	 */
	public static byte[] UserLastLoginTime(String szUserID) {
		InStream ins = new InStream();
		// Only the user ID.
		ins.Write(699348096);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 获取用户最后的登录时间
	 */
	public static byte[] UserLastLoginTime_Muti(String szUserID,TerminalType terminalType) {
		InStream ins = new InStream();
		// The terminal type follows the user ID.
		ins.Write(662510236);
		ins.Write(szUserID);
		Method.TerminalType_Write(ins, terminalType);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 聊天窗口抖动
	 */
	public static byte[] UserChatWave(String szSrcUserID, String szDstUserID) {
		InStream ins = new InStream();
		// Source and destination IDs only.
		ins.Write(-1623161391);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 修改用户名
	 */
	public static byte[] ChangeUserName(String szUserID,String szUserName) {
		InStream ins = new InStream();
		// User ID, then the new name.
		ins.Write(-529072645);
		ins.Write(szUserID);		
		ins.Write(szUserName);
		return ins.GetByteStream();
	}
	
	/**
	 * 拉取用户红包列表
	 */
	public static byte[] GetUserPacket(String szUserID) {
		InStream ins = new InStream();
		// Only the user ID.
		ins.Write(-1164057516);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 拉取红包详细信息
	 */
	public static byte[] GetPacketDetailInfo(String szUserID,String szPacketID,String szPacketText) {
		InStream ins = new InStream();
		// Packet ID, then the packet text, after the user ID.
		ins.Write(2030053032);
		ins.Write(szUserID);
		ins.Write(szPacketID);
		ins.Write(szPacketText);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 发送红包
	 */
	public static byte[] SendRedPacket(ChatType eChatType,String szUserID,String szGroupID,String szGroupName,String szSrcUserName,
			int iPacketMoney,int iPacketUserCount,String szPacketText) {
		InStream ins = new InStream();
		// Unlike the methods that open with an ID, this body starts with the chat type.
		ins.Write(-1169549828);
		// ChatType_Write encodes the chat type before the user ID.
		ChatType_Write(ins,eChatType);
		ins.Write(szUserID);
		ins.Write(szGroupID);
		ins.Write(szGroupName);
		ins.Write(szSrcUserName);
		// The money value and the user count are two adjacent ints. This method does not check
		// either one, so zero or negative amounts go out as given.
		ins.Write(iPacketMoney);
		ins.Write(iPacketUserCount);
		ins.Write(szPacketText);
		return ins.GetByteStream();
	}
	
	/**
	 * 抢红包
	 */
	public static byte[] RobRedPacket(String szUserID,String szUserName,String szGroupID,String szGroupName,String szPacketID) {
		InStream ins = new InStream();
		// User ID and name, group ID and name, then the packet ID.
		ins.Write(-1451944279);
		ins.Write(szUserID);
		ins.Write(szUserName);
		ins.Write(szGroupID);
		ins.Write(szGroupName);
		ins.Write(szPacketID);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 查找某用户聊天消息
	 */
	public static byte[] SearchUserMsg(String szSrcUserID,String szDstUserID,String szSearchText) {
		InStream ins = new InStream();
		// The search text is the last String.
		ins.Write(-1185219303);
		ins.Write(szSrcUserID);
		ins.Write(szDstUserID);
		ins.Write(szSearchText);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 查找某群或者某会议聊天消息
	 */
	public static byte[] SearchGroupOrMeetingMsg(String szUserID,String szGroupOrMeetingID,String szSearchText) {
		InStream ins = new InStream();
		// The search text follows the group or meeting ID.
		ins.Write(1351964491);
		ins.Write(szUserID);
		ins.Write(szGroupOrMeetingID);
		ins.Write(szSearchText);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 添加推送项目
	 */
	public static byte[] AddPushProject(String szUserID,String szPushProjectName) {
		InStream ins = new InStream();
		// User ID and the project name.
		ins.Write(252136563);
		ins.Write(szUserID);
		ins.Write(szPushProjectName);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 删除推送项目
	 */
	public static byte[] DelPushProject(String szUserID,String szPushProjectID) {
		InStream ins = new InStream();
		// User ID and the project ID.
		ins.Write(-525280567);
		ins.Write(szUserID);
		ins.Write(szPushProjectID);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 拉取用户推送项目
	 */
	public static byte[] GetPushProject(String szUserID,TerminalType eTerminalType) {
		InStream ins = new InStream();
		// The terminal type follows the user ID.
		ins.Write(-1009294690);
		ins.Write(szUserID);
		Method.TerminalType_Write(ins,eTerminalType);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 设置推送项目状态
	 * iPushState:关闭或者开启
	 */
	public static byte[] SetPushProjectState(String szUserID,String szPushProjectID,int iPushState,TerminalType eTerminalType) {
		InStream ins = new InStream();
		// The push state int comes before the terminal type.
		ins.Write(-69731937);
		ins.Write(szUserID);		
		ins.Write(szPushProjectID);
		ins.Write(iPushState);
		Method.TerminalType_Write(ins,eTerminalType);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 拉取系统通知
	 */
	public static byte[] GetSystemNotifyMsg(String szUserID,long ulMsgTime,int iMsgNum) {
		InStream ins = new InStream();
		// A long time and an int count follow the user ID.
		ins.Write(-562396536);
		ins.Write(szUserID);
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		return ins.GetByteStream();
	}
	
	/**
	 * 拉取系统通知2
	 */
	public static byte[] GetSystemNotifyMsg2(String szUserID,long ulMsgTime,int iMsgNum) {
		InStream ins = new InStream();
		// The same layout as GetSystemNotifyMsg under its own number.
		ins.Write(-254423382);
		ins.Write(szUserID);
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		return ins.GetByteStream();
	}
	
	
	
	/**
	 * PC端拉取系统通知
	 */
	public static byte[] GetSystemNotifyMsg_PC(String szUserID,int iPageNum) {
		InStream ins = new InStream();
		// User ID, then an int page number.
		ins.Write(312311562);
		ins.Write(szUserID);
		ins.Write(iPageNum);
		return ins.GetByteStream();
	}
	
	/**
	 * PC端拉取系统通知2
	 */
	public static byte[] GetSystemNotifyMsg2_PC(String szUserID,int iPageNum) {
		InStream ins = new InStream();
		// The same layout as GetSystemNotifyMsg_PC under its own number.
		ins.Write(1090398120);
		ins.Write(szUserID);
		ins.Write(iPageNum);
		return ins.GetByteStream();
	}
	
	
	
	/**
	 * 拉取随手记
	 */
	public static byte[] GetFollowMsg(String szUserID,long ulMsgTime,int iMsgNum) {
		InStream ins = new InStream();
		// Long time, then the int count.
		ins.Write(-1536426545);
		ins.Write(szUserID);
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		return ins.GetByteStream();
	}
	
	/**
	 * PC端拉取随手记
	 */
	public static byte[] GetFollowMsg_PC(String szUserID,int iPageNum) {
		InStream ins = new InStream();
		// User ID, then the page number.
		ins.Write(-216634781);
		ins.Write(szUserID);
		ins.Write(iPageNum);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 删除系统通知
	 */
	public static byte[] DeleteSystemNotifyMsg(String szUserID,String szMsgID) {
		InStream ins = new InStream();
		// User ID and message ID.
		ins.Write(-548613623);
		ins.Write(szUserID);
		ins.Write(szMsgID);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 清除系统通知
	 */
	public static byte[] CleanSystemNotifyMsg(String szUserID) {
		InStream ins = new InStream();
		// Only the user ID.
		ins.Write(2100321781);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 标记系统通知已读
	 */
	public static byte[] SetSystemNotifyMsgHasRead(String szUserID) {
		InStream ins = new InStream();
		// Only the user ID.
		ins.Write(196398004);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	

	/**
	 * 拉取手签文件
	 */
	public static byte[] GetUserSignedMsg(String szUserID,String szGroupID,String szData) {
		InStream ins = new InStream();
		// The third String is written as given.
		ins.Write(-1600790663);
		ins.Write(szUserID);
		ins.Write(szGroupID);
		ins.Write(szData);
		return ins.GetByteStream();
	}
	
	/**
	 * 设置移动端类型 区分内部版与外部版
	 */
	public static byte[] SetAndoridDeviceType(String szUserID,String szDeviceID,int iAndroidType) {
		InStream ins = new InStream();
		// The int type value follows the device ID.
		ins.Write(-853597608);
		ins.Write(szUserID);
		ins.Write(szDeviceID);
		ins.Write(iAndroidType);
		return ins.GetByteStream();
	}
	
	/**
	 * 设置未读消息个数
	 */
	public static byte[] SetUserUnReadCount(String szUserID, int szUnReadCount) {
		InStream ins = new InStream();
		// szUnReadCount is declared int despite its prefix, so Write(int) is chosen.
		ins.Write(1409024936);
		ins.Write(szUserID);
		ins.Write(szUnReadCount);
		return ins.GetByteStream();
	}
	
	/**
	 * 设置群内成员个人退出设置 默认设为可以 false:自由退出;true:需要群管理审批
	 */
	public static byte[] SetGroupUserExitState(String szSrcUserID, String szGroupID,
			String szExitLimit) {
		InStream ins = new InStream();
		// The exit limit travels as a String, so the text form the caller passes is what the
		// receiver gets.
		ins.Write(871185270);
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		ins.Write(szExitLimit);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 群管理审批用户退群 
	 */
	public static byte[] UserExitGroupOk(String szSrcUserID, String szExitUserID,
			String szGroupID) {
		InStream ins = new InStream();
		// The approver comes first, then the exiting user, then the group.
		ins.Write(878529117);
		ins.Write(szSrcUserID);	
		ins.Write(szExitUserID);	
		ins.Write(szGroupID);
		return ins.GetByteStream();
	}
	
	/**
	 * 拉取群离开列表
	 */
	public static byte[] GetGroupUserExitRecord(String szSrcUserId, String szGroupID,
			TerminalType eType) {
		InStream ins = new InStream();
		// The terminal type is written last.
		ins.Write(-118615400);
		ins.Write(szSrcUserId);	
		ins.Write(szGroupID);
		TerminalType_Write(ins, eType);
		return ins.GetByteStream();
	}
	

	/**
	 * 将小数点企业号登录IOWEB
	 */
	public static byte[] ThirdCountLogin(String szUserID, int type,
			String strReserved) {
		InStream ins = new InStream();
		// The int type sits between the user ID and the reserved String.
		ins.Write(1183578572);
		ins.Write(szUserID);
		ins.Write(type);
		ins.Write(strReserved);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 第三方债号给用户发消息
	 */
	public static byte[] ThirdCountSendMsg(String szLoginID, String szSrcID,
			StrList szDstIDList, int type, String szMsg) {
		InStream ins = new InStream();
		// The destination list comes before the int type and the message text.
		ins.Write(890228860);
		ins.Write(szLoginID);
		ins.Write(szSrcID);
		StrList_Write(ins, szDstIDList);
		ins.Write(type);
		ins.Write(szMsg);
		return ins.GetByteStream();
	}
	
	//1.通知ＩOWEB删除一条公文
	public static byte[] ThirdSendDeleteDocument(String szLoginID, String szSrcID,
			String szProcessID) {
		// Login ID, source ID and process ID.
		InStream ins = new InStream();
		ins.Write(-414820928);
		ins.Write(szLoginID);
		ins.Write(szSrcID);
		ins.Write(szProcessID);
		return ins.GetByteStream();
	}
	
	
	//2.与某人的聊天窗口被关闭
	public static byte[] ThirdChat(String szLogID, String szSrcID, String szDstID) {
		InStream ins = new InStream();
		// Login ID, source ID and destination ID.
		ins.Write(-662201590);
		ins.Write(szLogID);
		ins.Write(szSrcID);
		ins.Write(szDstID);
		return ins.GetByteStream();
	}
	
	/**
	 * 第三方企业号退出IOWeb
	 */
	public static byte[] ThirdExit(String szLogID, String szSrcID) {
		InStream ins = new InStream();
		// Login ID and source ID only.
		ins.Write(-662126384);
		ins.Write(szLogID);
		ins.Write(szSrcID);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 第三方向ioweb发消息
	 */
	public static byte[] OnThirdFileMsg(String szLogID, String szSrcUserID,
			String szSrcUserName, String szText, StrList szChatedUserList,
			String szMsgID) {
		InStream ins = new InStream();
		// The chat user list is written between the text and the message ID.
		ins.Write(1826340274);
		ins.Write(szLogID);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		ins.Write(szText);
		StrList_Write(ins, szChatedUserList);
		ins.Write(szMsgID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群组数据列表2
	 */
	public static byte[] ThirdGroupDataList2(String szLogID, String szUserID) {
		InStream ins = new InStream();
		// The login ID comes before the user ID.
		ins.Write(2130466621);
		ins.Write(szLogID);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取群组数据列表2(双终端支持)
	 */
	public static byte[] ThirdGroupDataList2_Muti(String szLogID,String szUserID, TerminalType terminalType) {
		InStream ins = new InStream();
		// The terminal type follows the two IDs.
		ins.Write(1637426687);
		ins.Write(szLogID);
		ins.Write(szUserID);
		Method.TerminalType_Write(ins,terminalType);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 第三方向IO发送群消息
	 */
	public static byte[] ThirdGroupFileMsg(String szLogID,
			String szDstGroupID, String szDstGroupName, String szSrcUserID,
			String szSrcUserName, String szText, String szMsgID) {
		InStream ins = new InStream();
		// The login ID opens the body, and the group and sender fields follow.
		ins.Write(506253976);
		ins.Write(szLogID); 
		ins.Write(szDstGroupID);
		ins.Write(szDstGroupName);
		ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
		ins.Write(szText);
		ins.Write(szMsgID);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 文件消息转发
	 */
	public static byte[] ThirdForward(
			String szUserID, String szContent) {
		InStream ins = new InStream();
		// User ID and content.
		ins.Write(2016024019); 
		ins.Write(szUserID);
		ins.Write(szContent);
		return ins.GetByteStream();
	}
	
	/**
	 * 创建一个公告群
	 */
	public static byte[] CreateOfficialGroup(
			String szSrcUserID, String szCreaterID,String szGroupName,
			String szGroupVersion, StrList szMemberList,
			int iCreaterCid) {
		InStream ins = new InStream();
		// The version String comes before the member list, and the int creator value is last.
		ins.Write(1827262115); 
		ins.Write(szSrcUserID);
		ins.Write(szCreaterID);
		ins.Write(szGroupName);
		ins.Write(szGroupVersion);
		StrList_Write(ins, szMemberList);
		ins.Write(iCreaterCid);
		return ins.GetByteStream();
	}
	
	/**
	 * 设置公告群状态（下架，上架）
	 */
	public static byte[] SetOfficialGroupState(
			String szSrcUserID, String szGroupID,int iGroupState) {
		InStream ins = new InStream();
		// The int group state is last.
		ins.Write(-224987190); 
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		ins.Write(iGroupState);
		return ins.GetByteStream();
	}
	
	/**
	 * 拉取所有公告群信息
	 */
	public static byte[] GetAllOfficialGroup(String szSrcUserID,int iSrcUserCid,
			int iCurPage,int iPageCount) {
		InStream ins = new InStream();
		// Three ints follow the user ID: the user value, the current page and the page count, in
		// that order.
		ins.Write(-1911008876); 
		ins.Write(szSrcUserID);
		ins.Write(iSrcUserCid);
		ins.Write(iCurPage);
		ins.Write(iPageCount);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 删除公告群
	 */
	public static byte[] DeleteOfficialGroup(
			String szSrcUserID, String szGroupID) {
		InStream ins = new InStream();
		// Source user and group ID.
		ins.Write(-99074476); 
		ins.Write(szSrcUserID);
		ins.Write(szGroupID);
		return ins.GetByteStream();
	}
	

	/**
	 * 拉取服务器默认密码和用户列表
	 */
	public static byte[] GetLicenseInfo(String szSrcUserID) {
		InStream ins = new InStream();
		// Only the source user ID.
		ins.Write(-1258498930);
		ins.Write(szSrcUserID);
		return ins.GetByteStream();
	}

	/**
	 * 域管理员对用户禁用或启用
	 */
	public static byte[] UserEnable(String szSrcUserID, String szDescUserID, boolean bDisable) {
		InStream ins = new InStream();
		// bDisable is written as the caller gives it.
		ins.Write(-1181362973);
		ins.Write(szSrcUserID);
		ins.Write(szDescUserID);
		ins.Write(bDisable);
		return ins.GetByteStream();
	}
	
	/*
	 * 发布公告
	 */
	public static byte[] PublishNotice(String szLogID, String szSrcUserID, StrList vecDstUserID, int iNoticeType, String szNoticeTitle, String szNoticeTime, String szNoticeSummery) {
		InStream ins = new InStream();
		// The destination list comes before the notice type and the three notice Strings.
		ins.Write(-488561422);
		ins.Write(szLogID);
		ins.Write(szSrcUserID);
		StrList_Write(ins, vecDstUserID);
		ins.Write(iNoticeType);
		ins.Write(szNoticeTitle);
		ins.Write(szNoticeTime);
		ins.Write(szNoticeSummery);
		return ins.GetByteStream();
	}
	
	/**
	 * 删除用户
	 */
	public static byte[] ServerDeleteUser(String szLogID, StrList szDelUserList) {
		InStream ins = new InStream();
		// Login ID, then the list of users to delete.
		ins.Write(-1306137682);
		ins.Write(szLogID);
		StrList_Write(ins, szDelUserList);
		return ins.GetByteStream();
	}
	/**
	 * 工作圈消息推送
	 */
	public static byte[] WorkingCyclePushData(String szLogID, String szContent, int iShareType, int iType, StrList szUserList)
	{
		InStream ins = new InStream();
		// Two ints come before the user list, with share type first.
		ins.Write(-1522342226);
		ins.Write(szLogID);
		ins.Write(szContent);
		ins.Write(iShareType);
		ins.Write(iType);
		StrList_Write(ins, szUserList);
		return ins.GetByteStream();
	}

	/**
	 * 设置用户是否查看系统通知
	 */
	public static byte[] SetSystemNoticeHasOpen(String szLogID, String szUserID, String szSystemNoticeID, int iType)
	{
		InStream ins = new InStream();
		// The int type is written last.
		ins.Write(-1906425712);
		ins.Write(szLogID);
		ins.Write(szUserID);
		ins.Write(szSystemNoticeID);		
		ins.Write(iType);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取消息 By UserID
	 */
	public static byte[] GetMsgByUserID(String szUserID, long ulMsgTime, int iType, int iLimit)
	{
		InStream ins = new InStream();
		// A long time, then type and limit ints.
		ins.Write(93176829);
		ins.Write(szUserID);
		ins.Write(ulMsgTime);
		ins.Write(iType);
		ins.Write(iLimit);
		return ins.GetByteStream();
	}
	
	/**
	 * 添加好友
	 */
	public static byte[] AddFriendUserID(String szUserID, String szFriendID, String szReserve)
	{
		InStream ins = new InStream();
		// User ID, friend ID and reserved String.
		ins.Write(-1702557936);
		ins.Write(szUserID);
		ins.Write(szFriendID);
		ins.Write(szReserve);
		return ins.GetByteStream();
	}
	
	/**
	 * 添加好友，接受者做了处理之后，通知添加者
	 */
	public static byte[] AcceptAddFrindUserID(String szUserID, String szSrcID, String szReserve)
	{
		InStream ins = new InStream();
		// User ID, source ID and reserved String.
		ins.Write(819046613);
		ins.Write(szUserID);
		ins.Write(szSrcID);
		ins.Write(szReserve);
		return ins.GetByteStream();
	}
	
	/**
	 * 通知服务器用户有没有发送消息权限
	 */
	public static byte[] NotifyUserSendStatus(String szUserID, String szDstUserID, boolean bEnableSend)
	{
		InStream ins = new InStream(); 
		// The permission is written as a boolean after both user IDs.
		ins.Write(782350563);
		ins.Write(szUserID);
		ins.Write(szDstUserID);
		ins.Write(bEnableSend);		
		return ins.GetByteStream();
	}
	
	/**
	 * 拉取用户禁言列表
	 */
	public static byte[] GetUserSendStatusList(String szUserID)
	{
		InStream ins = new InStream(); 
		// Only the user ID.
		ins.Write(-24143580);
		ins.Write(szUserID);			
		return ins.GetByteStream();
	}
	
	/**
	 * 修改群主
	 */
	public static byte[] GroupCreatorChange(String szGroupID, String szOldCreator, String szNewCreator)
	{
		InStream ins = new InStream(); 
		// The group ID comes first, then the old creator, then the new creator.
		ins.Write(-1446427278);
		ins.Write(szGroupID);
		ins.Write(szOldCreator);	
		ins.Write(szNewCreator);	
		return ins.GetByteStream();
	}
	
	/**
	 * 获取所有用户相关的群信息
	 */
	public static byte[] GetAllGroupInfo_Kubo(String szUserID)
	{
		InStream ins = new InStream();
		// Only the user ID.
		ins.Write(-1082420919);
		ins.Write(szUserID);
		return ins.GetByteStream();
	}
	
	/**
	 * Sends the caller's ID, a destination ID and a creator ID in that order, under its own
	 * command number.
	 */
	public static byte[] AddGroup_Kubo(String szUserID, String szDstID, String szCreatorID)
	{
		InStream ins = new InStream();
		ins.Write(-1053237053);
		ins.Write(szUserID);
		ins.Write(szDstID);
		ins.Write(szCreatorID);
		return ins.GetByteStream();
	}
	
	/**
	 * Sends the caller's ID, a creator ID and a group name in that order.
	 */
	public static byte[] CreateGroup_Kubo(String szUserID, String szCreaterID, String szGroupName)
	{
		InStream ins = new InStream();
		ins.Write(-416938200);
		ins.Write(szUserID);
		ins.Write(szCreaterID);
		ins.Write(szGroupName);
		return ins.GetByteStream();
	}
	
	
	/**
	 * 获取搜索随手消息
	 */
	public static byte[] GetSystemNotifyMatchMsg(String szUserID, String szCharacter)
	{	
		InStream ins = new InStream();
		// The search text follows the user ID.
		ins.Write(1065104597);
		ins.Write(szUserID);
		ins.Write(szCharacter);
		return ins.GetByteStream();
	}
	
	/**
	 * SetMsgStore  添加消息收藏
	 */
	public static byte[] SetMsgStore(String szUserID, String szShowName, MessageType typeMsg, String szText, String szMsgID, TerminalType eTerminalType){
		InStream ins = new InStream();
		// The message type sits between the display name and the text.
		ins.Write(343794509);
		ins.Write(szUserID);
		ins.Write(szShowName);
		MessageType_Write(ins, typeMsg);
		ins.Write(szText);
		ins.Write(szMsgID);
		// The terminal type is written last.
		TerminalType_Write(ins, eTerminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 拉取收藏
	 */
	public static byte[] GetStoreMsg(String szUserID, long ulMsgTime, int iMsgNum, TerminalType terminalType){
		InStream ins = new InStream();
		// Long time, int count, then terminal type.
		ins.Write(-850979007);
		ins.Write(szUserID);
		ins.Write(ulMsgTime);
		ins.Write(iMsgNum);
		TerminalType_Write(ins, terminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 请求二级页面数据
	 */
	public static byte[] GetTypeStoreMsg(String szUserID, MessageType typeMsg, TerminalType terminalType){
		InStream ins = new InStream();
		// Message type, then terminal type, after the user ID.
		ins.Write(832903195);
		ins.Write(szUserID);
		MessageType_Write(ins, typeMsg);
		TerminalType_Write(ins, terminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 获取搜索收藏
	 */
	public static byte[] GetStoreMatchMsg(String szUserID, String szCharacter, TerminalType terminalType){
		InStream ins = new InStream();
		// Search text, then terminal type.
		ins.Write(2031922108);
		ins.Write(szUserID);
		ins.Write(szCharacter);
		TerminalType_Write(ins, terminalType);
		return ins.GetByteStream();
	}
	
	/**
	 * 批量删除系统消息
	 */
	public static byte[] DeleteSystemNotifyMsgList(String szUserID,StrList szMsgIDList){
		InStream ins = new InStream();
		// The user ID comes before the ID list.
		ins.Write(-382285241);
		ins.Write(szUserID);
		StrList_Write(ins, szMsgIDList);
		return ins.GetByteStream();
	}
	
	/**
	 * 批量删除收藏消息 
	 */
	public static byte[] DeleteStoreMsgList(String szUserID,StrList szMsgIDList, TerminalType terminalType){
		InStream ins = new InStream();
		// The same layout as DeleteSystemNotifyMsgList plus a trailing terminal type, under a
		// different command number.
		ins.Write(-771589218);
		ins.Write(szUserID);
		StrList_Write(ins, szMsgIDList);
		Method.TerminalType_Write(ins, terminalType);
		return ins.GetByteStream();
	}
}
