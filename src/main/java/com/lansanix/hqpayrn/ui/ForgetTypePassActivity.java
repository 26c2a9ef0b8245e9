/*
 * Screen that lets the user pick whether to recover a personal or a merchant password. It styles
 * the title bar, reads the account passed in under "passkey" and wires two rows, each opening its
 * own find-password flow with that same account. Companion.start is the entry point that puts the
 * extra, and initData requires it to be present. Views are looked up through a small per-activity
 * cache.
 */
package com.lansanix.hqpayrn.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lansanix.hqpayrn.R;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.merchant.ui.MerchantFindPassOneActivity;
import com.lansanix.hqpayrn.person.ui.FindPassOneActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.util.HashMap;

/**
 * 选择忘记密码类型
 */
public final class ForgetTypePassActivity extends TitleBarActivity {
    /**
     * Shared starter, used as ForgetTypePassActivity.companion.start(context, account).
     */
    public static final Companion companion = new Companion();

    /**
     * Maps view id to View, and is created lazily on the first lookup.
     */
    private HashMap viewCache;
    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleBarBackground(Color.parseColor("#3479C9"));
        tintBackButton(Color.parseColor("#FFFFFF"));
        setTitleTextColor(Color.parseColor("#FFFFFF"));
        setTitleText("忘记密码");
        // Adapts the back action to the one-argument function type that setBackClickListener
        // takes, so the back button just finishes this screen.
        final class BackClickListener extends Lambda<Unit> implements Function1<View, Unit> {
            BackClickListener() {
                super(1);
            }

            @Override
            public Unit invoke(View view) {
                this.onBackClicked(view);
                return Unit.INSTANCE;
            }

            public final void onBackClicked(View it) {
                ForgetTypePassActivity.this.finish();
            }
        }

        this.setBackClickListener(new BackClickListener());
        // Mutable holder so the anonymous click listeners below can read the account after
        // initData returns.
        Ref.ObjectRef<String> passKeyRef = new Ref.ObjectRef<>();
        String stringExtra = getIntent().getStringExtra("passkey");

        // If the activity was started without "passkey", or with a null account, initData fails
        // here before any row is wired.
        if (stringExtra == null) {
            throw new NullPointerException();
        }
        passKeyRef.element = stringExtra;

        ( (RelativeLayout)ForgetTypePassActivity.this.findCachedView(R.id.forget_person)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The person row passes the same account on to the personal recovery flow.
                FindPassOneActivity.Companion.start(ForgetTypePassActivity.this, (String) passKeyRef.element);
            }
        }));

        ((RelativeLayout)this.findCachedView(R.id.forget_merchat)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The merchant row goes to the merchant recovery flow with the identical account
                // value.
                MerchantFindPassOneActivity.launcher.start(ForgetTypePassActivity.this, (String) passKeyRef.element);
            }
        }));
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null context makes this a no-op, and the account is stored under "passkey", the key
         * initData reads.
         */
        public final void start(Context context, String account) {
            if (context != null) {
                context.startActivity(new Intent(context, ForgetTypePassActivity.class).putExtra("passkey", account));
            }

        }
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.forgetpasst_activity;
    }

    /**
     * Caches each result by id, but a null result is cached as null, so a missing view is looked
     * up again on every call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
}
