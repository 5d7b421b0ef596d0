/*
 * Part of the backend stand-in written for this project: the server's data, kept in memory and
 * seeded from data.json (accounts, servers, departments, people, groups, messages, ...).
 * Callers lock on the Data object while they read or change it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class Data {

    private final JsonObject root;
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    Data(JsonObject root) {
        this.root = root;
    }

    /** data.json, plus the lists of each file its "seeds" names (one file per part of the app). */
    static Data seeded() throws IOException {
        JsonObject root = read("data.json");
        if (root.has("seeds")) {
            for (JsonElement name : root.getAsJsonArray("seeds")) {
                for (java.util.Map.Entry<String, JsonElement> list : read(name.getAsString()).entrySet()) {
                    root.add(list.getKey(), list.getValue());
                }
            }
        }
        return new Data(root);
    }

    private static JsonObject read(String name) throws IOException {
        InputStream in = Data.class.getClassLoader().getResourceAsStream("backend/" + name);
        if (in == null) {
            in = new FileInputStream("stubs/backend/" + name);
        }
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** The named list, created empty when the seed has none. */
    public synchronized JsonArray list(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /** The first item of a list whose field has the value, or null. */
    public synchronized JsonObject find(String list, String field, String value) {
        for (JsonElement element : list(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(field) && value != null && value.equals(item.get(field).getAsString())) {
                return item;
            }
        }
        return null;
    }

    /** A new id, unique for this server's life. */
    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    public static String str(JsonObject item, String field) {
        return item.has(field) && !item.get(field).isJsonNull() ? item.get(field).getAsString() : "";
    }

    public static boolean flag(JsonObject item, String field) {
        return item.has(field) && item.get(field).getAsBoolean();
    }
}
