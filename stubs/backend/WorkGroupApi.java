/*
 * Part of the backend stand-in written for this project: the work group ("工作圈", moments).
 * The feed, a person's moments and a moment's detail are pages whose script talks to the app
 * through its "AOS" bridge and to this server through the JSON routes below; moments are posted
 * with their photos, the cover is uploaded, and a new moment is pushed over TCP to the people
 * who may see it. Articles of the self-media publisher (TrueCMS) are kept here too.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cn.com.quarelor.ldbook.push.AbstractCallBackServer.S2C_OnWorkingCyclePushDataMsg;

final class WorkGroupApi {

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name;
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private WorkGroupApi() {
    }

    static void register(final Backend backend) {
        final Data data = backend.data;

        for (JsonElement account : data.list("accounts")) {
            final String uid = Data.str(account.getAsJsonObject(), "uid");
            backend.route("trueMoments/moments/toShowMoments/" + uid, request -> page(backend, uid, "feed", ""));
        }
        backend.route("trueMoments/moments/detail", request -> page(backend, request.param("userid"), "detail", request.param("id")));

        // The moments a viewer may see (all, or one person's with "pid"), newest first.
        backend.route("trueMoments/moments/list", request -> {
            synchronized (data) {
                return visible(data, request.param("userid"), request.param("pid"));
            }
        });

        backend.route("trueMoments/moments/shareMoment", request -> {
            Map<String, List<Part>> parts = multipart(request.body);
            String userid = field(parts, "userid");
            String content = field(parts, "content");
            List<Part> files = parts.containsKey("files") ? parts.get("files") : new ArrayList<Part>();
            JsonObject reply = new JsonObject();
            JsonObject moment = new JsonObject();
            synchronized (data) {
                JsonObject account = data.find("accounts", "uid", userid);
                String shareTo = field(parts, "shareTo");
                String error = null;
                if (account == null) {
                    error = "用户不存在";
                } else if (content.trim().isEmpty() && files.isEmpty()) {
                    error = "内容不能为空";
                } else if (content.length() > 500) {
                    error = "内容不能大于500字";
                } else if (!Arrays.asList("0", "1", "2", "3").contains(shareTo)) {
                    error = "可见范围不正确";
                } else if ((shareTo.equals("2") || shareTo.equals("3")) && field(parts, "friends").isEmpty()) {
                    error = "请选择可见的人";
                }
                if (error != null) {
                    reply.addProperty("success", false);
                    reply.addProperty("message", error);
                    return reply;
                }
                moment.addProperty("id", data.newId("mo"));
                moment.addProperty("userid", userid);
                moment.addProperty("username", Data.str(account, "urealname"));
                moment.addProperty("content", content);
                moment.addProperty("location", field(parts, "location"));
                moment.addProperty("shareTo", Integer.parseInt(shareTo));
                moment.add("friends", ids(field(parts, "friends")));
                moment.add("mention", ids(field(parts, "mention")));
                JsonArray images = new JsonArray();
                for (Part file : files) {
                    images.add(serve(backend, "trueMoments/upload/" + data.newId("img") + "_" + file.filename, file.data));
                }
                moment.add("images", images);
                moment.add("comments", new JsonArray());
                moment.addProperty("time", System.currentTimeMillis());
                data.list("moments").add(moment);
            }
            push(backend, moment);
            reply.addProperty("success", true);
            reply.addProperty("id", Data.str(moment, "id"));
            return reply;
        });

        // The page's comment (replyTo empty) or reply to a comment.
        backend.route("trueMoments/moments/comment", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject moment = data.find("moments", "id", request.param("id"));
                JsonObject account = data.find("accounts", "uid", request.param("userid"));
                if (moment == null || account == null || !canSee(moment, request.param("userid"))
                        || request.param("text").trim().isEmpty()) {
                    reply.addProperty("success", false);
                    reply.addProperty("message", "评论失败");
                    return reply;
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("userid", request.param("userid"));
                comment.addProperty("username", Data.str(account, "urealname"));
                comment.addProperty("replyTo", request.param("replyTo"));
                comment.addProperty("text", request.param("text"));
                moment.getAsJsonArray("comments").add(comment);
            }
            reply.addProperty("success", true);
            return reply;
        });

        // Only the author deletes a moment.
        backend.route("trueMoments/moments/delMoment", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject moment = data.find("moments", "id", request.param("id"));
                boolean mine = moment != null && Data.str(moment, "userid").equals(request.param("userid"));
                if (mine) {
                    data.list("moments").remove(moment);
                }
                reply.addProperty("success", mine);
            }
            return reply;
        });

        backend.route("trueMoments/moments/updateBackImg", request -> {
            Map<String, List<Part>> parts = multipart(request.body);
            String userid = field(parts, "userid");
            JsonObject reply = new JsonObject();
            synchronized (data) {
                if (data.find("accounts", "uid", userid) == null || !parts.containsKey("files")) {
                    reply.addProperty("success", false);
                    reply.addProperty("message", "上传失败");
                    return reply;
                }
                Part file = parts.get("files").get(0);
                String url = backend.baseUrl() + serve(backend, "trueMoments/upload/" + data.newId("cover_" + userid + "_") + ".jpg", file.data);
                JsonObject cover = data.find("covers", "userid", userid);
                if (cover == null) {
                    cover = new JsonObject();
                    cover.addProperty("userid", userid);
                    data.list("covers").add(cover);
                }
                cover.addProperty("backUrl", url);
                reply.addProperty("success", true);
                reply.addProperty("backUrl", url);
            }
            return reply;
        });

        backend.route("TrueCMS/activityController/saveMobileActivity.do", request -> {
            Map<String, List<Part>> parts = multipart(request.body);
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject article = new JsonObject();
                String id = data.newId("art");
                article.addProperty("id", id);
                for (String name : new String[]{"msg_title", "msg_content", "introduction", "userId", "userName",
                        "type", "columnIds", "release_time", "isallowcomment"}) {
                    article.addProperty(name, field(parts, name));
                }
                JsonArray files = new JsonArray();
                for (Part file : parts.containsKey("attFiles") ? parts.get("attFiles") : new ArrayList<Part>()) {
                    files.add("/" + serve(backend, "TrueCMS/upload/" + id + "/" + file.filename, file.data));
                }
                article.add("files", files);
                data.list("articles").add(article);
                reply.addProperty("success", true);
                reply.addProperty("messageId", id);
            }
            return reply;
        });

        // An article as the editor loads it: the cover and the paragraphs of msg_content, whose
        // @cover@/@img@/@video@ marks take the uploaded files in order.
        backend.route("TrueCMS/articleController/getArticleContent.do", request -> {
            synchronized (data) {
                JsonObject article = data.find("articles", "id", request.param("messageId"));
                if (article == null) {
                    throw new Backend.HttpError(404, "no such article");
                }
                JsonArray files = article.getAsJsonArray("files");
                int next = 0;
                JsonObject all = new JsonObject();
                String content = Data.str(article, "msg_content");
                if (content.startsWith("@cover@") && files.size() > 0) {
                    all.addProperty("headImg", files.get(next++).getAsString());
                }
                JsonArray items = new JsonArray();
                for (String paragraph : content.split("#paragraph#")) {
                    if (paragraph.isEmpty() || paragraph.equals("@cover@")) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    String kind = paragraph.startsWith("@img@") ? "img" : paragraph.startsWith("@video@") ? "video" : "text";
                    item.addProperty("type", kind);
                    if (kind.equals("text")) {
                        item.addProperty("text", paragraph);
                    } else {
                        int caption = paragraph.indexOf("#text#");
                        item.addProperty("img", next < files.size() ? files.get(next++).getAsString() : "");
                        item.addProperty("text", caption < 0 ? "" : paragraph.substring(caption + 6));
                    }
                    items.add(item);
                }
                JsonObject map = new JsonObject();
                map.addProperty("msgtitle", Data.str(article, "msg_title"));
                map.addProperty("introduction", Data.str(article, "introduction"));
                map.addProperty("msgcontentarr", items.toString());
                JsonObject reply = new JsonObject();
                reply.add("msgAll", all);
                reply.add("msgAllMap", map);
                return reply;
            }
        });
    }

    /** Public, the author's own, visible to the listed friends, or hidden from them. */
    static boolean canSee(JsonObject moment, String viewer) {
        if (Data.str(moment, "userid").equals(viewer)) {
            return true;
        }
        boolean listed = moment.getAsJsonArray("friends").contains(new com.google.gson.JsonPrimitive(viewer));
        switch (moment.get("shareTo").getAsInt()) {
            case 0:
                return true;
            case 2:
                return listed;
            case 3:
                return !listed;
            default:
                return false;
        }
    }

    static JsonArray visible(Data data, String viewer, String pid) {
        JsonArray list = new JsonArray();
        JsonArray moments = data.list("moments");
        for (int i = moments.size() - 1; i >= 0; i--) {
            JsonObject moment = moments.get(i).getAsJsonObject();
            if (canSee(moment, viewer) && (pid.isEmpty() || pid.equals(Data.str(moment, "userid")))) {
                list.add(moment);
            }
        }
        return list;
    }

    /** Tells each logged-in person who may see the moment, other than its author, that it is there. */
    private static void push(Backend backend, JsonObject moment) {
        for (ChatServer.Session session : backend.chat.loggedIn()) {
            if (!Data.str(moment, "userid").equals(session.uid) && canSee(moment, session.uid)) {
                session.send(S2C_OnWorkingCyclePushDataMsg, Data.str(moment, "username") + "发布了新动态", 1);
            }
        }
    }

    /** The page (feed, a person's list after #/myself/<pid>, or one moment), with the moments the viewer may see. */
    private static String page(Backend backend, String viewer, String kind, String id) {
        JsonArray moments;
        String cover = "";
        synchronized (backend.data) {
            moments = visible(backend.data, viewer, "");
            if (kind.equals("detail")) {
                JsonArray one = new JsonArray();
                for (JsonElement moment : moments) {
                    if (Data.str(moment.getAsJsonObject(), "id").equals(id)) {
                        one.add(moment);
                    }
                }
                moments = one;
            }
            JsonObject row = backend.data.find("covers", "userid", viewer);
            cover = row == null ? "" : Data.str(row, "backUrl");
        }
        String base = backend.baseUrl() + "trueMoments/moments/";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>工作圈</title></head><body>\n"
                + "<img id=\"cover\" src=\"" + cover + "\" onclick=\"AOS.headImg()\">\n"
                + "<div id=\"list\"></div>\n<script>\n"
                + "var viewer = " + JsonParser.parseString("\"" + viewer + "\"") + ", kind = '" + kind + "';\n"
                + "var moments = " + moments + ";\n"
                + "function post(path, body, done) { var x = new XMLHttpRequest(); x.open('POST', '" + base + "' + path);"
                + " x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');"
                + " x.onload = function () { done(JSON.parse(x.responseText)); }; x.send(body); }\n"
                + "function q(o) { var s = []; for (var k in o) s.push(k + '=' + encodeURIComponent(o[k])); return s.join('&'); }\n"
                + "function person() { var m = /#\\/myself\\/(.+)$/.exec(location.hash); return m ? m[1] : ''; }\n"
                + "function render() { var h = ''; moments.forEach(function (m, i) {"
                + " if (person() && m.userid != person()) return;"
                + " h += '<div class=\"moment\"><b onclick=\"AOS.linkUrl(\\'moments/toShowMoments/' + viewer + '#/myself/' + m.userid + '\\')\">' + m.username + '</b>'"
                + " + '<p onclick=\"AOS.' + (kind == 'feed' ? 'linkUrl' : 'detaillinkUrl') + '(\\'moments/detail?id=' + m.id + '&userid=' + viewer + '\\')\">' + m.content + '</p>';"
                + " if (m.images.length) h += '<div onclick=\"AOS.showImg(0,\\'' + JSON.stringify(m.images.map(function (p) { return '" + backend.baseUrl() + "' + p; })).replace(/\"/g, '&quot;') + '\\')\">' + m.images.length + '张图片</div>';"
                + " m.comments.forEach(function (c) { h += '<div onclick=\"AOS.reply(' + i + ',\\'' + m.id + '\\',\\'' + c.userid + '\\',\\'' + c.username + '\\')\">' + c.username + (c.replyTo ? ' 回复 ' + c.replyTo : '') + ': ' + c.text + '</div>'; });"
                + " h += '<a onclick=\"AOS.comment(' + i + ',\\'' + m.id + '\\',\\'' + m.userid + '\\',\\'\\')\">评论</a>';"
                + " if (m.userid == viewer) h += ' <a onclick=\"AOS.delMoment(\\'' + m.id + '\\',\\'' + i + '\\')\">删除</a>';"
                + " h += '</div>'; }); document.getElementById('list').innerHTML = h; }\n"
                + "function load() { var x = new XMLHttpRequest(); x.open('GET', '" + base + "list?userid=' + viewer);"
                + " x.onload = function () { var all = JSON.parse(x.responseText); if (kind == 'detail') all = all.filter(function (m) { return moments.length && m.id == moments[0].id; }); moments = all; render(); }; x.send(); }\n"
                + "function getRead() { load(); }\n"
                + "function onload(i, id, author, replyTo, text, type) { post('comment', q({id: id, userid: viewer, text: text, replyTo: type == 2 ? replyTo : ''}), load); }\n"
                + "function getImg(url) { document.getElementById('cover').src = url; }\n"
                + "function del(id, i) { post('delMoment', q({id: id, userid: viewer}), load); }\n"
                + "window.onhashchange = render; render();\n</script></body></html>";
    }

    private static String serve(Backend backend, String path, final byte[] bytes) {
        backend.route(path, request -> bytes);
        return path;
    }

    private static JsonArray ids(String list) {
        JsonArray ids = new JsonArray();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static String field(Map<String, List<Part>> parts, String name) {
        return parts.containsKey(name) ? parts.get(name).get(0).text() : "";
    }

    /** The parts of a multipart/form-data body, by name; the boundary is the body's first line. */
    static Map<String, List<Part>> multipart(byte[] body) {
        Map<String, List<Part>> parts = new LinkedHashMap<String, List<Part>>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (!text.startsWith("--") || eol < 0) {
            return parts;
        }
        String boundary = text.substring(0, eol);
        int at = eol + 2;
        while (true) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, at);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(at, headersEnd);
            Part part = new Part();
            part.name = attribute(headers, "name");
            part.filename = attribute(headers, "filename");
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (part.filename != null) {
                part.filename = new String(part.filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            if (part.name != null) {
                parts.computeIfAbsent(part.name, k -> new ArrayList<Part>()).add(part);
            }
            int after = next + 2 + boundary.length();
            if (text.startsWith("--", after)) {
                break;
            }
            at = after + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
