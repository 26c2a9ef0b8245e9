package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view told the result of an update request (password reset). */
public interface PersonUpdateCallback extends RequestCallback {
    void onUpdate(BaseBean<String> result);
}
