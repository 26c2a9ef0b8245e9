/*
 * Carries one bill entry as a Serializable value, built in a single fourteen-argument constructor
 * call and read through getters. Twelve fields are final; only tunnelPay and serviceFeeType can be
 * changed after construction, through their setters. Nothing here validates or derives any value.
 */
package com.lansanix.hqpayrn.person.bean;

import java.io.Serializable;

public final class PersonBill implements Serializable {

    private final int id;
    /**
     * dateTime is stored as a raw long with no unit conversion or formatting in this class.
     */
    private final long dateTime;
    private final String title, type;
    /**
     * amount holds the numeric value and amountStr a separate text form; nothing here keeps the
     * two in step, so whoever builds the bill must pass matching values.
     */
    private final double amount;
    private final String amountStr;
    private final String businessCn;
    private final String status;
    private final String txnOpt, inCome, tradeNo;
    private final String fundBills;
    /**
     * tunnelPay is a boxed Boolean and may be null; unboxing getTunnelPay() into a boolean without
     * a check throws NullPointerException in that case.
     */
    private Boolean tunnelPay;
    // 手续费
    private String serviceFeeType;

    public PersonBill(int id, long dateTime, String title, String type, double amount, String amountStr, String businessCn, String status, String txnOpt, String inCome, String tradeNo, String fundBills, Boolean tunnelPay, String serviceFeeType) {
        this.id = id;
        this.dateTime = dateTime;
        this.title = title;
        this.type = type;
        this.amount = amount;
        this.amountStr = amountStr;
        this.businessCn = businessCn;
        this.status = status;
        this.txnOpt = txnOpt;
        this.inCome = inCome;
        this.tradeNo = tradeNo;
        this.fundBills = fundBills;
        this.tunnelPay = tunnelPay;
        this.serviceFeeType = serviceFeeType;
    }

    public final double getAmount() {
        return amount;
    }

    public final String getAmountStr() {
        return amountStr;
    }

    public final String getBusinessCn() {
        return businessCn;
    }

    public final long getDateTime() {
        return dateTime;
    }

    public final String getFundBills() {
        return fundBills;
    }

    public final int getId() {
        return id;
    }

    public final String getInCome() {
        return inCome;
    }

    public final String getServiceFeeType() {
        return serviceFeeType;
    }

    public final String getStatus() {
        return status;
    }

    public final String getTitle() {
        return title;
    }

    public final String getTradeNo() {
        return tradeNo;
    }

    public final Boolean getTunnelPay() {
        return tunnelPay;
    }

    public final String getTxnOpt() {
        return txnOpt;
    }

    public final String getType() {
        return type;
    }

    public final void setServiceFeeType(String serviceFeeType) {
        this.serviceFeeType = serviceFeeType;
    }

    public final void setTunnelPay(Boolean tunnelPay) {
        this.tunnelPay = tunnelPay;
    }
}
