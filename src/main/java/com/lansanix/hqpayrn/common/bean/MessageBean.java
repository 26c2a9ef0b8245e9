/*
 * Holds one pushed message with its title, content, creation time in milliseconds, read flag and
 * business fields, plus helpers that turn raw values into display text. getAliasTime compares the
 * message's age with millisecond constants built in the static block, which the Companion also
 * exposes. getMoney and getOrderId parse extrasparam as JSON on every call and fall back to null
 * or an empty string when it cannot be read. view is the only field that can change after
 * construction.
 */
package com.lansanix.hqpayrn.common.bean;

import com.lansanix.hqpayrn.base.ext.StringExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 消息实体类
 */
public final class MessageBean implements Serializable {

    public final static Companion Companion = new Companion(null);
    private final int id;
    private final String msgTitle;
    private final String msgContent;
    private final long creationDate;
    private boolean view;
    private final String extrasparam;
    private final String pushType;
    private final String businessType;
    private final String status;
    private final double totalPrice;
    private final double amount;

    public final static class Companion {

        private Companion() {
        }

        public final long getDAY() {
            return MessageBean.DAY;
        }

        public final long getHOUR() {
            return MessageBean.HOUR;
        }

        public final long getMONTH() {
            return MessageBean.MONTH;
        }

        public final long getSECOND() {
            return MessageBean.SECOND;
        }

        public final long getYEAR() {
            return MessageBean.YEAR;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public MessageBean(int id,String msgTitle, String msgContent, long creationDate, boolean view, String extrasparam, String pushType, String businessType, String status, double totalPrice,
                       double amount) {
        Intrinsics.checkNotNullParameter(msgTitle, "msgTitle");
        Intrinsics.checkNotNullParameter(msgContent, "msgContent");
        Intrinsics.checkNotNullParameter(extrasparam, "extrasparam");
        Intrinsics.checkNotNullParameter(pushType, "pushType");
        Intrinsics.checkNotNullParameter(businessType, "businessType");
        Intrinsics.checkNotNullParameter(status, "status");
        this.id = id;
        this.msgTitle = msgTitle;
        this.msgContent = msgContent;
        this.creationDate = creationDate;
        this.view = view;
        this.extrasparam = extrasparam;
        this.pushType = pushType;
        this.businessType = businessType;
        this.status = status;
        this.totalPrice = totalPrice;
        this.amount = amount;
    }

    /**
     * 获取时间的别名字符串
     */
    public final String getAliasTime() {
        long elapsedTime = System.currentTimeMillis() - this.creationDate;
        // SECOND holds 60,000 ms, so this threshold is five minutes and the next branch counts
        // whole minutes; a future creation time gives a negative age and also lands here. Example:
        // an age of 90 minutes (5,400,000 ms) fails the HOUR test and passes DAY, giving 5,400,000
        // / 3,600,000 = 1 hour.
        if (elapsedTime <= 5 * MessageBean.SECOND) {
            return "刚刚";
        } else if (elapsedTime < MessageBean.HOUR) {
            return (elapsedTime / MessageBean.SECOND) + "分钟前";
        } else if (elapsedTime < MessageBean.DAY) {
            return (elapsedTime / MessageBean.HOUR) + "小时前";
        } else if (elapsedTime < MessageBean.MONTH) {
            return (elapsedTime / MessageBean.DAY) + "天前";
        } else if (elapsedTime < MessageBean.YEAR) {
            return (elapsedTime / MessageBean.MONTH) + "月前";
        } else {
            return StringUtils.instance.formatTimestamp(this.creationDate, "yyyy-MM-dd");
        }
    }

    public final double getAmount() {
        return this.amount;
    }

    public final String getBusinessType() {
        return this.businessType;
    }

    public final long getCreationDate() {
        return this.creationDate;
    }

    public final String getExtrasparam() {
        return this.extrasparam;
    }

    public final int getId() {
        return this.id;
    }

    public final Double getMoney() {
        Double money;
        try {
            // Any failure, such as extrasparam not being JSON or amount being missing or not
            // numeric, is caught and gives a null result instead of an exception.
            JSONObject object = new JSONObject(this.extrasparam);
            object.getDouble("amount");
            money = object.getDouble("amount");
        } catch (Exception e) {
            money = null;
        }

        return money;
    }

    public final String getMsgContent() {
        return this.msgContent;
    }

    public final String getMsgTitle() {
        return this.msgTitle;
    }

    public final String getOrderId() {
        String orderId = "";
        try {
            // getString throws when orderId is absent, and the catch turns that into the
            // empty-string default.
            JSONObject object = new JSONObject(this.extrasparam);
            String value = object.getString("orderId");
            if (value != null) {
                orderId = value;
            }
        } catch (Exception e) {
        }

        return orderId;
    }

    public final String getPushType() {
        return this.pushType;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getSubTitle() {
        // Passes the title, the word 通知 and an empty replacement to the default-argument form of
        // the replaceLast helper.
        return StringExtKt.replaceLast$default(this.msgTitle, "通知", "", null, 4, null);
    }

    public final double getTotalPrice() {
        return this.totalPrice;
    }

    public final boolean getView() {
        return this.view;
    }

    public final void setView(boolean value) {
        this.view = value;
    }


    private static final long SECOND;
    private static final long HOUR;
    private static final long DAY;
    private static final long MONTH;
    private static final long YEAR;

    static {
        // The chained assignments fill the constants inside-out: SECOND = 60,000, HOUR =
        // 3,600,000, DAY = 86,400,000, then MONTH = 2,592,000,000 and YEAR = 31,104,000,000. The
        // 1000L literal keeps every product in long arithmetic.
        DAY = 24 * (HOUR = 60 * (SECOND = 60 * 1000L));
        YEAR = 12 * (MONTH = 30 * DAY);
    }
}
