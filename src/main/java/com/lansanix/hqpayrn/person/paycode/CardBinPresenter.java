/*
 * Queries the cardbins endpoint for a given bank card number with a GET request and delivers the
 * response, kept as a JsonObject, to the PersonJsonCallback view via onJson. queryCardBin holds
 * the queued call in request so cancelAllRequest can stop it. The callback's complete drops that
 * reference.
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
import com.lansanix.hqpayrn.person.callback.PersonJsonCallback;

import org.jetbrains.annotations.NotNull;

public final class CardBinPresenter extends BasePresenter<PersonJsonCallback> {
    /**
     * The one tracked lookup. Starting another replaces it without cancelling the earlier call.
     */
    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        // Reads the field once, cancels if set, then clears it. A second call is a no-op.
        HttpManager.HttpCall tmp = request;
        if (tmp != null) tmp.cancel();
        request = null;
    }

    public void queryCardBin(@NonNull String registerName, @NonNull String bankNo) {
        String url = String.format("https://www.service.example/business-platform.web.services.app-individual/api/user/v2/%s/cardbins", registerName);
        GetBuilder builder = HttpManager.FACTORY.get(url);
        // The card number is added under the key bankCardNo through the static
        // RequestBuilder.addUrlParamDefaults rather than a method on the builder itself.
        RequestBuilder.addUrlParamDefaults(builder, "bankCardNo", bankNo, false, 4, null);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        request = call[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<JsonObject> t) {
                        PersonJsonCallback callback = CardBinPresenter.this.getView();
                        if (null != callback) callback.onJson(t);
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Resets request only when it still points at this call, so a newer lookup
                        // stays cancellable.
                        if (request == call[0]) request = null;
                    }
                }, false, 2, null);
    }
}
