/*
 * Fetches a balance-pay risk limit for one registered user with a GET request and passes the
 * parsed JSON object to the attached PersonDataCallback view. checkBalancePayLimit queues the call
 * and keeps it in request. The callback's complete clears that field, and cancelAllRequest cancels
 * whatever is still pending.
 */
package com.lansanix.hqpayrn.person.paycode;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.GetBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.PersonDataCallback;

import org.jetbrains.annotations.NotNull;

public final class BalancePayLimitPresenter extends BasePresenter<PersonDataCallback> {
    /**
     * Holds the most recently queued call. A second checkBalancePayLimit overwrites it without
     * cancelling the first, so only the newest call can be cancelled here.
     */
    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        // Copying the field into a local lets the null check and cancel act on one reference.
        // Clearing the field afterwards makes a repeat call do nothing.
        HttpManager.HttpCall tmp = request;
        if (tmp != null) tmp.cancel();
        request = null;
    }

    public void checkBalancePayLimit(@NonNull String registerName) {
        String url = String.format("https://www.service.example/business-platform.web.services.app-individual/api/user/v2/%s/risklimit/balancepay", registerName);
        GetBuilder getBuilder = HttpManager.FACTORY.get(url);
        // A one-element array gives the anonymous callback a final handle to the call it belongs
        // to. The cell is filled only after queueDefaults returns.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        request = call[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(getBuilder, false, 1, null),
                new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<JsonObject> t) {
                        // The view may be detached by the time the response arrives, and a null
                        // view drops the result.
                        PersonDataCallback callback = BalancePayLimitPresenter.this.getView();
                        if (null != callback) callback.onData(t);
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Clears the field only if it still refers to this call, so an older
                        // request finishing late does not erase a newer one.
                        if (request == call[0]) request = null;
                    }
                }, false, 2, null);
    }
}
