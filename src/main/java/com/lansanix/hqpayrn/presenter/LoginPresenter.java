/*
 * Runs merchant and user sign-in requests for a JSON view callback and keeps a handle to the
 * latest call of each kind. Login by phone takes two steps. First the password is stored and a
 * nested AccountVerifyPresenter resolves the phone, then its userResult callback starts the
 * username login. The presenter serves as the nested presenter's view, forwarding its start and
 * error events to its own view, and cancelling and detaching it together with itself. Merchant
 * results reach the view through onBeanResult and user results through onJsonResult.
 */
package com.lansanix.hqpayrn.presenter;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.callback.BaseJsonCallback;
import com.lansanix.hqpayrn.callback.JsonCallback;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.UserCallback;
import com.lansanix.hqpayrn.person.paycode.AccountVerifyPresenter;

import kotlin.NotImplementedError;

public final class LoginPresenter extends BasePresenter<JsonCallback> implements UserCallback {

    /**
     * Attached to this presenter in the constructor, so its callbacks land in onStart, showError
     * and userResult below.
     */
    private final AccountVerifyPresenter presenter = new AccountVerifyPresenter();

    private HttpManager.HttpCall call;
    private HttpManager.HttpCall user_call;

    private String user_pass;

    public LoginPresenter() {
        presenter.attach(this);
    }

    @Override
    public void cancelAllRequest() {
        presenter.cancelAllRequest();
        // Each call is cancelled and its field cleared, so a later complete callback for it finds
        // the field no longer matching and leaves it alone.
        HttpManager.HttpCall call = this.call;
        if (call != null) {
            call.cancel();
        }
        this.call = null;
        HttpManager.HttpCall user_call = this.user_call;
        if (user_call != null) {
            user_call.cancel();
        }
        this.user_call = null;
    }

    @Override
    public void detach() {
        super.detach();
        presenter.detach();
    }

    @Override
    public void getCodeResult(BaseBean<String> result) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }

    @Override
    public void onComplete(Object obj) {
    }

    @Override
    public void onStart(String url, Object obj) {
        // The view is read fresh each time, so events are dropped once the view is detached or
        // collected.
        JsonCallback jsonCallback = this.getView();
        if (jsonCallback != null) {
            RequestCallback.RequestCallbackKt.startWithDefaults(jsonCallback, null, null, 3, null);
        }
    }

    @Override
    public void showError(String errorMsg, Object extra) {
        JsonCallback jsonCallback = this.getView();
        if (jsonCallback != null) {
            RequestCallback.RequestCallbackKt.showErrorWithDefaults(jsonCallback, errorMsg, null, 2, null);
        }
        // An error from the nested presenter also ends the loading state, because the view gets
        // complete right after showError.
        JsonCallback jsonCallback2 = this.getView();
        if (jsonCallback2 != null) {
            RequestCallback.RequestCallbackKt.completeWithDefaults(jsonCallback2, null, 1, null);
        }
    }

    public void toMerchantLogin(String name, String subName, String pass) {
        BodyRequestBuilder builder = HttpManager.FACTORY.postForm("https://api.example/business-platform.web.services.app-merchant/rest/merchant/v2/ssoMerchantLogin");
        builder.putParam("registrationName", name);
        builder.putParam("username", subName);
        builder.putParam("password", pass);
        // The one-element array lets the anonymous callback see the call that queue returns, which
        // exists only after the callback has been created.
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = RequestBuilder.buildDefaults(builder, false, 1, null).queue(new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getBaseType(JsonObject.class), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                // The view is looked up again at result time, so a view detached during the
                // request receives nothing.
                BaseJsonCallback baseJsonCallback = LoginPresenter.this.getView();
                if (baseJsonCallback != null) {
                    baseJsonCallback.onBeanResult(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                // Clears the field only if it still refers to this request. For example, if call A
                // is followed by call B, A completing leaves the handle to B in place.
                if (LoginPresenter.this.call == self[0]) LoginPresenter.this.call = null;
            }
        }, true);
    }

    public void toUserLoginName(String name, String pass) {
        BodyRequestBuilder builder = HttpManager.FACTORY.postForm("https://api.example/business-platform.web.services.app-individual/api/user/v2/ssoLogin");
        builder.putParam("username", name);
        builder.putParam("password", pass);
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        user_call = self[0] = RequestBuilder.buildDefaults(builder, false, 1, null).queue(new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getBaseType(JsonObject.class), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                JsonCallback callback = LoginPresenter.this.getView();
                if (callback != null) {
                    callback.onJsonResult(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                // Same guard as the merchant login, so only the request still held in user_call
                // clears it.
                if (LoginPresenter.this.user_call == self[0]) LoginPresenter.this.user_call = null;
            }
        }, true);
    }

    /**
     * A second phone login before userResult arrives replaces the stored password.
     */
    public void toUserLoginPhone(String phone, String pass) {
        // 暂存密码，待userResult返回用户名后再登录
        user_pass = pass;
        presenter.checkRegistrationName(phone);
    }

    @Override
    public void userResult(String name) {
        String password = user_pass;
        // A null password means no phone login is pending, so a userResult without one starts
        // nothing. The password is cleared so each lookup triggers at most one login.
        if (password != null) {
            toUserLoginName(name, password);
            user_pass = null;
        }
    }

    @Override
    public void verifyCodeResult(BaseBean<String> result) {
        throw new NotImplementedError("An operation is not implemented: not implemented");
    }
}
