/*
 * Submits three security questions with their answers and reports the string result to an InfoView
 * through onInfoLoaded. The merchant flag, fixed at construction, makes submitSecurityQuestions
 * use either the merchant questions endpoint or the individual answers endpoint. Both are PUTs
 * that carry the same six values under different parameter names. The verification code is a
 * "token" parameter on the merchant path and a URL path segment on the individual one. One call
 * field holds the latest request for cancelAllRequest and is cleared on completion only if it
 * still refers to that request.
 */
package com.lansanix.hqpayrn.common.account;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.ParamsRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.contract.InfoView;

/**
 * Security questions & answers.（密保问题&密保答案）
 *
 * MERCHANT
 *   security questions : /merchant/{registerName}/questions
 * INDIVIDUAL
 *   security answers : /user/{registerName}/answers/{code}
 */
public final class SecurityQuestionPresenter extends BasePresenter<InfoView> {
    /**
     * Latest request handle from either path. A new submission overwrites it.
     */
    private HttpManager.HttpCall call;
    private final boolean merchant;

    public SecurityQuestionPresenter(boolean merchant) {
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
     * Submit security questions & answers to server.
     */
    public void submitSecurityQuestions(String registerName, String code, String q1,
                                        String a1, String q2, String a2, String q3, String a3) {
        if(merchant) {
            // Values are passed on in pairs, question then answer, in the same order to both
            // paths.
            postSecurityQuestions(registerName, code,q1,a1,q2,a2,q3, a3);
        }else {
            postSecurityAnswers(registerName, code,q1,a1,q2, a2, q3, a3);
        }
    }

    /**
     * @param registerName 将被使用在商户app的api中
     */
    private void postSecurityQuestions(String registerName, String code, String q1, String a1, String q2, String a2, String q3, String a3) {
        String url = String.format("https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/questions",registerName);
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(url, true);
        // The merchant names are short: token, then q1/a1 through q3/a3.
        builder.putParam("token", code);
        builder.putParam("q1", q1);
        builder.putParam("a1", a1);
        builder.putParam("q2", q2);
        builder.putParam("a2", a2);
        builder.putParam("q3", q3);
        builder.putParam("a3", a3);
        // A one-element array lets the callback see the handle that is assigned once queueDefaults
        // returns.
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        InfoView infoView = SecurityQuestionPresenter.this.getView();
                        if (infoView != null) {
                            infoView.onInfoLoaded(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Clears only its own handle. A newer submission's handle is left in place
                        // for cancelAllRequest.
                        if (call == self[0]) call = null;
                    }
                }
        , false, 2, null);
    }

    private void postSecurityAnswers(String registerName, String code, String q1, String a1, String q2, String a2, String q3, String a3) {
        // Example: registerName "u1" and code "555" give .../user/v2/u1/answers/555.
        String url = String.format("https://www.merchant-service.example/business-platform.web.services.app-individual/api/user/v2/%s/answers/%s",registerName, code);
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(url, false);
        // The individual endpoint spells the names out as question1/answer1 through
        // question3/answer3, and no token parameter is sent.
        builder.putParam("question1", q1);
        builder.putParam("answer1", a1);
        builder.putParam("question2", q2);
        builder.putParam("answer2", a2);
        builder.putParam("question3", q3);
        builder.putParam("answer3", a3);
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        InfoView infoView = SecurityQuestionPresenter.this.getView();
                        if (infoView != null) {
                            infoView.onInfoLoaded(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Same guard as on the merchant path.
                        if (call == self[0]) call = null;
                    }
                }
        , false, 2, null);
    }
}
