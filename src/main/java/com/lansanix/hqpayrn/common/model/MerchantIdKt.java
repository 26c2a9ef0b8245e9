/*
 * Extension-style helper: the receiver string is the format pattern and the user id from
 * AppContext2 is its only argument.
 */
package com.lansanix.hqpayrn.common.model;

import kotlin.jvm.internal.Intrinsics;


public final class MerchantIdKt {

    // Fills the current user's id into the given format string
    public static final String formatMerchantId(String $this$merchantAddId) {
        // A null receiver throws here, before any formatting happens.
        Intrinsics.checkParameterIsNotNull($this$merchantAddId, "$this$merchantAddId");
        // For example, the pattern "m%s" with id 7 gives "m7"; a pattern with no specifier comes
        // back unchanged.
        String format = String.format($this$merchantAddId, com.lansanix.hqpayrn.common.AppContext2.getInstance().getUser().getId());
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(this, *args)");
        return format;
    }
}
