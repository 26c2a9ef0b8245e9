/*
 * Holds a merchant's settlement details: contract start and end times as strings, plus the city,
 * subbranch, account name and number of the settlement account. It also holds the settlement type,
 * day count and cycle, and a nested SettleBank with the bank's name and icon URL. All fields are
 * final and set once, and the getters hand them back unchanged.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

/**
 * 结算信息
 */
public final class SettleInfoBean {
    private final SettleBank bank;
    private final String city;
    private final String contractEndTime;
    private final String contractStartTime;
    private final String settleBankAccount;
    private final String settleBankAccountName;
    private final String settlementCycle;
    private final int settlementDays;
    private final String settlementType;
    private final String subbranch;

    public SettleInfoBean(@NotNull String contractStartTime, @NotNull String contractEndTime, @NotNull String city, @NotNull String subbranch, @NotNull String settleBankAccountName, @NotNull String settleBankAccount, @NotNull String settlementType, int settlementDays, @NotNull String settlementCycle, SettleBank bank) {
        this.contractStartTime = contractStartTime;
        this.contractEndTime = contractEndTime;
        this.city = city;
        this.subbranch = subbranch;
        this.settleBankAccountName = settleBankAccountName;
        this.settleBankAccount = settleBankAccount;
        this.settlementType = settlementType;
        this.settlementDays = settlementDays;
        this.settlementCycle = settlementCycle;
        this.bank = bank;
    }

    @NotNull
    public final String getContractStartTime() {
        return this.contractStartTime;
    }

    @NotNull
    public final String getContractEndTime() {
        return this.contractEndTime;
    }

    @NotNull
    public final String getCity() {
        return this.city;
    }

    @NotNull
    public final String getSubbranch() {
        return this.subbranch;
    }

    @NotNull
    public final String getSettleBankAccountName() {
        return this.settleBankAccountName;
    }

    @NotNull
    public final String getSettleBankAccount() {
        return this.settleBankAccount;
    }

    @NotNull
    public final String getSettlementType() {
        return this.settlementType;
    }

    public final int getSettlementDays() {
        return this.settlementDays;
    }

    @NotNull
    public final String getSettlementCycle() {
        return this.settlementCycle;
    }

    /**
     * May return null when the object was built with a null bank, so callers should check before
     * reading its name or icon.
     */
    public final SettleBank getBank() {
        return this.bank;
    }

    /**
     * Being static, it can be built without an outer SettleInfoBean. It holds the bank's display
     * name and icon address.
     */
    public static final class SettleBank {
        @NotNull
        private final String bankName;
        @NotNull
        private final String iconUrl;

        /**
         * The icon URL comes before the bank name, the reverse of the field order.
         */
        public SettleBank(@NotNull String iconUrl, @NotNull String bankName) {
            this.iconUrl = iconUrl;
            this.bankName = bankName;
        }

        @NotNull
        public final String getIconUrl() {
            return this.iconUrl;
        }

        @NotNull
        public final String getBankName() {
            return this.bankName;
        }
    }
}
