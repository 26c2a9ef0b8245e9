/*
 * Carries the invoice amount and seller name from the status reply, plus the PaymentCallback that
 * opened the dialog, so the entered password can be sent on as a payment.
 */
package com.lansanix.hqpayrn.common.ui;

import android.app.Dialog;

import com.lansanix.hqpayrn.common.ui.dialog.PassKeyDialog;

public final class PasswordCallback implements PassKeyDialog.PassCallback {
    final double amount;
    final PaymentCallback paymentCallback;
    final String sellerName;

    PasswordCallback(double amount, String sellerName, PaymentCallback paymentCallback) {
        this.amount = amount;
        this.sellerName = sellerName;
        this.paymentCallback = paymentCallback;
    }

    @Override
    public void onPasswordComplete(Dialog dialog, String pass) {
        dialog.dismiss();
        PaymentCallback paymentCallback2 = this.paymentCallback;
        // The dialog is dismissed first, and the merchant id held by PaymentCallback is passed as
        // the issuer id of the payment request.
        WebViewActivity.payWithPassword(paymentCallback2.activity, paymentCallback2.merchantId, paymentCallback2.outTradeNo, pass, this.amount, this.sellerName, paymentCallback2.returnUrl);
    }
}
