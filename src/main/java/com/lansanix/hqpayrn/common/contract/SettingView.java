/*
 * Callback contract for a settings result delivered as a string, plus the RequestCallback
 * callbacks.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

public interface SettingView extends RequestCallback {
    void onSettingLoaded(BaseBean<String> baseBean);
}
