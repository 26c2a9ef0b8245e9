package com.lansanix.hqpayrn.merchant.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** View receiving the password reset answer. */
public interface TextCallback extends RequestCallback {
    void onPasswordReset(BaseBean<String> result);
}
