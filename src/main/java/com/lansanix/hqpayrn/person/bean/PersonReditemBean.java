/*
 * Holds one item's name, two date strings and totalAmount, all final; unlike its PersonRedBean
 * container, it is Serializable.
 */
package com.lansanix.hqpayrn.person.bean;

import java.io.Serializable;

public final class PersonReditemBean implements Serializable {

    /**
     * validityDate and grantDate stay plain strings; this class does no parsing or format check on
     * them.
     */
    private final String name, validityDate, grantDate;
    private final double totalAmount;

    public PersonReditemBean(String name, String validityDate, String grantDate, double totalAmount) {
        this.name = name;
        this.validityDate = validityDate;
        this.grantDate = grantDate;
        this.totalAmount = totalAmount;
    }

    public final String getGrantDate() {
        return grantDate;
    }

    public final String getName() {
        return name;
    }

    public final double getTotalAmount() {
        return totalAmount;
    }

    public final String getValidityDate() {
        return validityDate;
    }
}
