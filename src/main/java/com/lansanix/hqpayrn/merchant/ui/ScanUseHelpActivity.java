/*
 * A help screen whose only behaviour is wiring. It supplies its layout through getLayoutId, and
 * initData makes the title bar's back action close the activity. The nested Companion offers a
 * start helper, so callers can open the screen without building the Intent themselves.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.merchant.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ScanUseHelpActivity extends TitleBarActivity {
    public static final Companion Companion = new Companion(null);

    @Override
    public void initData(Bundle bundle) {
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                ScanUseHelpActivity.this.finish();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_scan_use_help;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Does nothing when context is null, so callers can pass a nullable context without
         * checking it first.
         */
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, ScanUseHelpActivity.class));
            }
        }
    }
}
