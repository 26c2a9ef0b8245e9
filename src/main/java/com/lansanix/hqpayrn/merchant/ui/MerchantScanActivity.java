/*
 * Charges a payer's scanned pay code with an amount typed on the calculator screen. initData reads
 * the amount, shows it on the money bar and attaches the presenter; a scan stores authCode and
 * calls presenter.unregisterUser. A plain success goes to the result page. A "needPwd" answer
 * starts polling queryPaymentCode, which onObjectMessage repeats every two seconds until the
 * status is PAID or the answer is a failure. authCode blocks further scans until showError clears
 * it, and onDestroy stops polling before detaching the presenter.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.ScanActivity;
import com.lansanix.hqpayrn.common.ui.TransactionActivity;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.merchant.callback.MessageCallback;
import com.lansanix.hqpayrn.merchant.payment.MicropayPresenter;

import kotlin.Unit;

/** Face-to-face collection: the amount on the money bar, the payer's pay code scanned, then micropay and the result page. */
public final class MerchantScanActivity extends ScanActivity implements MessageCallback {
    private static final String AMOUNT_KEY = "amount_key";
    /** How long the payer may take to confirm a trade that needs their password, in milliseconds. */
    private static final long CONFIRM_WAIT = 30000L;

    private final MicropayPresenter presenter = new MicropayPresenter();
    private double amount;
    /**
     * Non-null while a charge runs: it blocks new scans and is the code that each poll queries.
     */
    private String authCode;
    private final Handler waitHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main looper through waitHandler, so each repeated poll starts on the UI
     * thread.
     */
    private final Runnable queryAgain = () -> presenter.queryPaymentCode(AppContext2.getInstance().getUser().getId(), authCode, CONFIRM_WAIT);

    public static void start(Context context, double amount) {
        context.startActivity(new Intent(context, MerchantScanActivity.class).putExtra(AMOUNT_KEY, amount));
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // A missing extra gives 0; MerchantCalculatorActivity only opens this screen for amounts
        // above 0.
        amount = getIntent().getDoubleExtra(AMOUNT_KEY, 0);
        showMoneyBar(StringUtils.instance.formatDouble(amount, 2), view -> {
            ScanUseHelpActivity.Companion.start(this);
            return Unit.INSTANCE;
        });
        presenter.attach(this);
    }

    /** A scanned pay code is charged with the amount; a second scan waits for this one to finish. */
    @Override
    public void handleScanResult(String code) {
        if (authCode != null) {
            return;
        }
        // Trimmed so surrounding whitespace from the scan is not sent with the charge.
        authCode = code.trim();
        presenter.unregisterUser(AppContext2.getInstance().getUser().getId(),
                AppContext2.getInstance().getUser().getRegisterName(), amount, authCode);
    }

    @Override
    public void onStringMessage(BaseBean<String> result) {
        if (!result.isSuccess()) {
            failed(result.getErrorMsg());
        } else if ("needPwd".equals(result.getContent())) {
            // The payer confirms with their password; wait for the trade to settle.
            presenter.queryPaymentCode(AppContext2.getInstance().getUser().getId(), authCode, CONFIRM_WAIT);
        } else {
            succeeded();
        }
    }

    @Override
    public void onObjectMessage(BaseBean<JsonObject> result) {
        JsonObject content = result.getContent();
        if (result.isSuccess() && content != null && content.has("paymentStatus")
                && "PAID".equals(content.get("paymentStatus").getAsString())) {
            // Only a paymentStatus of exactly PAID counts as paid.
            succeeded();
        } else if (result.isSuccess() && content != null && content.has("needPwd") && content.get("needPwd").getAsBoolean()) {
            // Still waiting for the payer's password: ask again a little later.
            waitHandler.postDelayed(queryAgain, 2000L);
        } else {
            // Anything else, such as a failure, missing content, or a status other than PAID
            // without needPwd true, ends on the failure page.
            failed(result.getErrorMsg());
        }
    }

    private void succeeded() {
        TransactionActivity.Companion.start(this, true, StringUtils.instance.formatDouble(amount, 2));
        finish();
    }

    private void failed(String message) {
        TransactionActivity.Companion.start(this, false, message == null ? "" : message);
        // ysje_xp goes back to "0" only on failure; the calculator sets it to "1" before opening
        // this screen.
        CacheStore.getInstance().putString("ysje_xp", "0");
        finish();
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
        // Clearing authCode lets the next scan start a new charge.
        authCode = null;
        sendDelayedMessage(1000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed first so a pending poll cannot fire after the presenter is detached.
        waitHandler.removeCallbacks(queryAgain);
        presenter.cancelAllRequest();
        presenter.detach();
    }
}
