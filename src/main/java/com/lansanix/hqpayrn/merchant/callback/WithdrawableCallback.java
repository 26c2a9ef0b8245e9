/*
 * Declares the view that gets the merchant account answer as a raw Gson JsonObject, so the
 * receiver reads its fields by name.
 */
package com.lansanix.hqpayrn.merchant.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** View receiving the merchant accounts (withdrawable amount). */
public interface WithdrawableCallback extends RequestCallback {
    void onWithdrawableResult(BaseBean<JsonObject> result);
}
