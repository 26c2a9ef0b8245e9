/*
 * A single callback that gets a page of ReportBean rows; BillListCallback extends it to add the
 * bill items of one day.
 */
package com.lansanix.hqpayrn.merchant.callback;

import java.util.ArrayList;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

import com.lansanix.hqpayrn.merchant.bean.ReportBean;

/** View receiving one page of business reports. */
public interface ReportListCallback extends RequestCallback {
    void onReportList(BaseBean<ArrayList<ReportBean>> result);
}
