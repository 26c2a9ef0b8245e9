/*
 * Groups PersonReditemBean entries under one day string, with num kept as a String and sum as a
 * double.
 */
package com.lansanix.hqpayrn.person.bean;

import java.util.ArrayList;

public final class PersonRedBean {

    /**
     * num and sum are passed in separately; nothing here derives them from dayItems, so they can
     * disagree with the list.
     */
    private final String day, num;
    private final double sum;
    private final ArrayList<PersonReditemBean> dayItems;

    public PersonRedBean(String day, String num, double sum, ArrayList<PersonReditemBean> dayItems) {
        this.day = day;
        this.num = num;
        this.sum = sum;
        this.dayItems = dayItems;
    }

    public final String getDay() {
        return day;
    }

    public final ArrayList<PersonReditemBean> getDayItems() {
        return dayItems;
    }

    public final String getNum() {
        return num;
    }

    public final double getSum() {
        return sum;
    }
}
