/*
 * A single callback that gets the enterprise info answer, parsed as an EnterPriseBean inside a
 * BaseBean.
 */
package com.lansanix.hqpayrn.merchant.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.merchant.bean.EnterPriseBean;

/** View receiving the enterprise basic info. */
public interface EnterpriseCallback extends RequestCallback {
    void onEnterpriseResult(BaseBean<EnterPriseBean> result);
}
