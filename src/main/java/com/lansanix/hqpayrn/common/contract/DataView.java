/*
 * Callback contract for a JSON result via onDataLoaded; StringDataView and CombinedJsonView build
 * on it.
 */
package com.lansanix.hqpayrn.common.contract;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface DataView extends RequestCallback {
    void onDataLoaded(BaseBean<JsonObject> baseBean);
}
