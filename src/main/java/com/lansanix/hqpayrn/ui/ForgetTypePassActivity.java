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

import f.o;
import f.s.c.l;
import f.s.d.j;
import f.s.d.n;

import java.util.HashMap;

/**
 * 选择忘记密码类型
 */
public final class ForgetTypePassActivity extends TitleBarActivity {
    public static final Companion companion = new Companion();

    private HashMap viewCache;
    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleBarBackground(Color.parseColor("#3479C9"));
        tintBackButton(Color.parseColor("#FFFFFF"));
        setTitleColor(Color.parseColor("#FFFFFF"));
        setTitleText("忘记密码");
        final class BackClickListener extends j implements l<View, o> {
            BackClickListener() {
                super(1);
            }

            @Override
            public Object d(Object view) {
                this.onBackClicked((View) view);
                return o.a;
            }

            public final void onBackClicked(View it) {
                ForgetTypePassActivity.this.finish();
            }
        }

        this.setBackClickListener(new BackClickListener());
        n passKeyRef = new n();
        String stringExtra = getIntent().getStringExtra("passkey");

        if (stringExtra == null) {
            throw new NullPointerException();
        }
        passKeyRef.a = stringExtra;

        ( (RelativeLayout)ForgetTypePassActivity.this.findCachedView(R.id.forget_person)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FindPassOneActivity.Companion.start(ForgetTypePassActivity.this, (String) passKeyRef.a);
            }
        }));

        ((RelativeLayout)this.findCachedView(R.id.forget_merchat)).setOnClickListener((new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MerchantFindPassOneActivity.launcher.start(ForgetTypePassActivity.this, (String) passKeyRef.a);
            }
        }));
    }

    public static final class Companion {
        private Companion() {
        }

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
