/*
 * Holds a merchant enterprise's registration name, legal name, website, industry category and
 * correspondence address as unchanging strings set once in the constructor.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

public final class EnterPriseBean {
    private final String correspondenceAddress;
    private final String industryCategory;
    private final String legalName;
    private final String registrationName;
    private final String website;

    /**
     * Parameters run registrationName, legalName, website, industryCategory,
     * correspondenceAddress. All are Strings, so a wrong order still compiles, and values are
     * stored as passed with no null or format check.
     */
    public EnterPriseBean(@NotNull String registrationName, @NotNull String legalName, @NotNull String website, @NotNull String industryCategory, @NotNull String correspondenceAddress) {
        this.registrationName = registrationName;
        this.legalName = legalName;
        this.website = website;
        this.industryCategory = industryCategory;
        this.correspondenceAddress = correspondenceAddress;
    }

    @NotNull
    public final String getRegistrationName() {
        return this.registrationName;
    }

    @NotNull
    public final String getLegalName() {
        return this.legalName;
    }

    @NotNull
    public final String getWebsite() {
        return this.website;
    }

    @NotNull
    public final String getIndustryCategory() {
        return this.industryCategory;
    }

    @NotNull
    public final String getCorrespondenceAddress() {
        return this.correspondenceAddress;
    }
}
