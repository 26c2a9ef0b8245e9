/*
 * Builds GET requests whose parameters go into the URL query string kept by RequestBuilder. Files
 * and progress callbacks are accepted and dropped.
 */
package com.lansanix.hqpayrn.base.request.builder;

import com.lansanix.hqpayrn.base.http.ProgressListener;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.impl.GetRequest;

public final class GetBuilder extends RequestBuilder {


    public GetBuilder(String path) {
        super(path);
    }

    /**
     * Ignored, because a GET request here carries no body.
     */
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
            // Mask 4 forces encode to false, so values enter the URL unencoded. Null values are
            // skipped by addEncodedUrlParam.
            RequestBuilder.addUrlParamDefaults(this, key, value, false, 4, null);
        return this;
    }

    @Override
    protected BaseRequest createRequest(String url, boolean cache, Object key, long connectTimeout,
                                        long readTimeout, long writeTimeout) {
        return new GetRequest(cache, this.getFlags(), url,
                this.getHeaders(), key,connectTimeout,readTimeout,writeTimeout);
    }


}
