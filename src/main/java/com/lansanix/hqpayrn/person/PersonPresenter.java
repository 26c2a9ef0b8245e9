package com.lansanix.hqpayrn.person;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.bean.UserInfoBean;
import com.lansanix.hqpayrn.common.callback.EmptyRequestCallback;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.person.callback.WithdrawableCallback;
import com.lansanix.hqpayrn.person.paycode.AccountsPresenter;

/**
 * Process-wide holder that reloads the private user's accounts (balance) into AppContext2, also
 * after a payment, recharge or withdrawal (event 2) or a read message (event 8); the home page
 * then reloads (13).
 */
public final class PersonPresenter extends EmptyRequestCallback implements WithdrawableCallback, Analytics.ResultListener {
    private static final PersonPresenter INSTANCE = new PersonPresenter();
    private final AccountsPresenter accountsPresenter = new AccountsPresenter();

    private PersonPresenter() {
        accountsPresenter.setView(this);
        Analytics.EventBus.register(this, 2);
        Analytics.EventBus.register(this, 8);
    }

    @Override
    public void onResult(int key, String result) {
        refreshWithdrawable();
        Analytics.EventBus.post(13, result);
    }

    public static PersonPresenter getInstance() {
        return INSTANCE;
    }

    /** Loads GET {registerName}/accounts; listeners of AppContext2 get the new balance. */
    public void refreshWithdrawable() {
        accountsPresenter.cancelAllRequest();
        accountsPresenter.loadAccounts(AppContext2.getInstance().getUser().getRegisterName());
    }

    @Override
    public void onWithdrawable(BaseBean<JsonObject> result) {
        if (result.isSuccess() && result.getContent() != null) {
            UserInfoBean info = JsonUtils.instance.getGson().fromJson(result.getContent(), UserInfoBean.class);
            AppContext2.getInstance().setUserInfo(info);
        }
    }
}
