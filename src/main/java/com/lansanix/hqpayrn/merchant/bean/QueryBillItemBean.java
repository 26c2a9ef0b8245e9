/*
 * Holds one row of a bill breakdown: how many entries used a payMethod and their amount as a
 * double.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

public final class QueryBillItemBean {
    private final double amount;
    private final int count;
    @NotNull
    private final String payMethod;

    /**
     * Count comes first, then amount, then method. Amount is a double, so values such as 0.1 are
     * held only approximately.
     */
    public QueryBillItemBean(int count, double amount, @NotNull String payMethod) {
        this.count = count;
        this.amount = amount;
        this.payMethod = payMethod;
    }

    public final int getCount() {
        return this.count;
    }

    public final double getAmount() {
        return this.amount;
    }

    @NotNull
    public final String getPayMethod() {
        return this.payMethod;
    }
}
