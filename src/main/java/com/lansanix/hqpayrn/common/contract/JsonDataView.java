/*
 * Callback contract for a JSON result via onJsonLoaded; the CombinedJsonView and CombinedView
 * types build on it.
 */
package com.lansanix.hqpayrn.common.contract;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface JsonDataView extends RequestCallback {
    void onJsonLoaded(BaseBean<JsonObject> baseBean);
}
