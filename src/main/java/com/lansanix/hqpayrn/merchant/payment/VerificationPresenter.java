/*
 * Runs two independent verification requests for an account: one asks the server to send a
 * registration code, and the other checks a password-reset code. Each has its own pair of call
 * handle and callback, so both can be in flight at once. Each completion clears only its own pair,
 * and only while it is the newest of its kind. The captcha result reaches the MixedCallback view
 * as a JSON object through onObjectResult, and the validation result as a string through
 * onStringResult. cancelAllRequest cancels both held calls.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.http.HttpManager.RequestFactory;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.merchant.callback.MixedCallback;


public final class VerificationPresenter extends BasePresenter<MixedCallback> {
    /**
     * Handle and callback for the latest registration-code request. A repeat call replaces them
     * without cancelling the earlier call.
     */
    private HttpCall captchaRequest;
    private CaptchaCallback pendingCaptcha;
    /**
     * A separate slot for the validation request, so starting one kind never disturbs the other.
     */
    private HttpCall validateRequest;
    private ValidateCallback pendingValidate;

    public void requestRegistrationCaptcha(String account, String codeType) {
        RequestFactory requestFactory = HttpManager.FACTORY;
        // The account is the last path segment, and only codeType is sent in the form.
        String url = String.format("https://api.merchant-gateway.example/business-platform.web.services.app-individual/api/user/v2/captcha/registrationName/%s", account);
        BodyRequestBuilder form = requestFactory.postForm(url);
        form.putParam("codeType", codeType);
        CaptchaCallback callback = new CaptchaCallback(getView());
        this.pendingCaptcha = callback;
        this.captchaRequest = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(form, false, 1, null), callback, false, 2, null);
    }

    private final class CaptchaCallback extends HttpModelCallback<BaseBean<JsonObject>> {

        CaptchaCallback(MixedCallback view) {
            // Parsed with the plain BaseBean type, which gives a JsonObject body rather than a
            // typed bean.
            super(BaseBean.Companion.getNormal(), view, null, 4, null);
        }

        @Override
        public void beanSuccess(BaseBean<JsonObject> baseBean) {
            MixedCallback mixedCallback = VerificationPresenter.this.getView();
            if (mixedCallback != null) {
                mixedCallback.onObjectResult(baseBean);
            }
        }

        @Override
        public void complete() {
            super.complete();
            // Clears the captcha pair only, so a newer captcha request keeps its handle.
            if (VerificationPresenter.this.pendingCaptcha == this) {
                VerificationPresenter.this.captchaRequest = null;
                VerificationPresenter.this.pendingCaptcha = null;
            }
        }
    }

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = this.captchaRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        this.captchaRequest = null;
        // The two slots are cancelled independently, so a null captcha handle does not stop the
        // validation call from being cancelled.
        HttpCall validateCall = this.validateRequest;
        if (validateCall != null) {
            validateCall.cancel();
        }
        this.validateRequest = null;
    }

    public void validatePasswordReset(String account, String code, String codeType, String optionType) {
        RequestFactory requestFactory = HttpManager.FACTORY;
        // Sends the same codeType, captcha and optionType fields as
        // PasswordResetPresenter.resetPassword, without the password, to the account's validation
        // path.
        String url = String.format("https://api.merchant-gateway.example/business-platform.web.services.app-individual/api/user/v2/%s/validation/password/reset", account);
        BodyRequestBuilder form = requestFactory.postForm(url);
        form.putParam("codeType", codeType);
        form.putParam("captcha", code);
        form.putParam("optionType", optionType);
        ValidateCallback callback = new ValidateCallback(getView());
        // Recorded before queueing so that only this callback's completion clears the validation
        // slot.
        this.pendingValidate = callback;
        this.validateRequest = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(form, false, 1, null), callback, false, 2, null);
    }

    private final class ValidateCallback extends HttpModelCallback<BaseBean<String>> {

        ValidateCallback(MixedCallback view) {
            super(BaseBean.Companion.getString(), view, null, 4, null);
        }

        @Override
        public void beanSuccess(BaseBean<String> baseBean) {
            // The view is read at delivery; with no view the string result is dropped.
            MixedCallback mixedCallback = VerificationPresenter.this.getView();
            if (mixedCallback != null) {
                mixedCallback.onStringResult(baseBean);
            }
        }

        @Override
        public void complete() {
            super.complete();
            // Clears only the validation pair, and only when no newer validation has replaced this
            // callback.
            if (VerificationPresenter.this.pendingValidate == this) {
                VerificationPresenter.this.validateRequest = null;
                VerificationPresenter.this.pendingValidate = null;
            }
        }
    }
}
