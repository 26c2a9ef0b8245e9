package com.lansanix.hqpayrn.merchant.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;

/** View receiving the recharge receiving card as well as recharge pages. */
public interface RechargeDetailCallback extends RechargePageCallback {
    void onRechargeDetail(BaseBean<JsonObject> result);
}
