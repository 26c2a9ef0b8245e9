/*
 * Holds three contact groups (business, technical, customer), each a name, telephone and email
 * string, fixed at construction and read through getters. The three have* methods let a caller
 * test whether a group carries any data before showing it. Each one checks its own three fields
 * with TextUtils.isEmpty, so null and "" both count as missing.
 */
package com.lansanix.hqpayrn.merchant.bean;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

public final class ContactBean {
    private final String businessContact;
    private final String businessContactEmail;
    private final String businessTel;
    private final String customerContact;
    private final String customerContactEmail;
    private final String customerTel;
    private final String technicalContact;
    private final String technicalContactEmail;
    private final String technicalTel;

    public ContactBean(@NotNull String businessContact, @NotNull String businessTel, @NotNull String businessContactEmail, @NotNull String technicalContact, @NotNull String technicalTel, @NotNull String technicalContactEmail, @NotNull String customerContact, @NotNull String customerTel, @NotNull String customerContactEmail) {
        this.businessContact = businessContact;
        this.businessTel = businessTel;
        this.businessContactEmail = businessContactEmail;
        this.technicalContact = technicalContact;
        this.technicalTel = technicalTel;
        this.technicalContactEmail = technicalContactEmail;
        this.customerContact = customerContact;
        this.customerTel = customerTel;
        this.customerContactEmail = customerContactEmail;
    }

    @NotNull
    public final String getBusinessContact() {
        return this.businessContact;
    }

    @NotNull
    public final String getBusinessTel() {
        return this.businessTel;
    }

    @NotNull
    public final String getBusinessContactEmail() {
        return this.businessContactEmail;
    }

    @NotNull
    public final String getTechnicalContact() {
        return this.technicalContact;
    }

    @NotNull
    public final String getTechnicalTel() {
        return this.technicalTel;
    }

    @NotNull
    public final String getTechnicalContactEmail() {
        return this.technicalContactEmail;
    }

    @NotNull
    public final String getCustomerContact() {
        return this.customerContact;
    }

    @NotNull
    public final String getCustomerTel() {
        return this.customerTel;
    }

    @NotNull
    public final String getCustomerContactEmail() {
        return this.customerContactEmail;
    }

    /**
     * True when at least one of the three business fields is non-empty. For example, name "" and
     * tel null with email "a@b" gives true, while all three null or "" gives false. A value made
     * only of spaces is not empty to TextUtils.isEmpty, so it counts as present.
     */
    public final boolean haveBusiness() {
        return !TextUtils.isEmpty(this.businessContact) || !TextUtils.isEmpty(this.businessTel) || !TextUtils.isEmpty(this.businessContactEmail);
    }

    /**
     * Same rule as haveBusiness, applied to the technical name, telephone and email.
     */
    public final boolean haveTech() {
        return !TextUtils.isEmpty(this.technicalContact) || !TextUtils.isEmpty(this.technicalTel) || !TextUtils.isEmpty(this.technicalContactEmail);
    }

    /**
     * Same rule as haveBusiness, applied to the customer name, telephone and email.
     */
    public final boolean haveCustomer() {
        return !TextUtils.isEmpty(this.customerContact) || !TextUtils.isEmpty(this.customerTel) || !TextUtils.isEmpty(this.customerContactEmail);
    }
}
