/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat on the server: the conversations (the trader group of each user or guest, whose
 * other member is the trader account of data.json "chat", and single chats between two uids), their
 * messages with strictly increasing, time-like seq (ms), who has read which message, and the
 * WebSocket connections of the logged-in uids. Callers hold the store's lock.
 */
public final class ChatState {
    /** Messages in one manual pull (a page of history). */
    static final int PAGE = 10;
    /** How long after sending its sender may withdraw a message. */
    static final long WITHDRAW_MS = 120_000;

    private final Store store;
    private final JsonObject trader;
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<Integer, Conversation> groupOfUid = new HashMap<>();
    private final Map<Integer, List<WebSocket>> online = new HashMap<>();
    private int nextGid;
    private long lastSeq;

    /** One conversation: type 1 a group (id = gid), type 0 two uids (id 0). */
    static final class Conversation {
        final int type;
        final int gtype;
        final int id;
        final List<Integer> members;
        final List<JsonObject> messages = new ArrayList<>();
        final Map<Long, Set<Integer>> readers = new HashMap<>();
        /** Per member, the seq of the last notice sent that the member has not pulled past yet. */
        final Map<Integer, Long> noticed = new HashMap<>();

        Conversation(int type, int gtype, int id, List<Integer> members) {
            this.type = type;
            this.gtype = gtype;
            this.id = id;
            this.members = members;
        }

        long lastSeq() {
            return messages.isEmpty() ? 0 : seq(messages.get(messages.size() - 1));
        }

        /** The other member of a single chat. */
        int peerOf(int uid) {
            return members.get(0) == uid ? members.get(1) : members.get(0);
        }
    }

    private ChatState(Store store) {
        this.store = store;
        JsonObject chat = store.data.getAsJsonObject("chat");
        this.trader = chat.getAsJsonObject("trader");
        this.nextGid = chat.get("first_group_id").getAsInt();
    }

    public static ChatState of(Store store) {
        return store.part(ChatState.class, () -> new ChatState(store));
    }

    public int traderUid() {
        return trader.get("uid").getAsInt();
    }

    /**
     * The uid a head speaks for: the user of its session, the trader with the trader's key, else a
     * guest's own head.uid (0 when that uid is an account's or the trader's).
     */
    int uidOf(JsonObject head) {
        String sid = head.has("sid") ? head.get("sid").getAsString() : "";
        int uid = store.uidOfSession(sid);
        if (uid != 0) {
            return uid;
        }
        if (!sid.isEmpty() && sid.equals(trader.get("key").getAsString())) {
            return traderUid();
        }
        int guest = head.has("uid") ? head.get("uid").getAsInt() : 0;
        return guest == traderUid() || Accounts.of(store).byUid(guest) != null ? 0 : guest;
    }

    /** requestSeller (65566): the trader group of the user or guest and the trader's phone. */
    JsonObject requestSeller(StubServer.Request request) {
        int uid = uidOf(request.head);
        if (uid == 0) {
            return Reply.error(-1, "no user");
        }
        JsonObject reply = Reply.ok();
        reply.addProperty("trader_group_id", traderGroup(uid));
        reply.addProperty("phone", trader.get("phone").getAsString());
        return reply;
    }

    /** The gid of the trader group of a user or guest, made on first use. */
    public int traderGroup(int uid) {
        Conversation group = groupOfUid.get(uid);
        if (group == null) {
            group = new Conversation(1, 1, nextGid++, List.of(uid, traderUid()));
            conversations.put(key(1, 1, group.id), group);
            groupOfUid.put(uid, group);
        }
        return group.id;
    }

    private static String key(int type, int a, int b) {
        return type == 1 ? "1:" + a + ":" + b : "0:" + Math.min(a, b) + ":" + Math.max(a, b);
    }

    /** The conversation of uid with a peer uid (type 0) or the group gid (type 1); null if none. */
    private Conversation find(int uid, int type, int gtype, int id, boolean create) {
        if (type == 1) {
            Conversation group = conversations.get(key(1, gtype, id));
            return group != null && group.members.contains(uid) ? group : null;
        }
        if (type != 0 || id <= 0 || id == uid) {
            return null;
        }
        Conversation single = conversations.get(key(0, uid, id));
        if (single == null && create) {
            single = new Conversation(0, 0, 0, List.of(uid, id));
            conversations.put(key(0, uid, id), single);
        }
        return single;
    }

    private static long seq(JsonObject message) {
        return message.get("seq").getAsLong();
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static JsonObject frame(int cmd, String pid) {
        JsonObject head = new JsonObject();
        head.addProperty("cmd", cmd);
        head.addProperty("pid", pid);
        JsonObject frame = new JsonObject();
        frame.add("head", head);
        return frame;
    }

    private void push(int uid, JsonObject frame) {
        for (WebSocket conn : online.getOrDefault(uid, List.of())) {
            if (conn.isOpen()) {
                conn.send(frame.toString());
            }
        }
    }

    /** A frame from a connection: login, logout, send, pull; a ping needs no answer. */
    void receive(WebSocket conn, JsonObject frame) {
        JsonObject head = frame.has("head") ? frame.getAsJsonObject("head") : new JsonObject();
        int cmd = (int) num(head, "cmd");
        String pid = head.has("pid") ? head.get("pid").getAsString() : "";
        Integer bound = conn.getAttachment();
        int uid = bound == null ? 0 : bound;
        if (cmd == 65554) {
            login(conn, uidOf(head), pid);
        } else if (cmd == 65556) {
            closed(conn);
        } else if (cmd == 65558) {
            conn.send(send(uid, frame.getAsJsonObject("msg"), pid).toString());
        } else if (cmd == 65560) {
            conn.send(pull(uid, frame, pid).toString());
        }
    }

    /** Binds the connection to the uid; the reply lists each conversation that has messages. */
    private void login(WebSocket conn, int uid, String pid) {
        closed(conn);
        JsonObject reply = frame(65555, pid);
        if (uid == 0) {
            reply.addProperty("ret", -1);
            conn.send(reply.toString());
            return;
        }
        conn.setAttachment(uid);
        online.computeIfAbsent(uid, k -> new ArrayList<>()).add(conn);
        JsonArray notify = new JsonArray();
        for (Conversation c : conversations.values()) {
            if (c.members.contains(uid) && !c.messages.isEmpty()) {
                JsonObject last = c.messages.get(c.messages.size() - 1);
                notify.add(note(c.type, c.type == 0 ? c.peerOf(uid) : (int) num(last, "from"), c, 0, seq(last)));
                c.noticed.put(uid, seq(last));
            }
        }
        reply.addProperty("ret", 0);
        reply.add("notify", notify);
        conn.send(reply.toString());
    }

    /** A connection logged out or closed: it gets no more pushes. */
    void closed(WebSocket conn) {
        Integer uid = conn.getAttachment();
        if (uid != null) {
            online.getOrDefault(uid, new ArrayList<>()).remove(conn);
            conn.setAttachment(null);
        }
    }

    private static JsonObject note(int type, int from, Conversation c, long seqFrom, long seqTo) {
        JsonObject note = new JsonObject();
        note.addProperty("from", from);
        note.addProperty("type", type);
        note.addProperty("gtype", c.gtype);
        note.addProperty("gid", c.id);
        note.addProperty("seq_from", seqFrom);
        note.addProperty("seq_to", seqTo);
        return note;
    }

    /** A notify frame (65562) with the fields of the note at its top level. */
    private static JsonObject notify(JsonObject note) {
        JsonObject notify = frame(65562, "notify");
        note.entrySet().forEach(e -> notify.add(e.getKey(), e.getValue()));
        return notify;
    }

    /**
     * send_msg (65558): stores the message with a new seq (its timestamp too) and acknowledges it;
     * the other members get a notify (65562) and pull it, unless an earlier notice is still
     * waiting for their pull (that pull fetches this one too). A message the sender already sent
     * (same msgkey) is acknowledged again with its seq and not stored twice.
     */
    JsonObject send(int uid, JsonObject msg, String pid) {
        JsonObject ack = frame(65559, pid);
        int type = msg == null ? -1 : (int) num(msg, "type");
        int gtype = msg == null ? 0 : (int) num(msg, "gtype");
        int to = msg == null ? 0 : (int) num(msg, "to");
        Conversation c = uid == 0 || msg == null ? null : find(uid, type, gtype, to, true);
        ack.addProperty("ret", c == null ? -1 : 0);
        ack.addProperty("msgkey", msg == null ? 0 : num(msg, "msgkey"));
        ack.addProperty("from", uid);
        ack.addProperty("type", type);
        ack.addProperty("to", to);
        ack.addProperty("gtype", gtype);
        if (c == null) {
            return ack;
        }
        for (JsonObject old : c.messages) {
            if (num(old, "from") == uid && num(old, "msgkey") == num(msg, "msgkey")) {
                ack.addProperty("seq", seq(old));
                ack.addProperty("timestamp", num(old, "timestamp"));
                return ack;
            }
        }
        long before = c.lastSeq();
        lastSeq = Math.max(System.currentTimeMillis(), lastSeq + 1);
        JsonObject stored = msg.deepCopy();
        stored.addProperty("seq", lastSeq);
        stored.addProperty("timestamp", lastSeq);
        stored.addProperty("from", uid);
        c.messages.add(stored);
        ack.addProperty("seq", lastSeq);
        ack.addProperty("timestamp", lastSeq);
        for (int member : c.members) {
            if (member != uid && c.noticed.putIfAbsent(member, lastSeq) == null) {
                push(member, notify(note(type, uid, c, before, lastSeq)));
            }
        }
        return ack;
    }

    /**
     * pull_msg (65560): "pull_msg" gives the messages after seq_from (up to seq_to when not 0);
     * "pull_msg_manually" the page before seq_to (the latest page when seq_to is 0);
     * "get_withdraw_msg" the one message at seq_from. Newest first. A "pull_msg" past the last
     * notice sent to uid lets the next message send a notice again.
     */
    JsonObject pull(int uid, JsonObject request, String pid) {
        int type = (int) num(request, "type");
        int gtype = (int) num(request, "gtype");
        int id = (int) num(request, "u_g_id");
        long from = num(request, "seq_from");
        long to = num(request, "seq_to");
        Conversation c = find(uid, type, gtype, id, false);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : c == null ? List.<JsonObject>of() : c.messages) {
            long seq = seq(m);
            if (pid.equals("get_withdraw_msg") ? seq == from
                    : pid.equals("pull_msg_manually") ? seq > from && (to == 0 || seq < to)
                    : seq > from && (to == 0 || seq <= to)) {
                found.add(m);
            }
        }
        if (pid.equals("pull_msg_manually") && found.size() > PAGE) {
            found = found.subList(found.size() - PAGE, found.size());
        }
        long past = found.isEmpty() ? from : seq(found.get(found.size() - 1));
        if (c != null && pid.equals("pull_msg") && past >= c.noticed.getOrDefault(uid, Long.MAX_VALUE)) {
            c.noticed.remove(uid);
        }
        Collections.reverse(found);
        JsonObject reply = frame(65561, pid);
        reply.addProperty("ret", c == null ? -1 : 0);
        reply.addProperty("type", type);
        reply.addProperty("u_g_id", id);
        reply.addProperty("gtype", gtype);
        JsonArray list = new JsonArray();
        found.forEach(m -> list.add(m.deepCopy()));
        reply.add("msg", list);
        return reply;
    }

    /**
     * withdraw_msg: the sender takes back its own message within WITHDRAW_MS (-1 when it is not
     * the sender's or not held, -2 when too late). The message becomes a tip (msgtype 17) for
     * everyone, and each member is told with a notice whose seq_from and seq_to are its seq.
     */
    public JsonObject withdraw(int uid, int type, int gtype, int gid, long seq) {
        for (Conversation c : conversations.values()) {
            if (!c.members.contains(uid) || c.type != type || type == 1 && (c.gtype != gtype || c.id != gid)) {
                continue;
            }
            for (int i = 0; i < c.messages.size(); i++) {
                JsonObject m = c.messages.get(i);
                if (seq(m) != seq) {
                    continue;
                }
                if (num(m, "from") != uid || num(m, "msgtype") == 17) {
                    return Reply.error(-1, "not the sender's message");
                }
                if (System.currentTimeMillis() - num(m, "timestamp") > WITHDRAW_MS) {
                    return Reply.error(-2, "too late to withdraw");
                }
                JsonObject tip = new JsonObject();
                for (String key : new String[]{"msgkey", "seq", "type", "from", "to", "timestamp", "gtype"}) {
                    tip.add(key, m.get(key));
                }
                tip.addProperty("msgtype", 17);
                tip.addProperty("msg", "A message was withdrawn");
                c.messages.set(i, tip);
                for (int member : c.members) {
                    push(member, notify(note(type, type == 0 ? c.peerOf(member) : uid, c, seq, seq)));
                }
                return Reply.ok();
            }
        }
        return Reply.error(-1, "no such message");
    }

    /**
     * report_read_msg: uid has read the others' messages from seq_from to seq_to of a conversation;
     * in a single chat their sender is told (notify type 14) to fetch the new unread counts.
     */
    public JsonObject read(int uid, int type, int gtype, int id, long seqFrom, long seqTo) {
        Conversation c = find(uid, type, gtype, id, false);
        if (c == null) {
            return Reply.error(-1, "no such conversation");
        }
        boolean changed = false;
        for (JsonObject m : c.messages) {
            if (num(m, "from") != uid && seq(m) >= seqFrom && seq(m) <= seqTo) {
                changed |= c.readers.computeIfAbsent(seq(m), k -> new HashSet<>()).add(uid);
            }
        }
        if (changed && type == 0) {
            push(c.peerOf(uid), notify(note(14, uid, c, seqFrom, seqTo)));
        }
        return Reply.ok();
    }

    /** get_unread_msg_count: for uid's own messages from seq_from to seq_to, how many members have not read each. */
    public JsonObject unreadCounts(int uid, int type, int gtype, int id, long seqFrom, long seqTo) {
        Conversation c = find(uid, type, gtype, id, false);
        if (c == null) {
            return Reply.error(-1, "no such conversation");
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : c.messages) {
            if (num(m, "from") == uid && seq(m) >= seqFrom && seq(m) <= seqTo) {
                JsonObject unread = new JsonObject();
                unread.addProperty("seq", seq(m));
                unread.addProperty("number", c.members.size() - 1 - c.readers.getOrDefault(seq(m), Set.of()).size());
                list.add(unread);
            }
        }
        JsonObject reply = Reply.ok();
        reply.addProperty("from", uid);
        reply.addProperty("type", type);
        reply.addProperty("gtype", gtype);
        reply.addProperty("gid", c.id);
        reply.add("list", list);
        return reply;
    }

    /** The uids with a logged-in connection. */
    public Set<Integer> online() {
        Set<Integer> uids = new HashSet<>();
        online.forEach((uid, conns) -> {
            if (!conns.isEmpty()) {
                uids.add(uid);
            }
        });
        return uids;
    }

    /** Closes every connection of the uid, as a lost network would. */
    public void drop(int uid) {
        for (WebSocket conn : new ArrayList<>(online.getOrDefault(uid, List.of()))) {
            closed(conn);
            conn.close();
        }
    }

    /** The stored messages of the trader group of uid, oldest first. */
    public List<JsonElement> traderMessages(int uid) {
        Conversation group = groupOfUid.get(uid);
        List<JsonElement> list = new ArrayList<>();
        if (group != null) {
            group.messages.forEach(m -> list.add(m.deepCopy()));
        }
        return list;
    }
}
