/*
 * String helpers. replaceLast swaps only the final occurrence of a delimiter and returns a chosen
 * fallback when the delimiter is absent. takeLast keeps at most the last given number of
 * characters.
 */
package com.lansanix.hqpayrn.base.ext;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class StringExtKt {
    // Bit 4 of the mask makes the string itself the missing-delimiter result
    public static String replaceLast$default(String string, String delimiter, String replacement, String missingString, int mask, Object marker) {
        if ((mask & 4) != 0) {
            missingString = string;
        }
        return replaceLast(string, delimiter, replacement, missingString);
    }

    public static final String replaceLast(String string, String delimiter, String replacement, String missingString) {
        Intrinsics.checkParameterIsNotNull(string, "$this$replaceLast");
        Intrinsics.checkParameterIsNotNull(delimiter, "delimiter");
        Intrinsics.checkParameterIsNotNull(replacement, "replacement");
        Intrinsics.checkParameterIsNotNull(missingString, "missingString");
        int index = string.lastIndexOf(delimiter);
        // Example: replaceLast("a.b.c", ".", "-", x) finds index 3, replaces the range 3 to 4 and
        // gives "a.b-c". Without any "." it returns x. An empty delimiter matches at the string's
        // length, so the replacement is appended.
        return index != -1 ? StringsKt.replaceRange(string, index, delimiter.length() + index, replacement).toString() : missingString;
    }

    public static final String takeLast(String string, int realSize) {
        Intrinsics.checkParameterIsNotNull(string, "$this$substringEnd");
        // The start is clamped at 0, so a size larger than the string returns the whole string.
        // For example, "abcdef" with size 4 starts at 2 and gives "cdef", while size 10 gives
        // "abcdef".
        int max = Math.max(0, string.length() - realSize);
        String substring = string.substring(max);
        Intrinsics.checkExpressionValueIsNotNull(substring, "(this as java.lang.String).substring(startIndex)");
        return substring;
    }
}
