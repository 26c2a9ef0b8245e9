/*
 * Callback contract for a plain string result via onStringLoaded, plus the RequestCallback
 * callbacks.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface StringView extends RequestCallback {
    void onStringLoaded(BaseBean<String> baseBean);
}
