/*
 * Holds one bill summary: the counts xssk, xstk and otherCount as ints, and income, outcome,
 * otherAmount and remain as doubles. Nothing here computes one value from another, so remain is
 * whatever the caller passes, not income minus outcome.
 */
package com.lansanix.hqpayrn.merchant.bean;

public final class QueryBillBean {
    private final double income;
    private final double otherAmount;
    private final int otherCount;
    private final double outcome;
    private final double remain;
    private final int xssk;
    private final int xstk;

    /**
     * Argument order is xssk, xstk, income, outcome, otherCount, otherAmount, remain. Int and
     * double slots alternate, so an int put in a double slot widens silently and still compiles.
     */
    public QueryBillBean(int xssk, int xstk, double income, double outcome, int otherCount, double otherAmount, double remain) {
        this.xssk = xssk;
        this.xstk = xstk;
        this.income = income;
        this.outcome = outcome;
        this.otherCount = otherCount;
        this.otherAmount = otherAmount;
        this.remain = remain;
    }

    public final int getXssk() {
        return this.xssk;
    }

    public final int getXstk() {
        return this.xstk;
    }

    public final double getIncome() {
        return this.income;
    }

    public final double getOutcome() {
        return this.outcome;
    }

    public final int getOtherCount() {
        return this.otherCount;
    }

    public final double getOtherAmount() {
        return this.otherAmount;
    }

    public final double getRemain() {
        return this.remain;
    }
}
