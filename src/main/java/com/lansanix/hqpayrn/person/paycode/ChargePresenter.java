/*
 * Creates a charge for a user by POSTing a hand-built JSON body and returns the server's string
 * reply to the PersonNoticeCallback view through onNotice. createCharge queues the call and keeps
 * it in request. Completion clears it, and cancelAllRequest cancels it if still pending.
 */
package com.lansanix.hqpayrn.person.paycode;

import androidx.annotation.NonNull;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.PersonNoticeCallback;

import org.jetbrains.annotations.NotNull;

public final class ChargePresenter extends BasePresenter<PersonNoticeCallback> {
    /**
     * Latest charge call only. Two quick calls leave the first untracked.
     */
    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        HttpManager.HttpCall tmp = request;
        if (tmp != null) tmp.cancel();
        request = null;
    }

    public void createCharge(@NonNull String registerName, double chargeValue) {
        // The body is built by concatenation with one offer of product id 1 and quantity 1.
        // chargeValue is appended through Java's double-to-string conversion, so 12.5 becomes
        // "unitPrice":12.5 and 20 becomes "unitPrice":20.0.
        String json = "{\"businessType\":\"CHARGE\",\"offers\":[{\"product\":{\"id\":1},\"quantity\":1,\"unitPrice\":" + chargeValue + "}]}";
        String url = String.format("https://www.service.example/business-platform.web.services.app-individual/api/user/v2/%s/charges", registerName);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        request = call[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(HttpManager.FACTORY.postJsonBody(url, json), false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<String> t) {
                        PersonNoticeCallback callback = ChargePresenter.this.getView();
                        // A missing view means the reply is silently dropped.
                        if (null != callback) callback.onNotice(t);
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Only this call's own completion may empty the slot.
                        if (request == call[0]) request = null;
                    }
                }, false, 2, null);
    }
}
