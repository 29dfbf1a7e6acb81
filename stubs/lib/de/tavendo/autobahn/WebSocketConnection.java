/*
 * Replacement for the WebSocket client library de.tavendo.autobahn (Autobahn|Android), which no
 * registry serves: the connection class. The work is handed on to okhttp3's WebSocket
 * (OkHttpClient.newWebSocket); events go to the {@link WebSocketHandler} on the main thread.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One WebSocket connection at a time.
 */
public class WebSocketConnection {

    private static final int CLOSE_NORMAL = 1000;

    private final OkHttpClient client = new OkHttpClient();

    /** The current socket, from connect until disconnect or its end; null when idle. */
    private WebSocket socket;
    /** True between the handshake and the end of the current socket. */
    private boolean open;

    public WebSocketConnection() {
    }

    /** True once the handshake has succeeded and until the connection ends. */
    public synchronized boolean isConnected() {
        return socket != null && open;
    }

    /**
     * Starts connecting to {@code url} (ws:// or wss://) and returns at once; the result arrives
     * on {@code handler} ({@link WebSocketHandler#onOpen()} or
     * {@link WebSocketHandler#onClose(int, String)}).
     *
     * @throws WebSocketException when a connection is already open or being opened, the URL is
     *                            not valid, or the handler is null
     */
    public synchronized void connect(String url, WebSocketHandler handler) throws WebSocketException {
        if (socket != null) {
            throw new WebSocketException("already connected or connecting");
        }
        if (handler == null) {
            throw new WebSocketException("no handler");
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException ex) {
            throw new WebSocketException("invalid url: " + url, ex);
        }
        open = false;
        socket = client.newWebSocket(request, new Listener(handler));
    }

    /** Closes the current connection normally; onClose follows on the handler. */
    public synchronized void disconnect() {
        if (socket != null) {
            WebSocket current = socket;
            socket = null;
            open = false;
            if (!current.close(CLOSE_NORMAL, null)) {
                current.cancel();
            }
        }
    }

    /** Sends a text frame; dropped when not connected. */
    public synchronized void sendTextMessage(String text) {
        if (isConnected() && text != null) {
            socket.send(text);
        }
    }

    /** Sends a binary frame; dropped when not connected. */
    public synchronized void sendBinaryMessage(byte[] bytes) {
        if (isConnected() && bytes != null) {
            socket.send(ByteString.of(bytes));
        }
    }

    private synchronized boolean opened(WebSocket webSocket) {
        if (webSocket == socket) {
            open = true;
            return true;
        }
        return false;
    }

    private static void toMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private synchronized boolean isCurrent(WebSocket webSocket) {
        return webSocket == socket;
    }

    private synchronized void ended(WebSocket webSocket) {
        if (webSocket == socket) {
            socket = null;
            open = false;
        }
    }

    /** Turns okhttp's callbacks (on its own threads) into handler calls on the main thread. */
    private final class Listener extends WebSocketListener {

        private final WebSocketHandler handler;
        private boolean closeReported;

        Listener(WebSocketHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (!opened(webSocket)) {
                return; // disconnected before the handshake finished; onClose follows
            }
            toMainThread(new Runnable() {
                @Override
                public void run() {
                    handler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            if (!isCurrent(webSocket)) {
                return; // frames still arriving after disconnect() are dropped
            }
            toMainThread(new Runnable() {
                @Override
                public void run() {
                    handler.onTextMessage(text);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (!isCurrent(webSocket)) {
                return;
            }
            final byte[] payload = bytes.toByteArray();
            toMainThread(new Runnable() {
                @Override
                public void run() {
                    handler.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // The peer started the close: answer it (with 1000, since the peer's code may be one
            // that must not be sent, such as 1005), and count the connection as ended now.
            ended(webSocket);
            webSocket.close(CLOSE_NORMAL, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            ended(webSocket);
            reportClose(code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            ended(webSocket);
            // A failed connect or a lost link reports 1006 with the exception message, whereas
            // Autobahn reports its own codes here, such as CLOSE_CANNOT_CONNECT (2) or
            // CLOSE_CONNECTION_LOST (3).
            reportClose(WebSocketHandler.CLOSE_ABNORMAL, t != null ? String.valueOf(t.getMessage()) : null);
        }

        private void reportClose(final int code, final String reason) {
            synchronized (this) {
                if (closeReported) {
                    return;
                }
                closeReported = true;
            }
            toMainThread(new Runnable() {
                @Override
                public void run() {
                    // The code passed on is the WebSocket close code (1000, 1006), whereas
                    // Autobahn's onClose gives its own small codes, such as CLOSE_NORMAL (1).
                    handler.onClose(code, reason);
                }
            });
        }
    }
}
