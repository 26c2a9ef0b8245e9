/*
 * Adds a second JSON result hook that receives the same BaseBean of JsonObject as onBeanResult.
 */
package com.lansanix.hqpayrn.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;

public interface JsonCallback extends BaseJsonCallback {
    void onJsonResult(BaseBean<JsonObject> baseBean);
}
