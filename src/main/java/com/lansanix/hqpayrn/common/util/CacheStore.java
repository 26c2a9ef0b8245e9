package com.lansanix.hqpayrn.common.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values that screens hand to each other while the app runs; a key never set reads as "".
 */
public final class CacheStore {
    private static final CacheStore instance = new CacheStore();
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static CacheStore getInstance() {
        return instance;
    }

    public void putString(String key, String value) {
        values.put(key, value == null ? "" : value);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
