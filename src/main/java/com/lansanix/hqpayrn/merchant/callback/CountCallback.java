/*
 * A single callback that gets the count answer as a raw JsonObject inside a BaseBean.
 */
package com.lansanix.hqpayrn.merchant.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** View receiving the unread message count. */
public interface CountCallback extends RequestCallback {
    void onCountResult(BaseBean<JsonObject> result);
}
