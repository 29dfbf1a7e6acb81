/*
 * Replacement for the WebSocket client library de.tavendo.autobahn (Autobahn|Android), which no
 * registry serves: the checked exception thrown when a connection cannot be started.
 */
package de.tavendo.autobahn;

/**
 * Thrown by {@link WebSocketConnection#connect(String, WebSocketHandler)} when the connection cannot be started (already connected or
 * connecting, bad URL, no handler).
 */
public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
