/*
 * Shows the user's money on a balance screen and routes to the detail, recharge and withdraw
 * screens. initData registers the activity as a user-info listener on the AppContext2 singleton,
 * styles the title bar, wires the buttons and then paints the current balance. onUserInfoChanged
 * repaints the balance on each later change, and onDestroy removes the listener that initData
 * added.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.UserInfoBean;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.AmountActivity;
import com.lansanix.hqpayrn.common.ui.DefaultPatternCheckingActivity;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.merchant.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 账户余额
 */
public final class BalanceActivity extends TitleBarActivity implements AppContext2.UserInfoListener {

    /**
     * Balance text view; it stays null until initData looks it up, so updateBalance has to
     * tolerate a call that arrives before then.
     */
    private TextView moneyView;

    /**
     * Static entry point for opening this screen; start does nothing when the context is null.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context) {
            if (context != null)
                context.startActivity(new Intent(context, BalanceActivity.class));
        }

    }

    /**
     * Requires a non-null info. The trailing 0 and mask 2 leave the second formatDouble parameter
     * at its Kotlin default, and the text is only set once moneyView exists.
     */
    private final void updateBalance(UserInfoBean info) {
        if (moneyView != null)
            moneyView.setText(StringUtils.Companion.formatDouble$default(StringUtils.instance, info.getMoney(), 0, 2, null));
    }

    public static final Companion Companion = new Companion(null);

    @Override
    public void initData(Bundle params) {
        // The listener is registered before moneyView is found, so a change that arrives during
        // setup goes through updateBalance's null check instead of failing.
        AppContext2.getInstance().addListener(this);
        final View topView = findViewById(R.id.balance_top_img);
        Intrinsics.checkNotNullExpressionValue(topView, "findViewById<View>(R.id.balance_top_img)");
        addStatusBaseHeight(topView);
        // These calls give a white (0xffffffff) back arrow, title and right-hand text over a title
        // bar colour of 0, which as an ARGB int is fully transparent.
        tintBackButton(0xffffffff);
        setTitleTextColor(0xffffffff);
        setTitleBarColor(0);
        setSureTextColor(0xffffffff);
        setRightSize(16.0f, android.util.TypedValue.COMPLEX_UNIT_SP);
        // The right-hand button, labelled with balance_detail, opens AmountActivity with the flag
        // true.
        setSureButtonRes(R.string.balance_detail, new Function1<View, Unit>() {

            @Override
            public Unit invoke(View view) {
                // Function1 must return a value, so invoke delegates to handleClick and then
                // returns Unit.INSTANCE.
                handleClick(view);
                return Unit.INSTANCE;
            }

            public final void handleClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                AmountActivity.launcher.start(BalanceActivity.this, true);
            }

        });

        setBackClickListener(new Function1<View, Unit>() {

            @Override
            public Unit invoke(View view) {
                handleClick(view);
                return Unit.INSTANCE;
            }

            public final void handleClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                BalanceActivity.this.finish();
            }

        });

        moneyView = findViewById(R.id.balance_money);
        final View rechargeView = findViewById(R.id.balance_cz);
        Intrinsics.checkNotNullExpressionValue(rechargeView, "findViewById(R.id.balance_cz)");
        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View it) {
                RechargeActivity.launcher.start(BalanceActivity.this);
            }
        });

        final View withdrawView = findViewById(R.id.balance_tx);
        Intrinsics.checkNotNullExpressionValue(withdrawView, "findViewById(R.id.balance_tx)");
        // Withdraw routing depends on the preference stored under the key "success". If it equals
        // "success", the pattern check screen opens with "7". Any other value opens
        // WithDrawActivity directly.
        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View it) {
                final String success = "success";
                // The mask 2 leaves the third parameter at its default, and equals below relies on
                // the non-null result this call is named for.
                String r = SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.Companion.getInstance(), success, null, 2, null);
                if(r.equals(success)) {
                    DefaultPatternCheckingActivity.companion.start(BalanceActivity.this,"7");
                }else
                {
                    WithDrawActivity.launcher.start(BalanceActivity.this);
                }
            }
        });

        // This is the initial paint from cached user info; later changes arrive through
        // onUserInfoChanged.
        final UserInfoBean info = AppContext2.getInstance().getUserInfo();
        updateBalance(info);
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_balance;
    }

    @Override
    public void onUserInfoChanged(UserInfoBean info) {
        // Throws if the notifier passes null.
        Intrinsics.checkNotNullParameter(info, "info");
        updateBalance(info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with addListener in initData; without it the destroyed activity would stay
        // registered.
        AppContext2.getInstance().removeListener(this);
    }
}
