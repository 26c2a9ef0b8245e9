package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.ui.CalculatorActivity;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.merchant.R;

/** Face-to-face collection: the merchant keys in the amount, then scans the payer's pay code (MerchantScanActivity). */
public final class MerchantCalculatorActivity extends CalculatorActivity {
    public static final Launcher launcher = new Launcher();

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleRes(R.string.calculator_title);
    }

    @Override
    public void onAmountEntered(double amount) {
        if (amount <= 0) {
            ToastExtKt.toast(this, R.string.recharge_money_hint5, 0);
            return;
        }
        // The scan screen hides the gallery button and its back key only closes it while collecting;
        // a "scanfinish" left by the payment-code list would close it at once.
        CacheStore.getInstance().putString("ysje_xp", "1");
        CacheStore.getInstance().putString("scanfinish", "0");
        MerchantScanActivity.start(this, amount);
    }

    public static final class Launcher {
        /** A null context starts nothing. */
        public void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, MerchantCalculatorActivity.class));
            }
        }
    }
}
