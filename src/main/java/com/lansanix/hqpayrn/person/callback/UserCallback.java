package com.lansanix.hqpayrn.person.callback;

/** Account recovery view: captcha sent, captcha verified and the account name found for a phone. */
public interface UserCallback extends PersonCodeCallback {
    void userResult(String account);
}
