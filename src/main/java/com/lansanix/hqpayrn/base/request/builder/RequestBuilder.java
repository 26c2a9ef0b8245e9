/*
 * Base of the fluent request builders: it gathers the path, query parameters, headers, cache
 * flags, a tag and three timeouts, and build() turns them into a BaseRequest. Subclasses decide
 * where addParam values go and supply createRequest, which receives the finished URL and settings.
 * Query parameters accumulate in one buffer joined by '&', and build() prepends the separator and
 * path in place, so build should be called once per builder. BaseRequest reads the flag bits back
 * through Companion to decide cache reads and writes.
 */
package com.lansanix.hqpayrn.base.request.builder;

import com.lansanix.hqpayrn.base.http.ProgressListener;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.net.URLEncoder;
import java.util.HashMap;

public abstract class RequestBuilder {

    /**
     * Decodes the cache bits of a flags value: bit 1 allows answering from the in-memory cache and
     * bit 2 allows storing into it. readCache and writeCache set these bits.
     */
    public static final class Companion {
        public final boolean hasWriteCache(int flags) {
            return (flags & 2) != 0;
        }

        private Companion() {
        }

        public final boolean hasReadCache(int flags) {
            return (flags & 1) != 0;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


    public static final Companion companion;
    private final String path;
    /**
     * Holds the query string without its leading separator, e.g. "a=1&b=2". build() later prepends
     * the separator and the path.
     */
    private final StringBuffer urlBuffer;
    /**
     * Passed to the request as the same map. build merges the default headers into it.
     */
    private final HashMap<String, String> headers;
    /**
     * Starts true and is cleared only by disableCache. BaseRequest's cache handling is driven by
     * the flags bits, not by this value.
     */
    private boolean useCache;
    private int flags;
    private Object tag;
    /**
     * The -1 stays until a setter is called and is passed through to the request unchanged.
     */
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;

    private static final HashMap<String, String> defaultHeaders;

    public abstract RequestBuilder addFile(String p0, String p1, String namePRE);

    // Kotlin default-argument bridge: bit 4 of the mask means the file name was omitted.
    public static RequestBuilder addFileDefaults(RequestBuilder RequestBuilder, String p0, String p1, String namePRE, int i, Object object) {
        if (object != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addFile");
        } else {
            if ((i & 4) != 0) {
                namePRE = null;
            }
            return RequestBuilder.addFile(p0, p1, namePRE);
        }
    }

    public abstract RequestBuilder addParam(String p0, String p1);

    protected abstract BaseRequest createRequest(String p0, boolean p1, Object p2, long p3, long p4, long p5);


    public abstract RequestBuilder setProgressCallback(ProgressListener pcb2);


    public RequestBuilder(String path) {
        super();
        this.path = path;
        urlBuffer = new StringBuffer();
        headers = new HashMap();
        useCache = true;
        connectTimeout = -1L;
        readTimeout = -1L;
        writeTimeout = -1L;
    }

    public final int getFlags() {
        return flags;
    }

    protected final HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * The int is written as decimal text, with '&' first when something is already buffered. For
     * example, after "a=1", addIntParam("n", 5) gives "a=1&n=5".
     */
    public final RequestBuilder addIntParam(String key, int value) {
        if (urlBuffer.length() != 0) {
            urlBuffer.append("&");
        }

        urlBuffer.append(key).append("=").append(value);
        return this;
    }

    public final RequestBuilder addLongParam(String key, long value) {
        if (urlBuffer.length() != 0) {
            urlBuffer.append("&");
        }

        urlBuffer.append(key).append("=").append(value);
        return this;
    }

    /**
     * A null value adds nothing, not even the separator. Encoding uses URLEncoder with the
     * platform default charset, turning "a b" into "a+b".
     */
    public final RequestBuilder addEncodedUrlParam(String key, String value, boolean encode) {
        if (value != null) {
            if (urlBuffer.length() != 0) {
                urlBuffer.append("&");
            }

            urlBuffer.append(key).append("=").append(encode ? URLEncoder.encode(value) : value);
        }

        return this;
    }


    // Kotlin default-argument bridge: bit 4 of the mask means encode was omitted.
    public static RequestBuilder addUrlParamDefaults(RequestBuilder RequestBuilder, String s, String s2, boolean encode, int i, Object object) {
        if (object != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addUrlParam");
        } else {
            if ((i & 4) != 0) {
                encode = false;
            }

            return RequestBuilder.addEncodedUrlParam(s, s2, encode);
        }

    }

    /** Signs the request as the payment channel requests are signed: the "sign" URL parameter. */
    public final RequestBuilder withSignature() {
        return addEncodedUrlParam("sign", "forTest", false);
    }

    public final RequestBuilder disableCache() {
        useCache = false;
        return this;
    }

    public final RequestBuilder readCache() {
        // The bits combine, so calling readCache and writeCache gives flags 3.
        flags |= 1;
        return this;
    }

    public final RequestBuilder writeCache() {
        flags |= 2;
        return this;
    }

    public final RequestBuilder setConnectTimeout(long timeout) {
        connectTimeout = timeout;
        return this;
    }

    public final RequestBuilder setReadTimeout(long timeout) {
        readTimeout = timeout;
        return this;
    }

    public final RequestBuilder setWriteTimeout(long timeout) {
        writeTimeout = timeout;
        return this;
    }

    public final RequestBuilder setTag(Object key) {
        tag = key;
        return this;
    }

    public final BaseRequest build(boolean setDefaultHeaders) {
        if (setDefaultHeaders) {
            // putAll overwrites same-named headers added earlier, so a custom Content-Type or
            // Accept is replaced when defaults are applied.
            headers.putAll(defaultHeaders);
        }

        // The "?" separator is added when the path has no "?" yet (otherwise "&" is used), and
        // only if any parameters exist. The path is inserted after it, so "/a" with "x=1&y=2"
        // becomes "/a?x=1&y=2".
        if (!path.contains("?")) {
            if (urlBuffer.length() > 0) {
                urlBuffer.insert(0, "?");
            }
        } else if (urlBuffer.length() > 0 && !path.endsWith("?") && !path.endsWith("&")) {
            // For example, path "/a?b=1" with "x=2" gives "/a?b=1&x=2", while path "/a?" gives
            // "/a?x=2" with no extra separator.
            urlBuffer.insert(0, "&");
        }

        // The buffer is changed in place, so a second build would prepend the path and separator
        // again.
        urlBuffer.insert(0, path);
        String url = urlBuffer.toString();

        // The tag and timeouts go through unchanged. Subclasses read flags and headers through
        // getFlags and getHeaders.
        return this.createRequest(url, this.useCache, this.tag, this.connectTimeout, this.readTimeout, this.writeTimeout);
    }

    // Kotlin default-argument bridge: bit 1 of the mask means setDefaultHeaders was omitted.
    public static BaseRequest buildDefaults(RequestBuilder RequestBuilder, boolean setDefaultHeaders, int i, Object object) {
        if (object != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: build");
        } else {
            if ((i & 1) != 0) {
                // The omitted argument defaults to true, so the default headers are merged.
                setDefaultHeaders = true;
            }

            return RequestBuilder.build(setDefaultHeaders);
        }
    }


    static {
        companion = new Companion(null);
        // These are the three JSON headers that build(true) copies onto every request.
        defaultHeaders = MapsKt.hashMapOf(new Pair<>("Content-Type", "application/json"), new Pair<>("Content-Type-Charset", "utf-8"), new Pair<>("Accept", "application/json"));
    }
}
