/*
 * Runs the first step of the merchant password reset. The account comes from the intent, with null
 * turned into "", and fills mfpo_account. The get button asks the presenter for a captcha, and the
 * next button sends the typed code for validation; both calls use CODE_TYPE. onObjectResult toasts
 * the captcha outcome. On success, onStringResult opens step 2 with the account and the code.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.model.OrderType;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.callback.MixedCallback;
import com.lansanix.hqpayrn.merchant.payment.VerificationPresenter;

import kotlin.Unit;

/** Merchant password reset, step 1: send a captcha to the account and check it, then open step 2. */
public final class MerchantFindPassOneActivity extends MvpActivity<MixedCallback, VerificationPresenter> implements MixedCallback {
    public static final Launcher launcher = new Launcher();
    private static final String ACCOUNT_KEY = "account_key";
    /**
     * Sent with both the captcha request and the validation.
     */
    private static final String CODE_TYPE = "MERCHANT_SECURITY_PWTCVALID";

    private String account;

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_merchant_find_pass_one;
    }

    @Override
    public VerificationPresenter createPresenter() {
        return new VerificationPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleRes(R.string.mfp_title1);
        setBackClickListener(v -> {
            finish();
            return Unit.INSTANCE;
        });
        account = getIntent().getStringExtra(ACCOUNT_KEY);
        if (account == null) {
            account = "";
        }
        ((TextView) findViewById(R.id.mfpo_account)).setText(account);
        findViewById(R.id.mfpo_get).setOnClickListener(v -> {
            VerificationPresenter presenter = getPresenter();
            if (presenter != null) {
                // The account is read from the field at tap time, so an edited account is the one
                // that gets the captcha.
                presenter.requestRegistrationCaptcha(typedAccount(), CODE_TYPE);
            }
        });
        findViewById(R.id.mfpo_next).setOnClickListener(v -> {
            EditText code = (EditText) findViewById(R.id.mfpo_code);
            VerificationPresenter presenter = getPresenter();
            // Nothing is sent while the code field is empty or no presenter exists.
            if (!ViewExtKt.isEmpty(code, true) && presenter != null) {
                presenter.validatePasswordReset(typedAccount(), ViewExtKt.getString(code), CODE_TYPE, OrderType.T.getValue());
            }
        });
    }

    /** The account that came from the login screen, or the one typed here when none came. */
    private String typedAccount() {
        // Overwrites the field, so onStringResult forwards the account last sent to the server
        // rather than the intent extra.
        account = ViewExtKt.getString((EditText) findViewById(R.id.mfpo_account));
        return account;
    }

    @Override
    public void onObjectResult(BaseBean<JsonObject> result) {
        if (result.isSuccess()) {
            ToastExtKt.toast(this, R.string.captcha_sent, 0);
        } else {
            // A failed answer shows the server's error message as a toast.
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        }
    }

    @Override
    public void onStringResult(BaseBean<String> result) {
        if (result.isSuccess()) {
            // Step 2 gets the account from the last typedAccount read and the code as the field
            // holds it now.
            MerchantFindPassTwoActivity.Companion.start(this, account, ViewExtKt.getString((EditText) findViewById(R.id.mfpo_code)));
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        }
    }

    public static final class Launcher {
        /** A null context starts nothing. */
        public void start(Context context, String account) {
            if (context != null) {
                context.startActivity(new Intent(context, MerchantFindPassOneActivity.class).putExtra(ACCOUNT_KEY, account));
            }
        }
    }
}
