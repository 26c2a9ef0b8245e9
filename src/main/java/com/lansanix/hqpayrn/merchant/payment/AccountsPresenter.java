/*
 * Fetches a merchant's account data with one GET request and hands the parsed response, kept as a
 * raw JsonObject, to the attached WithdrawableCallback. The accountsRequest field holds the call
 * in flight so cancelAllRequest can stop it, and the callback's complete clears that field only
 * while it still points at the same call.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.merchant.callback.WithdrawableCallback;

import static com.lansanix.hqpayrn.base.http.HttpManager.FACTORY;

public final class AccountsPresenter extends BasePresenter<WithdrawableCallback> {
    /**
     * Call currently in flight, or null when none is pending or after cancellation.
     */
    private HttpCall accountsRequest;

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = accountsRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        accountsRequest = null;
    }

    /**
     * merchantId fills the %d in the path, so 42 yields .../merchant/v2/42/accounts.
     */
    public void loadAccounts(int merchantId) {
        final RequestBuilder builder = FACTORY
                .get(String.format("https://merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/accounts", merchantId));
        // The one-element array lets the anonymous callback read the call handle, which exists
        // only after queueDefaults returns.
        final HttpCall[] call = new HttpCall[1];
        accountsRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null), new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                WithdrawableCallback view = AccountsPresenter.this.getView();
                if (view != null) {
                    view.onWithdrawableResult(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (accountsRequest == call[0]) accountsRequest = null;
            }
        }, false, 2, null);
    }
}
