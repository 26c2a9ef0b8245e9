/*
 * Callback contract for a configuration result carried as a Gson JsonObject, plus the
 * RequestCallback callbacks.
 */
package com.lansanix.hqpayrn.common.contract;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface ConfigView extends RequestCallback {
    void onConfigLoaded(BaseBean<JsonObject> baseBean);
}
