/*
 * Requests one page of a merchant's card recharge records and passes the RechargePageBean to
 * onRechargePage. CardPresenter owns an instance and calls loadCharges through its loadRecharges.
 * rechargeRequest holds the pending call so cancelAllRequest can stop it; complete clears it only
 * while it still refers to the same call.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.merchant.bean.RechargePageBean;
import com.lansanix.hqpayrn.merchant.callback.RechargePageCallback;

import static com.lansanix.hqpayrn.base.http.HttpManager.FACTORY;

/**
 * @description 卡充值记录
 */
public final class RechargePresenter extends BasePresenter<RechargePageCallback> {

    private HttpCall rechargeRequest;

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = rechargeRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        rechargeRequest = null;
    }

    /**
     * pageNumber and pageSize go in as integer parameters, while chargeType, payFromTime and
     * payToTime go through addUrlParamDefaults. For example, merchantId 3, page 1 and size 20
     * target .../v2/3/charges and add pageNumber 1 and pageSize 20 as parameters.
     */
    public void loadCharges(int merchantId, int pageNumber, int pageSize, String chargeType, String payFromTime, String payToTime) {
        final RequestBuilder builder = FACTORY
                .get(String.format("https://merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/charges", merchantId));
        builder.addIntParam("pageNumber", pageNumber);
        builder.addIntParam("pageSize", pageSize);

        RequestBuilder.addUrlParamDefaults(builder, "chargeType", chargeType, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "payFromTime", payFromTime, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "payToTime", payToTime, false, 4, null);
        final HttpCall[] call = new HttpCall[1];
        // getBaseType(RechargePageBean.class) makes the response parse into a single page bean
        // rather than a raw JsonObject.
        rechargeRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null), new HttpModelCallback<BaseBean<RechargePageBean>>(BaseBean.Companion.getBaseType(RechargePageBean.class), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<RechargePageBean> t) {
                RechargePageCallback view = RechargePresenter.this.getView();
                if (view != null) {
                    view.onRechargePage(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (rechargeRequest == call[0]) rechargeRequest = null;
            }
        }, false, 2, null);
    }


}
