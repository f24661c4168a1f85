/*
 * Small working replacement for Autobahn for Android's WebSocketConnection, written from the
 * app's callers (WebsocketService, TestClient); it hands on to Java-WebSocket's WebSocketClient.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Executor;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket over Java-WebSocket. Each connect() makes a new client, which runs on its own thread.
 * The handler's events go to the Looper of the thread that called connect() when it has one (an
 * app thread); otherwise (a thread without Looper, or a plain Java program without Android) they
 * are called on the client's own thread.
 */
public class WebSocketConnection implements WebSocket {

    private Client client;

    @Override
    public synchronized void connect(String wsUri, WebSocketConnectionHandler handler)
            throws WebSocketException {
        if (client != null && (client.getReadyState() == ReadyState.NOT_YET_CONNECTED
                || client.getReadyState() == ReadyState.OPEN)) {
            throw new WebSocketException("already connecting or connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid websocket URI: " + wsUri, e);
        }
        client = new Client(uri, handler, callbackExecutor());
        client.connect();
    }

    @Override
    public synchronized void disconnect() {
        if (client != null) {
            client.disconnected = true;
            client.close();
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return client != null && client.isOpen();
    }

    @Override
    public synchronized void sendTextMessage(String payload) {
        if (client != null && client.isOpen()) {
            client.send(payload);
        }
    }

    /**
     * The Looper of the calling thread as an Executor, or null when the thread has none or the
     * Android classes are missing (a plain Java program).
     */
    private static Executor callbackExecutor() {
        try {
            return LooperExecutor.forCurrentThread();
        } catch (LinkageError e) {
            return null;
        }
    }

    /** Runs tasks on one Looper. Loaded only where the Android classes exist. */
    private static final class LooperExecutor implements Executor {

        private final Handler handler;

        private LooperExecutor(Handler handler) {
            this.handler = handler;
        }

        static Executor forCurrentThread() {
            Looper looper = Looper.myLooper();
            return looper == null ? null : new LooperExecutor(new Handler(looper));
        }

        @Override
        public void execute(Runnable task) {
            handler.post(task);
        }
    }

    /** One connection attempt; it hands its events to the handler through deliver. */
    private static final class Client extends WebSocketClient {

        private final WebSocketConnectionHandler handler;

        private final Executor deliver;

        /** Set by disconnect(): no open or message is handed on after it. */
        volatile boolean disconnected = false;

        Client(URI uri, WebSocketConnectionHandler handler, Executor deliver) {
            super(uri);
            this.handler = handler;
            this.deliver = deliver;
        }

        private void post(Runnable event) {
            if (deliver == null) {
                event.run();
            } else {
                deliver.execute(event);
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (disconnected) {
                close();
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            if (disconnected) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onTextMessage(message);
                }
            });
        }

        @Override
        public void onClose(final int code, final String reason, boolean remote) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onClose(code, reason);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // A failed or broken connection is reported through onClose, which follows.
        }
    }
}
