/*
 * Part of the backend stand-in written for this project: the OA server (columns, the task centre,
 * circulation, notices, sticky notes, the personal address book, schedules and the file cabinet),
 * from the lists of oa.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OaApi {

    private static final int PAGE = 10;

    private OaApi() {
    }

    /** The request's fields: form or query parameters, and those of a JSON object body. */
    static JsonObject fields(Backend.Request request) {
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            fields.addProperty(param.getKey(), param.getValue());
        }
        String body = new String(request.body, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                fields.add(field.getKey(), field.getValue());
            }
        }
        return fields;
    }

    static int pageOf(JsonObject fields, String name) {
        String page = Data.str(fields, name);
        return page.isEmpty() ? 0 : Integer.parseInt(page);
    }

    static <T> List<T> page(List<T> rows, int page) {
        int from = Math.min(rows.size(), page * PAGE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    static void register(final Backend backend) {
        final Data data = backend.data;

        // Columns of the OA home and the task centre's drawer; addresses relative to the server.
        backend.route("oa/settings_firstColumn.do", request -> {
            synchronized (data) {
                JsonArray columns = new JsonArray();
                for (JsonElement element : data.list("oaColumns")) {
                    JsonObject column = element.getAsJsonObject().deepCopy();
                    column.addProperty("actionurl", backend.baseUrl() + Data.str(column, "actionurl"));
                    columns.add(column);
                }
                JsonArray tags = new JsonArray();
                for (JsonElement element : data.list("oaTags")) {
                    JsonObject tag = element.getAsJsonObject().deepCopy();
                    tag.addProperty("actionurl", backend.baseUrl() + Data.str(tag, "actionurl"));
                    tags.add(tag);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.add("columns", columns);
                reply.add("tags", tags);
                return reply;
            }
        });

        // A user's tasks of a list type (3 = favourites), of the item ids asked for, by title.
        backend.route("workflow/table_getTodoListOfMobile.do", request -> {
            JsonObject in = fields(request);
            String user = Data.str(in, "userId");
            int type = Integer.parseInt(Data.str(in, "type"));
            List<String> items = Data.str(in, "itemIds").isEmpty() ? null
                    : Arrays.asList(Data.str(in, "itemIds").split(","));
            String title = Data.str(in, "title");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            synchronized (data) {
                for (JsonElement element : data.list("oaTasks")) {
                    JsonObject task = element.getAsJsonObject();
                    boolean fav = isFavourite(data, user, Data.str(task, "instanceId"));
                    boolean listed = type == 3 ? fav : task.get("type").getAsInt() == type;
                    if (!user.equals(Data.str(task, "userId")) || !listed
                            || (items != null && !items.contains(Data.str(task, "itemId")))
                            || !Data.str(task, "title").contains(title)) {
                        continue;
                    }
                    JsonObject row = task.deepCopy();
                    row.remove("type");
                    row.remove("nextRead");
                    row.addProperty("isfavourite", fav ? "1" : "0");
                    rows.add(row);
                }
            }
            JsonArray reply = new JsonArray();
            for (JsonObject row : page(rows, pageOf(in, "column"))) {
                reply.add(row);
            }
            return reply;
        });

        // [{"<itemId>":count,...}]: the user's tasks of the type by item.
        backend.route("workflow/table_getItemsCountOfMoblie.do", request -> {
            Map<String, Integer> counts = countByItem(data, request.param("userId"),
                    Integer.parseInt(request.param("type")));
            JsonObject byItem = new JsonObject();
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                byItem.addProperty(count.getKey(), count.getValue());
            }
            JsonArray reply = new JsonArray();
            reply.add(byItem);
            return reply;
        });

        // [{type, count}] for each type of the comma list.
        backend.route("workflow/table_getTodoCountOfMobile.do", request -> {
            JsonArray reply = new JsonArray();
            for (String type : request.param("type").split(",")) {
                if (type.isEmpty()) {
                    continue;
                }
                int total = 0;
                for (int count : countByItem(data, request.param("userId"), Integer.parseInt(type)).values()) {
                    total += count;
                }
                JsonObject row = new JsonObject();
                row.addProperty("type", type);
                row.addProperty("count", String.valueOf(total));
                reply.add(row);
            }
            return reply;
        });

        // A handled task comes back to the user's todo list unless the next step has read it.
        backend.route("workflow/table_recycleTask.do", request -> {
            synchronized (data) {
                JsonObject task = task(data, request.param("userId"), request.param("instanceId"));
                if (task == null || task.get("type").getAsInt() != 1
                        || !request.param("stepIndex").equals(Data.str(task, "stepIndex"))
                        || Data.flag(task, "nextRead")) {
                    return "no";
                }
                task.addProperty("type", 0);
                task.remove("isBack");
                return "yes";
            }
        });

        backend.route("workflow/table_addFavouriteOfMobile.do", request -> {
            JsonObject in = fields(request);
            synchronized (data) {
                String user = Data.str(in, "userId");
                String instance = Data.str(in, "instanceId");
                if (task(data, user, instance) == null || isFavourite(data, user, instance)) {
                    return "0";
                }
                JsonObject fav = new JsonObject();
                fav.addProperty("userId", user);
                fav.addProperty("instanceId", instance);
                data.list("oaFavourites").add(fav);
                return "2";
            }
        });

        backend.route("workflow/table_deletefavouriteOfMobile.do", request -> {
            JsonObject in = fields(request);
            synchronized (data) {
                JsonArray favs = data.list("oaFavourites");
                for (int i = 0; i < favs.size(); i++) {
                    JsonObject fav = favs.get(i).getAsJsonObject();
                    if (Data.str(fav, "userId").equals(Data.str(in, "userId"))
                            && Data.str(fav, "instanceId").equals(Data.str(in, "instanceId"))) {
                        favs.remove(i);
                        return "1";
                    }
                }
                return "0";
            }
        });

        // Deletes the user's void tasks among the ids.
        backend.route("workflow/table_delectChecked.do", request -> {
            JsonObject in = fields(request);
            synchronized (data) {
                List<String> ids = Arrays.asList(Data.str(in, "ids").split(","));
                JsonArray tasks = data.list("oaTasks");
                int removed = 0;
                for (int i = tasks.size() - 1; i >= 0; i--) {
                    JsonObject task = tasks.get(i).getAsJsonObject();
                    if (ids.contains(Data.str(task, "instanceId")) && "0".equals(Data.str(task, "isInvalid"))
                            && Data.str(task, "userId").equals(Data.str(in, "userid"))) {
                        tasks.remove(i);
                        removed++;
                    }
                }
                return removed > 0 ? "success" : "fail";
            }
        });

        // Receivers of a circulated document.
        backend.route("workflow/business_getHandRoundShips4Mobile.do", request -> {
            JsonObject in = fields(request);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            synchronized (data) {
                for (JsonElement element : data.list("oaHandRounds")) {
                    JsonObject round = element.getAsJsonObject();
                    if (Data.str(round, "instanceId").equals(Data.str(in, "instanceId"))) {
                        rows.add(round.deepCopy());
                    }
                }
            }
            JsonArray reply = new JsonArray();
            for (JsonObject row : page(rows, pageOf(in, "column"))) {
                reply.add(row);
            }
            return reply;
        });

        // An unread circulation entry is taken back (isRead 3); a read one stays.
        backend.route("workflow/business_getBackHandRound.do", request -> {
            synchronized (data) {
                JsonObject round = data.find("oaHandRounds", "id", request.param("id"));
                if (round == null || round.get("isRead").getAsInt() != 0) {
                    return "fail";
                }
                round.addProperty("isRead", 3);
                return "success";
            }
        });

        Backend.Route notices = request -> {
            JsonObject in = fields(request);
            String user = Data.str(in, "userId");
            String keyword = Data.str(in, "keyword");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            synchronized (data) {
                for (JsonElement element : data.list("oaNotices")) {
                    JsonObject notice = element.getAsJsonObject();
                    if (!Data.str(notice, "title").contains(keyword) || notice.has("noticetype")) {
                        continue;
                    }
                    JsonObject row = new JsonObject();
                    for (String field : new String[]{"id", "title", "date", "author", "path"}) {
                        if (notice.has(field)) {
                            row.addProperty(field, Data.str(notice, field));
                        }
                    }
                    row.addProperty("isRead", noticeRead(data, user, Data.str(notice, "id")) ? 1 : 0);
                    rows.add(row);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject row : page(rows, pageOf(in, "pageNum"))) {
                list.add(row);
            }
            JsonObject wrap = new JsonObject();
            wrap.add("data", list);
            JsonArray reply = new JsonArray();
            reply.add(wrap);
            return reply;
        };
        backend.route("oa/manage/ns_getNoticeListForMobile.do", notices);
        backend.route("oa/manage/mobile_getNoticeList.do", notices);
        backend.route("oa/manage/mobile_queryNotice.do", notices);

        // Arrangement notices of a type, ten after the cursor (the id of the last one sent).
        backend.route("oa/manage/mobile_getNoticesList.do", request -> {
            JsonObject in = fields(request);
            String cursor = Data.str(in, "columnId");
            JsonArray list = new JsonArray();
            String next = cursor;
            synchronized (data) {
                boolean after = "0".equals(cursor) || cursor.isEmpty();
                for (JsonElement element : data.list("oaNotices")) {
                    JsonObject notice = element.getAsJsonObject();
                    if (!Data.str(in, "noticetype").equals(Data.str(notice, "noticetype"))) {
                        continue;
                    }
                    if (!after) {
                        after = Data.str(notice, "id").equals(cursor);
                        continue;
                    }
                    if (list.size() == PAGE) {
                        break;
                    }
                    JsonObject row = new JsonObject();
                    for (String field : new String[]{"id", "title", "date", "author"}) {
                        row.addProperty(field, Data.str(notice, field));
                    }
                    row.addProperty("isRead", noticeRead(data, Data.str(in, "userId"), Data.str(notice, "id")) ? 1 : 0);
                    list.add(row);
                    next = Data.str(notice, "id");
                }
            }
            JsonObject wrap = new JsonObject();
            wrap.addProperty("columnId", next);
            wrap.add("data", list);
            JsonArray reply = new JsonArray();
            reply.add(wrap);
            return reply;
        });

        // The notice's HTML, attachment links included; reading marks it read for the user.
        Backend.Route notice = request -> {
            JsonObject in = fields(request);
            synchronized (data) {
                JsonObject item = data.find("oaNotices", "id", Data.str(in, "artId"));
                if (item == null) {
                    throw new Backend.HttpError(404, "no notice");
                }
                if (!noticeRead(data, Data.str(in, "userId"), Data.str(item, "id"))) {
                    JsonObject read = new JsonObject();
                    read.addProperty("userId", Data.str(in, "userId"));
                    read.addProperty("id", Data.str(item, "id"));
                    data.list("oaNoticeReads").add(read);
                }
                StringBuilder html = new StringBuilder("<html><body><h3>").append(Data.str(item, "title"))
                        .append("</h3>").append(Data.str(item, "body"));
                int n = 0;
                for (JsonElement element : item.getAsJsonArray("files")) {
                    JsonObject file = element.getAsJsonObject();
                    String url = backend.baseUrl() + Data.str(file, "path");
                    html.append("<p>").append(Data.str(file, "name"))
                            .append(" <a class='showurlfileA' id='a").append(n++)
                            .append("' href=\"javascript:window.AOS.openFile('").append(url).append("','")
                            .append(Data.str(file, "name")).append("');\">\u6253\u5f00</a></p>");
                }
                return html.append("</body></html>").toString();
            }
        };
        backend.route("oa/manage/ns_getOneNoticetoRead.do", notice);
        backend.route("oa/manage/mobile_getOneNoticetoRead.do", notice);
        backend.route("oa/notice_file.do", request -> {
            synchronized (data) {
                JsonObject file = data.find("oaNoticeFiles", "id", request.param("id"));
                if (file == null) {
                    throw new Backend.HttpError(404, "no file");
                }
                return Data.str(file, "content").getBytes(StandardCharsets.UTF_8);
            }
        });

        // The user's sticky notes, each with the items it points to (addresses relative to the server).
        backend.route("oa/stickyNote_getStickyNoteList4Mobile.do", request -> {
            JsonArray notes = own(data, "oaStickyNotes", request.param("userId"));
            for (JsonElement note : notes) {
                for (JsonElement detail : note.getAsJsonObject().getAsJsonArray("detailArr")) {
                    JsonObject item = detail.getAsJsonObject();
                    if (item.has("actionUrl")) {
                        item.addProperty("actionUrl", backend.baseUrl() + Data.str(item, "actionUrl"));
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("dataArr", notes);
            return reply;
        });

        // The user's personal address book.
        backend.route("oa/employeeJson_searchForPersonal.do",
                request -> own(data, "oaPersonalContacts", request.param("userId")));

        // An attachment to sign: stored, then converted to PDF; the conversion is ready at the
        // second check.
        backend.route("mail/mail_uploadAttachmentForMobile.do", request -> {
            String body = new String(request.body, StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
            JsonObject reply = new JsonObject();
            if (!name.find()) {
                reply.addProperty("success", "false");
                return reply;
            }
            synchronized (data) {
                JsonObject conversion = new JsonObject();
                conversion.addProperty("tmpFileName", data.newId("tmp"));
                conversion.addProperty("name", new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                conversion.addProperty("checks", 0);
                data.list("oaConversions").add(conversion);
                reply.addProperty("success", "true");
                reply.addProperty("tmpFileName", Data.str(conversion, "tmpFileName"));
            }
            return reply;
        });

        backend.route("mail/mail_convertOfficeToPdf.do", request -> {
            synchronized (data) {
                JsonObject conversion = new JsonObject();
                conversion.addProperty("tmpFileName", data.newId("tmp"));
                conversion.addProperty("name", request.param("url"));
                conversion.addProperty("checks", 0);
                data.list("oaConversions").add(conversion);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", "true");
                reply.addProperty("tmpFileName", Data.str(conversion, "tmpFileName"));
                return reply;
            }
        });

        backend.route("mail/mail_checkOfficeToPdf.do", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject conversion = data.find("oaConversions", "tmpFileName", request.param("tmpFileName"));
                if (conversion == null) {
                    reply.addProperty("success", "false");
                    return reply;
                }
                int checks = conversion.get("checks").getAsInt() + 1;
                conversion.addProperty("checks", checks);
                reply.addProperty("success", checks >= 2 ? "true" : "false");
                if (checks >= 2) {
                    reply.addProperty("data", Data.str(conversion, "tmpFileName") + ".pdf");
                }
            }
            return reply;
        });

        // Attachments of a form: length-prefixed instance id, length-prefixed JSON [{id, len, type}],
        // then each file's bytes in that order.
        backend.route("workflow/attachment_uploadFile4M.do", request -> {
            java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(request.body);
            byte[] instance = new byte[in.getInt()];
            in.get(instance);
            byte[] list = new byte[in.getInt()];
            in.get(list);
            JsonArray medias = JsonParser.parseString(new String(list, StandardCharsets.UTF_8)).getAsJsonArray();
            JsonArray ids = new JsonArray();
            synchronized (data) {
                for (JsonElement element : medias) {
                    JsonObject media = element.getAsJsonObject();
                    byte[] bytes = new byte[media.get("len").getAsInt()];
                    in.get(bytes);
                    JsonObject stored = new JsonObject();
                    stored.addProperty("instanceId", new String(instance, StandardCharsets.UTF_8));
                    stored.addProperty("id", Data.str(media, "id"));
                    stored.addProperty("type", Data.str(media, "type"));
                    stored.addProperty("content", java.util.Base64.getEncoder().encodeToString(bytes));
                    data.list("oaAttachments").add(stored);
                    ids.add(Data.str(media, "id"));
                }
            }
            if (in.hasRemaining()) {
                throw new Backend.HttpError(400, "bytes beyond the listed files");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", "true");
            reply.add("ids", ids);
            return reply;
        });

        registerSchedule(backend);
        registerFiles(backend);
        registerReceived(backend);
    }

    /** A received document and its files (body, attachments ...), each a PDF of the given pages. */
    private static void registerReceived(final Backend backend) {
        final Data data = backend.data;
        backend.route("workflow/toRecDoc_getAllTrueJson.do", request -> {
            synchronized (data) {
                JsonObject received = data.find("oaReceived", "receiveId", request.param("recId"));
                if (received == null) {
                    return DocumentsApi.received(backend, request.param("recId"));
                }
                JsonArray files = new JsonArray();
                JsonArray seeded = received.getAsJsonArray("files");
                for (int i = 0; i < seeded.size(); i++) {
                    JsonObject file = new JsonObject();
                    file.addProperty("pdfPath", backend.baseUrl() + receivedFile(received, i));
                    file.addProperty("name", Data.str(seeded.get(i).getAsJsonObject(), "name"));
                    file.addProperty("docGuid", Data.str(seeded.get(i).getAsJsonObject(), "docGuid"));
                    files.add(file);
                }
                JsonObject paper = new JsonObject();
                paper.add("pages", new JsonArray());
                JsonObject reply = new JsonObject();
                reply.addProperty("pdfurl", files.toString());
                reply.add("truepaper", paper);
                reply.addProperty("canSend", "0");
                return reply;
            }
        });
        for (JsonElement element : data.list("oaReceived")) {
            final JsonObject received = element.getAsJsonObject();
            for (int i = 0; i < received.getAsJsonArray("files").size(); i++) {
                final int index = i;
                backend.route(receivedFile(received, i), request -> {
                    synchronized (data) {
                        return DocumentsApi.pdf(received.getAsJsonArray("files").get(index).getAsJsonObject()
                                .getAsJsonArray("pages"));
                    }
                });
            }
        }
    }

    private static String receivedFile(JsonObject received, int index) {
        return "workflow/recv/" + Data.str(received, "receiveId") + "-" + index + ".pdf";
    }

    private static void registerSchedule(final Backend backend) {
        final Data data = backend.data;

        backend.route("oa/day_getLeaderList.do", request -> {
            JsonArray leaders = new JsonArray();
            synchronized (data) {
                for (JsonElement element : data.list("oaLeaders")) {
                    JsonObject leader = element.getAsJsonObject();
                    if (Data.str(leader, "userId").equals(request.param("userid"))) {
                        JsonObject row = leader.deepCopy();
                        row.remove("userId");
                        leaders.add(row);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", "true");
            reply.add("data", leaders);
            return reply;
        });

        // Last, this and next week (Monday first) around the day asked for, that day, and the
        // days of its month that hold a schedule.
        backend.route("oa/remind_getJScheduleData.do", request -> {
            JsonObject in = fields(request);
            String user = Data.str(in, "userId");
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(Data.str(in, "time"));
            Calendar monday = Calendar.getInstance(Locale.CHINA);
            monday.setTime(day);
            monday.setFirstDayOfWeek(Calendar.MONDAY);
            monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            String[] names = {"lastWeekSchedule", "thisWeekSchedule", "nextWeekSchedule"};
            JsonObject reply = new JsonObject();
            for (int week = 0; week < 3; week++) {
                Calendar from = (Calendar) monday.clone();
                from.add(Calendar.DAY_OF_MONTH, (week - 1) * 7);
                Calendar to = (Calendar) from.clone();
                to.add(Calendar.DAY_OF_MONTH, 7);
                reply.add(names[week], schedules(data, user, dayOf(from.getTime()), dayOf(to.getTime())));
            }
            String today = Data.str(in, "time");
            reply.add("todaySchedule", schedules(data, user, today, dayAfter(today)));
            reply.add("mothRemind", days(data, user, today.substring(0, 7)));
            return reply;
        });

        backend.route("oa/remind_getScheduleByMonth.do", request -> {
            JsonObject in = fields(request);
            return days(data, Data.str(in, "userId"), Data.str(in, "time").substring(0, 7));
        });

        backend.route("oa/remind_getScheduleByDay.do", request -> {
            JsonObject in = fields(request);
            String day = Data.str(in, "time").substring(0, 10);
            return schedules(data, Data.str(in, "userId"), day, dayAfter(day));
        });

        // A new schedule of the user, or a change to one of theirs (by scheduleId).
        backend.route("oa/remind_addJSchedule.do", request -> {
            JsonObject in = fields(request);
            synchronized (data) {
                JsonObject item;
                if (Data.str(in, "scheduleId").isEmpty()) {
                    item = new JsonObject();
                    item.addProperty("scheduleId", data.newId("S-"));
                    item.addProperty("userId", Data.str(in, "userId"));
                    item.addProperty("status", 0);
                    data.list("oaSchedules").add(item);
                } else {
                    item = data.find("oaSchedules", "scheduleId", Data.str(in, "scheduleId"));
                    if (item == null || !Data.str(item, "userId").equals(Data.str(in, "userId"))) {
                        return "fail";
                    }
                }
                for (String field : new String[]{"content", "remark"}) {
                    item.addProperty(field, Data.str(in, field));
                }
                for (String field : new String[]{"time", "remindTime"}) {
                    String time = Data.str(in, field);
                    item.addProperty(field, time.length() == 16 ? time + ":00" : time);
                }
                item.addProperty("level", in.get("level").getAsInt());
                item.addProperty("recycletype", in.get("recycletype").getAsInt() == 0 ? "" : Data.str(in, "recycletype"));
                JsonObject reply = new JsonObject();
                reply.addProperty("success", "true");
                reply.addProperty("scheduleId", Data.str(item, "scheduleId"));
                return reply;
            }
        });

        backend.route("oa/remind_deleteSchedule.do", request -> {
            JsonObject in = fields(request);
            synchronized (data) {
                JsonArray list = data.list("oaSchedules");
                for (int i = 0; i < list.size(); i++) {
                    JsonObject item = list.get(i).getAsJsonObject();
                    if (Data.str(item, "scheduleId").equals(Data.str(in, "scheduleId"))
                            && Data.str(item, "userId").equals(Data.str(in, "userId"))) {
                        list.remove(i);
                        return "success";
                    }
                }
                return "fail";
            }
        });

        backend.route("oa/remind_querySchedule.do", request -> {
            JsonObject in = fields(request);
            JsonArray reply = new JsonArray();
            for (JsonElement row : schedules(data, Data.str(in, "userId"), "", "9999")) {
                if (Data.str(row.getAsJsonObject(), "content").contains(Data.str(in, "keyword"))) {
                    JsonObject item = row.getAsJsonObject();
                    if (Data.str(item, "recycletype").isEmpty()) {
                        item.addProperty("recycletype", 0);
                    }
                    reply.add(item);
                }
            }
            return reply;
        });
    }

    private static void registerFiles(final Backend backend) {
        final Data data = backend.data;

        // Files shared with the user.
        backend.route("oa/fileForJson_getShareFileNumber.do", request -> {
            JsonObject in = fields(request);
            int shared = 0;
            synchronized (data) {
                for (JsonElement element : data.list("oaFiles")) {
                    if (Arrays.asList(Data.str(element.getAsJsonObject(), "shared").split(","))
                            .contains(Data.str(in, "userId"))) {
                        shared++;
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("remindNum", shared);
            return reply;
        });

        // Sub-folders and files of a folder ("-1" = the category's top) that the user may see.
        backend.route("oa/fileForJson_getFileFolder.do", request -> {
            JsonObject in = fields(request);
            String user = Data.str(in, "userId");
            String type = Data.str(in, "folderType");
            String folder = Data.str(in, "folderId");
            JsonArray folders = new JsonArray();
            JsonArray files = new JsonArray();
            synchronized (data) {
                for (JsonElement element : data.list("oaFolders")) {
                    JsonObject row = element.getAsJsonObject();
                    if (type.equals(Data.str(row, "folderType")) && folder.equals(Data.str(row, "parentId"))
                            && visible(row, user)) {
                        folders.add(row.deepCopy());
                    }
                }
                for (JsonElement element : data.list("oaFiles")) {
                    JsonObject row = element.getAsJsonObject();
                    if (type.equals(Data.str(row, "folderType")) && folder.equals(Data.str(row, "folderId"))
                            && visible(row, user)) {
                        files.add(fileRow(row));
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("folder", folders);
            reply.add("file", files);
            return reply;
        });

        backend.route("oa/fileForJson_getFileList.do", request -> {
            JsonObject in = fields(request);
            JsonArray reply = new JsonArray();
            synchronized (data) {
                for (JsonElement element : data.list("oaFiles")) {
                    JsonObject row = element.getAsJsonObject();
                    String scope = Data.str(in, "scope");
                    if (Data.str(row, "name").contains(Data.str(in, "keyword")) && visible(row, Data.str(in, "userId"))
                            && (scope.isEmpty() || "-1".equals(scope) || scope.equals(Data.str(row, "folderId")))) {
                        reply.add(fileRow(row));
                    }
                }
            }
            return reply;
        });

        // Body {"fileId","userId"}: the file's bytes.
        backend.route("oa/fileForJson_downLoad.do", request -> {
            JsonObject in = fields(request);
            synchronized (data) {
                JsonObject file = data.find("oaFiles", "id", Data.str(in, "fileId"));
                if (file == null || !visible(file, Data.str(in, "userId"))) {
                    throw new Backend.HttpError(404, "no file");
                }
                return Data.str(file, "content").getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    /** Copies of the rows of a list that belong to the user ("userId"), without that field. */
    private static JsonArray own(Data data, String list, String user) {
        JsonArray rows = new JsonArray();
        synchronized (data) {
            for (JsonElement element : data.list(list)) {
                JsonObject row = element.getAsJsonObject().deepCopy();
                if (Data.str(row, "userId").equals(user)) {
                    row.remove("userId");
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static boolean visible(JsonObject row, String user) {
        String owner = Data.str(row, "employeeGuid");
        return owner.isEmpty() || owner.equals(user);
    }

    private static JsonObject fileRow(JsonObject file) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"id", "name", "uploader", "uploadTime"}) {
            row.addProperty(field, Data.str(file, field));
        }
        row.addProperty("size", String.valueOf(Data.str(file, "content").getBytes(StandardCharsets.UTF_8).length));
        row.addProperty("path", "fileForJson_downLoad.do?fileId=" + Data.str(file, "id"));
        return row;
    }

    private static JsonObject task(Data data, String user, String instance) {
        for (JsonElement element : data.list("oaTasks")) {
            JsonObject task = element.getAsJsonObject();
            if (user.equals(Data.str(task, "userId")) && instance.equals(Data.str(task, "instanceId"))) {
                return task;
            }
        }
        return null;
    }

    private static boolean isFavourite(Data data, String user, String instance) {
        for (JsonElement element : data.list("oaFavourites")) {
            JsonObject fav = element.getAsJsonObject();
            if (user.equals(Data.str(fav, "userId")) && instance.equals(Data.str(fav, "instanceId"))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Integer> countByItem(Data data, String user, int type) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        synchronized (data) {
            for (JsonElement element : data.list("oaTasks")) {
                JsonObject task = element.getAsJsonObject();
                if (user.equals(Data.str(task, "userId")) && task.get("type").getAsInt() == type) {
                    String item = Data.str(task, "itemId");
                    counts.put(item, counts.containsKey(item) ? counts.get(item) + 1 : 1);
                }
            }
        }
        return counts;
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

    /** The user's schedules from the day "from" (inclusive) to "to" (exclusive), by time. */
    private static JsonArray schedules(Data data, String user, String from, String to) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        synchronized (data) {
            for (JsonElement element : data.list("oaSchedules")) {
                JsonObject item = element.getAsJsonObject();
                String time = Data.str(item, "time");
                if (user.equals(Data.str(item, "userId")) && time.compareTo(from) >= 0 && time.compareTo(to) < 0) {
                    JsonObject row = item.deepCopy();
                    row.remove("userId");
                    rows.add(row);
                }
            }
        }
        rows.sort((a, b) -> Data.str(a, "time").compareTo(Data.str(b, "time")));
        JsonArray reply = new JsonArray();
        for (JsonObject row : rows) {
            reply.add(row);
        }
        return reply;
    }

    /** [{day}] of the month "yyyy-MM" holding one of the user's schedules. */
    private static JsonArray days(Data data, String user, String month) {
        List<String> seen = new ArrayList<String>();
        JsonArray reply = new JsonArray();
        for (JsonElement row : schedules(data, user, month, month + "~")) {
            String day = Data.str(row.getAsJsonObject(), "time").substring(0, 10);
            if (!seen.contains(day)) {
                seen.add(day);
                JsonObject item = new JsonObject();
                item.addProperty("day", day);
                reply.add(item);
            }
        }
        return reply;
    }

    private static String dayOf(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static String dayAfter(String day) throws java.text.ParseException {
        Calendar next = Calendar.getInstance(Locale.CHINA);
        next.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day));
        next.add(Calendar.DAY_OF_MONTH, 1);
        return dayOf(next.getTime());
    }
}
