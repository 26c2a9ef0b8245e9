/*
 * Callback contract for payment results: the raw order JSON, a string result wrapped in BaseBean,
 * and a plain error message.
 */
package com.lansanix.hqpayrn.common.contract;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface PayCallbackView extends RequestCallback {
    void onOrderJson(JsonObject jsonObject);

    void onOrderResult(BaseBean<String> baseBean);

    void onError(String message);
}
