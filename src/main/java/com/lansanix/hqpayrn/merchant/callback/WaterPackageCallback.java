/*
 * Declares the view that receives the transaction flow as a list of WaterPackageBean wrapped in a
 * BaseBean, on top of RequestCallback's callbacks.
 */
package com.lansanix.hqpayrn.merchant.callback;

import java.util.ArrayList;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

import com.lansanix.hqpayrn.merchant.bean.WaterPackageBean;

/** View receiving the transaction flow grouped by day. */
public interface WaterPackageCallback extends RequestCallback {
    void onWaterPackages(BaseBean<ArrayList<WaterPackageBean>> result);
}
