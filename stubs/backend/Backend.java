/*
 * Stand-in for the app's backend, written for this project (the real server can't be had).
 * It serves the HTTP API and the TCP chat protocol on loopback, from data kept in memory and
 * seeded from stubs/backend/data.json; every answer is computed from that data and the request.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class Backend {

    /** An HTTP route: returns the reply body (a String, or a byte[] for files). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A reply with a status other than 200. */
    public static class HttpError extends Exception {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final Data data;
    public final ChatServer chat;
    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    /** Every HTTP path asked for, in order: what a client has requested. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    private Backend(Data data, int httpPort, int tcpPort) throws IOException {
        this.data = data;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        chat = new ChatServer(this, tcpPort);
        LoginApi.register(this);
        ImApi.register(this);
        ChatApi.register(this);
        ContactsApi.register(this);
        SettingsApi.register(this);
        WorkGroupApi.register(this);
        AppsApi.register(this);
        OaApi.register(this);
        GroupsApi.register(this);
        DocumentsApi.register(this);
    }

    /** Starts both servers on free loopback ports with the seeded data. */
    public static Backend start() throws IOException {
        return start(0, 0);
    }

    public static Backend start(int httpPort, int tcpPort) throws IOException {
        Backend backend = new Backend(Data.seeded(), httpPort, tcpPort);
        backend.http.start();
        backend.chat.start();
        return backend;
    }

    public void stop() {
        http.stop(0);
        chat.stop();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return chat.port();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] body = readAll(exchange.getRequestBody());
        Request request = new Request(exchange.getRequestMethod(), path, body);
        requests.add(path);
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        }
        int status = 200;
        byte[] reply;
        String contentType = "application/json; charset=utf-8";
        Route route = routes.get(path);
        try {
            if (route == null) {
                throw new HttpError(404, "no such path: " + path);
            }
            Object result = route.handle(request);
            if (result instanceof byte[]) {
                reply = (byte[]) result;
                contentType = "application/octet-stream";
            } else {
                String text = String.valueOf(result);
                if (text.startsWith("<")) {
                    contentType = "text/xml; charset=utf-8";
                }
                reply = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            reply = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                into.put(key, value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
