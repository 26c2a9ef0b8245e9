package com.lansanix.hqpayrn.merchant;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.bean.UserInfoBean;
import com.lansanix.hqpayrn.common.callback.EmptyRequestCallback;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.merchant.callback.WithdrawableCallback;
import com.lansanix.hqpayrn.merchant.payment.AccountsPresenter;

/**
 * Process-wide holder that reloads the merchant's accounts (balance) into AppContext2, also after
 * a withdrawal or recharge (event 3) or a read message (event 8); the home page then reloads (12).
 */
public final class MerchantPresenter extends EmptyRequestCallback implements WithdrawableCallback, Analytics.ResultListener {
    private static final MerchantPresenter INSTANCE = new MerchantPresenter();
    private final AccountsPresenter accountsPresenter = new AccountsPresenter();

    private MerchantPresenter() {
        accountsPresenter.setView(this);
        Analytics.EventBus.register(this, 3);
        Analytics.EventBus.register(this, 8);
    }

    @Override
    public void onResult(int key, String result) {
        refreshWallet();
        Analytics.EventBus.post(12, result);
    }

    public static MerchantPresenter getInstance() {
        return INSTANCE;
    }

    /** Loads GET {id}/accounts; listeners of AppContext2 get the new balance. */
    public void refreshWallet() {
        accountsPresenter.cancelAllRequest();
        accountsPresenter.loadAccounts(AppContext2.getInstance().getUser().getId());
    }

    @Override
    public void onWithdrawableResult(BaseBean<JsonObject> result) {
        if (result.isSuccess() && result.getContent() != null) {
            UserInfoBean info = JsonUtils.instance.getGson().fromJson(result.getContent(), UserInfoBean.class);
            AppContext2.getInstance().setUserInfo(info);
        }
    }

    /** The merchant's logged-in session: started by MerchantMainActivity, it loads the wallet once. */
    public static final class MerchantSession {
        private static final MerchantSession SESSION = new MerchantSession();

        private MerchantSession() {
        }

        public static MerchantSession getInstance() {
            return SESSION;
        }

        public void start() {
            MerchantPresenter.getInstance().refreshWallet();
        }
    }
}
