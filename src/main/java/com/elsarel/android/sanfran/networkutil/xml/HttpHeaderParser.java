package com.elsarel.android.sanfran.networkutil.xml;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

/**
 * Volley's HttpHeaderParser with cache entries that ignore the server's cache headers: the
 * caller says how long an answer is fresh (soft expiry, after which it is served while being
 * refreshed) and how long it is kept at all (hard expiry).
 */
public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {

    /**
     * Both times in minutes, e.g. 60 and 120 keep the answer fresh for an hour and for two at
     * most. 0 and 0 make it stale at once, so every request goes to the network.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response, long softExpireMinutes,
                                                      long expireMinutes) {
        return parseIgnoreCacheHeadersInSecs(response, softExpireMinutes * 60, expireMinutes * 60);
    }

    /**
     * Both times in seconds.
     */
    public static Cache.Entry parseIgnoreCacheHeadersInSecs(NetworkResponse response, long softExpireSeconds,
                                                            long expireSeconds) {
        long now = System.currentTimeMillis();
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = response.headers.get("ETag");
        entry.softTtl = now + softExpireSeconds * 1000;
        entry.ttl = now + expireSeconds * 1000;
        entry.serverDate = now;
        entry.responseHeaders = response.headers;
        return entry;
    }
}
