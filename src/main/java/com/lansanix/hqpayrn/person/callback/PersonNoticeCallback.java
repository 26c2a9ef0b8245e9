package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view told the result of a recharge request. */
public interface PersonNoticeCallback extends RequestCallback {
    void onNotice(BaseBean<String> result);
}
