/*
 * Decides how a reply body becomes a JsonObject, whether it counts as successful and what error
 * text it yields; HttpManager consults it only for requests with the cache flag set.
 */
package com.lansanix.hqpayrn.base.http;

import com.google.gson.JsonObject;

public interface ResponseParser {

    /**
     * Lets callers write ResponseParser.Companion.getDefaultParser(), as HttpManager's static
     * initializer does.
     */
    Defaults Companion = Defaults.INSTANCE;

    String parse(JsonObject result);

    boolean isSuccess(JsonObject result);

    JsonObject toJsonObject(String result);

    public static final class Defaults {
        public static final Defaults INSTANCE = new Defaults();
        // Treats every response as successful and converts nothing to JSON
        private static final ResponseParser DEFAULT_PARSER = new ResponseParser() {
            @Override
            public String parse(JsonObject result) {
                return "";
            }

            @Override
            public boolean isSuccess(JsonObject result) {
                return true;
            }

            @Override
            public JsonObject toJsonObject(String result) {
                return null;
            }
        };

        private Defaults() {
        }

        public final ResponseParser getDefaultParser() {
            return DEFAULT_PARSER;
        }
    }
}
