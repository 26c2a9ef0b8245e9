package com.lansanix.hqpayrn.common.util;

/** Cuts the date ("yyyy-MM-dd") or the time ("HH:mm") out of a server time string "yyyy-MM-dd HH:mm:ss". */
public final class DateFormatter {
    private DateFormatter() {
    }

    public static String formatDate(String time) {
        if (time == null) {
            return "";
        }
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }

    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        return time.length() >= 16 ? time.substring(11, 16) : time;
    }
}
