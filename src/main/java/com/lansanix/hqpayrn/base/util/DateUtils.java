/*
 * Holds input validators built on regular expressions and builders for year-month-day strings. The
 * date helpers take zero-based months, as Calendar reports them, and share formatMonth for the
 * two-digit month; formatDate delegates to StringUtils.formatTimestamp. Each $default method
 * replaces an argument with a default when its mask bit is set: 1 for the first argument, 2 for
 * the second and 4 for the third.
 */
package com.lansanix.hqpayrn.base.util;

import java.util.Calendar;
import java.util.regex.Pattern;

public final class DateUtils {

    public static final boolean isPhone(String str) {
        // Each validator compiles its pattern on every call and, through matches(), requires the
        // whole string to match.
        return Pattern.compile("^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$").matcher(str).matches();
    }

    public static final boolean isEmail(String str) {
        return Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$").matcher(str).matches();
    }

    public static final boolean isIdCard(String str) {
        return Pattern.compile("^[1-9]((\\d{13})|(\\d{16}))[x|0-9]$").matcher(str).matches();
    }

    public static final boolean isMoney(String str) {
        // Accepts an optional minus sign, at least one leading digit and an optional fraction with
        // digits after the point: "-0.25" and "12" match, while ".5" and "1." do not.
        return Pattern.compile("^[-]?[0-9]((\\d*$)|(\\d*\\.\\d+$))").matcher(str).matches();
    }

    public static String formatDate$default(long timestamp, char separator, int mask, Object obj) {
        if ((mask & 1) != 0) {
            // This is the device clock's current time; formatTimestamp then reads the day in
            // GMT+08:00.
            timestamp = System.currentTimeMillis();
        }
        if ((mask & 2) != 0) {
            separator = '-';
        }
        return formatDate(timestamp, separator);
    }

    public static final String formatDate(long timestamp, char separator) {
        StringUtils.Companion instance = StringUtils.instance;
        String separatorText = String.valueOf(separator);
        return instance.formatTimestamp(timestamp, "yyyy" + separatorText + "MM" + separatorText + "dd");
    }

    public static String getMonthStart$default(int year, int month, char separator, int mask, Object obj) {
        if ((mask & 1) != 0) {
            // The current year and month come from the device's default calendar, so a defaulted
            // month is zero-based like an explicit one.
            Calendar instance = Calendar.getInstance();
            year = instance.get(Calendar.YEAR);
        }
        if ((mask & 2) != 0) {
            Calendar instance2 = Calendar.getInstance();
            month = instance2.get(Calendar.MONTH);
        }
        if ((mask & 4) != 0) {
            separator = '-';
        }
        return getMonthStart(year, month, separator);
    }

    public static final String getMonthStart(int year, int month, char separator) {
        // The day is always "01", so month 2 with the default separator gives "<year>-03-01".
        return "" + year + separator + formatMonth(month) + separator + "01";
    }

    public static String getMonthEnd$default(int year, int month, char separator, int mask, Object obj) {
        if ((mask & 1) != 0) {
            Calendar instance = Calendar.getInstance();
            year = instance.get(Calendar.YEAR);
        }
        if ((mask & 2) != 0) {
            Calendar instance2 = Calendar.getInstance();
            month = instance2.get(Calendar.MONTH);
        }
        if ((mask & 4) != 0) {
            separator = '-';
        }

        return getMonthEnd(year, month, separator);
    }

    // The actual maximum of DAY_OF_MONTH is the last day of the month.
    public static final String getMonthEnd(int year, int month, char separator) {
        Calendar instance = Calendar.getInstance();
        // Day 1 keeps a month shorter than the current day from rolling over into the next one.
        instance.set(Calendar.DAY_OF_MONTH, 1);
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, month);
        int actualMaximum = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day needs no padding because every month's last day has two digits.
        return "" + year + separator + formatMonth(month) + separator + actualMaximum;

    }

    // Turns a zero-based month into a two-digit month number.
    public static final String formatMonth(int month) {
        String str;
        int displayMonth = month + 1;
        if (displayMonth < 10) {
            str = "0" + displayMonth;
        } else {
            str = String.valueOf(displayMonth);
        }
        return str;
    }
}
