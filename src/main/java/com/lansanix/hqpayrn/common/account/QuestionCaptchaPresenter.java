/*
 * Runs three merchant security steps, each as a form POST under /merchant/v2/{id}/: fetching
 * questions, verifying a payment password, and verifying question answers with a captcha. Every
 * reply is JSON. When it has a token, the token is copied to a code member before the ConfigView
 * receives the reply through onConfigLoaded. All three methods store their handle in the single
 * captchaCall field. Starting one overwrites the handle of any earlier call without cancelling it,
 * so cancelAllRequest reaches only the most recent call.
 */
package com.lansanix.hqpayrn.common.account;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.ConfigView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;

import java.util.HashMap;

public final class QuestionCaptchaPresenter extends BasePresenter<ConfigView> {

    /**
     * Shared by all three requests. Each complete callback clears it only when it still refers to
     * its own call, so an older call that finishes never clears a newer one.
     */
    private HttpManager.HttpCall captchaCall;

    @Override
    public void cancelAllRequest() {
        if (captchaCall != null) {
            captchaCall.cancel();
        }
        captchaCall = null;
    }

    public void requestQuestions(String id, HashMap<String, String> map) {
        BodyRequestBuilder question = HttpManager.FACTORY.postForm(String.format("https://api.service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/questionsAndPpwd", id));
        // Only the caller's map is sent; this request adds no fixed fields of its own.
        question.putParams(map);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        captchaCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(question, false, 1, null), new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView()) {
            @Override
            public void complete() {
                super.complete();
                if (captchaCall == call[0]) captchaCall = null;
            }

            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                JsonObject content = t.getContent();
                // expose the returned token under "code" as well
                if (content != null && content.has("token")) {
                    // Gson's add replaces any existing code member, so {"token":"t1","code":"x"}
                    // becomes {"token":"t1","code":"t1"}. The bean is changed in place before the
                    // view sees it.
                    content.add("code", content.get("token"));
                }
                ConfigView view = QuestionCaptchaPresenter.this.getView();
                if (view != null) {
                    view.onConfigLoaded(t);
                }
            }
        }, false, 2, null);
    }

    public void verifyPaymentPassword(String id, String code, String codeType, HashMap<String, String> map) {
        BodyRequestBuilder body = HttpManager.FACTORY.postForm(String.format("https://api.service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/paymentPassword/verify", id));
        // The code argument is sent under the field name captcha, followed by codeType and then
        // every entry of map.
        body.putParam("captcha", code);
        body.putParam("codeType", codeType);
        body.putParams(map);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        captchaCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(body, false, 1, null), new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView()) {
            @Override
            public void complete() {
                super.complete();
                if (captchaCall == call[0]) captchaCall = null;
            }

            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                JsonObject content = t.getContent();
                // A null content, or one without a token, is passed on unchanged.
                if (content != null && content.has("token")) {
                    content.add("code", content.get("token"));
                }
                ConfigView view = QuestionCaptchaPresenter.this.getView();
                if (view != null) {
                    view.onConfigLoaded(t);
                }
            }
        }, false, 2, null);
    }

    /**
     * Builds the same body as verifyPaymentPassword but posts it to questionsAndCaptcha instead of
     * paymentPassword/verify.
     */
    public void verifyQuestionsCaptcha(String id, String code, String codeType, HashMap<String, String> map) {
        BodyRequestBuilder body = HttpManager.FACTORY.postForm(String.format("https://api.service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/questionsAndCaptcha", id));
        body.putParam("captcha", code);
        body.putParam("codeType", codeType);
        body.putParams(map);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        captchaCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(body, false, 1, null), new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView()) {
            @Override
            public void complete() {
                super.complete();
                if (captchaCall == call[0]) captchaCall = null;
            }

            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                JsonObject content = t.getContent();
                if (content != null && content.has("token")) {
                    content.add("code", content.get("token"));
                }
                ConfigView view = QuestionCaptchaPresenter.this.getView();
                // Delivered only when getView returns a view at response time.
                if (view != null) {
                    view.onConfigLoaded(t);
                }
            }
        }, false, 2, null);
    }
}
