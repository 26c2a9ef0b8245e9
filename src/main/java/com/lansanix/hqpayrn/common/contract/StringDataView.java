/*
 * Adds a string result callback on top of DataView, so implementers also receive onDataLoaded.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.bean.BaseBean;

public interface StringDataView extends DataView {
    void onStringData(BaseBean<String> baseBean);
}
