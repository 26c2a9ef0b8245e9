package com.lansanix.hqpayrn.person.callback;

import com.google.gson.JsonObject;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view given the accounts JSON (withdrawable money). */
public interface WithdrawableCallback extends RequestCallback {
    void onWithdrawable(BaseBean<JsonObject> result);
}
