/*
 * Declares the view that gets the settlement info inside a BaseBean; SettleDetailCallback extends
 * it with the withdrawal answer.
 */
package com.lansanix.hqpayrn.merchant.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.merchant.bean.SettleInfoBean;

/** View receiving the settlement info. */
public interface SettleInfoCallback extends RequestCallback {
    void onSettleInfo(BaseBean<SettleInfoBean> result);
}
