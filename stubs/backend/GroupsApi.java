/*
 * Part of the backend stand-in written for this project: groups (create, members, name, admins,
 * owner, do-not-disturb, dissolve, member info), message search, the system notices board
 * (pages, search, opened, delete, clear), the follow tips' pages, collected messages ("stores")
 * and the files and pictures a user received, and the avatar upload of the image crop.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.web.Method;

import static cn.com.quarelor.ldbook.push.AbstractCallBackServer.*;

public final class GroupsApi {

    // request codes, as SendRequest writes them
    public static final int CreateGroup = -866845234;
    public static final int AddGroupMember2 = -901726715;
    public static final int DelGroupMember = 440420899;
    public static final int SetGroupName = 2058469853;
    public static final int DismissGroup = -1882301302;
    public static final int SetGroupAdmin = -623860163;
    public static final int RemoveGroupAdmin = -1234299991;
    public static final int GroupCreatorChange = -1446427278;
    public static final int SetGroupDisturbState = 1222083364;
    public static final int UserGetGroupMemberInfo2 = 431093473;
    public static final int SearchUserMsg = -1185219303;
    public static final int SearchGroupOrMeetingMsg = 1351964491;
    public static final int GetSystemNotifyMsg2 = -254423382;
    public static final int GetSystemNotifyMatchMsg = 1065104597;
    public static final int SetSystemNoticeHasOpen = -1906425712;
    public static final int DeleteSystemNotifyMsg = -548613623;
    public static final int DeleteSystemNotifyMsgList = -382285241;
    public static final int CleanSystemNotifyMsg = 2100321781;
    public static final int GetFollowMsg = -1536426545;
    public static final int SetMsgStore = 343794509;
    public static final int GetStoreMsg = -850979007;
    public static final int GetTypeStoreMsg = 832903195;
    public static final int GetStoreMatchMsg = 2031922108;
    public static final int DeleteStoreMsgList = -771589218;
    public static final int GetMsgByUserID = 93176829;

    /** The longest group name the server takes. */
    static final int MAX_NAME = 20;
    /** GetMsgByUserID's type for the files and pictures sent to the user. */
    static final int RECEIVED_FILES = 4;

    private GroupsApi() {
    }

    static void register(final Backend backend) {
        final Data data = backend.data;
        final ChatServer chat = backend.chat;

        chat.on(CreateGroup, (session, in) -> {
            String creator = in.ReadString();
            String name = in.ReadString();
            Method.StrList members = Method.StrList_Read(in);
            in.ReadInt();
            if (name.trim().isEmpty() || name.length() > MAX_NAME) {
                session.send(S2C_OnCreateGroupFailed, creator, "群名称无效");
                return;
            }
            JsonObject group = new JsonObject();
            synchronized (data) {
                group.addProperty("id", data.newId("g"));
                group.addProperty("name", name);
                group.addProperty("creator", creator);
                JsonArray list = new JsonArray();
                list.add(creator);
                for (String member : members) {
                    if (!contains(list, member) && data.find("accounts", "uid", member) != null) {
                        list.add(member);
                    }
                }
                group.add("members", list);
                group.add("admins", new JsonArray());
                group.addProperty("icon", "");
                data.list("groups").add(group);
            }
            Method.StrList all = strings(group, "members");
            for (String member : all) {
                chat.sendTo(member, S2C_OnCreateGroupSuccess, creator, Data.str(group, "id"), name, all);
            }
        });

        chat.on(AddGroupMember2, (session, in) -> {
            String src = in.ReadString();
            String gid = in.ReadString();
            Method.StrList added = Method.StrList_Read(in);
            JsonObject group = group(data, gid);
            if (group == null || !isManager(group, src)) {
                session.send(S2C_OnAddGroupMemberFailed, src, "无权添加成员");
                return;
            }
            synchronized (data) {
                for (String uid : added) {
                    if (!ImApi.contains(group, "members", uid) && data.find("accounts", "uid", uid) != null) {
                        group.getAsJsonArray("members").add(uid);
                    }
                }
            }
            for (String member : strings(group, "members")) {
                chat.sendTo(member, S2C_OnAddGroupMemberSuccess2, src, info(data, group, member));
            }
        });

        chat.on(DelGroupMember, (session, in) -> {
            String src = in.ReadString();
            String gid = in.ReadString();
            Method.StrList removed = Method.StrList_Read(in);
            JsonObject group = group(data, gid);
            boolean self = removed.size() == 1 && removed.get(0).equals(src);
            if (group == null || !ImApi.contains(group, "members", src) || (!self && !isManager(group, src))
                    || removed.contains(Data.str(group, "creator"))) {
                session.send(S2C_OnDelGroupMemberFailed, src, "无权删除成员");
                return;
            }
            Method.StrList before = strings(group, "members");
            synchronized (data) {
                for (String uid : removed) {
                    remove(group.getAsJsonArray("members"), uid);
                    remove(group.getAsJsonArray("admins"), uid);
                }
            }
            for (String member : before) {
                chat.sendTo(member, S2C_OnDelGroupMemberSuccess, src, gid, removed);
            }
        });

        chat.on(SetGroupName, (session, in) -> {
            String src = in.ReadString();
            String gid = in.ReadString();
            String name = in.ReadString();
            String pic = in.ReadString();
            JsonObject group = group(data, gid);
            if (group == null || !isManager(group, src) || name.trim().isEmpty() || name.length() > MAX_NAME) {
                session.send(S2C_OnSetGroupNameFailed, gid, "修改群名称失败");
                return;
            }
            synchronized (data) {
                group.addProperty("name", name);
                if (!pic.isEmpty()) {
                    group.addProperty("icon", pic);
                }
            }
            for (String member : strings(group, "members")) {
                chat.sendTo(member, S2C_OnSetGroupNameSuccess, gid, name, pic);
            }
        });

        chat.on(DismissGroup, (session, in) -> {
            String creator = in.ReadString();
            String gid = in.ReadString();
            JsonObject group = group(data, gid);
            if (group == null || !creator.equals(Data.str(group, "creator"))) {
                session.send(S2C_OnDismissGroupFailed, creator, "只有群主可以解散群组");
                return;
            }
            synchronized (data) {
                data.list("groups").remove(group);
            }
            for (String member : strings(group, "members")) {
                chat.sendTo(member, S2C_OnDismissGroupSuccess, creator, gid);
            }
        });

        chat.on(SetGroupAdmin, admin(data, chat, true));
        chat.on(RemoveGroupAdmin, admin(data, chat, false));

        chat.on(GroupCreatorChange, (session, in) -> {
            String gid = in.ReadString();
            String old = in.ReadString();
            String now = in.ReadString();
            JsonObject group = group(data, gid);
            if (group == null || !old.equals(session.uid) || !old.equals(Data.str(group, "creator"))
                    || !ImApi.contains(group, "members", now)) {
                return;
            }
            synchronized (data) {
                group.addProperty("creator", now);
                remove(group.getAsJsonArray("admins"), now);
            }
            for (String member : strings(group, "members")) {
                chat.sendTo(member, S2C_OnGroupCreatorChangeSuccess, gid, old, now);
            }
        });

        chat.on(SetGroupDisturbState, (session, in) -> {
            String src = in.ReadString();
            String gid = in.ReadString();
            int state = in.ReadInt();
            JsonObject group = group(data, gid);
            if (group == null || !ImApi.contains(group, "members", src)) {
                return;
            }
            synchronized (data) {
                if (!group.has("quiet")) {
                    group.add("quiet", new JsonArray());
                }
                remove(group.getAsJsonArray("quiet"), src);
                if (state == 1) {
                    group.getAsJsonArray("quiet").add(src);
                }
            }
            chat.sendTo(src, S2C_OnSetGroupDisturbStateSuccess, src, gid, state);
        });

        chat.on(UserGetGroupMemberInfo2, (session, in) -> {
            String uid = in.ReadString();
            String gid = in.ReadString();
            JsonObject group = group(data, gid);
            if (group == null || !ImApi.contains(group, "members", uid)) {
                session.send(S2C_OnGroupInfoWithMobileFailed, uid, "群组不存在");
                return;
            }
            session.send(S2C_OnGroupInfoWithMobileSuccess2, info(data, group, uid));
        });

        chat.on(SearchUserMsg, (session, in) -> {
            String src = in.ReadString();
            String dst = in.ReadString();
            String text = in.ReadString();
            Method.UserMsgInfoList3 found = new Method.UserMsgInfoList3();
            synchronized (data) {
                for (JsonElement element : data.list("messages")) {
                    JsonObject message = element.getAsJsonObject();
                    String from = Data.str(message, "from");
                    String to = Data.str(message, "to");
                    boolean between = Data.str(message, "group").isEmpty()
                            && (src.equals(from) && dst.equals(to) || dst.equals(from) && src.equals(to));
                    if (between && matches(message, text)) {
                        found.add(userMsg(data, message));
                    }
                }
            }
            session.send(S2C_OnSearchUserMsgSuccess, src, dst, text, found);
        });

        chat.on(SearchGroupOrMeetingMsg, (session, in) -> {
            String uid = in.ReadString();
            String id = in.ReadString();
            String text = in.ReadString();
            Method.GroupMsgInfoList5 found = new Method.GroupMsgInfoList5();
            synchronized (data) {
                JsonObject room = data.find("groups", "id", id);
                if (room == null) {
                    room = data.find("meetings", "id", id);
                }
                if (room != null && ImApi.contains(room, "members", uid)) {
                    for (JsonElement element : data.list("messages")) {
                        JsonObject message = element.getAsJsonObject();
                        if (id.equals(Data.str(message, "group")) && matches(message, text)) {
                            Method.GroupMsgInfo5 info = new Method.GroupMsgInfo5();
                            info.szSrcUserID = Data.str(message, "from");
                            info.szSrcUserName = name(data, info.szSrcUserID);
                            info.szDstGroupID = id;
                            info.typeMsg = type(message);
                            info.ulMsgTime = message.get("time").getAsLong();
                            info.szText = Data.str(message, "text");
                            info.fontInfo = font();
                            info.szMsgID = Data.str(message, "id");
                            found.add(info);
                        }
                    }
                }
            }
            session.send(S2C_OnSearchGroupOrMeetingMsgSuccess, uid, id, text, found);
        });

        chat.on(GetSystemNotifyMsg2, (session, in) -> {
            String uid = in.ReadString();
            long before = in.ReadLong();
            int num = in.ReadInt();
            List<JsonObject> all = notices(data, "notices", uid, null);
            Method.SystemNotifyMsgList2 page = new Method.SystemNotifyMsgList2();
            for (JsonObject notice : all) {
                if (page.size() < num && (before <= 0 || notice.get("time").getAsLong() < before)) {
                    page.add(notice(notice, uid));
                }
            }
            session.send(S2C_OnGetSystemNotifyMsgSuccess2, uid, num, all.size(), page);
        });

        chat.on(GetFollowMsg, (session, in) -> {
            String uid = in.ReadString();
            long before = in.ReadLong();
            int num = in.ReadInt();
            List<JsonObject> all = notices(data, "follows", uid, null);
            Method.FollowMsgInfoList page = new Method.FollowMsgInfoList();
            for (JsonObject tip : all) {
                if (page.size() < num && (before <= 0 || tip.get("time").getAsLong() < before)) {
                    Method.SystemNotifyMsgInfo info = new Method.SystemNotifyMsgInfo();
                    info.szMsgID = Data.str(tip, "id");
                    info.szSrcUserID = Data.str(tip, "from");
                    info.szSrcUserName = Data.str(tip, "fromName");
                    info.szDstUserID = uid;
                    info.szMsgContent = Data.str(tip, "text");
                    info.ulTime = tip.get("time").getAsLong();
                    page.add(info);
                }
            }
            session.send(S2C_OnGetFollowMsgSuccess, uid, num, all.size(), page);
        });

        chat.on(GetSystemNotifyMatchMsg, (session, in) -> {
            String uid = in.ReadString();
            String text = in.ReadString();
            List<JsonObject> found = notices(data, "notices", uid, text);
            Method.SystemNotifyMsgList2 list = new Method.SystemNotifyMsgList2();
            for (JsonObject notice : found) {
                list.add(notice(notice, uid));
            }
            session.send(S2C_OnGetSystemNotifyMatchMsgSuccess, uid, -1, found.size(), list);
        });

        chat.on(SetSystemNoticeHasOpen, (session, in) -> {
            in.ReadString();
            String uid = in.ReadString();
            String id = in.ReadString();
            int type = in.ReadInt();
            synchronized (data) {
                JsonObject notice = data.find("notices", "id", id);
                if (notice == null || !uid.equals(Data.str(notice, "to"))) {
                    return;
                }
                if (!ImApi.contains(notice, "readBy", uid)) {
                    ImApi.readBy(notice).add(uid);
                }
            }
            session.send(S2C_OnSetSystemNoticeHasOpen, uid, type, id);
        });

        chat.on(DeleteSystemNotifyMsg, (session, in) -> {
            String uid = in.ReadString();
            String id = in.ReadString();
            Method.StrList one = new Method.StrList();
            one.add(id);
            if (!deleteOwn(data, "notices", "to", uid, one).isEmpty()) {
                session.send(S2C_OnDeleteSystemNotifyMsgSuccess, uid, id);
            }
        });

        chat.on(DeleteSystemNotifyMsgList, (session, in) -> {
            String uid = in.ReadString();
            Method.StrList ids = Method.StrList_Read(in);
            session.send(S2C_OnDeleteSystemNotifyMsgListSuccess, uid, deleteOwn(data, "notices", "to", uid, ids));
        });

        chat.on(CleanSystemNotifyMsg, (session, in) -> {
            String uid = in.ReadString();
            Method.StrList ids = new Method.StrList();
            for (JsonObject notice : notices(data, "notices", uid, null)) {
                ids.add(Data.str(notice, "id"));
            }
            deleteOwn(data, "notices", "to", uid, ids);
            session.send(S2C_OnCleanSystemNotifyMsgSuccess, uid);
        });

        chat.on(SetMsgStore, (session, in) -> {
            String uid = in.ReadString();
            String showName = in.ReadString();
            Method.MessageType type = Method.MessageType_Read(in);
            String text = in.ReadString();
            String id = in.ReadString();
            Method.TerminalType_Read(in);
            synchronized (data) {
                JsonObject store = new JsonObject();
                store.addProperty("id", id.isEmpty() ? data.newId("s") : id);
                store.addProperty("uid", uid);
                store.addProperty("showName", showName);
                store.addProperty("type", type.name().substring("MessageType_".length()));
                store.addProperty("text", text);
                store.addProperty("time", System.currentTimeMillis());
                data.list("stores").add(store);
            }
            session.send(S2C_OnSetMsgStoreSuccess, uid, id);
        });

        chat.on(GetStoreMsg, (session, in) -> {
            String uid = in.ReadString();
            long before = in.ReadLong();
            int num = in.ReadInt();
            Method.TerminalType_Read(in);
            List<JsonObject> all = stores(data, uid, null, null);
            Method.StoreMsgList page = new Method.StoreMsgList();
            for (JsonObject store : all) {
                if (page.size() < num && (before <= 0 || store.get("time").getAsLong() < before)) {
                    page.add(store(store));
                }
            }
            session.send(S2C_OnGetStoreMsgSuccess, uid, num, all.size(), page);
        });

        chat.on(GetTypeStoreMsg, (session, in) -> {
            String uid = in.ReadString();
            Method.MessageType type = Method.MessageType_Read(in);
            Method.TerminalType_Read(in);
            Method.StoreMsgList list = new Method.StoreMsgList();
            for (JsonObject store : stores(data, uid, type, null)) {
                list.add(store(store));
            }
            session.send(S2C_OnGetTypeStoreMsgSuccess, uid, list);
        });

        chat.on(GetStoreMatchMsg, (session, in) -> {
            String uid = in.ReadString();
            String text = in.ReadString();
            Method.TerminalType_Read(in);
            Method.StoreMsgList list = new Method.StoreMsgList();
            for (JsonObject store : stores(data, uid, null, text)) {
                list.add(store(store));
            }
            session.send(S2C_OnGetStoreMatchMsgSuccess, uid, list);
        });

        chat.on(DeleteStoreMsgList, (session, in) -> {
            String uid = in.ReadString();
            Method.StrList ids = Method.StrList_Read(in);
            Method.TerminalType_Read(in);
            session.send(S2C_OnDeleteStoreMsgListSuccess, uid, deleteOwn(data, "stores", "uid", uid, ids));
        });

        backend.route("api/savephoto", request -> savePhoto(backend, request));

        chat.on(GetMsgByUserID, (session, in) -> {
            String uid = in.ReadString();
            long before = in.ReadLong();
            int type = in.ReadInt();
            int limit = in.ReadInt();
            List<JsonObject> found = new ArrayList<JsonObject>();
            synchronized (data) {
                for (JsonElement element : data.list("messages")) {
                    JsonObject message = element.getAsJsonObject();
                    String kind = Data.str(message, "type");
                    if (type == RECEIVED_FILES && uid.equals(Data.str(message, "to"))
                            && ("File".equals(kind) || "Image".equals(kind))
                            && (before <= 0 || message.get("time").getAsLong() < before)) {
                        found.add(message);
                    }
                }
            }
            found.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            Method.UserMsgInfoList3 list = new Method.UserMsgInfoList3();
            synchronized (data) {
                for (JsonObject message : found.subList(0, Math.min(limit, found.size()))) {
                    list.add(userMsg(data, message));
                }
            }
            session.send(S2C_OnGetMsgByUserIDSuccess, uid, before, type, limit, list);
        });
    }

    /**
     * The avatar upload (multipart uid, iconfile, icontype): the picture is served at
     * picpath/..., the account's icon points at it, and the reply carries the new icon.
     */
    static JsonObject savePhoto(Backend backend, Backend.Request request) {
        java.util.Map<String, byte[]> parts = AppsApi.multipart(request.body);
        String uid = parts.containsKey("uid") ? new String(parts.get("uid"), java.nio.charset.StandardCharsets.UTF_8) : "";
        String type = parts.containsKey("icontype") ? new String(parts.get("icontype"), java.nio.charset.StandardCharsets.UTF_8) : "";
        byte[] picture = null;
        for (java.util.Map.Entry<String, byte[]> part : parts.entrySet()) {
            if (part.getKey().startsWith("iconfile")) {
                picture = part.getValue();
            }
        }
        JsonObject reply = new JsonObject();
        synchronized (backend.data) {
            JsonObject account = backend.data.find("accounts", "uid", uid);
            if (account == null || picture == null || picture.length == 0) {
                reply.addProperty("success", false);
                reply.addProperty("message", "头像上传失败");
                return reply;
            }
            final byte[] content = picture;
            String path = "picpath/" + backend.data.newId(uid + "_") + "." + (type.isEmpty() ? "jpg" : type);
            backend.route(path, r -> content);
            account.addProperty("icon", backend.baseUrl() + path);
            reply.addProperty("success", true);
            reply.addProperty("message", "头像上传成功");
            reply.addProperty("icon", Data.str(account, "icon"));
        }
        return reply;
    }

    /** SetGroupAdmin and RemoveGroupAdmin carry the same fields; only the code tells them apart. */
    private static ChatServer.Handler admin(final Data data, final ChatServer chat, final boolean set) {
        return (session, in) -> {
            String creator = in.ReadString();
            String gid = in.ReadString();
            String uid = in.ReadString();
            JsonObject group = group(data, gid);
            if (group == null || !creator.equals(Data.str(group, "creator"))
                    || !ImApi.contains(group, "members", uid) || creator.equals(uid)) {
                session.send(set ? S2C_OnSetGroupAdminFailed : S2C_OnRemoveGroupAdminFailed, creator, "设置管理员失败");
                return;
            }
            synchronized (data) {
                JsonArray admins = group.getAsJsonArray("admins");
                if (set && !contains(admins, uid)) {
                    admins.add(uid);
                } else if (!set) {
                    remove(admins, uid);
                }
            }
            for (String member : strings(group, "members")) {
                chat.sendTo(member, set ? S2C_OnSetGroupAdminSuccess : S2C_OnRemoveGroupAdminSuccess, creator, gid, uid);
            }
        };
    }

    static JsonObject group(Data data, String gid) {
        synchronized (data) {
            return data.find("groups", "id", gid);
        }
    }

    static boolean isManager(JsonObject group, String uid) {
        return uid.equals(Data.str(group, "creator")) || ImApi.contains(group, "admins", uid);
    }

    /** The group as its member {@code uid} sees it (the do-not-disturb state is the member's own). */
    static Method.GroupInfo2 info(Data data, JsonObject group, String uid) {
        synchronized (data) {
            Method.GroupInfo2 info = new Method.GroupInfo2();
            info.szGroupID = Data.str(group, "id");
            info.szGroupName = Data.str(group, "name");
            info.szCreaterID = Data.str(group, "creator");
            info.szGroupUserList = strings(group, "members");
            info.szAdminList = strings(group, "admins");
            info.iGroupDisturbState = ImApi.contains(group, "quiet", uid) ? 1 : 0;
            info.szGroupHeadPic = Data.str(group, "icon");
            return info;
        }
    }

    static Method.StrList strings(JsonObject item, String field) {
        Method.StrList list = new Method.StrList();
        if (item.has(field)) {
            for (JsonElement element : item.getAsJsonArray(field)) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray array, String value) {
        if (array == null) {
            return;
        }
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsString().equals(value)) {
                array.remove(i);
            }
        }
    }

    private static boolean matches(JsonObject message, String text) {
        return !text.isEmpty() && Data.str(message, "text").contains(text);
    }

    private static Method.MessageType type(JsonObject message) {
        String type = Data.str(message, "type");
        return Method.MessageType.valueOf("MessageType_" + (type.isEmpty() ? "Text" : type));
    }

    private static Method.FontInfo font() {
        Method.FontInfo font = new Method.FontInfo();
        font.szFontType = "";
        return font;
    }

    private static String name(Data data, String uid) {
        JsonObject account = data.find("accounts", "uid", uid);
        return account == null ? "" : Data.str(account, "urealname");
    }

    private static Method.UserMsgInfo3 userMsg(Data data, JsonObject message) {
        Method.UserMsgInfo3 info = new Method.UserMsgInfo3();
        info.szSrcUserID = Data.str(message, "from");
        info.szSrcUserName = name(data, info.szSrcUserID);
        info.szDstUserID = Data.str(message, "to");
        info.typeMsg = type(message);
        info.ulMsgTime = message.get("time").getAsLong();
        info.szText = Data.str(message, "text");
        info.fontInfo = font();
        info.szMsgID = Data.str(message, "id");
        return info;
    }

    /**
     * The user's notices (list "notices") or follow tips ("follows"), newest first; with
     * {@code text}, only those whose content holds it.
     */
    private static List<JsonObject> notices(Data data, String list, String uid, String text) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        synchronized (data) {
            for (JsonElement element : data.list(list)) {
                JsonObject notice = element.getAsJsonObject();
                if (uid.equals(Data.str(notice, "to")) && (text == null || matches(notice, text))) {
                    result.add(notice);
                }
            }
        }
        result.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return result;
    }

    private static Method.SystemNotifyMsgInfo2 notice(JsonObject notice, String uid) {
        Method.SystemNotifyMsgInfo2 info = new Method.SystemNotifyMsgInfo2();
        info.szMsgID = Data.str(notice, "id");
        info.szSrcUserID = Data.str(notice, "from");
        info.szSrcUserName = Data.str(notice, "fromName");
        info.szDstUserID = uid;
        info.szMsgContent = Data.str(notice, "text");
        info.ulTime = notice.get("time").getAsLong();
        // 1 = not yet opened
        info.iReadState = ImApi.contains(notice, "readBy", uid) ? 0 : 1;
        return info;
    }

    /** The user's collected messages, newest first, of one type or holding a text when given. */
    private static List<JsonObject> stores(Data data, String uid, Method.MessageType type, String text) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        synchronized (data) {
            for (JsonElement element : data.list("stores")) {
                JsonObject store = element.getAsJsonObject();
                if (uid.equals(Data.str(store, "uid")) && (type == null || type == type(store))
                        && (text == null || matches(store, text) || Data.str(store, "showName").contains(text))) {
                    result.add(store);
                }
            }
        }
        result.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return result;
    }

    private static Method.StoreMsgInfo store(JsonObject store) {
        Method.StoreMsgInfo info = new Method.StoreMsgInfo();
        info.szMsgID = Data.str(store, "id");
        info.szUserID = Data.str(store, "uid");
        info.szShowName = Data.str(store, "showName");
        info.typeMsg = type(store);
        info.szMsgContent = Data.str(store, "text");
        info.ulTime = store.get("time").getAsLong();
        return info;
    }

    /** Removes the items of the list with these ids that belong to the user; returns the ids removed. */
    private static Method.StrList deleteOwn(Data data, String list, String owner, String uid, Method.StrList ids) {
        Method.StrList removed = new Method.StrList();
        synchronized (data) {
            JsonArray items = data.list(list);
            for (int i = items.size() - 1; i >= 0; i--) {
                JsonObject item = items.get(i).getAsJsonObject();
                if (uid.equals(Data.str(item, owner)) && ids.contains(Data.str(item, "id"))) {
                    items.remove(i);
                    removed.add(0, Data.str(item, "id"));
                }
            }
        }
        return removed;
    }
}
