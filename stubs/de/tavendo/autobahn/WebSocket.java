/*
 * Small working replacement for Autobahn for Android's WebSocket interface, written from the
 * app's callers (WebsocketService, MyHandler, TestClient).
 */
package de.tavendo.autobahn;

/** A websocket client connection. */
public interface WebSocket {

    /**
     * Starts connecting to wsUri (ws:// or wss://) and returns at once; handler receives the
     * events. Fails when wsUri is no valid URI, or when this connection is still connecting or
     * open.
     */
    void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException;

    /** Closes the connection; the handler then gets onClose. */
    void disconnect();

    /** Whether the connection is open. */
    boolean isConnected();

    /** Sends a text message; dropped when the connection is not open. */
    void sendTextMessage(String payload);
}
