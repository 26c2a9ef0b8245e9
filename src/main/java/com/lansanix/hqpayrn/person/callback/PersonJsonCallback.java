package com.lansanix.hqpayrn.person.callback;

import com.google.gson.JsonObject;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view given a JSON result (card bin lookup). */
public interface PersonJsonCallback extends RequestCallback {
    void onJson(BaseBean<JsonObject> result);
}
