/*
 * Shows the outcome of a payment, with success or failure text and icon, the amount, the pay
 * method and the seller name, all read from intent extras written by Launcher.launch. A CacheStore
 * flag under "hqht_comweb" decides whether leaving, by the back key or by pr_over, first starts
 * Scanwer_Activity. That flag is reset to "0" after use, so it takes effect once. A second cached
 * flag can replace the intent amount with a cached string value.
 */
package com.lansanix.hqpayrn.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.util.CacheStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PayResultActivity extends TitleBarActivity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same exit path as pr_over: Scanwer_Activity is started and the
        // flag reset only when it reads "1", then the page finishes. The method returns false for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CacheStore.getInstance().getString("hqht_comweb").equals("1")) {
                startActivity(new Intent(this, Scanwer_Activity.class));
                CacheStore.getInstance().putString("hqht_comweb","0");
            }

            this.finish();
        }

        return false;
    }

    static {
        // Creates the single Launcher that callers reach as PayResultActivity.launcher.
        PayResultActivity.Launcher localLauncher = new PayResultActivity.Launcher((DefaultConstructorMarker) null);
        launcher = localLauncher;
    }

    public static final Launcher launcher;

    @Override
    public void initData(Bundle bundle) {


        ((TextView) findCachedView(R.id.pr_over)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (CacheStore.getInstance().getString("hqht_comweb").equals("1")) {
                    Activity activity = PayResultActivity.this;
                    if (activity != null) {
                        Intent intent = new Intent(PayResultActivity.this, Scanwer_Activity.class);
                        activity.startActivity(intent);
                    }
                    CacheStore.getInstance().putString("hqht_comweb","0");
                }

                PayResultActivity.this.finish();
            }
        });

        TextView resultText;
        // success_key defaults to false, so a missing extra shows the failure text and icon.
        if (getIntent().getBooleanExtra("success_key", false)) {
            resultText = (TextView) findCachedView(R.id.pr_t1);
            Intrinsics.checkExpressionValueIsNotNull(resultText, "pr_t1");
            resultText.setText(ToastExtKt.getString(R.string.chCounter_pay_success, this));
            ((ImageView) findCachedView(R.id.pr_i1)).setImageResource(R.mipmap.icon_success);
        } else {
            resultText = (TextView) findCachedView(R.id.pr_t1);
            Intrinsics.checkExpressionValueIsNotNull(resultText, "pr_t1");
            resultText.setText(ToastExtKt.getString(R.string.chCounter_pay_fail, this));
            ((ImageView) findCachedView(R.id.pr_i1)).setImageResource(R.mipmap.icon_failure);
        }

        // money_key defaults to 0.0 when the extra is absent.
        double money = getIntent().getDoubleExtra("money_key", 0.0);

        // When the cached "gymoney_qian" flag reads "1", the cached "money_true" string is parsed
        // and shown in place of the intent amount, and the flag is reset so this applies to one
        // display. A cached string that is not a number makes parseDouble throw.
        if (CacheStore.getInstance().getString("gymoney_qian").equals("1")) {
            money = Double.parseDouble(CacheStore.getInstance().getString("money_true"));
            ((TextView) findCachedView(R.id.pr_t2)).setText(StringUtils.Companion.formatDouble$default(StringUtils.instance, money, 0, 2, null));
            CacheStore.getInstance().putString("gymoney_qian", "0");

        }else{
            TextView moneyText = (TextView) findCachedView(R
                    .id.pr_t2
            );
            Intrinsics.checkExpressionValueIsNotNull(moneyText, "pr_t2");
            moneyText.setText(StringUtils.Companion.formatDouble$default(StringUtils
                    .instance, money, 0, 2, null));
        }



        // pay_method_key and seller_name_key are required: if either is missing, throwNpe raises a
        // NullPointerException before its text is set.
        String methodKey = getIntent().getStringExtra("pay_method_key");

        if (methodKey == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            TextView methodText = (TextView) findCachedView(R.id.pr_t3);
            Intrinsics.checkExpressionValueIsNotNull(methodText, "pr_t3");
            methodText.setText(methodKey);
            String sellerKey = getIntent().getStringExtra("seller_name_key");

            if (sellerKey == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                TextView sellerText = (TextView) findCachedView(R.id.pr_t4);
                Intrinsics.checkExpressionValueIsNotNull(sellerText, "pr_t4");
                sellerText.setText(sellerKey);
            }
        }
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_pay_result;
    }

    private HashMap viewCache;

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        // Falls back to the default pay method name when bit 0x10 of the mask is set
        public static void launch$default(Launcher launcher, Context context, boolean success, double money,
                String sellerName, String payMethod, int mask, Object marker) {
            // Only bit 0x10 is examined; for any other mask the given payMethod is used as is, and
            // a null value then fails the check in launch.
            launcher.launch(context, success, money, sellerName, (mask & 0x10) != 0 ? "ExamplePay" : payMethod);
        }

        /**
         * A null context is skipped without error; sellerName and payMethod must be non-null,
         * while success and money go into the intent unchanged.
         */
        public final void launch(Context context, boolean success, double money, String sellerName, String payMethod) {
            Intrinsics.checkParameterIsNotNull(sellerName, "sellerName");
            Intrinsics.checkParameterIsNotNull(payMethod, "payMethod");
            if (context != null) {
                context.startActivity(new Intent(context, PayResultActivity.class).putExtra("success_key", success).putExtra("money_key", money).putExtra("seller_name_key", sellerName).putExtra("pay_method_key", payMethod));
            }

        }
    }

    /**
     * Looks up each view once and keeps it by id; a stored null is looked up again on the next
     * call, because get returns null.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
