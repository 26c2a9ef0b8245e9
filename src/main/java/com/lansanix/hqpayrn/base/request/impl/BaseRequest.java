/*
 * Holds the finished settings of one HTTP request, turns them into an OkHttp Request, and
 * dispatches it through HttpManager.HttpCall with an in-memory response cache shared by all
 * requests. When the read bit is set, queue first checks the cache; on a fresh hit it answers the
 * callback directly and returns null. Otherwise it wraps the callback so that successful responses
 * are stored when the write bit is set. Entries are keyed by the tag when one is set, else by
 * getCacheKey, which subclasses extend with their body contents.
 */
package com.lansanix.hqpayrn.base.request.impl;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.RequestCallback;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class BaseRequest {

    private final boolean useCache;
    private final int flags;
    private final String url;
    private final HashMap<String, String> headers;
    private final Object tag;
    private final long connectTimeout;
    private final long readTimeout;
    private final long writeTimeout;

    public static final HashMap getCache() {
        return cache;
    }


    public final int getFlags() {
        return this.flags;
    }


    /**
     * buildRequest calls this after the headers are added, and subclasses choose the HTTP method
     * and body here.
     */
    protected abstract void configure(Request.Builder build);

    public final Request buildRequest() {
        Request.Builder build = new Request.Builder().url(this.url);
        for (Map.Entry<String, String> header : this.headers.entrySet()) {
            build.addHeader(header.getKey(), header.getValue());
        }

        // Runs last, so the subclass's method and body go onto the builder that already carries
        // the URL and headers.
        this.configure(build);
        Request request = build.build();
        return request;
    }


    public BaseRequest(boolean useCache, int flags, String url, HashMap<String, String> header, Object key
                       , long connectTimeout, long readTimeout, long writeTimeout) {
        super();

        this.url = url;
        headers = header;
        tag = key;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.useCache = useCache;
        this.flags = flags;
    }

    public final long getConnectTimeout() {
        return this.connectTimeout;
    }

    public final long getReadTimeout() {
        return this.readTimeout;
    }

    public final long getWriteTimeout() {
        return this.writeTimeout;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean isUseCache() {
        return this.useCache;
    }

    /**
     * Body-carrying subclasses override this to add their payload, so requests to one URL with
     * different bodies are cached apart.
     */
    public String getCacheKey() {
        return this.url;
    }

    // The tag, when set, replaces the request's own cache key.
    public final String getKey() {
        Object currentTag = this.tag;
        String key;
        if (currentTag != null) {
            // Any non-null tag wins, so two requests sharing a tag share one cache entry even when
            // their URLs differ.
            key = currentTag.toString();
            if (key != null) {
                return key;
            }
        }

        key = this.getCacheKey();
        return key;
    }

    private final boolean serveFromCache(RequestCallback callBack) {
        // Needs both the read bit and an existing entry. Expired entries stay in the map until a
        // later write replaces them.
        if (RequestBuilder.companion.hasReadCache(this.flags) && cache.containsKey(this.getKey())) {
            long now = System.currentTimeMillis();
            CacheEntry entry = cache.get(this.getKey());
            // Cached responses are served for ten minutes.
            if (now - (entry != null ? entry.getTimestamp() : 0L) <
                    (long) 600000) {
                entry = cache.get(this.getKey());
                String value = entry != null ? entry.getValue() : null;
                if (value == null) {
                    throw new NullPointerException();
                }

                // On a hit only success is called, not start or complete. queue then returns null
                // and creates no HttpCall.
                callBack.success(value);
                return true;
            }
        }

        return false;
    }

    // Kotlin default-argument bridge: bit 2 of the mask means showLoad was omitted.
    public static  HttpManager.HttpCall queueDefaults(BaseRequest request, RequestCallback callBack, boolean
    showLoad, int flags, Object msg) {
        if (msg != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in " +
                    "this target, function: queue");
        } else {
            if ((flags & 2) != 0) {
                // The omitted argument defaults to true.
                showLoad = true;
            }

            return request.queue(callBack, showLoad);
        }
    }

    public final HttpManager.HttpCall queue(RequestCallback callBack, boolean showLoad) {
        // Callers must allow a null return, which marks a cache hit answered synchronously.
        if (this.serveFromCache(callBack)) {
            return null;
        } else {
            HttpManager.HttpCall httpCall = new HttpManager.HttpCall(this, new RequestCallback() {

                @Override
                public void start() {
                    callBack.start();
                }

                @Override
                public void error(String error, boolean timeout) {
                    callBack.error(error, timeout);
                }

                @Override
                public void success(String msg) {
                    if (RequestBuilder.companion.hasWriteCache(BaseRequest.this.getFlags())) {
                        // The entry is stored with the current time before the caller's success
                        // runs, which starts the ten-minute window at delivery. A key already
                        // present is overwritten.
                        BaseRequest.getCache().put(BaseRequest.this.getKey(), new CacheEntry(System.currentTimeMillis(), msg));
                    }

                    callBack.success(msg);
                }

                @Override
                public void complete() {
                    callBack.complete();
                }
            });
            httpCall.execute(showLoad);
            return httpCall;
        }
    }

    public static final class Companion {

        /**
         * Empties the cache for every request, because the map is static.
         */
        public final void clearCache() {
            BaseRequest.getCache().clear();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Pairs a cached response text with the millisecond time it was stored, for the ten-minute age
     * check in serveFromCache.
     */
    private final static class CacheEntry {
        private final long timestamp;

        public final long getTimestamp() {
            return this.timestamp;
        }

        public final String getValue() {
            return this.value;
        }

        private String value;

        public CacheEntry(long timestamp, String value) {
            super();

            this.timestamp = timestamp;
            this.value = value;
        }


    }

    public static final BaseRequest.Companion companion;
    /**
     * Keyed by getKey(). Entries are never removed on expiry, so the map only shrinks through
     * clearCache.
     */
    private static final HashMap<String, BaseRequest.CacheEntry> cache;

    static {
        companion = new Companion(null);
        cache = new HashMap<>();
    }
}
