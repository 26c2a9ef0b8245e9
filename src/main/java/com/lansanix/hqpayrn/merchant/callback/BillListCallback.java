package com.lansanix.hqpayrn.merchant.callback;

import java.util.ArrayList;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.merchant.bean.QueryBillItemBean;

/** View receiving the bill items of one report day. */
public interface BillListCallback extends ReportListCallback {
    void onBillList(BaseBean<ArrayList<QueryBillItemBean>> result);
}
