/*
 * Holds one report entry: a count, a total amount, an average amount and a date as a long.
 */
package com.lansanix.hqpayrn.merchant.bean;

public final class ReportBean {
    private final double amount;
    private final double avgAmount;
    private final int count;
    private final long date;

    /**
     * avgAmount is taken as passed, not derived, so it need not equal amount/count. With count 0
     * no division happens here.
     */
    public ReportBean(int count, double amount, double avgAmount, long date) {
        this.count = count;
        this.amount = amount;
        this.avgAmount = avgAmount;
        this.date = date;
    }

    public final int getCount() {
        return this.count;
    }

    public final double getAmount() {
        return this.amount;
    }

    public final double getAvgAmount() {
        return this.avgAmount;
    }

    public final long getDate() {
        return this.date;
    }
}
