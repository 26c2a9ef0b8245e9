/*
 * Holds a person's profile as twelve final values set once by the constructor and exposed through
 * getters, with no validation, defaults or derived values.
 */
package com.lansanix.hqpayrn.person.bean;

public final class PersonInfoBean {

    /**
     * realName and longTerm are primitive booleans and cannot be null, while every String field
     * holds null if the constructor receives null.
     */
    private final boolean realName;
    private final String legalName;
    private final String idCard;
    /**
     * sex is kept as a raw int; this class attaches no meaning to its values.
     */
    private final int sex;
    private final String realNameLevel;
    private final boolean longTerm;
    private final String cardPicStatus;
    private final String phone, email, nationality;
    /**
     * validToDate is a long and idCardOutDate an int; both are stored exactly as passed, with no
     * conversion between them.
     */
    private final long validToDate;
    private final int idCardOutDate;

    public PersonInfoBean(boolean realName, String legalName, String idCard, int sex, String realNameLevel, boolean longTerm, String cardPicStatus, String phone, String email, String nationality, long validToDate,int idCardOutDate) {
        this.realName = realName;
        this.legalName = legalName;
        this.idCard = idCard;
        this.sex = sex;
        this.realNameLevel = realNameLevel;
        this.longTerm = longTerm;
        this.cardPicStatus = cardPicStatus;
        this.phone = phone;
        this.email = email;
        this.nationality = nationality;
        this.validToDate = validToDate;
        this.idCardOutDate=idCardOutDate;
    }

    public final String getCardPicStatus() {
        return cardPicStatus;
    }

    public final String getEmail() {
        return email;
    }

    public final String getIdCard() {
        return idCard;
    }

    public final int getIdCardOutDate() {
        return idCardOutDate;
    }

    public final String getLegalName() {
        return legalName;
    }

    public final boolean getLongTerm() {
        return longTerm;
    }

    public final String getNationality() {
        return nationality;
    }

    public final String getPhone() {
        return phone;
    }

    public final boolean getRealName() {
        return realName;
    }

    public final String getRealNameLevel() {
        return realNameLevel;
    }

    public final int getSex() {
        return sex;
    }

    public final long getValidToDate() {
        return validToDate;
    }
}
