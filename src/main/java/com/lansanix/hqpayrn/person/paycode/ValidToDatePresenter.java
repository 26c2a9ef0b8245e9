package com.lansanix.hqpayrn.person.paycode;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.ParamsRequestBuilder;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.bean.PersonInfoBean;
import com.lansanix.hqpayrn.person.callback.PersonDetailCallback;
import com.lansanix.hqpayrn.person.callback.PersonInfoCallback;

public final class ValidToDatePresenter extends BasePresenter<PersonDetailCallback> implements PersonInfoCallback {
    private final PersonInfoPresenter infoPresenter = new PersonInfoPresenter();
    private HttpManager.HttpCall call;


    public ValidToDatePresenter() {
        infoPresenter.setView(this);
    }

    public void loadInfo(String registerName, boolean fresh) {
        infoPresenter.loadInfo(registerName, fresh);
    }

    @Override
    public void onPersonInfo(BaseBean<PersonInfoBean> infoBeanBaseBean) {
        PersonDetailCallback callback = getView();
        if (callback != null) {
            callback.onPersonDetail(infoBeanBaseBean);
        }
    }

    @Override
    public void cancelAllRequest() {
        infoPresenter.cancelAllRequest();
        infoPresenter.detach();
        if (call != null) {
            call.cancel();
        }
        call = null;
    }

    /**
     * 修改账户信息有效期
     *
     * @param registerName 登录用户的注册名
     * @param islong       是否长期有效：true/false
     * @param validToDate  证件有效期
     */
    public void updateValidToDate(String registerName, boolean islong, String validToDate) {
        String url = String.format("https://www.backend.example/business-platform.web.services.app-individual/api/user/v2/%s/validToDate", registerName);
        ParamsRequestBuilder builder = HttpManager.FACTORY.put(url, false);
        builder.putParam("longTerm", String.valueOf(islong));
        builder.putParam("validToDate", validToDate);

        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = builder.build(false).queue(new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView()) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> jsonObjectBaseBean) {
                PersonDetailCallback callback = ValidToDatePresenter.this.getView();
                if (callback != null) {
                    callback.onPersonExtra(jsonObjectBaseBean);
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
    public void onComplete(Object s) {
        PersonDetailCallback callback = getView();
        if (callback != null) {
            callback.onComplete("detail");
        }
    }

    @Override
    public void onStart(String s, Object o) {
        PersonDetailCallback callback = getView();
        if (callback != null) {
            callback.onStart(s, "detail");
        }
    }

    @Override
    public void showError(String s, Object o) {
        PersonDetailCallback callback = getView();
        if (callback != null) {
            callback.showError(s, "detail");
        }
    }
}
