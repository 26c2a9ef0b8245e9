package com.lansanix.hqpayrn.merchant.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** View receiving the captcha and reset validation answers. */
public interface MixedCallback extends RequestCallback {
    void onObjectResult(BaseBean<JsonObject> result);

    void onStringResult(BaseBean<String> result);
}
