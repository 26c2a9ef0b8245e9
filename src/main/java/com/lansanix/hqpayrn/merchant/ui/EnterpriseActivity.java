/*
 * Hub screen that shows today's transaction count and amount and links to the settlement,
 * settlement base info and contact screens. initData styles the title bar and wires the three
 * rows. onViewReady asks TradeTodayPresenter for the current user's data, and onDataResult pulls
 * num and sum from the JSON and passes them to showSummary, or toasts the error.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.callback.BalanceCallback;
import com.lansanix.hqpayrn.merchant.payment.TradeTodayPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class EnterpriseActivity extends MvpActivity<BalanceCallback, TradeTodayPresenter> implements BalanceCallback {

    /**
     * Same lazy id-to-View cache as in ContactActivity, filled through getChildView.
     */
    private HashMap viewCache;

    /**
     * num is substituted into the home_top_transaction format string, so num 3 yields that string
     * with 3 filled in. sum goes through formatDouble with its second parameter left at the
     * default.
     */
    private final void showSummary(int num, double sum) {
        final TextView number = (TextView) getChildView(R.id.enterprise_transaction);
        Intrinsics.checkNotNullExpressionValue(number, "enterprise_transaction");
        number.setText(ToastExtKt.getFormattedString(R.string.home_top_transaction, this, num));

        final TextView money = (TextView) getChildView(R.id.enterprise_day_money);
        Intrinsics.checkNotNullExpressionValue(money, "enterprise_day_money");
        money.setText(StringUtils.Companion.formatDouble$default(StringUtils.instance, sum, 0, 2, null));
    }

    @Override
    public void initData(Bundle params) {
        // Colour 0 makes the title bar transparent, and the back arrow and title are drawn white.
        setTitleBarColor(0);
        // enterprise_top_bg must be a RelativeLayout, or the cast throws ClassCastException.
        addStatusBaseHeight((RelativeLayout) getChildView(R.id.enterprise_top_bg));
        tintBackButton(0xffffffff);
        setTitleTextColor(0xffffffff);
        setBackClickListener(new Function1<View, Unit>() {

            @Override
            public Unit invoke(View view) {
                handleClick(view);
                return Unit.INSTANCE;
            }
            public final void handleClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                EnterpriseActivity.this.finish();
            }
        });

        // Each row is cast to RelativeLayout and used without a null check, so a missing or
        // differently typed id fails here.
        final RelativeLayout settlement = (RelativeLayout) getChildView(R.id.enterprise_settlement);
        settlement.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettlementActivity.Companion.start(EnterpriseActivity.this);
            }
        });
        final RelativeLayout base = (RelativeLayout) getChildView(R.id.enterprise_base);
        base.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SettlementBaseInfoActivity.Companion.start(EnterpriseActivity.this);
            }
        });
        final RelativeLayout contact = (RelativeLayout) getChildView(R.id.enterprise_contact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ContactActivity.Companion.start(EnterpriseActivity.this);
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_enterprise;
    }

    @Override
    public void onViewReady() {
        // Unlike ContactActivity, this runs the base onViewReady first.
        super.onViewReady();
        final TradeTodayPresenter presenter = getPresenter();
        if (presenter != null) {
            // getUser() is dereferenced directly, so a user must be set in AppContext2 before this
            // screen is ready.
            presenter.loadTradeToday(AppContext2.getInstance().getUser().getId());
        }
    }

    /**
     * On a miss the view is found and stored; a stored null reads back as a miss and is searched
     * again.
     */
    public View getChildView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public TradeTodayPresenter createPresenter() {
        // Each call builds a fresh presenter.
        return new TradeTodayPresenter();
    }

    @Override
    public void onDataResult(BaseBean<JsonObject> result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // A success with null content leaves the fields as the layout defines them; a failure
        // toasts errorMsg with the default duration.
        if (result.isSuccess()) {
            final JsonObject content = result.getContent();
            if (content != null) {
                // An absent key or a JSON null value falls back to zero. Any other value goes
                // straight to getAsInt/getAsDouble.
                // For example, {"num":3,"sum":12.5} shows (3, 12.5) and {} shows (0, 0.0).
                final JsonElement numEle = content.get("num");
                final int num = numEle != null && !numEle.isJsonNull() ? numEle.getAsInt() : 0;
                final JsonElement sumEle = content.get("sum");
                final double sum = sumEle != null && !sumEle.isJsonNull() ? sumEle.getAsDouble() : 0.0;
                showSummary(num, sum);
            }
        } else {
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }
    }

}
