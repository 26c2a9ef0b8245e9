/*
 * A single callback through which a screen gets the contacts answer as a BaseBean of ContactBean.
 */
package com.lansanix.hqpayrn.merchant.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.merchant.bean.ContactBean;

/** View receiving the merchant's contacts. */
public interface ContactCallback extends RequestCallback {
    void onContactResult(BaseBean<ContactBean> result);
}
