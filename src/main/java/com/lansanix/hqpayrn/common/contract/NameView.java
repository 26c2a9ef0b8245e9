/*
 * Callback contract for a name result delivered as a string, plus the RequestCallback callbacks.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface NameView extends RequestCallback {
    void onNameLoaded(BaseBean<String> baseBean);
}
