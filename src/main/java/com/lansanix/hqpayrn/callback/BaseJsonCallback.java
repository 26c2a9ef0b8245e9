/*
 * Request callback that also receives a response parsed into a BaseBean whose payload is a Gson
 * JsonObject.
 */
package com.lansanix.hqpayrn.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface BaseJsonCallback extends RequestCallback {
    void onBeanResult(BaseBean<JsonObject> baseBean);
}
