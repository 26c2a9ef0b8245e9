package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.person.bean.PersonInfoBean;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Person view given the user's real-name info. */
public interface PersonInfoCallback extends RequestCallback {
    void onPersonInfo(BaseBean<PersonInfoBean> result);
}
