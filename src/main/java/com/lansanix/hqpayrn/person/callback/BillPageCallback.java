package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.person.bean.PersonBillPageBean;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view given one page of bills. */
public interface BillPageCallback extends RequestCallback {
    void onBillPage(BaseBean<PersonBillPageBean> result);
}
