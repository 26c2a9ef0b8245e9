/*
 * A single callback that gets one recharge page as a RechargePageBean; RechargeDetailCallback
 * extends it to add the receiving card.
 */
package com.lansanix.hqpayrn.merchant.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.merchant.bean.RechargePageBean;

/** View receiving one page of recharge records. */
public interface RechargePageCallback extends RequestCallback {
    void onRechargePage(BaseBean<RechargePageBean> result);
}
