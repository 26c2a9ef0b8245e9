/*
 * Shared on-text-change listener that ignores the text, start, before and count values it is
 * given. ViewExtKt puts it in place of the change callback when a caller leaves that callback out.
 */
package com.lansanix.hqpayrn.base.ext;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpChangeListener extends Lambda<Unit> implements Function4<CharSequence, Integer, Integer, Integer, Unit> {
    public static final NoOpChangeListener INSTANCE = new NoOpChangeListener();

    NoOpChangeListener() {
        super(4);
    }

    @Override
    public Unit invoke(CharSequence charSequence, Integer start, Integer before, Integer count) {
        // The Integer arguments are unboxed before ignore runs, so a null one throws a
        // NullPointerException, and a null text fails the check inside ignore.
        ignore(charSequence, start.intValue(), before.intValue(), count.intValue());
        return Unit.INSTANCE;
    }

    public final void ignore(CharSequence charSequence, int start, int before, int count) {
        Intrinsics.checkParameterIsNotNull(charSequence, "<anonymous parameter 0>");
    }
}
