/*
 * Sends its URL with the GET method and no body; GetBuilder has already placed every query
 * parameter in the URL.
 */
package com.lansanix.hqpayrn.base.request.impl;

import java.util.HashMap;

import okhttp3.Request;

public final class GetRequest extends BaseRequest {
    public GetRequest(boolean useCache, int flags, String url, HashMap<String, String> header, Object key
    ,long connectTimeout,long readTimeout,long writeTimeout) {
        super(useCache, flags, url, header, key,connectTimeout,readTimeout,writeTimeout);
    }

    @Override
    protected void configure(Request.Builder build) {
        build.get();
    }


}
