package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface ListView2 extends RequestCallback {
    /**
     * Errors and loaded data both arrive as BaseBean<String>, through separate callbacks.
     */
    void onListError(BaseBean<String> baseBean);

    void onListLoaded(BaseBean<String> baseBean);
}
