/*
 * Runs HTTP requests through a process-wide OkHttp client and turns each outcome into
 * RequestCallback calls on the Android main thread. RequestFactory creates the request builders
 * and reads or replaces the shared client and response parser that every HttpCall reads when it
 * executes. HttpCall.execute picks the shared client or a copy with per-request timeouts, enqueues
 * the call, and maps OkHttp's callback to exactly one reportSuccess or reportError. Calls with the
 * same request key can supersede one another through the static pendingTasks map, and cancel()
 * suppresses any result not yet delivered.
 */
package com.lansanix.hqpayrn.base.http;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.GetBuilder;
import com.lansanix.hqpayrn.base.request.builder.ParamsRequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp请求管理
 */
public final class HttpManager {

    /**
     * Read by execute at the moment each call starts, so replacing it through setClient affects
     * only calls executed afterwards; calls with their own timeouts get a copy of it.
     */
    private static OkHttpClient client;
    /**
     * Consulted only for requests whose isUseCache() is true; the default parser returns null from
     * toJsonObject, so until another parser is set every such request ends in error.
     */
    private static ResponseParser parseRule;

    static {
        // Connect and read timeouts of 16 seconds; the write timeout keeps OkHttp's default.
        client = new OkHttpClient.Builder()
                .connectTimeout(16L, TimeUnit.SECONDS)
                .readTimeout(16L, TimeUnit.SECONDS)
                .build();
        parseRule = ResponseParser.Companion.getDefaultParser();
    }

    /**
     * Static initializers run in source order, so this instance exists only after client and
     * parseRule are set; the private constructor keeps it the only one.
     */
    public static final RequestFactory FACTORY = new RequestFactory();

    @NotNull
    public static final OkHttpClient getClient() {
        return client;
    }

    public static final void setClient(@NotNull OkHttpClient newClient) {
        client = newClient;
    }

    @NotNull
    public static final ResponseParser getParseRule() {
        return parseRule;
    }

    public static final void setParseRule(@NotNull ResponseParser rule) {
        parseRule = rule;
    }

    /**
     * Its client and parser accessors forward to HttpManager's static fields, so a change made
     * through either path is the same change.
     */
    public static final class RequestFactory {
        private RequestFactory() {
        }

        @NotNull
        public final GetBuilder get(@NotNull String path) {
            return new GetBuilder(path);
        }

        // Uses false for formEncode when bit 2 of the mask is set
        public static ParamsRequestBuilder put$default(RequestFactory factory, String path, boolean formEncode, int mask, Object handler) {
            if ((mask & 2) != 0) {
                formEncode = false;
            }

            return factory.put(path, formEncode);
        }

        @NotNull
        public final ParamsRequestBuilder put(@NotNull String path, boolean formEncode) {
            return new ParamsRequestBuilder("PUT", path, formEncode);
        }

        // Uses false for formEncode when bit 2 of the mask is set
        public static ParamsRequestBuilder delete$default(RequestFactory factory, String path, boolean formEncode, int mask, Object handler) {
            if ((mask & 2) != 0) {
                formEncode = false;
            }

            return factory.delete(path, formEncode);
        }

        @NotNull
        public final ParamsRequestBuilder delete(@NotNull String path, boolean formEncode) {
            return new ParamsRequestBuilder("DELETE", path, formEncode);
        }

        @NotNull
        public final BodyRequestBuilder postJson(@NotNull String path) {
            // Passes no body text, unlike postJsonBody, which hands the JSON string to the builder
            // directly.
            return new BodyRequestBuilder(path, BodyRequestBuilder.BodyType.JSON, null, 4, null);
        }

        @NotNull
        public final BodyRequestBuilder postJsonBody(@NotNull String path, @NotNull String body) {
            return new BodyRequestBuilder(path, BodyRequestBuilder.BodyType.JSON, body);
        }

        @NotNull
        public final BodyRequestBuilder uploadFile(@NotNull String path) {
            return new BodyRequestBuilder(path, BodyRequestBuilder.BodyType.FILE, null, 4, null);
        }

        @NotNull
        public final BodyRequestBuilder postForm(@NotNull String path) {
            return new BodyRequestBuilder(path, BodyRequestBuilder.BodyType.FROM, null, 4, null);
        }

        @NotNull
        public final OkHttpClient getClient() {
            return HttpManager.getClient();
        }

        public final void setClient(@NotNull OkHttpClient client) {
            HttpManager.setClient(client);
        }

        @NotNull
        public final ResponseParser getParseRule() {
            return HttpManager.getParseRule();
        }

        public final void setParseRule(@NotNull ResponseParser rule) {
            HttpManager.setParseRule(rule);
        }
    }


    /**
     * Ties one BaseRequest to one RequestCallback; call and disposable hold the in-flight OkHttp
     * call and the pending main-thread delivery, so cancel() can stop whichever is live.
     */
    public static final class HttpCall {

        @NotNull
        private final BaseRequest request;
        @NotNull
        private final RequestCallback callback;
        private Call call;
        private Disposable disposable;
        /**
         * Set only by cancel() and never reset, so a canceled HttpCall delivers no start, success,
         * error or complete, even if executed again.
         */
        private boolean canceled;

        /**
         * Error consumer for reportSuccess: if callback.success throws, RxJava routes the
         * exception here and ends the stream, so the completion action with complete() and the
         * pendingTasks cleanup does not run.
         */
        public static final class SuccessErrorIgnorer<T> implements Consumer<Throwable> {

            public static final SuccessErrorIgnorer IGNORE = new SuccessErrorIgnorer();

            @Override
            public final void accept(@NotNull Throwable throwable) {
            }
        }

        /**
         * Same role for reportError, swallowing anything thrown by callback.error.
         */
        public static final class CallErrorIgnorer<T> implements Consumer<Throwable> {

            public static final CallErrorIgnorer IGNORE = new CallErrorIgnorer();

            @Override
            public final void accept(@NotNull Throwable throwable) {
            }
        }

        /**
         * Maps a request key to the latest HttpCall executed with cancel set to true; entries are
         * removed by a later execute(true) for that key or by a completion action that still finds
         * its own call mapped.
         */
        private static final HashMap<String, HttpCall> pendingTasks = new HashMap<>();

        public static final HashMap<String, HttpCall> getPendingTasks() {
            return pendingTasks;
        }

        @NotNull
        public final HttpCall execute(boolean cancel) {
            // Cancel any pending call with the same key and register this one instead
            if (cancel) {
                // The previous call leaves the map before it is canceled, so its own completion,
                // if it still runs, finds this call under the key and leaves the entry alone.
                HttpCall previous = pendingTasks.remove(request.getKey());
                if (previous != null) {
                    previous.cancel();
                }

                pendingTasks.put(request.getKey(), this);
            }

            OkHttpClient client;
            // Any positive per-request timeout, in milliseconds, builds a derived client, while
            // zero or negative values keep the shared setting; with the default shared client,
            // connect 5000, read 0 and write 0 give a 5 s connect timeout and keep the 16 s read
            // timeout.
            if (!(request.getConnectTimeout() <= 0L) || !(request.getReadTimeout() <= 0L) || !(request.getWriteTimeout() <= 0L)) {
                // newBuilder starts from the shared client's full configuration, so only the
                // timeouts set below differ.
                OkHttpClient.Builder builder = HttpManager.FACTORY.getClient().newBuilder();
                if (request.getConnectTimeout() > 0L) {
                    builder.connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS);
                }

                if (request.getReadTimeout() > 0L) {
                    builder.readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS);
                }

                if (request.getWriteTimeout() > 0L) {
                    builder.writeTimeout(request.getWriteTimeout(), TimeUnit.MILLISECONDS);
                }

                client = builder.build();
            } else {
                client = HttpManager.FACTORY.getClient();
            }

            // Stored before enqueue so cancel() can abort the request from now on.
            call = client.newCall(request.buildRequest());
            // start() runs on the thread that called execute, before the request is queued, and is
            // skipped only when cancel() ran earlier.
            if (!canceled) {
                callback.start();
            }

            // OkHttp runs these methods on its own threads; every branch below ends in exactly one
            // reportSuccess or reportError, which post to the main thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.Companion.log(
                            new StringBuilder()
                                    .append("exception ")
                                    .append(request.getUrl())
                                    .append("  ")
                                    .append(e != null ? e.getMessage() : null)
                                    .toString()
                    );
                    // Transport failures pass true, which reaches RequestCallback.error as
                    // isHttpError; replies from the server pass false.
                    reportError("请求失败,请检查是否有网络", true);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null) {
                        String result = null;
                        ResponseBody body = response.body();
                        if (body != null) {
                            try {
                                // string() reads the whole body into memory; a read failure is
                                // reported like a network failure and ends handling here.
                                result = body.string();
                            } catch (IOException e) {
                                reportError("请求失败,请检查是否有网络", true);
                                return;
                            }
                        }
                        // A missing body becomes empty text, so logging and the callbacks never
                        // receive null on this path.
                        if (result == null) {
                            result = "";
                        }
                        LogUtils.Companion.log(
                                "success " + response.request().url() + "  " + result
                        );
                        LogUtils.Companion.log(response.isSuccessful() + " \t " + request.isUseCache());
                        // isSuccessful covers status codes 200 to 299; any other status sends the
                        // body text to error with false.
                        if (response.isSuccessful()) {
                            // Without the cache flag the raw text goes to success unchecked; with
                            // it the text must convert to a JsonObject and pass the parser's
                            // isSuccess.
                            if (!request.isUseCache()) {
                                reportSuccess(result);
                            } else {
                                JsonObject init = FACTORY.getParseRule().toJsonObject(result);
                                LogUtils.Companion.log(String.valueOf(init));
                                if (init != null) {
                                    LogUtils.Companion.log(String.valueOf(FACTORY.getParseRule().isSuccess(init)));
                                    if (FACTORY.getParseRule().isSuccess(init)) {
                                        // success receives the JsonObject re-serialized by Gson,
                                        // which can differ from the raw text in spacing.
                                        String content = init.toString();
                                        reportSuccess(content);
                                    } else {
                                        // The parser's parse supplies the error text for replies
                                        // that convert but are judged unsuccessful.
                                        reportError(FACTORY.getParseRule().parse(init), false);
                                    }
                                }

                                // Text the parser cannot convert goes to error unchanged; with the
                                // default parser every cached request lands here, so a body of {}
                                // gives error("{}", false).
                                if (init == null) {
                                    reportError(result, false);
                                }
                            }
                        } else {
                            reportError(result, false);
                        }
                        return;
                    }
                    // A null response is reported as a transport failure with no message.
                    reportError(null, true);
                }
            });
            return this;
        }

        /**
         * The completion action removes this key from pendingTasks, even when canceled, while it
         * still maps to this call, and calls complete only when not canceled. The stored Disposable lets cancel() drop a delivery
         * still queued for the main thread.
         */
        private void reportError(final String msg, final boolean status) {
            // One result is emitted and completed; observeOn moves the consumer and then the
            // completion action onto the Android main thread.
            disposable = Observable.create(new ObservableOnSubscribe<CacheResult>() {
                @Override public final void subscribe(@NotNull ObservableEmitter<CacheResult> it) {
                    it.onNext(new CacheResult(msg, status));
                    it.onComplete();
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( new Consumer<CacheResult>() {
                        @Override public final void accept(CacheResult it) {
                            // Checked at delivery time on the main thread, so a cancel() made
                            // after the network finished still suppresses the callback.
                            if (!HttpCall.this.canceled) {
                                RequestCallback requestCallback = HttpCall.this.callback;
                                String message = it != null ? it.getMessage() : null;
                                requestCallback.error(message, it.isSuccess());
                            }
                        }
                    }, CallErrorIgnorer.IGNORE, new Action() {
                        @Override public final void run() {
                            // Compares by identity, so a newer call already registered under the
                            // same key is not removed by this older one.
                            if (HttpCall.getPendingTasks().get(HttpCall.this.getRequest().getKey()) == HttpCall.this) {
                                HttpCall.getPendingTasks().remove(HttpCall.this.getRequest().getKey());
                            }
                            if (!HttpCall.this.canceled) {
                                HttpCall.this.getCallback().complete();
                            }
                        }
                    });
        }

        /**
         * Same delivery path as reportError, carrying the result string to success; cleanup and
         * complete() follow the same rules.
         */
        private void reportSuccess(final String msg) {
            disposable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override public final void subscribe(@NotNull ObservableEmitter<String> it) {
                    it.onNext(msg);
                    it.onComplete();
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override public final void accept( String it) {
                            if (!canceled) {
                                RequestCallback requestCallback = callback;
                                requestCallback.success(it);
                            }
                        }
                    }, SuccessErrorIgnorer.IGNORE, new Action() {
                        @Override public final void run() {
                            if (getPendingTasks().get(getRequest().getKey()) == HttpCall.this) {
                                getPendingTasks().remove(getRequest().getKey());
                            }
                            if (!canceled) {
                                getCallback().complete();
                            }
                        }
                    });
        }

        /**
         * If the request is still running, canceling it makes OkHttp call onFailure; that report
         * is suppressed by the flag, but its completion action still clears this call's
         * pendingTasks entry.
         */
        public final void cancel() {
            // Set first, so any delivery that reaches the main thread after this point sees it.
            this.canceled = true;
            Call currentCall = this.call;
            if (currentCall != null) {
                currentCall.cancel();
            }

            this.call = (Call) null;
            Disposable currentDisposable = this.disposable;
            // Disposing drops a result already posted to the main thread but not yet run.
            if (currentDisposable != null && !currentDisposable.isDisposed()) {
                currentDisposable.dispose();
            }

            this.disposable = (Disposable) null;
        }

        @NotNull
        public final RequestCallback getCallback() {
            return this.callback;
        }

        @NotNull
        public final BaseRequest getRequest() {
            return this.request;
        }

        public HttpCall(@NotNull BaseRequest request, @NotNull RequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }
    }


    /**
     * Carries the message and the second argument for error(); reportError stores its status in
     * the field named success, true for transport failures and false for server replies.
     */
    static final class CacheResult {

        public final boolean isSuccess() {
            return this.success;
        }
        private final String message;
        private final boolean success;
        CacheResult( String message,  boolean success) {
            this.message = message;
            this.success= success;
        }
        public final String getMessage() {
            return this.message;
        }
    }
}
