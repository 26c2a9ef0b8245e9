/*
 * Callback contract for a balance result delivered as a string, plus the RequestCallback
 * callbacks.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface BalanceView extends RequestCallback {
    void onBalanceLoaded(BaseBean<String> baseBean);
}
