/*
 * Sends payment requests to remote endpoints: a password payment, plus WeChat and Alipay payment
 * and recharge. Each method builds a request, queues it through BaseRequest.queueDefaults with an
 * HttpModelCallback bound to the current view, and keeps the returned call in one of three fields
 * so cancelAllRequest can cancel it. The two WeChat methods share wxpayCall and the two Alipay
 * methods share alipayCall, so only the latest call started for a field stays cancellable. Each
 * callback's complete clears its field only if that field still holds its own call, and success
 * results go to the view as it is at that moment.
 */
package com.lansanix.hqpayrn.common.account;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.PayCallbackView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PayPresenter extends BasePresenter<PayCallbackView> {

    /**
     * Shared by payWechat and rechargeWechat and holds only the latest WeChat call, so starting
     * one while another is pending leaves just the newer one reachable for cancelling.
     */
    private HttpManager.HttpCall wxpayCall;

    /**
     * Same sharing as wxpayCall, for payAlipay and rechargeAlipay.
     */
    private HttpManager.HttpCall alipayCall;

    /**
     * Pending call of payWithPassword, cleared by its own completion or by cancelAllRequest.
     */
    private HttpManager.HttpCall merchantCall;

    @Override
    public void cancelAllRequest() {
        if (alipayCall != null) {
            alipayCall.cancel();
        }
        alipayCall = null;

        if (wxpayCall != null) {
            wxpayCall.cancel();
        }
        wxpayCall = null;

        if (merchantCall != null) {
            merchantCall.cancel();
        }
        merchantCall = null;
    }

    /**
     * 商家支付
     *
     * @param registerName 注册名
     * @param merchantId   商家id
     * @param outTradeNo   交易号
     * @param consumeCount 实际购买金额
     * @param pass         用户输入密码
     * @param isMerchant   true 用户是商家 false 用户非商家
     */
    public void payWithPassword(@NotNull String registerName, @NotNull String merchantId, @NotNull String outTradeNo, double consumeCount, @NotNull String pass, boolean isMerchant) {
        // These checks throw at once for a null argument, before any request is built.
        Intrinsics.checkParameterIsNotNull(registerName, "registerName");
        Intrinsics.checkParameterIsNotNull(merchantId, "merchantId");
        Intrinsics.checkParameterIsNotNull(outTradeNo, "outTradeNo");
        Intrinsics.checkParameterIsNotNull(pass, "pass");

        // isMerchant picks the merchant or the individual endpoint, and registerName fills its %s;
        // for registerName "abc" and isMerchant false the path ends in /api/user/v2/abc/hqpay.
        String urlFormat = isMerchant ? "https://www.payment.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/hqpay" :
                "https://www.payment.example/business-platform.web.services.app-individual/api/user/v2/%s/hqpay";
        // A form POST, so the four parameters below travel in the body, not the URL; merchantId is
        // sent under the key issuerId.
        BodyRequestBuilder builder = HttpManager.FACTORY.postForm(String.format(urlFormat, registerName));
        builder.putParam("issuerId", merchantId);
        builder.putParam("outTradeNo", outTradeNo);
        // The amount goes through StringUtils.formatDouble with its second argument left at the
        // formatter's default, so the server receives the formatter's text rather than
        // Double.toString output.
        builder.putParam("totalAmount", StringUtils.Companion.formatDouble$default(StringUtils.instance, consumeCount, 0, 2, null));
        builder.putParam("payPWD", pass);

        // A one-element array lets the anonymous callback read the call it belongs to: that call
        // exists only after queueDefaults returns, and a local captured by an inner class must be
        // effectively final.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // The 4 in the callback constructor is its default mask, and bit 4 makes HttpModelCallback
        // use null for unique. getView() is captured here, and the callback uses that view for its
        // start, error and complete notices.
        this.merchantCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getString(), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<String> t) {
                        Intrinsics.checkParameterIsNotNull(t, "t");
                        // The view is read again at success time, so a presenter detached in the
                        // meantime delivers nothing.
                        PayCallbackView view = PayPresenter.this.getView();
                        if (view != null) {
                            view.onOrderResult(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Clears the field only if it still holds this call. Example:
                        // payWithPassword calls A then B leave B in the field; when A completes
                        // the check fails, and B stays cancellable.
                        if (PayPresenter.this.merchantCall == call[0]) PayPresenter.this.merchantCall = null;
                    }
                }, false, 2, (Object) null);
    }

    /**
     * 微信支付
     *
     * @param merchantId  商家id
     * @param outTradeNo  交易号
     * @param totalAmount 实际购买金额
     * @param source      商家名称
     */
    public void payWechat(@NotNull String merchantId, @NotNull String outTradeNo, double totalAmount, @NotNull String source) {
        Intrinsics.checkParameterIsNotNull(merchantId, "merchantId");
        Intrinsics.checkParameterIsNotNull(outTradeNo, "outTradeNo");
        Intrinsics.checkParameterIsNotNull(source, "source");
        // A GET, so every parameter goes into the query string; source is sent as both subject and
        // body.
        RequestBuilder builder = HttpManager.FACTORY.get("https://www.payment.example/business-platform.integration.wxpay/tp/wxapp");
        builder.disableCache();
        RequestBuilder.addUrlParamDefaults(builder, "merchantId", merchantId, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "outTradeNo", outTradeNo, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "totalFee", StringUtils.Companion.formatDouble$default(StringUtils.instance, totalAmount, 0, 2, null), false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "subject", source, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "body", source, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "sign", "forTest", false, 4, null);
        // Same self-reference as in payWithPassword, here guarding wxpayCall.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        this.wxpayCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<JsonObject>(JsonObject.class, getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull JsonObject t) {
                        Intrinsics.checkParameterIsNotNull(t, "t");
                        // The parsed JsonObject goes to onOrderJson. A null parse result never
                        // reaches this point because HttpModelCallback skips beanSuccess on null.
                        PayCallbackView view = PayPresenter.this.getView();
                        if (view != null) {
                            view.onOrderJson(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Leaves wxpayCall alone if rechargeWechat or another payWechat has
                        // replaced it since.
                        if (PayPresenter.this.wxpayCall == call[0]) PayPresenter.this.wxpayCall = null;
                    }
                }, false, 2, (Object) null);
    }

    /**
     * 微信,充值
     * @param merchantId  用户id
     * @param outTradeNo  交易号
     * @param totalAmount 充值金额
     * @param source      用户账号
     */
    public final void rechargeWechat(@NotNull String merchantId, @NotNull String outTradeNo, double totalAmount, @NotNull String source) {
        Intrinsics.checkParameterIsNotNull(merchantId, "merchantId");
        Intrinsics.checkParameterIsNotNull(outTradeNo, "outTradeNo");
        Intrinsics.checkParameterIsNotNull(source, "source");
        RequestBuilder builder = HttpManager.FACTORY.get("https://www.payment.example/business-platform.integration.wxpay/tp/wxapp");
        builder.disableCache();
        RequestBuilder.addUrlParamDefaults(builder, "merchantId", merchantId, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "outTradeNo", outTradeNo, false, 4, null);
        // The amount is cast to int, dropping any fraction toward zero: 12.80 is sent as 12 and
        // 0.99 as 0. payWechat instead sends the formatted double.
        builder.addIntParam("totalFee", (int) totalAmount);
        // Subject is a fixed value that is already percent-encoded in the literal, not source;
        // source is sent only as body.
        RequestBuilder.addUrlParamDefaults(builder, "subject", "%E5%85%85%E5%80%BC", false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "body", source, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "sign", "forTest", false, 4, null);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // Writes the same field as payWechat, so whichever of the two started last is the one
        // cancelAllRequest can reach.
        this.wxpayCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<JsonObject>(JsonObject.class, getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull JsonObject t) {
                        Intrinsics.checkParameterIsNotNull(t, "t");
                        PayCallbackView view = PayPresenter.this.getView();
                        if (view != null) {
                            view.onOrderJson(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        if (PayPresenter.this.wxpayCall == call[0]) PayPresenter.this.wxpayCall = null;
                    }
                }, false, 2, (Object) null);
    }


    /**
     * 支付宝支付
     * @param merchantId  用户id
     * @param outTradeNo  交易号
     * @param totalAmount 实际购买金额
     * @param source 商家名称
     */
    public void payAlipay(@NotNull String merchantId, @NotNull String outTradeNo, double totalAmount, @NotNull String source) {
        Intrinsics.checkParameterIsNotNull(merchantId, "merchantId");
        Intrinsics.checkParameterIsNotNull(outTradeNo, "outTradeNo");
        Intrinsics.checkParameterIsNotNull(source, "source");
        // Same query parameters as payWechat, sent to the Alipay endpoint.
        RequestBuilder builder = HttpManager.FACTORY.get("https://www.payment.example/business-platform.integration.alipay/tp/alipay");
        builder.disableCache();
        RequestBuilder.addUrlParamDefaults(builder, "merchantId", merchantId, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "outTradeNo", outTradeNo, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "totalFee", StringUtils.Companion.formatDouble$default(StringUtils.instance, totalAmount, 0, 2, null), false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "subject", source, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "body", source, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "sign", "forTest", false, 4, null);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        this.alipayCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<String>(String.class, getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull String t) {
                        Intrinsics.checkParameterIsNotNull(t, "t");
                        PayCallbackView view = PayPresenter.this.getView();
                        if (view != null) {
                            view.onError(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Same identity check as in the WeChat callbacks, guarding the alipayCall
                        // field that rechargeAlipay also writes.
                        if (PayPresenter.this.alipayCall == call[0]) PayPresenter.this.alipayCall = null;
                    }
                }, false, 2, (Object) null);
    }


    /**
     * 支付宝,充值
     * @param merchantId  用户id
     * @param outTradeNo  交易号
     * @param totalAmount 实际购买金额
     * @param source 用户账号
     */
    public final  void rechargeAlipay(@NotNull String merchantId, @NotNull String outTradeNo, double totalAmount, @NotNull String source) {
        Intrinsics.checkParameterIsNotNull(merchantId, "merchantId");
        Intrinsics.checkParameterIsNotNull(outTradeNo, "outTradeNo");
        Intrinsics.checkParameterIsNotNull(source, "source");
        RequestBuilder builder = HttpManager.FACTORY.get("https://www.payment.example/business-platform.integration.alipay/tp/alipay");
        builder.disableCache();
        RequestBuilder.addUrlParamDefaults(builder, "merchantId", merchantId, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "outTradeNo", outTradeNo, false, 4, null);
        // Truncated to int exactly as in rechargeWechat, so 50.5 is sent as 50.
        builder.addIntParam("totalFee", (int) totalAmount);
        RequestBuilder.addUrlParamDefaults(builder, "subject", "%E5%85%85%E5%80%BC", false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "body", source, false, 4, null);
        RequestBuilder.addUrlParamDefaults(builder, "sign", "forTest", false, 4, null);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // Shares alipayCall with payAlipay; the one started last replaces the other in the field.
        this.alipayCall = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<String>(String.class, getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull String t) {
                        Intrinsics.checkParameterIsNotNull(t, "t");
                        PayCallbackView view = PayPresenter.this.getView();
                        if (view != null) {
                            view.onError(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        if (PayPresenter.this.alipayCall == call[0]) PayPresenter.this.alipayCall = null;
                    }
                }, false, 2, (Object) null);
    }
}
