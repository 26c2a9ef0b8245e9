/*
 * Pairs a payment code number with a legal name, both immutable strings.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

public final class PaymentCodeBean {
    @NotNull
    private final String legalName;
    @NotNull
    private final String paymentCodeNo;

    /**
     * The code number comes first and the legal name second, the reverse of the field order. Both
     * are stored without checks.
     */
    public PaymentCodeBean(@NotNull String paymentCodeNo, @NotNull String legalName) {
        this.paymentCodeNo = paymentCodeNo;
        this.legalName = legalName;
    }

    @NotNull
    public final String getPaymentCodeNo() {
        return this.paymentCodeNo;
    }

    @NotNull
    public final String getLegalName() {
        return this.legalName;
    }
}
