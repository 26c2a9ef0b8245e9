package com.lansanix.hqpayrn.common;

import com.lansanix.hqpayrn.common.bean.LoginBean;

/**
 * Gives the current login to the request interceptor.
 */
public interface LoginManager {
    LoginBean getLoginInfo();
}
