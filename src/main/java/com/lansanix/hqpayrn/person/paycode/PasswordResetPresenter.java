/*
 * Resets a user's password with a PUT carrying the code type, the verification code and the new
 * password. The string result goes to the PersonUpdateCallback view via onUpdate. resetPassword
 * keeps the queued call in request so cancelAllRequest can stop it, and the callback's complete
 * releases it.
 */
package com.lansanix.hqpayrn.person.paycode;

import androidx.annotation.NonNull;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.ParamsRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.PersonUpdateCallback;

import org.jetbrains.annotations.NotNull;

public final class PasswordResetPresenter extends BasePresenter<PersonUpdateCallback> {
    /**
     * Tracks only the newest reset call.
     */
    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        // The local copy keeps the null check and cancel on the same reference before the field is
        // emptied.
        HttpManager.HttpCall tmp = request;
        if (tmp != null) tmp.cancel();
        request = null;
    }

    public void resetPassword(@NonNull String name, @NonNull String codeType,
                              @NonNull String code, @NonNull String pass) {
        String s = String.format("https://www.service.example/business-platform.web.services.app-individual/api/user/v2/%s/password/reset", name);
        // Each put in this package passes false as the second argument, including this one.
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(s, false);
        builder.putParam("codeType", codeType);
        // The code argument is sent under the key captcha.
        builder.putParam("captcha", code);
        // optionType is fixed to T, the same value RegistrationCodePresenter.verifyCode sends to
        // the reset validation endpoint.
        builder.putParam("optionType", "T");
        // The new password goes out as a plain parameter value, unchanged by this method.
        builder.putParam("password", pass);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        request = call[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<String> t) {
                        PersonUpdateCallback callback = PasswordResetPresenter.this.getView();
                        // onUpdate runs only if a view is still attached.
                        if (null != callback) callback.onUpdate(t);
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Clears request only if no later reset has replaced this call.
                        if (request == call[0]) request = null;
                    }
                }, false, 2, null);
    }
}
