/*
 * Submits an email address with a verification code and reports the server's string result to a
 * ResultView. The merchant flag, fixed at construction, decides on every submitEmail call whether
 * the email is bound through the merchant API or used to reset the individual's password through
 * the individual API. Both paths post a form and keep their handle in the single call field for
 * cancelAllRequest. Each clears that field on completion only if no newer submission has replaced
 * it.
 */
package com.lansanix.hqpayrn.common.account;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.contract.ResultView;

/**
 * Email reset
 *
 * MERCHANT
 *   bind email : /merchant/{registerName}/email
 * INDIVIDUAL
 *   reset password by email : /user/{registerName}/password/reset/email
 *
 */
public final class EmailResetPresenter extends BasePresenter<ResultView> {
    /**
     * Handle of the latest submission from either path. A new submission overwrites it.
     */
    private HttpManager.HttpCall call;
    /**
     * Final, so one presenter always targets the same API family.
     */
    private final boolean merchant;

    public EmailResetPresenter(boolean merchant) {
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
     * Submit email to server.
     *
     */
    public void submitEmail(String registerName,String email,String code) {
        // submitEmail takes the email before the code, and both private methods keep that order.
        if(merchant) {
            bindEmail(registerName,email,code);
        }else {
            resetPasswordByEmail(registerName,email,code);
        }
    }

    /**
     * @param registerName 将被使用在商户app的api中
     */
    private void bindEmail(String registerName,String email,String code) {
        String url = String.format("https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/email", registerName);
        // Both email requests send their fields through the builder returned by postForm, not by
        // put.
        BodyRequestBuilder builder = HttpManager.FACTORY.postForm(url);
        builder.putParam("email", email);
        // The merchant endpoint receives the code under the name "token".
        builder.putParam("token", code);
        // A one-element array lets the callback compare against the handle that queueDefaults
        // returns only after the callback has been created.
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        ResultView resultView = EmailResetPresenter.this.getView();
                        if (resultView != null) {
                            resultView.onResultLoaded(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Leaves the field alone if a later submission has already replaced it, so
                        // that newer call stays cancellable.
                        if (call == self[0]) {
                            call = null;
                        }
                    }
                }
        , false, 2, null);
    }


    private void resetPasswordByEmail(String registerName,String email,String code) {
        String url = String.format("https://www.merchant-service.example/business-platform.web.services.app-individual/api/user/v2/%s/password/reset/email", registerName);
        BodyRequestBuilder builder = HttpManager.FACTORY.postForm(url);
        builder.putParam("email", email);
        // The individual endpoint takes the same code under "code" instead of "token". Both
        // results reach the view through onResultLoaded.
        builder.putParam("code", code);
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        ResultView resultView = EmailResetPresenter.this.getView();
                        if (resultView != null) {
                            resultView.onResultLoaded(t);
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
