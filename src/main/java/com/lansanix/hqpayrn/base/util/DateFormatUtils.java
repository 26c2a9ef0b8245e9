/*
 * Builds date formatters and calendars bound to a given time zone. The $default helpers stand in
 * for default arguments: when their mask bit is set they replace the time zone with GMT+08:00, and
 * they ignore the trailing Object parameter. StringUtils.formatTimestamp reaches getDateFormat
 * through its $default helper this way.
 */
package com.lansanix.hqpayrn.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class DateFormatUtils {

    public static final Companion instance = new Companion();

    public static final class Companion {
        private Companion() {
        }

        // Bit 2 of the mask selects the default time zone GMT+08:00.
        public static SimpleDateFormat getDateFormat$default(Companion companion, String pattern, TimeZone timeZone, int mask, Object obj) {
            if ((mask & 2) != 0) {
                timeZone = TimeZone.getTimeZone("GMT+08:00");
            }
            return companion.getDateFormat(pattern, timeZone);
        }

        // Bit 1 of the mask selects the default time zone GMT+08:00.
        public static Calendar getCalendar$default(Companion companion, TimeZone timeZone, int mask, Object obj) {
            if ((mask & 1) != 0) {
                timeZone = TimeZone.getTimeZone("GMT+08:00");
            }
            return companion.getCalendar(timeZone);
        }

        public final SimpleDateFormat getDateFormat(String pattern, TimeZone timeZone) {
            // A new formatter is made on every call, so callers never share a SimpleDateFormat,
            // which is not thread-safe.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            simpleDateFormat.setTimeZone(timeZone);
            return simpleDateFormat;
        }

        public final Calendar getCalendar(TimeZone timeZone) {
            // The calendar holds the current instant; setting the zone only changes how its fields
            // are read.
            Calendar instance = Calendar.getInstance();
            instance.setTimeZone(timeZone);
            return instance;
        }
    }
}
