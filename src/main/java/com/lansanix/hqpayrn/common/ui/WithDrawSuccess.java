/*
 * Confirmation screen for a withdrawal request. It shows a fixed title and a message that embeds
 * the amount passed in the "cash" extra. The title-bar back action and the confirm button both
 * just finish. Launcher.launch is how callers supply that amount.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansanix.hqpayrn.common.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class WithDrawSuccess extends TitleBarActivity {
    public static final Launcher Companion = new Launcher(null);
    private HashMap viewCache;

    @Override
    public Integer getLayoutId() {
        return Integer.valueOf(R.layout.withdraw_success);
    }

    @Override
    public void initData(Bundle bundle) {
        setTitleText("提现申请成功");
        final class BackClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
            BackClickHandler() {
                super(1);
            }

            @Override
            public Unit invoke(View it) {
                WithDrawSuccess.this.finish();
                return Unit.INSTANCE;
            }
        }
        setBackClickListener(new BackClickHandler());
        // A missing extra is appended as the text "null" by StringBuilder.
        String stringExtra = getIntent().getStringExtra("cash");
        TextView textView = (TextView) findCachedView(R.id.cash_tx);
        StringBuilder sb = new StringBuilder();
        sb.append("请耐心等待工作人员审核（提现金额");
        sb.append(stringExtra);
        sb.append("）");
        textView.setText(sb.toString());
        ((Button) findCachedView(R.id.sure_cash)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WithDrawSuccess.this.finish();
            }
        });
    }

    /**
     * Same id-keyed view cache as in WebViewActivity: the first lookup of an id calls
     * findViewById, and later lookups reuse the stored view.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The account argument is stored under the "cash" key that initData reads; a null context
         * starts nothing.
         */
        public final void launch(Context context, String account) {
            if (context != null) {
                context.startActivity(new Intent(context, WithDrawSuccess.class).putExtra("cash", account));
            }
        }
    }
}
