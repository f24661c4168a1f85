/*
 * Plain stand-in for the cloud server, written from the app's callers: its websocket
 * (WebsocketService, SendMsgRun, ReceivedMessageEntity and the threads that read it), which
 * forwards the app's gateway calls to the gateway and passes on the gateway's pushes.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.Handshakedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The app clients of the websocket. What they send (SendedMessageEntity as JSON): optType 0 a
 * heartbeat, answered with optType 0; optType 15 (NOTIFY_SERVER_CUR_GWSN) the user and current
 * gateway; optType 14 (FORWARD_MSG) a gateway call whose message carries forwardType, POSTed to
 * the gateway's LAN path of that type with the body LocalModeHttp would send, and answered with
 * optType 2, the same taskId and the gateway's reply text as result. A message of a user who
 * holds no token is answered with optType 16 (log in again). The gateway's pushes (optType 12
 * from ws://&lt;gateway&gt;:20080) go to the clients whose user has that gateway.
 */
class CloudSockets extends WebSocketAdapter {

    /** LocalModeHttp's path for each forwardType that RemoteModeHttp sends. */
    private static final Map<Integer, String> PATHS = new ConcurrentHashMap<Integer, String>();

    static {
        PATHS.put(0, "/ihomers/app/getlist");
        PATHS.put(1, "/ihomers/app/modify");
        PATHS.put(2, "/ihomers/app/ctrl");
        PATHS.put(3, "/ihomers/app/jionable");
        PATHS.put(4, "/ihomers/app/pwdcheck");
        PATHS.put(5, "/ihomers/app/modgwname");
        PATHS.put(6, "/ihomers/app/delete");
        PATHS.put(14, "/ihomers/app/getRouteCapability");
    }

    /** LocalModeHttp.HTTP_TIMEOUT. */
    private static final int GATEWAY_TIMEOUT = 5000;

    private final CloudStandIn cloud;

    /** Each open app client with the user and current gateway it last named. */
    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<WebSocket, Client>();

    private final ExecutorService forwards = Executors.newCachedThreadPool();

    private static class Client {
        final Socket socket;
        volatile String userName;
        volatile String gwSn;

        Client(Socket socket) {
            this.socket = socket;
        }
    }

    CloudSockets(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    /**
     * Runs one app client on its socket (on the calling thread, until it closes). head is the
     * upgrade request already read from in.
     */
    void serve(Socket s, InputStream in, byte[] head) {
        WebSocketImpl ws = new WebSocketImpl(this, Collections.<Draft>singletonList(new Draft_6455()));
        ws.setAttachment(new Client(s));
        try {
            ws.decode(ByteBuffer.wrap(head));
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) != -1) {
                ws.decode(ByteBuffer.wrap(buf, 0, n));
            }
        } catch (IOException e) {
            // the connection is gone
        } finally {
            ws.eot();
            closeSocket(ws);
        }
    }

    @Override
    public void onWriteDemand(WebSocket conn) {
        Client c = conn.getAttachment();
        synchronized (c) {
            try {
                OutputStream out = c.socket.getOutputStream();
                ByteBuffer b;
                while ((b = ((WebSocketImpl) conn).outQueue.poll()) != null) {
                    byte[] bytes = new byte[b.remaining()];
                    b.get(bytes);
                    out.write(bytes);
                }
                out.flush();
            } catch (IOException e) {
                closeSocket(conn);
            }
        }
    }

    @Override
    public void onWebsocketOpen(WebSocket conn, Handshakedata handshake) {
        Client c = conn.getAttachment();
        clients.put(conn, c);
        System.out.println("ws open " + c.socket.getRemoteSocketAddress());
    }

    @Override
    public void onWebsocketClose(WebSocket conn, int code, String reason, boolean remote) {
        Client c = clients.remove(conn);
        if (c != null) {
            System.out.println("ws close " + c.socket.getRemoteSocketAddress() + " " + c.userName);
        }
        closeSocket(conn);
    }

    @Override
    public void onWebsocketClosing(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onWebsocketCloseInitiated(WebSocket conn, int code, String reason) {
    }

    @Override
    public void onWebsocketError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onWebsocketMessage(WebSocket conn, ByteBuffer blob) {
    }

    @Override
    public InetSocketAddress getLocalSocketAddress(WebSocket conn) {
        return (InetSocketAddress) ((Client) conn.getAttachment()).socket.getLocalSocketAddress();
    }

    @Override
    public InetSocketAddress getRemoteSocketAddress(WebSocket conn) {
        return (InetSocketAddress) ((Client) conn.getAttachment()).socket.getRemoteSocketAddress();
    }

    private static void closeSocket(WebSocket conn) {
        try {
            ((Client) conn.getAttachment()).socket.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    @Override
    public void onWebsocketMessage(final WebSocket conn, String text) {
        final Client c = conn.getAttachment();
        final JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            System.out.println("ws bad message " + text);
            return;
        }
        int optType = msg.has("optType") ? msg.get("optType").getAsInt() : -1;
        if (optType == 0) {
            send(conn, "{\"optType\":0}");
            return;
        }
        if (optType != 14 && optType != 15) {
            System.out.println("ws optType " + optType + " ignored");
            return;
        }
        String user = CloudStandIn.str(msg, "userName");
        String gwSn = CloudStandIn.str(msg, "gwSn");
        if (user != null && !user.isEmpty()) {
            c.userName = user;
        }
        if (gwSn != null && !gwSn.isEmpty()) {
            c.gwSn = gwSn;
        }
        if (!cloud.loggedIn(c.userName)) {
            System.out.println("ws optType " + optType + " " + c.userName + " not logged in -> optType 16");
            send(conn, "{\"optType\":16}");
            return;
        }
        if (optType == 15) {
            System.out.println("ws current gateway " + c.userName + " " + c.gwSn);
            return;
        }
        final String from = c.userName;
        final String to = c.gwSn;
        forwards.execute(new Runnable() {
            @Override
            public void run() {
                String result = forward(from, to, CloudStandIn.str(msg, "message"));
                JsonObject reply = new JsonObject();
                reply.addProperty("optType", 2);
                reply.addProperty("taskId", CloudStandIn.str(msg, "taskId"));
                reply.addProperty("result", result);
                reply.addProperty("gwSn", to);
                send(conn, reply.toString());
            }
        });
    }

    /** Forwards one FORWARD_MSG message to the gateway and returns the result text for the app. */
    private String forward(String user, String gwSn, String message) {
        JsonObject m;
        try {
            m = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            System.out.println("ws forward " + user + " bad message -> retCode 18");
            return CloudStandIn.ret(CloudStandIn.RET_JSON_PARSE_APP_ERR).toString();
        }
        int type = m.has("forwardType") ? m.get("forwardType").getAsInt() : -1;
        String path = PATHS.get(type);
        String result;
        if (path == null) {
            result = CloudStandIn.ret(CloudStandIn.RET_PARAM_INVAILED).toString();
        } else if (!cloud.isBound(user, gwSn)) {
            result = CloudStandIn.ret(CloudStandIn.RET_MAPPING_NOT_EXIST).toString();
        } else if (!gwSn.equals(gatewaySn(gwSn))) {
            result = CloudStandIn.ret(CloudStandIn.RET_GW_NOT_ONLINE).toString();
        } else {
            m.remove("forwardType");
            result = cloud.postToGateway(path, localBody(m), GATEWAY_TIMEOUT);
            if (result == null) {
                result = CloudStandIn.ret(cloud.askGatewaySn() == null
                        ? CloudStandIn.RET_GW_NOT_ONLINE : CloudStandIn.RET_GW_INNER_ERR).toString();
            }
        }
        System.out.println("ws forward " + type + " " + user + " " + gwSn + " " + path + " -> " + result);
        return result;
    }

    /** The gateway's serial number as last seen, asked again when it is not the one wanted. */
    private String gatewaySn(String wanted) {
        String sn = cloud.gatewaySn();
        return sn == null || sn.equals(wanted) ? sn : cloud.askGatewaySn();
    }

    /**
     * The body LocalModeHttp sends for the same parameters (GsonUtil.getParamWithJson): every
     * value as an escaped JSON string, except one that starts with '{' or '[', which goes in as
     * it is.
     */
    private static String localBody(JsonObject m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : m.entrySet()) {
            JsonElement v = e.getValue();
            String text = v.isJsonPrimitive() ? v.getAsString() : v.toString();
            sb.append(sb.length() == 0 ? "{" : ",");
            sb.append('"').append(e.getKey()).append("\":");
            if (!"message".equals(e.getKey()) && (text.startsWith("{") || text.startsWith("["))) {
                sb.append(text);
            } else {
                sb.append(new JsonPrimitive(text));
            }
        }
        if (sb.length() > 0) {
            sb.append('}');
        }
        return sb.toString();
    }

    private static void send(WebSocket conn, String text) {
        try {
            if (conn.isOpen()) {
                conn.send(text);
            }
        } catch (RuntimeException e) {
            // the client is gone
        }
    }

    /**
     * Keeps a websocket client open to the gateway (ws://&lt;gateway ip&gt;:20080), trying again
     * every 5 s, and passes its pushes on.
     */
    void startGatewayLink() {
        Thread t = new Thread("cloud-gateway-link") {
            @Override
            public void run() {
                GatewayLink link = null;
                while (true) {
                    try {
                        if (link == null || !link.isOpen()) {
                            if (link != null) {
                                link.close();
                            }
                            link = new GatewayLink(new URI("ws://" + cloud.gatewayIp + ":" + GatewayStandIn.WS_PORT));
                            link.setConnectionLostTimeout(0);
                            link.connectBlocking(5, TimeUnit.SECONDS);
                        } else if (System.currentTimeMillis() - link.lastHeartbeat >= 60000) {
                            link.lastHeartbeat = System.currentTimeMillis();
                            link.send("{\"optType\": 0}");
                        }
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        // tried again in the next round
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** The link to the gateway's websocket; a heartbeat like the app's keeps it alive. */
    private class GatewayLink extends WebSocketClient {
        volatile long lastHeartbeat;

        GatewayLink(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            System.out.println("gateway link open");
            lastHeartbeat = System.currentTimeMillis();
            send("{\"optType\": 0}");
        }

        @Override
        public void onMessage(String text) {
            push(text);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (lastHeartbeat != 0) {
                System.out.println("gateway link closed");
            }
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    /**
     * A gateway push (optType 12: message is the device list as text, with its forwardType) goes
     * to every app client whose user has the gateway, with the gateway's serial number as gwSn.
     */
    private void push(String text) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (!msg.has("optType") || msg.get("optType").getAsInt() != 12) {
            return;
        }
        JsonElement m = msg.get("message");
        if (m != null && !m.isJsonPrimitive() && !m.isJsonNull()) {
            msg.addProperty("message", m.toString());
        }
        String sn = CloudStandIn.str(msg, "gwSn");
        if (sn == null || sn.isEmpty()) {
            sn = cloud.gatewaySn();
            if (sn == null) {
                return;
            }
            msg.addProperty("gwSn", sn);
        }
        int n = 0;
        for (Map.Entry<WebSocket, Client> e : clients.entrySet()) {
            if (cloud.isBound(e.getValue().userName, sn)) {
                send(e.getKey(), msg.toString());
                n++;
            }
        }
        System.out.println("gateway push " + sn + " -> " + n + " clients");
    }
}
