/*
 * Adapts a Kotlin one-argument function into a View click listener, so a lambda can be passed to
 * setOnClickListener, passing the clicked view as its argument.
 */
package com.lansanix.hqpayrn.common.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class ClickListenerWrapper implements View.OnClickListener {

    final Function1 callback;

    ClickListenerWrapper(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View p1) {
        Function1 function1 = this.callback;
        function1.invoke(p1);
    }
}
