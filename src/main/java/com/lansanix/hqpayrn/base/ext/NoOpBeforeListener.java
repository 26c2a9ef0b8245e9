/*
 * Shared before-text-change listener that ignores the text, start, count and after values it is
 * given. ViewExtKt puts it in place of the before callback when a caller leaves that callback out.
 */
package com.lansanix.hqpayrn.base.ext;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpBeforeListener extends Lambda<Unit> implements Function4<CharSequence, Integer, Integer, Integer, Unit> {
    public static final NoOpBeforeListener INSTANCE = new NoOpBeforeListener();

    NoOpBeforeListener() {
        super(4);
    }

    @Override
    public Unit invoke(CharSequence charSequence, Integer start, Integer count, Integer after) {
        // The Integer arguments are unboxed before ignore runs, so a null count or position throws
        // a NullPointerException, just as a null text fails the check inside ignore.
        ignore(charSequence, start.intValue(), count.intValue(), after.intValue());
        return Unit.INSTANCE;
    }

    public final void ignore(CharSequence charSequence, int start, int count, int after) {
        Intrinsics.checkParameterIsNotNull(charSequence, "<anonymous parameter 0>");
    }
}
