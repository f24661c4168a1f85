/*
 * Small working replacement for KJFrameForAndroid's HttpParams, written from the app's callers
 * (data/http/*, the services).
 */
package org.kymjs.kjframe.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request. Callers collect key-value pairs in urlParams, turn them into a
 * JSON text themselves and hand it over with putJsonParams: that text is the request body.
 */
public class HttpParams {

    /** Key-value pairs collected by the caller, in the order they were put. */
    public final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    private String jsonParams;

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    /** A request header. */
    public void putHeaders(String key, String value) {
        headers.put(key, value);
    }

    /** The JSON text sent as the request body. */
    public void putJsonParams(String json) {
        this.jsonParams = json;
    }

    public String getJsonParams() {
        return jsonParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
