package com.lansanix.hqpayrn.person.callback;

import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/** Account recovery view: captcha sent, captcha verified and the account name found for a phone. */
public interface UserCallback extends RequestCallback {
    void getCodeResult(BaseBean<String> result);

    void verifyCodeResult(BaseBean<String> result);

    void userResult(String account);
}
