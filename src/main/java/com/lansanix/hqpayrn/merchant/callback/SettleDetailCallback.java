package com.lansanix.hqpayrn.merchant.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;

/** View receiving the settlement info and the withdrawal answer. */
public interface SettleDetailCallback extends SettleInfoCallback {
    void onWithdrawResult(BaseBean<JsonObject> result);
}
