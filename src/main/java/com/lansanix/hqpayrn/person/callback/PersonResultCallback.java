package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view told the string result of a request (registration). */
public interface PersonResultCallback extends RequestCallback {
    void onResult(BaseBean<String> result);
}
