/*
 * Sends a captcha for a registered user and verifies an entered code, reporting to a SmsView.
 * sendCaptcha hands the view straight to the HTTP callback. verifyCode wraps the view in its own
 * RequestCallback, so the dismiss flag decides when the view receives its complete signal. Both
 * methods store their call in the shared request field, so a newer call replaces the older one
 * there and cancelAllRequest stops only the newest.
 */
package com.lansanix.hqpayrn.common.account;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.contract.CodeVerifyView;
import com.lansanix.hqpayrn.common.contract.SmsView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;

public final class CaptchaPresenter extends BasePresenter<SmsView> implements CodeVerifyView {

    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        if (request != null) request.cancel();
        request = null;
    }

    public void sendCaptcha(String registerName, String type) {
        String url = String.format("https://www.wallet-service.example/business-platform.web.services.app-individual/api/user/v2/%s/captcha", registerName);
        BodyRequestBuilder brb = HttpManager.FACTORY.postForm(url);
        brb.putParam("codeType", type);
        // The previous call, if any, is not cancelled here; request simply moves to the new call.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        request = call[0] = BaseRequest.queueDefaults(brb.build(true), new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView()) {
            @Override
            public void beanSuccess(BaseBean<String> t) {
                SmsView vi = CaptchaPresenter.this.getView();
                if (vi != null) vi.onSmsSent(t);
            }

            @Override
            public void complete() {
                super.complete();
                if (request == call[0]) request = null;
            }
        }, false, 2, null);
    }

    @Override
    public void verifyCode(String registerName, String code, String type, final boolean dismiss) {
        // registerName and code are both formatted straight into the path, while type goes in the
        // form body.
        String url = String.format("https://www.wallet-service.example/business-platform.web.services.app-individual/api/user/v2/%s/validation/captcha/%s", registerName, code);
        BodyRequestBuilder brb = HttpManager.FACTORY.postForm(url);
        brb.putParam("codeType", type);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // In place of the view, this RequestCallback relays start, error and complete to the view
        // and adds the dismiss rule.
        request = call[0] = BaseRequest.queueDefaults(brb.build(true), new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), new RequestCallback() {
            @Override
            public void onStart(String msg, Object tag) {
                SmsView vi = CaptchaPresenter.this.getView();
                if (vi != null) RequestCallback.RequestCallbackKt.startWithDefaults(vi, msg, null, 2, null);
            }

            @Override
            public void showError(String msg, Object tag) {
                SmsView vi = CaptchaPresenter.this.getView();
                if (vi != null) RequestCallback.RequestCallbackKt.showErrorWithDefaults(vi, msg, null, 2, null);
                // With dismiss false the view is completed right after an error; with dismiss true
                // that step is left to onComplete.
                if (!dismiss) {
                    vi = CaptchaPresenter.this.getView();
                    if (vi != null) RequestCallback.RequestCallbackKt.completeWithDefaults(vi, null, 1, null);
                }
            }

            @Override
            public void onComplete(Object tag) {
                // With dismiss false, a successful verification sends the view onCountdownFinished
                // but no complete signal from this callback.
                if (dismiss) {
                    SmsView vi = CaptchaPresenter.this.getView();
                    if (vi != null) RequestCallback.RequestCallbackKt.completeWithDefaults(vi, null, 1, null);
                }
            }
        }) {
            @Override
            public void beanSuccess(BaseBean<String> t) {
                // A response can parse yet carry a failed result. isSuccess splits that case: it
                // shows the error message and completes the view regardless of dismiss, so with
                // dismiss true the view may also get onComplete's signal.
                if (t.isSuccess()) {
                    SmsView vi = CaptchaPresenter.this.getView();
                    if (vi != null) vi.onCountdownFinished();
                } else {
                    SmsView vi = CaptchaPresenter.this.getView();
                    if (vi != null) RequestCallback.RequestCallbackKt.showErrorWithDefaults(vi, t.getErrorMsg(), null, 2, null);
                    vi = CaptchaPresenter.this.getView();
                    if (vi != null) RequestCallback.RequestCallbackKt.completeWithDefaults(vi, null, 1, null);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (request == call[0]) request = null;
            }
        }, false, 2, null);
    }
}
