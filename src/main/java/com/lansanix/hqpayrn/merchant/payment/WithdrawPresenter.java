/*
 * Submits a merchant withdrawal as a JSON body of amount and password, and hands the server's JSON
 * result to the view through onWithdrawResult. An inner SettlePresenter serves the same view, and
 * refreshBalance asks it to load. attach passes the view to both presenters. cancelAllRequest
 * first cancels and detaches the inner presenter, then cancels the held withdrawal call. The
 * withdrawal's handle and callback are cleared on completion only while that callback is still the
 * newest.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.http.HttpManager.RequestFactory;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.merchant.callback.SettleDetailCallback;


public final class WithdrawPresenter extends BasePresenter<SettleDetailCallback> {
    /**
     * Only the latest withdrawal call is held; submitting again replaces it without cancelling the
     * earlier one.
     */
    private HttpCall withdrawRequest;
    private WithdrawCallback pendingWithdraw;
    /**
     * A child presenter that shares this presenter's view through attach, and loses it in
     * cancelAllRequest until attach is called again.
     */
    private final SettlePresenter balancePresenter = new SettlePresenter();

    @Override
    public void cancelAllRequest() {
        this.balancePresenter.cancelAllRequest();
        this.balancePresenter.detach();
        HttpCall httpCall = this.withdrawRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        this.withdrawRequest = null;
    }

    @Override
    public void attach(SettleDetailCallback settleDetailCallback) {
        super.attach(settleDetailCallback);
        this.balancePresenter.attach(settleDetailCallback);
    }

    public void submitWithdrawal(int merchantId, double amount, String pass) {
        // The password is written as an escaped JSON string literal.
        String body = "{\"amount\":" + amount + ",\"password\":" + new JsonPrimitive(pass) + "}";
        // amount is appended with Java's double formatting, so 150 becomes 150.0, and from ten
        // million up the form is like 1.0E7; both are valid JSON numbers. The password is quoted
        // and escaped by JsonPrimitive.
        RequestFactory requestFactory = HttpManager.FACTORY;
        // This is the same /v2/{merchantId}/withdrawals path that WithdrawListPresenter reads with
        // GET; here it is a JSON POST.
        String url = String.format("https://api.merchant-gateway.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/withdrawals", merchantId);
        WithdrawCallback callback = new WithdrawCallback(getView());
        // Recorded before queueing so that complete() can tell this is the newest withdrawal.
        this.pendingWithdraw = callback;
        this.withdrawRequest = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(requestFactory.postJsonBody(url, body), false, 1, null), callback, false, 2, null);
    }

    private final class WithdrawCallback extends HttpModelCallback<BaseBean<JsonObject>> {

        WithdrawCallback(SettleDetailCallback view) {
            super(BaseBean.Companion.getNormal(), view, null, 4, null);
        }

        @Override
        public void beanSuccess(BaseBean<JsonObject> baseBean) {
            // The view is looked up at delivery, and a result that arrives with no view is
            // dropped.
            SettleDetailCallback settleDetailCallback = WithdrawPresenter.this.getView();
            if (settleDetailCallback != null) {
                settleDetailCallback.onWithdrawResult(baseBean);
            }
        }

        @Override
        public void complete() {
            super.complete();
            // Clears the pair only for the newest withdrawal, so a late earlier completion cannot
            // drop a newer handle.
            if (WithdrawPresenter.this.pendingWithdraw == this) {
                WithdrawPresenter.this.withdrawRequest = null;
                WithdrawPresenter.this.pendingWithdraw = null;
            }
        }
    }

    /**
     * Delegates to the child presenter, which was given the view in attach.
     */
    public void refreshBalance() {
        this.balancePresenter.loadSettleInfo();
    }
}
