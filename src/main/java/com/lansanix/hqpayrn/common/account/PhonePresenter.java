/*
 * Submits a phone number with a verification code and passes the string result to a NameView
 * through onNameLoaded. The merchant flag chosen at construction sends submitPhone either to the
 * merchant bind endpoint, with the code as a "token" parameter, or to the individual update
 * endpoint, with the code in the URL path. Both requests share one call field that
 * cancelAllRequest cancels. Each completion clears that field only if it still holds its own
 * request.
 */
package com.lansanix.hqpayrn.common.account;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.ParamsRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.contract.NameView;

/**
 * Phone
 *
 * MERCHANT
 *   bind phone : /merchant/{registerName}/phone
 * INDIVIDUAL
 *   update phone : /user/{registerName}/phone/{code}
 */
public final class PhonePresenter extends BasePresenter<NameView> {
    /**
     * Handle of the most recent phone request from either path.
     */
    private HttpManager.HttpCall call;
    private final boolean merchant;

    public PhonePresenter(boolean merchant) {
        this.merchant = merchant;
    }

    @Override
    public void cancelAllRequest() {
        if (call != null) {
            call.cancel();
        }
        call = null;
    }


    /**
     * Submit phone to server.
     *
     */
    public void submitPhone(String registerName,String code,String phone) {
        // The code comes before the phone number here, the reverse of the email presenter's
        // email-then-code order.
        if(merchant) {
            bindPhone(registerName,code,phone);
        }else {
            updatePhone(registerName,code,phone);
        }
    }

    /**
     * @param registerName 将被使用在商户app的api中
     */
    private void bindPhone(String registerName,String code,String phone) {
        String url = String.format("https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/phone", registerName);
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(url, true);
        // On the merchant path, the code and the phone number both go as parameters.
        builder.putParam("token", code);
        builder.putParam("phone", phone);
        // The final array holds the handle so the callback, which is created before queueDefaults
        // returns, can compare against it later.
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        NameView nameView = PhonePresenter.this.getView();
                        if (nameView != null) {
                            nameView.onNameLoaded(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Skipping the reset when a newer call has taken the field keeps that
                        // newer call cancellable.
                        if (call == self[0]) call = null;
                    }
                }
        , false, 2, null);
    }

    private void updatePhone(String registerName,String code,String phone) {
        // Example: registerName "u1" and code "9876" give .../user/v2/u1/phone/9876, with only the
        // phone number sent as a parameter.
        String url = String.format("https://www.merchant-service.example/business-platform.web.services.app-individual/api/user/v2/%s/phone/%s", registerName, code);
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(url, false);
        builder.putParam("phone", phone);
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<String> t) {
                        NameView nameView = PhonePresenter.this.getView();
                        if (nameView != null) {
                            nameView.onNameLoaded(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        if (call == self[0]) call = null;
                    }
                }
        , false, 2, null);
    }



}
