package com.lansanix.hqpayrn.person.paycode;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.PersonResultCallback;
import com.lansanix.hqpayrn.person.callback.RegisterCallback;

public final class RegisterPresenter extends BasePresenter<PersonResultCallback> implements RegisterCallback {
    private HttpManager.HttpCall call;

    @Override
    public void submitSimpleRegistration(String phone, String name, String pass, String payPass,
                                         String email, String question1, String answer1,
                                         String question2, String answer2, String question3,
                                         String answer3) {

        BodyRequestBuilder builder = HttpManager.FACTORY.postJson("https://www.backend.example/business-platform.web.services.app-individual/api/user/v2/simple");

        builder.putParam("phone", phone);
        builder.putParam("registrationName", name);
        builder.putParam("password", pass);
        builder.putParam("paymentPassword", payPass);
        builder.putParam("email", email);
        builder.putParam("answer1", answer1);
        // 问题2答案
        builder.putParam("answer2", answer2);
        // 问题3答案
        builder.putParam("answer3", answer3);
        // 问题1
        builder.putParam("question1", question1);
        // 问题2
        builder.putParam("question2", question2);
        //问题3
        builder.putParam("question3", question3);
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = builder.build(false).queue(new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), getView()) {
            @Override
            public void beanSuccess(BaseBean<String> stringBaseBean) {
                PersonResultCallback callback = RegisterPresenter.this.getView();
                if (callback != null) {
                    callback.onResult(stringBaseBean);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (call == self[0]) call = null;
            }
        }, false);
    }

    @Override
    public void cancelAllRequest() {
        if (call != null) {
            call.cancel();
        }
        call = null;
    }
}
