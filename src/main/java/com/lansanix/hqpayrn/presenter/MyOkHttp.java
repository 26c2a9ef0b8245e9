/*
 * Provides one shared OkHttp client with 60-second connect, read and write timeouts, SSL settings
 * from SslUtil and the platform's default hostname check. Its builder is passed through
 * BackendInterceptor.apply before the client is built. The async methods add a bearer
 * Authorization header and hand the response to the caller's callback on OkHttp's threads. The
 * sync methods block the calling thread and return the response body as a string.
 */
package com.lansanix.hqpayrn.presenter;

import com.lansanix.hqpayrn.base.http.SslUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.lansanix.hqpayrn.common.http.interceptor.BackendInterceptor;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyOkHttp {

    private OkHttpClient okHttpClient;

    public static final int DEFAULT_MILLISECONDS = 60000; // 默认的超时时间

    public static final int REFRESH_TIME = 100;

    /**
     * Created eagerly when the class loads, so getMyOkHttp always returns this same instance and
     * its single client.
     */
    private static MyOkHttp myOkHttp = new MyOkHttp();

    private long maxSize = 1024 * 1024 * 8;

    private Cache cache;

    private MyOkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.hostnameVerifier(new DefaultHostnameVerifier());
        // 全局的连接超时时间
        builder.connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        // 全局的读取超时时间
        builder.readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        // 全局的写入超时时间
        builder.writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);

        SslUtil.SslConfig sslConfig = SslUtil.createSslConfig(null,null,null);
        builder.sslSocketFactory(sslConfig.sslSocketFactory,sslConfig.trustManager);

        // Applied after the timeouts and SSL are set, so the client is built from the builder as
        // BackendInterceptor.apply returns it.
        okHttpClient = BackendInterceptor.apply(builder).build();
    }

    public static MyOkHttp getMyOkHttp() {
        return myOkHttp;
    }


    public void sendAsyncGet(String url, String token, Callback callback){
        Request request = new Request.Builder()
                .url(url).addHeader("Authorization","Bearer " + token)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }

    public void sendAsyncPost(String url, RequestBody body,String token, Callback callback){
        Request request = new Request.Builder()
                .url(url).addHeader("Authorization","Bearer " + token)
                .post(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Blocks until the response arrives, so it must not run on Android's main thread. The body is
     * returned whatever the HTTP status, and network failures surface as IOException.
     */
    public String sendGet(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        return response.body().string();
    }

    public String sendPost(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(body).build();
        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        return response.body().string();
    }

    /**
     * Delegates to the default verifier of HttpsURLConnection, so host names are checked as they
     * would be for a plain HttpsURLConnection.
     */
    public class DefaultHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // 使用系统默认的主机名校验
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
