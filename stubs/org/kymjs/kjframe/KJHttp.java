/*
 * Small working replacement for KJFrameForAndroid's KJHttp, written from the app's callers
 * (data/http/*, UserServiceImpl, GatewayServiceImpl, DeviceServiceImpl).
 */
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * HTTP and HTTPS client. Requests run on this client's own threads (at most
 * HttpConfig.getNetworkPoolSize at a time, each with HttpConfig.getTimeout as connect and read
 * timeout); the HttpCallBack methods are called on the main thread. Nothing is cached. After
 * destroy no more results are delivered.
 */
public class KJHttp {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final HttpConfig config;

    private final ThreadPoolExecutor pool;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean destroyed = false;

    public KJHttp(HttpConfig config) {
        this.config = config;
        int size = Math.max(1, config.getNetworkPoolSize());
        pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Idle threads end, so a client that is dropped without destroy leaves no threads behind.
        pool.allowCoreThreadTimeOut(true);
    }

    /**
     * POSTs the JSON text of params (putJsonParams; an empty body if none) to url, with the
     * headers of params. A 2xx reply goes to onSuccess, anything else to onFailure. useCache has
     * no effect: replies are never cached.
     */
    public void jsonPost(final String url, final HttpParams params, boolean useCache,
            final HttpCallBack callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    String json = params.getJsonParams();
                    byte[] body = json == null ? new byte[0] : json.getBytes(UTF_8);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        byte[] data = readAll(conn.getInputStream());
                        success(callBack, headersOf(conn), data);
                    } else {
                        failure(callBack, null, code, errorText(conn, code));
                    }
                } catch (Exception e) {
                    failure(callBack, e, -1, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * GETs url into the file storeFilePath (its folder is created if missing). While the body
     * comes in, onLoading reports the bytes read of the announced length (only when the reply
     * announces one); on success onSuccess gets the headers and a null body.
     */
    public void download(final String storeFilePath, final String url, final HttpCallBack callBack) {
        start(callBack, new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        failure(callBack, null, code, errorText(conn, code));
                        return;
                    }
                    final long count = conn.getContentLength();
                    File file = new File(storeFilePath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long current = 0;
                        long lastPercent = -1;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            // Reported once per percent, so the main thread is not flooded.
                            if (count > 0 && current * 100 / count != lastPercent) {
                                lastPercent = current * 100 / count;
                                final long done = current;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onLoading(count, done);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    success(callBack, headersOf(conn), null);
                } catch (Exception e) {
                    failure(callBack, e, -1, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** Stops this client: queued requests are dropped and no more results are delivered. */
    public void destroy() {
        destroyed = true;
        pool.shutdownNow();
    }

    private void start(final HttpCallBack callBack, Runnable request) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onPreStart();
            }
        });
        pool.execute(request);
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(config.getTimeout());
        conn.setReadTimeout(config.getTimeout());
        conn.setUseCaches(false);
        return conn;
    }

    /** Runs r on the main thread, unless this client is destroyed by then. */
    private void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    r.run();
                }
            }
        });
    }

    private void success(final HttpCallBack callBack, final Map<String, String> headers,
            final byte[] data) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    callBack.onSuccess(headers, data);
                } finally {
                    callBack.onFinish();
                }
            }
        });
    }

    private void failure(final HttpCallBack callBack, final Throwable t, final int errorNo,
            final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    callBack.onFailure(t, errorNo, msg);
                } finally {
                    callBack.onFinish();
                }
            }
        });
    }

    /** The reply's headers; names are matched without regard to case. */
    private static Map<String, String> headersOf(HttpURLConnection conn) {
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String name : conn.getHeaderFields().keySet()) {
            if (name != null) {
                headers.put(name, conn.getHeaderField(name));
            }
        }
        return headers;
    }

    /** The body of an error reply, or its status line when the body is empty. */
    private static String errorText(HttpURLConnection conn, int code) throws IOException {
        InputStream err = conn.getErrorStream();
        String body = err == null ? "" : new String(readAll(err), UTF_8);
        if (body.length() > 0) {
            return body;
        }
        String status = conn.getResponseMessage();
        return status == null ? "HTTP " + code : "HTTP " + code + " " + status;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
