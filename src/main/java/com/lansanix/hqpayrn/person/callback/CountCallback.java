package com.lansanix.hqpayrn.person.callback;

import com.google.gson.JsonObject;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view given the unread message count JSON. */
public interface CountCallback extends RequestCallback {
    void onCount(BaseBean<JsonObject> result);
}
