/*
 * Checks a registered user or merchant against the server and passes the raw JSON bean to the
 * attached JsonDataView. The constructor fixes the account type per instance, so one presenter
 * always queries the same path. validateUser queues a GET, and request tracks the call until it
 * completes or cancelAllRequest stops it.
 */
package com.lansanix.hqpayrn.common.account;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.JsonDataView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;

public final class UserValidatePresenter extends BasePresenter<JsonDataView> {

    /**
     * Set once at construction, so validating the other account type needs a new presenter.
     */
    private final boolean isMerchant;

    public UserValidatePresenter(boolean isMerchant) {
        this.isMerchant = isMerchant;
    }

    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        if (request != null) request.cancel();
        request = null;
    }

    public void validateUser(String registerName) {
        String url;
        if (isMerchant)
            url = String.format(("https://www.wallet-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/validateUser"), registerName);
        else
            url = String.format("https://www.wallet-service.example/business-platform.web.services.app-individual/api/user/v2/%s/validation/client/internal/info", registerName);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // Unlike the other presenters here, the callback gets a third argument, the string
        // getQuestions, alongside the view.
        request = call[0] = BaseRequest.queueDefaults(HttpManager.FACTORY.get(url).build(true), new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView(), "getQuestions") {

            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                JsonDataView vi = UserValidatePresenter.this.getView();
                if (vi != null) vi.onJsonLoaded(t);
            }

            @Override
            public void complete() {
                super.complete();
                if (request == call[0]) request = null;
            }
        }, false, 2, null);
    }
}
