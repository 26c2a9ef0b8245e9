/*
 * Fetches one page of a merchant's statistics records, filtered by order type, pay type, status
 * and a creation-time range, and hands the parsed list to the view's onWaterPackages. The running
 * call is kept in watersRequest so cancelAllRequest can cancel it, and the callback clears that
 * field on completion only if it still refers to the same call.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.http.HttpManager.RequestFactory;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.merchant.callback.WaterPackageCallback;
import com.lansanix.hqpayrn.merchant.bean.WaterPackageBean;

import java.util.ArrayList;

public final class StatisticsPresenter extends BasePresenter<WaterPackageCallback> {
    private HttpCall watersRequest;

    @Override
    public void cancelAllRequest() {
        if(watersRequest!=null){
            watersRequest.cancel();
        }

        watersRequest =null;
    }

    /**
     * pageNo and pageSize go as integer query parameters, and each of the five string filters is
     * added as its own URL parameter under the same name as the argument.
     */
    public void loadWaterPackages(final int merchantId,final int pageNo,final int pageSize,final String orderType,final String payType,final String status,final String createTimeFrom,final String createTimeTo){
        RequestFactory factory = HttpManager.FACTORY;
        String u=String.format("https://api.merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/statistics", merchantId);
        RequestBuilder builder=factory.get(u);
        builder.addIntParam("pageNo", pageNo);
        builder.addIntParam("pageSize", pageSize);
        RequestBuilder.addUrlParamDefaults(builder,"orderType",orderType,false,4,null);
        RequestBuilder.addUrlParamDefaults(builder,"payType",payType,false,4,null);
        RequestBuilder.addUrlParamDefaults(builder,"status",status,false,4,null);
        RequestBuilder.addUrlParamDefaults(builder,"createTimeFrom",createTimeFrom,false,4,null);
        RequestBuilder.addUrlParamDefaults(builder,"createTimeTo",createTimeTo,false,4,null);
        final HttpCall[] call = new HttpCall[1];
        // Content is parsed as an ArrayList of WaterPackageBean; a second load overwrites
        // watersRequest without cancelling the first call, which keeps running.
        watersRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder,false,1,null),new HttpModelCallback<BaseBean<ArrayList<WaterPackageBean>>>(BaseBean.Companion.getListType(WaterPackageBean.class),getView(),"waters"){

            @Override
            public void beanSuccess(BaseBean<ArrayList<WaterPackageBean>> arrayListBaseBean) {
                WaterPackageCallback callback=StatisticsPresenter.this.getView();
                if(callback!=null) {
                    callback.onWaterPackages(arrayListBaseBean);
                }
            }

            @Override
            public void complete() {
                super.complete();
                // The identity check stops a finishing older call from clearing the handle of a
                // newer load that replaced it.
                if (watersRequest == call[0]) watersRequest = null;
            }
        },false,2,null);
    }
}
