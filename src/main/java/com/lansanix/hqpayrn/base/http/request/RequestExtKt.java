package com.lansanix.hqpayrn.base.http.request;

import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;

/**
 * Static bridge for the request-building extension: builds a RequestBuilder into its request.
 */
public final class RequestExtKt {
    private RequestExtKt() {
    }

    // Kotlin default-argument bridge: bit 1 of the mask means setDefaultHeaders was omitted (true).
    public static BaseRequest build$default(RequestBuilder builder, boolean setDefaultHeaders, int mask, Object marker) {
        return RequestBuilder.buildDefaults(builder, setDefaultHeaders, mask, marker);
    }
}
