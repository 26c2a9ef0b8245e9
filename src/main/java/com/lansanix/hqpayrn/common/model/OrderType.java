/*
 * Enum of order type codes where each constant's value string equals its own name; for example,
 * PAT.getValue() returns "PAT".
 */
package com.lansanix.hqpayrn.common.model;

public enum OrderType {
    CAQ("CAQ"),
    PAT("PAT"),
    TAC("TAC"),
    TAQ("TAQ"),
    PAQ("PAQ"),
    MAP("MAP"),
    MAT("MAT"),
    PAC("PAC"),
    T("T");

    private final String value;

    OrderType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
