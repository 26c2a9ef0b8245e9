package com.lansanix.hqpayrn.person.paycode;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.WithdrawableCallback;

public final class AccountsPresenter extends BasePresenter<WithdrawableCallback> {

    private HttpManager.HttpCall call;

    @Override
    public void cancelAllRequest() {
        if (call != null) {
            call.cancel();
        }
        call = null;
    }

    public void loadAccounts(String registerName) {
        String url = String.format("https://www.backend.example/business-platform.web.services.app-individual/api/user/v2/%s/accounts", registerName);
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = HttpManager.FACTORY.get(url)
                        .build(false).queue(new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<JsonObject> baseBean) {
                        WithdrawableCallback callback = AccountsPresenter.this.getView();
                        if (callback != null) {
                            callback.onWithdrawable(baseBean);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        if (call == self[0]) call = null;
                    }
                }, false);
    }
}
