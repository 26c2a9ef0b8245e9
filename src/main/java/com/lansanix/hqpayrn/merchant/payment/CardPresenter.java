/*
 * Loads a merchant's card details and forwards them, as a raw JsonObject, to onRechargeDetail,
 * while delegating recharge history to an owned RechargePresenter. attach hands the same view to
 * both presenters. cancelAllRequest stops the child's request and detaches it before cancelling
 * the card request.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.merchant.callback.RechargeDetailCallback;

import static com.lansanix.hqpayrn.base.http.HttpManager.FACTORY;

/**
 * @description 卡相关
 */
public final class CardPresenter extends BasePresenter<RechargeDetailCallback> {
    private HttpCall cardRequest;

    /**
     * Created with this presenter and never replaced; its view comes only from this class's
     * attach.
     */
    private final RechargePresenter rechargePresenter = new RechargePresenter();

    @Override
    public void cancelAllRequest() {
        rechargePresenter.cancelAllRequest();
        // The child is detached here, so after cancelAllRequest it gets a view again only through
        // another attach call.
        rechargePresenter.detach();

        HttpCall httpCall = cardRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        cardRequest = null;
    }

    @Override
    public void attach(RechargeDetailCallback t) {
        super.attach(t);
        // The detail view is reused as the child's callback, so recharge pages and card details
        // reach one screen.
        rechargePresenter.attach(t);
    }

    public void loadCard(int merchantId) {
        final RequestBuilder builder = FACTORY
                .get(String.format("https://merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/card", merchantId));
        // Both readCache and writeCache are set on every card load, unlike ContactPresenter, where
        // reading is optional.
        builder.readCache();
        builder.writeCache();
        final HttpCall[] call = new HttpCall[1];
        cardRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null), new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                RechargeDetailCallback detailView = CardPresenter.this.getView();
                if (detailView != null) {
                    detailView.onRechargeDetail(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (cardRequest == call[0]) cardRequest = null;
            }
        }, false, 2, null);
    }

    public void loadRecharges(int merchantId, int pageNumber, int pageSize, String chargeType, String payFromTime, String payToTime) {
        // Pure delegation: results arrive through the child's onRechargePage on the shared view,
        // not through this class's callback.
        rechargePresenter.loadCharges(merchantId, pageNumber, pageSize, chargeType, payFromTime, payToTime);
    }

}
