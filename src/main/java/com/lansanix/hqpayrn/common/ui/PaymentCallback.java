/*
 * Handles the reply to the invoice status query. A successful reply with content opens a password
 * dialog showing the invoice title and total, and any failure becomes a toast on the activity. The
 * dialog's PasswordCallback keeps this object, so the later payment reuses its activity, merchant
 * id, trade number and URL. complete() clears the activity's pending task, which lets the next
 * gateway URL start a new query.
 */
package com.lansanix.hqpayrn.common.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.RequestCallback;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.dialog.PassKeyDialog;

public final class PaymentCallback implements RequestCallback {
    final WebViewActivity activity;
    final String merchantId;
    final String outTradeNo;
    final String returnUrl;

    PaymentCallback(WebViewActivity webViewActivity, String merchantId, String outTradeNo, String returnUrl) {
        this.activity = webViewActivity;
        this.merchantId = merchantId;
        this.outTradeNo = outTradeNo;
        this.returnUrl = returnUrl;
    }

    @Override
    public void error(String message, boolean isNetworkError) {
        ToastExtKt.toast$default(this.activity, message, 0, 2, null);
    }

    @Override
    public void success(String msg) {
        try {
            // The whole parse and field read sits inside the try. Malformed JSON, content that is
            // not a JsonObject, or a missing title or totalPrice (get returns null and the next
            // call throws) all end in a toast of the exception text.
            Object fromJson = JsonUtils.instance.getGson().fromJson(msg, BaseBean.Companion.getNormal());
            BaseBean baseBean = (BaseBean) fromJson;
            if (baseBean.isSuccess()) {
                JsonObject jsonObject = (JsonObject) baseBean.getContent();
                // A successful reply with no content shows nothing and returns without a toast.
                if (jsonObject != null) {
                    JsonElement jsonElement = jsonObject.get("title");
                    String asString = jsonElement.getAsString();
                    JsonElement jsonElement2 = jsonObject.get("totalPrice");
                    double asDouble = jsonElement2.getAsDouble();
                    JsonElement jsonElement3 = jsonObject.get("sellerName");
                    String sellerName;
                    // sellerName is optional: an absent key or a null string falls back to the
                    // empty string.
                    if (jsonElement3 == null || (sellerName = jsonElement3.getAsString()) == null) {
                        sellerName = "";
                    }
                    PassKeyDialog passKeyDialog = new PassKeyDialog(this.activity);
                    passKeyDialog.setMoney(StringUtils.Companion.formatDouble$default(StringUtils.instance, asDouble, 0, 2, null));
                    passKeyDialog.setDialogTitle(asString);
                    passKeyDialog.setCallback(new PasswordCallback(asDouble, sellerName, this));
                    passKeyDialog.show();
                }
                return;
            }
            error(baseBean.getErrorMsg(), false);
        } catch (Exception e) {
            error(e.toString(), false);
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void complete() {
        WebViewActivity.setPayTask(this.activity, null);
    }
}
