/*
 * Part of the backend stand-in written for this project: what the settings screens ask of the
 * server: the logout log, the levels a person may see and be seen by (权限明细), and the
 * operating manual (a PDF made from the manual's pages in settings.json).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class SettingsApi {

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

        synchronized (data) {
            for (JsonElement element : data.list("manuals")) {
                final JsonObject manual = element.getAsJsonObject();
                backend.route(Data.str(manual, "path"), request -> pdf(Data.str(manual, "title"), Data.str(manual, "text")));
            }
        }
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
