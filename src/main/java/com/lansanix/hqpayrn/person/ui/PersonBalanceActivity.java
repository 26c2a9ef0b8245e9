/*
 * Shows the user's balance and links to the recharge, withdraw and balance detail screens. The
 * balance text comes from AppContext2's user info and always passes through showBalance: once at
 * the end of initData and again on each onUserInfoChanged. Withdrawing uses the same gate as the
 * account security screen. When the stored "success" value equals "success", it opens the pattern
 * check with code "8"; otherwise it opens the withdraw screen directly. The listener added at the
 * start of initData is removed in onDestroy.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.lansanix.hqpayrn.person.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PersonBalanceActivity extends TitleBarActivity implements
        AppContext2.UserInfoListener {
    public static final PersonBalanceActivity.Companion Companion = new PersonBalanceActivity.Companion(null);

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_balance;
    }


    /**
     * Balance label, assigned in initData and read only by showBalance.
     */
    private TextView moneyText;


    /**
     * moneyText is null until initData assigns it, and the listener is added before that, so an
     * early change callback is skipped here. The 0 and 2 keep formatDouble's second argument at its
     * default.
     */
    private void showBalance(UserInfoBean info) {
        if (moneyText != null) {
            moneyText.setText(StringUtils.Companion.formatDouble$default(StringUtils.instance, info.getMoney(), 0, 2, null));
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        AppContext2.getInstance().addListener(this);
        // Styles the title bar with white title text and a white back arrow on a transparent bar,
        // since colour 0 is fully transparent in ARGB.
        setTitleTextColor(Color.WHITE);
        setTitleColor(Color.WHITE);
        setTitleBarColor(0);
        tintBackButton(Color.WHITE);

        // Mask 2 leaves the second argument at its default; the 0 only fills its slot.
        TitleBarActivity.setTitleTextSize$default(this, 16.0F, 0, 2, null);

        // The title bar's right button, labelled with balance_detail, opens the balance detail
        // screen through AmountClickAction.
        setSureButtonRes(R.string.balance_detail, new AmountClickAction());
        setBackClickListener(new FinishClickAction());
        moneyText = (TextView) this.findViewById(R.id.balance_money);

        this.findViewById(R.id.balance_cz).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PersonRechargeActivity.Companion.start(PersonBalanceActivity.this);
            }
        });
        this.findViewById(R.id.balance_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // With the pattern state on, the pattern check runs first with code "8"; otherwise
                // the withdraw screen opens directly.
                if (SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.Companion.getInstance(), "success", null, 2, null).equals("success")) {
                    DefaultPatternCheckingActivity.companion.start(PersonBalanceActivity.this, "8");
                } else {
                    PersonWithDrawActivity.Companion.launch(PersonBalanceActivity.this, null);
                }
            }
        });

        // Draws the first balance now that moneyText exists; any callback that arrived earlier was
        // skipped by showBalance's null check.
        showBalance(AppContext2.getInstance().getUserInfo());
    }

    @Override
    public void onUserInfoChanged(UserInfoBean info) {
        showBalance(info);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addListener call at the start of initData.
        AppContext2.getInstance().removeListener(this);
    }


    public static final class Companion {
        public final void start(Context context) {
            // A null context is ignored and nothing starts.
            if (context != null) {
                Intent intent = new Intent(context, PersonBalanceActivity.class);
                context.startActivity(intent);
            }

        }

        private Companion() {
        }

        /**
         * Used only to build the static Companion field; it delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }


    private final class FinishClickAction extends Lambda<Unit> implements Function1<View, Unit> {
        public FinishClickAction() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            this.onBackClick(view);
            return Unit.INSTANCE;
        }

        public final void onBackClick(View it) {
            // Throws if the clicked view is null; otherwise the activity finishes.
            Intrinsics.checkParameterIsNotNull(it, "it");
            PersonBalanceActivity.this.finish();
        }
    }

    private final class AmountClickAction extends Lambda<Unit> implements Function1<View, Unit> {
        public AmountClickAction() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            this.onBalanceDetailClick(view);
            return Unit.INSTANCE;
        }

        public final void onBalanceDetailClick(View it) {
            // Throws if the clicked view is null; otherwise it opens the balance detail screen
            // through AmountActivity's launcher with false.
            Intrinsics.checkParameterIsNotNull(it, "it");
            AmountActivity.launcher.start(PersonBalanceActivity.this, false);
        }
    }
}
