/*
 * Fetches bill details and sends push messages over HTTP, handing results to the attached
 * OrderView. fetchBill maps a bill type to a merchant endpoint, fetchTransferInvoice reads an
 * individual transfer invoice, and sendPushMessage issues a PUT through either the merchant or the
 * individual API. Both fetch methods store their handle in billCall and the push stores its handle
 * in pushCall, so cancelAllRequest can cancel the latest of each. Every callback clears its field
 * on completion only if the field still holds that same call, which keeps a newer request's handle
 * intact.
 */
package com.lansanix.hqpayrn.common.account;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.ParamsRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.contract.OrderView;

import java.util.Locale;

/**
 * Bill details (订单&收据)
 */
public final class BillPresenter extends BasePresenter<OrderView> {
    /**
     * Handle of the latest bill or transfer-invoice request. Both fetch methods write here, so a
     * later fetch of either kind replaces the earlier handle.
     */
    private HttpManager.HttpCall billCall;
    /**
     * Handle of the latest push request, kept apart from billCall so that cancelling or finishing
     * one does not touch the other.
     */
    private HttpManager.HttpCall pushCall;

    @Override
    public void cancelAllRequest() {
        // The field is null after completion or after a prior cancel, so the check avoids calling
        // cancel on nothing. The field is then reset either way.
        if (billCall != null) {
            billCall.cancel();
        }
        billCall = null;
        if (pushCall != null) {
            pushCall.cancel();
        }
        pushCall = null;
    }

    /**
     * Fetch bill of given type.
     * Supported type: trade/charge/refund/withdraw/transfer/agency.
     * @param accountId 将被使用在商户app的api中
     */
    public void fetchBill(int accountId , final String orderId, final String bType) {
        String url;
        // Upper-casing with Locale.ROOT makes "refund", "Refund" and "REFUND" all match, whatever
        // the device locale. A null bType throws here, before any request is built.
        String upperCase = bType.toUpperCase(Locale.ROOT);
        // Example: accountId 42, orderId "A1" and bType "refund" select the refundBills path and
        // give .../merchant/v2/42/refundBills/A1.
        switch(upperCase) {
            case "TRADE":
                url = String.format("https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/invoices/%s", accountId, orderId);
                break;
            case "CHARGE":
                url = String.format("https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/charges/%s", accountId, orderId);
                break;
            case "REFUND":
                url = String.format("https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/refundBills/%s", accountId, orderId);
                break;
            case "WITHDRAW":
                url = String.format("https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/withdrawals/%s", accountId, orderId);
                break;
            // TRANSFER and AGENCY fall through to one shared endpoint.
            case "TRANSFER":
            case "AGENCY":
                url = String.format("https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/agencyOrVirement/%s", accountId, orderId);
                break;
            default:
                // An unrecognised type leaves url null, so no request is queued, no view callback
                // fires and billCall keeps its old value.
                url = null;
                break;
        }

        if (url != null) {
            RequestBuilder builder = HttpManager.FACTORY.get(url);
            // The callback must compare against its own handle, which exists only once
            // queueDefaults returns. A final one-element array lets the anonymous class read the
            // value that is assigned afterwards.
            final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
            call[0] = BaseRequest.queueDefaults(
                    RequestBuilder.buildDefaults(builder, false, 1, null),
                    new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView()) {
                        @Override
                        public void beanSuccess(BaseBean<JsonObject> t) {
                            OrderView orderView = BillPresenter.this.getView();
                            if (orderView != null) {
                                // The caller's original bType, not the upper-cased one, is passed
                                // back so the view can tell which kind of bill the data belongs
                                // to.
                                orderView.onOrderStatusWithTag(t, bType);
                            }
                        }

                        @Override
                        public void complete() {
                            super.complete();
                            // Clears the field only if no newer fetch has replaced it in the
                            // meantime. Otherwise the newer handle would be lost and
                            // cancelAllRequest could not cancel it.
                            if (BillPresenter.this.billCall == call[0]) {
                                BillPresenter.this.billCall = null;
                            }
                        }
                    }, false, 2, null);
            this.billCall = call[0];
        }
    }

    /**
     * Fetch transfer invoice
     */
    public void fetchTransferInvoice(final String registerName,final String orderId) {
        // Unlike fetchBill, this uses the individual API keyed by registerName, with the type
        // fixed as TRANSFER in the path.
        RequestBuilder builder = HttpManager.FACTORY.get(String.format("https://www.merchant-service.example/business-platform.web.services.app-individual/api/user/v2/%s/invoices/TRANSFER/%s", registerName, orderId));
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // The handle goes into the same billCall slot that fetchBill uses, and the result goes to
        // onOrderDetail rather than onOrderStatusWithTag.
        this.billCall = call[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<JsonObject> t) {
                        OrderView orderView = BillPresenter.this.getView();
                        if (orderView != null) {
                            orderView.onOrderDetail(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        if (BillPresenter.this.billCall == call[0]) BillPresenter.this.billCall = null;
                    }
                }
        , false, 2, null);
    }

    /**
     * Send push message for the given source, through the merchant or the individual api.
     */
    public void sendPushMessage(final String registerName, final int sourceId, final boolean isMerchant) {
        String url;
        if(isMerchant) {
            // isMerchant picks the API family. registerName fills the account segment in both
            // paths, and sourceId is formatted with %d.
            url = String.format("https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/pushMessage/%d", registerName, sourceId);
        }else {
            url = String.format("https://www.merchant-service.example/business-platform.web.services.app-individual/api/user/v2/%s/pushMessage/%d", registerName, sourceId);
        }
        // The PUT carries no parameters, so the path alone identifies the source.
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(url, false);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        this.pushCall = call[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), null) {
                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        OrderView orderView = BillPresenter.this.getView();
                        if (orderView != null) {
                            orderView.onOrderStatus(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Same guard as in the bill callbacks, applied to pushCall.
                        if (BillPresenter.this.pushCall == call[0]) BillPresenter.this.pushCall = null;
                    }
                }, false, 2, null);
    }
}
