/*
 * Immutable, serializable record of one amount entry: its status text, creation time, balance,
 * amount, integer id, two trade numbers and a buyer account. The constructor is the only place
 * values are set, and the getters just hand them back, so an instance never changes after it is
 * built.
 */
package com.lansanix.hqpayrn.common.bean;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class AmountBean implements Serializable {
    private final String tallyStatus;//记账状态
    private final long creationDate;//创建时间
    private final double balance;//余额
    private final double amount;//金额
    private final int id;//id
    private final String outTradeNo;//交易流水
    private final String buyerAccount;//购买账号
    private final String tradeNo;//交易单号

    /**
     * Throws from the Kotlin null check when the status, either trade number or the buyer account
     * is null, before any field is assigned; the numeric fields take any value, including zero or
     * negative.
     */
    public AmountBean(String tallyStatus, long creationDate, double balance, double amount, int id, String outTradeNo, String buyerAccount, String tradeNo) {
        Intrinsics.checkNotNullParameter(tallyStatus, "tallyStatus");
        Intrinsics.checkNotNullParameter(outTradeNo, "outTradeNo");
        Intrinsics.checkNotNullParameter(buyerAccount, "buyerAccount");
        Intrinsics.checkNotNullParameter(tradeNo, "tradeNo");
        this.tallyStatus = tallyStatus;
        this.creationDate = creationDate;
        this.balance = balance;
        this.amount = amount;
        this.id = id;
        this.outTradeNo = outTradeNo;
        this.buyerAccount = buyerAccount;
        this.tradeNo = tradeNo;
    }

    public final double getAmount() {
        return amount;
    }

    public final double getBalance() {
        return balance;
    }

    public final String getBuyerAccount() {
        return buyerAccount;
    }

    public final long getCreationDate() {
        return creationDate;
    }

    public final int getId() {
        return id;
    }

    public final String getOutTradeNo() {
        return outTradeNo;
    }

    public final String getTallyStatus() {
        return tallyStatus;
    }

    public final String getTradeNo() {
        return tradeNo;
    }
}
