/*
 * Groups the WaterBean entries of one day with that day's label, an entry count num and a total
 * sum, all kept as strings.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class WaterPackageBean {
    @NotNull
    private final ArrayList<WaterBean> dayItems;
    @NotNull
    private final String day;
    @NotNull
    private final String num;
    @NotNull
    private final String sum;

    /**
     * num and sum are stored as given, not counted or added from dayItems, so they can differ from
     * dayItems.size() and the entries' amounts. The list is kept by reference.
     */
    public WaterPackageBean(@NotNull String day, @NotNull String num, @NotNull String sum, @NotNull ArrayList<WaterBean> dayItems) {
        this.day = day;
        this.num = num;
        this.sum = sum;
        this.dayItems = dayItems;
    }

    @NotNull
    public final String getDay() {
        return this.day;
    }

    @NotNull
    public final String getNum() {
        return this.num;
    }

    @NotNull
    public final String getSum() {
        return this.sum;
    }

    @NotNull
    public final ArrayList<WaterBean> getDayItems() {
        return this.dayItems;
    }
}
