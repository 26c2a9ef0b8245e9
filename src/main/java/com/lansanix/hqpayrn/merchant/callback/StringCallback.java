package com.lansanix.hqpayrn.merchant.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** View receiving the created charge (its pay code). */
public interface StringCallback extends RequestCallback {
    void onChargeCreated(BaseBean<String> result);
}
