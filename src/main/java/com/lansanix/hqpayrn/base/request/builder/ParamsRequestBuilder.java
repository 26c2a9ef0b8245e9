/*
 * Collects body parameters, an HTTP method name and a form flag for ParamsRequest, which sends the
 * params as a form or JSON body. Files and progress callbacks are accepted and ignored. The params
 * map is handed to the request itself, so later putParam calls still change it.
 */
package com.lansanix.hqpayrn.base.request.builder;

import com.lansanix.hqpayrn.base.http.ProgressListener;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.impl.ParamsRequest;

import java.util.HashMap;

public final class ParamsRequestBuilder extends RequestBuilder {

    /**
     * ParamsRequest matches this case-sensitively against PUT and DELETE only.
     */
    private final String method;
    /**
     * True sends the params url-encoded, and false serialises them to JSON.
     */
    private final boolean form;
    private final HashMap<String, String> params;

    @Override
    public RequestBuilder addFile(String key, String filePathPRE, String fileNamePRE) {
        return this;
    }

    @Override
    public RequestBuilder setProgressCallback(ProgressListener pcb) {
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
        return new ParamsRequest(cache, this.getFlags(), this.form, this.method, params, url, this.getHeaders(), key,connectTimeout,readTimeout,writeTimeout);
    }

    /**
     * Null values are skipped, and a repeated key overwrites the earlier value.
     */
    public ParamsRequestBuilder putParam(String key, String value) {
        if (value != null) {
            this.params.put(key, value);
        }
        return this;
    }

    public ParamsRequestBuilder(String method, String path, boolean form) {
        super(path);
        this.method = method;
        this.form = form;
        this.params = new HashMap<String, String>();
    }


}
