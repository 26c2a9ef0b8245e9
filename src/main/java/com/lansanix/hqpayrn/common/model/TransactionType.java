/*
 * Enum of transaction kinds whose value string matches the constant name; for example,
 * REFUND.getValue() returns "REFUND".
 */
package com.lansanix.hqpayrn.common.model;

public enum TransactionType {
    INVOICE("INVOICE"),
    REFUND("REFUND"),
    WITHDRAW("WITHDRAW"),
    CHARGE("CHARGE"),
    TRANSFER("TRANSFER");
    private final String value;

    TransactionType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
