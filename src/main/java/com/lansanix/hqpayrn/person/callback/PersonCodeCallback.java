package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Captcha view: the captcha was sent, and the captcha was verified. */
public interface PersonCodeCallback extends RequestCallback {
    void getCodeResult(BaseBean<String> result);

    void verifyCodeResult(BaseBean<String> result);
}
