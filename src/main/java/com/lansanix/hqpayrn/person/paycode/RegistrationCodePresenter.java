/*
 * Handles the code step for a registration name. sendCaptcha requests a code for that name, and
 * verifyCode checks the code against the password-reset validation endpoint. Each call is tracked
 * in its own field so both may be pending. cancelAllRequest cancels both, and each callback clears
 * only its own field on completion. Results go to the PersonCodeCallback view through
 * getCodeResult and verifyCodeResult.
 */
package com.lansanix.hqpayrn.person.paycode;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.ParamsRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.PersonCodeCallback;

import org.jetbrains.annotations.NotNull;

public final class RegistrationCodePresenter extends BasePresenter<PersonCodeCallback> {
    /**
     * Pending code request, independent of validateRequest.
     */
    private HttpManager.HttpCall captchaRequest;
    private HttpManager.HttpCall validateRequest;

    public void sendCaptcha(@NonNull String name, @NonNull String codeType) {
        // Here the name is passed through Uri.encode, which percent-encodes characters outside
        // letters, digits and a few marks. A space becomes %20 and @ becomes %40, so the name fits
        // in one path segment.
        String s = String.format("https://www.service.example/business-platform.web.services.app-individual/api/user/v2/captcha/registrationName/%s", Uri.encode(name));
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(s, false);
        builder.putParam("codeType", codeType);
        // The raw, unencoded name is also sent as the registrationName parameter.
        builder.putParam("registrationName", name);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        captchaRequest = call[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<String> t) {
                        PersonCodeCallback callback = RegistrationCodePresenter.this.getView();
                        // getCodeResult fires only if a view is attached when the reply arrives.
                        if (null != callback) callback.getCodeResult(t);
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // The identity check keeps a newer send in captchaRequest when an older
                        // one finishes.
                        if (captchaRequest == call[0]) captchaRequest = null;
                    }
                }, false, 2, null);
    }

    @Override
    public void cancelAllRequest() {
        // Cancels and clears each slot separately; neither depends on the other being set.
        HttpManager.HttpCall tmp = captchaRequest;
        if (tmp != null) tmp.cancel();
        captchaRequest = null;
        HttpManager.HttpCall tmp1 = validateRequest;
        if (tmp1 != null) tmp1.cancel();
        validateRequest = null;
    }

    public void verifyCode(@NonNull String name, @NonNull String codeType,
                           @NonNull String code) {
        // The name is formatted into this path without Uri.encode, unlike in sendCaptcha.
        String s = String.format("https://www.service.example/business-platform.web.services.app-individual/api/user/v2/%s/validation/password/reset", name);
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(s, false);
        builder.putParam("codeType", codeType);
        // These keys match what PasswordResetPresenter.resetPassword sends: the code under captcha
        // and optionType fixed at T. No password is included.
        builder.putParam("captcha", code);
        builder.putParam("optionType", "T");
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        validateRequest = call[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<String> t) {
                        PersonCodeCallback callback = RegistrationCodePresenter.this.getView();
                        // verifyCodeResult is skipped when the view has gone.
                        if (null != callback) callback.verifyCodeResult(t);
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Clears validateRequest only for this exact call.
                        if (validateRequest == call[0]) validateRequest = null;
                    }
                }, false, 2, null);
    }
}
