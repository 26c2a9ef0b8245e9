package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Card unbinding view: the SMS captcha was sent, and the unbind action finished. */
public interface PersonActionCallback extends RequestCallback {
    void onSmsSent(BaseBean<String> result);

    void onAction(BaseBean<String> result);
}
