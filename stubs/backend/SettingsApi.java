/*
 * Part of the backend stand-in written for this project: what the settings screens ask of the
 * server: the logout log, the levels a person may see and be seen by (权限明细), the
 * operating manual (a PDF made from the manual's pages in settings.json), and, over TCP, the push
 * projects a user may switch on or off per terminal (推送设置).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import cn.com.quarelor.ldbook.web.Method;

import static cn.com.quarelor.ldbook.push.AbstractCallBackServer.S2C_GetPushProjectList;
import static cn.com.quarelor.ldbook.push.AbstractCallBackServer.S2C_SetPushProjectStateSuccess;

final class SettingsApi {

    // request codes, as SendRequest writes them
    static final int GetPushProject = -1009294690;
    static final int SetPushProjectState = -69731937;

    private SettingsApi() {
    }

    static void register(final Backend backend) {
        final Data data = backend.data;

        // Logins and logouts of a known user, as the client reports them (type 1 = logout).
        backend.route("TrueIDS/user/setloginlog", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject account = data.find("accounts", "username", request.param("loginName"));
                if (account == null) {
                    reply.addProperty("success", false);
                    reply.addProperty("message", "用户不存在");
                    return reply;
                }
                JsonObject log = new JsonObject();
                for (String name : new String[]{"loginName", "type", "deviceType", "deviceVersion", "appVersion"}) {
                    log.addProperty(name, request.param(name));
                }
                log.addProperty("time", System.currentTimeMillis());
                data.list("loginLogs").add(log);
            }
            reply.addProperty("success", true);
            return reply;
        });

        // The level lists of a level in a contact-book version: whom it sees, who sees it.
        backend.route("api/levelDetail", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                for (JsonElement element : data.list("levelRules")) {
                    JsonObject rule = element.getAsJsonObject();
                    if (Data.str(rule, "vid").equals(request.param("vid"))
                            && Data.str(rule, "level").equals(request.param("level"))) {
                        JsonObject levels = new JsonObject();
                        levels.addProperty("levels", Data.str(rule, "levels"));
                        levels.addProperty("olevels", Data.str(rule, "olevels"));
                        reply.addProperty("success", "true");
                        reply.add("data", levels);
                        return reply;
                    }
                }
            }
            reply.addProperty("success", "false");
            reply.addProperty("message", "没有该级别的权限设置");
            return reply;
        });

        // The push projects, each with this user's state on this terminal (on unless switched off).
        backend.chat.on(GetPushProject, (session, in) -> {
            String uid = in.ReadString();
            Method.TerminalType terminal = Method.TerminalType_Read(in);
            Method.PushProjectInfoList projects = new Method.PushProjectInfoList();
            synchronized (data) {
                for (JsonElement element : data.list("pushProjects")) {
                    JsonObject project = element.getAsJsonObject();
                    Method.PushProjectInfo info = new Method.PushProjectInfo();
                    info.szPushProjectID = Data.str(project, "id");
                    info.szPushProjectName = Data.str(project, "name");
                    JsonObject state = pushState(data, uid, info.szPushProjectID, terminal);
                    info.iPushState = state == null ? 1 : state.get("state").getAsInt();
                    projects.add(info);
                }
            }
            session.send(S2C_GetPushProjectList, uid, projects);
        });

        backend.chat.on(SetPushProjectState, (session, in) -> {
            String uid = in.ReadString();
            String projectId = in.ReadString();
            int state = in.ReadInt();
            Method.TerminalType terminal = Method.TerminalType_Read(in);
            synchronized (data) {
                if (data.find("pushProjects", "id", projectId) == null) {
                    return;
                }
                JsonObject saved = pushState(data, uid, projectId, terminal);
                if (saved == null) {
                    saved = new JsonObject();
                    saved.addProperty("uid", uid);
                    saved.addProperty("project", projectId);
                    saved.addProperty("terminal", String.valueOf(terminal));
                    data.list("pushStates").add(saved);
                }
                saved.addProperty("state", state);
            }
            session.send(S2C_SetPushProjectStateSuccess, uid, projectId, state, terminal);
        });

        synchronized (data) {
            for (JsonElement element : data.list("manuals")) {
                final JsonObject manual = element.getAsJsonObject();
                backend.route(Data.str(manual, "path"), request -> pdf(Data.str(manual, "title"), Data.str(manual, "text")));
            }
        }
    }

    private static JsonObject pushState(Data data, String uid, String projectId, Method.TerminalType terminal) {
        for (JsonElement element : data.list("pushStates")) {
            JsonObject state = element.getAsJsonObject();
            if (Data.str(state, "uid").equals(uid) && Data.str(state, "project").equals(projectId)
                    && Data.str(state, "terminal").equals(String.valueOf(terminal))) {
                return state;
            }
        }
        return null;
    }

    /** A one-page PDF showing the title and the text (ASCII text; other characters become '?'). */
    static byte[] pdf(String title, String text) {
        String line = (title + " " + text).replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                .replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 14 Tf 40 780 Td (" + line + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
