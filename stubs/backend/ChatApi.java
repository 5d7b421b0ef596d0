/*
 * Part of the backend stand-in written for this project: one-to-one messages (stored, relayed to
 * the peer's sessions, confirmed to the sender), removing a chat from the recent-chat list, the
 * system notices and follow tips in that list, and the company's user list the app reads the
 * names of people from.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import cn.com.quarelor.ldbook.web.Method;

import static cn.com.quarelor.ldbook.push.AbstractCallBackServer.*;

public final class ChatApi {

    // request codes, as SendRequest writes them
    public static final int UserMessage2 = 772233323;
    public static final int UserMessage2_Muti = 1690677649;
    public static final int RemoveRecentChatMsg = -557928459;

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
}
