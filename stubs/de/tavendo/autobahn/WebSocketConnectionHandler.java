/*
 * Small working replacement for Autobahn for Android's WebSocketConnectionHandler, written from
 * the app's callers (WebsocketService.WSConnectionHandler, TestClient).
 */
package de.tavendo.autobahn;

/**
 * Receives the events of one WebSocket connection; callers override the ones they need. On which
 * thread they come is told at WebSocketConnection.
 */
public class WebSocketConnectionHandler {

    /** The connection is open; messages can be sent. */
    public void onOpen() {
    }

    /** A text message came in. */
    public void onTextMessage(String payload) {
    }

    /**
     * The connection closed, or could not be opened. code is the websocket close code (RFC 6455,
     * e.g. 1000 for a normal close, 1006 for a lost connection) or -1 when no connection was
     * made; reason tells more.
     */
    public void onClose(int code, String reason) {
    }
}
