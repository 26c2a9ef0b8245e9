/*
 * Collects form fields, file attachments, a body type and an optional raw body for a request that
 * carries its payload in the body, and hands them to BodyRequest when RequestBuilder.build calls
 * createRequest. The params and files maps are passed to the request as the same objects, so
 * entries added after build still reach that request's body and cache key. The progress listener
 * is forwarded too, but BodyRequest reports progress only for FILE bodies.
 */
package com.lansanix.hqpayrn.base.request.builder;

import com.lansanix.hqpayrn.base.http.ProgressListener;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.impl.BodyRequest;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class BodyRequestBuilder extends RequestBuilder {

    private final HashMap<String, String> params;
    /**
     * Maps a form field name to a pair of file path and optional display name. When the name is
     * null, BodyRequest uses the file's own name.
     */
    private final HashMap<String, Pair<String, String>> files;
    private final BodyType bodyType;
    private final String rawBody;
    private ProgressListener progressCallback;

    /**
     * Copies every entry, null values included, unlike putParam. A null map is ignored, and a
     * repeated key replaces the earlier value.
     */
    public BodyRequestBuilder putParams(HashMap<String, String> hashMap) {
        if (hashMap != null) {
            this.params.putAll(hashMap);
        }

        return this;
    }

    @Override
    public RequestBuilder addFile(String key, String filePath, String fileName) {
        // A null path adds nothing. A repeated key replaces the earlier file.
        if (filePath != null) {
            this.files.put(key, new Pair<>(filePath, fileName));
        }

        return this;
    }

    @Override
    public RequestBuilder setProgressCallback(ProgressListener pcb) {
        this.progressCallback = pcb;
        return this;
    }

    @Override
    public RequestBuilder addParam(String key, String value) {
        this.putParam(key, value);
        return this;
    }

    @Override
    protected BaseRequest createRequest(String url, boolean cache, Object key, long connectTimeout, long readTimeout,
                                        long writeTimeout) {

        return new BodyRequest(cache, this.getFlags(), this.bodyType, this.rawBody, this.params,
                this.files, this.progressCallback, url, this.getHeaders(), key,connectTimeout,readTimeout,writeTimeout);
    }


    /**
     * Null values are skipped, and a repeated key overwrites the earlier value.
     */
    public BodyRequestBuilder putParam(String key, String value) {
        if (value != null) {
            this.params.put(key, value);
        }
        return this;
    }


    public BodyRequestBuilder(String path, BodyType bodyType, String rawBody) {
        super(path);
        this.bodyType = bodyType;
        this.rawBody = rawBody;
        this.params = new HashMap<>();
        this.files = new HashMap<>();
    }

    // Kotlin default-argument constructor: bit 4 of the mask means rawBody was omitted.
    public BodyRequestBuilder(String path, BodyType bodyType, String rawBody, int param, DefaultConstructorMarker m) {
        this(path, bodyType, (param & 4) != 0 ? null : rawBody);
    }


    /**
     * In BodyRequest.configure, FROM builds a url-encoded form, JSON a JSON body and FILE a
     * multipart body.
     */
    public enum BodyType {
        JSON, FROM, FILE
    }

}
