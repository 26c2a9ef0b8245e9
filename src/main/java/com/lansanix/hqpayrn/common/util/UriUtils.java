/*
 * Never returns null; a null query gives an empty map.
 */
package com.lansanix.hqpayrn.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits a URL query string ("a=1&b=2") into its key/value pairs.
 */
public final class UriUtils {
    private UriUtils() {
    }

    public static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        // Empty pairs are skipped, e.g. "a=1&&b" gives {a=1, b=""}; values are not URL-decoded,
        // and a repeated key keeps its last value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, e.g. "t=x=y" gives key t with value "x=y".
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
