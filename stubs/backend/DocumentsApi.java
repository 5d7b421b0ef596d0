/*
 * Part of the backend stand-in written for this project: workflow documents for the document
 * pad. A document's detail, its PDF (written from the document's page sizes), the next steps of
 * its workflow, sending it on (with the values of its form fields), and the personal comment list. Speeches to sign: their PDF, the
 * signs handed in on them (pages of strokes), the return of a sign and its forwarding to people or
 * groups. A start item's workflow (by itemId) starts a new document at its first step; a step may start a
 * child workflow, whose document is sent on through the child routes.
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
                JsonObject reply = detail(backend, doc, Data.str(ask, "userId"));
                sharing(backend, doc, ask, reply);
                return reply.toString();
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
                opinion.add("attachs", sent.has("attachs") ? sent.get("attachs") : new JsonArray());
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
        registerTaskActions(backend, send);
        registerFilesAndCopies(backend);
        registerEligibleNodes(backend);
        registerSharing(backend);
        registerFirstForms(backend);
        registerSpeakForwards(backend);
        registerChildFlows(backend, send);
    }

    /** The child workflows the current step of a document can start (its node's "children" whose workflow exists). */
    private static JsonArray childList(Data data, JsonObject doc) {
        JsonArray list = new JsonArray();
        JsonObject here = node(data, Data.str(doc, "workflowId"), Data.str(doc, "nodeId"));
        for (JsonElement child : here != null && here.has("children") ? here.getAsJsonArray("children") : new JsonArray()) {
            if (data.find("workflows", "workflowId", Data.str(child.getAsJsonObject(), "wfc_cid")) != null) {
                list.add(child);
            }
        }
        return list;
    }

    /**
     * Child workflows: the handler of a step that offers a child workflow starts it; the parent keeps the
     * handler's marks and its list of children, and the new child document, held by the handler at the child's
     * first step, comes back as its detail plus its flowInfo (extend "1"). A child document is sent on, or
     * ended, through the child routes, which take only a child document named by its flowInfo.
     */
    private static void registerChildFlows(final Backend backend, final Backend.Route send) {
        final Data data = backend.data;
        backend.route(WORKFLOW + "table_getChildFirstOfMoblie.do", request -> {
            JsonObject sent = uploaded(request.body);
            JsonObject other = sent.getAsJsonObject("other");
            String userId = Data.str(other, "userId");
            synchronized (data) {
                JsonObject parent = data.find("documents", "processId", Data.str(other, "processId"));
                if (parent == null || !userId.equals(Data.str(parent, "handler"))
                        || !Data.str(parent, "nodeId").equals(Data.str(other, "nodeId"))
                        || !Data.str(parent, "instanceId").equals(Data.str(other, "finstanceId"))) {
                    throw new Backend.HttpError(403, "not the handler of the step");
                }
                JsonObject flow = null;
                for (JsonElement child : childList(data, parent)) {
                    if (Data.str(child.getAsJsonObject(), "wfc_cid").equals(Data.str(other, "workflowId"))) {
                        flow = data.find("workflows", "workflowId", Data.str(other, "workflowId"));
                    }
                }
                if (flow == null) {
                    throw new Backend.HttpError(404, "no such child workflow");
                }
                JsonObject first = flow.getAsJsonArray("nodes").get(0).getAsJsonObject();
                JsonObject doc = new JsonObject();
                doc.addProperty("processId", data.newId("p-"));
                doc.addProperty("instanceId", data.newId("i-"));
                doc.addProperty("workflowId", Data.str(flow, "workflowId"));
                doc.addProperty("nodeId", Data.str(first, "nodeId"));
                doc.addProperty("formId", Data.str(first, "formId"));
                doc.addProperty("itemId", Data.str(flow, "itemId"));
                doc.addProperty("title", Data.str(parent, "title"));
                doc.addProperty("handler", userId);
                doc.addProperty("creator", userId);
                doc.addProperty("parentProcessId", Data.str(parent, "processId"));
                doc.add("pages", flow.getAsJsonArray("pages").deepCopy());
                doc.add("opinions", new JsonArray());
                data.list("documents").add(doc);
                final String processId = Data.str(doc, "processId");
                backend.route(WORKFLOW + "pdf/" + processId + ".pdf", pdf -> {
                    synchronized (data) {
                        return pdf(data.find("documents", "processId", processId).getAsJsonArray("pages"));
                    }
                });
                JsonObject opinion = new JsonObject();
                opinion.addProperty("userId", userId);
                opinion.addProperty("nodeId", Data.str(parent, "nodeId"));
                opinion.add("truepaper", sent.has("truepaper") ? sent.get("truepaper") : new JsonObject());
                parent.getAsJsonArray("opinions").add(opinion);
                if (!parent.has("children")) {
                    parent.add("children", new JsonArray());
                }
                parent.getAsJsonArray("children").add(processId);
                JsonObject reply = detail(backend, doc, userId);
                JsonObject flowInfo = new JsonObject();
                for (String field : new String[] {"processId", "workflowId", "nodeId", "formId", "itemId", "instanceId"}) {
                    flowInfo.addProperty(field, Data.str(doc, field));
                }
                flowInfo.addProperty("isMaster", "0");
                flowInfo.addProperty("extend", "1");
                reply.add("flowInfo", flowInfo);
                return reply.toString();
            }
        });

        Backend.Route child = request -> {
            JsonObject other = uploaded(request.body).getAsJsonObject("other");
            synchronized (data) {
                JsonObject doc = data.find("documents", "processId", Data.str(other, "processId"));
                JsonObject flowInfo = other.has("flowInfo") && other.get("flowInfo").isJsonObject()
                        ? other.getAsJsonObject("flowInfo") : new JsonObject();
                if (doc == null || Data.str(doc, "parentProcessId").isEmpty() || !"1".equals(Data.str(other, "extend"))
                        || !Data.str(doc, "processId").equals(Data.str(flowInfo, "processId"))) {
                    return "fail";
                }
            }
            return send.handle(request);
        };
        backend.route(WORKFLOW + "table_saveForChildMoblie.do", child);
        backend.route(WORKFLOW + "table_endForChildMobile.do", child);
    }

    /**
     * A sign forwarded to people (userIds) or groups (groupIds, each member but the sender): the
     * speech keeps who sent which pages of strokes to whom.
     */
    private static void registerSpeakForwards(final Backend backend) {
        final Data data = backend.data;
        backend.route("oa/speakPermission_addSpeakSign.do", request -> {
            String from = request.param("userId");
            JsonArray pages = JsonParser.parseString(request.param("signAttaJson")).getAsJsonObject().getAsJsonArray("pages");
            synchronized (data) {
                JsonObject speak = data.find("speaks", "speakId", request.param("speakId"));
                if (speak == null || pages == null || data.find("accounts", "uid", from) == null
                        || !request.param("attaId").equals(Data.str(speak, "attaId"))) {
                    return "fail";
                }
                JsonArray to = new JsonArray();
                for (String id : request.param("userIds").split(",")) {
                    if (data.find("accounts", "uid", id) != null && !to.contains(new JsonPrimitive(id))) {
                        to.add(id);
                    }
                }
                for (String id : request.param("groupIds").split(",")) {
                    JsonObject group = data.find("groups", "id", id);
                    for (JsonElement member : group == null ? new JsonArray() : group.getAsJsonArray("members")) {
                        if (!from.equals(member.getAsString()) && !to.contains(member)) {
                            to.add(member);
                        }
                    }
                }
                if (to.size() == 0) {
                    return "fail";
                }
                JsonObject forward = new JsonObject();
                forward.addProperty("from", from);
                forward.add("to", to);
                forward.add("pages", pages);
                if (!speak.has("forwards")) {
                    speak.add("forwards", new JsonArray());
                }
                speak.getAsJsonArray("forwards").add(forward);
            }
            return "success";
        });
    }

    /**
     * A new document of the workflow of a start item (itemId): its first step, held by the user who
     * starts it, with the workflow's blank pages. The reply is the document's detail plus its flowInfo.
     */
    private static void registerFirstForms(final Backend backend) {
        final Data data = backend.data;
        backend.route(WORKFLOW + "table_getFirstOfMoblie.do", request -> {
            String userId = request.param("userId");
            synchronized (data) {
                JsonObject flow = data.find("workflows", "itemId", request.param("itemId"));
                if (flow == null || data.find("accounts", "uid", userId) == null) {
                    throw new Backend.HttpError(404, "no such item or user");
                }
                JsonObject first = flow.getAsJsonArray("nodes").get(0).getAsJsonObject();
                JsonObject doc = new JsonObject();
                doc.addProperty("processId", data.newId("p-"));
                doc.addProperty("instanceId", data.newId("i-"));
                doc.addProperty("workflowId", Data.str(flow, "workflowId"));
                doc.addProperty("nodeId", Data.str(first, "nodeId"));
                doc.addProperty("formId", Data.str(first, "formId"));
                doc.addProperty("itemId", Data.str(flow, "itemId"));
                doc.addProperty("title", Data.str(flow, "name"));
                doc.addProperty("handler", userId);
                doc.addProperty("creator", userId);
                doc.add("pages", flow.getAsJsonArray("pages").deepCopy());
                doc.add("opinions", new JsonArray());
                data.list("documents").add(doc);
                final String processId = Data.str(doc, "processId");
                backend.route(WORKFLOW + "pdf/" + processId + ".pdf", pdf -> {
                    synchronized (data) {
                        return pdf(data.find("documents", "processId", processId).getAsJsonArray("pages"));
                    }
                });
                JsonObject reply = detail(backend, doc, userId);
                JsonObject flowInfo = new JsonObject();
                for (String field : new String[] {"processId", "workflowId", "nodeId", "formId", "itemId", "instanceId"}) {
                    flowInfo.addProperty(field, Data.str(doc, field));
                }
                flowInfo.addProperty("isMaster", "1");
                reply.add("flowInfo", flowInfo);
                return reply.toString();
            }
        });
    }

    /**
     * Task actions of the pad: receiving a lower unit's report and turning it into a todo of an
     * item, the type of a received document (and sending it on), finishing a document early with
     * a reason, and sending a document back to the one who sent it.
     */
    private static void registerTaskActions(final Backend backend, final Backend.Route send) {
        final Data data = backend.data;

        // Receives (status "4": refuses) each report sent down to the user.
        backend.route(WORKFLOW + "table_receiveLowerByMobile.do", request -> {
            JsonArray asked = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonArray();
            synchronized (data) {
                for (JsonElement element : asked) {
                    JsonObject row = element.getAsJsonObject();
                    JsonObject doc = data.find("documents", "receiveId", Data.str(row, "id"));
                    JsonPrimitive user = new JsonPrimitive(Data.str(row, "userId"));
                    if (doc == null || !doc.has("lowerTo") || !doc.getAsJsonArray("lowerTo").contains(user)
                            || doc.getAsJsonArray("received").contains(user)) {
                        return "fail";
                    }
                    if ("4".equals(Data.str(row, "status"))) {
                        doc.getAsJsonArray("lowerTo").remove(user);
                    } else {
                        doc.getAsJsonArray("received").add(user);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", "yes");
            return reply.toString();
        });

        // A received report becomes the user's todo at the first step of the chosen item's workflow.
        backend.route(WORKFLOW + "table_innerPendingLowRecOfMobile.do", request -> {
            JsonObject ask = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (data) {
                JsonObject doc = data.find("documents", "receiveId", Data.str(ask, "id"));
                if (doc == null || !doc.has("received") || !doc.getAsJsonArray("received").contains(new JsonPrimitive(Data.str(ask, "userId")))
                        || !Data.str(doc, "handler").isEmpty()) {
                    return "noNode";
                }
                for (JsonElement element : doc.getAsJsonArray("items")) {
                    JsonObject item = element.getAsJsonObject();
                    JsonObject flow = data.find("workflows", "workflowId", Data.str(item, "workflowId"));
                    if (!Data.str(item, "id").equals(Data.str(ask, "itemId")) || flow == null) {
                        continue;
                    }
                    JsonObject first = flow.getAsJsonArray("nodes").get(0).getAsJsonObject();
                    doc.addProperty("itemId", Data.str(item, "id"));
                    doc.addProperty("workflowId", Data.str(flow, "workflowId"));
                    doc.addProperty("nodeId", Data.str(first, "nodeId"));
                    doc.addProperty("formId", Data.str(first, "formId"));
                    doc.addProperty("handler", Data.str(ask, "userId"));
                    JsonObject reply = new JsonObject();
                    reply.addProperty("result", "success");
                    for (String field : new String[] {"title", "processId", "instanceId", "itemId", "nodeId", "formId"}) {
                        reply.addProperty(field, Data.str(doc, field));
                    }
                    reply.addProperty("id", Data.str(doc, "processId"));
                    reply.addProperty("workFlowId", Data.str(doc, "workflowId"));
                    return reply.toString();
                }
                return "noNode";
            }
        });

        // Sets the type ("1".."4") of a received document; isSend "1" also sends it on.
        backend.route(WORKFLOW + "toRecDoc_changeType.do", request -> {
            synchronized (data) {
                JsonObject doc = data.find("documents", "receiveId", request.param("recId"));
                String type = String.valueOf(request.param("type"));
                if (doc == null || Data.flag(doc, "sent") || !type.matches("[1-4]")) {
                    return "fail";
                }
                doc.addProperty("recType", type);
                if ("1".equals(request.param("isSend"))) {
                    doc.addProperty("sent", true);
                }
                return "success";
            }
        });

        // The reason to finish a running document, from one allowed to finish it.
        backend.route(WORKFLOW + "table_updateOverEndReasonOfMoblie.do", request -> {
            JsonObject ask = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject doc = data.find("documents", "instanceId", Data.str(ask, "instanceId"));
                boolean done = doc != null && Data.str(doc, "workflowId").equals(Data.str(ask, "workFlowId"))
                        && !Data.flag(doc, "finished") && !Data.flag(doc, "voided") && doc.has("overLimit")
                        && doc.getAsJsonArray("overLimit").contains(new JsonPrimitive(Data.str(ask, "userId")));
                if (done) {
                    JsonObject reason = new JsonObject();
                    reason.addProperty("userId", Data.str(ask, "userId"));
                    reason.addProperty("reason", Data.str(ask, "overReason"));
                    doc.add("overReason", reason);
                }
                reply.addProperty("result", done ? "success" : "fail");
            }
            return reply.toString();
        });

        // The end upload after a finish reason ends the document; any other end is a send.
        backend.route(WORKFLOW + "table_endForMobile.do", request -> {
            JsonObject sent = uploaded(request.body);
            JsonObject other = sent.getAsJsonObject("other");
            synchronized (data) {
                JsonObject doc = data.find("documents", "processId", Data.str(other, "processId"));
                if (doc == null || !Data.str(other, "nextNodeId").isEmpty() || !doc.has("overReason")
                        || !Data.str(doc.getAsJsonObject("overReason"), "userId").equals(Data.str(other, "userId"))) {
                    return send.handle(request);
                }
                JsonObject opinion = new JsonObject();
                opinion.addProperty("userId", Data.str(other, "userId"));
                opinion.addProperty("nodeId", Data.str(doc, "nodeId"));
                opinion.add("truepaper", sent.has("truepaper") ? sent.get("truepaper") : new JsonObject());
                doc.getAsJsonArray("opinions").add(opinion);
                doc.add("finishReason", doc.remove("overReason"));
                doc.addProperty("finished", true);
                doc.addProperty("handler", "");
                return "success";
            }
        });

        // Sends the document back to the step and person it came from, with the reason.
        backend.route(WORKFLOW + "table_saveSendback.do", request -> {
            JsonObject ask = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (data) {
                JsonObject doc = data.find("documents", "processId", Data.str(ask, "processId"));
                if (doc == null || !Data.str(doc, "handler").equals(Data.str(ask, "userId"))
                        || !Data.str(doc, "nodeId").equals(Data.str(ask, "nodeId"))
                        || Data.str(doc, "lastSender").isEmpty() || Data.str(ask, "comment").trim().isEmpty()) {
                    return "fail";
                }
                JsonObject back = new JsonObject();
                back.addProperty("userId", Data.str(ask, "userId"));
                back.addProperty("nodeId", Data.str(doc, "nodeId"));
                back.addProperty("comment", Data.str(ask, "comment"));
                if (!doc.has("backs")) {
                    doc.add("backs", new JsonArray());
                }
                doc.getAsJsonArray("backs").add(back);
                doc.addProperty("handler", Data.str(doc, "lastSender"));
                doc.addProperty("nodeId", Data.str(doc, "lastSent"));
                doc.remove("lastSent");
                doc.remove("lastSender");
                doc.remove("draft");
                return "success";
            }
        });
    }

    /**
     * The detail of a received document (by its receiveId): its PDF as the only file; canSend "1"
     * while it has no type, "2" once typed, "0" once sent on.
     */
    static JsonObject received(Backend backend, String receiveId) throws Backend.HttpError {
        JsonObject doc = backend.data.find("documents", "receiveId", receiveId);
        if (doc == null) {
            throw new Backend.HttpError(404, "no such document");
        }
        JsonObject file = new JsonObject();
        file.addProperty("pdfPath", backend.baseUrl() + WORKFLOW + "pdf/" + Data.str(doc, "processId") + ".pdf");
        file.addProperty("name", Data.str(doc, "title"));
        JsonArray files = new JsonArray();
        files.add(file);
        JsonObject paper = new JsonObject();
        paper.add("pages", new JsonArray());
        JsonObject reply = new JsonObject();
        reply.addProperty("pdfurl", files.toString());
        reply.add("truepaper", paper);
        reply.addProperty("canSend", Data.flag(doc, "sent") ? "0" : Data.str(doc, "recType").isEmpty() ? "1" : "2");
        reply.addProperty("changeType", Data.str(doc, "recType"));
        return reply;
    }

    /** Whether the user has a part in the document: drafter, handler, reader or an earlier sender. */
    private static boolean involved(JsonObject doc, String userId) {
        if (userId.isEmpty()) {
            return false;
        }
        if (userId.equals(Data.str(doc, "handler")) || userId.equals(Data.str(doc, "creator"))
                || userId.equals(Data.str(doc, "lastSender"))
                || doc.has("readers") && doc.getAsJsonArray("readers").contains(new JsonPrimitive(userId))) {
            return true;
        }
        for (JsonElement opinion : doc.getAsJsonArray("opinions")) {
            if (userId.equals(Data.str(opinion.getAsJsonObject(), "userId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * What the detail offers for sharing and sending on: a document of several files lists them in
     * pdfurl; the common button is reissue (cmd 2) for the sender of the current step opening its
     * done task (mtype 1), follow for the handler and drafter, and nothing for others; an outgoing
     * document is sent out by its handler while running (isFw) or by its drafter once finished
     * (overListLimit).
     */
    private static void sharing(Backend backend, JsonObject doc, JsonObject ask, JsonObject reply) {
        String userId = Data.str(ask, "userId");
        boolean open = !Data.flag(doc, "finished") && !Data.flag(doc, "voided");
        JsonObject node = node(backend.data, Data.str(doc, "workflowId"), Data.str(doc, "nodeId"));
        if ("1".equals(Data.str(ask, "mtype")) && open && node != null && userId.equals(Data.str(doc, "lastSender"))) {
            JsonObject step = new JsonObject();
            step.addProperty("nextNodeid", Data.str(node, "nodeId"));
            step.addProperty("routeType", Data.str(node, "routeType"));
            JsonObject common = new JsonObject();
            common.addProperty("cmd", "2");
            common.add("data", step);
            reply.add("commonStatus", common);
        } else if (!userId.equals(Data.str(doc, "handler")) && !userId.equals(Data.str(doc, "creator"))) {
            reply.remove("commonStatus");
        }
        boolean outgoing = Data.flag(doc, "outgoing");
        reply.addProperty("isFw", outgoing && open && userId.equals(Data.str(doc, "handler")) ? "1" : "0");
        if (outgoing) {
            reply.addProperty("overListLimit", Data.flag(doc, "finished") && userId.equals(Data.str(doc, "creator")) ? "1" : "0");
        }
    }

    /** The files of a document of several files, sending on a step again, mail forwarding and sending out. */
    private static void registerSharing(final Backend backend) {
        final Data data = backend.data;
        // The current step of a running document goes also to the persons picked ([{id, name}]).
        backend.route(WORKFLOW + "tableExtend_doReissue.do", request -> {
            JsonArray picked;
            try {
                picked = JsonParser.parseString(request.param("userId")).getAsJsonArray();
            } catch (RuntimeException e) {
                return "fail";
            }
            synchronized (data) {
                JsonObject doc = data.find("documents", "processId", request.param("processId"));
                if (doc == null || Data.flag(doc, "finished") || Data.flag(doc, "voided")) {
                    return "fail";
                }
                if (!doc.has("reissuedTo")) {
                    doc.add("reissuedTo", new JsonArray());
                }
                JsonArray to = doc.getAsJsonArray("reissuedTo");
                int before = to.size();
                for (JsonElement person : picked) {
                    JsonPrimitive id = new JsonPrimitive(Data.str(person.getAsJsonObject(), "id"));
                    if (data.find("accounts", "uid", id.getAsString()) != null
                            && !id.getAsString().equals(Data.str(doc, "handler")) && !to.contains(id)) {
                        to.add(id);
                    }
                }
                return to.size() > before ? "success" : "fail";
            }
        });

        // Mails the document with the sender's marks to each person picked ("a;b;").
        backend.route(WORKFLOW + "table_getPdfPathForMailMobile.do", request -> {
            JsonObject sent = uploaded(request.body);
            JsonObject other = sent.getAsJsonObject("other");
            String from = Data.str(other, "userId");
            String[] ids = Data.str(other, "userIds").split(";");
            String[] names = Data.str(other, "userNames").split(";");
            synchronized (data) {
                JsonObject doc = data.find("documents", "processId", Data.str(other, "processId"));
                if (doc == null || !involved(doc, from)) {
                    return "fail";
                }
                int mailed = 0;
                for (int i = 0; i < ids.length; i++) {
                    if (data.find("accounts", "uid", ids[i]) == null) {
                        continue;
                    }
                    mailed++;
                    JsonObject mail = new JsonObject();
                    mail.addProperty("id", data.newId("M-"));
                    mail.addProperty("from", from);
                    mail.addProperty("to", ids[i]);
                    mail.addProperty("toName", i < names.length ? names[i] : "");
                    mail.addProperty("subject", Data.str(doc, "title"));
                    mail.addProperty("instanceId", Data.str(doc, "instanceId"));
                    mail.add("truepaper", sent.has("truepaper") ? sent.get("truepaper") : new JsonObject());
                    data.list("mails").add(mail);
                }
                return mailed > 0 ? "success" : "fail";
            }
        });

        // Sends an outgoing document out to the persons picked ("a;b" with names "x;y").
        backend.route(WORKFLOW + "table_sendDocForMobile.do", request -> {
            JsonObject ask = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            String userId = Data.str(ask, "userId");
            String[] ids = Data.str(ask, "userIds").split("[;,]");
            String[] names = Data.str(ask, "userNames").split("[;,]");
            synchronized (data) {
                JsonObject doc = data.find("documents", "instanceId", Data.str(ask, "instanceId"));
                boolean open = doc != null && !Data.flag(doc, "finished") && !Data.flag(doc, "voided");
                if (doc == null || !Data.flag(doc, "outgoing") || !(open && userId.equals(Data.str(doc, "handler"))
                        || Data.flag(doc, "finished") && userId.equals(Data.str(doc, "creator")))) {
                    return "fail";
                }
                if (!doc.has("recipients")) {
                    doc.add("recipients", new JsonArray());
                }
                int added = 0;
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].isEmpty() || data.find("accounts", "uid", ids[i]) == null) {
                        continue;
                    }
                    JsonObject recipient = new JsonObject();
                    recipient.addProperty("userId", ids[i]);
                    recipient.addProperty("userName", i < names.length ? names[i] : "");
                    recipient.addProperty("sender", userId);
                    recipient.addProperty("sms", Data.str(ask, "isSmsRemind"));
                    doc.getAsJsonArray("recipients").add(recipient);
                    added++;
                }
                return added > 0 ? "success" : "fail";
            }
        });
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
        reply.addProperty("overListLimit", open && doc.has("overLimit") && doc.getAsJsonArray("overLimit").contains(new JsonPrimitive(userId)) ? "1" : "0");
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
        reply.add("childList", childList(backend.data, doc));
        filesAndCopies(backend, doc, reply);
        return reply;
    }

    /**
     * The other files of a document (after its form page, offered as a list), the blank copy of its form page, its
     * attachment package (a zip is built from its entries, another file is its content) and the order of its signers.
     */
    private static void registerFilesAndCopies(final Backend backend) {
        final Data data = backend.data;
        for (JsonElement element : data.list("documents")) {
            final JsonObject doc = element.getAsJsonObject();
            final String id = Data.str(doc, "processId");
            JsonArray files = doc.has("files") ? doc.getAsJsonArray("files") : new JsonArray();
            for (int i = 0; i < files.size(); i++) {
                final JsonArray pages = files.get(i).getAsJsonObject().getAsJsonArray("pages");
                // Opened with a GET; fetched to be shared with a POST of {fileId, userId}.
                backend.route(WORKFLOW + "file/" + id + "/" + id + "_" + i + ".pdf", request -> {
                    synchronized (data) {
                        if ("POST".equals(request.method) && !involved(doc, Data.str(JsonParser.parseString(
                                new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject(), "userId"))) {
                            throw new Backend.HttpError(403, "not a party to the document");
                        }
                        return pdf(pages);
                    }
                });
            }
            if (doc.has("copyPages")) {
                backend.route(WORKFLOW + "copy/" + id + "_copy.pdf", request -> pdf(doc.getAsJsonArray("copyPages")));
            }
            for (JsonElement file : doc.has("attachments") ? doc.getAsJsonArray("attachments") : new JsonArray()) {
                final JsonObject attach = file.getAsJsonObject();
                backend.route(WORKFLOW + "att/" + id + "/" + attachName(attach), request -> {
                    if (!attach.has("entries")) {
                        return Data.str(attach, "content").getBytes(StandardCharsets.UTF_8);
                    }
                    JsonObject entries = attach.getAsJsonObject("entries");
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                        for (String name : entries.keySet()) {
                            zip.putNextEntry(new java.util.zip.ZipEntry(name));
                            zip.write(Data.str(entries, name).getBytes(StandardCharsets.UTF_8));
                            zip.closeEntry();
                        }
                    }
                    return out.toByteArray();
                });
            }
        }
    }

    /**
     * The next steps of a node whose route depends on the form ("byForm"): the detail leaves them out and the app
     * asks for them with the form as filled in; a step's "when" {field, below | atLeast} is checked on its value.
     */
    private static void registerEligibleNodes(final Backend backend) {
        backend.route(WORKFLOW + "table_getEligibleNode.do.do", request -> {
            JsonObject sent = uploaded(request.body);
            JsonObject other = sent.getAsJsonObject("other");
            JsonArray values = sent.has("trueformdata") && sent.get("trueformdata").isJsonArray()
                    ? sent.getAsJsonArray("trueformdata") : new JsonArray();
            JsonArray nodes = new JsonArray();
            synchronized (backend.data) {
                JsonObject doc = backend.data.find("documents", "processId", Data.str(other, "processId"));
                if (doc == null || !Data.str(doc, "handler").equals(Data.str(other, "userId"))) {
                    return "";
                }
                for (JsonObject node : nextOf(backend.data, doc)) {
                    JsonObject when = node.getAsJsonObject("when");
                    if (when != null) {
                        double value = Double.NaN;
                        for (JsonElement field : values) {
                            if (Data.str(when, "field").equals(Data.str(field.getAsJsonObject(), "id"))) {
                                value = Double.parseDouble("0" + Data.str(field.getAsJsonObject(), "value").trim());
                            }
                        }
                        if (when.has("below") && !(value < when.get("below").getAsDouble())
                                || when.has("atLeast") && !(value >= when.get("atLeast").getAsDouble())) {
                            continue;
                        }
                    }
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
            }
            JsonObject reply = new JsonObject();
            reply.add("nodeInfoList", nodes);
            reply.add("childList", new JsonArray());
            return reply.toString();
        });
    }

    private static String attachName(JsonObject attach) {
        String name = Data.str(attach, "filename");
        return Data.str(attach, "id") + name.substring(name.lastIndexOf('.'));
    }

    private static void filesAndCopies(Backend backend, JsonObject doc, JsonObject reply) {
        String base = backend.baseUrl() + WORKFLOW;
        String id = Data.str(doc, "processId");
        if (doc.has("files")) {
            JsonArray list = new JsonArray();
            if (doc.getAsJsonArray("pages").size() > 0) {
                JsonObject form = new JsonObject();
                form.addProperty("pdfPath", base + "pdf/" + id + ".pdf");
                form.addProperty("name", Data.str(doc, "title"));
                list.add(form);
                reply.addProperty("formPages", doc.getAsJsonArray("pages").size());
            }
            JsonArray files = doc.getAsJsonArray("files");
            for (int i = 0; i < files.size(); i++) {
                JsonObject file = new JsonObject();
                file.addProperty("pdfPath", base + "file/" + id + "/" + id + "_" + i + ".pdf");
                file.addProperty("name", Data.str(files.get(i).getAsJsonObject(), "name"));
                list.add(file);
            }
            reply.addProperty("pdfurl", list.toString());
        }
        if (doc.has("copyPages")) {
            reply.addProperty("copyPdfPath", base + "copy/" + id + "_copy.pdf");
        }
        if (doc.has("attachments")) {
            JsonArray list = new JsonArray();
            for (JsonElement element : doc.getAsJsonArray("attachments")) {
                JsonObject attach = element.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("id", Data.str(attach, "id"));
                row.addProperty("filename", Data.str(attach, "filename"));
                row.addProperty("filepath", base + "att/" + id + "/" + attachName(attach));
                row.addProperty("filetype", "0");
                list.add(row);
            }
            JsonObject attList = new JsonObject();
            attList.addProperty("attList", list.toString());
            reply.add("attList", attList);
        }
        JsonObject here = node(backend.data, Data.str(doc, "workflowId"), Data.str(doc, "nodeId"));
        if (here != null && Data.flag(here, "byForm")) {
            reply.remove("nodeInfoList");
        }
        if (doc.has("signers")) {
            JsonArray order = new JsonArray();
            JsonArray signers = doc.getAsJsonArray("signers");
            for (int i = 0; i < signers.size(); i++) {
                JsonObject account = backend.data.find("accounts", "uid", signers.get(i).getAsString());
                JsonObject signer = new JsonObject();
                signer.addProperty("userId", signers.get(i).getAsString());
                signer.addProperty("userName", account == null ? "" : Data.str(account, "urealname"));
                signer.addProperty("sort", i + 1);
                order.add(signer);
            }
            reply.addProperty("addUserSort", order.toString());
        }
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

    /**
     * The JSON of an uploadData body: a 4-byte big-endian length, then that many bytes of URL-encoded JSON, then
     * the bytes of each new (or already stored) attachment in the order of "attachs", filesize bytes each; they
     * are kept base64-encoded as the attachment's "content".
     */
    static JsonObject uploaded(byte[] body) throws Exception {
        int length = ByteBuffer.wrap(body, 0, 4).getInt();
        String json = URLDecoder.decode(new String(body, 4, length, StandardCharsets.UTF_8), "UTF-8");
        JsonObject sent = JsonParser.parseString(json).getAsJsonObject();
        int at = 4 + length;
        for (JsonElement element : sent.has("attachs") ? sent.getAsJsonArray("attachs") : new JsonArray()) {
            JsonObject attach = element.getAsJsonObject();
            if (!"true".equals(Data.str(attach, "newfile")) && Data.str(attach, "id").isEmpty()) {
                continue;
            }
            int size = Integer.parseInt(Data.str(attach, "filesize"));
            if (at + size > body.length) {
                throw new Backend.HttpError(400, "attachment cut short");
            }
            attach.addProperty("content", java.util.Base64.getEncoder().encodeToString(
                    java.util.Arrays.copyOfRange(body, at, at + size)));
            at += size;
        }
        return sent;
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
