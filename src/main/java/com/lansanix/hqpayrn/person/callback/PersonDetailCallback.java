package com.lansanix.hqpayrn.person.callback;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.person.bean.PersonInfoBean;

/** Real-name detail view: the user's real-name info, and the result of changing the validity date. */
public interface PersonDetailCallback extends RequestCallback {
    void onPersonDetail(BaseBean<PersonInfoBean> result);

    void onPersonExtra(BaseBean<JsonObject> result);
}
