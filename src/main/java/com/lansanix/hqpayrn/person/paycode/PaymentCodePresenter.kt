/*
 * Sends three payment-code requests for a user, each with the register name in its URL path.
 * Successful results go to the view's onStatus, onSummary or onDetail. Each call is kept in its
 * own field, so cancelAllRequest can cancel whatever is still running. A call's complete() clears
 * its field only if the field still holds that same call, so an older call finishing cannot drop
 * the handle of a newer one. The micro-pay request also checks return_code in the raw body before
 * the normal success handling runs.
 */
package com.lansanix.hqpayrn.person.paycode

import com.google.gson.JsonObject
import com.lansanix.hqpayrn.base.http.HttpManager
import com.lansanix.hqpayrn.base.util.JsonUtils
import com.lansanix.hqpayrn.common.account.BasePresenter
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.http.HttpModelCallback
import com.lansanix.hqpayrn.person.callback.PersonStatusCallback

/**
 * 付款码／条码支付相关的网络请求 Presenter
 *
 * 提供三类请求：获取收款二维码、查询付款码、提交付款码支付
 */
class PaymentCodePresenter : BasePresenter<PersonStatusCallback>() {

    /**
     * One handle per kind of request; starting a new request of the same kind overwrites the field
     * without cancelling the earlier call.
     */
    private var qrCodeRequest: HttpManager.HttpCall? = null
    private var paymentCodeRequest: HttpManager.HttpCall? = null
    private var microPayRequest: HttpManager.HttpCall? = null

    /**
     * Each handle is cancelled and then set to null, so a later complete() finds nothing to clear.
     */
    override fun cancelAllRequest() {
        qrCodeRequest?.cancel()
        qrCodeRequest = null
        paymentCodeRequest?.cancel()
        paymentCodeRequest = null
        microPayRequest?.cancel()
        microPayRequest = null
    }

    /**
     * 获取收款二维码
     */
    fun requestPayCode(registerName: String) {
        val url = String.format(
            "https://www.service-host.example/business-platform.web.services.app-individual/" +
                "api/user/v2/%s/qrcode", registerName)
        val call = HttpManager.FACTORY.get(url).build(true)
        // self is declared before queue so the callback can capture it; it holds the call that
        // queue returns, and complete() compares against it.
        var self: HttpManager.HttpCall? = null
        self = call.queue(
            object : HttpModelCallback<BaseBean<String>>(
                BaseBean.Companion.string, view, "getPayCode"
            ) {
                override fun beanSuccess(outPut: BaseBean<String>) {
                    this@PaymentCodePresenter.view?.onStatus(outPut)
                }

                override fun complete() {
                    super.complete()
                    // Identity check, so that only this exact call clears the field.
                    if (qrCodeRequest === self) qrCodeRequest = null
                }
            }, true)
        qrCodeRequest = self
    }

    /**
     * 查询付款码
     */
    fun queryPaymentCode(registerName: String, timeout: Long, code: String, vararg otherCode: String) {
        val url = String.format(
            "https://www.service-host.example/business-platform.web.services.app-individual/" +
                "api/user/v2/%s/query/paymentCode", registerName)
        // The one timeout value is applied to connect, write and read alike.
        val builder = HttpManager.FACTORY.get(url).apply {
            setConnectTimeout(timeout)
            setWriteTimeout(timeout)
            setReadTimeout(timeout)
            // The code is sent as the paymentCode URL query parameter.
            addEncodedUrlParam("paymentCode", code, false)
        }
        var self: HttpManager.HttpCall? = null
        self = builder.build(true).queue(
            object : HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.normal, view) {
                override fun beanSuccess(outPut: BaseBean<JsonObject>) {
                    this@PaymentCodePresenter.view?.onSummary(outPut)
                }

                override fun complete() {
                    super.complete()
                    if (paymentCodeRequest === self) paymentCodeRequest = null
                }
            }, true)
        paymentCodeRequest = self
    }

    /**
     * 提交付款码支付
     *
     * @param registerName 当前用户注册名（用于URL路径）
     * @param orderId 订单号
     * @param code 付款码
     * @param pwd 支付密码
     */
    fun submitMicroPay(registerName: String, orderId: String, code: String, pwd: String) {
        val url = String.format(
            "https://www.service-host.example/business-platform.web.services.app-individual/" +
                "api//user/v2/%s/micropay", registerName)
        // Form POST with caching disabled, sending the order id, the payment code and the payment
        // password as fields.
        val builder = HttpManager.FACTORY.postForm(url).apply {
            disableCache()
            addParam("orderId", orderId)
            addParam("paymentCode", code)
            addParam("payPWD", pwd)
        }
        var self: HttpManager.HttpCall? = null
        self = builder.build(true).queue(
            object : HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.normal, view, "scanPay") {
                override fun beanSuccess(outPut: BaseBean<JsonObject>) {
                    this@PaymentCodePresenter.view?.onDetail(outPut)
                }

                override fun complete() {
                    super.complete()
                    if (microPayRequest === self) microPayRequest = null
                }

                // Parses the raw body first; a missing return_code counts as success, and the
                // check ignores case. For example, return_code "fail" with a string content
                // reports that content as the error. If content is absent or is not a primitive,
                // return_msg is used instead. The local code shadows the payment-code parameter.
                override fun success(msg: String) {
                    val jsonObject = JsonUtils.instance.fromJson<JsonObject>(msg, JsonObject::class.java)
                    val code = jsonObject["return_code"]?.asString ?: "SUCCESS"
                    if ("SUCCESS" != code.uppercase()) {
                        val message = if (jsonObject["content"]?.isJsonPrimitive == true) {
                            jsonObject["content"]?.asString
                        } else {
                            jsonObject["return_msg"]?.asString
                        }
                        // A non-success return_code is reported through error, and super.success,
                        // the normal handling path, is skipped.
                        error(message, false)
                    } else {
                        // Only a body whose return_code is success, or that has no return_code at
                        // all, reaches the normal success handling.
                        super.success(msg)
                    }
                }
            }, true)
        microPayRequest = self
    }
}
