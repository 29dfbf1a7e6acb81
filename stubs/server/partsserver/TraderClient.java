/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The other side of the chat: a second WebSocket connection logged in as the trader account
 * (data.json "chat.trader"). It pulls and prints the messages of every conversation it is told
 * of, and sends text to a trader group. Run alone beside the server (see the README): each typed
 * line goes to the group that spoke last, "/to GID" picks another.
 */
public class TraderClient extends WebSocketClient {
    private final JsonObject trader;
    private final CountDownLatch loggedIn = new CountDownLatch(1);
    private final Map<Integer, Long> lastSeq = new HashMap<>();
    private final Map<Long, Long> acks = new HashMap<>();
    /** Every message pulled from the others, oldest first; a withdrawn one is replaced in place. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /** The group of the message received last; where typed lines go. */
    public volatile int current;
    private long msgkey = System.currentTimeMillis();

    public TraderClient(Store store) {
        super(URI.create("ws://" + StubServer.ADDRESS + ":" + ChatSocket.PORT + "/"));
        trader = store.data.getAsJsonObject("chat").getAsJsonObject("trader");
    }

    /** Connects and logs in as the trader; true once the server has answered the login. */
    public boolean login() throws InterruptedException {
        return connectBlocking(15, TimeUnit.SECONDS) && loggedIn.await(15, TimeUnit.SECONDS);
    }

    private JsonObject frame(int cmd, String pid) {
        JsonObject head = new JsonObject();
        head.addProperty("cmd", cmd);
        head.addProperty("uid", trader.get("uid").getAsInt());
        head.addProperty("pid", pid);
        head.addProperty("sid", trader.get("key").getAsString());
        JsonObject frame = new JsonObject();
        frame.add("head", head);
        return frame;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        send(frame(65554, "login").toString());
    }

    @Override
    public void onMessage(String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        int cmd = frame.getAsJsonObject("head").get("cmd").getAsInt();
        if (cmd == 65555) {
            if (frame.has("notify")) {
                frame.getAsJsonArray("notify").forEach(n -> pull(n.getAsJsonObject().get("gid").getAsInt(), 0));
            }
            loggedIn.countDown();
        } else if (cmd == 65562 && frame.get("type").getAsInt() == 1) {
            // a notice whose seq_from is its seq_to: that message was withdrawn
            long seq = frame.get("seq_to").getAsLong();
            pull(frame.get("gid").getAsInt(), frame.get("seq_from").getAsLong() == seq ? seq : 0);
        } else if (cmd == 65561) {
            int gid = frame.get("u_g_id").getAsInt();
            JsonArray msgs = frame.getAsJsonArray("msg");
            for (int i = msgs.size() - 1; i >= 0; i--) {
                JsonObject m = msgs.get(i).getAsJsonObject();
                synchronized (this) {
                    lastSeq.put(gid, Math.max(lastSeq.getOrDefault(gid, 0L), m.get("seq").getAsLong()));
                }
                if (m.get("from").getAsInt() == trader.get("uid").getAsInt()) {
                    continue;
                }
                int at = 0;
                while (at < received.size() && received.get(at).get("seq").getAsLong() != m.get("seq").getAsLong()) {
                    at++;
                }
                if (at < received.size()) {
                    received.set(at, m);
                } else {
                    received.add(m);
                }
                current = gid;
                System.out.println("[group " + gid + "] " + m.get("from").getAsInt() + ": " + m.get("msg").getAsString());
            }
        } else if (cmd == 65559) {
            synchronized (acks) {
                acks.put(frame.get("msgkey").getAsLong(), frame.has("seq") ? frame.get("seq").getAsLong() : 0);
                acks.notifyAll();
            }
        }
    }

    /** Pulls the group's new messages, or the one withdrawn message at a seq (when not 0). */
    private synchronized void pull(int gid, long withdrawn) {
        JsonObject pull = frame(65560, withdrawn == 0 ? "pull_msg" : "get_withdraw_msg");
        pull.addProperty("type", 1);
        pull.addProperty("u_g_id", gid);
        pull.addProperty("gtype", 1);
        pull.addProperty("seq_from", withdrawn == 0 ? lastSeq.getOrDefault(gid, 0L) : withdrawn);
        pull.addProperty("seq_to", withdrawn);
        send(pull.toString());
    }

    /**
     * Sends a text message to the trader group and returns its seq (0 when refused or no ack in
     * 15 s).
     */
    public long sendText(int gid, String text) throws InterruptedException {
        return send(gid, 0, text, null);
    }

    /** Sends a message of a msgtype (with its ext, or null) to the trader group; returns its seq. */
    public long send(int gid, int msgtype, String text, JsonObject ext) throws InterruptedException {
        long key;
        synchronized (this) {
            key = ++msgkey;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("msgkey", key);
        msg.addProperty("type", 1);
        msg.addProperty("from", trader.get("uid").getAsInt());
        msg.addProperty("to", gid);
        msg.addProperty("msgtype", msgtype);
        msg.addProperty("msg", text);
        if (ext != null) {
            msg.add("ext", ext);
        }
        msg.addProperty("timestamp", System.currentTimeMillis());
        msg.addProperty("gtype", 1);
        JsonObject frame = frame(65558, "send_msg");
        frame.add("msg", msg);
        send(frame.toString());
        long end = System.currentTimeMillis() + 15000;
        synchronized (acks) {
            while (!acks.containsKey(key) && System.currentTimeMillis() < end) {
                acks.wait(100);
            }
            return acks.getOrDefault(key, 0L);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        System.out.println("connection closed: " + code + " " + reason);
    }

    @Override
    public void onError(Exception e) {
        System.out.println("error: " + e);
    }

    public static void main(String[] args) throws Exception {
        TraderClient client = new TraderClient(Store.load());
        if (!client.login()) {
            System.out.println("cannot log in as the trader at " + client.getURI() + ": is the server running?");
            System.exit(1);
        }
        System.out.println("logged in as the trader; a typed line goes to the group that spoke last, \"/to GID\" picks one");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("/to ")) {
                client.current = Integer.parseInt(line.substring(4).trim());
            } else if (client.current == 0) {
                System.out.println("no group yet: wait for a message or type /to GID");
            } else if (!line.trim().isEmpty()) {
                System.out.println(client.sendText(client.current, line) > 0 ? "sent" : "not sent");
            }
        }
        client.close();
    }
}
