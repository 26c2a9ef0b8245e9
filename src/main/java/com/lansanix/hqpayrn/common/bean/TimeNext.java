/*
 * Year, month and day tree whose children are built on demand. The first calculationNexts on a
 * YEAR node adds twelve MONTH children. The first call on such a month reads the year through the
 * parent link set by addNext and adds one DAY child per day of that month.
 */
package com.lansanix.hqpayrn.common.bean;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeNext extends Next {

    public enum TimeType {
        NONE,
        /**
         * 类型是年
         */
        YEAR,
        /**
         * 类型是月
         */
        MONTH,
        /**
         * 天的类型
         */
        DAY,
    }

    private int time;

    private TimeType timeType;

    public TimeNext(String name, int time, TimeType tp) {
        super(name);
        this.time = time;
        this.timeType = tp;
    }

    public int getTime() {
        return time;
    }

    @Override
    public ArrayList<Next> calculationNexts() {
        // Children are generated only while the list is empty; a NONE or DAY node, or a month
        // without a TimeNext parent, stays empty and is checked again on every call.
        if (this.nexts.isEmpty()) {

            int allCount = 0, index = 0;
            if (this.timeType == TimeType.YEAR) {
                //年份的情况  循环计算月份
                allCount = 12;
                for (index = 0; index < allCount; index++) {
                    int month = index + 1;
                    // Month time values are zero-based to match Calendar.MONTH, while names are
                    // one-based and padded: index 0 becomes 01.
                    this.addNext(new TimeNext((month < 10 ? "0" : "") + month, index, TimeType.MONTH));
                }
            } else if (this.timeType == TimeType.MONTH) {
                //月份的情况  循环计算天数
                if (this.getParent() != null && this.getParent() instanceof TimeNext) {

                    TimeNext timeNext = (TimeNext) this.getParent();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, timeNext.time);
                    // Day 1 is set before the month so the current day of month cannot push the
                    // date past a short month, such as a 31st rolling out of February.
                    calendar.set(Calendar.DATE, 1);//把日期设置为当月第一天
                    calendar.set(Calendar.MONTH, time);
                    allCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    for (index = 0; index < allCount; index++) {
                        int day = index + 1;
                        // Day time values are one-based, unlike month values.
                        this.addNext(new TimeNext((day < 10 ? "0" : "") + day, day, TimeType.DAY));
                    }
                }

            }

        }

        return super.calculationNexts();
    }
}
