/*
 * Describes one recharge record: id, paid price, creation time as a long, charge type, operator,
 * trade number and the payments used. It is Serializable, which requires each PayMent in the list
 * to be serializable as well. getPayBank reduces the payment list to a single bank name.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;
import java.util.ArrayList;

public final class RechargeBean implements Serializable {
    @NotNull
    private final String chargeOperator;
    @NotNull
    private final String chargeType;
    private final long creationDate;
    private final int id;
    private final double payedPrice;
    @NotNull
    private final ArrayList<PayMent> payments;
    @NotNull
    private final String tradeNo;

    /**
     * The payments list is kept by reference, not copied, so later changes to the caller's list
     * show through getPayments and getPayBank.
     */
    public RechargeBean(int id, double payedPrice, @NotNull ArrayList<PayMent> payments, long creationDate, @NotNull String chargeType, @NotNull String chargeOperator, @NotNull String tradeNo) {
        this.id = id;
        this.payedPrice = payedPrice;
        this.payments = payments;
        this.creationDate = creationDate;
        this.chargeType = chargeType;
        this.chargeOperator = chargeOperator;
        this.tradeNo = tradeNo;
    }

    @NotNull
    public final ArrayList<PayMent> getPayments() {
        return this.payments;
    }

    public final long getCreationDate() {
        return this.creationDate;
    }

    @NotNull
    public final String getChargeType() {
        return this.chargeType;
    }

    @NotNull
    public final String getChargeOperator() {
        return this.chargeOperator;
    }

    public final int getId() {
        return this.id;
    }

    @NotNull
    public final String getTradeNo() {
        return this.tradeNo;
    }

    public final double getPayedPrice() {
        return this.payedPrice;
    }

    @NotNull
    public final String getPayBank() {
        if (this.payments != null && !this.payments.isEmpty()) {
            return this.payments.get(0).getBankName();
        }
        return "";
    }
}
