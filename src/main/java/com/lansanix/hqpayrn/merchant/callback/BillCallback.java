/*
 * Two callbacks a bill screen implements: onBillDetail gets the summary as a QueryBillBean, and
 * onBillItems gets a list of QueryBillItemBean, each wrapped in a BaseBean.
 */
package com.lansanix.hqpayrn.merchant.callback;

import java.util.ArrayList;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

import com.lansanix.hqpayrn.merchant.bean.QueryBillBean;
import com.lansanix.hqpayrn.merchant.bean.QueryBillItemBean;

/** View receiving the bill summary and its per-method totals. */
public interface BillCallback extends RequestCallback {
    void onBillDetail(BaseBean<QueryBillBean> result);

    void onBillItems(BaseBean<ArrayList<QueryBillItemBean>> result);
}
