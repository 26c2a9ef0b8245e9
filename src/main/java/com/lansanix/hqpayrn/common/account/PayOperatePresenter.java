/*
 * Fetches pay-operation data for two cases: a merchant invoice, using a GET, and a registered
 * individual, using a JSON POST. Each case keeps its own call field, so starting one never
 * replaces the other's handle. cancelAllRequest cancels and clears both fields. Replies reach the
 * PayOperateView through separate methods, onInvoicePayOperate and onRegisterPayOperate.
 */
package com.lansanix.hqpayrn.common.account;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.PayOperateView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;

public final class PayOperatePresenter extends BasePresenter<PayOperateView> {
    /**
     * Handle of the latest register pay-operate request; it becomes null once that call completes
     * or is cancelled.
     */
    private HttpManager.HttpCall payOperatorCall;
    private HttpManager.HttpCall invoicePayOperateCall;

    @Override
    public void cancelAllRequest() {
        if (payOperatorCall != null) {
            payOperatorCall.cancel();
        }
        payOperatorCall = null;
        if (invoicePayOperateCall != null) {
            invoicePayOperateCall.cancel();
        }
        invoicePayOperateCall = null;
    }

    public void requestInvoicePayOperate(int merchantId, int invoiceId) {
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // Both ids are formatted into the path with %d, so merchantId 12 and invoiceId 345 give
        // .../merchant/v2/12/invoices/345/payOperate. The GET carries no body.
        invoicePayOperateCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(HttpManager.FACTORY.get(String.format("https://api.service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/invoices/%d/payOperate", merchantId, invoiceId)), false, 1, null), new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(),getView()) {
            @Override
            public void complete() {
                super.complete();
                // Compared by identity, so an older invoice call that finishes does not drop the
                // handle of a newer one.
                if (invoicePayOperateCall == call[0]) invoicePayOperateCall = null;
            }

            @Override
            public void beanSuccess(BaseBean<String> t) {
                PayOperateView view = PayOperatePresenter.this.getView();
                if (view != null) {
                    view.onInvoicePayOperate(t);
                }
            }
        }, false, 2, null);
    }

    public void requestRegisterPayOperate(String registerName, int payOperateId) {
        BodyRequestBuilder payOperate = HttpManager.FACTORY.postJson(String.format("https://api.service.example/business-platform.web.services.app-individual/api/user/v2/%s/pay/operator", registerName));
        // The id is sent as a string in the JSON body, so payOperateId 7 becomes "7".
        payOperate.putParam("id", String.valueOf(payOperateId));
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        payOperatorCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(payOperate, false, 1, null), new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(),getView()) {
            @Override
            public void complete() {
                super.complete();
                if (payOperatorCall == call[0]) payOperatorCall = null;
            }

            @Override
            public void error(String message, boolean toastShown) {
                // Passes the error to the base handling unchanged.
                super.error(message, toastShown);
            }

            @Override
            public void beanSuccess(BaseBean<String> t) {
                PayOperateView view = PayOperatePresenter.this.getView();
                // Skipped when getView returns null at response time, so a late reply has no
                // effect.
                if (view != null) {
                    view.onRegisterPayOperate(t);
                }
            }
        }, false, 2, null);
    }
}
