package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.CalculatorActivity;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.callback.MessageCallback;
import com.lansanix.hqpayrn.merchant.payment.MicropayPresenter;

/** Face-to-face collection: the merchant keys in the amount, then the payer's pay code, and the trade is sent (micropay). */
public final class MerchantCalculatorActivity extends CalculatorActivity implements MessageCallback {
    public static final Launcher launcher = new Launcher();
    /** How long the payer may take to confirm a trade that needs their password, in milliseconds. */
    private static final long CONFIRM_WAIT = 30000L;

    private final MicropayPresenter presenter = new MicropayPresenter();
    private String authCode;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleRes(R.string.calculator_title);
        presenter.attach(this);
    }

    @Override
    public void onAmountEntered(double amount) {
        if (amount <= 0) {
            ToastExtKt.toast(this, R.string.recharge_money_hint5, 0);
            return;
        }
        final EditText codeInput = new EditText(this);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint(R.string.micropay_code_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.micropay_code_hint)
                .setView(codeInput)
                .setPositiveButton(R.string.sure, (dialog, which) -> {
                    authCode = codeInput.getText().toString().trim();
                    if (!authCode.isEmpty()) {
                        presenter.unregisterUser(AppContext2.getInstance().getUser().getId(),
                                AppContext2.getInstance().getUser().getRegisterName(), amount, authCode);
                    }
                })
                .show();
    }

    @Override
    public void onStringMessage(BaseBean<String> result) {
        if (!result.isSuccess()) {
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        } else if ("needPwd".equals(result.getContent())) {
            // The payer confirms with their password; wait for the trade to settle.
            presenter.queryPaymentCode(AppContext2.getInstance().getUser().getId(), authCode, CONFIRM_WAIT);
        } else {
            ToastExtKt.toast(this, R.string.micropay_success, 0);
            finish();
        }
    }

    @Override
    public void onObjectMessage(BaseBean<JsonObject> result) {
        if (result.isSuccess()) {
            ToastExtKt.toast(this, R.string.micropay_success, 0);
            finish();
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        }
    }

    @Override
    public void onStart(String message, Object desc) {
        showLoadDialog(message, desc, true);
    }

    @Override
    public void onComplete(Object desc) {
        dismissLoadDialog();
    }

    @Override
    public void showError(String error, Object desc) {
        ToastExtKt.toast(this, error, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancelAllRequest();
        presenter.detach();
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
