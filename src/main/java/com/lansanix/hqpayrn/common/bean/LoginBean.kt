/*
 * Holds one login session (id, token, merchant flag, registration name and user info) and derives
 * the auth header and request name from it. clear and myCopy reset or overwrite the fields in
 * place and keep the same infoBean object.
 */
package com.lansanix.hqpayrn.common.bean

import android.text.TextUtils

class LoginBean {

    var id = 0

    var token = ""

    @set:JvmName("setIsMerchant")
    var isMerchant = false

    private var registrationName = ""

    var infoBean = UserInfoBean()

    var registerName: String
        get() = registrationName
        set(registerName) {
            registrationName = registerName
        }

    val authToken: String
        get() = if (TextUtils.isEmpty(token)) "" else "Bearer $token"

    /**
     * Merchants are named by id and others by registration name: a merchant with id 42 gives "42".
     */
    fun getRequestName(isMerchant: Boolean = this.isMerchant): String {
        return if (isMerchant) id.toString() else registerName
    }

    fun clear() {
        id = 0
        token = ""
        isMerchant = false
        registrationName = ""
        infoBean.clear()
    }

    fun myCopy(loginBean: LoginBean) {
        if (loginBean !== this) {
            id = loginBean.id
            token = loginBean.token
            isMerchant = loginBean.isMerchant
            registrationName = loginBean.registrationName
            infoBean.myCopy(loginBean.infoBean)
        }
    }
}
