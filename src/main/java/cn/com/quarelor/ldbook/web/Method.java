/*
 * Defines the value types carried in IM socket bodies and pairs each with a static writer into
 * InStream and a reader from OutStream. Nothing on the wire names a type or a field, so a body
 * decodes correctly only when the reader the caller picks walks the same sequence the writer
 * produced. Struct writers pass enum fields to the per-enum helpers, nested FontInfo to its writer
 * and list fields to the list writers, which call the element writer once per item. Readers build
 * fresh objects: struct readers never return null, while enum readers return null for -1.
 */
package cn.com.quarelor.ldbook.web;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Types of the IM socket protocol and their wire encoding. Every X_Write(InStream, X) has a
 * matching X_Read(OutStream). Enums travel as their int32 ordinal (-1 for null), lists as an int32
 * count followed by the items, structs as their fields in declaration order; a null struct is
 * written as an empty one and a null list as an empty list.
 */
public class Method {

    /**
     * Only static members are used, and the private constructor keeps the class from being
     * instantiated.
     */
    private Method() {
    }

    /**
     * Sent as ordinals, so the order of the constants is part of the protocol:
     * TerminalType_Android goes out as 0, TerminalType_PC as 1 and TerminalType_Iphone as 2.
     * Inserting or reordering constants changes what peers read.
     */
    public enum TerminalType {
        TerminalType_Android,
        TerminalType_PC,
        TerminalType_Iphone
    }

    /**
     * Five constants with ordinals 0 to 4; ChatType_Read rejects 5 or more with an IOException.
     */
    public enum ChatType {
        User_Chat,
        Group_Chat,
        Meet_Chat,
        SystemNotify_Chat,
        Follow_Chat
    }

    /**
     * Seventeen constants with ordinals 0 to 16: MessageType_Text is 0, MessageType_Image is 1 and
     * MessageType_ThirdText is 16. A new constant keeps earlier values only if it is added at the
     * end.
     */
    public enum MessageType {
        MessageType_Text,
        MessageType_Image,
        MessageType_File,
        MessageType_Sound,
        MessageType_MicroVideo,
        MessageType_Face,
        MessageType_Article,
        MessageType_Tip,
        MessageType_Merger,
        MessageType_NoticeFile,
        MessageType_NoticeText,
        MessageType_NoticeMixed,
        MessageType_Mixed,
        MessageType_Signed,
        MessageType_PacketTip,
        MessageType_Packet,
        MessageType_ThirdText
    }

    /**
     * Two constants: Meeting_Doing travels as 0 and Meeting_End as 1.
     */
    public enum MeetingState {
        Meeting_Doing,
        Meeting_End
    }

    /**
     * Encoded like the other enums: GroupRole_Creater is 0, GroupRole_Admin is 1 and
     * GroupRole_Member is 2.
     */
    public enum GroupRole {
        GroupRole_Creater,
        GroupRole_Admin,
        GroupRole_Member
    }

    /**
     * Four constants with ordinals 0 to 3; ICEState_Closed is written as 3.
     */
    public enum ICEState {
        ICEState_Checking,
        ICEState_Connected,
        ICEState_Failed,
        ICEState_Closed
    }

    /**
     * Four constants with ordinals 0 to 3; UserState_Offline is written as 3.
     */
    public enum UserState {
        UserState_Online,
        UserState_Busy,
        UserState_Leave,
        UserState_Offline
    }

    /**
     * Three fields on the wire, a string then two ints. A default instance encodes as 12 bytes: a
     * zero string length plus two zero ints.
     */
    public static class FontInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szFontType = "";
        public int fontSize;
        public int fontColor;

        @Override
        public String toString() {
            return "FontInfo{"
                    + "szFontType=" + szFontType
                    + ", fontSize=" + fontSize
                    + ", fontColor=" + fontColor
                    + "}";
        }
    }

    /**
     * Wire order matches the declaration: three strings, the size as an 8-byte long, the uploader
     * string, then the upload time as a long. A default instance takes four zero lengths of 4
     * bytes each plus two 8-byte longs, 32 bytes in all.
     */
    public static class AttachFile implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szFileID = "";
        public String szFileName = "";
        public String szDownPath = "";
        public long ulFileSize;
        public String szUpUserID = "";
        public long ulUpTime;

        @Override
        public String toString() {
            return "AttachFile{"
                    + "szFileID=" + szFileID
                    + ", szFileName=" + szFileName
                    + ", szDownPath=" + szDownPath
                    + ", ulFileSize=" + ulFileSize
                    + ", szUpUserID=" + szUpUserID
                    + ", ulUpTime=" + ulUpTime
                    + "}";
        }
    }

    /**
     * eTerminalType starts null, so an instance built without setting it writes -1 and reads back
     * null; a default instance is 8 bytes.
     */
    public static class UserLogInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szUserID = "";
        public TerminalType eTerminalType;

        @Override
        public String toString() {
            return "UserLogInfo{"
                    + "szUserID=" + szUserID
                    + ", eTerminalType=" + eTerminalType
                    + "}";
        }
    }

    /**
     * The member list starts non-null, so callers can add to it directly. A default instance
     * encodes as three empty strings and a zero count, 16 bytes.
     */
    public static class GroupInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szGroupID = "";
        public String szGroupName = "";
        public String szCreaterID = "";
        public StrList szGroupUserList = new StrList();

        @Override
        public String toString() {
            return "GroupInfo{"
                    + "szGroupID=" + szGroupID
                    + ", szGroupName=" + szGroupName
                    + ", szCreaterID=" + szCreaterID
                    + ", szGroupUserList=" + szGroupUserList
                    + "}";
        }
    }

    /**
     * Its first four fields encode exactly like GroupInfo's, followed by the admin list, an int
     * and a string. A default instance takes 16 + 4 + 4 + 4 = 28 bytes.
     */
    public static class GroupInfo2 implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szGroupID = "";
        public String szGroupName = "";
        public String szCreaterID = "";
        public StrList szGroupUserList = new StrList();
        public StrList szAdminList = new StrList();
        public int iGroupDisturbState;
        public String szGroupHeadPic = "";

        @Override
        public String toString() {
            return "GroupInfo2{"
                    + "szGroupID=" + szGroupID
                    + ", szGroupName=" + szGroupName
                    + ", szCreaterID=" + szCreaterID
                    + ", szGroupUserList=" + szGroupUserList
                    + ", szAdminList=" + szAdminList
                    + ", iGroupDisturbState=" + iGroupDisturbState
                    + ", szGroupHeadPic=" + szGroupHeadPic
                    + "}";
        }
    }

    /**
     * eState is null until set and is then written as -1. A default instance is three empty
     * strings, a zero count, -1 and an 8-byte zero, 28 bytes.
     */
    public static class MeetingInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szMeetingID = "";
        public String szMeetingTitle = "";
        public String szCreaterID = "";
        public StrList szMemberList = new StrList();
        public MeetingState eState;
        public long ulStartTime;

        @Override
        public String toString() {
            return "MeetingInfo{"
                    + "szMeetingID=" + szMeetingID
                    + ", szMeetingTitle=" + szMeetingTitle
                    + ", szCreaterID=" + szCreaterID
                    + ", szMemberList=" + szMemberList
                    + ", eState=" + eState
                    + ", ulStartTime=" + ulStartTime
                    + "}";
        }
    }

    /**
     * Six strings and a MessageType. The time travels as a string here, not as the 8-byte long
     * used by the message structs; a default instance is 6 × 4 + 4 = 28 bytes.
     */
    public static class NoticeMsgInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szNoticeID = "";
        public String szSrcUserID = "";
        public MessageType typeMsg;
        public String szTitle = "";
        public String szText = "";
        public String szImgUrl = "";
        public String szMsgTime = "";

        @Override
        public String toString() {
            return "NoticeMsgInfo{"
                    + "szNoticeID=" + szNoticeID
                    + ", szSrcUserID=" + szSrcUserID
                    + ", typeMsg=" + typeMsg
                    + ", szTitle=" + szTitle
                    + ", szText=" + szText
                    + ", szImgUrl=" + szImgUrl
                    + ", szMsgTime=" + szMsgTime
                    + "}";
        }
    }

    /**
     * Field order is source, destination, type, time, text, font, id. A default instance is four
     * empty strings, -1, an 8-byte zero and a 12-byte empty font, 40 bytes.
     */
    public static class UserMsgInfo2 implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szSrcUserID = "";
        public String szDstUserID = "";
        public MessageType typeMsg;
        public long ulMsgTime;
        public String szText = "";
        /**
         * Null by default. The writer sends an empty FontInfo in its place, and the reader always
         * fills the field with a new FontInfo, so a round trip turns null into an empty font.
         */
        public FontInfo fontInfo;
        public String szMsgID = "";

        @Override
        public String toString() {
            return "UserMsgInfo2{"
                    + "szSrcUserID=" + szSrcUserID
                    + ", szDstUserID=" + szDstUserID
                    + ", typeMsg=" + typeMsg
                    + ", ulMsgTime=" + ulMsgTime
                    + ", szText=" + szText
                    + ", fontInfo=" + fontInfo
                    + ", szMsgID=" + szMsgID
                    + "}";
        }
    }

    /**
     * Same as UserMsgInfo2 with szSrcUserName inserted second. Decoding a UserMsgInfo2 body with
     * UserMsgInfo3_Read would take the destination id as the name and misalign every later field;
     * a default instance is 44 bytes.
     */
    public static class UserMsgInfo3 implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szSrcUserID = "";
        public String szSrcUserName = "";
        public String szDstUserID = "";
        public MessageType typeMsg;
        public long ulMsgTime;
        public String szText = "";
        public FontInfo fontInfo;
        public String szMsgID = "";

        @Override
        public String toString() {
            return "UserMsgInfo3{"
                    + "szSrcUserID=" + szSrcUserID
                    + ", szSrcUserName=" + szSrcUserName
                    + ", szDstUserID=" + szDstUserID
                    + ", typeMsg=" + typeMsg
                    + ", ulMsgTime=" + ulMsgTime
                    + ", szText=" + szText
                    + ", fontInfo=" + fontInfo
                    + ", szMsgID=" + szMsgID
                    + "}";
        }
    }

    /**
     * Mirrors UserMsgInfo2 with a group id in the destination slot, so the two share one byte
     * layout of 40 bytes when empty.
     */
    public static class GroupMsgInfo4 implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szSrcUserID = "";
        public String szDstGroupID = "";
        public MessageType typeMsg;
        public long ulMsgTime;
        public String szText = "";
        public FontInfo fontInfo;
        public String szMsgID = "";

        @Override
        public String toString() {
            return "GroupMsgInfo4{"
                    + "szSrcUserID=" + szSrcUserID
                    + ", szDstGroupID=" + szDstGroupID
                    + ", typeMsg=" + typeMsg
                    + ", ulMsgTime=" + ulMsgTime
                    + ", szText=" + szText
                    + ", fontInfo=" + fontInfo
                    + ", szMsgID=" + szMsgID
                    + "}";
        }
    }

    /**
     * Extends the GroupMsgInfo4 fields with szSrcUserName after the source id and bCallMsg as one
     * trailing byte, so a default instance is 45 bytes.
     */
    public static class GroupMsgInfo5 implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szSrcUserID = "";
        public String szSrcUserName = "";
        public String szDstGroupID = "";
        public MessageType typeMsg;
        public long ulMsgTime;
        public String szText = "";
        public FontInfo fontInfo;
        public String szMsgID = "";
        public boolean bCallMsg;

        @Override
        public String toString() {
            return "GroupMsgInfo5{"
                    + "szSrcUserID=" + szSrcUserID
                    + ", szSrcUserName=" + szSrcUserName
                    + ", szDstGroupID=" + szDstGroupID
                    + ", typeMsg=" + typeMsg
                    + ", ulMsgTime=" + ulMsgTime
                    + ", szText=" + szText
                    + ", fontInfo=" + fontInfo
                    + ", szMsgID=" + szMsgID
                    + ", bCallMsg=" + bCallMsg
                    + "}";
        }
    }

    /**
     * Carries two TerminalType fields, each a 4-byte ordinal or -1, ahead of the usual message
     * fields; a default instance is 44 bytes.
     */
    public static class UserDeviceMsgInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szSrcUserID = "";
        public TerminalType eFormDevice;
        public TerminalType eToDevice;
        public MessageType typeMsg;
        public long ulMsgTime;
        public String szText = "";
        public FontInfo fontInfo;
        public String szMsgID = "";

        @Override
        public String toString() {
            return "UserDeviceMsgInfo{"
                    + "szSrcUserID=" + szSrcUserID
                    + ", eFormDevice=" + eFormDevice
                    + ", eToDevice=" + eToDevice
                    + ", typeMsg=" + typeMsg
                    + ", ulMsgTime=" + ulMsgTime
                    + ", szText=" + szText
                    + ", fontInfo=" + fontInfo
                    + ", szMsgID=" + szMsgID
                    + "}";
        }
    }

    /**
     * Three fields: the chat id, the ChatType ordinal and the time as a long. A default instance
     * encodes as 4 + 4 + 8 = 16 bytes, with the type written as -1.
     */
    public static class UserRecentChatInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szChatID = "";
        public ChatType eChatType;
        public long ulMsgTime;

        @Override
        public String toString() {
            return "UserRecentChatInfo{"
                    + "szChatID=" + szChatID
                    + ", eChatType=" + eChatType
                    + ", ulMsgTime=" + ulMsgTime
                    + "}";
        }
    }

    /**
     * Nine fields, written in this order: chat id, chat type, count, last text, last sender, last
     * type, flag, last id, last time. A default instance is 16 + 8 + 4 + 1 + 8 = 37 bytes.
     */
    public static class UserRecentChatInfo3 implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szChatID = "";
        public ChatType eChatType;
        public int iMsgCount;
        public String szLastMsg = "";
        public String szLastMsgUserID = "";
        public MessageType eLastMsgType;
        public boolean bHasCallMsg;
        public String szLastMsgID = "";
        public long ulLastMsgTime;

        @Override
        public String toString() {
            return "UserRecentChatInfo3{"
                    + "szChatID=" + szChatID
                    + ", eChatType=" + eChatType
                    + ", iMsgCount=" + iMsgCount
                    + ", szLastMsg=" + szLastMsg
                    + ", szLastMsgUserID=" + szLastMsgUserID
                    + ", eLastMsgType=" + eLastMsgType
                    + ", bHasCallMsg=" + bHasCallMsg
                    + ", szLastMsgID=" + szLastMsgID
                    + ", ulLastMsgTime=" + ulLastMsgTime
                    + "}";
        }
    }

    /**
     * Five strings then an 8-byte time, 28 bytes when empty; FollowMsgInfoList and
     * SystemNotifyMsgList both carry this type.
     */
    public static class SystemNotifyMsgInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szMsgID = "";
        public String szSrcUserID = "";
        public String szSrcUserName = "";
        public String szDstUserID = "";
        public String szMsgContent = "";
        public long ulTime;

        @Override
        public String toString() {
            return "SystemNotifyMsgInfo{"
                    + "szMsgID=" + szMsgID
                    + ", szSrcUserID=" + szSrcUserID
                    + ", szSrcUserName=" + szSrcUserName
                    + ", szDstUserID=" + szDstUserID
                    + ", szMsgContent=" + szMsgContent
                    + ", ulTime=" + ulTime
                    + "}";
        }
    }

    /**
     * SystemNotifyMsgInfo plus iReadState as a trailing int, 32 bytes when empty, so the two types
     * cannot share a reader.
     */
    public static class SystemNotifyMsgInfo2 implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szMsgID = "";
        public String szSrcUserID = "";
        public String szSrcUserName = "";
        public String szDstUserID = "";
        public String szMsgContent = "";
        public long ulTime;
        public int iReadState;

        @Override
        public String toString() {
            return "SystemNotifyMsgInfo2{"
                    + "szMsgID=" + szMsgID
                    + ", szSrcUserID=" + szSrcUserID
                    + ", szSrcUserName=" + szSrcUserName
                    + ", szDstUserID=" + szDstUserID
                    + ", szMsgContent=" + szMsgContent
                    + ", ulTime=" + ulTime
                    + ", iReadState=" + iReadState
                    + "}";
        }
    }

    /**
     * The message type sits between the display name and the content on the wire; a default
     * instance is 16 + 4 + 8 = 28 bytes.
     */
    public static class StoreMsgInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szMsgID = "";
        public String szUserID = "";
        public String szShowName = "";
        public MessageType typeMsg;
        public String szMsgContent = "";
        public long ulTime;

        @Override
        public String toString() {
            return "StoreMsgInfo{"
                    + "szMsgID=" + szMsgID
                    + ", szUserID=" + szUserID
                    + ", szShowName=" + szShowName
                    + ", typeMsg=" + typeMsg
                    + ", szMsgContent=" + szMsgContent
                    + ", ulTime=" + ulTime
                    + "}";
        }
    }

    /**
     * A string and an int followed by a long; the default size is 4 + 4 + 8 = 16 bytes.
     */
    public static class PacketDetailInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szUserID = "";
        public int iPacketMoney;
        public long ulTime;

        @Override
        public String toString() {
            return "PacketDetailInfo{"
                    + "szUserID=" + szUserID
                    + ", iPacketMoney=" + iPacketMoney
                    + ", ulTime=" + ulTime
                    + "}";
        }
    }

    /**
     * Two strings and an int written in that order, 12 bytes when empty.
     */
    public static class PushProjectInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szPushProjectID = "";
        public String szPushProjectName = "";
        public int iPushState;

        @Override
        public String toString() {
            return "PushProjectInfo{"
                    + "szPushProjectID=" + szPushProjectID
                    + ", szPushProjectName=" + szPushProjectName
                    + ", iPushState=" + iPushState
                    + "}";
        }
    }

    /**
     * Three strings, 12 bytes when empty; szTime stays text on the wire, like NoticeMsgInfo's
     * time.
     */
    public static class GroupUserExitRecord implements Serializable {
        private static final long serialVersionUID = 1L;
        public String szUserID = "";
        public String szGroupID = "";
        public String szTime = "";

        @Override
        public String toString() {
            return "GroupUserExitRecord{"
                    + "szUserID=" + szUserID
                    + ", szGroupID=" + szGroupID
                    + ", szTime=" + szTime
                    + "}";
        }
    }

    /**
     * Each list is a named ArrayList subclass, so it has its own _Write and _Read pair; on the
     * wire every list is an int count followed by the items.
     */
    public static class StrList extends ArrayList<String> {
        private static final long serialVersionUID = 1L;

        public StrList() {
            super();
        }
    }

    /**
     * Elements may be null in memory, but IntList_Write sends them as 0.
     */
    public static class IntList extends ArrayList<Integer> {
        private static final long serialVersionUID = 1L;

        public IntList() {
            super();
        }
    }

    public static class AttachFileList extends ArrayList<AttachFile> {
        private static final long serialVersionUID = 1L;

        public AttachFileList() {
            super();
        }
    }

    public static class NoticeMsgInfoList extends ArrayList<NoticeMsgInfo> {
        private static final long serialVersionUID = 1L;

        public NoticeMsgInfoList() {
            super();
        }
    }

    /**
     * Holds SystemNotifyMsgInfo and encodes exactly like SystemNotifyMsgList; only the Java type
     * differs.
     */
    public static class FollowMsgInfoList extends ArrayList<SystemNotifyMsgInfo> {
        private static final long serialVersionUID = 1L;

        public FollowMsgInfoList() {
            super();
        }
    }

    public static class SystemNotifyMsgList extends ArrayList<SystemNotifyMsgInfo> {
        private static final long serialVersionUID = 1L;

        public SystemNotifyMsgList() {
            super();
        }
    }

    /**
     * Its items carry the extra iReadState, so the bytes differ from SystemNotifyMsgList for the
     * same number of items.
     */
    public static class SystemNotifyMsgList2 extends ArrayList<SystemNotifyMsgInfo2> {
        private static final long serialVersionUID = 1L;

        public SystemNotifyMsgList2() {
            super();
        }
    }

    public static class UserMsgInfoList2 extends ArrayList<UserMsgInfo2> {
        private static final long serialVersionUID = 1L;

        public UserMsgInfoList2() {
            super();
        }
    }

    public static class UserMsgInfoList3 extends ArrayList<UserMsgInfo3> {
        private static final long serialVersionUID = 1L;

        public UserMsgInfoList3() {
            super();
        }
    }

    public static class GroupMsgInfoList4 extends ArrayList<GroupMsgInfo4> {
        private static final long serialVersionUID = 1L;

        public GroupMsgInfoList4() {
            super();
        }
    }

    public static class GroupMsgInfoList5 extends ArrayList<GroupMsgInfo5> {
        private static final long serialVersionUID = 1L;

        public GroupMsgInfoList5() {
            super();
        }
    }

    public static class UserDeviceMsgList extends ArrayList<UserDeviceMsgInfo> {
        private static final long serialVersionUID = 1L;

        public UserDeviceMsgList() {
            super();
        }
    }

    public static class UserRecentChatInfoList extends ArrayList<UserRecentChatInfo> {
        private static final long serialVersionUID = 1L;

        public UserRecentChatInfoList() {
            super();
        }
    }

    public static class UserRecentChatInfoList3 extends ArrayList<UserRecentChatInfo3> {
        private static final long serialVersionUID = 1L;

        public UserRecentChatInfoList3() {
            super();
        }
    }

    public static class UserLogInfoList extends ArrayList<UserLogInfo> {
        private static final long serialVersionUID = 1L;

        public UserLogInfoList() {
            super();
        }
    }

    public static class GroupInfoList extends ArrayList<GroupInfo> {
        private static final long serialVersionUID = 1L;

        public GroupInfoList() {
            super();
        }
    }

    public static class GroupInfoList2 extends ArrayList<GroupInfo2> {
        private static final long serialVersionUID = 1L;

        public GroupInfoList2() {
            super();
        }
    }

    /**
     * Holds GroupInfo2 items just like GroupInfoList2 and GroupInfoList_Kubo; all three write the
     * same bytes for the same items.
     */
    public static class GroupInfoList3 extends ArrayList<GroupInfo2> {
        private static final long serialVersionUID = 1L;

        public GroupInfoList3() {
            super();
        }
    }

    public static class GroupInfoList_Kubo extends ArrayList<GroupInfo2> {
        private static final long serialVersionUID = 1L;

        public GroupInfoList_Kubo() {
            super();
        }
    }

    public static class MeetingInfoList extends ArrayList<MeetingInfo> {
        private static final long serialVersionUID = 1L;

        public MeetingInfoList() {
            super();
        }
    }

    public static class PushProjectInfoList extends ArrayList<PushProjectInfo> {
        private static final long serialVersionUID = 1L;

        public PushProjectInfoList() {
            super();
        }
    }

    public static class StoreMsgList extends ArrayList<StoreMsgInfo> {
        private static final long serialVersionUID = 1L;

        public StoreMsgList() {
            super();
        }
    }

    public static class PacketDetailList extends ArrayList<PacketDetailInfo> {
        private static final long serialVersionUID = 1L;

        public PacketDetailList() {
            super();
        }
    }

    public static class GroupUserExitRecordList extends ArrayList<GroupUserExitRecord> {
        private static final long serialVersionUID = 1L;

        public GroupUserExitRecordList() {
            super();
        }
    }

    /**
     * Writes the ordinal as a 4-byte int, or -1 (FF FF FF FF) for null. For example,
     * TerminalType_PC becomes 00 00 00 01.
     */
    public static void TerminalType_Write(InStream ins, TerminalType value) {
        ins.Write(value == null ? -1 : value.ordinal());
    }

    /**
     * -1 decodes to null. Any other value outside 0 to 2 throws IOException, so a stream carrying
     * 3 here is treated as corrupt rather than mapped to some constant.
     */
    public static TerminalType TerminalType_Read(OutStream outs) throws IOException {
        int ordinal = outs.ReadInt();
        if (ordinal == -1) {
            return null;
        }
        TerminalType[] values = TerminalType.values();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IOException("bad TerminalType ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public static void ChatType_Write(InStream ins, ChatType value) {
        ins.Write(value == null ? -1 : value.ordinal());
    }

    public static ChatType ChatType_Read(OutStream outs) throws IOException {
        int ordinal = outs.ReadInt();
        if (ordinal == -1) {
            return null;
        }
        ChatType[] values = ChatType.values();
        // The bound comes from values().length, so adding a constant widens the accepted range
        // with no change here.
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IOException("bad ChatType ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public static void MessageType_Write(InStream ins, MessageType value) {
        ins.Write(value == null ? -1 : value.ordinal());
    }

    /**
     * Same scheme: -1 is null, 0 to 16 select a constant, and anything else throws.
     */
    public static MessageType MessageType_Read(OutStream outs) throws IOException {
        int ordinal = outs.ReadInt();
        if (ordinal == -1) {
            return null;
        }
        MessageType[] values = MessageType.values();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IOException("bad MessageType ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public static void MeetingState_Write(InStream ins, MeetingState value) {
        ins.Write(value == null ? -1 : value.ordinal());
    }

    /**
     * Accepts only -1, 0 and 1.
     */
    public static MeetingState MeetingState_Read(OutStream outs) throws IOException {
        int ordinal = outs.ReadInt();
        if (ordinal == -1) {
            return null;
        }
        MeetingState[] values = MeetingState.values();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IOException("bad MeetingState ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public static void GroupRole_Write(InStream ins, GroupRole value) {
        ins.Write(value == null ? -1 : value.ordinal());
    }

    /**
     * Accepts -1 to 2.
     */
    public static GroupRole GroupRole_Read(OutStream outs) throws IOException {
        int ordinal = outs.ReadInt();
        if (ordinal == -1) {
            return null;
        }
        GroupRole[] values = GroupRole.values();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IOException("bad GroupRole ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public static void ICEState_Write(InStream ins, ICEState value) {
        ins.Write(value == null ? -1 : value.ordinal());
    }

    /**
     * Accepts -1 to 3.
     */
    public static ICEState ICEState_Read(OutStream outs) throws IOException {
        int ordinal = outs.ReadInt();
        if (ordinal == -1) {
            return null;
        }
        ICEState[] values = ICEState.values();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IOException("bad ICEState ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public static void UserState_Write(InStream ins, UserState value) {
        ins.Write(value == null ? -1 : value.ordinal());
    }

    /**
     * Accepts -1 to 3.
     */
    public static UserState UserState_Read(OutStream outs) throws IOException {
        int ordinal = outs.ReadInt();
        if (ordinal == -1) {
            return null;
        }
        UserState[] values = UserState.values();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IOException("bad UserState ordinal " + ordinal);
        }
        return values[ordinal];
    }

    /**
     * Substitutes a default FontInfo for null so the reader always finds its three fields. The
     * reassignment is local and leaves the caller's field null.
     */
    public static void FontInfo_Write(InStream ins, FontInfo value) {
        if (value == null) {
            value = new FontInfo();
        }
        ins.Write(value.szFontType);
        ins.Write(value.fontSize);
        ins.Write(value.fontColor);
    }

    /**
     * Returns a new object every time, never null, even when the sender had no font.
     */
    public static FontInfo FontInfo_Read(OutStream outs) throws IOException {
        FontInfo value = new FontInfo();
        value.szFontType = outs.ReadString();
        value.fontSize = outs.ReadInt();
        value.fontColor = outs.ReadInt();
        return value;
    }

    /**
     * Null becomes a default AttachFile, whose empty strings and zero longs write 32 bytes.
     */
    public static void AttachFile_Write(InStream ins, AttachFile value) {
        if (value == null) {
            value = new AttachFile();
        }
        ins.Write(value.szFileID);
        ins.Write(value.szFileName);
        ins.Write(value.szDownPath);
        // Longs go out as two ints, high half first. For example, a size of 4,294,967,296 writes
        // 00 00 00 01 00 00 00 00.
        ins.Write(value.ulFileSize);
        ins.Write(value.szUpUserID);
        ins.Write(value.ulUpTime);
    }

    public static AttachFile AttachFile_Read(OutStream outs) throws IOException {
        AttachFile value = new AttachFile();
        value.szFileID = outs.ReadString();
        value.szFileName = outs.ReadString();
        value.szDownPath = outs.ReadString();
        // Read as an 8-byte long to match the writer; taking only 4 bytes here would shift every
        // later field.
        value.ulFileSize = outs.ReadLong();
        value.szUpUserID = outs.ReadString();
        value.ulUpTime = outs.ReadLong();
        return value;
    }

    public static void UserLogInfo_Write(InStream ins, UserLogInfo value) {
        if (value == null) {
            value = new UserLogInfo();
        }
        ins.Write(value.szUserID);
        // A null terminal type is written as -1 rather than replaced by a default constant.
        TerminalType_Write(ins, value.eTerminalType);
    }

    public static UserLogInfo UserLogInfo_Read(OutStream outs) throws IOException {
        UserLogInfo value = new UserLogInfo();
        value.szUserID = outs.ReadString();
        // May set eTerminalType to null when the stream carries -1.
        value.eTerminalType = TerminalType_Read(outs);
        return value;
    }

    public static void GroupInfo_Write(InStream ins, GroupInfo value) {
        if (value == null) {
            value = new GroupInfo();
        }
        ins.Write(value.szGroupID);
        ins.Write(value.szGroupName);
        ins.Write(value.szCreaterID);
        // The member list is written inline as a count plus strings, with no length covering the
        // whole group; a group with members "u1" and "u2" adds 4 + 6 + 6 = 16 bytes here.
        StrList_Write(ins, value.szGroupUserList);
    }

    public static GroupInfo GroupInfo_Read(OutStream outs) throws IOException {
        GroupInfo value = new GroupInfo();
        value.szGroupID = outs.ReadString();
        value.szGroupName = outs.ReadString();
        value.szCreaterID = outs.ReadString();
        // Replaces the list created by the field initializer with the decoded one.
        value.szGroupUserList = StrList_Read(outs);
        return value;
    }

    public static void GroupInfo2_Write(InStream ins, GroupInfo2 value) {
        if (value == null) {
            value = new GroupInfo2();
        }
        ins.Write(value.szGroupID);
        ins.Write(value.szGroupName);
        ins.Write(value.szCreaterID);
        StrList_Write(ins, value.szGroupUserList);
        // The admin list follows the member list directly, so the reader must consume the first
        // list completely before this one starts.
        StrList_Write(ins, value.szAdminList);
        // A plain int with no range check on either side.
        ins.Write(value.iGroupDisturbState);
        ins.Write(value.szGroupHeadPic);
    }

    public static GroupInfo2 GroupInfo2_Read(OutStream outs) throws IOException {
        GroupInfo2 value = new GroupInfo2();
        value.szGroupID = outs.ReadString();
        value.szGroupName = outs.ReadString();
        value.szCreaterID = outs.ReadString();
        value.szGroupUserList = StrList_Read(outs);
        value.szAdminList = StrList_Read(outs);
        value.iGroupDisturbState = outs.ReadInt();
        value.szGroupHeadPic = outs.ReadString();
        return value;
    }

    public static void MeetingInfo_Write(InStream ins, MeetingInfo value) {
        if (value == null) {
            value = new MeetingInfo();
        }
        ins.Write(value.szMeetingID);
        ins.Write(value.szMeetingTitle);
        ins.Write(value.szCreaterID);
        StrList_Write(ins, value.szMemberList);
        // The enum follows the member list; null goes out as -1.
        MeetingState_Write(ins, value.eState);
        ins.Write(value.ulStartTime);
    }

    public static MeetingInfo MeetingInfo_Read(OutStream outs) throws IOException {
        MeetingInfo value = new MeetingInfo();
        value.szMeetingID = outs.ReadString();
        value.szMeetingTitle = outs.ReadString();
        value.szCreaterID = outs.ReadString();
        value.szMemberList = StrList_Read(outs);
        value.eState = MeetingState_Read(outs);
        // The start time is read as 8 bytes, high half first.
        value.ulStartTime = outs.ReadLong();
        return value;
    }

    public static void NoticeMsgInfo_Write(InStream ins, NoticeMsgInfo value) {
        if (value == null) {
            value = new NoticeMsgInfo();
        }
        ins.Write(value.szNoticeID);
        ins.Write(value.szSrcUserID);
        // The message type sits third, between the source id and the title.
        MessageType_Write(ins, value.typeMsg);
        ins.Write(value.szTitle);
        ins.Write(value.szText);
        ins.Write(value.szImgUrl);
        // Written as a string, so whatever text the caller stored goes out unchanged.
        ins.Write(value.szMsgTime);
    }

    public static NoticeMsgInfo NoticeMsgInfo_Read(OutStream outs) throws IOException {
        NoticeMsgInfo value = new NoticeMsgInfo();
        value.szNoticeID = outs.ReadString();
        value.szSrcUserID = outs.ReadString();
        value.typeMsg = MessageType_Read(outs);
        value.szTitle = outs.ReadString();
        value.szText = outs.ReadString();
        value.szImgUrl = outs.ReadString();
        value.szMsgTime = outs.ReadString();
        return value;
    }

    public static void UserMsgInfo2_Write(InStream ins, UserMsgInfo2 value) {
        if (value == null) {
            value = new UserMsgInfo2();
        }
        ins.Write(value.szSrcUserID);
        ins.Write(value.szDstUserID);
        MessageType_Write(ins, value.typeMsg);
        ins.Write(value.ulMsgTime);
        ins.Write(value.szText);
        // The font is written inline with no presence marker, so a null font and an empty one give
        // identical bytes.
        FontInfo_Write(ins, value.fontInfo);
        ins.Write(value.szMsgID);
    }

    public static UserMsgInfo2 UserMsgInfo2_Read(OutStream outs) throws IOException {
        UserMsgInfo2 value = new UserMsgInfo2();
        value.szSrcUserID = outs.ReadString();
        value.szDstUserID = outs.ReadString();
        value.typeMsg = MessageType_Read(outs);
        value.ulMsgTime = outs.ReadLong();
        value.szText = outs.ReadString();
        // Always non-null after reading, whatever the sender held.
        value.fontInfo = FontInfo_Read(outs);
        value.szMsgID = outs.ReadString();
        return value;
    }

    public static void UserMsgInfo3_Write(InStream ins, UserMsgInfo3 value) {
        if (value == null) {
            value = new UserMsgInfo3();
        }
        ins.Write(value.szSrcUserID);
        // This extra name field is what separates the layout from UserMsgInfo2's.
        ins.Write(value.szSrcUserName);
        ins.Write(value.szDstUserID);
        MessageType_Write(ins, value.typeMsg);
        ins.Write(value.ulMsgTime);
        ins.Write(value.szText);
        FontInfo_Write(ins, value.fontInfo);
        ins.Write(value.szMsgID);
    }

    public static UserMsgInfo3 UserMsgInfo3_Read(OutStream outs) throws IOException {
        UserMsgInfo3 value = new UserMsgInfo3();
        value.szSrcUserID = outs.ReadString();
        value.szSrcUserName = outs.ReadString();
        value.szDstUserID = outs.ReadString();
        value.typeMsg = MessageType_Read(outs);
        value.ulMsgTime = outs.ReadLong();
        value.szText = outs.ReadString();
        // Read at the same position as in UserMsgInfo2_Read, after the text and before the id.
        value.fontInfo = FontInfo_Read(outs);
        value.szMsgID = outs.ReadString();
        return value;
    }

    public static void GroupMsgInfo4_Write(InStream ins, GroupMsgInfo4 value) {
        if (value == null) {
            value = new GroupMsgInfo4();
        }
        ins.Write(value.szSrcUserID);
        ins.Write(value.szDstGroupID);
        MessageType_Write(ins, value.typeMsg);
        ins.Write(value.ulMsgTime);
        ins.Write(value.szText);
        // Same font handling as the user message writers: null becomes 12 bytes of an empty
        // FontInfo.
        FontInfo_Write(ins, value.fontInfo);
        ins.Write(value.szMsgID);
    }

    public static GroupMsgInfo4 GroupMsgInfo4_Read(OutStream outs) throws IOException {
        GroupMsgInfo4 value = new GroupMsgInfo4();
        value.szSrcUserID = outs.ReadString();
        value.szDstGroupID = outs.ReadString();
        value.typeMsg = MessageType_Read(outs);
        value.ulMsgTime = outs.ReadLong();
        value.szText = outs.ReadString();
        value.fontInfo = FontInfo_Read(outs);
        value.szMsgID = outs.ReadString();
        return value;
    }

    public static void GroupMsgInfo5_Write(InStream ins, GroupMsgInfo5 value) {
        if (value == null) {
            value = new GroupMsgInfo5();
        }
        ins.Write(value.szSrcUserID);
        ins.Write(value.szSrcUserName);
        ins.Write(value.szDstGroupID);
        MessageType_Write(ins, value.typeMsg);
        ins.Write(value.ulMsgTime);
        ins.Write(value.szText);
        FontInfo_Write(ins, value.fontInfo);
        ins.Write(value.szMsgID);
        // The call flag goes last as a single byte, 1 or 0.
        ins.Write(value.bCallMsg);
    }

    public static GroupMsgInfo5 GroupMsgInfo5_Read(OutStream outs) throws IOException {
        GroupMsgInfo5 value = new GroupMsgInfo5();
        value.szSrcUserID = outs.ReadString();
        value.szSrcUserName = outs.ReadString();
        value.szDstGroupID = outs.ReadString();
        value.typeMsg = MessageType_Read(outs);
        value.ulMsgTime = outs.ReadLong();
        value.szText = outs.ReadString();
        value.fontInfo = FontInfo_Read(outs);
        value.szMsgID = outs.ReadString();
        // Consumes the one byte written by the boolean writer.
        value.bCallMsg = outs.ReadBoolean();
        return value;
    }

    public static void UserDeviceMsgInfo_Write(InStream ins, UserDeviceMsgInfo value) {
        if (value == null) {
            value = new UserDeviceMsgInfo();
        }
        ins.Write(value.szSrcUserID);
        // Source device first, then target device. Both are TerminalType, so swapping these lines
        // on one side only would swap the two values without any error.
        TerminalType_Write(ins, value.eFormDevice);
        TerminalType_Write(ins, value.eToDevice);
        MessageType_Write(ins, value.typeMsg);
        ins.Write(value.ulMsgTime);
        ins.Write(value.szText);
        FontInfo_Write(ins, value.fontInfo);
        ins.Write(value.szMsgID);
    }

    public static UserDeviceMsgInfo UserDeviceMsgInfo_Read(OutStream outs) throws IOException {
        UserDeviceMsgInfo value = new UserDeviceMsgInfo();
        value.szSrcUserID = outs.ReadString();
        value.eFormDevice = TerminalType_Read(outs);
        value.eToDevice = TerminalType_Read(outs);
        value.typeMsg = MessageType_Read(outs);
        value.ulMsgTime = outs.ReadLong();
        value.szText = outs.ReadString();
        value.fontInfo = FontInfo_Read(outs);
        value.szMsgID = outs.ReadString();
        return value;
    }

    public static void UserRecentChatInfo_Write(InStream ins, UserRecentChatInfo value) {
        if (value == null) {
            value = new UserRecentChatInfo();
        }
        ins.Write(value.szChatID);
        // A null chat type goes out as -1 and reads back as null.
        ChatType_Write(ins, value.eChatType);
        ins.Write(value.ulMsgTime);
    }

    public static UserRecentChatInfo UserRecentChatInfo_Read(OutStream outs) throws IOException {
        UserRecentChatInfo value = new UserRecentChatInfo();
        value.szChatID = outs.ReadString();
        value.eChatType = ChatType_Read(outs);
        value.ulMsgTime = outs.ReadLong();
        return value;
    }

    public static void UserRecentChatInfo3_Write(InStream ins, UserRecentChatInfo3 value) {
        if (value == null) {
            value = new UserRecentChatInfo3();
        }
        ins.Write(value.szChatID);
        // The chat type follows the id; a default instance writes -1 here.
        ChatType_Write(ins, value.eChatType);
        ins.Write(value.iMsgCount);
        ins.Write(value.szLastMsg);
        ins.Write(value.szLastMsgUserID);
        MessageType_Write(ins, value.eLastMsgType);
        // bHasCallMsg takes one byte, between the last message type and the last message id.
        ins.Write(value.bHasCallMsg);
        ins.Write(value.szLastMsgID);
        ins.Write(value.ulLastMsgTime);
    }

    public static UserRecentChatInfo3 UserRecentChatInfo3_Read(OutStream outs) throws IOException {
        UserRecentChatInfo3 value = new UserRecentChatInfo3();
        value.szChatID = outs.ReadString();
        value.eChatType = ChatType_Read(outs);
        value.iMsgCount = outs.ReadInt();
        value.szLastMsg = outs.ReadString();
        value.szLastMsgUserID = outs.ReadString();
        value.eLastMsgType = MessageType_Read(outs);
        // Reads exactly one byte here, matching the boolean writer.
        value.bHasCallMsg = outs.ReadBoolean();
        value.szLastMsgID = outs.ReadString();
        value.ulLastMsgTime = outs.ReadLong();
        return value;
    }

    public static void SystemNotifyMsgInfo_Write(InStream ins, SystemNotifyMsgInfo value) {
        if (value == null) {
            value = new SystemNotifyMsgInfo();
        }
        ins.Write(value.szMsgID);
        ins.Write(value.szSrcUserID);
        ins.Write(value.szSrcUserName);
        ins.Write(value.szDstUserID);
        ins.Write(value.szMsgContent);
        // The time closes the record as an 8-byte long.
        ins.Write(value.ulTime);
    }

    public static SystemNotifyMsgInfo SystemNotifyMsgInfo_Read(OutStream outs) throws IOException {
        SystemNotifyMsgInfo value = new SystemNotifyMsgInfo();
        value.szMsgID = outs.ReadString();
        value.szSrcUserID = outs.ReadString();
        value.szSrcUserName = outs.ReadString();
        value.szDstUserID = outs.ReadString();
        value.szMsgContent = outs.ReadString();
        value.ulTime = outs.ReadLong();
        return value;
    }

    public static void SystemNotifyMsgInfo2_Write(InStream ins, SystemNotifyMsgInfo2 value) {
        if (value == null) {
            value = new SystemNotifyMsgInfo2();
        }
        ins.Write(value.szMsgID);
        ins.Write(value.szSrcUserID);
        ins.Write(value.szSrcUserName);
        ins.Write(value.szDstUserID);
        ins.Write(value.szMsgContent);
        ins.Write(value.ulTime);
        // iReadState comes after the time; this is the only layout difference from
        // SystemNotifyMsgInfo_Write.
        ins.Write(value.iReadState);
    }

    public static SystemNotifyMsgInfo2 SystemNotifyMsgInfo2_Read(OutStream outs) throws IOException {
        SystemNotifyMsgInfo2 value = new SystemNotifyMsgInfo2();
        value.szMsgID = outs.ReadString();
        value.szSrcUserID = outs.ReadString();
        value.szSrcUserName = outs.ReadString();
        value.szDstUserID = outs.ReadString();
        value.szMsgContent = outs.ReadString();
        value.ulTime = outs.ReadLong();
        value.iReadState = outs.ReadInt();
        return value;
    }

    public static void StoreMsgInfo_Write(InStream ins, StoreMsgInfo value) {
        if (value == null) {
            value = new StoreMsgInfo();
        }
        ins.Write(value.szMsgID);
        ins.Write(value.szUserID);
        ins.Write(value.szShowName);
        // The message type is fourth, after the display name.
        MessageType_Write(ins, value.typeMsg);
        ins.Write(value.szMsgContent);
        ins.Write(value.ulTime);
    }

    public static StoreMsgInfo StoreMsgInfo_Read(OutStream outs) throws IOException {
        StoreMsgInfo value = new StoreMsgInfo();
        value.szMsgID = outs.ReadString();
        value.szUserID = outs.ReadString();
        value.szShowName = outs.ReadString();
        value.typeMsg = MessageType_Read(outs);
        value.szMsgContent = outs.ReadString();
        value.ulTime = outs.ReadLong();
        return value;
    }

    public static void PacketDetailInfo_Write(InStream ins, PacketDetailInfo value) {
        if (value == null) {
            value = new PacketDetailInfo();
        }
        ins.Write(value.szUserID);
        // The amount is a 4-byte int, so it is limited to the int range.
        ins.Write(value.iPacketMoney);
        ins.Write(value.ulTime);
    }

    public static PacketDetailInfo PacketDetailInfo_Read(OutStream outs) throws IOException {
        PacketDetailInfo value = new PacketDetailInfo();
        value.szUserID = outs.ReadString();
        value.iPacketMoney = outs.ReadInt();
        value.ulTime = outs.ReadLong();
        return value;
    }

    public static void PushProjectInfo_Write(InStream ins, PushProjectInfo value) {
        if (value == null) {
            value = new PushProjectInfo();
        }
        ins.Write(value.szPushProjectID);
        ins.Write(value.szPushProjectName);
        // iPushState is written as a plain int.
        ins.Write(value.iPushState);
    }

    public static PushProjectInfo PushProjectInfo_Read(OutStream outs) throws IOException {
        PushProjectInfo value = new PushProjectInfo();
        value.szPushProjectID = outs.ReadString();
        value.szPushProjectName = outs.ReadString();
        value.iPushState = outs.ReadInt();
        return value;
    }

    public static void GroupUserExitRecord_Write(InStream ins, GroupUserExitRecord value) {
        if (value == null) {
            value = new GroupUserExitRecord();
        }
        ins.Write(value.szUserID);
        ins.Write(value.szGroupID);
        // The time is the last of three strings; nothing follows it.
        ins.Write(value.szTime);
    }

    public static GroupUserExitRecord GroupUserExitRecord_Read(OutStream outs) throws IOException {
        GroupUserExitRecord value = new GroupUserExitRecord();
        value.szUserID = outs.ReadString();
        value.szGroupID = outs.ReadString();
        value.szTime = outs.ReadString();
        return value;
    }

    /**
     * A null list writes count 0 and reads back as an empty list, so null and empty cannot be told
     * apart after a round trip. For example, ["a","bc"] writes 00 00 00 02, then 00 00 00 01 'a',
     * then 00 00 00 02 'b' 'c', 15 bytes in all.
     */
    public static void StrList_Write(InStream ins, StrList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (String item : list) {
            // InStream writes a null element as the empty string, so it reads back as "".
            ins.Write(item);
        }
    }

    public static StrList StrList_Read(OutStream outs) throws IOException {
        // The count comes from ReadCount, unlike the plain ReadInt used for int fields.
        int count = outs.ReadCount();
        StrList list = new StrList();
        for (int i = 0; i < count; i++) {
            list.add(outs.ReadString());
        }
        return list;
    }

    public static void IntList_Write(InStream ins, IntList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (Integer item : list) {
            // Null elements are sent as 0, which keeps the count in step with the items written.
            ins.Write(item == null ? 0 : item.intValue());
        }
    }

    public static IntList IntList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        IntList list = new IntList();
        for (int i = 0; i < count; i++) {
            // Each item is a 4-byte int boxed through Integer.valueOf.
            list.add(Integer.valueOf(outs.ReadInt()));
        }
        return list;
    }

    public static void AttachFileList_Write(InStream ins, AttachFileList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (AttachFile item : list) {
            // A null item becomes a default AttachFile inside AttachFile_Write, so the written
            // count still matches the number of records.
            AttachFile_Write(ins, item);
        }
    }

    public static AttachFileList AttachFileList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        AttachFileList list = new AttachFileList();
        for (int i = 0; i < count; i++) {
            // Items are appended in the order they arrive, which keeps the sender's list order.
            list.add(AttachFile_Read(outs));
        }
        return list;
    }

    public static void NoticeMsgInfoList_Write(InStream ins, NoticeMsgInfoList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (NoticeMsgInfo item : list) {
            // Each item is 28 bytes when empty, so two default notices write 4 + 2 × 28 = 60
            // bytes.
            NoticeMsgInfo_Write(ins, item);
        }
    }

    public static NoticeMsgInfoList NoticeMsgInfoList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        NoticeMsgInfoList list = new NoticeMsgInfoList();
        for (int i = 0; i < count; i++) {
            list.add(NoticeMsgInfo_Read(outs));
        }
        return list;
    }

    public static void FollowMsgInfoList_Write(InStream ins, FollowMsgInfoList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (SystemNotifyMsgInfo item : list) {
            // Uses the same element writer as SystemNotifyMsgList_Write, so the two lists are
            // byte-identical for the same items.
            SystemNotifyMsgInfo_Write(ins, item);
        }
    }

    public static FollowMsgInfoList FollowMsgInfoList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        FollowMsgInfoList list = new FollowMsgInfoList();
        for (int i = 0; i < count; i++) {
            // Decodes SystemNotifyMsgInfo records, exactly as SystemNotifyMsgList_Read does.
            list.add(SystemNotifyMsgInfo_Read(outs));
        }
        return list;
    }

    public static void SystemNotifyMsgList_Write(InStream ins, SystemNotifyMsgList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (SystemNotifyMsgInfo item : list) {
            SystemNotifyMsgInfo_Write(ins, item);
        }
    }

    public static SystemNotifyMsgList SystemNotifyMsgList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        SystemNotifyMsgList list = new SystemNotifyMsgList();
        for (int i = 0; i < count; i++) {
            // Reads the six-field record; a body written by SystemNotifyMsgList2_Write would
            // misalign here because of the extra int per item.
            list.add(SystemNotifyMsgInfo_Read(outs));
        }
        return list;
    }

    public static void SystemNotifyMsgList2_Write(InStream ins, SystemNotifyMsgList2 list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (SystemNotifyMsgInfo2 item : list) {
            // Each item includes the trailing iReadState, 32 bytes when empty, so one default item
            // makes the list 36 bytes.
            SystemNotifyMsgInfo2_Write(ins, item);
        }
    }

    public static SystemNotifyMsgList2 SystemNotifyMsgList2_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        SystemNotifyMsgList2 list = new SystemNotifyMsgList2();
        for (int i = 0; i < count; i++) {
            list.add(SystemNotifyMsgInfo2_Read(outs));
        }
        return list;
    }

    public static void UserMsgInfoList2_Write(InStream ins, UserMsgInfoList2 list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (UserMsgInfo2 item : list) {
            // Each item writes its own inline font, so a list of n default messages takes 4 + 40 ×
            // n bytes.
            UserMsgInfo2_Write(ins, item);
        }
    }

    public static UserMsgInfoList2 UserMsgInfoList2_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        UserMsgInfoList2 list = new UserMsgInfoList2();
        for (int i = 0; i < count; i++) {
            list.add(UserMsgInfo2_Read(outs));
        }
        return list;
    }

    public static void UserMsgInfoList3_Write(InStream ins, UserMsgInfoList3 list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (UserMsgInfo3 item : list) {
            // Items are 44 bytes when empty because of the extra sender name.
            UserMsgInfo3_Write(ins, item);
        }
    }

    public static UserMsgInfoList3 UserMsgInfoList3_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        UserMsgInfoList3 list = new UserMsgInfoList3();
        for (int i = 0; i < count; i++) {
            list.add(UserMsgInfo3_Read(outs));
        }
        return list;
    }

    public static void GroupMsgInfoList4_Write(InStream ins, GroupMsgInfoList4 list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (GroupMsgInfo4 item : list) {
            // Byte-identical to UserMsgInfoList2 for the same field values, since GroupMsgInfo4
            // shares UserMsgInfo2's layout.
            GroupMsgInfo4_Write(ins, item);
        }
    }

    public static GroupMsgInfoList4 GroupMsgInfoList4_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        GroupMsgInfoList4 list = new GroupMsgInfoList4();
        for (int i = 0; i < count; i++) {
            list.add(GroupMsgInfo4_Read(outs));
        }
        return list;
    }

    public static void GroupMsgInfoList5_Write(InStream ins, GroupMsgInfoList5 list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (GroupMsgInfo5 item : list) {
            // Each item ends with its one-byte call flag, so items are 45 bytes when empty.
            GroupMsgInfo5_Write(ins, item);
        }
    }

    public static GroupMsgInfoList5 GroupMsgInfoList5_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        GroupMsgInfoList5 list = new GroupMsgInfoList5();
        for (int i = 0; i < count; i++) {
            list.add(GroupMsgInfo5_Read(outs));
        }
        return list;
    }

    public static void UserDeviceMsgList_Write(InStream ins, UserDeviceMsgList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (UserDeviceMsgInfo item : list) {
            // Each item carries two device ordinals before its message fields.
            UserDeviceMsgInfo_Write(ins, item);
        }
    }

    public static UserDeviceMsgList UserDeviceMsgList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        UserDeviceMsgList list = new UserDeviceMsgList();
        for (int i = 0; i < count; i++) {
            list.add(UserDeviceMsgInfo_Read(outs));
        }
        return list;
    }

    public static void UserRecentChatInfoList_Write(InStream ins, UserRecentChatInfoList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (UserRecentChatInfo item : list) {
            // Each item is a fixed 16 bytes when its id is empty.
            UserRecentChatInfo_Write(ins, item);
        }
    }

    public static UserRecentChatInfoList UserRecentChatInfoList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        UserRecentChatInfoList list = new UserRecentChatInfoList();
        for (int i = 0; i < count; i++) {
            list.add(UserRecentChatInfo_Read(outs));
        }
        return list;
    }

    public static void UserRecentChatInfoList3_Write(InStream ins, UserRecentChatInfoList3 list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (UserRecentChatInfo3 item : list) {
            // Each item is 37 bytes when empty, the odd size coming from the one-byte flag.
            UserRecentChatInfo3_Write(ins, item);
        }
    }

    public static UserRecentChatInfoList3 UserRecentChatInfoList3_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        UserRecentChatInfoList3 list = new UserRecentChatInfoList3();
        for (int i = 0; i < count; i++) {
            list.add(UserRecentChatInfo3_Read(outs));
        }
        return list;
    }

    public static void UserLogInfoList_Write(InStream ins, UserLogInfoList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (UserLogInfo item : list) {
            // Each item is an id string plus a terminal ordinal, 8 bytes when empty.
            UserLogInfo_Write(ins, item);
        }
    }

    public static UserLogInfoList UserLogInfoList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        UserLogInfoList list = new UserLogInfoList();
        for (int i = 0; i < count; i++) {
            list.add(UserLogInfo_Read(outs));
        }
        return list;
    }

    public static void GroupInfoList_Write(InStream ins, GroupInfoList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (GroupInfo item : list) {
            // Each item nests its own member list, so item sizes vary with membership.
            GroupInfo_Write(ins, item);
        }
    }

    public static GroupInfoList GroupInfoList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        GroupInfoList list = new GroupInfoList();
        for (int i = 0; i < count; i++) {
            list.add(GroupInfo_Read(outs));
        }
        return list;
    }

    public static void GroupInfoList2_Write(InStream ins, GroupInfoList2 list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (GroupInfo2 item : list) {
            // Each item nests two string lists, members then admins.
            GroupInfo2_Write(ins, item);
        }
    }

    public static GroupInfoList2 GroupInfoList2_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        GroupInfoList2 list = new GroupInfoList2();
        for (int i = 0; i < count; i++) {
            list.add(GroupInfo2_Read(outs));
        }
        return list;
    }

    public static void GroupInfoList3_Write(InStream ins, GroupInfoList3 list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (GroupInfo2 item : list) {
            // Same element writer as GroupInfoList2_Write, so the bytes match for the same items.
            GroupInfo2_Write(ins, item);
        }
    }

    public static GroupInfoList3 GroupInfoList3_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        GroupInfoList3 list = new GroupInfoList3();
        for (int i = 0; i < count; i++) {
            // Decodes GroupInfo2 records, so a GroupInfoList2 body reads correctly here too.
            list.add(GroupInfo2_Read(outs));
        }
        return list;
    }

    public static void GroupInfoList_Kubo_Write(InStream ins, GroupInfoList_Kubo list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (GroupInfo2 item : list) {
            // Also writes GroupInfo2 records, the same bytes as the other two GroupInfo2 list
            // writers.
            GroupInfo2_Write(ins, item);
        }
    }

    public static GroupInfoList_Kubo GroupInfoList_Kubo_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        GroupInfoList_Kubo list = new GroupInfoList_Kubo();
        for (int i = 0; i < count; i++) {
            list.add(GroupInfo2_Read(outs));
        }
        return list;
    }

    public static void MeetingInfoList_Write(InStream ins, MeetingInfoList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (MeetingInfo item : list) {
            // Each item nests its member list before the state ordinal and start time.
            MeetingInfo_Write(ins, item);
        }
    }

    public static MeetingInfoList MeetingInfoList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        MeetingInfoList list = new MeetingInfoList();
        for (int i = 0; i < count; i++) {
            list.add(MeetingInfo_Read(outs));
        }
        return list;
    }

    public static void PushProjectInfoList_Write(InStream ins, PushProjectInfoList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (PushProjectInfo item : list) {
            // Each item is 12 bytes when empty: two empty strings and an int.
            PushProjectInfo_Write(ins, item);
        }
    }

    public static PushProjectInfoList PushProjectInfoList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        PushProjectInfoList list = new PushProjectInfoList();
        for (int i = 0; i < count; i++) {
            list.add(PushProjectInfo_Read(outs));
        }
        return list;
    }

    public static void StoreMsgList_Write(InStream ins, StoreMsgList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (StoreMsgInfo item : list) {
            // Each item is 28 bytes when empty, with the type ordinal in the middle.
            StoreMsgInfo_Write(ins, item);
        }
    }

    public static StoreMsgList StoreMsgList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        StoreMsgList list = new StoreMsgList();
        for (int i = 0; i < count; i++) {
            list.add(StoreMsgInfo_Read(outs));
        }
        return list;
    }

    public static void PacketDetailList_Write(InStream ins, PacketDetailList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (PacketDetailInfo item : list) {
            // Two default entries write 4 + 2 × 16 = 36 bytes.
            PacketDetailInfo_Write(ins, item);
        }
    }

    public static PacketDetailList PacketDetailList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        PacketDetailList list = new PacketDetailList();
        for (int i = 0; i < count; i++) {
            list.add(PacketDetailInfo_Read(outs));
        }
        return list;
    }

    public static void GroupUserExitRecordList_Write(InStream ins, GroupUserExitRecordList list) {
        if (list == null) {
            ins.Write(0);
            return;
        }
        ins.Write(list.size());
        for (GroupUserExitRecord item : list) {
            // Each item is three strings, 12 bytes when all are empty.
            GroupUserExitRecord_Write(ins, item);
        }
    }

    public static GroupUserExitRecordList GroupUserExitRecordList_Read(OutStream outs) throws IOException {
        int count = outs.ReadCount();
        GroupUserExitRecordList list = new GroupUserExitRecordList();
        for (int i = 0; i < count; i++) {
            // Appends in wire order, which keeps the sender's list order.
            list.add(GroupUserExitRecord_Read(outs));
        }
        return list;
    }
}
