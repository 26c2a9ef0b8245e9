/*
 * Describes one transaction entry: order type, time, amount, pay type, trade and out-trade
 * numbers, status, tunelType, payment status and refund status. Every value, amount and time
 * included, is kept as a String exactly as supplied, so any number or date parsing is left to the
 * reader. It is Serializable, and WaterPackageBean groups lists of these by day.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

public final class WaterBean implements Serializable {
    @NotNull
    private final String amt;
    @NotNull
    private final String orderType;
    @NotNull
    private final String outTradeNo;
    @NotNull
    private final String payType;
    @NotNull
    private final String paymentStatus;
    private final String refundStatus;
    @NotNull
    private final String status;
    @NotNull
    private final String time;
    @NotNull
    private final String tradeNo;
    @NotNull
    private final String tunelType;

    public WaterBean(@NotNull String orderType, @NotNull String time, @NotNull String amt, @NotNull String payType, @NotNull String tradeNo, @NotNull String outTradeNo, @NotNull String status, @NotNull String tunelType, @NotNull String paymentStatus, String refundStatus) {
        this.orderType = orderType;
        this.time = time;
        this.amt = amt;
        this.payType = payType;
        this.tradeNo = tradeNo;
        this.outTradeNo = outTradeNo;
        this.status = status;
        this.tunelType = tunelType;
        this.paymentStatus = paymentStatus;
        this.refundStatus = refundStatus;
    }

    @NotNull
    public final String getOrderType() {
        return this.orderType;
    }

    @NotNull
    public final String getTime() {
        return this.time;
    }

    @NotNull
    public final String getAmt() {
        return this.amt;
    }

    @NotNull
    public final String getPayType() {
        return this.payType;
    }

    @NotNull
    public final String getTradeNo() {
        return this.tradeNo;
    }

    @NotNull
    public final String getOutTradeNo() {
        return this.outTradeNo;
    }

    @NotNull
    public final String getStatus() {
        return this.status;
    }

    @NotNull
    public final String getTunelType() {
        return this.tunelType;
    }

    @NotNull
    public final String getPaymentStatus() {
        return this.paymentStatus;
    }

    /**
     * May return null, since refundStatus is the one field left unmarked and is stored unchecked,
     * so callers should test it before use.
     */
    public final String getRefundStatus() {
        return this.refundStatus;
    }
}
