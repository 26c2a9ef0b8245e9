/*
 * Null-returning access to the last element of an ArrayList: end reads it and removeEnd removes
 * and returns it. Both give null for an empty list instead of throwing, so a null result can also
 * mean the last element itself was null.
 */
package com.lansanix.hqpayrn.base.ext;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ArrayListExtKt {
    public static final <T> T end(ArrayList<T> list) {
        Intrinsics.checkParameterIsNotNull(list, "$this$end");
        if (list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    public static final <T> T removeEnd(ArrayList<T> list) {
        Intrinsics.checkParameterIsNotNull(list, "$this$removeEnd");
        if (list.isEmpty()) {
            return null;
        }
        return list.remove(list.size() - 1);
    }
}
