/*
 * Queries a merchant's bills in two forms. queryBill asks the queryBill endpoint for a single
 * QueryBillBean and passes it to onBillDetail. queryBillItem asks queryBillItem for a list of
 * QueryBillItemBean and passes it to onBillItems. Both send the same type, from and to query
 * parameters and are tracked in separate fields, so one running never replaces the other's handle.
 * cancelAllRequest stops both, and each complete callback clears only its own field when it still
 * holds that call.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.builder.GetBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.merchant.bean.QueryBillBean;
import com.lansanix.hqpayrn.merchant.bean.QueryBillItemBean;
import com.lansanix.hqpayrn.merchant.callback.BillCallback;

import java.util.ArrayList;

import static com.lansanix.hqpayrn.base.http.HttpManager.FACTORY;

public final class BillQueryPresenter extends BasePresenter<BillCallback> {

    /**
     * Pending call of queryBill, or null when idle.
     */
    private HttpCall billRequest;

    /**
     * Pending call of queryBillItem, kept apart from billRequest so the two queries can run at
     * once.
     */
    private HttpCall billItemRequest;

    @Override
    public void cancelAllRequest() {
        // Each field is cancelled and nulled in turn, and a null handle is skipped, so calling
        // this with nothing pending does nothing.
        HttpCall httpCall = billRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        billRequest = null;

        HttpCall itemCall = billItemRequest;
        if (itemCall != null) {
            itemCall.cancel();
        }
        billItemRequest = null;
    }

    /**
     * from, to and type are passed through unchanged as query parameters; with merchantId 7 the
     * path becomes .../merchant/v2/7/queryBill.
     */
    public void queryBill(int merchantId, String from, String to, String type) {
        final GetBuilder builder = FACTORY
                .get(String.format("https://merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/queryBill", merchantId));
        // The trailing mask and null select the default value of the last parameter
        RequestBuilder.addUrlParamDefaults(builder, "type", type, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "from", from, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "to", to, false, 4, null);
        final HttpCall[] call = new HttpCall[1];
        billRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null), new HttpModelCallback<BaseBean<QueryBillBean>>(BaseBean.Companion.getBaseType(QueryBillBean.class), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<QueryBillBean> t) {
                BillCallback view = BillQueryPresenter.this.getView();
                if (view != null) {
                    view.onBillDetail(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                // Compares by reference so a completion from an earlier call does not clear the
                // handle of a newer queryBill that replaced it.
                if (billRequest == call[0]) billRequest = null;
            }
        }, false, 2, null);
    }

    /**
     * Takes the same parameters as queryBill, but the response is parsed as a list through
     * getListType instead of as a single bean.
     */
    public void queryBillItem(int merchantId, String from, String to, String type) {
        final GetBuilder builder = FACTORY
                .get(String.format("https://merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/queryBillItem", merchantId));
        RequestBuilder.addUrlParamDefaults(builder, "type", type, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "from", from, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "to", to, false, 4, null);
        final HttpCall[] call = new HttpCall[1];
        billItemRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null), new HttpModelCallback<BaseBean<ArrayList<QueryBillItemBean>>>(BaseBean.Companion.getListType(QueryBillItemBean.class), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<ArrayList<QueryBillItemBean>> t) {
                BillCallback view = BillQueryPresenter.this.getView();
                if (view != null) {
                    view.onBillItems(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (billItemRequest == call[0]) billItemRequest = null;
            }
        }, false, 2, null);
    }
}
