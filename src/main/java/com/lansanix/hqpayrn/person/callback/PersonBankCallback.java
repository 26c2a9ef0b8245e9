package com.lansanix.hqpayrn.person.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;

/** Withdraw view: the bound cards, and the withdrawal result. */
public interface PersonBankCallback extends BankPageCallback {
    void onBankInfo(BaseBean<JsonObject> result);
}
