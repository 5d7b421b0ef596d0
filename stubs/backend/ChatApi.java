/*
 * Part of the backend stand-in written for this project: one-to-one messages (stored, relayed to
 * the peer's sessions, confirmed to the sender), removing a chat from the recent-chat list, the
 * system notices and follow tips in that list, and the company's user list the app reads the
 * names of people from. Also the chat screen's calls: the history pages of a person, group or
 * meeting chat, group and meeting messages, recalls, the favourites a message is collected into,
 * call requests, a meeting's files, the file server the chat uploads to and downloads from, the
 * files shared into a group ("groupFiles");
 * the messages of a merged forward, a group's announcements, and group red packets paid from the
 * sender's balance ("money" of the account, in cents), their details, and grabs that split the
 * packet's money and credit the grabber's balance.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.quarelor.ldbook.web.Method;

import static cn.com.quarelor.ldbook.push.AbstractCallBackServer.*;

public final class ChatApi {

    // request codes, as SendRequest writes them
    public static final int UserMessage2 = 772233323;
    public static final int UserMessage2_Muti = 1690677649;
    public static final int RemoveRecentChatMsg = -557928459;
    public static final int UserRoamMessage2 = -1788652876;
    public static final int GroupRoamMessage5 = -1586008543;
    public static final int GroupRoamMessage5_Mutil = -773130703;
    public static final int GroupMessage3 = -764036906;
    public static final int GroupMessage3_Muti = -588653562;
    public static final int MeetMessage = -560410453;
    public static final int RevoCationUserMsg = 481982659;
    public static final int RequestAV = 617589935;
    public static final int SetClientUserChatState = 700296950;
    public static final int GetMeetingDetailInfo = -1530888711;
    public static final int UpFileFinishInMeet = 983383179;
    public static final int DelFileInMeet = 1227336254;
    public static final int EndMeeting = -1197090667;
    public static final int GetMergerTransMsg = -780282700;
    public static final int GetNoticeMessageByGroupID = -438704939;
    public static final int SendRedPacket = -1169549828;
    public static final int GetPacketDetailInfo = 2030053032;
    public static final int RobRedPacket = -1451944279;
    /** The marker between a red packet's id and its wish in the packet message's text. */
    static final String PACKET_MARK = "#!@$#";
    /** Announcements per page of GetNoticeMessageByGroupID. */
    static final int NOTICE_PAGE = 15;
    /** How long after sending a message its sender may recall it. */
    static final long RECALL_WINDOW = 5 * 60 * 1000L;

    /** The chat ids under which the recent-chat list carries the system notices and the follow tips. */
    public static final String SYSTEM_CHAT = "system";
    public static final String FOLLOW_CHAT = "follow";

    private ChatApi() {
    }

    static void register(final Backend backend) {
        final Data data = backend.data;
        final ChatServer chat = backend.chat;

        chat.on(UserMessage2, (session, in) -> {
            String dst = in.ReadString();
            String src = in.ReadString();
            in.ReadString();
            Method.MessageType type = Method.MessageType_Read(in);
            String text = in.ReadString();
            Method.FontInfo font = Method.FontInfo_Read(in);
            String msgId = in.ReadString();
            userMessage(backend, session, dst, src, type, text, font, msgId);
        });
        chat.on(UserMessage2_Muti, (session, in) -> {
            String dst = in.ReadString();
            String src = in.ReadString();
            in.ReadString();
            Method.TerminalType_Read(in);
            Method.MessageType type = Method.MessageType_Read(in);
            String text = in.ReadString();
            Method.FontInfo font = Method.FontInfo_Read(in);
            String msgId = in.ReadString();
            userMessage(backend, session, dst, src, type, text, font, msgId);
        });

        chat.on(RemoveRecentChatMsg, (session, in) -> {
            String src = in.ReadString();
            String dst = in.ReadString();
            synchronized (data) {
                JsonObject removed = new JsonObject();
                removed.addProperty("uid", src);
                removed.addProperty("chat", dst);
                removed.addProperty("time", System.currentTimeMillis());
                data.list("removedChats").add(removed);
            }
            session.send(S2C_OnRemoveRecentChatMsgSuccess, src, dst);
        });

        chat.on(UserRoamMessage2, (session, in) -> {
            String src = in.ReadString();
            String peer = in.ReadString();
            long time = in.ReadLong();
            int num = in.ReadInt();
            int beforeOrAfter = in.ReadInt();
            List<JsonObject> all = history(data, src, peer, false);
            Method.UserMsgInfoList2 page = new Method.UserMsgInfoList2();
            for (JsonObject message : page(all, time, num, beforeOrAfter)) {
                Method.UserMsgInfo2 info = new Method.UserMsgInfo2();
                info.szSrcUserID = Data.str(message, "from");
                info.szDstUserID = Data.str(message, "to");
                info.typeMsg = type(message);
                info.ulMsgTime = message.get("time").getAsLong();
                info.szText = Data.str(message, "text");
                info.fontInfo = font();
                info.szMsgID = Data.str(message, "id");
                page.add(info);
            }
            session.send(S2C_OnUserRoamMessage2Success, src, peer, all.size(), num, beforeOrAfter, page);
        });
        chat.on(GroupRoamMessage5, (session, in) -> groupRoam(backend, session, in.ReadString(), in.ReadString(),
                in.ReadLong(), in.ReadInt(), in.ReadInt()));
        chat.on(GroupRoamMessage5_Mutil, (session, in) -> {
            String src = in.ReadString();
            String gid = in.ReadString();
            Method.TerminalType_Read(in);
            groupRoam(backend, session, src, gid, in.ReadLong(), in.ReadInt(), in.ReadInt());
        });

        chat.on(GroupMessage3, (session, in) -> {
            String gid = in.ReadString();
            in.ReadString();
            String src = in.ReadString();
            in.ReadString();
            Method.MessageType type = Method.MessageType_Read(in);
            String text = in.ReadString();
            Method.FontInfo font = Method.FontInfo_Read(in);
            String msgId = in.ReadString();
            groupMessage(backend, session, gid, src, type, text, font, msgId, Method.StrList_Read(in));
        });
        chat.on(GroupMessage3_Muti, (session, in) -> {
            String gid = in.ReadString();
            in.ReadString();
            String src = in.ReadString();
            in.ReadString();
            Method.TerminalType_Read(in);
            Method.MessageType type = Method.MessageType_Read(in);
            String text = in.ReadString();
            Method.FontInfo font = Method.FontInfo_Read(in);
            String msgId = in.ReadString();
            groupMessage(backend, session, gid, src, type, text, font, msgId, Method.StrList_Read(in));
        });
        chat.on(MeetMessage, (session, in) -> {
            String mid = in.ReadString();
            in.ReadString();
            String src = in.ReadString();
            in.ReadString();
            Method.MessageType type = Method.MessageType_Read(in);
            String text = in.ReadString();
            Method.FontInfo font = Method.FontInfo_Read(in);
            String msgId = in.ReadString();
            List<String> members = members(data, "meetings", mid);
            if (!members.contains(src)) {
                session.send(S2C_OnMeetMsgFailed, src, "不是会议成员");
                return;
            }
            long time = store(data, msgId, src, "", "meeting", mid, type, text);
            for (String member : members) {
                if (!member.equals(src)) {
                    chat.sendTo(member, S2C_OnMeetMessage, mid, src, type, time, text, font, msgId);
                }
            }
        });

        chat.on(RevoCationUserMsg, (session, in) -> {
            String src = in.ReadString();
            String dst = in.ReadString();
            String msgId = in.ReadString();
            Method.ChatType chatType = Method.ChatType_Read(in);
            recall(backend, session, src, dst, msgId, chatType);
        });

        chat.on(RequestAV, (session, in) -> {
            String src = in.ReadString();
            String dst = in.ReadString();
            int flag = in.ReadInt();
            if (chat.sessionsOf(dst).isEmpty()) {
                session.send(S2C_OnRequestAVFailed, src, "对方不在线");
                return;
            }
            synchronized (data) {
                JsonObject call = new JsonObject();
                call.addProperty("from", src);
                call.addProperty("to", dst);
                call.addProperty("video", flag == 0);
                call.addProperty("time", System.currentTimeMillis());
                data.list("calls").add(call);
            }
            session.send(S2C_OnRequestAVSuccess, src, dst, flag);
        });

        chat.on(SetClientUserChatState, (session, in) -> {
            String src = in.ReadString();
            String dst = in.ReadString();
            session.send(S2C_OnSetClientUserChatStateSuccess, src, dst, in.ReadInt());
        });

        chat.on(GetMeetingDetailInfo, (session, in) -> {
            String src = in.ReadString();
            String mid = in.ReadString();
            JsonObject meeting = data.find("meetings", "id", mid);
            if (meeting == null || !members(data, "meetings", mid).contains(src)) {
                session.send(S2C_OnGetMeetingDetailInfoFailed, src, "没有该会议");
                return;
            }
            Method.AttachFileList files = new Method.AttachFileList();
            synchronized (data) {
                for (JsonElement element : data.list("meetingFiles")) {
                    JsonObject file = element.getAsJsonObject();
                    if (mid.equals(Data.str(file, "meeting"))) {
                        files.add(attach(file));
                    }
                }
            }
            long end = meeting.has("end") ? meeting.get("end").getAsLong() : 0;
            session.send(S2C_OnGetMeetingDetailInfo, src, mid, files,
                    end > 0 ? Method.MeetingState.Meeting_End : Method.MeetingState.Meeting_Doing,
                    meeting.get("start").getAsLong(), end, Data.str(meeting, "title"), Data.str(meeting, "conclusion"));
        });
        chat.on(UpFileFinishInMeet, (session, in) -> {
            String src = in.ReadString();
            String mid = in.ReadString();
            Method.AttachFile file = Method.AttachFile_Read(in);
            synchronized (data) {
                JsonObject stored = new JsonObject();
                stored.addProperty("meeting", mid);
                stored.addProperty("id", file.szFileID.isEmpty() ? data.newId("mf") : file.szFileID);
                stored.addProperty("name", file.szFileName);
                stored.addProperty("path", file.szDownPath);
                stored.addProperty("size", file.ulFileSize);
                stored.addProperty("user", src);
                stored.addProperty("time", file.ulUpTime);
                data.list("meetingFiles").add(stored);
                file = attach(stored);
            }
            for (String member : members(data, "meetings", mid)) {
                chat.sendTo(member, S2C_OnUpFileFinishInMeetSuccess, mid, file);
            }
        });
        chat.on(DelFileInMeet, (session, in) -> {
            String src = in.ReadString();
            String mid = in.ReadString();
            String fileId = in.ReadString();
            synchronized (data) {
                JsonArray files = data.list("meetingFiles");
                for (int i = files.size() - 1; i >= 0; i--) {
                    JsonObject file = files.get(i).getAsJsonObject();
                    if (mid.equals(Data.str(file, "meeting")) && fileId.equals(Data.str(file, "id"))) {
                        files.remove(i);
                    }
                }
            }
            for (String member : members(data, "meetings", mid)) {
                chat.sendTo(member, S2C_OnDelFileInMeetSuccess, src, mid, fileId);
            }
        });
        chat.on(EndMeeting, (session, in) -> {
            String creator = in.ReadString();
            String mid = in.ReadString();
            String conclusion = in.ReadString();
            JsonObject meeting = data.find("meetings", "id", mid);
            if (meeting == null || !creator.equals(Data.str(meeting, "creator"))) {
                return;
            }
            long end = System.currentTimeMillis() / 1000;
            synchronized (data) {
                meeting.addProperty("end", end);
                meeting.addProperty("ended", true);
                meeting.addProperty("conclusion", conclusion);
            }
            for (String member : members(data, "meetings", mid)) {
                chat.sendTo(member, S2C_OnEndMeetingSuccess, creator, mid, conclusion, end);
            }
        });

        chat.on(GetMergerTransMsg, (session, in) -> {
            String src = in.ReadString();
            String dst = in.ReadString();
            Method.StrList ids = Method.StrList_Read(in);
            Method.ChatType chatType = Method.ChatType_Read(in);
            Method.UserMsgInfoList2 users = new Method.UserMsgInfoList2();
            Method.GroupMsgInfoList4 groups = new Method.GroupMsgInfoList4();
            synchronized (data) {
                for (String id : ids) {
                    JsonObject message = data.find("messages", "id", id);
                    if (message == null) {
                        continue;
                    }
                    if (message.has("group") || message.has("meeting")) {
                        Method.GroupMsgInfo4 info = new Method.GroupMsgInfo4();
                        info.szSrcUserID = Data.str(message, "from");
                        info.szDstGroupID = message.has("group") ? Data.str(message, "group") : Data.str(message, "meeting");
                        info.typeMsg = type(message);
                        info.ulMsgTime = message.get("time").getAsLong();
                        info.szText = Data.str(message, "text");
                        info.fontInfo = font();
                        info.szMsgID = id;
                        groups.add(info);
                    } else {
                        Method.UserMsgInfo2 info = new Method.UserMsgInfo2();
                        info.szSrcUserID = Data.str(message, "from");
                        info.szDstUserID = Data.str(message, "to");
                        info.typeMsg = type(message);
                        info.ulMsgTime = message.get("time").getAsLong();
                        info.szText = Data.str(message, "text");
                        info.fontInfo = font();
                        info.szMsgID = id;
                        users.add(info);
                    }
                }
            }
            if (users.isEmpty() && groups.isEmpty()) {
                session.send(S2C_OnGetMergerTransMsgFailed, src, "消息不存在");
                return;
            }
            session.send(S2C_OnGetMergerTransMsgSuccess, src, dst, chatType, users, groups);
        });

        chat.on(GetNoticeMessageByGroupID, (session, in) -> {
            String src = in.ReadString();
            String gid = in.ReadString();
            int page = Math.max(1, in.ReadInt());
            if (!members(data, "groups", gid).contains(src)) {
                session.send(S2C_OnGetNoticeMessageByGroupIDFailed, src, "不是群成员");
                return;
            }
            List<JsonObject> notices = new ArrayList<JsonObject>();
            synchronized (data) {
                for (JsonElement element : data.list("groupNotices")) {
                    if (gid.equals(Data.str(element.getAsJsonObject(), "group"))) {
                        notices.add(element.getAsJsonObject());
                    }
                }
            }
            notices.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
            Method.NoticeMsgInfoList list = new Method.NoticeMsgInfoList();
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
            for (int i = (page - 1) * NOTICE_PAGE; i < Math.min(notices.size(), page * NOTICE_PAGE); i++) {
                JsonObject notice = notices.get(i);
                Method.NoticeMsgInfo info = new Method.NoticeMsgInfo();
                info.szNoticeID = Data.str(notice, "id");
                info.szSrcUserID = Data.str(notice, "from");
                info.typeMsg = Method.MessageType.MessageType_NoticeText;
                info.szTitle = Data.str(notice, "title");
                info.szText = Data.str(notice, "text");
                info.szImgUrl = Data.str(notice, "img");
                info.szMsgTime = format.format(new java.util.Date(notice.get("time").getAsLong()));
                list.add(info);
            }
            session.send(S2C_OnGetNoticeMessageByGroupIDSuccess, src, gid, page, notices.size(), list);
        });

        chat.on(SendRedPacket, (session, in) -> {
            Method.ChatType_Read(in);
            String user = in.ReadString();
            String gid = in.ReadString();
            in.ReadString();
            in.ReadString();
            int money = in.ReadInt();
            int count = in.ReadInt();
            String wish = in.ReadString();
            List<String> members = members(data, "groups", gid);
            String packetId;
            int balance;
            synchronized (data) {
                JsonObject account = data.find("accounts", "uid", user);
                balance = account != null && account.has("money") ? account.get("money").getAsInt() : 0;
                if (!members.contains(user) || count <= 0 || count > members.size() || money < count || money > balance) {
                    packetId = null;
                } else {
                    balance -= money;
                    account.addProperty("money", balance);
                    packetId = data.newId("rp");
                    JsonObject packet = new JsonObject();
                    packet.addProperty("id", packetId);
                    packet.addProperty("from", user);
                    packet.addProperty("group", gid);
                    packet.addProperty("money", money);
                    packet.addProperty("count", count);
                    packet.addProperty("text", wish);
                    packet.addProperty("time", System.currentTimeMillis());
                    packet.add("grabs", new JsonArray());
                    data.list("packets").add(packet);
                }
            }
            if (packetId == null) {
                session.send(S2C_OnSendRedPacketFailed, user, money, balance);
                return;
            }
            String msgId = data.newId("msg");
            String text = packetId + PACKET_MARK + wish;
            long time = store(data, msgId, user, "", "group", gid, Method.MessageType.MessageType_Packet, text);
            for (String member : members) {
                chat.sendTo(member, S2C_OnGroupMessage3, gid, user, Method.MessageType.MessageType_Packet, time, text,
                        font(), msgId, false);
            }
            session.send(S2C_OnSendRedPacketSuccess, user, money, balance);
        });

        chat.on(GetPacketDetailInfo, (session, in) -> {
            String user = in.ReadString();
            String packetId = in.ReadString();
            packetDetail(data, session, user, packetId);
        });

        chat.on(RobRedPacket, (session, in) -> {
            String user = in.ReadString();
            in.ReadString();
            String gid = in.ReadString();
            in.ReadString();
            String packetId = in.ReadString();
            synchronized (data) {
                JsonObject packet = data.find("packets", "id", packetId);
                JsonObject account = data.find("accounts", "uid", user);
                if (packet != null && account != null && gid.equals(Data.str(packet, "group"))
                        && members(data, "groups", gid).contains(user) && grab(packet, user) == null) {
                    JsonArray grabs = packet.getAsJsonArray("grabs");
                    int left = packet.get("count").getAsInt() - grabs.size();
                    int rest = packet.get("money").getAsInt() - taken(packet);
                    if (left > 0) {
                        // the last grab takes the rest; the others take 1 cent up to twice the mean share, leaving a cent for each grab after
                        int share = left == 1 ? rest
                                : 1 + new java.util.Random().nextInt(Math.min(2 * rest / left, rest - left + 1));
                        JsonObject got = new JsonObject();
                        got.addProperty("uid", user);
                        got.addProperty("money", share);
                        got.addProperty("time", System.currentTimeMillis());
                        grabs.add(got);
                        int balance = account.has("money") ? account.get("money").getAsInt() : 0;
                        account.addProperty("money", balance + share);
                    }
                }
            }
            packetDetail(data, session, user, packetId);
        });

        backend.route("file/postdata", request -> upload(backend, request));
        backend.route("file/uploadGroup", request -> {
            String gid = request.param("groupid");
            String user = request.param("userid");
            if (!members(data, "groups", gid).contains(user)) {
                throw new Backend.HttpError(403, "not a member of " + gid);
            }
            JsonObject file = new JsonObject();
            file.addProperty("id", data.newId("gf"));
            file.addProperty("group", gid);
            file.addProperty("from", user);
            file.addProperty("name", request.param("filename"));
            file.addProperty("path", request.param("attachment"));
            file.addProperty("size", request.param("filesize"));
            file.addProperty("time", request.param("create_time"));
            synchronized (data) {
                data.list("groupFiles").add(file);
            }
            JsonObject reply = file.deepCopy();
            reply.addProperty("success", true);
            return reply.toString();
        });
        backend.route("file/file_remove", request -> {
            String path = request.param("filepath");
            synchronized (data) {
                JsonArray files = data.list("files");
                for (int i = files.size() - 1; i >= 0; i--) {
                    if (path.equals(Data.str(files.get(i).getAsJsonObject(), "path"))) {
                        files.remove(i);
                    }
                }
            }
            backend.route("postdata/" + path, r -> {
                throw new Backend.HttpError(404, "removed: " + path);
            });
            return "{\"success\":true}";
        });
    }

    /**
     * A user message: stored in "messages", relayed to the peer's sessions as OnUserMessage and
     * to the sender's other sessions as OnUserMessageSync, and confirmed to the sender.
     */
    static void userMessage(Backend backend, ChatServer.Session session, String dst, String src,
                            Method.MessageType type, String text, Method.FontInfo font, String msgId) {
        long time = System.currentTimeMillis();
        synchronized (backend.data) {
            JsonObject message = new JsonObject();
            message.addProperty("id", msgId);
            message.addProperty("from", src);
            message.addProperty("to", dst);
            message.addProperty("type", type.name().substring("MessageType_".length()));
            message.addProperty("text", text);
            message.addProperty("time", time);
            message.add("readBy", new JsonArray());
            backend.data.list("messages").add(message);
        }
        for (ChatServer.Session peer : backend.chat.sessionsOf(dst)) {
            peer.send(S2C_OnUserMessage, dst, src, type, time, text, font, msgId);
        }
        for (ChatServer.Session own : backend.chat.sessionsOf(src)) {
            if (own != session && !src.equals(dst)) {
                own.send(S2C_OnUserMessageSync, src, dst, Method.ChatType.User_Chat, type, time, text, font, msgId);
            }
        }
        session.send(S2C_OnServHasRecvMsg, dst, msgId, time);
    }

    /** When the user last removed the chat from the recent list (0 if never). */
    static long removedAt(Data data, String uid, String chatId) {
        long at = 0;
        for (JsonElement element : data.list("removedChats")) {
            JsonObject removed = element.getAsJsonObject();
            if (uid.equals(Data.str(removed, "uid")) && chatId.equals(Data.str(removed, "chat"))) {
                at = Math.max(at, removed.get("time").getAsLong());
            }
        }
        return at;
    }

    /** The system notices ("notices") and follow tips ("follows") sent to the user, as two recent chats. */
    static void addNoticeChats(Data data, String uid, Map<String, Method.UserRecentChatInfo3> chats) {
        addNotices(data, uid, "notices", SYSTEM_CHAT, Method.ChatType.SystemNotify_Chat, chats);
        addNotices(data, uid, "follows", FOLLOW_CHAT, Method.ChatType.Follow_Chat, chats);
    }

    private static void addNotices(Data data, String uid, String list, String chatId, Method.ChatType type,
                                   Map<String, Method.UserRecentChatInfo3> chats) {
        long removed = removedAt(data, uid, chatId);
        Method.UserRecentChatInfo3 info = null;
        for (JsonElement element : data.list(list)) {
            JsonObject notice = element.getAsJsonObject();
            long time = notice.get("time").getAsLong();
            if (!uid.equals(Data.str(notice, "to")) || time <= removed) {
                continue;
            }
            if (info == null) {
                info = new Method.UserRecentChatInfo3();
                info.szChatID = chatId;
                info.eChatType = type;
                info.eLastMsgType = Method.MessageType.MessageType_Text;
            }
            if (time >= info.ulLastMsgTime) {
                info.ulLastMsgTime = time;
                info.szLastMsg = Data.str(notice, "text");
                info.szLastMsgUserID = Data.str(notice, "from");
                info.szLastMsgID = Data.str(notice, "id");
            }
            if (!ImApi.contains(notice, "readBy", uid)) {
                info.iMsgCount++;
            }
        }
        if (info != null) {
            chats.put(chatId, info);
        }
    }

    /** A chat's stored messages in time order: between two people, or of a group or meeting (group set). */
    static List<JsonObject> history(Data data, String a, String b, boolean group) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        synchronized (data) {
            for (JsonElement element : data.list("messages")) {
                JsonObject message = element.getAsJsonObject();
                if (group) {
                    if (b.equals(Data.str(message, "group")) || b.equals(Data.str(message, "meeting"))) {
                        result.add(message);
                    }
                } else if (!message.has("group") && !message.has("meeting")
                        && (a.equals(Data.str(message, "from")) && b.equals(Data.str(message, "to"))
                        || b.equals(Data.str(message, "from")) && a.equals(Data.str(message, "to")))) {
                    result.add(message);
                }
            }
        }
        result.sort((x, y) -> Long.compare(x.get("time").getAsLong(), y.get("time").getAsLong()));
        return result;
    }

    /**
     * A page of a history: 0 = up to num messages before time, 1 = up to num after it, anything
     * else (the app asks 2 with time 0 when a chat opens) = the newest num.
     */
    static List<JsonObject> page(List<JsonObject> all, long time, int num, int beforeOrAfter) {
        List<JsonObject> picked = new ArrayList<JsonObject>();
        for (JsonObject message : all) {
            long at = message.get("time").getAsLong();
            if (beforeOrAfter == 0 && at < time || beforeOrAfter == 1 && at > time
                    || beforeOrAfter != 0 && beforeOrAfter != 1) {
                picked.add(message);
            }
        }
        if (beforeOrAfter == 1) {
            return picked.subList(0, Math.min(num, picked.size()));
        }
        return picked.subList(Math.max(0, picked.size() - num), picked.size());
    }

    private static void groupRoam(Backend backend, ChatServer.Session session, String src, String gid,
                                  long time, int num, int beforeOrAfter) {
        Data data = backend.data;
        Method.GroupMsgInfoList5 page = new Method.GroupMsgInfoList5();
        List<JsonObject> all = new ArrayList<JsonObject>();
        if (members(data, "groups", gid).contains(src) || members(data, "meetings", gid).contains(src)) {
            all = history(data, src, gid, true);
            for (JsonObject message : page(all, time, num, beforeOrAfter)) {
                Method.GroupMsgInfo5 info = new Method.GroupMsgInfo5();
                info.szSrcUserID = Data.str(message, "from");
                JsonObject sender = data.find("accounts", "uid", info.szSrcUserID);
                info.szSrcUserName = sender == null ? "" : Data.str(sender, "urealname");
                info.szDstGroupID = gid;
                info.typeMsg = type(message);
                info.ulMsgTime = message.get("time").getAsLong();
                info.szText = Data.str(message, "text");
                info.fontInfo = font();
                info.szMsgID = Data.str(message, "id");
                info.bCallMsg = ImApi.contains(message, "callUsers", src);
                page.add(info);
            }
        }
        session.send(S2C_OnGroupRoamMessage5Success, src, gid, all.size(), num, beforeOrAfter, page);
    }

    /** A group message: stored, relayed to the other members (with their mention flag) and confirmed. */
    static void groupMessage(Backend backend, ChatServer.Session session, String gid, String src,
                             Method.MessageType type, String text, Method.FontInfo font, String msgId,
                             Method.StrList callUsers) {
        List<String> members = members(backend.data, "groups", gid);
        if (!members.contains(src)) {
            return;
        }
        long time = store(backend.data, msgId, src, "", "group", gid, type, text);
        synchronized (backend.data) {
            JsonArray called = new JsonArray();
            for (String user : callUsers) {
                called.add(user);
            }
            backend.data.find("messages", "id", msgId).add("callUsers", called);
        }
        for (String member : members) {
            for (ChatServer.Session peer : backend.chat.sessionsOf(member)) {
                if (peer != session) {
                    peer.send(S2C_OnGroupMessage3, gid, src, type, time, text, font, msgId, callUsers.contains(member));
                }
            }
        }
        session.send(S2C_OnServHasRecvGroupMsg, src, msgId, time);
    }

    /**
     * Recalls a message its sender sent within the last five minutes: removed from the store and
     * reported to both sides with what the chat's last message is now.
     */
    static void recall(Backend backend, ChatServer.Session session, String src, String dst, String msgId,
                       Method.ChatType chatType) {
        Data data = backend.data;
        JsonObject message = data.find("messages", "id", msgId);
        if (message == null || !src.equals(Data.str(message, "from"))
                || System.currentTimeMillis() - message.get("time").getAsLong() > RECALL_WINDOW) {
            return;
        }
        synchronized (data) {
            data.list("messages").remove(message);
        }
        boolean group = chatType != Method.ChatType.User_Chat;
        List<JsonObject> rest = history(data, src, dst, group);
        JsonObject last = rest.isEmpty() ? null : rest.get(rest.size() - 1);
        List<String> receivers = new ArrayList<String>();
        if (group) {
            receivers.addAll(members(data, chatType == Method.ChatType.Group_Chat ? "groups" : "meetings", dst));
        } else {
            receivers.add(src);
            receivers.add(dst);
        }
        for (String user : receivers) {
            int unread = 0;
            for (JsonObject other : rest) {
                if (!user.equals(Data.str(other, "from")) && !ImApi.contains(other, "readBy", user)) {
                    unread++;
                }
            }
            backend.chat.sendTo(user, S2C_OnRevoCationUserMsgSuccess, src, dst, msgId, chatType, unread,
                    last == null ? "" : Data.str(last, "text"), last == null ? "" : Data.str(last, "from"),
                    last == null ? Method.MessageType.MessageType_Text : type(last), false, last == null,
                    last == null ? "" : Data.str(last, "id"), last == null ? 0L : last.get("time").getAsLong());
        }
    }

    /** Stores a group or meeting message; returns its server time. */
    private static long store(Data data, String msgId, String src, String dst, String kind, String id,
                              Method.MessageType type, String text) {
        long time = System.currentTimeMillis();
        synchronized (data) {
            JsonObject message = new JsonObject();
            message.addProperty("id", msgId);
            message.addProperty(kind, id);
            message.addProperty("from", src);
            message.addProperty("to", dst);
            message.addProperty("type", type.name().substring("MessageType_".length()));
            message.addProperty("text", text);
            message.addProperty("time", time);
            message.add("readBy", new JsonArray());
            data.list("messages").add(message);
        }
        return time;
    }

    /**
     * A red packet's detail for the user: type 0 while the user may still grab it, 1 once the user
     * has, 2 when it is all taken; the user's balance, the money taken so far and the grabs.
     */
    private static void packetDetail(Data data, ChatServer.Session session, String user, String packetId) {
        Method.PacketDetailList list = new Method.PacketDetailList();
        JsonObject packet;
        int type;
        int balance;
        int taken;
        synchronized (data) {
            packet = data.find("packets", "id", packetId);
            if (packet == null) {
                return;
            }
            for (JsonElement element : packet.getAsJsonArray("grabs")) {
                JsonObject grab = element.getAsJsonObject();
                Method.PacketDetailInfo info = new Method.PacketDetailInfo();
                info.szUserID = Data.str(grab, "uid");
                info.iPacketMoney = grab.get("money").getAsInt();
                info.ulTime = grab.get("time").getAsLong();
                list.add(info);
            }
            type = grab(packet, user) != null ? 1 : list.size() < packet.get("count").getAsInt() ? 0 : 2;
            JsonObject account = data.find("accounts", "uid", user);
            balance = account != null && account.has("money") ? account.get("money").getAsInt() : 0;
            taken = taken(packet);
        }
        session.send(S2C_OnGetPacketDetailInfoSuccess, user, Data.str(packet, "from"), packetId, Data.str(packet, "text"),
                packet.get("money").getAsInt(), packet.get("count").getAsInt(), type, balance, taken, list);
    }

    /** The user's grab of the packet, or null. */
    private static JsonObject grab(JsonObject packet, String user) {
        for (JsonElement element : packet.getAsJsonArray("grabs")) {
            if (user.equals(Data.str(element.getAsJsonObject(), "uid"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The money grabbed from the packet so far. */
    private static int taken(JsonObject packet) {
        int sum = 0;
        for (JsonElement element : packet.getAsJsonArray("grabs")) {
            sum += element.getAsJsonObject().get("money").getAsInt();
        }
        return sum;
    }

    /** The members of a group or meeting (list "groups" or "meetings"), empty if there is none. */
    static List<String> members(Data data, String list, String id) {
        List<String> result = new ArrayList<String>();
        synchronized (data) {
            JsonObject item = data.find(list, "id", id);
            if (item != null && item.has("members")) {
                for (JsonElement member : item.getAsJsonArray("members")) {
                    result.add(member.getAsString());
                }
            }
        }
        return result;
    }

    private static Method.MessageType type(JsonObject message) {
        return Method.MessageType.valueOf("MessageType_" + Data.str(message, "type"));
    }

    private static Method.FontInfo font() {
        Method.FontInfo font = new Method.FontInfo();
        font.szFontType = "";
        return font;
    }

    private static Method.AttachFile attach(JsonObject file) {
        Method.AttachFile attach = new Method.AttachFile();
        attach.szFileID = Data.str(file, "id");
        attach.szFileName = Data.str(file, "name");
        attach.szDownPath = Data.str(file, "path");
        attach.ulFileSize = file.get("size").getAsLong();
        attach.szUpUserID = Data.str(file, "user");
        attach.ulUpTime = file.get("time").getAsLong();
        return attach;
    }

    /**
     * The file server: a POST to file/postdata?type=T[&other=...] stores the body (raw, or the
     * first part of a multipart form) and answers "path||name||size" (for a file, other is
     * "name||size"); the stored file is then served at postdata/path.
     */
    static String upload(Backend backend, Backend.Request request) throws Backend.HttpError {
        if (!"POST".equals(request.method) || request.body.length == 0) {
            throw new Backend.HttpError(400, "no file");
        }
        String type = request.param("type");
        if (type.isEmpty()) {
            throw new Backend.HttpError(400, "no type");
        }
        final byte[] content = multipart(request.body);
        String other = request.param("other");
        String name = other.contains("||") ? other.substring(0, other.indexOf("||")) : "";
        String path = type + "/" + backend.data.newId("f") + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        synchronized (backend.data) {
            JsonObject file = new JsonObject();
            file.addProperty("path", path);
            file.addProperty("type", type);
            file.addProperty("name", name);
            file.addProperty("other", other);
            file.addProperty("size", content.length);
            backend.data.list("files").add(file);
        }
        backend.route("postdata/" + path, r -> content);
        return path + "||" + (name.isEmpty() ? other : name) + "||" + content.length;
    }

    /** The content of the first part of a multipart body, or the body itself. */
    private static byte[] multipart(byte[] body) {
        String head = new String(body, 0, Math.min(body.length, 2048), StandardCharsets.ISO_8859_1);
        if (!head.startsWith("--")) {
            return body;
        }
        String boundary = head.substring(0, head.indexOf("\r\n"));
        int start = head.indexOf("\r\n\r\n") + 4;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int end = all.indexOf("\r\n" + boundary, start);
        return java.util.Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
    }
}
