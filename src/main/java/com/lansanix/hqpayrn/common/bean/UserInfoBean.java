/*
 * Mutable holder for a user's phone, email, balance, bank card count, unread message count, legal
 * name, ID number and real-name flag. clear resets it, myCopy overwrites it from another instance,
 * and the getters turn absent values into empty strings or false for display.
 */
package com.lansanix.hqpayrn.common.bean;

import kotlin.jvm.internal.Intrinsics;

/**
 * 用户基本信息
 */
public final class UserInfoBean {


    /**
     * 手机号
     */
    private String phone = "";
    /**
     * 邮箱
     */
    private String email = "";

    /**
     * 余额
     */
    private double money;

    /**
     * 银行卡数量
     */
    private int bankNum;

    /**
     * 未读消息数
     */
    private int unReadMessage;

    /**
     * 用户姓名
     */
    private String legalName;

    /**
     * 身份证号
     */
    private String idCard;

    /**
     * 是否实名认证
     */
    private Boolean isRealName;


    /**
     * 清除数据
     */
    public final void clear() {
        // Sets bankNum to -1 rather than 0, unlike a new bean whose count starts at 0, and sets
        // isRealName back to null so isLoadRealName reports false again.
        this.phone = "";
        this.email = "";
        this.isRealName = null;
        this.money = 0;
        this.bankNum = -1;
        this.legalName = null;
        this.idCard = null;
        this.unReadMessage = 0;
    }

    /**
     * 获取用户银行卡数量
     *
     * @return 银行卡数量
     */
    public final int getBankNum() {
        return this.bankNum;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getIdCard() {
        // A null ID number, as after clear, is shown as an empty string.
        return this.idCard == null ? "" : this.idCard;
    }

    public final String getLegalName() {
        return this.legalName == null ? "" : this.legalName;
    }

    /**
     * 获取余额
     *
     * @return 余额
     */
    public final double getMoney() {
        return this.money;
    }

    public final String getPhone() {
        return this.phone;
    }

    /**
     * 获取用户未读消息
     *
     * @return 未读消息数
     */
    public final int getUnReadMessage() {
        return this.unReadMessage;
    }


    public final String getUnReadMessageStr() {
        // Counts above 99 collapse to 99+: 99 prints as 99, 100 as 99+.
        if (unReadMessage > 99) {
            return "99+";
        } else {
            return String.valueOf(unReadMessage);
        }
    }


    public final boolean haveUnReadMessage() {
        return this.unReadMessage > 0;
    }

    /**
     * 有没有加载过实名认证
     */
    public final boolean isLoadRealName() {
        // Null marks a real-name status that has not been loaded; both true and false count as
        // loaded.
        return isRealName != null;
    }

    public final boolean isRealName() {
        Boolean realName = this.isRealName;
        // An unloaded status reads as false, so callers that must tell unknown from not verified
        // check isLoadRealName first.
        return realName != null ? realName : false;
    }

    public final void myCopy(UserInfoBean info) {
        Intrinsics.checkNotNullParameter(info, "info");

        // Copying an instance onto itself is skipped; otherwise all eight fields are overwritten,
        // nulls included, and the string fields share the other bean's references.
        if (this != info) {

            phone = info.phone;
            this.email = info.email;
            this.money = info.money;
            this.bankNum = info.bankNum;
            this.unReadMessage = info.unReadMessage;
            this.isRealName = info.isRealName;
            this.legalName = info.legalName;
            this.idCard = info.idCard;
        }
    }

    public final void setBankNum(int value) {
        this.bankNum = value;
    }

    public final void setEmail(String value) {
        // The email and phone setters reject null, while legalName and idCard accept it and their
        // getters map it to an empty string.
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.email = value;
    }

    public final void setIdCard(String value) {
        this.idCard = value;
    }

    public final void setIsRealName(Boolean value) {
        this.isRealName = value;
    }

    public final void setLegalName(String value) {
        this.legalName = value;
    }

    public final void setMoney(double value) {
        this.money = value;
    }

    public final void setPhone(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        this.phone = value;
    }

    public final void setUnReadMessage(int value) {
        this.unReadMessage = value;
    }
}
