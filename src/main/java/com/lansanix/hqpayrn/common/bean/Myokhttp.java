/*
 * Holds one process-wide OkHttp client, created eagerly when the class loads and reached through
 * getMyOkHttp, and sends get and post calls on it. The constructor sets hostname checking,
 * sixty-second timeouts and the SSL factory from SslUtil. It then passes the builder through
 * BackendInterceptor.apply before building, so that step sees every earlier setting. The async
 * methods add a Bearer header and enqueue the call, handing the outcome to the given callback; the
 * sync methods send no header and block the calling thread until the whole body has been read.
 */
package com.lansanix.hqpayrn.common.bean;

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

public class Myokhttp {

    // 设置每次多少毫秒刷新
    public static final int REFRESH_TIME = 100;
    /**
     * 超时时间
     */
    public static final int DEFAULT_MILLISECONDS = 1000 * 60;

    private static Myokhttp myOkHttp = new Myokhttp();
    private Cache cache;
    private long maxSize = 8 * 1024 * 1024;
    private OkHttpClient okHttpClient;

    private Myokhttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.hostnameVerifier(new DefaultHostnameVerifier());

        // 设置超时时间
        builder.connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        builder.readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
        // 设置https请求
        SslUtil.SslConfig config = SslUtil.createSslConfig(null, null, null);
        builder.sslSocketFactory(config.sslSocketFactory, config.trustManager);

        okHttpClient = BackendInterceptor.apply(builder).build();
    }

    public static Myokhttp getMyOkHttp() {
        return myOkHttp;
    }

    /**
     * 异步get请求，带Bearer令牌
     */
    public void sendAsyncGet(String url, String token, Callback callback) {
        //创建一个Request
        final Request request = new Request.Builder()
                .url(url).addHeader("Authorization", "Bearer " + token)
                .build();
        Call call = okHttpClient.newCall(request);
        //产生结果
        call.enqueue(callback);

    }

    /**
     * 异步post请求，带Bearer令牌
     */
    public void sendAsyncPost(String url, RequestBody body, String token, Callback callback) {
        Request request = new Request.Builder().url(url)
                .addHeader("Authorization", "Bearer " + token)
                .post(body).build();
        Call call = okHttpClient.newCall(request);
        //产生结果
        call.enqueue(callback);
    }

    /**
     * 同步get
     * 使用当前线程请求数据（不推荐）
     */
    public String sendGet(String url) throws IOException {
        //创建一个Request
        final Request request = new Request.Builder().url(url)
                .build();
        // execute blocks until the response arrives or a 60-second timeout fires, and string()
        // reads the full body into memory; network failures surface as IOException.
        Response response = okHttpClient.newCall(request).execute();
        return response.body().string();
    }

    /**
     * 同步post上传并当前线程返回数据（不推荐）
     */
    public String sendPost(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url)
                .post(body).build();
        Response response = okHttpClient.newCall(request).execute();
        return response.body().string();

    }

    /**
     * Inner class, so each instance is tied to a Myokhttp; verify returns whatever the platform
     * default verifier decides.
     */
    public class DefaultHostnameVerifier implements HostnameVerifier {

        /**
         * 使用系统默认的主机名校验
         */
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

}
