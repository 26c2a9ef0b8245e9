/*
 * Two callbacks that split the answers by body type: a plain string body goes to onStringMessage,
 * and a JSON object goes to onObjectMessage.
 */
package com.lansanix.hqpayrn.merchant.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** View receiving the face-to-face payment answers. */
public interface MessageCallback extends RequestCallback {
    void onStringMessage(BaseBean<String> result);

    void onObjectMessage(BaseBean<JsonObject> result);
}
