/*
 * Declares the view for one page of withdrawal records; WithdrawRecordFragment implements it and
 * appends each successful page to its list.
 */
package com.lansanix.hqpayrn.merchant.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.merchant.bean.WithDrawPageBean;

/** View receiving one page of withdrawals. */
public interface WithdrawPageCallback extends RequestCallback {
    void onWithdrawPage(BaseBean<WithDrawPageBean> result);
}
