/*
 * Adapts the network layer's string-based RequestCallback to a typed result and to an optional
 * view. start, error and complete are forwarded to the view together with the unique tag, and
 * success turns the body into a T before calling the subclass's beanSuccess.
 */
package com.lansanix.hqpayrn.common.http;

import com.lansanix.hqpayrn.base.http.RequestCallback;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.base.util.LogUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;

/**
 * app http 模块请求回调；默认实现了loading
 */
public abstract class HttpModelCallback<T> implements RequestCallback {

    @NotNull
    private final Type type;

    @Nullable
    private final com.lansanix.hqpayrn.common.callback.RequestCallback view;

    /**
     * Opaque tag handed back unchanged with every view event.
     */
    @Nullable
    private final Object unique;

    public abstract void beanSuccess(T t);

    public HttpModelCallback(@NotNull Type type, @Nullable com.lansanix.hqpayrn.common.callback.RequestCallback view,
            @Nullable Object unique) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.type = type;
        this.view = view;
        this.unique = unique;
    }

    public HttpModelCallback(@NotNull Type type, @Nullable com.lansanix.hqpayrn.common.callback.RequestCallback view) {
        this(type, view, null);
    }

    public /* synthetic */ HttpModelCallback(Type type, com.lansanix.hqpayrn.common.callback.RequestCallback requestCallback, Object obj, int i,
            DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 4 of i selects null for unique; PayPresenter passes 4, so its callbacks carry no
        // tag.
        this(type, requestCallback, (i & 4) != 0 ? null : obj);
    }

    @Override
    public void success(@NotNull String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        LogUtils.instance.log("SimpleHttpModelCallback:" + msg + " \t " + Intrinsics.areEqual(this.type, String.class));
        // For String.class the body is delivered unparsed. Any other type goes through Gson, which
        // yields null for an empty body and throws for malformed JSON, and in both cases
        // beanSuccess does not run.
        Object dataBean = Intrinsics.areEqual(this.type, String.class) ? msg : JsonUtils.instance.getGson().fromJson(msg, this.type);
        LogUtils.instance.log(String.valueOf(dataBean));
        if (dataBean != null) {
            // Unchecked cast: type must match T, or a ClassCastException appears only when the
            // subclass uses t.
            beanSuccess((T) dataBean);
        }
    }

    @Override
    public void error(@Nullable String msg, boolean toast) {
        // With no view, errors are dropped without any notice.
        if (this.view != null) {
            this.view.showError(msg, this.unique);
        }
    }

    @Override
    public void complete() {
        com.lansanix.hqpayrn.common.callback.RequestCallback requestCallback = this.view;
        if (requestCallback != null) {
            requestCallback.onComplete(this.unique);
        }
    }

    @NotNull
    public final Type getType() {
        return this.type;
    }

    @Nullable
    public final com.lansanix.hqpayrn.common.callback.RequestCallback getView() {
        return this.view;
    }

    @Override
    public void start() {
        if (this.view != null) {
            // Mask 1 leaves the first optional argument of startWithDefaults at its default; the
            // unique tag is passed explicitly.
            com.lansanix.hqpayrn.common.callback.RequestCallback.RequestCallbackKt.startWithDefaults(this.view, null, this.unique, 1, null);
        }
    }
}
