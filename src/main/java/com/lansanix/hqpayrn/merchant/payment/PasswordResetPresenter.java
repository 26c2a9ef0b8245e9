/*
 * Resets a user's password with a verification code by posting a form to the account's reset
 * endpoint, and hands the string result to the view through onPasswordReset. The code travels as
 * the captcha field, together with codeType, optionType and the new password. The call handle and
 * its callback are stored as a pair, which completion clears only for the newest request.
 * cancelAllRequest cancels the held call.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.http.HttpManager.RequestFactory;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.merchant.callback.TextCallback;


public final class PasswordResetPresenter extends BasePresenter<TextCallback> {
    /**
     * Holds only the latest reset call; a repeat resetPassword overwrites it without cancelling
     * the earlier one.
     */
    private HttpCall resetRequest;
    private ResetCallback pendingReset;

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = this.resetRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        this.resetRequest = null;
    }

    public void resetPassword(String account, String code, String codeType, String optionType, String pass) {
        RequestFactory requestFactory = HttpManager.FACTORY;
        // The account text becomes a path segment, so account shop01 gives
        // /v2/shop01/password/reset.
        String url = String.format("https://api.merchant-gateway.example/business-platform.web.services.app-individual/api/user/v2/%s/password/reset", account);
        BodyRequestBuilder form = requestFactory.postForm(url);
        // The method's code argument is sent under the form name captcha, and pass is sent under
        // the name password.
        form.putParam("codeType", codeType);
        form.putParam("password", pass);
        form.putParam("captcha", code);
        form.putParam("optionType", optionType);
        ResetCallback callback = new ResetCallback(getView());
        // Recorded before queueing so that complete() can tell whether it is still the current
        // reset.
        this.pendingReset = callback;
        this.resetRequest = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(form, false, 1, null), callback, false, 2, null);
    }

    private final class ResetCallback extends HttpModelCallback<BaseBean<String>> {

        ResetCallback(TextCallback view) {
            super(BaseBean.Companion.getString(), view, null, 4, null);
        }

        @Override
        public void beanSuccess(BaseBean<String> baseBean) {
            // The view is read when the response arrives, and the result is dropped if there is
            // none.
            TextCallback textCallback = PasswordResetPresenter.this.getView();
            if (textCallback != null) {
                textCallback.onPasswordReset(baseBean);
            }
        }

        @Override
        public void complete() {
            super.complete();
            // The identity check keeps an earlier reset that finishes last from clearing a later
            // reset's handle.
            if (PasswordResetPresenter.this.pendingReset == this) {
                PasswordResetPresenter.this.resetRequest = null;
                PasswordResetPresenter.this.pendingReset = null;
            }
        }
    }
}
