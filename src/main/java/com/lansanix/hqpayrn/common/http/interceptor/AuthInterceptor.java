/*
 * An OkHttp interceptor that adds the signed-in user's auth token as an Authorization header to
 * each outgoing request before passing it down the chain. It reads the token from LoginManager on
 * every call, so a new login applies from the next request.
 */
package com.lansanix.hqpayrn.common.http.interceptor;

import com.lansanix.hqpayrn.common.LoginManager;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 登录拦截器，为请求添加 Authorization 头
 */
public final class AuthInterceptor implements Interceptor {

    private final LoginManager loginManager;

    public AuthInterceptor(LoginManager loginManager) {
        Intrinsics.checkParameterIsNotNull(loginManager, "loginManager");
        this.loginManager = loginManager;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        String auth = this.loginManager.getLoginInfo().getAuthToken();
        // addHeader appends, so a request that already carries Authorization ends up with two
        // values.
        Request build = chain.request().newBuilder().addHeader("Authorization", auth).build();
        Intrinsics.checkExpressionValueIsNotNull(build, "chain.request().newBuild…horization\",auth).build()");
        Response proceed = chain.proceed(build);
        Intrinsics.checkExpressionValueIsNotNull(proceed, "chain.proceed(request)");
        return proceed;
    }
}
