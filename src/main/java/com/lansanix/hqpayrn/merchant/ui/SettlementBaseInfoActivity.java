/*
 * Shows a merchant's enterprise registration details. onViewReady asks the EnterpriseInfoPresenter
 * from createPresenter to load them. onEnterpriseResult takes the BaseBean reply and either fills
 * five text views through showEnterpriseInfo on success or toasts the error message on failure.
 * Views are reached through getCachedView, which keeps each one in viewCache after its first
 * lookup. The Companion's start helper opens the screen from a non-null context.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.bean.EnterPriseBean;
import com.lansanix.hqpayrn.merchant.callback.EnterpriseCallback;
import com.lansanix.hqpayrn.merchant.payment.EnterpriseInfoPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class SettlementBaseInfoActivity extends MvpActivity<EnterpriseCallback, EnterpriseInfoPresenter> implements EnterpriseCallback {
    public static final Companion Companion = new Companion(null);

    /**
     * Lazily created map from Integer view id to view, used only by getCachedView.
     */
    private HashMap viewCache;

    /**
     * Reusing one local only changes which view it refers to. Each view gets one bean value; for
     * example, the registration name goes into settlement_account and the legal name into
     * settlement_name.
     */
    private final void showEnterpriseInfo(EnterPriseBean it) {
        TextView textView = (TextView) getCachedView(R.id.settlement_account);
        textView.setText(it.getRegistrationName());
        textView = (TextView) getCachedView(R.id.settlement_name);
        textView.setText(it.getLegalName());
        textView = (TextView) getCachedView(R.id.settlement_category);
        textView.setText(it.getIndustryCategory());
        textView = (TextView) getCachedView(R.id.settlement_webset);
        textView.setText(it.getWebsite());
        textView = (TextView) getCachedView(R.id.settlement_contact_address);
        textView.setText(it.getCorrespondenceAddress());
    }

    @Override
    public void initData(Bundle bundle) {
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                SettlementBaseInfoActivity.this.finish();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_settlement_base;
    }

    @Override
    public boolean shouldHandle(Object obj) {
        return false;
    }

    @Override
    public void onEnterpriseResult(BaseBean<EnterPriseBean> baseBean) {
        // A successful reply with null content leaves the screen unchanged and shows no toast.
        if (baseBean.isSuccess()) {
            EnterPriseBean content = baseBean.getContent();
            if (content != null) {
                showEnterpriseInfo(content);
            }
        } else {
            ToastExtKt.toast$default(this, baseBean.getErrorMsg(), 0, 2, null);
        }
    }

    @Override
    public void onViewReady() {
        EnterpriseInfoPresenter presenter = getPresenter();
        // Nothing is requested when no presenter is available.
        if (presenter != null) {
            presenter.loadEnterpriseInfo();
        }
    }

    // Finds a view by id once and caches it.
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // Null entries are not told apart from absent ones, so an unresolved id triggers
        // findViewById on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public EnterpriseInfoPresenter createPresenter() {
        return new EnterpriseInfoPresenter();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context is ignored and nothing is started.
         */
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, SettlementBaseInfoActivity.class));
            }
        }
    }
}
