package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** ID-card upload view: upload progress in bytes, and the upload result. */
public interface PersonProgressCallback extends RequestCallback {
    void onProgress(long cur, long total);

    void onResult(BaseBean<String> result);
}
