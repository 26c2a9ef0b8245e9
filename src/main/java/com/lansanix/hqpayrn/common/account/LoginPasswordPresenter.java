/*
 * Sends a login-password validation for a registered user when a pay result arrives, and hands the
 * server's JSON reply to the attached DataView. One request is tracked at a time in loginCall so
 * that cancelAllRequest can cancel it. The callback clears that field when its own call finishes.
 * The register name is used twice: in the URL path and as the registrationName JSON field.
 */
package com.lansanix.hqpayrn.common.account;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.DataView;
import com.lansanix.hqpayrn.common.contract.PayListener;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.model.OrderType;

import java.util.HashMap;

public final class LoginPasswordPresenter extends BasePresenter<DataView> implements PayListener {
    private HttpManager.HttpCall loginCall;

    @Override
    public void cancelAllRequest() {
        if (loginCall != null) {
            loginCall.cancel();
        }
        // Cleared after cancelling, so a repeated cancelAllRequest finds nothing to cancel.
        loginCall = null;
    }

    @Override
    public void onPayResult(String registerName, OrderType optionType, HashMap<String, String> map) {
        BodyRequestBuilder request = HttpManager.FACTORY
                .postJson(String.format("https://api.service.example/business-platform.web.services.app-individual/api/user/v2/%s/validation/loginPassword", registerName));
        request.putParam("registrationName", registerName);
        request.putParam("optionType", optionType.getValue());
        request.putParams(map);
        // The one-element array lets the anonymous callback read the handle that queueDefaults
        // returns. A captured local must be effectively final, and this handle is only assigned
        // after the callback exists.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        loginCall = call[0] = BaseRequest
                .queueDefaults(RequestBuilder.buildDefaults(request, false, 1, null), new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView(), "verifyInfo") {
                    @Override
                    public void complete() {
                        super.complete();
                        // Clears the field only if it still holds this call, so a newer request
                        // started in the meantime stays cancellable.
                        if (loginCall == call[0]) loginCall = null;
                    }

                    @Override
                    public void beanSuccess(BaseBean<JsonObject> t) {
                        DataView view = LoginPasswordPresenter.this.getView();
                        if (view != null) {
                            view.onDataLoaded(t);
                        }
                    }
                }, false, 2, null);
    }
}
