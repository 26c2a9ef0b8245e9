/*
 * Shared after-text listener that ignores the string it receives, apart from throwing if it is
 * null. ViewExtKt puts it in place of the after callback when a caller leaves that callback out.
 */
package com.lansanix.hqpayrn.base.ext;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpAfterListener extends Lambda<Unit> implements Function1<String, Unit> {
    public static final NoOpAfterListener INSTANCE = new NoOpAfterListener();

    NoOpAfterListener() {
        super(1);
    }

    @Override
    public Unit invoke(String text) {
        // Delegating to ignore keeps the null check, so a null string throws instead of being
        // silently accepted.
        ignore(text);
        return Unit.INSTANCE;
    }

    public final void ignore(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<anonymous parameter 0>");
    }
}
