/*
 * Creates a charge for a merchant by posting a JSON order with one offer line, whose unit price is
 * the caller's text. The server's string result goes to the view through onChargeCreated. The
 * latest call handle and its callback are stored together, and the callback clears them on
 * completion only while it is still the pending one. cancelAllRequest cancels whatever handle
 * remains.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.google.gson.JsonPrimitive;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.http.HttpManager.RequestFactory;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.merchant.callback.StringCallback;


public final class ChargePresenter extends BasePresenter<StringCallback> {
    /**
     * Only the newest charge call is held; a second createCharge replaces it without cancelling
     * the first.
     */
    private HttpCall chargeRequest;
    private ChargeCallback pendingCharge;

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = this.chargeRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        this.chargeRequest = null;
    }

    public void createCharge(int merchantId, String price) {
        // The price is written as an escaped JSON string literal.
        String body = "{\"businessType\":\"CHARGE\",\"chargeOperator\":\"test\",\"offers\":[{\"quantity\":1,\"unitPrice\":" + new JsonPrimitive(price) + ",\"product\":{\"id\":1}}]}";
        RequestFactory requestFactory = HttpManager.FACTORY;
        // For merchantId 42 the POST goes to /v2/42/charges. JsonPrimitive renders a quoted
        // string, so a price passed as "12.50" appears in the body as "unitPrice":"12.50", not as
        // a bare number.
        String url = String.format("https://api.merchant-gateway.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/charges", merchantId);
        ChargeCallback callback = new ChargeCallback(getView());
        // Set before queueing so that complete() can match this callback as the newest.
        this.pendingCharge = callback;
        this.chargeRequest = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(requestFactory.postJsonBody(url, body), false, 1, null), callback, false, 2, null);
    }

    private final class ChargeCallback extends HttpModelCallback<BaseBean<String>> {

        ChargeCallback(StringCallback view) {
            super(BaseBean.Companion.getString(), view, null, 4, null);
        }

        @Override
        public void beanSuccess(BaseBean<String> baseBean) {
            // Looks up the view when the response arrives; nothing is delivered if there is none.
            StringCallback stringCallback = ChargePresenter.this.getView();
            if (stringCallback != null) {
                stringCallback.onChargeCreated(baseBean);
            }
        }

        @Override
        public void complete() {
            super.complete();
            // An older charge that completes after a newer one has started leaves the newer handle
            // in place.
            if (ChargePresenter.this.pendingCharge == this) {
                ChargePresenter.this.chargeRequest = null;
                ChargePresenter.this.pendingCharge = null;
            }
        }
    }
}
