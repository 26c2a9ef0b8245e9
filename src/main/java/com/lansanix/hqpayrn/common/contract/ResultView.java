/*
 * Callback contract for a generic result delivered as a string, plus the RequestCallback
 * callbacks.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface ResultView extends RequestCallback {
    void onResultLoaded(BaseBean<String> baseBean);
}
