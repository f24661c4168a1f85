/*
 * Plain stand-in for the home gateway, written from the app's callers (LocalModeHttp,
 * GatewayServiceImpl.sendBroadCast and searchLanGw, GwSwitchDeal.BroadcastThread,
 * WebsocketService and its message threads, de.tavendo.autobahn.TestClient).
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * The home gateway on one LAN address:
 * <ul>
 * <li>HTTP on port 80: the /ihomers paths of LocalModeHttp.getHttpUrl, JSON bodies in, JSON
 * replies out (see GatewayState);</li>
 * <li>websocket on port 20080: heartbeats answered, device status and alarm reports pushed to
 * every client;</li>
 * <li>UDP on port 16628: the discovery datagram "h3cgwsn" answered with the gateway's identity,
 * sent to the sender's address, port 16628.</li>
 * </ul>
 * Usage: {@code java standin.GatewayStandIn <bind ip> [--ctrl-password P] [--sn SN]
 * [--name NAME] [--version VER] [--best-version VER]} (the last: a newer version on offer).
 * Prints "ready" when it listens and one line per request; reads "alarm <portNum>",
 * "join <eleType> <name>", "offline <portNum>", "client <ip> <mac>" and "quit" on stdin and
 * stops on "quit" or end of stdin.
 */
public class GatewayStandIn {

    static final int HTTP_PORT = 80;
    static final int WS_PORT = 20080;
    static final int UDP_PORT = 16628;
    static final String DISCOVERY = "h3cgwsn";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args[0].startsWith("--")) {
            System.err.println("usage: java standin.GatewayStandIn <bind ip> [--ctrl-password P]"
                    + " [--sn SN] [--name NAME] [--version VER]");
            System.exit(2);
        }
        String bindIp = args[0];
        // A gwRule serial (AbsSmartHomeHttp.gwRule, 20 characters) and an MC1A0 version of at
        // least R004: the gateway type whose devices, scenes and alarms the app shows.
        String ctrlPassword = "admin";
        String sn = "219801A0TY9C00000001";
        String name = "家庭网关";
        String version = "MC1A0V100R004";
        String bestVersion = null;
        for (int i = 1; i + 1 < args.length; i += 2) {
            if ("--ctrl-password".equals(args[i])) {
                ctrlPassword = args[i + 1];
            } else if ("--sn".equals(args[i])) {
                sn = args[i + 1];
            } else if ("--name".equals(args[i])) {
                name = args[i + 1];
            } else if ("--version".equals(args[i])) {
                version = args[i + 1];
            } else if ("--best-version".equals(args[i])) {
                bestVersion = args[i + 1];
            } else {
                System.err.println("unknown option " + args[i]);
                System.exit(2);
            }
        }
        final GatewayState state = new GatewayState(sn, name, version, bindIp, ctrlPassword);
        if (bestVersion != null) {
            state.offerVersion(bestVersion);
        }

        final HttpServer http = HttpServer.create(new InetSocketAddress(bindIp, HTTP_PORT), 64);
        http.createContext("/", exchange -> serve(state, exchange));
        http.setExecutor(Executors.newCachedThreadPool());

        final Socket ws = new Socket(new InetSocketAddress(bindIp, WS_PORT), state);
        state.setPusher(text -> {
            log("ws push " + text);
            ws.broadcast(text);
        });

        // Broadcasts arrive on the wildcard address; replies leave from the bind address.
        final DatagramSocket udpIn = new DatagramSocket(null);
        udpIn.setReuseAddress(true);
        udpIn.bind(new InetSocketAddress((InetAddress) null, UDP_PORT));
        final DatagramSocket udpOut = new DatagramSocket(new InetSocketAddress(bindIp, 0));
        Thread udp = new Thread(() -> discovery(state, udpIn, udpOut), "discovery");
        udp.setDaemon(true);

        http.start();
        ws.start();
        ws.started.await();
        if (ws.failure != null) {
            System.err.println("websocket: " + ws.failure);
            System.exit(1);
        }
        udp.start();
        log("ready");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if ("quit".equals(words[0])) {
                break;
            } else if ("alarm".equals(words[0]) && words.length == 2) {
                try {
                    log(state.alarm(Integer.parseInt(words[1])));
                } catch (NumberFormatException e) {
                    log("alarm needs a port number: " + line);
                }
            } else if ("join".equals(words[0]) && words.length == 3) {
                try {
                    log(state.join(Integer.parseInt(words[1]), words[2]));
                } catch (NumberFormatException e) {
                    log("join needs an eleType and a name: " + line);
                }
            } else if ("client".equals(words[0]) && words.length == 3) {
                log(state.client(words[1], words[2]));
            } else if ("offline".equals(words[0]) && words.length == 2) {
                try {
                    log(state.offline(Integer.parseInt(words[1])));
                } catch (NumberFormatException e) {
                    log("offline needs a port number: " + line);
                }
            } else if (!words[0].isEmpty()) {
                log("unknown control line: " + line);
            }
        }
        http.stop(0);
        ws.stop(1000);
        udpIn.close();
        udpOut.close();
        System.exit(0);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** One HTTP exchange: the body goes to GatewayState, its JSON reply comes back. */
    private static void serve(GatewayState state, HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            String client = exchange.getRemoteAddress().getAddress().getHostAddress();
            String reply;
            int status = 200;
            try {
                reply = state.handle(path, new String(body, UTF_8), client);
            } catch (RuntimeException e) {
                status = 500;
                reply = GatewayState.errorObj(GatewayState.RET_UNKNOW_ERROR,
                        "could not handle the body: " + e).toString();
            }
            if (reply == null) {
                status = 404;
                reply = GatewayState.errorObj(GatewayState.RET_UNKNOW_ERROR,
                        "no such path: " + path).toString();
            }
            byte[] out = reply.getBytes(UTF_8);
            state.countBytes(body.length, out.length);
            log(client + " " + exchange.getRequestMethod() + " " + path + " "
                    + new String(body, UTF_8) + " -> " + reply);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } finally {
            exchange.close();
        }
    }

    /** Answers each discovery datagram with the identity, to the sender's address. */
    private static void discovery(GatewayState state, DatagramSocket in, DatagramSocket out) {
        byte[] buf = new byte[1024];
        while (!in.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                in.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), UTF_8).trim();
                String from = p.getAddress().getHostAddress();
                if (!DISCOVERY.equals(text)) {
                    if (!from.equals(state.lanIp)) {
                        log(from + " udp ignored: " + text);
                    }
                    continue;
                }
                JsonObject id = state.identity();
                byte[] reply = id.toString().getBytes(UTF_8);
                out.send(new DatagramPacket(reply, reply.length, p.getAddress(), UDP_PORT));
                log(from + " udp " + text + " -> " + id);
            } catch (IOException e) {
                if (!in.isClosed()) {
                    log("udp error: " + e);
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The websocket side: replies to what a client sends, pushes go to every client. */
    static class Socket extends WebSocketServer {

        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;
        private final GatewayState state;

        Socket(InetSocketAddress address, GatewayState state) {
            super(address);
            this.state = state;
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            log(conn.getRemoteSocketAddress().getAddress().getHostAddress() + " ws open "
                    + handshake.getResourceDescriptor());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            String reply = state.websocketReply(message);
            log(conn.getRemoteSocketAddress().getAddress().getHostAddress() + " ws " + message
                    + " -> " + reply);
            conn.send(reply);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            log((conn.getRemoteSocketAddress() == null ? "?"
                    : conn.getRemoteSocketAddress().getAddress().getHostAddress())
                    + " ws close " + code);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            } else {
                log("ws error: " + ex);
            }
        }
    }
}
