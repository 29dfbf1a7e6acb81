/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * The server's in-memory state, seeded from one data file (stubs/data.json, or the file named by
 * the system property partsserver.data). Each part keeps its own state object here, made on first
 * use by part(...).
 */
public class Store {
    public final JsonObject data;
    private final Map<Class<?>, Object> parts = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final List<String> starts = new ArrayList<>();
    private int nextUid;

    public Store(JsonObject data) {
        this.data = data;
        this.nextUid = data.get("first_guest_uid").getAsInt();
    }

    public static Store load() throws IOException {
        String path = System.getProperty("partsserver.data", "stubs/data.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    public JsonArray array(String key) {
        return data.getAsJsonArray(key);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T part(Class<T> type, Supplier<T> maker) {
        return (T) parts.computeIfAbsent(type, k -> maker.get());
    }

    public synchronized int newGuestUid(String appKey) {
        return nextUid++;
    }

    public synchronized void recordStart(String appKey) {
        starts.add(appKey);
    }

    public synchronized List<String> starts() {
        return new ArrayList<>(starts);
    }

    /** Opens a session for a logged-in user and returns its sid. */
    public synchronized String openSession(int uid) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, uid);
        return sid;
    }

    public synchronized void closeSession(String sid) {
        sessions.remove(sid);
    }

    public synchronized int uidOfSession(String sid) {
        Integer uid = sessions.get(sid);
        return uid == null ? 0 : uid;
    }
}
