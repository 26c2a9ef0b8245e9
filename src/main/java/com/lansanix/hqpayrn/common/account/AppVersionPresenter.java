/*
 * Asks the server for app version information for a given app type and current version number, and
 * passes the raw JSON bean to the attached JsonView. getAppVersion queues a GET and stores the
 * call in request so that cancelAllRequest can stop it.
 */
package com.lansanix.hqpayrn.common.account;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.AppVersionView;
import com.lansanix.hqpayrn.common.contract.JsonView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;

public final class AppVersionPresenter extends BasePresenter<JsonView> implements AppVersionView {

    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        if (request != null) request.cancel();
        request = null;
    }

    @Override
    public void getAppVersion(long version, String appType) {
        RequestBuilder rb = HttpManager.FACTORY.get("https://www.wallet-service.example/business-platform.web.services.app-individual/api/user/v2/appVersion");
        rb.addParam("appType", appType);
        rb.addLongParam("appVersion", version);
        // A one-element array holds the returned call so that complete can compare it with
        // request, because the call is only known after queueDefaults returns.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        request = call[0] = BaseRequest.queueDefaults(rb.build(true), new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView()) {

            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                // The view is looked up again and null-checked at delivery, since getView may
                // return null by the time the response arrives.
                JsonView vi = AppVersionPresenter.this.getView();
                if (vi != null) vi.onJsonData(t);
            }

            @Override
            public void complete() {
                super.complete();
                // Cleared when the current call ends, so cancelAllRequest only ever targets a live call.
                if (request == call[0]) request = null;
            }
        }, false, 2, null);
    }
}
