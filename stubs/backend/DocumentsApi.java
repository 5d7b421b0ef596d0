/*
 * Part of the backend stand-in written for this project: workflow documents for the document
 * pad. A document's detail, its PDF (written from the document's page sizes), the next steps of
 * its workflow, sending it on (with the values of its form fields), and the personal comment list. Speeches to sign: their PDF, the
 * signs handed in on them (pages of strokes) and the return of a sign.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class DocumentsApi {

    static final String WORKFLOW = "workflow/";

    private DocumentsApi() {
    }

    static void register(final Backend backend) {
        final Data data = backend.data;

        // The detail of a document for the user handling it; candeal "1" only for its handler.
        backend.route(WORKFLOW + "table_getAllTrueJson.do", request -> {
            JsonObject ask = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (data) {
                JsonObject doc = data.find("documents", "processId", Data.str(ask, "processId"));
                if (doc == null) {
                    throw new Backend.HttpError(404, "no such document");
                }
                return detail(backend, doc, Data.str(ask, "userId")).toString();
            }
        });

        for (JsonElement element : data.list("documents")) {
            final String processId = Data.str(element.getAsJsonObject(), "processId");
            backend.route(WORKFLOW + "pdf/" + processId + ".pdf", request -> {
                synchronized (data) {
                    return pdf(data.find("documents", "processId", processId).getAsJsonArray("pages"));
                }
            });
        }

        // The user's own comments, as plain texts.
        backend.route(WORKFLOW + "personComment_getPersonComment.do", request -> {
            String userId = Data.str(JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8))
                    .getAsJsonObject(), "userId");
            JsonArray texts = new JsonArray();
            synchronized (data) {
                for (JsonElement element : data.list("personalComments")) {
                    if (userId.equals(Data.str(element.getAsJsonObject(), "userId"))) {
                        texts.add(Data.str(element.getAsJsonObject(), "value"));
                    }
                }
            }
            return texts.toString();
        });

        // Saves the handler's marks and sends the document to the chosen node (the finish node ends it).
        Backend.Route send = request -> {
            JsonObject sent = uploaded(request.body);
            JsonObject other = sent.getAsJsonObject("other");
            synchronized (data) {
                JsonObject doc = data.find("documents", "processId", Data.str(other, "processId"));
                if (doc == null) {
                    return "fail";
                }
                if (Data.str(doc, "lastSent").equals(Data.str(other, "nodeId"))
                        && Data.str(doc, "lastSender").equals(Data.str(other, "userId"))) {
                    return "repeat";
                }
                boolean holder = Data.str(doc, "handler").equals(Data.str(other, "userId"))
                        && Data.str(doc, "nodeId").equals(Data.str(other, "nodeId"));
                if (Data.str(other, "nextNodeId").isEmpty()) {
                    // a temporary save: the marks are kept for the handler's next opening
                    if (!holder) {
                        return "fail";
                    }
                    doc.add("draft", sent.has("truepaper") ? sent.get("truepaper") : new JsonObject());
                    return "success";
                }
                JsonObject next = node(data, Data.str(doc, "workflowId"), Data.str(other, "nextNodeId"));
                if (!holder || next == null || !nextOf(data, doc).contains(next)) {
                    return "fail";
                }
                String person = Data.str(other, "m_userIds").split(";")[0];
                JsonObject opinion = new JsonObject();
                opinion.addProperty("userId", Data.str(other, "userId"));
                opinion.addProperty("nodeId", Data.str(doc, "nodeId"));
                opinion.add("truepaper", sent.has("truepaper") ? sent.get("truepaper") : new JsonObject());
                doc.getAsJsonArray("opinions").add(opinion);
                if (doc.has("formPage") && sent.has("trueformdata") && sent.get("trueformdata").isJsonArray()) {
                    doc.add("formdata", sent.get("trueformdata"));
                } else if (doc.has("form") && sent.has("trueformdata") && sent.get("trueformdata").isJsonArray()) {
                    for (JsonElement filled : sent.getAsJsonArray("trueformdata")) {
                        for (JsonElement field : doc.getAsJsonArray("form")) {
                            if (Data.str(field.getAsJsonObject(), "id").equals(Data.str(filled.getAsJsonObject(), "id"))) {
                                field.getAsJsonObject().addProperty("value", Data.str(filled.getAsJsonObject(), "value"));
                            }
                        }
                    }
                }
                doc.addProperty("lastSent", Data.str(doc, "nodeId"));
                doc.addProperty("lastSender", Data.str(other, "userId"));
                doc.addProperty("nodeId", Data.str(next, "nodeId"));
                doc.addProperty("handler", person);
                doc.addProperty("finished", next.getAsJsonArray("next").size() == 0);
                doc.remove("draft");
            }
            return "success";
        };
        // An opinion on a document the user handles or has been circulated.
        backend.route(WORKFLOW + "business_saveComment.do", request -> {
            JsonObject ask = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (data) {
                JsonObject doc = data.find("documents", "processId", Data.str(ask, "processId"));
                String userId = Data.str(ask, "userId");
                if (doc == null || Data.str(ask, "comment").trim().isEmpty() || !(userId.equals(Data.str(doc, "handler"))
                        || doc.has("readers") && doc.getAsJsonArray("readers").contains(new JsonPrimitive(userId)))) {
                    return "fail";
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("userId", userId);
                comment.addProperty("userName", Data.str(ask, "userName"));
                comment.addProperty("comment", Data.str(ask, "comment"));
                if (!doc.has("comments")) {
                    doc.add("comments", new JsonArray());
                }
                doc.getAsJsonArray("comments").add(comment);
            }
            return "success";
        });

        // Circulates a document its handler or one of its readers holds: each person picked reads it.
        backend.route(WORKFLOW + "business_addHandRoundShip.do", request -> {
            JsonObject ask = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (data) {
                JsonObject doc = data.find("documents", "instanceId", Data.str(ask, "instanceId"));
                JsonPrimitive sender = new JsonPrimitive(Data.str(ask, "userId"));
                if (doc == null || !(sender.getAsString().equals(Data.str(doc, "handler"))
                        || doc.has("readers") && doc.getAsJsonArray("readers").contains(sender))) {
                    return "fail";
                }
                if (!doc.has("readers")) {
                    doc.add("readers", new JsonArray());
                }
                String[] ids = Data.str(ask, "userIds").split("[;,]");
                String[] names = Data.str(ask, "userNames").split("[;,]");
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].isEmpty()) {
                        continue;
                    }
                    JsonObject round = new JsonObject();
                    round.addProperty("id", data.newId("H-"));
                    round.addProperty("instanceId", Data.str(doc, "instanceId"));
                    round.addProperty("senderId", sender.getAsString());
                    round.addProperty("userId", ids[i]);
                    round.addProperty("userName", i < names.length ? names[i] : "");
                    round.addProperty("isRead", 0);
                    round.addProperty("pyComment", "");
                    data.list("oaHandRounds").add(round);
                    if (!doc.getAsJsonArray("readers").contains(new JsonPrimitive(ids[i]))) {
                        doc.getAsJsonArray("readers").add(ids[i]);
                    }
                }
            }
            return "success";
        });

        // Follows (type 1) or stops following (type 3) a document the user can see.
        backend.route(WORKFLOW + "tableExtend_followShip.do", request -> {
            synchronized (data) {
                JsonObject doc = data.find("documents", "instanceId", request.param("instanceId"));
                JsonPrimitive user = new JsonPrimitive(request.param("userId"));
                if (doc == null || !(user.getAsString().equals(Data.str(doc, "handler"))
                        || user.getAsString().equals(Data.str(doc, "creator")))) {
                    return "fail";
                }
                JsonArray followers = followers(doc);
                if ("1".equals(request.param("type")) && !followers.contains(user)) {
                    followers.add(user);
                } else if ("3".equals(request.param("type")) && followers.contains(user)) {
                    followers.remove(user);
                } else {
                    return "fail";
                }
                return "success";
            }
        });

        // Voids a workflow instance that is still running.
        backend.route(WORKFLOW + "table_invalidOfMoblie.do", request -> {
            JsonObject ask = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject doc = data.find("documents", "instanceId", Data.str(ask, "instanceId"));
                boolean done = doc != null && Data.str(doc, "workflowId").equals(Data.str(ask, "workFlowId"))
                        && !Data.flag(doc, "voided") && !Data.flag(doc, "finished");
                if (done) {
                    doc.addProperty("voided", true);
                    doc.addProperty("handler", "");
                }
                reply.addProperty("result", done ? "success" : "fail");
            }
            return reply.toString();
        });

        for (JsonElement element : data.list("speaks")) {
            final JsonObject speak = element.getAsJsonObject();
            backend.route(WORKFLOW + "speak/" + Data.str(speak, "speakId") + ".pdf", request -> {
                synchronized (data) {
                    return pdf(speak.getAsJsonArray("pages"));
                }
            });
            for (JsonElement sign : speak.getAsJsonArray("signs")) {
                signRoute(backend, speak, sign.getAsJsonObject());
            }
        }

        // A sign handed in on a speech: the pages file (field signAtta) with the user's strokes.
        backend.route(WORKFLOW + "speak_uploadSignAtta.do", request -> {
            java.util.Map<String, byte[]> parts = AppsApi.multipart(request.body);
            JsonObject pages = null;
            for (java.util.Map.Entry<String, byte[]> part : parts.entrySet()) {
                if (part.getKey().startsWith("signAtta\"")) {
                    pages = JsonParser.parseString(new String(part.getValue(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
            }
            String speakId = parts.containsKey("speakId") ? new String(parts.get("speakId"), StandardCharsets.UTF_8) : "";
            String attaId = parts.containsKey("attaId") ? new String(parts.get("attaId"), StandardCharsets.UTF_8) : "";
            String userId = parts.containsKey("userId") ? new String(parts.get("userId"), StandardCharsets.UTF_8) : "";
            synchronized (data) {
                JsonObject speak = data.find("speaks", "speakId", speakId);
                if (speak == null || pages == null || userId.isEmpty() || !attaId.equals(Data.str(speak, "attaId"))) {
                    return "fail";
                }
                JsonObject sign = new JsonObject();
                sign.addProperty("signId", data.newId("g-"));
                sign.addProperty("userId", userId);
                sign.add("pages", pages.getAsJsonArray("pages"));
                speak.getAsJsonArray("signs").add(sign);
                signRoute(backend, speak, sign);
            }
            return "success";
        });

        // Returns a sign: it is taken off its speech. signAttaPath is the address of the sign's file.
        backend.route("oa/speakPermission_deleteSpeakSignApp.do", request -> {
            String path = request.param("signAttaPath");
            String signId = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
            synchronized (data) {
                for (JsonElement element : data.list("speaks")) {
                    JsonArray signs = element.getAsJsonObject().getAsJsonArray("signs");
                    for (int i = 0; i < signs.size(); i++) {
                        if (signId.equals(Data.str(signs.get(i).getAsJsonObject(), "signId"))) {
                            signs.remove(i);
                            return "success";
                        }
                    }
                }
            }
            return "fail";
        });

        backend.route(WORKFLOW + "table_saveElementAndSendNextForMobile.do", send);
        backend.route(WORKFLOW + "table_endForMobile.do", send);
    }

    static JsonObject detail(Backend backend, JsonObject doc, String userId) {
        JsonObject reply = new JsonObject();
        JsonObject paper = new JsonObject();
        paper.add("pages", new JsonArray());
        boolean own = userId.equals(Data.str(doc, "handler"));
        reply.add("truepaper", own && doc.has("draft") ? doc.get("draft") : paper);
        reply.addProperty("processUrl", backend.baseUrl() + WORKFLOW + "process.html?instanceId=" + Data.str(doc, "instanceId"));
        reply.addProperty("needFj", "0");
        reply.addProperty("pdfurl", doc.getAsJsonArray("pages").size() == 0 ? ""
                : backend.baseUrl() + WORKFLOW + "pdf/" + Data.str(doc, "processId") + ".pdf");
        reply.add("trueform", doc.has("form") ? doc.getAsJsonArray("form") : new JsonArray());
        if (doc.has("formPage")) {
            reply.addProperty("isFlexibleForm", "1");
            reply.addProperty("formPage", doc.get("formPage").toString());
            reply.add("trueformdata", doc.getAsJsonArray("formdata"));
        }
        if (!Data.str(doc, "resultDoc").isEmpty()) {
            reply.addProperty("bljgPDFUrl", backend.baseUrl() + WORKFLOW + "pdf/" + Data.str(doc, "resultDoc") + ".pdf");
        }
        boolean open = !Data.flag(doc, "finished") && !Data.flag(doc, "voided");
        reply.addProperty("candeal", open && own ? "1" : "0");
        reply.addProperty("invalidLimit", open && userId.equals(Data.str(doc, "creator")) ? "1" : "0");
        reply.add("personalComment", null);
        JsonArray nodes = new JsonArray();
        for (JsonObject node : nextOf(backend.data, doc)) {
            JsonObject row = new JsonObject();
            for (String field : new String[] {"nodeId", "nodeName", "formId", "routeType", "isHaveGdPerson"}) {
                row.addProperty(field, Data.str(node, field));
            }
            StringBuilder persons = new StringBuilder();
            for (JsonElement person : node.has("handlers") ? node.getAsJsonArray("handlers") : new JsonArray()) {
                persons.append(person.getAsString()).append(';');
            }
            row.addProperty("m_userIds", persons.toString());
            nodes.add(row);
        }
        reply.add("nodeInfoList", nodes);
        JsonObject follow = new JsonObject();
        follow.addProperty("cmd", followers(doc).contains(new JsonPrimitive(userId)) ? "3" : "1");
        reply.add("commonStatus", follow);
        reply.add("childList", new JsonArray());
        return reply;
    }

    /** The file of a sign: its pages and the address of the speech's PDF. */
    static void signRoute(final Backend backend, final JsonObject speak, final JsonObject sign) {
        backend.route(WORKFLOW + "speak/sign/" + Data.str(sign, "signId") + ".json", request -> {
            synchronized (backend.data) {
                JsonObject file = new JsonObject();
                file.add("pages", sign.getAsJsonArray("pages"));
                file.addProperty("pdfurl", backend.baseUrl() + WORKFLOW + "speak/" + Data.str(speak, "speakId") + ".pdf");
                return file.toString();
            }
        });
    }

    static JsonArray followers(JsonObject doc) {
        if (!doc.has("followers")) {
            doc.add("followers", new JsonArray());
        }
        return doc.getAsJsonArray("followers");
    }

    static JsonObject node(Data data, String workflowId, String nodeId) {
        JsonObject flow = data.find("workflows", "workflowId", workflowId);
        for (JsonElement element : flow == null ? new JsonArray() : flow.getAsJsonArray("nodes")) {
            if (nodeId.equals(Data.str(element.getAsJsonObject(), "nodeId"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static List<JsonObject> nextOf(Data data, JsonObject doc) {
        List<JsonObject> next = new ArrayList<JsonObject>();
        JsonObject here = node(data, Data.str(doc, "workflowId"), Data.str(doc, "nodeId"));
        for (JsonElement id : here == null ? new JsonArray() : here.getAsJsonArray("next")) {
            next.add(node(data, Data.str(doc, "workflowId"), id.getAsString()));
        }
        return next;
    }

    /** The JSON of an uploadData body: a 4-byte big-endian length, then that many bytes of URL-encoded JSON. */
    static JsonObject uploaded(byte[] body) throws Exception {
        int length = ByteBuffer.wrap(body, 0, 4).getInt();
        String json = URLDecoder.decode(new String(body, 4, length, StandardCharsets.UTF_8), "UTF-8");
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** A PDF with one page per [width, height] in points, each with a blue band across its top. */
    static byte[] pdf(JsonArray pages) {
        List<String> objects = new ArrayList<String>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null);
        for (int i = 0; i < pages.size(); i++) {
            int w = pages.get(i).getAsJsonArray().get(0).getAsInt();
            int h = pages.get(i).getAsJsonArray().get(1).getAsInt();
            String content = "0 0 1 rg 0 " + (h - h / 10) + " " + w + " " + (h / 10) + " re f";
            int page = objects.size() + 1;
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents "
                    + (page + 1) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
            kids.append(page).append(" 0 R ");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }
}
