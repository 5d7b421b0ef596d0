/*
 * Part of the backend stand-in written for this project: server discovery, accounts, passwords,
 * SMS codes, tourists, registration and the app's update description.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

final class LoginApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginApi() {
    }

    static void register(final Backend backend) {
        final Data data = backend.data;

        // Servers that hold the account (all of them for an unknown name).
        backend.route("api/checkServer", request -> {
            synchronized (data) {
                JsonObject account = data.find("accounts", "username", request.param("username"));
                JsonArray servers = new JsonArray();
                for (JsonElement element : data.list("servers")) {
                    JsonObject server = element.getAsJsonObject();
                    if (account != null && !Data.str(account, "cid").equals(Data.str(server, "cid"))) {
                        continue;
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("cid", server.get("cid").getAsInt());
                    row.addProperty("cname", Data.str(server, "cname"));
                    row.addProperty("httpip", "127.0.0.1:" + backend.httpPort());
                    row.addProperty("chatip", "127.0.0.1:" + backend.tcpPort());
                    row.addProperty("fileip", "127.0.0.1:" + backend.httpPort());
                    row.addProperty("p2pip", "127.0.0.1:" + backend.tcpPort());
                    servers.add(row);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.add("data", servers);
                return reply;
            }
        });

        backend.route("api/userlogin", request -> {
            String username = request.param("username");
            String password = request.param("password");
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject account = data.find("accounts", "username", username);
                JsonObject tourist = data.find("tourists", "username", username);
                int error = 0;
                if (username.isEmpty() || password.isEmpty()) {
                    error = -1;
                } else if (account == null) {
                    error = -3;
                } else if (!Data.str(account, "password").equals(password)) {
                    error = -5;
                } else if (Data.flag(account, "imClosed")) {
                    error = -2;
                } else if (Data.flag(account, "unbound")) {
                    error = -4;
                } else if (tourist != null && expired(tourist)) {
                    // a tourist whose time is over is no longer bound: the app says to ask the administrator
                    error = -4;
                }
                reply.addProperty("success", error == 0);
                if (error != 0) {
                    reply.addProperty("error", error);
                    return reply;
                }
                JsonObject row = new JsonObject();
                for (String field : new String[]{"uid", "urealname", "cid", "csid", "icon", "vid", "levels", "olevels", "g"}) {
                    row.addProperty(field, Data.str(account, field));
                }
                row.addProperty("level", account.get("level").getAsInt());
                row.addProperty("vtype", account.get("vtype").getAsInt());
                JsonArray rows = new JsonArray();
                rows.add(row);
                reply.add("data", rows);
                return reply;
            }
        });

        backend.route("api/editpswd", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                JsonObject account = data.find("accounts", "username", request.param("uname"));
                boolean ok = account != null && Data.str(account, "password").equals(request.param("opswd"))
                        && !request.param("npswd").isEmpty();
                if (ok) {
                    account.addProperty("password", request.param("npswd"));
                }
                reply.addProperty("success", ok);
                reply.addProperty("message", ok ? "修改成功" : "原密码错误");
            }
            return reply;
        });

        // Tourist accounts: one per device, each valid until its "expires" time (ms).
        backend.route("api/temp_user", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                if ("apply".equals(request.param("method"))) {
                    JsonObject tourist = data.find("tourists", "mac", request.param("mac"));
                    if (tourist == null) {
                        tourist = data.find("tourists", "mac", "");
                        if (tourist != null) {
                            tourist.addProperty("mac", request.param("mac"));
                        }
                    }
                    boolean ok = tourist != null && !expired(tourist);
                    reply.addProperty("success", ok ? "0" : "-2");
                    if (ok) {
                        reply.addProperty("data", Data.str(tourist, "username"));
                    }
                } else {
                    JsonObject tourist = data.find("tourists", "uuid", request.param("uuid"));
                    boolean ok = tourist != null && request.param("mac").equals(Data.str(tourist, "mac"))
                            && !expired(tourist);
                    reply.addProperty("success", ok ? "0" : "-2");
                }
            }
            return reply;
        });

        // Self-registration by phone: the phone must be in the directory and the device free.
        backend.route("api/idRegister", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                String phone = request.param("username");
                String device = request.param("id");
                int error = 0;
                JsonObject bound = data.find("registrations", "device", device);
                if (phone.isEmpty() || device.isEmpty()) {
                    error = -1;
                } else if (data.find("directory", "phone", phone) == null) {
                    error = -2;
                } else if (bound != null && !phone.equals(Data.str(bound, "phone"))) {
                    error = -3;
                }
                if (error == 0 && bound == null) {
                    JsonObject registration = new JsonObject();
                    registration.addProperty("phone", phone);
                    registration.addProperty("device", device);
                    registration.addProperty("state", "waiting");
                    data.list("registrations").add(registration);
                }
                reply.addProperty("success", error == 0);
                reply.addProperty("error", error);
            }
            return reply;
        });

        // The identity service: who is known, first use and forgotten passwords.
        backend.route("TrueIDS/user/checkLoginName", request -> {
            JsonObject reply = new JsonObject();
            synchronized (data) {
                String name = request.param("loginName");
                JsonObject account = data.find("accounts", "username", name);
                // staff of the directory are known here before they have an account
                reply.addProperty("isExist", String.valueOf(account != null || data.find("directory", "phone", name) != null));
                reply.addProperty("needReset", String.valueOf(account != null && Data.flag(account, "needReset")));
            }
            return reply;
        });

        backend.route("TrueIDS/user/forgetPwd", request -> {
            synchronized (data) {
                JsonObject account = data.find("accounts", "username", request.param("loginName"));
                if (account == null || request.param("pwd").isEmpty()) {
                    throw new Backend.HttpError(400, "no such account");
                }
                account.addProperty("password", request.param("pwd"));
                account.addProperty("needReset", false);
            }
            return "";
        });

        // A new SMS code per request; the message the phone would get is kept in "sms".
        backend.route("api/smsCode", request -> {
            String phone = request.param("username");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            synchronized (data) {
                JsonObject sms = new JsonObject();
                sms.addProperty("phone", phone);
                sms.addProperty("code", code);
                data.list("sms").add(sms);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("result", Base64.getEncoder().encodeToString(code.getBytes(StandardCharsets.UTF_8)));
            return reply;
        });

        backend.route("apk/update.xml", request -> {
            synchronized (data) {
                JsonObject release = data.list("releases").get(data.list("releases").size() - 1).getAsJsonObject();
                return "<update><versionCode>" + Data.str(release, "versionCode") + "</versionCode><versionName>"
                        + Data.str(release, "versionName") + "</versionName><url>" + backend.baseUrl()
                        + Data.str(release, "file") + "</url><description>" + Data.str(release, "description")
                        + "</description></update>";
            }
        });
    }

    private static boolean expired(JsonObject tourist) {
        return System.currentTimeMillis() > tourist.get("expires").getAsLong();
    }
}
