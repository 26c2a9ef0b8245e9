/*
 * Callback contract for a loaded message package wrapped in BaseBean, plus the RequestCallback
 * callbacks.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.bean.MessagePackageBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface MessageView extends RequestCallback {
    void onMessages(BaseBean<MessagePackageBean> baseBean);
}
