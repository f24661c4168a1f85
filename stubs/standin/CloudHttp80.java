/*
 * Plain stand-in for the cloud server, written from the app's callers: its port 80, where plain
 * HTTP (RemoteModeHttp's http:// base) and the websocket (RemoteModeHttp.WEBSOCKETURL) share the
 * port.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * A small HTTP/1.1 server: one request per connection (the reply says Connection: close). A
 * request that asks to upgrade to a websocket on /smarthomeback/websocket is handed, with the
 * bytes read so far, to CloudSockets; any other goes to CloudStandIn.request.
 */
class CloudHttp80 {

    static final String WEBSOCKET = "/smarthomeback/websocket";

    private static final int MAX_HEAD = 64 * 1024;

    private final InetAddress bind;

    private final CloudStandIn cloud;

    private final CloudSockets sockets;

    CloudHttp80(InetAddress bind, CloudStandIn cloud, CloudSockets sockets) {
        this.bind = bind;
        this.cloud = cloud;
        this.sockets = sockets;
    }

    void start() throws IOException {
        final ServerSocket server = new ServerSocket(80, 50, bind);
        Thread t = new Thread("cloud-http80") {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        new Thread("cloud-http80-conn") {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            byte[] head = readHead(in);
            if (head == null) {
                s.close();
                return;
            }
            String[] lines = new String(head, CloudStandIn.UTF_8).split("\r\n");
            String[] requestLine = lines[0].split(" ");
            if (requestLine.length < 2) {
                s.close();
                return;
            }
            String method = requestLine[0];
            String path = requestLine[1];
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            Map<String, String> headers = new HashMap<String, String>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0) {
                    headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                if (WEBSOCKET.equals(path)) {
                    sockets.serve(s, in, head);
                } else {
                    System.out.println("GET " + path + " (websocket) -> 404");
                    write(s, CloudStandIn.Reply.notFound());
                }
                return;
            }
            int length = 0;
            if (headers.containsKey("content-length")) {
                length = Integer.parseInt(headers.get("content-length"));
            }
            byte[] body = new byte[length];
            int off = 0;
            while (off < length) {
                int n = in.read(body, off, length - off);
                if (n < 0) {
                    s.close();
                    return;
                }
                off += n;
            }
            write(s, cloud.request(method, path, headers, body));
        } catch (Exception e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    /** The request line and headers up to and including the empty line, or null at end of stream. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0 || head.size() >= MAX_HEAD) {
                return null;
            }
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toByteArray();
    }

    private static void write(Socket s, CloudStandIn.Reply r) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(r.status).append(r.status == 200 ? " OK" : " Not Found").append("\r\n");
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("Content-Length: ").append(r.body.length).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        OutputStream out = s.getOutputStream();
        out.write(sb.toString().getBytes(CloudStandIn.UTF_8));
        out.write(r.body);
        out.flush();
        s.close();
    }
}
