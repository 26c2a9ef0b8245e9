/*
 * Callback contract for a sent-SMS result plus a countdown-finished notice, with the
 * RequestCallback callbacks.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface SmsView extends RequestCallback {
    void onCountdownFinished();

    void onSmsSent(BaseBean<String> baseBean);
}
