/*
 * Small working replacement for KJFrameForAndroid's HttpCallBack, written from the app's callers
 * (SHomeHttpCallBack, UserServiceImpl, GatewayServiceImpl).
 */
package org.kymjs.kjframe.http;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Results of a KJHttp request, called on the main thread: onPreStart, then (for a download)
 * onLoading, then one onSuccess chain or one onFailure chain, then onFinish.
 * onSuccess(headers, bytes) hands on to onSuccess(bytes), which hands on to onSuccess(String) with
 * the body read as UTF-8. onFailure(Throwable, errorNo, msg) hands on to onFailure(errorNo, msg).
 */
public abstract class HttpCallBack {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Before the request starts. */
    public void onPreStart() {
    }

    /** Download progress: current of count bytes. */
    public void onLoading(long count, long current) {
    }

    /** Success with the response headers and body (null for a download: the body is in the file). */
    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(t);
    }

    public void onSuccess(byte[] t) {
        onSuccess(t == null ? null : new String(t, UTF_8));
    }

    public void onSuccess(String t) {
    }

    /**
     * Failure. errorNo is the HTTP status of a reply outside 2xx (strMsg is then its body, or the
     * status line when the body is empty), or -1 when no reply came (t is the exception, e.g. a
     * SocketTimeoutException).
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        onFailure(errorNo, strMsg);
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    /** After success or failure. */
    public void onFinish() {
    }
}
