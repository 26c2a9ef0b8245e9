/*
 * Sends the params as the body of a PUT or DELETE request, encoded either as a url-encoded form or
 * as a JSON object. The cache key also includes the method name and params, so the same URL with
 * another method or other params is cached apart.
 */
package com.lansanix.hqpayrn.base.request.impl;

import com.lansanix.hqpayrn.base.util.JsonUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class ParamsRequest extends BaseRequest {

    private final boolean form;
    private final String method;
    private final HashMap<String, String> params;

    public ParamsRequest(boolean useCache, int flags, boolean form, String method,HashMap<String,String> params, String url, HashMap<String, String> header, Object key
            ,long connectTimeout,long readTimeout,long writeTimeout) {
        super(useCache, flags, url, header, key,connectTimeout,readTimeout,writeTimeout);
        this.form = form;
        this.method = method;
        this.params = params;
    }

    @Override
    protected void configure(Request.Builder build) {
        RequestBody body;
        if (this.form) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }

            body = formBuilder.build();
        } else {
            // This JSON media type carries no charset, unlike BodyRequest's JSON body.
            body = RequestBody.create(MediaType.parse("application/json"), JsonUtils.instance.toJson(this.params));
        }

        // Only the exact strings PUT and DELETE are applied. For any other method no body is
        // attached, and OkHttp keeps its default GET method.
        if (Intrinsics.areEqual(this.method, "PUT")) {
            build.put(body);
        } else if (Intrinsics.areEqual(this.method, "DELETE")) {
            build.delete(body);
        }
    }


    @Override
    public String getCacheKey() {
        return super.getCacheKey() + "@" + this.params.toString() + "@" + this.method;
    }

}
