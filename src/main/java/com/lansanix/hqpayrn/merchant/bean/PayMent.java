/*
 * Carries one payment's bank name. It is Serializable so that a RechargeBean, which holds a list
 * of these, can itself be serialized.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

public final class PayMent implements Serializable {

    @NotNull
    private final String bankName;

    public PayMent(@NotNull String bankName) {
        this.bankName = bankName;
    }

    @NotNull
    public final String getBankName() {
        return this.bankName;
    }
}
