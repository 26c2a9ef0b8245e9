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

    public static OkHttpClient.Builder apply(OkHttpClient.Builder builder) {
        return builder.addInterceptor(new BackendInterceptor());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String backend = System.getProperty("backend.url");
        if (backend == null) {
            return chain.proceed(chain.request());
        }
        HttpUrl target = HttpUrl.get(backend);
        HttpUrl url = chain.request().url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
