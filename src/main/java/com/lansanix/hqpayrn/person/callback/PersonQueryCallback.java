package com.lansanix.hqpayrn.person.callback;

import com.google.gson.JsonObject;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view given the result of the user-exists query. */
public interface PersonQueryCallback extends RequestCallback {
    void onQuery(BaseBean<JsonObject> result);
}
