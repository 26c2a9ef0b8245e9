/*
 * Callback contract for a loaded amount package plus a refresh flag, on top of the RequestCallback
 * callbacks.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.AmountPackageBean;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface AmountView extends RequestCallback {
    void onAmountLoaded(BaseBean<AmountPackageBean> baseBean, boolean refresh);
}
