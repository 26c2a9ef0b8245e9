/*
 * Changes an account password by posting the old and new password as form fields. A flag fixed at
 * construction chooses between a merchant endpoint and an individual endpoint. Both paths share
 * passwordCall, so cancelAllRequest cancels whichever request was started last. Each callback
 * clears the field only when it still refers to its own call. A successful reply goes to the
 * SettingView through onSettingLoaded.
 */
package com.lansanix.hqpayrn.common.account;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.SettingView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;

public final class PasswordPresenter extends BasePresenter<SettingView> {

    /**
     * Fixed for the presenter's lifetime: true routes changePassword to the merchant endpoint,
     * false to the individual one.
     */
    private final boolean merchant;
    private HttpManager.HttpCall passwordCall;

    public PasswordPresenter(boolean merchant) {
        this.merchant = merchant;
    }

    @Override
    public void cancelAllRequest() {
        if (passwordCall != null) {
            passwordCall.cancel();
        }
        passwordCall = null;
    }

    /**
     * Both endpoints use registerName as the path id. For id "u1", the individual URL ends in
     * /user/v2/u1/password/old/reset and the merchant URL ends in /merchant/v2/u1/password.
     */
    public void changePassword(String registerName, String oldPass, String newPass) {
        if (merchant) {
            changeMerchantPassword(registerName, oldPass, newPass);
        } else {
            changeIndividualPassword(registerName, oldPass, newPass);
        }
    }

    private void changeIndividualPassword(String id, String oldPass, String newPass) {
        BodyRequestBuilder request = HttpManager.FACTORY.postForm(String.format("https://api.service.example/business-platform.web.services.app-individual/api/user/v2/%s/password/old/reset", id));
        request.putParam("oldPassword", oldPass);
        request.putParam("newPassword", newPass);
        // Holder array, so the callback can compare against the handle returned below; a plain
        // local assigned afterwards could not be captured.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        passwordCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(request, false, 1, null), new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(),getView()) {
            @Override
            public void complete() {
                super.complete();
                // The identity check stops an earlier change request, when it finishes, from
                // clearing the handle of a later one.
                if (passwordCall == call[0]) passwordCall = null;
            }

            @Override
            public void beanSuccess(BaseBean<String> bean) {
                // Looked up when the response arrives; the result is dropped if getView returns
                // null.
                SettingView view = PasswordPresenter.this.getView();
                if (view != null) {
                    view.onSettingLoaded(bean);
                }
            }
        }, false, 2, null);

    }

    private void changeMerchantPassword(String id, String oldPass, String newPass) {
        BodyRequestBuilder request = HttpManager.FACTORY.postForm(String.format("https://api.service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/password", id));
        request.putParam("oldPassword", oldPass);
        request.putParam("newPassword", newPass);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        passwordCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(request, false, 1, null), new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(),getView()) {
            @Override
            public void complete() {
                super.complete();
                if (passwordCall == call[0]) passwordCall = null;
            }

            @Override
            public void beanSuccess(BaseBean<String> bean) {
                SettingView view = PasswordPresenter.this.getView();
                if (view != null) {
                    view.onSettingLoaded(bean);
                }
            }
        }, false, 2, null);
    }
}
