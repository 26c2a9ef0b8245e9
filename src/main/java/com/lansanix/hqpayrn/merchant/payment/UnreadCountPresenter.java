/*
 * Fetches a merchant's unread push message count and passes the raw JsonObject to onCountResult;
 * the count is not extracted here. unreadRequest keeps the pending call for cancelAllRequest and
 * is cleared on completion only if it still points at that call.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.merchant.callback.CountCallback;

import static com.lansanix.hqpayrn.base.http.HttpManager.FACTORY;

public final class UnreadCountPresenter extends BasePresenter<CountCallback> {

    private HttpCall unreadRequest;

    @Override
    public void cancelAllRequest() {
        // Reading into a local first means the null check and the cancel act on the same handle.
        HttpCall httpCall = unreadRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        unreadRequest = null;
    }

    public void loadUnreadCount(int merchantId) {
        // merchantId 5 produces .../merchant/v2/5/pushMessage/countUnRead; %d is the only
        // placeholder.
        final RequestBuilder builder = FACTORY
                .get(String.format("https://merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/pushMessage/countUnRead", merchantId));
        final HttpCall[] call = new HttpCall[1];
        unreadRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null), new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                CountCallback view = UnreadCountPresenter.this.getView();
                if (view != null) {
                    view.onCountResult(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                // Reference comparison, so a finished earlier call leaves a newer handle in place.
                if (unreadRequest == call[0]) unreadRequest = null;
            }
        }, false, 2, null);
    }
}
