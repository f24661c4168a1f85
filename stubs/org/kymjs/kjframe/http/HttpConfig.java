/*
 * Small working replacement for KJFrameForAndroid's HttpConfig, written from the app's callers
 * (LocalModeHttp, RemoteModeHttp and the services that make their own KJHttp).
 */
package org.kymjs.kjframe.http;

/** Settings of one KJHttp. */
public class HttpConfig {

    /**
     * How long a reply may be served from a cache. Every caller sets 0, and KJHttp keeps no
     * cache: each request goes to the network.
     */
    public int cacheTime = 0;

    private int timeout = 5000;

    private int networkPoolSize = 4;

    /** Connect and read timeout of each request, in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /** How many requests of one KJHttp run at the same time. */
    public void setNetworkPoolSize(int networkPoolSize) {
        this.networkPoolSize = networkPoolSize;
    }

    public int getNetworkPoolSize() {
        return networkPoolSize;
    }
}
