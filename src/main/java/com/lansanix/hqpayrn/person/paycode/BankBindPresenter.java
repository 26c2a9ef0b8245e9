/*
 * Submits a user's name, ID number, phone and bank account number as a form POST to bind a bank
 * card. The server's string result goes to the PersonSmsCallback view through onResult.
 * bindBankCard queues the call and stores it in request, complete releases it, and
 * cancelAllRequest aborts any call still pending.
 */
package com.lansanix.hqpayrn.person.paycode;

import androidx.annotation.NonNull;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.PersonSmsCallback;

import org.jetbrains.annotations.NotNull;

public final class BankBindPresenter extends BasePresenter<PersonSmsCallback> {
    /**
     * Single slot for the pending bind call. It tracks only the latest one.
     */
    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        // Cancels through a local copy and then empties the slot, so calling this again, or with
        // nothing queued, has no effect.
        HttpManager.HttpCall tmp = request;
        if (tmp != null) tmp.cancel();
        request = null;
    }

    public void bindBankCard(@NonNull String registerName, @NonNull String customerNm,
                             @NonNull String idCard, @NonNull String phone,
                             @NonNull String bankNo,
                             String returnUrl) {
        String url = String.format("https://www.service.example/business-platform.web.services.app-individual/api/user/v2/%s/externalAccountReference/bindRedirct", registerName);
        BodyRequestBuilder builder = HttpManager.FACTORY.postForm(url);
        builder.putParam("customerNm", customerNm);
        // The form keys differ from the Java parameter names: idCard goes out as certifId, phone
        // as phoneNo and bankNo as accNo.
        builder.putParam("certifId", idCard);
        builder.putParam("phoneNo", phone);
        builder.putParam("accNo", bankNo);
        // returnUrl is the only argument without @NonNull and is passed on as given.
        builder.putParam("returnUrl", returnUrl);
        // The array cell lets the inner callback compare the field against its own call. A plain
        // local could not be assigned after the callback object is created.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        request = call[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class),
                        getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<String> t) {
                        PersonSmsCallback callback = BankBindPresenter.this.getView();
                        // Delivered only while a view is attached.
                        if (null != callback) callback.onResult(t);
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // This identity check keeps a newer pending bind in the slot when an
                        // earlier one completes.
                        if (request == call[0]) request = null;
                    }
                }, false, 2, null);
    }
}
