package com.lansanix.hqpayrn.common.http.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Points every request at the backend named by the system property "backend.url" (for example
 * http://127.0.0.1:8080), keeping path and query. Without the property, requests go where the
 * code sends them.
 */
public final class BackendInterceptor implements Interceptor {
    private static final HttpUrl BACKEND = System.getProperty("backend.url") == null ? null : HttpUrl.get(System.getProperty("backend.url"));

    public static OkHttpClient.Builder apply(OkHttpClient.Builder builder) {
        return BACKEND == null ? builder : builder.addInterceptor(new BackendInterceptor());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url().newBuilder().scheme(BACKEND.scheme()).host(BACKEND.host()).port(BACKEND.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
