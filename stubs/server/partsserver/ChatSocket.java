/* Part of the replacement for the app's servers (see StubServer): plain Java, in-memory. */
package partsserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The WebSocket side of chat (WS_URL, port 13500): JSON frames handed to ChatState under the store's lock. */
final class ChatSocket extends WebSocketServer {
    static final int PORT = 13500;

    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);

    private ChatSocket(Store store) {
        super(new InetSocketAddress(StubServer.ADDRESS, PORT));
        this.store = store;
        setReuseAddr(true);
    }

    /** Starts listening and waits (up to 5 s) until it does. */
    static void start(Store store) {
        ChatSocket socket = new ChatSocket(store);
        socket.start();
        try {
            socket.started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        StubServer.log("chat WebSocket on " + StubServer.ADDRESS + ":" + PORT);
        Thread flusher = new Thread(this::flush, "chat-flush");
        flusher.setDaemon(true);
        flusher.start();
        started.countDown();
    }

    /**
     * Java-WebSocket's selector can drop a write demand (it clears the write interest after a
     * flush while another thread queues a frame), leaving the frame unsent until the next one:
     * every 20 ms, a connection with frames waiting asks again.
     */
    private void flush() {
        while (true) {
            for (WebSocket conn : getConnections()) {
                if (((WebSocketImpl) conn).hasBufferedData() && conn.isOpen()) {
                    onWriteDemand(conn);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        synchronized (store) {
            ChatState.of(store).receive(conn, frame);
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        onMessage(conn, StandardCharsets.UTF_8.decode(bytes).toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (store) {
            ChatState.of(store).closed(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        StubServer.log("chat WebSocket: " + e);
        if (conn == null) {
            started.countDown();
        }
    }
}
