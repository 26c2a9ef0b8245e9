/*
 * A shared no-op onError handler; passing it keeps RxJava from reporting stream errors as
 * unhandled.
 */
package com.lansanix.hqpayrn.base.util;

import io.reactivex.functions.Consumer;

// Swallows errors of the countdown stream.
final class IgnoreErrorConsumer<T> implements Consumer<Throwable> {
    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer<>();

    IgnoreErrorConsumer() {
    }

    @Override
    public final void accept(Throwable error) {
    }
}
