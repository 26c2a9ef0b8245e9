/*
 * Callback contract for order results: a JSON detail, a string status, and a JSON result paired
 * with a caller-supplied tag string.
 */
package com.lansanix.hqpayrn.common.contract;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface OrderView extends RequestCallback {
    void onOrderDetail(BaseBean<JsonObject> baseBean);

    void onOrderStatus(BaseBean<String> baseBean);

    void onOrderStatusWithTag(BaseBean<JsonObject> baseBean, String tag);
}
