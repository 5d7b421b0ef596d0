/*
 * Part of the backend stand-in written for this project: the server-driven application list,
 * the location track and TCP check-ins of "my route", attendance sign-in, the pedometer
 * rankings, the cloud-disk address, and the OA home's start items and unread counts.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.quarelor.ldbook.web.Method;

import static cn.com.quarelor.ldbook.push.AbstractCallBackServer.S2C_OnGetUserSignedMsgSuccess;

public final class AppsApi {

    /** SendRequest.GetUserSignedMsg */
    public static final int GetUserSignedMsg = -1600790663;

    private AppsApi() {
    }

    static void register(final Backend backend) {
        final Data data = backend.data;

        // The applications a user may use: every app of the list whose "users" (if any) names him.
        Backend.Route apps = request -> {
            String uid = request.param("userId");
            JsonArray list = new JsonArray();
            synchronized (data) {
                if (data.find("accounts", "uid", uid) == null) {
                    throw new Backend.HttpError(404, "no such user: " + uid);
                }
                for (JsonElement element : data.list("apps")) {
                    JsonObject app = element.getAsJsonObject();
                    if (app.has("users") && !app.getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(uid))) {
                        continue;
                    }
                    JsonObject row = app.deepCopy();
                    row.remove("users");
                    list.add(row);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("apps", list);
            return reply;
        };
        backend.route("oa/mobileApp/mobileApp_getApps4Mobile.do", apps);
        backend.route("oa/mobileApp_getApps4Mobile.do", apps);

        backend.route("oa/cloudDisk_toCloudDiskByMobile.do", request -> {
            String login = request.param("loginname");
            synchronized (data) {
                if (data.find("accounts", "username", login) == null) {
                    throw new Backend.HttpError(404, "no such user: " + login);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("url", backend.baseUrl() + "disk/?user=" + login);
            return reply;
        });

        // A user's stops on one day ("yyyy-M-d"), in the order they were recorded.
        backend.route("trueMoments/location/getAllLocations", request -> {
            String uid = request.param("userid");
            String day = normalDay(request.param("datetime"));
            JsonArray list = new JsonArray();
            synchronized (data) {
                for (JsonElement element : data.list("locations")) {
                    JsonObject stop = element.getAsJsonObject();
                    String begin = Data.str(stop, "begin_time");
                    if (!uid.equals(Data.str(stop, "userid")) || !begin.startsWith(day)) {
                        continue;
                    }
                    JsonObject row = stop.deepCopy();
                    row.remove("userid");
                    row.addProperty("time", parse("yyyy-MM-dd HH:mm:ss", begin).getTime());
                    list.add(row);
                }
            }
            return list;
        });

        // Check-ins the user sent to his groups on that day.
        backend.chat.on(GetUserSignedMsg, (session, in) -> {
            String me = in.ReadString();
            String target = in.ReadString();
            String day = normalDay(in.ReadString());
            Method.GroupMsgInfoList5 list = new Method.GroupMsgInfoList5();
            synchronized (data) {
                for (JsonElement element : data.list("signedMessages")) {
                    JsonObject msg = element.getAsJsonObject();
                    long time = msg.get("time").getAsLong();
                    if (!target.equals(Data.str(msg, "from"))
                            || !new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)).equals(day)) {
                        continue;
                    }
                    Method.GroupMsgInfo5 info = new Method.GroupMsgInfo5();
                    info.szSrcUserID = target;
                    JsonObject account = data.find("accounts", "uid", target);
                    info.szSrcUserName = account == null ? "" : Data.str(account, "urealname");
                    info.szDstGroupID = Data.str(msg, "group");
                    info.typeMsg = Method.MessageType.MessageType_Text;
                    info.ulMsgTime = time;
                    JsonObject text = new JsonObject();
                    text.addProperty("latitude", Data.str(msg, "latitude"));
                    text.addProperty("longitude", Data.str(msg, "longitude"));
                    text.addProperty("detaillocation", Data.str(msg, "detaillocation"));
                    info.szText = text.toString();
                    info.szMsgID = Data.str(msg, "id");
                    list.add(info);
                }
            }
            session.send(S2C_OnGetUserSignedMsgSuccess, me, target, list);
        });

        backend.route("kqgl/dkqd_getDkqdsj.do", request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("dkdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return reply;
        });

        // A sign-in: multipart fields, plus the photos as files.
        backend.route("kqgl/dkqd_saveDkqd.do", request -> {
            JsonObject signin = new JsonObject();
            JsonArray photos = new JsonArray();
            for (Map.Entry<String, byte[]> part : multipart(request.body).entrySet()) {
                String name = part.getKey();
                if (name.contains("\"; filename=\"")) {
                    photos.add(name.substring(name.indexOf("filename=\"") + 10, name.length() - 1));
                } else {
                    signin.addProperty(name, new String(part.getValue(), StandardCharsets.UTF_8));
                }
            }
            synchronized (data) {
                if (data.find("accounts", "uid", Data.str(signin, "qdrid")) == null) {
                    throw new Backend.HttpError(403, "unknown user");
                }
                if (Data.str(signin, "bz").trim().isEmpty() || Data.str(signin, "qdzb_x").isEmpty()
                        || Data.str(signin, "qdzb_y").isEmpty()) {
                    throw new Backend.HttpError(400, "log and place are required");
                }
                signin.add("photos", photos);
                signin.addProperty("id", data.newId("qd"));
                data.list("signins").add(signin);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty("id", Data.str(signin, "id"));
            return reply;
        });

        registerPedometer(backend);
        registerOaHome(backend);
    }

    private static void registerOaHome(final Backend backend) {
        final Data data = backend.data;

        // The workflows a user may start from the OA home's third panel.
        backend.route("oa/settings_beginColumn.do", request -> {
            JsonArray content = new JsonArray();
            synchronized (data) {
                if (data.find("accounts", "uid", request.param("userId")) == null) {
                    throw new Backend.HttpError(404, "no such user");
                }
                for (JsonElement element : data.list("oaBeginColumns")) {
                    JsonObject begin = element.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("title", Data.str(begin, "title"));
                    row.addProperty("icon", Data.str(begin, "icon"));
                    row.addProperty("link", backend.baseUrl() + "workflow/table_getFirstOfMoblie.do?itemId="
                            + Data.str(begin, "itemId") + "&needFj=0");
                    row.addProperty("sort", begin.get("sort").getAsInt());
                    row.addProperty("type", Data.str(begin, "type"));
                    content.add(row);
                }
            }
            JsonObject wrap = new JsonObject();
            wrap.add("content", content);
            JsonObject reply = new JsonObject();
            reply.add("data", wrap);
            return reply;
        });

        // Unread counts of the home grid's columns, in the grid's order (by index): the to-dos of
        // the document column (pid 1) and the notices not yet read (pid 2).
        backend.route("oa/settings_getUnreadCount.do", request -> {
            String user = request.param("userId");
            JsonArray counts = new JsonArray();
            synchronized (data) {
                List<JsonObject> columns = new ArrayList<JsonObject>();
                for (JsonElement element : data.list("oaColumns")) {
                    JsonObject column = element.getAsJsonObject();
                    String show = Data.str(column, "isShow");
                    if (!"0".equals(show) && !"2".equals(show)) {
                        columns.add(column);
                    }
                }
                columns.sort((a, b) -> a.get("index").getAsInt() - b.get("index").getAsInt());
                for (JsonObject column : columns) {
                    int num = 0;
                    if ("1".equals(Data.str(column, "pid"))) {
                        for (JsonElement element : data.list("oaTasks")) {
                            JsonObject task = element.getAsJsonObject();
                            if (user.equals(Data.str(task, "userId")) && task.get("type").getAsInt() == 0) {
                                num++;
                            }
                        }
                    } else if ("2".equals(Data.str(column, "pid"))) {
                        for (JsonElement element : data.list("oaNotices")) {
                            JsonObject notice = element.getAsJsonObject();
                            if (!notice.has("noticetype") && !noticeRead(data, user, Data.str(notice, "id"))) {
                                num++;
                            }
                        }
                    }
                    JsonObject count = new JsonObject();
                    count.addProperty("num", num);
                    counts.add(count);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", "true");
            reply.add("data", counts);
            return reply;
        });
    }

    private static boolean noticeRead(Data data, String user, String id) {
        for (JsonElement element : data.list("oaNoticeReads")) {
            JsonObject read = element.getAsJsonObject();
            if (user.equals(Data.str(read, "userId")) && id.equals(Data.str(read, "id"))) {
                return true;
            }
        }
        return false;
    }

    private static void registerPedometer(final Backend backend) {
        final Data data = backend.data;

        backend.route("truePedometer/uploadStep", request -> {
            String uid = request.param("user_id");
            String date = request.param("date");
            int step = Integer.parseInt(request.param("step"));
            synchronized (data) {
                JsonObject account = data.find("accounts", "uid", uid);
                if (account == null || date.isEmpty()) {
                    throw new Backend.HttpError(400, "bad upload");
                }
                JsonObject row = stepOf(data, uid, date);
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("vid", request.param("vid"));
                    row.addProperty("user_id", uid);
                    row.addProperty("date", date);
                    JsonObject other = anyStepOf(data, uid);
                    row.addProperty("depart_id", other == null ? "" : Data.str(other, "depart_id"));
                    row.addProperty("depart_name", other == null ? "" : Data.str(other, "depart_name"));
                    data.list("steps").add(row);
                }
                // the counter only grows during a day
                row.addProperty("step", Math.max(step, row.has("step") ? row.get("step").getAsInt() : 0));
            }
            return "{\"success\":true}";
        });

        backend.route("truePedometer/getHistoryList", request -> {
            String uid = request.param("user_id");
            JsonArray list = new JsonArray();
            synchronized (data) {
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (JsonElement element : data.list("steps")) {
                    JsonObject row = element.getAsJsonObject();
                    if (uid.equals(Data.str(row, "user_id")) && request.param("vid").equals(Data.str(row, "vid"))) {
                        mine.add(row);
                    }
                }
                mine.sort((a, b) -> Data.str(b, "date").compareTo(Data.str(a, "date")));
                for (JsonObject row : mine) {
                    List<JsonObject> day = ranking(data, Data.str(row, "vid"), Data.str(row, "date"), null);
                    JsonObject item = new JsonObject();
                    item.addProperty("walks", row.get("step").getAsInt());
                    item.addProperty("user_seq", day.indexOf(row) + 1);
                    JsonObject champion = data.find("accounts", "uid", Data.str(day.get(0), "user_id"));
                    item.addProperty("champion_name", champion == null ? "" : Data.str(champion, "urealname"));
                    item.addProperty("date", Data.str(row, "date"));
                    list.add(item);
                }
            }
            return result(list);
        });

        for (final String kind : new String[]{"getDayList", "getWeekList", "getDeptList"}) {
            backend.route("truePedometer/" + kind, request -> {
                String vid = request.param("vid");
                String date = request.param("date");
                JsonArray list = new JsonArray();
                synchronized (data) {
                    String depart = "getDeptList".equals(kind) ? request.param("depart_id") : null;
                    List<JsonObject> rows = ranking(data, vid, date, depart);
                    if ("getWeekList".equals(kind)) {
                        rows.sort((a, b) -> weekSteps(data, b, date) - weekSteps(data, a, date));
                    }
                    for (JsonObject row : rows) {
                        String uid = Data.str(row, "user_id");
                        JsonObject item = new JsonObject();
                        item.addProperty("user_id", uid);
                        int all = 0;
                        int top = 0;
                        for (JsonElement element : data.list("steps")) {
                            JsonObject other = element.getAsJsonObject();
                            if (uid.equals(Data.str(other, "user_id"))) {
                                all += other.get("step").getAsInt();
                                top = Math.max(top, other.get("step").getAsInt());
                            }
                        }
                        item.addProperty("all_step", all);
                        item.addProperty("top_step", top);
                        item.addProperty("step", row.get("step").getAsInt());
                        item.addProperty("week_step", weekSteps(data, row, date));
                        item.addProperty("depart_name", Data.str(row, "depart_name"));
                        list.add(item);
                    }
                }
                return result(list);
            });
        }
    }

    private static JsonObject result(JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("data", list);
        return reply;
    }

    /** The unit's (or one department's) rows of a day, most steps first. */
    private static List<JsonObject> ranking(Data data, String vid, String date, String depart) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : data.list("steps")) {
            JsonObject row = element.getAsJsonObject();
            if (vid.equals(Data.str(row, "vid")) && date.equals(Data.str(row, "date"))
                    && (depart == null || depart.equals(Data.str(row, "depart_id")))) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.get("step").getAsInt() - a.get("step").getAsInt());
        return rows;
    }

    /** The user's steps of the seven days that end on the date. */
    private static int weekSteps(Data data, JsonObject row, String date) {
        Calendar end = Calendar.getInstance();
        end.setTime(parse("yyyy-MM-dd", date));
        Calendar start = (Calendar) end.clone();
        start.add(Calendar.DAY_OF_MONTH, -6);
        String from = new SimpleDateFormat("yyyy-MM-dd").format(start.getTime());
        int sum = 0;
        for (JsonElement element : data.list("steps")) {
            JsonObject other = element.getAsJsonObject();
            String day = Data.str(other, "date");
            if (Data.str(row, "user_id").equals(Data.str(other, "user_id"))
                    && day.compareTo(from) >= 0 && day.compareTo(date) <= 0) {
                sum += other.get("step").getAsInt();
            }
        }
        return sum;
    }

    private static JsonObject stepOf(Data data, String uid, String date) {
        for (JsonElement element : data.list("steps")) {
            JsonObject row = element.getAsJsonObject();
            if (uid.equals(Data.str(row, "user_id")) && date.equals(Data.str(row, "date"))) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject anyStepOf(Data data, String uid) {
        for (JsonElement element : data.list("steps")) {
            if (uid.equals(Data.str(element.getAsJsonObject(), "user_id"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** "2025-12-6" as "2025-12-06". */
    private static String normalDay(String day) {
        return new SimpleDateFormat("yyyy-MM-dd").format(parse("yyyy-M-d", day));
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date: " + text);
        }
    }

    /** The parts of a multipart/form-data body by their name (for a file: name"; filename="x). */
    static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (eol < 0) {
            return parts;
        }
        String boundary = text.substring(0, eol);
        int at = 0;
        while (true) {
            int start = text.indexOf(boundary, at);
            if (start < 0 || text.startsWith("--", start + boundary.length())) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(text.substring(start, headersEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            String name = headers.substring(n + 6, headers.indexOf("\r\n", n) < 0 ? headers.length() : headers.indexOf("\r\n", n));
            name = name.endsWith("\"") ? name.substring(0, name.length() - 1) : name;
            if (name.contains("\"; filename=\"")) {
                name = name + "\"";
            }
            parts.put(name, text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            at = next + 2;
        }
        return parts;
    }
}
