/*
 * Part of the backend stand-in written for this project: logging in over TCP, heartbeats,
 * presence, the lists a client asks for after logging in, and the session's end (exit, kick,
 * an account disabled or deleted by an administrator).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.quarelor.ldbook.web.Method;

import static cn.com.quarelor.ldbook.push.AbstractCallBackServer.*;

public final class ImApi {

    // request codes, as SendRequest writes them
    public static final int UserLogin2 = -979849911;
    public static final int UserLogin3 = -979849910;
    public static final int HeartBeat = 123600583;
    public static final int HeartBeat_Muti = -760961867;
    public static final int UserOnlineList = 376404209;
    public static final int GroupDataList2 = -1151533248;
    public static final int MeetingDataList = 1061249070;
    public static final int GetServTime = -1189530524;
    public static final int GetRecentChatMsg3 = 1712328550;
    public static final int GetUserSendStatusList = -24143580;
    public static final int GetUserPacket = -1164057516;
    public static final int SetAndoridDeviceType = -853597608;
    public static final int AndroidSetDeviceID = -1268677319;
    public static final int UserLastLoginTime = 699348096;
    public static final int UserExitForIos = 551176354;
    public static final int MsgHasRecved = 1324188723;
    public static final int SetUserUnReadCount = 1409024936;

    /** The administrator's id, the sender of a disable or delete. */
    public static final String ADMIN = "admin";

    private ImApi() {
    }

    static boolean isLogin(int code) {
        return code == UserLogin2 || code == UserLogin3;
    }

    static void register(final Backend backend) {
        final Data data = backend.data;
        final ChatServer chat = backend.chat;

        ChatServer.Handler login = (session, in) -> {
            String uid = in.ReadString();
            Method.TerminalType terminal = Method.TerminalType_Read(in);
            String deviceId = in.ReadString();
            Method.IntList_Read(in);
            in.ReadBoolean();
            JsonObject account;
            synchronized (data) {
                account = data.find("accounts", "uid", uid);
            }
            if (account == null || Data.flag(account, "disabled") || Data.flag(account, "imClosed")) {
                session.send(S2C_OnUserLoginSuccess, false);
                return;
            }
            // one session per user and terminal: an older one is kicked off
            for (ChatServer.Session other : chat.sessionsOf(uid)) {
                if (other != session && other.terminal == terminal) {
                    other.send(S2C_OnUserKickNotify);
                    other.close();
                }
            }
            session.uid = uid;
            session.terminal = terminal;
            session.deviceId = deviceId;
            synchronized (data) {
                account.addProperty("lastLogin" + terminal, System.currentTimeMillis());
            }
            session.send(S2C_OnUserLoginSuccess, true);
            for (ChatServer.Session other : chat.loggedIn()) {
                if (!uid.equals(other.uid)) {
                    other.send(S2C_OnUserOnlineNotify, uid, terminal);
                }
            }
        };
        chat.on(UserLogin3, login);
        // UserLogin2 is UserLogin3 with the MAC address at the end, which nothing here needs
        chat.on(UserLogin2, login);

        chat.on(HeartBeat, (session, in) -> session.send(S2C_OnHeartBeat, in.ReadString(), in.ReadString()));
        chat.on(HeartBeat_Muti, (session, in) -> session.send(S2C_OnHeartBeat, in.ReadString(), in.ReadString()));

        chat.on(UserOnlineList, (session, in) -> {
            Method.UserLogInfoList online = new Method.UserLogInfoList();
            for (ChatServer.Session other : chat.loggedIn()) {
                Method.UserLogInfo info = new Method.UserLogInfo();
                info.szUserID = other.uid;
                info.eTerminalType = (Method.TerminalType) other.terminal;
                online.add(info);
            }
            session.send(S2C_OnUserOnlineList, online);
        });

        chat.on(GroupDataList2, (session, in) -> {
            String uid = in.ReadString();
            Method.GroupInfoList2 groups = new Method.GroupInfoList2();
            synchronized (data) {
                for (JsonElement element : data.list("groups")) {
                    JsonObject group = element.getAsJsonObject();
                    if (!contains(group, "members", uid)) {
                        continue;
                    }
                    Method.GroupInfo2 info = new Method.GroupInfo2();
                    info.szGroupID = Data.str(group, "id");
                    info.szGroupName = Data.str(group, "name");
                    info.szCreaterID = Data.str(group, "creator");
                    for (JsonElement member : group.getAsJsonArray("members")) {
                        info.szGroupUserList.add(member.getAsString());
                    }
                    if (group.has("admins")) {
                        for (JsonElement admin : group.getAsJsonArray("admins")) {
                            info.szAdminList.add(admin.getAsString());
                        }
                    }
                    info.iGroupDisturbState = contains(group, "quiet", uid) ? 1 : 0;
                    info.szGroupHeadPic = Data.str(group, "icon");
                    groups.add(info);
                }
            }
            session.send(S2C_OnGroupDataList2, groups);
        });

        chat.on(MeetingDataList, (session, in) -> {
            String uid = in.ReadString();
            Method.MeetingInfoList meetings = new Method.MeetingInfoList();
            synchronized (data) {
                for (JsonElement element : data.list("meetings")) {
                    JsonObject meeting = element.getAsJsonObject();
                    if (!contains(meeting, "members", uid)) {
                        continue;
                    }
                    Method.MeetingInfo info = new Method.MeetingInfo();
                    info.szMeetingID = Data.str(meeting, "id");
                    info.szMeetingTitle = Data.str(meeting, "title");
                    info.szCreaterID = Data.str(meeting, "creator");
                    for (JsonElement member : meeting.getAsJsonArray("members")) {
                        info.szMemberList.add(member.getAsString());
                    }
                    info.eState = Data.flag(meeting, "ended") ? Method.MeetingState.Meeting_End : Method.MeetingState.Meeting_Doing;
                    info.ulStartTime = meeting.get("start").getAsLong();
                    meetings.add(info);
                }
            }
            session.send(S2C_OnMeetingDataList, meetings);
        });

        chat.on(GetServTime, (session, in) -> session.send(S2C_OnGetServTimeSuccess, in.ReadString(), System.currentTimeMillis()));

        chat.on(GetRecentChatMsg3, (session, in) -> {
            String uid = in.ReadString();
            session.send(S2C_OnGetRecentChatMsgSuccess3, uid, recentChats(data, uid));
        });

        chat.on(GetUserSendStatusList, (session, in) -> {
            String uid = in.ReadString();
            Method.StrList leaders = new Method.StrList();
            Method.StrList under = new Method.StrList();
            synchronized (data) {
                for (JsonElement element : data.list("sendStatus")) {
                    JsonObject rule = element.getAsJsonObject();
                    if (uid.equals(Data.str(rule, "under"))) {
                        leaders.add(Data.str(rule, "leader"));
                    } else if (uid.equals(Data.str(rule, "leader"))) {
                        under.add(Data.str(rule, "under"));
                    }
                }
            }
            session.send(S2C_OnGetUserSendStatusList, uid, leaders, under);
        });

        chat.on(GetUserPacket, (session, in) -> {
            String uid = in.ReadString();
            int money;
            synchronized (data) {
                JsonObject account = data.find("accounts", "uid", uid);
                money = account != null && account.has("money") ? account.get("money").getAsInt() : 0;
            }
            session.send(S2C_OnGetUserPacketSuccess, uid, money);
        });

        chat.on(SetAndoridDeviceType, (session, in) -> {
            String uid = in.ReadString();
            String device = in.ReadString();
            int type = in.ReadInt();
            synchronized (data) {
                JsonObject account = data.find("accounts", "uid", uid);
                if (account != null) {
                    account.addProperty("pushDevice", device);
                    account.addProperty("pushType", type);
                }
            }
            session.send(S2C_OnSetAndoridDeviceTypeSuccess, uid, device, type);
        });

        chat.on(AndroidSetDeviceID, (session, in) -> {
            in.ReadString();
            session.deviceId = in.ReadString();
        });

        chat.on(UserLastLoginTime, (session, in) -> {
            String uid = in.ReadString();
            long android;
            long ios;
            long pc;
            synchronized (data) {
                JsonObject account = data.find("accounts", "uid", uid);
                android = lastLogin(account, Method.TerminalType.TerminalType_Android);
                ios = lastLogin(account, Method.TerminalType.TerminalType_Iphone);
                pc = lastLogin(account, Method.TerminalType.TerminalType_PC);
            }
            session.send(S2C_OnUserLastLoginTimeSuccess, uid, android, ios, pc);
        });

        chat.on(UserExitForIos, (session, in) -> {
            String uid = in.ReadString();
            session.send(S2C_OnUserExitForIosSuccess, uid);
            session.close();
        });

        chat.on(MsgHasRecved, (session, in) -> {
            String uid = in.ReadString();
            String msgId = in.ReadString();
            synchronized (data) {
                JsonObject message = data.find("messages", "id", msgId);
                if (message != null) {
                    readBy(message).add(uid);
                }
            }
        });

        chat.on(SetUserUnReadCount, (session, in) -> {
            String uid = in.ReadString();
            int count = in.ReadInt();
            synchronized (data) {
                JsonObject account = data.find("accounts", "uid", uid);
                if (account != null) {
                    account.addProperty("unread", count);
                }
            }
        });
    }

    /** When the user last logged in from a terminal of this type (0 if never). */
    private static long lastLogin(JsonObject account, Method.TerminalType terminal) {
        String key = "lastLogin" + terminal;
        return account != null && account.has(key) ? account.get(key).getAsLong() : 0L;
    }

    /** A session ended: the others hear that its user went offline when no session is left. */
    static void loggedOut(Backend backend, ChatServer.Session session) {
        String uid = session.uid;
        if (uid == null || !backend.chat.sessionsOf(uid).isEmpty()) {
            return;
        }
        for (ChatServer.Session other : backend.chat.loggedIn()) {
            other.send(S2C_OnUserOfflineNotify, uid);
        }
    }

    /** An administrator disables (or enables) an account; a disabled user's sessions end. */
    public static void setDisabled(Backend backend, String uid, boolean disabled) {
        synchronized (backend.data) {
            JsonObject account = backend.data.find("accounts", "uid", uid);
            account.addProperty("disabled", disabled);
        }
        for (ChatServer.Session session : backend.chat.loggedIn()) {
            session.send(S2C_OnUserEnableSuccess, ADMIN, uid, disabled);
        }
    }

    /** An administrator deletes an account; everyone online hears of it. */
    public static void deleteUser(Backend backend, String uid) {
        synchronized (backend.data) {
            JsonObject account = backend.data.find("accounts", "uid", uid);
            backend.data.list("accounts").remove(account);
        }
        for (ChatServer.Session session : backend.chat.loggedIn()) {
            session.send(S2C_OnServerDeleteUserSuccess, ADMIN, uid);
        }
    }

    /** Last message and unread count of each chat the user takes part in, newest first. */
    static Method.UserRecentChatInfoList3 recentChats(Data data, String uid) {
        Map<String, Method.UserRecentChatInfo3> chats = new LinkedHashMap<String, Method.UserRecentChatInfo3>();
        synchronized (data) {
            for (JsonElement element : data.list("messages")) {
                JsonObject message = element.getAsJsonObject();
                String group = Data.str(message, "group");
                String from = Data.str(message, "from");
                String to = Data.str(message, "to");
                String chatId;
                Method.ChatType type;
                String meeting = Data.str(message, "meeting");
                if (!meeting.isEmpty()) {
                    JsonObject m = data.find("meetings", "id", meeting);
                    if (m == null || !contains(m, "members", uid)) {
                        continue;
                    }
                    chatId = meeting;
                    type = Method.ChatType.Meet_Chat;
                } else if (!group.isEmpty()) {
                    JsonObject g = data.find("groups", "id", group);
                    if (g == null || !contains(g, "members", uid)) {
                        continue;
                    }
                    chatId = group;
                    type = Method.ChatType.Group_Chat;
                } else if (uid.equals(from) || uid.equals(to)) {
                    chatId = uid.equals(from) ? to : from;
                    type = Method.ChatType.User_Chat;
                } else {
                    continue;
                }
                if (message.get("time").getAsLong() <= ChatApi.removedAt(data, uid, chatId)) {
                    continue;
                }
                Method.UserRecentChatInfo3 info = chats.get(chatId);
                if (info == null) {
                    info = new Method.UserRecentChatInfo3();
                    info.szChatID = chatId;
                    info.eChatType = type;
                    chats.put(chatId, info);
                }
                long time = message.get("time").getAsLong();
                if (time >= info.ulLastMsgTime) {
                    info.ulLastMsgTime = time;
                    info.szLastMsg = Data.str(message, "text");
                    info.szLastMsgUserID = from;
                    info.szLastMsgID = Data.str(message, "id");
                    info.eLastMsgType = Method.MessageType.valueOf("MessageType_" + Data.str(message, "type"));
                }
                if (!uid.equals(from) && !contains(message, "readBy", uid)) {
                    info.iMsgCount++;
                }
            }
            ChatApi.addNoticeChats(data, uid, chats);
        }
        Method.UserRecentChatInfoList3 list = new Method.UserRecentChatInfoList3();
        list.addAll(chats.values());
        list.sort((a, b) -> Long.compare(b.ulLastMsgTime, a.ulLastMsgTime));
        return list;
    }

    static boolean contains(JsonObject item, String listField, String value) {
        if (!item.has(listField)) {
            return false;
        }
        for (JsonElement element : item.getAsJsonArray(listField)) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static com.google.gson.JsonArray readBy(JsonObject message) {
        if (!message.has("readBy")) {
            message.add("readBy", new com.google.gson.JsonArray());
        }
        return message.getAsJsonArray("readBy");
    }
}
