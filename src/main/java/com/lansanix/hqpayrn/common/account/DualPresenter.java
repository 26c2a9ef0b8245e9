/*
 * Routes security-center verification requests to one of two inner presenters, chosen once at
 * construction. With the security flag set, it sends captchas and verifies payment-password or
 * security-question answers; otherwise it sends and checks a plain captcha, then hands the order
 * to a login-password presenter. The outer presenter forwards pay actions, cancellation and
 * attach/detach to that delegate. Each inner presenter attaches itself as the view of its two
 * sub-presenters and relays their start, error, completion and data callbacks to the single
 * StringDataView attached from outside. Those callbacks are dropped while no view is attached, so
 * attach must come before requests if results are to reach the view.
 */
package com.lansanix.hqpayrn.common.account;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.contract.CodeVerifyView;
import com.lansanix.hqpayrn.common.contract.ConfigView;
import com.lansanix.hqpayrn.common.contract.DataView;
import com.lansanix.hqpayrn.common.contract.PayActionView;
import com.lansanix.hqpayrn.common.contract.SmsView;
import com.lansanix.hqpayrn.common.contract.StringDataView;
import com.lansanix.hqpayrn.common.contract.StringView;
import com.lansanix.hqpayrn.common.model.OrderType;

import java.util.HashMap;

/**
 * describe:安全中心模块下的code请求分流类和判断流程
 */
public final class DualPresenter extends BasePresenter<StringDataView> implements PayActionView {
    /**
     * Set only in the constructor, so the delegate type chosen below never changes for the life of
     * this presenter.
     */
    private final boolean secure;
    private final PayActionView delegate;

    public DualPresenter(boolean security) {
        this.secure = security; //是否启用了安全中心
        delegate = secure ? new SecurityPresenter() : new GenericPresenter();
    }

    @Override
    public void onPayAction(String registerName, String codeType) {
        delegate.onPayAction(registerName, codeType);
    }

    @Override
    public void onPayActionDetail(String registerName, OrderType optionType, String code, String codeType, HashMap<String, String> map) {
        delegate.onPayActionDetail(registerName, optionType, code, codeType, map);
    }

    @Override
    public void cancelAllRequest() {
        // Both inner delegate types extend BasePresenter, so with the shown constructor this cast
        // succeeds whichever flag was passed.
        final BasePresenter presenter = delegate instanceof BasePresenter ? (BasePresenter) delegate : null;
        if (presenter != null) {
            presenter.cancelAllRequest();
        }
    }

    @Override
    public void detach() {
        // The delegate holds the same view as this presenter, so it must be detached too, or it
        // keeps relaying sub-presenter results to that view.
        super.detach();
        final BasePresenter presenter = delegate instanceof BasePresenter ? (BasePresenter) delegate : null;
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void attach(StringDataView view) {
        // This presenter is attached first, then the delegate receives the same view object, so
        // both report to one screen.
        super.attach(view);
        final BasePresenter presenter = delegate instanceof BasePresenter ? (BasePresenter) delegate : null;
        if (presenter != null) {
            presenter.attach(view);
        }
    }

    @Override
    public boolean isViewAttach() {
        // Answers with the delegate's attachment state rather than this presenter's own; attach
        // and detach above keep the two in step.
        final BasePresenter presenter = delegate instanceof BasePresenter ? (BasePresenter) delegate : null;
        return presenter != null ? presenter.isViewAttach() : false;
    }

    /**
     * Security-center path that sends captchas through one sub-presenter and verifies answers
     * through another, acting as the view for both.
     */
    private final static class SecurityPresenter extends BasePresenter<StringDataView> implements PayActionView, StringView, ConfigView {
        private final CaptchaSendPresenter requestHandler = new CaptchaSendPresenter();    //安全中心
        private final QuestionCaptchaPresenter codeValidator = new QuestionCaptchaPresenter();//安全中心

        @Override
        public void onPayAction(String registerName, String codeType) {
            requestHandler.sendCaptcha(registerName, codeType);
        }

        @Override
        public void onPayActionDetail(String registerName, OrderType optionType, String code, String codeType, HashMap<String, String> map) {
            // Only these two code types start a request; any other value, including null, does
            // nothing, and the view then gets no start, error or result callback.
            if ("MERCHANT_SECURITY_PPPPTCVALID".equals(codeType)) {
                codeValidator.verifyPaymentPassword(registerName, code, codeType, map); //安全中心
            } else if ("MERCHANT_SECURITY_PPQSTCVALID".equals(codeType)) {
                codeValidator.verifyQuestionsCaptcha(registerName, code, codeType, map); //安全中心
            }
        }

        @Override
        public void onStringLoaded(BaseBean<String> result) {
            final StringDataView view = getView();
            if (view != null) {
                view.onStringData(result);
            }
        }

        @Override
        public void cancelAllRequest() {
            if (requestHandler != null) requestHandler.cancelAllRequest();
            if (codeValidator != null) codeValidator.cancelAllRequest();
        }

        @Override
        public void detach() {
            super.detach();
            requestHandler.detach();
            codeValidator.detach();
        }

        @Override
        public void attach(StringDataView view) {
            super.attach(view);
            // The sub-presenters report to this relay rather than to the outer view, so their
            // callbacks pass through the null-view checks below.
            requestHandler.attach(this);
            codeValidator.attach(this);
        }

        @Override
        public void onConfigLoaded(BaseBean<JsonObject> result) {
            // Config results are handed to the view's onDataLoaded, so the view treats them like
            // any other JSON data result.
            final DataView view = getView();
            if (view != null) {
                view.onDataLoaded(result);
            }
        }

        @Override
        public void onComplete(Object tag) {
            final RequestCallback view = getView();
            if (view != null) {
                view.onComplete(tag);
            }
        }

        @Override
        public void onStart(String apiName, Object tag) {
            final StringDataView view = getView();
            if (view != null) {
                view.onStart(apiName, tag);
            }
        }

        @Override
        public void showError(String apiName, Object tag) {
            final StringDataView view = getView();
            if (view != null) {
                view.showError(apiName, tag);
            }
        }
    }

    /**
     * Non-security path: sends a captcha, verifies the entered code, and on the countdown callback
     * passes the stored order to the login-password presenter.
     */
    private final static class GenericPresenter extends BasePresenter<StringDataView> implements PayActionView, SmsView, DataView {
        private final CaptchaPresenter requestModel = new CaptchaPresenter();
        private final LoginPasswordPresenter codeValidator = new LoginPasswordPresenter();
        private String registerName;
        private OrderType optionType;
        private HashMap<String, String> optionMap;

        @Override
        public void onPayAction(String registerName, String codeType) {
            requestModel.sendCaptcha(registerName, codeType);
        }

        @Override
        public void onPayActionDetail(String registerName, OrderType optionType, String code, String codeType, HashMap<String, String> map) {
            // Stored because verifyCode is not given the order type or map; onCountdownFinished
            // reads them back later to continue the flow.
            this.registerName = registerName;
            this.optionType = optionType;
            this.optionMap = map;
            if (requestModel != null)
                // the last parameter keeps its declared default value
                CodeVerifyView.DefaultImpls.verifyCode$default(requestModel, registerName, code, codeType, false, 8, null);//验证码校验接口
        }

        private void dispatchToValidator(String registerName, OrderType type, HashMap<String, String> order) {
            // Hands the order to the login-password presenter, whose results arrive back here
            // through the relay callbacks and then reach the outer view.
            codeValidator.onPayResult(registerName, type, order);
        }

        @Override
        public void onDataLoaded(BaseBean<JsonObject> result) {
            final StringDataView view = getView();
            if (view != null) {
                view.onDataLoaded(result);
            }
        }

        @Override
        public void onCountdownFinished() {
            // Throws if the countdown callback fires before onPayActionDetail has stored the
            // order; optionMap is not checked and may be passed on as null.
            final String registerName = this.registerName;
            if (registerName == null) {
                throw new NullPointerException();
            }
            final OrderType optionType = this.optionType;
            if (optionType == null) {
                throw new NullPointerException();
            }
            dispatchToValidator(registerName, optionType, optionMap);
        }

        @Override
        public void onSmsSent(BaseBean<String> result) {
            // SMS send results reach the view through onStringData, the same method the security
            // path uses for its string results.
            final StringDataView view = getView();
            if (view != null) {
                view.onStringData(result);
            }
        }

        @Override
        public void cancelAllRequest() {
            requestModel.cancelAllRequest();
            codeValidator.cancelAllRequest();
        }

        @Override
        public void detach() {
            super.detach();
            requestModel.detach();
            codeValidator.detach();
        }

        @Override
        public void attach(StringDataView view) {
            super.attach(view);
            // Like the security path, both sub-presenters report to this object, so every result
            // passes through the relay methods before reaching the outer view.
            requestModel.attach(this);
            codeValidator.attach(this);
        }

        @Override
        public void onComplete(Object tag) {
            final RequestCallback view = getView();
            if (view != null) {
                view.onComplete(tag);
            }
        }

        @Override
        public void onStart(String apiName, Object tag) {
            final StringDataView view = getView();
            if (view != null) {
                view.onStart(apiName, tag);
            }
        }

        @Override
        public void showError(String apiName, Object tag) {
            final StringDataView view = getView();
            if (view != null) {
                view.showError(apiName, tag);
            }
        }
    }
}
