/*
 * Posts a captcha-send request to the merchant path for a registered name and code type, and
 * passes the server's string result to the attached StringView. The single request field holds the
 * latest call for cancelAllRequest, and that call's complete clears it only while the field still
 * matches.
 */
package com.lansanix.hqpayrn.common.account;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.StringView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;

public final class CaptchaSendPresenter extends BasePresenter<StringView> {

    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        if (request != null) request.cancel();
        request = null;
    }

    public void sendCaptcha(String registerName, String type) {
        String url = String.format("https://www.wallet-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/captcha/send", registerName);
        BodyRequestBuilder rb = HttpManager.FACTORY.postForm(url);
        rb.putParam("codeType", type);
        // The array cell lets the callback compare itself with request, so a stale call that
        // finishes late leaves a newer call in place.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        request = call[0] = BaseRequest.queueDefaults(rb.build(true), new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView()) {
            @Override
            public void beanSuccess(BaseBean<String> t) {
                StringView vi = CaptchaSendPresenter.this.getView();
                if (vi != null) vi.onStringLoaded(t);
            }

            @Override
            public void complete() {
                super.complete();
                if (request == call[0]) request = null;
            }
        }, false, 2, null);
    }
}
