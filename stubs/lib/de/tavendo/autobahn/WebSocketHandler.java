/*
 * Replacement for the WebSocket client library de.tavendo.autobahn (Autobahn|Android), which no
 * registry serves: the handler of a connection's events.
 */
package de.tavendo.autobahn;

/**
 * Receives the events of one connection started with
 * {@link WebSocketConnection#connect(String, WebSocketHandler)}. All callbacks are delivered on the
 * main (UI) thread, in order. Every method is a no-op by default, so a handler overrides only what
 * it needs.
 *
 * <ul>
 *   <li>{@link #onOpen()} once the WebSocket handshake has succeeded; from then on
 *       {@link WebSocketConnection#isConnected()} is {@code true} and frames can be sent.</li>
 *   <li>{@link #onTextMessage(String)} for each text frame received.</li>
 *   <li>{@link #onBinaryMessage(byte[])} for each binary frame received.</li>
 *   <li>{@link #onClose(int, String)} exactly once when the connection ends, whether closed by
 *       either side or failed (also when the connect attempt itself fails). {@code code} is the
 *       WebSocket close code (1000 normal); a failure without a close frame reports
 *       {@link #CLOSE_ABNORMAL} (1006) with the error message as {@code reason}.</li>
 * </ul>
 */
public interface WebSocketHandler {

    /** Close code reported when the connection failed or was lost without a close frame. */
    int CLOSE_ABNORMAL = 1006;

    /** The connection is open. */
    default void onOpen() {
    }

    /** A text frame arrived. */
    default void onTextMessage(String payload) {
    }

    /** A binary frame arrived. */
    default void onBinaryMessage(byte[] payload) {
    }

    /** The connection ended (closed or failed); called once per connection. */
    default void onClose(int code, String reason) {
    }
}
