package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view told the result of the bank-card binding request. */
public interface PersonSmsCallback extends RequestCallback {
    void onResult(BaseBean<String> result);
}
