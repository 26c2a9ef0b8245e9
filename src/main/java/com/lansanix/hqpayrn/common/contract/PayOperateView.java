package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface PayOperateView extends RequestCallback {
    /**
     * Each pay-operate request hands its reply, success or not, to its own callback.
     */
    void onRegisterPayOperate(BaseBean<String> baseBean);

    void onInvoicePayOperate(BaseBean<String> baseBean);
}
