/*
 * Small working replacement for Autobahn for Android's WebSocketException, written from the app's
 * callers (TestClient, WebsocketService).
 */
package de.tavendo.autobahn;

/** A websocket connection could not be started. */
public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
