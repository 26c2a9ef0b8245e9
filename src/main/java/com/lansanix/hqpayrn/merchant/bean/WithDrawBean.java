/*
 * Describes one withdrawal: id, creation time as a long, amount as a double, bank, withdrawal
 * status, account name and account number. It is Serializable and its fields are only primitives
 * and Strings, so instances serialize whole.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

public final class WithDrawBean implements Serializable {
    private final double amount;
    @NotNull
    private final String bank;
    @NotNull
    private final String bankAccount;
    @NotNull
    private final String bankAccountName;
    private final long creationDate;
    private final int id;
    @NotNull
    private final String withdrawalStatus;

    /**
     * Order is id, creationDate, amount, then bank, status, account name and account number. The
     * last four are all Strings, so a swap among them compiles unnoticed.
     */
    public WithDrawBean(int id, long creationDate, double amount, @NotNull String bank, @NotNull String withdrawalStatus, @NotNull String bankAccountName, @NotNull String bankAccount) {
        this.id = id;
        this.creationDate = creationDate;
        this.amount = amount;
        this.bank = bank;
        this.withdrawalStatus = withdrawalStatus;
        this.bankAccountName = bankAccountName;
        this.bankAccount = bankAccount;
    }

    public final int getId() {
        return this.id;
    }

    public final long getCreationDate() {
        return this.creationDate;
    }

    public final double getAmount() {
        return this.amount;
    }

    @NotNull
    public final String getBank() {
        return this.bank;
    }

    @NotNull
    public final String getWithdrawalStatus() {
        return this.withdrawalStatus;
    }

    @NotNull
    public final String getBankAccountName() {
        return this.bankAccountName;
    }

    @NotNull
    public final String getBankAccount() {
        return this.bankAccount;
    }
}
