/*
 * Each static method builds one request as a byte array by choosing between two SendRequest
 * encoders. It reads the "MULTITERMINAL" setting through Constant.getValue on every call; nothing
 * is cached in this class. When the setting is 1, it calls the "_Muti" or "_Mutil" variant and
 * passes Method.TerminalType.TerminalType_Android as the extra terminal argument. Otherwise it
 * calls the SendRequest method of the same name with the caller's arguments unchanged. The class
 * keeps no state, and the encoder's array is returned as is.
 */
package cn.com.quarelor.ldbook.web;

import cn.com.quarelor.oa.tools.Constant;

/**
 * 
 * 功能描述：请求TCP消息，按多终端配置选择请求格式
 *
 */
public class RequestTCPMessage {
	
	 /**
	  * Encodes a one-to-one chat message; in the multi-terminal form the terminal type goes
	  * between the sender name and the message type.
	  */
	 public static byte[] UserMessage2( 	String szDstUserID, 
			 								String szSrcUserID, 
			 								String szSrcUserName, 
			 								Method.MessageType typeMsg,
			 								String szText, 
			 								Method.FontInfo fontInfo,
			 								String szMsgID)
	 {
		byte[] mBytes = null; 
		// Only the value 1 selects the multi-terminal encoder; any other value falls through to
		// the single-terminal call.
		if(Constant.getValue("MULTITERMINAL",0) == 1)
			mBytes = SendRequest.UserMessage2_Muti(szDstUserID, szSrcUserID, szSrcUserName, Method.TerminalType.TerminalType_Android, 
					typeMsg, szText, fontInfo, szMsgID);
		else 
			mBytes = SendRequest. UserMessage2( szDstUserID, szSrcUserID, szSrcUserName, typeMsg, szText, fontInfo, szMsgID );
		
		return mBytes;
		
	 }
	 
	 
	 /**
	  * Encodes a group message; vecCallUseList is forwarded unchanged to whichever encoder is
	  * chosen.
	  */
	 public static byte[] GroupMessage3( 	String szDstGroupID, 
			 								String szDstGroupName, 
			 								String szSrcUserID, 
			 								String szSrcUserName, 
			 								Method.MessageType typeMsg,
			 								String szText, 
			 								Method.FontInfo fontInfo,
			 								String szMsgID, 
			 								Method.StrList vecCallUseList)
	 {
		 byte[] mBytes = null; 
		 if(Constant.getValue("MULTITERMINAL",0) == 1)
			 mBytes = SendRequest. GroupMessage3_Muti(szDstGroupID, szDstGroupName, szSrcUserID, szSrcUserName, Method.TerminalType.TerminalType_Android,
					 typeMsg, szText, fontInfo, szMsgID, vecCallUseList);
		 else 
			 mBytes = SendRequest. GroupMessage3( szDstGroupID, szDstGroupName, szSrcUserID, szSrcUserName, typeMsg, szText, fontInfo, szMsgID, vecCallUseList );
		
		return mBytes;
	 }
	 
	 

	 /**
	  * Encodes one message addressed to every user in szChatedUserList, with the terminal type
	  * placed after the sender name in the multi-terminal form.
	  */
	 public static byte[] MultipleUsersMessage2(  	String szSrcUserID, 
			 										String szSrcUserName, 
			 										Method.MessageType msgType,
			 										String szText, 
			 										Method.FontInfo fontInfo, 
			 										Method.StrList szChatedUserList, 
			 										String szMsgID)
	{
		 byte[] mBytes = null; 
		 if(Constant.getValue("MULTITERMINAL",0) == 1)
			 mBytes = SendRequest. MultipleUsersMessage2_Muti(szSrcUserID, szSrcUserName, Method.TerminalType.TerminalType_Android, 
					 msgType, szText, fontInfo, szChatedUserList, szMsgID) ;
		 else 
			 mBytes = SendRequest. MultipleUsersMessage2(szSrcUserID, szSrcUserName, msgType, szText, fontInfo, szChatedUserList, szMsgID) ;
		
		return mBytes;
		 
	 }

	

	 /**
	  * Encodes a roaming-history request for a user; time, count and direction are forwarded
	  * untouched, and the multi-terminal variant's name ends in "_Mutil".
	  */
	 public static byte[] UserRoamDeviceMessage(String szUserID,   long ulMsgTime, 
				int iMsgNum,	int iBeforeOrAfter )
	{
		 byte[] mBytes = null; 
		 if(Constant.getValue("MULTITERMINAL",0) == 1)
			 mBytes = SendRequest . UserRoamDeviceMessage_Mutil(szUserID, Method.TerminalType.TerminalType_Android, ulMsgTime, iMsgNum, iBeforeOrAfter) ;
		 else 
			 mBytes = SendRequest . UserRoamDeviceMessage(szUserID, ulMsgTime, iMsgNum, iBeforeOrAfter) ;
		
		return mBytes;
	}
	
	

	
	 /**
	  * Group counterpart of the roaming request; the terminal type sits after szGroupID in the
	  * multi-terminal form.
	  */
	 public static byte[] GroupRoamMessage5( 	String szSrcUserID, 
			 									String szGroupID,
			 									long ulMsgTime, 
			 									int iMsgNum,
			 									int iBeforeOrAfter)
	 {
		 byte[] mBytes = null; 
		 if(Constant.getValue("MULTITERMINAL",0) == 1)
			 mBytes = SendRequest . GroupRoamMessage5_Mutil(szSrcUserID, szGroupID, Method.TerminalType.TerminalType_Android, ulMsgTime, iMsgNum, iBeforeOrAfter) ;
		 else 
			 mBytes = SendRequest . GroupRoamMessage5(szSrcUserID, szGroupID, ulMsgTime, iMsgNum, iBeforeOrAfter) ;
		 
		 return mBytes;
	 }

	
	 /**
	  * Encodes a group-list request for szUserID, adding only the terminal type when
	  * multi-terminal is on.
	  */
	 public static byte[] GroupDataList2( String szUserID )
	{
		 byte[] mBytes = null; 
		 if(Constant.getValue("MULTITERMINAL",0) == 1)
			 mBytes = SendRequest. GroupDataList2_Muti(szUserID, Method.TerminalType.TerminalType_Android) ;
		 else 
			 mBytes = SendRequest . GroupDataList2(szUserID) ;
		 
		 return mBytes;
	}
	 

	 /**
	  * Same selection as the group list, applied to the meeting list.
	  */
	 public static byte[] MeetingDataList( String szUserID )
	 {
		 byte[] mBytes = null; 
		 if(Constant.getValue("MULTITERMINAL",0) == 1)
			 mBytes = SendRequest. MeetingDataList_Muti(szUserID, Method.TerminalType.TerminalType_Android) ;
		 else 
			 mBytes = SendRequest . MeetingDataList(szUserID) ;
		 
		 return mBytes;
	 }
	 
	 /**
	  * 
	  * 功能描述： 请求最近聊天消息
	  *
	  */
	 public static byte[] GetRecentChatMsg3( String szUserID )
	 {
		 byte[] mBytes = null; 
		 if(Constant.getValue("MULTITERMINAL",0) == 1)
			 mBytes = SendRequest. GetRecentChatMsg3_Muti(szUserID, Method.TerminalType.TerminalType_Android) ;
		 else 
			 mBytes = SendRequest . GetRecentChatMsg3(szUserID) ;
		 
		 return mBytes;
	 }
	 
	 
	 /**
	  * 
	  * 功能描述： 发送状态更改
	  *
	  */
	 public static byte[] SetClientUserChatState( String  szSrcUserID,  String szDstUserID,  int iState)
	 {
		 // In the multi-terminal form the terminal type goes right after the source user ID, ahead
		 // of the destination and the state.
		 byte[] mBytes = null; 
		 if(Constant.getValue("MULTITERMINAL",0) == 1)
			 mBytes = SendRequest. SetClientUserChatState_Muti(szSrcUserID, Method.TerminalType.TerminalType_Android,  szDstUserID,  iState) ;
		 else 
			 mBytes = SendRequest . SetClientUserChatState(szSrcUserID,   szDstUserID,   iState) ;
		 
		 return mBytes;
	 }
}
