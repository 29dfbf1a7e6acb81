/*
 * Replacement for the app's servers, which can't be had: one small server on 127.0.0.1 that
 * answers the app's JSON commands over HTTP (HTTP_URL, port 12500), its file and page hosts
 * (port 80, told apart by host name), and, as later parts add them, its WebSocket side. State is
 * an in-memory Store seeded from stubs/data.json. stubs/hosts maps the app's host names here.
 */
package partsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class StubServer {
    public static final int HTTP_PORT = 12500;
    public static final int HOSTS_PORT = 80;
    /** The loopback address to listen on; the hosts file in use must point the app's hosts here. */
    public static final String ADDRESS = System.getProperty("partsserver.address", "127.0.0.1");

    /** One command of the JSON protocol: gets the request, answers the reply body. */
    public interface Command {
        JsonObject handle(Request request);
    }

    /** A request as the app sends it: its head, its whole body and the store. */
    public static class Request {
        public final JsonObject head;
        public final JsonObject body;
        public final Store store;

        Request(JsonObject body, Store store) {
            this.body = body;
            this.head = body.has("head") ? body.getAsJsonObject("head") : new JsonObject();
            this.store = store;
        }

        public int cmd() {
            return head.has("cmd") ? head.get("cmd").getAsInt() : 0;
        }

        public String pid() {
            return head.has("pid") ? head.get("pid").getAsString() : "";
        }

        public String sid() {
            return head.has("sid") ? head.get("sid").getAsString() : "";
        }

        /** The logged-in user's uid, or 0 when the sid names no session. */
        public int loginUid() {
            return store.uidOfSession(sid());
        }

        /** The uid in the head: a logged-in user's or a guest's. */
        public int uid() {
            return head.has("uid") ? head.get("uid").getAsInt() : 0;
        }

        public String str(String key) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
        }

        public int integer(String key, int def) {
            return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsInt() : def;
        }
    }

    private static StubServer running;

    private final Store store;
    private final Map<Integer, Command> commands = new HashMap<>();
    private final Map<String, Command> urlCommands = new HashMap<>();
    private final Map<String, HostHandler> hosts = new HashMap<>();
    private final Map<Integer, HttpHandler> ports = new HashMap<>();
    private final List<HttpServer> portServers = new ArrayList<>();
    private HttpServer http;
    private HttpServer hostsServer;

    /** Serves one of the app's other hosts on port 80. */
    public interface HostHandler {
        void handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    public StubServer(Store store) {
        this.store = store;
        Commands.register(this);
    }

    /** Starts the server once per process and returns it. */
    public static synchronized StubServer startShared() throws IOException {
        if (running == null) {
            StubServer server = new StubServer(Store.load());
            server.start();
            running = server;
        }
        return running;
    }

    public Store store() {
        return store;
    }

    /** Sets the handler of a command and gives back the one it replaces. */
    public Command command(int cmd, Command command) {
        return commands.put(cmd, command);
    }

    /** A command posted to a URL of another host (no head.cmd), keyed by host and path. */
    public void urlCommand(String hostAndPath, Command command) {
        urlCommands.put(hostAndPath, command);
    }

    public void host(String host, HostHandler handler) {
        hosts.put(host, handler);
    }

    /** Another port on ADDRESS served by a part's own handler (the upload host), started and stopped with the server. */
    public void port(int port, HttpHandler handler) {
        ports.put(port, handler);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(ADDRESS, HTTP_PORT), 0);
        http.createContext("/", exchange -> serveJson(exchange, null));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        hostsServer = HttpServer.create(new InetSocketAddress(ADDRESS, HOSTS_PORT), 0);
        hostsServer.createContext("/", this::serveHost);
        hostsServer.setExecutor(Executors.newCachedThreadPool());
        hostsServer.start();
        for (Map.Entry<Integer, HttpHandler> port : ports.entrySet()) {
            HttpServer server = HttpServer.create(new InetSocketAddress(ADDRESS, port.getKey()), 0);
            server.createContext("/", port.getValue());
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            portServers.add(server);
        }
        log("listening on " + ADDRESS + ":" + HTTP_PORT + " and :" + HOSTS_PORT);
    }

    public void stop() {
        http.stop(0);
        hostsServer.stop(0);
        for (HttpServer server : portServers) {
            server.stop(0);
        }
    }

    private void serveHost(HttpExchange exchange) throws IOException {
        byte[] body = readBody(exchange.getRequestBody());
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        Command command = urlCommands.get(host + exchange.getRequestURI().getPath());
        HostHandler handler = hosts.get(host);
        if (command != null) {
            serveJson(exchange, command, body);
        } else if (handler != null) {
            handler.handle(exchange, body);
        } else {
            send(exchange, 404, "text/plain", ("no such host: " + host).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveJson(HttpExchange exchange, Command fixed) throws IOException {
        serveJson(exchange, fixed, readBody(exchange.getRequestBody()));
    }

    private void serveJson(HttpExchange exchange, Command fixed, byte[] raw) throws IOException {
        JsonObject reply;
        try {
            Request request = new Request(JsonParser.parseString(text(raw)).getAsJsonObject(), store);
            Command command = fixed != null ? fixed : commands.get(request.cmd());
            if (command == null) {
                reply = Reply.error(-10008, "unknown command " + request.cmd());
            } else {
                synchronized (store) {
                    reply = command.handle(request);
                }
            }
            if (fixed == null) {
                JsonObject head = reply.has("head") ? reply.getAsJsonObject("head") : new JsonObject();
                head.addProperty("pid", request.pid());
                if (!head.has("sid")) {
                    head.addProperty("sid", request.sid());
                }
                reply.add("head", head);
            }
        } catch (RuntimeException e) {
            reply = Reply.error(-10008, "bad request: " + e);
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The body as text: gunzipped when it starts with the gzip magic bytes 1f 8b. */
    static String text(byte[] raw) throws IOException {
        if (raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b) {
            raw = readBody(new GZIPInputStream(new ByteArrayInputStream(raw)));
        }
        return new String(raw, StandardCharsets.UTF_8);
    }

    static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void log(String line) {
        System.out.println("[partsserver] " + line);
    }

    public static void main(String[] args) throws Exception {
        startShared();
        log("started; press Ctrl-C to stop");
        Thread.currentThread().join();
    }
}
