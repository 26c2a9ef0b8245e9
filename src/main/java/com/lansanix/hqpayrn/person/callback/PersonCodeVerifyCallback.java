package com.lansanix.hqpayrn.person.callback;

/** Captcha view of the registration: the captcha was sent, and the captcha was verified. */
public interface PersonCodeVerifyCallback extends PersonCodeCallback {
}
