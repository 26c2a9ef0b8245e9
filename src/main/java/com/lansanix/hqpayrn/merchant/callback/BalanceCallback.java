package com.lansanix.hqpayrn.merchant.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** View receiving today's trade count and sum (tradeToday). */
public interface BalanceCallback extends RequestCallback {
    void onDataResult(BaseBean<JsonObject> result);
}
