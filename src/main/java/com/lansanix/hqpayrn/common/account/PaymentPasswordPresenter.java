/*
 * Sends a new payment password with a verification code and hands the string result to a
 * BalanceView through onBalanceLoaded. The merchant flag set in the constructor routes
 * submitPaymentPassword to a merchant reset or to an individual update. The two requests differ in
 * where the code goes: the merchant PUT carries it as a "token" parameter, while the individual
 * PUT puts it in the URL path. Both share one call field for cancellation and clear it on
 * completion only when it still refers to their own request.
 */
package com.lansanix.hqpayrn.common.account;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.ParamsRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.contract.BalanceView;

/**
 *  PaymentPassword
 *  MERCHANT
 *           reset payment password : /merchant/{registerName}/paymentPassword/reset
 *  INDIVIDUAL
 *           update payment password : /user/{registerName}/paymentPassword/{code}
 *
 */
public final class PaymentPasswordPresenter extends BasePresenter<BalanceView> {

    /**
     * Latest request handle from either path. It is null when no request has been started, after
     * completion, and after cancelAllRequest.
     */
    private HttpManager.HttpCall call;
    private final boolean merchant;

    public PaymentPasswordPresenter(boolean merchant) {
        this.merchant = merchant;
    }


    @Override
    public void cancelAllRequest() {
        if (call != null) {
            call.cancel();
        }
        call = null;

    }

    /**
     * Submit payment password to server.
     */
    public void submitPaymentPassword(String registerName,String code,String newPass) {
        // The argument order is registerName, code, newPass, which is the same order the private
        // methods expect.
        if(merchant) {
            resetPaymentPassword(registerName,code,newPass);
        }else {
            updatePaymentPassword(registerName,code,newPass);
        }
    }

    /**
     * @param registerName 将被使用在商户app的api中
     */
    private void resetPaymentPassword(String registerName,String code,String newPass) {
        String url = String.format("https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/paymentPassword/reset",registerName);
        // put is called with true here and with false in updatePaymentPassword. Parameters are
        // added in both cases.
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(url, true);
        // The code travels as "token", alongside the new password under "password".
        builder.putParam("token",code);
        builder.putParam("password", newPass);
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        BalanceView balanceView = PaymentPasswordPresenter.this.getView();
                        if(balanceView != null) {
                            balanceView.onBalanceLoaded(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Clears the field only if it still holds this request, so a newer
                        // submission's handle survives.
                        if (call == self[0]) {
                            call = null;
                        }
                    }
                }, false, 2, null);


    }

    private void updatePaymentPassword(String registerName,String code,String newPass) {
        // Example: registerName "u1" and code "123456" give .../user/v2/u1/paymentPassword/123456.
        // Here the code is part of the path, not a parameter.
        String url = String.format("https://www.merchant-service.example/business-platform.web.services.app-individual/api/user/v2/%s/paymentPassword/%s",registerName, code);
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(url, false);
        // The password goes under "paymentPassword", not under "password" as on the merchant path.
        builder.putParam("paymentPassword", newPass);
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        BalanceView balanceView = PaymentPasswordPresenter.this.getView();
                        if(balanceView != null) {
                            balanceView.onBalanceLoaded(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        if (call == self[0]) {
                            call = null;
                        }
                    }
                }
        , false, 2, null);
    }
}
