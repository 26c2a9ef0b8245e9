/*
 * Drives phone verification in two steps. sendPhoneCaptcha asks the server to send a code to a
 * phone number, and verifyPhoneCode checks a code for that number; each is a PUT with the code
 * type as a parameter. Each step has its own call field, so a send and a verify can be pending
 * together, and cancelAllRequest cancels both. Results reach the PersonCodeVerifyCallback view
 * through getCodeResult and verifyCodeResult. The calls are queued by calling queue on the built
 * request rather than through BaseRequest.queueDefaults.
 */
package com.lansanix.hqpayrn.person.paycode;

import androidx.annotation.NonNull;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.ParamsRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.PersonCodeVerifyCallback;

import org.jetbrains.annotations.NotNull;

public final class PhoneCodePresenter extends BasePresenter<PersonCodeVerifyCallback> {
    /**
     * Pending send call. It is kept apart from validateRequest so completing or cancelling one
     * never touches the other.
     */
    private HttpManager.HttpCall captchaRequest;
    private HttpManager.HttpCall validateRequest;

    public void sendPhoneCaptcha(@NonNull String phone, @NonNull String codeType) {
        // The phone number goes into the URL path exactly as given, with no encoding.
        String s = String.format("https://www.service.example/business-platform.web.services.app-individual/api/user/v2/captcha/phone/%s", phone);
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(s, false);
        builder.putParam("codeType", codeType);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // queue is invoked directly with true as its second argument, rather than through the
        // wrapper used by the other presenters here.
        captchaRequest = call[0] = RequestBuilder.buildDefaults(builder, false, 1, null)
                .queue(new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<String> t) {
                        PersonCodeVerifyCallback callback = PhoneCodePresenter.this.getView();
                        // The send result is forwarded only while a view is attached.
                        if (null != callback) callback.getCodeResult(t);
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Clears only its own slot, and only if no newer send has replaced it.
                        if (captchaRequest == call[0]) captchaRequest = null;
                    }
                }, true);
    }

    @Override
    public void cancelAllRequest() {
        // Both slots are cancelled and emptied independently, and either may already be null.
        HttpManager.HttpCall tmp = captchaRequest;
        if (tmp != null) tmp.cancel();
        captchaRequest = null;
        HttpManager.HttpCall tmp1 = validateRequest;
        if (tmp1 != null) tmp1.cancel();
        validateRequest = null;
    }

    public void verifyPhoneCode(@NonNull String phone, @NonNull String code,
                                @NonNull String codeType) {
        // Both the phone number and the code are placed in the path, so the code is not sent as a
        // form parameter.
        String s = String.format("https://www.service.example/business-platform.web.services.app-individual/api/user/v2/captcha/phone/%s/validation/%s", phone, code);
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(s, false);
        builder.putParam("codeType", codeType);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        validateRequest = call[0] = RequestBuilder.buildDefaults(builder, false, 1, null)
                .queue(new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<String> t) {
                        PersonCodeVerifyCallback callback = PhoneCodePresenter.this.getView();
                        // A verify result that arrives after the view detaches is dropped.
                        if (null != callback) callback.verifyCodeResult(t);
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Leaves validateRequest alone when a newer verification has taken the
                        // slot.
                        if (validateRequest == call[0]) validateRequest = null;
                    }
                }, true);
    }
}
