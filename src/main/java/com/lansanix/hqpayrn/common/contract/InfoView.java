/*
 * Callback contract for an info result delivered as a string, plus the RequestCallback callbacks.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface InfoView extends RequestCallback {
    void onInfoLoaded(BaseBean<String> baseBean);
}
