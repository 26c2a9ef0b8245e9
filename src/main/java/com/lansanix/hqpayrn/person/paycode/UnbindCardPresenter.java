/*
 * Unbinds a user's bank card after an SMS code check. sendVerifyCode and unbindCard both go
 * through an inner CaptchaPresenter with the type "CLIENT_UNBIND_CARD". The DELETE request is sent
 * only when that presenter calls back onCountdownFinished on this object. unbindCard stores the
 * user name and account id in fields because that callback takes no arguments. Results and
 * lifecycle events are forwarded to a PersonActionCallback view.
 */
package com.lansanix.hqpayrn.person.paycode;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.account.CaptchaPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.CodeVerifyView;
import com.lansanix.hqpayrn.common.contract.SmsView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.PersonActionCallback;

/**
 * 用户注销银行卡，首先需要校验验证码<br/>
 */
public final class UnbindCardPresenter extends BasePresenter<PersonActionCallback> implements SmsView {

    private String registerName;
    /**
     * Boxed and null until unbindCard runs; if onCountdownFinished fires before that, unboxing it
     * for requestUnbindCard throws NullPointerException.
     */
    private Integer accountId;
    /**
     * Its view is this object, so SMS results and onCountdownFinished arrive here rather than at
     * the screen.
     */
    private final CaptchaPresenter presenter = new CaptchaPresenter();
    private HttpManager.HttpCall request;

    public UnbindCardPresenter() {
        presenter.setView(this);
    }

    private void requestUnbindCard(String registerName, int accountId) {
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // The account id is added after a slash as the last path segment, so account 42 ends the
        // path with /42.
        request = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(HttpManager.RequestFactory.delete$default(HttpManager.FACTORY,
                String.format("https://www.portal.example/business-platform.web.services.app-individual/api/user/v2/%s/externalAccountReference", registerName)
                        + "/" + accountId, false, 2, null), false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView(), "unBindCard") {
            @Override
            public void beanSuccess(BaseBean<String> t) {
                PersonActionCallback view = UnbindCardPresenter.this.getView();
                if (view != null) {
                    view.onAction(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                // Clears the field only if no newer unbind request has replaced it.
                if (UnbindCardPresenter.this.request == call[0]) UnbindCardPresenter.this.request = null;
            }
        }, false, 2, null);
    }

    public void unbindCard(String registerName, String code, int accountId) {
        this.registerName = registerName;
        this.accountId = accountId;
        // The verification type must match the one used by sendVerifyCode, or the code is checked
        // against the wrong purpose.
        CodeVerifyView.DefaultImpls.verifyCode$default(presenter, registerName, code, "CLIENT_UNBIND_CARD", false, 8, null);
    }

    @Override
    public void onSmsSent(BaseBean<String> result) {
        PersonActionCallback view = getView();
        if (view != null) {
            view.onSmsSent(result);
        }
    }

    @Override
    public void cancelAllRequest() {
        // Detaches and cancels the captcha presenter, then cancels any pending DELETE, so no step
        // of the two-step flow keeps running.
        presenter.detach();
        presenter.cancelAllRequest();

        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    public void sendVerifyCode(String registerName) {
        presenter.sendCaptcha(registerName, "CLIENT_UNBIND_CARD");
    }

    @Override
    public void onCountdownFinished() {
        // Uses the values stored by the last unbindCard call, not values passed with the callback.
        requestUnbindCard(registerName, accountId);
    }

    @Override
    public void onStart(String queryType, Object data) {
        PersonActionCallback view = getView();
        if (view != null) {
            view.onStart(queryType, data);
        }
    }

    @Override
    public void showError(String errorMsg, Object data) {
        PersonActionCallback view = getView();
        if (view != null) {
            view.showError(errorMsg, data);
        }
    }

    @Override
    public void onComplete(Object data) {
        PersonActionCallback view = getView();
        if (view != null) {
            view.onComplete(data);
        }
    }
}
