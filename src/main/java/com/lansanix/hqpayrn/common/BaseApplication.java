/*
 * At startup, initializes the preferences store and gives HttpManager the rules for turning reply
 * text into a JsonObject and reading its success flag and message. It then rebuilds the shared
 * HTTP client with the login interceptor and the backend redirect added, and installs the crash
 * handler.
 */
package com.lansanix.hqpayrn.common;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.ResponseParser;
import com.lansanix.hqpayrn.common.crash.CrashHandler;
import com.lansanix.hqpayrn.common.http.interceptor.AuthInterceptor;
import com.lansanix.hqpayrn.common.http.interceptor.BackendInterceptor;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;

/**
 * Sets up what every screen relies on: the preferences, the reading of the backend's replies
 * ({"return_code", "return_msg", "content"}), the login header on each request, and the crash
 * handler.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because AppContext2 reads its login state through requireInstance.
        SharedPrefs.companion.init(this);
        HttpManager.setParseRule(new ResponseParser() {
            @Override
            public String parse(JsonObject result) {
                JsonElement message = result.get("return_msg");
                return message == null || message.isJsonNull() ? "" : message.getAsString();
            }

            @Override
            public boolean isSuccess(JsonObject result) {
                JsonElement code = result.get("return_code");
                // Only the exact string SUCCESS counts; a missing code, a null code or any other
                // code is a failure.
                return code != null && !code.isJsonNull() && "SUCCESS".equals(code.getAsString());
            }

            @Override
            public JsonObject toJsonObject(String result) {
                try {
                    JsonElement element = new JsonParser().parse(result);
                    return element.isJsonObject() ? element.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    return null;
                }
            }
        });
        // AuthInterceptor is added before BackendInterceptor, so it runs first on each request;
        // newBuilder keeps the existing client's settings.
        HttpManager.setClient(BackendInterceptor.apply(HttpManager.getClient().newBuilder()
                .addInterceptor(new AuthInterceptor(AppContext2.getInstance()))).build());
        CrashHandler.getInstance().init(this);
    }
}
