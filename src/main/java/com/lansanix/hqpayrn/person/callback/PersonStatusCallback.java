package com.lansanix.hqpayrn.person.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Pay-code view: the new code, the code's payment state, and the micropay result. */
public interface PersonStatusCallback extends RequestCallback {
    void onStatus(BaseBean<String> result);

    void onSummary(BaseBean<JsonObject> result);

    void onDetail(BaseBean<JsonObject> result);
}
