package com.lansanix.hqpayrn.person.callback;

import com.google.gson.JsonObject;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view given the balance-pay limit JSON. */
public interface PersonDataCallback extends RequestCallback {
    void onData(BaseBean<JsonObject> result);
}
