/*
 * Part of the backend stand-in written for this project: the address book of a version (vid),
 * that is its departments and people (contacts.json), the IM user list and the version stamp the
 * app compares with its copy.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ContactsApi {

    private static final String[] PERSON_TEXT = {"id", "userId", "uname", "name", "deptId", "job", "mail", "fax",
            "hometel", "officetel", "mobile1", "mobile2", "mobile3", "s_mobile1", "s_mobile2", "s_mobile3",
            "aletter", "jletter"};

    private ContactsApi() {
    }

    static void register(final Backend backend) {
        final Data data = backend.data;

        // The chat identities of a version; refused when the caller's account no longer holds.
        backend.route("api/userlist", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject account = data.find("accounts", "username", request.param("username"));
                int code = 0;
                if (account == null || !Data.str(account, "password").equals(request.param("password"))) {
                    code = 3;
                } else if (Data.flag(account, "imClosed") || Data.flag(account, "disabled")) {
                    code = 2;
                }
                reply.addProperty("success", code == 0);
                if (code != 0) {
                    reply.addProperty("code", code);
                    return reply;
                }
                JsonArray rows = new JsonArray();
                for (JsonObject person : people(data, request.param("vid"))) {
                    JsonObject owner = data.find("accounts", "uid", Data.str(person, "userId"));
                    JsonObject row = new JsonObject();
                    row.addProperty("uid", Data.str(person, "userId"));
                    row.addProperty("urealname", Data.str(person, "name"));
                    row.addProperty("uname", Data.str(person, "uname"));
                    row.addProperty("cid", request.param("cid"));
                    row.addProperty("csid", owner == null ? "1" : Data.str(owner, "csid"));
                    row.addProperty("icon", owner == null ? "" : Data.str(owner, "icon"));
                    row.addProperty("vid", Data.str(person, "vid"));
                    rows.add(row);
                }
                reply.add("data", rows);
                JsonObject version = version(data, Data.str(account, "cid"), request.param("vid"));
                if (version != null) {
                    reply.addProperty("version", version.get("vutimes").getAsInt());
                }
            }
            return reply;
        });

        // The address-book version of the user's organisation, with the user's levels.
        backend.route("api/versionslist", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject account = data.find("accounts", "uid", request.param("uid"));
                JsonObject version = account == null ? null
                        : version(data, Data.str(account, "cid"), Data.str(account, "vid"));
                reply.addProperty("success", version != null);
                if (version == null) {
                    return reply;
                }
                JsonObject row = new JsonObject();
                row.addProperty("vname", Data.str(version, "vname"));
                row.addProperty("vid", version.get("vid").getAsInt());
                row.addProperty("vutimes", version.get("vutimes").getAsInt());
                row.addProperty("cid", version.get("cid").getAsInt());
                row.addProperty("vtype", version.get("vtype").getAsInt());
                row.addProperty("sortkey", Data.str(version, "sortkey"));
                row.addProperty("mark", version.get("mark").getAsInt());
                row.addProperty("keyword", version.get("keyword").getAsInt());
                row.addProperty("level", account.get("level").getAsString());
                JsonObject view = data.find("viewLevels", "uid", Data.str(account, "uid"));
                row.addProperty("levels", Data.str(view != null ? view : account, "levels"));
                JsonArray rows = new JsonArray();
                rows.add(row);
                reply.add("data", rows);
            }
            return reply;
        });

        // A member's request to change his profile: text and photos, signed with the day's token.
        backend.route("shzxt/lzcx_saveUpdateUser.do", request -> {
            java.util.Map<String, String> fields = parts(request.body);
            String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
            java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
            StringBuilder token = new StringBuilder();
            for (byte b : md5.digest((day + "TOKEN_SALT_PLACEHOLDER").getBytes("UTF-8"))) {
                token.append(String.format("%02x", b));
            }
            if (!token.toString().equalsIgnoreCase(fields.get("token"))) {
                throw new Backend.HttpError(403, "bad token");
            }
            JsonObject change = new JsonObject();
            change.addProperty("wy_number", fields.containsKey("wy_number") ? fields.get("wy_number") : "");
            change.addProperty("content", fields.get("content"));
            change.addProperty("files", Integer.parseInt(fields.get("files")));
            synchronized (data) {
                data.list("infoChanges").add(change);
            }
            return "{\"success\":true}";
        });

        // Departments and people of a version.
        backend.route("api/emps", request -> {
            String vid = request.param("vid");
            JsonObject reply = new JsonObject();
            JsonArray depts = new JsonArray();
            JsonArray emps = new JsonArray();
            synchronized (data) {
                for (JsonElement element : data.list("departments")) {
                    JsonObject dept = element.getAsJsonObject();
                    if (!vid.equals(Data.str(dept, "vid"))) {
                        continue;
                    }
                    JsonObject row = new JsonObject();
                    for (String field : new String[]{"did", "dname", "dpid", "sm", "fax", "ph"}) {
                        row.addProperty(field, Data.str(dept, field));
                    }
                    row.addProperty("mindex", dept.get("mindex").getAsInt());
                    depts.add(row);
                }
                for (JsonObject person : people(data, vid)) {
                    JsonObject row = new JsonObject();
                    for (String field : PERSON_TEXT) {
                        row.addProperty(field, Data.str(person, field));
                    }
                    for (String field : new String[]{"userindex", "leader", "level"}) {
                        row.addProperty(field, person.has(field) ? person.get(field).getAsInt() : 0);
                    }
                    row.addProperty("r", person.has("r") ? person.get("r").toString() : "{}");
                    row.addProperty("rid", person.has("rid") ? Data.str(person, "rid") : "wy");
                    row.addProperty("s", person.has("s") ? Data.str(person, "s") : "1");
                    if (person.has("otherDeptIds")) {
                        JsonObject other = new JsonObject();
                        other.add("data", person.get("otherDeptIds"));
                        row.addProperty("otherDeptIds", other.toString());
                    }
                    emps.add(row);
                }
            }
            reply.add("depts", depts);
            reply.add("emps", emps);
            return reply;
        });
    }

    /** The parts of a multipart/form-data body: field name to text, files counted under "file". */
    static java.util.Map<String, String> parts(byte[] body) {
        java.util.Map<String, String> fields = new java.util.LinkedHashMap<String, String>();
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (!text.startsWith("--") || eol < 0) {
            return fields;
        }
        String boundary = text.substring(0, eol);
        int files = 0;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            if (part.substring(0, split).contains("filename=")) {
                files++;
                continue;
            }
            String value = part.substring(split + 4).replaceFirst("\r\n$", "");
            fields.put(name.group(1), new String(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),
                    java.nio.charset.StandardCharsets.UTF_8));
        }
        fields.put("files", String.valueOf(files));
        return fields;
    }

    /** Marks the address book of the version as changed, as an administrator's edit does. */
    public static void changed(Data data, String vid) {
        synchronized (data) {
            for (JsonElement element : data.list("contactVersions")) {
                JsonObject version = element.getAsJsonObject();
                if (vid.equals(Data.str(version, "vid"))) {
                    version.addProperty("vutimes", version.get("vutimes").getAsInt() + 1);
                }
            }
        }
    }

    private static JsonObject version(Data data, String cid, String vid) {
        for (JsonElement element : data.list("contactVersions")) {
            JsonObject version = element.getAsJsonObject();
            if (cid.equals(Data.str(version, "cid")) && vid.equals(Data.str(version, "vid"))) {
                return version;
            }
        }
        return null;
    }

    private static java.util.List<JsonObject> people(Data data, String vid) {
        java.util.List<JsonObject> people = new java.util.ArrayList<JsonObject>();
        for (JsonElement element : data.list("people")) {
            if (vid.equals(Data.str(element.getAsJsonObject(), "vid"))) {
                people.add(element.getAsJsonObject());
            }
        }
        return people;
    }
}
