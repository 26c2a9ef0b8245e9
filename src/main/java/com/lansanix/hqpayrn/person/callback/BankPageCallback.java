package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.person.bean.HqytBankPageBean;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view given one page of bound bank cards. */
public interface BankPageCallback extends RequestCallback {
    void onBankPage(BaseBean<HqytBankPageBean> result);
}
