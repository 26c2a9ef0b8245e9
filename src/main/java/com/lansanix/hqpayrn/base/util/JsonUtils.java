/*
 * Serializes and parses JSON through one Gson instance with default settings, built once in the
 * static initializer and shared by every call.
 */
package com.lansanix.hqpayrn.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class JsonUtils {

    private static final Gson gson;

    public static final Companion instance = new Companion();

    static {
        gson = new GsonBuilder().create();
    }

    public static final class Companion {
        private Companion() {
        }

        public final Gson getGson() {
            return gson;
        }

        public final String toJson(Object obj) {
            String json = getGson().toJson(obj);
            return json;
        }

        public final <T> T fromJson(String str, Type type) {
            // Taking a Type lets callers parse generic types such as lists, which a plain Class
            // cannot express.
            return getGson().fromJson(str, type);
        }
    }
}
