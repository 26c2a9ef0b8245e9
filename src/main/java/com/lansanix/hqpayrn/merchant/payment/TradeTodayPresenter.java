/*
 * Requests today's trade figures for a merchant and forwards the raw JsonObject to onDataResult of
 * the attached BalanceCallback. tradeRequest holds the call in flight: cancelAllRequest cancels
 * and clears it, and the callback's complete clears it only when it still refers to the call it
 * belongs to.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.util.DateUtils;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.merchant.callback.BalanceCallback;

import static com.lansanix.hqpayrn.base.http.HttpManager.FACTORY;

public final class TradeTodayPresenter extends BasePresenter<BalanceCallback> {

    private HttpCall tradeRequest;

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = tradeRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        tradeRequest = null;
    }

    /**
     * The request carries no date parameter, and only merchantId shapes it; for example, 9 gives
     * .../merchant/v2/9/tradeToday.
     */
    public void loadTradeToday(int merchantId) {
        // Result is not used by the request
        DateUtils.formatDate$default(System.currentTimeMillis(), '\0', 2, null);
        final RequestBuilder builder = FACTORY
                .get(String.format("https://merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/tradeToday", merchantId));
        final HttpCall[] call = new HttpCall[1];
        tradeRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null), new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                // Re-reads the view at delivery time; a null view means the result is dropped.
                BalanceCallback view = TradeTodayPresenter.this.getView();
                if (view != null) {
                    view.onDataResult(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                // The identity test stops an older request's completion from wiping the handle of
                // a later loadTradeToday.
                if (tradeRequest == call[0]) tradeRequest = null;
            }
        }, false, 2, null);
    }
}
