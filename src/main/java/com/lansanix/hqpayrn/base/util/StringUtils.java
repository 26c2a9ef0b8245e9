/*
 * Collects string helpers for number formatting, masking, date-part formatting, splitting and
 * styled Spannable text, reached through the static instance. Several helpers build on one
 * another: formatDouble rounds with roundDouble before formatting, maskIdCard and maskPhone call
 * maskString, and formatYearMonthDay calls joinDate. Likewise, splitToIntegers calls splitString,
 * highlightText calls setTextColorRange, and formatTimestamp gets its formatter from
 * DateFormatUtils. Each $default method fills in the argument whose mask bit is set, for example a
 * '-' separator or a precision of 2, and ignores its trailing Object parameter.
 */
package com.lansanix.hqpayrn.base.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;

import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class StringUtils {
    public static final Companion instance = new Companion();

    public static final class Companion {
        private Companion() {
        }

        // Rounding mode 3 is ROUND_FLOOR.
        public final double roundDouble(double value, int precision) {
            // The value goes through its decimal String form, so 0.1 scales as 0.1 and not as its
            // binary expansion. Flooring moves toward negative infinity, so at precision 2, 1.239
            // gives 1.23 and -1.231 gives -1.24.
            return new BigDecimal(String.valueOf(value)).setScale(precision, 3).doubleValue();
        }

        public static String formatDouble$default(Companion companion, double value, int precision, int mask, Object obj) {
            if ((mask & 2) != 0) {
                precision = 2;
            }
            return companion.formatDouble(value, precision);
        }

        public final String formatDouble(double value, int precision) {
            // NumberFormat uses the default locale, so grouping and decimal marks follow the
            // device: 1234.5 at precision 2 gives 1,234.50 in an English locale.
            NumberFormat numberInstance = NumberFormat.getNumberInstance();
            numberInstance.setMaximumFractionDigits(precision);
            // Equal minimum and maximum fraction digits give a fixed number of decimals, padded
            // with zeros.
            numberInstance.setMinimumFractionDigits(precision);
            String format = numberInstance.format(roundDouble(value, precision));
            return format;
        }

        public static String maskString$default(Companion companion, String str, int keepStart, int keepEnd, char maskChar, int mask, Object obj) {
            if ((mask & 8) != 0) {
                maskChar = '*';
            }
            return companion.maskString(str, keepStart, keepEnd, maskChar);
        }

        // Keeps the first keepStart and last keepEnd characters and masks the rest;
        // strings not longer than both counts are returned unmasked.
        public final String maskString(String str, int keepStart, int keepEnd, char maskChar) {
            int end;
            int start;
            if (TextUtils.isEmpty(str)) {
                return str;
            }
            int max = Math.max(keepStart, keepEnd);
            // When keepStart plus keepEnd reaches the length while the length still exceeds the
            // larger count, end falls at or before start and nothing is masked. For example,
            // "abcde" with 3 and 4 gives start 3 and end 1, and the string comes back as "abcde".
            if (str.length() > max) {
                end = str.length() - keepEnd;
                start = keepStart;
            } else {
                start = 0;
                end = 0;
            }
            char[] charArray = str.toCharArray();
            StringBuilder sb = new StringBuilder();
            int length = charArray.length;
            int index = 0;
            int position = 0;
            while (index < length) {
                char ch = charArray[index];
                int nextPosition = position + 1;
                // Positions from start up to but not including end are masked: maskPhone on
                // "12345678901" has start 3 and end 7 and gives "123****8901".
                if (position < start || position >= end) {
                    sb.append(ch);
                } else {
                    sb.append(maskChar);
                }
                index++;
                position = nextPosition;
            }
            String result = sb.toString();
            return result;
        }

        /**
         * Keeps the first keepCount characters, then appends a space and starCount asterisks
         * whatever the original length: "abcdef" with 2 and 3 gives "ab ***". A starCount of 0 or
         * less adds no asterisks.
         */
        public final String truncateWithStars(String str, int keepCount, int starCount) {
            char[] charArray = str.toCharArray();
            StringBuilder sb = new StringBuilder();
            int length = charArray.length;
            int index = 0;
            int position = 0;
            while (index < length) {
                int nextPosition = position + 1;
                if (position < keepCount) {
                    sb.append(charArray[index]);
                }
                index++;
                position = nextPosition;
            }
            sb.append(" ");
            Iterator<Integer> it = RangesKt.until(0, starCount).iterator();
            while (it.hasNext()) {
                ((IntIterator) it).nextInt();
                sb.append("*");
            }
            String result = sb.toString();
            return result;
        }

        public final String maskIdCard(String idCard) {
            // Masks all but the last four characters, so "123456789012" becomes "********9012";
            // strings of four characters or fewer stay unchanged.
            return maskString(idCard, 0, 4, '*');
        }

        public final String maskPhone(String phone) {
            // Keeps three leading and four trailing characters; anything is masked only when the
            // string is longer than seven characters.
            return maskString(phone, 3, 4, '*');
        }

        public static String formatMonthDay$default(Companion companion, int month, int day, char separator, int mask, Object obj) {
            if ((mask & 4) != 0) {
                separator = '-';
            }
            return companion.formatMonthDay(month, day, separator);
        }

        // The month is zero-based as in Calendar.
        public final String formatMonthDay(int month, int day, char separator) {
            String monthText;
            String dayText;
            // Only the month is shifted; the day is used as the day of month and zero-padded, so
            // month 0 gives "01" and day 5 gives "05".
            int displayMonth = month + 1;
            if (displayMonth < 10) {
                monthText = "0" + displayMonth;
            } else {
                monthText = String.valueOf(displayMonth);
            }
            if (day < 10) {
                dayText = "0" + day;
            } else {
                dayText = String.valueOf(day);
            }
            return monthText + separator + dayText;
        }

        public static String formatYearMonthDay$default(Companion companion, int year, int month, int day, char separator, int mask, Object obj) {
            if ((mask & 8) != 0) {
                separator = '-';
            }
            return companion.formatYearMonthDay(year, month, day, separator);
        }

        // The month is zero-based as in Calendar.
        public final String formatYearMonthDay(int year, int month, int day, char separator) {
            String monthText;
            String dayText;
            // The month and day get the same padding as in formatMonthDay, while the year is used
            // as given, without padding.
            int displayMonth = month + 1;
            if (displayMonth < 10) {
                monthText = "0" + displayMonth;
            } else {
                monthText = String.valueOf(displayMonth);
            }
            if (day < 10) {
                dayText = "0" + day;
            } else {
                dayText = String.valueOf(day);
            }
            return joinDate(String.valueOf(year), monthText, dayText, separator);
        }

        public static String joinDate$default(Companion companion, String year, String month, String day, char separator, int mask, Object obj) {
            if ((mask & 8) != 0) {
                separator = '-';
            }
            return companion.joinDate(year, month, day, separator);
        }

        public final String joinDate(String year, String month, String day, char separator) {
            // The parts are joined as they are, with no padding or validation.
            return year + separator + month + separator + day;
        }

        public static String[] splitString$default(Companion companion, String str, char separator, int mask, Object obj) {
            if ((mask & 2) != 0) {
                separator = '-';
            }
            return companion.splitString(str, separator);
        }

        public final String[] splitString(String str, char separator) {
            if (str != null) {
                try {
                    char[] delimiters = {separator};
                    // Splits on every separator with no limit and keeps empty parts: "1--3" gives
                    // "1", "" and "3", and an empty string gives one empty part.
                    List<String> parts = StringsKt.split(str, delimiters, false, 0);
                    return parts.toArray(new String[0]);
                } catch (Exception unused) {
                    return null;
                }
            } else {
                return null;
            }
        }

        public static Integer[] splitToIntegers$default(Companion companion, String str, char separator, int mask, Object obj) {
            if ((mask & 2) != 0) {
                separator = '-';
            }
            return companion.splitToIntegers(str, separator);
        }

        // Returns null when splitting fails or any part is not a number.
        public final Integer[] splitToIntegers(String str, char separator) {
            Integer[] result;
            String[] parts = splitString(str, separator);
            if (parts != null) {
                try {
                    int length = parts.length;
                    Integer[] values = new Integer[length];
                    for (int index = 0; index < length; index++) {
                        // Any part that is not an int, an empty one included, throws and turns the
                        // whole result into null, so "1-2-3" gives [1, 2, 3] but "1--3" gives
                        // null.
                        values[index] = Integer.valueOf(Integer.parseInt(parts[index]));
                    }
                    result = values;
                } catch (Exception unused) {
                    result = null;
                }
                if (result != null) {
                    return result;
                }
                return null;
            }
            return null;
        }

        public static String formatTimestamp$default(Companion companion, long timestamp, String format, int mask, Object obj) {
            if ((mask & 2) != 0) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            return companion.formatTimestamp(timestamp, format);
        }

        public final String formatTimestamp(long timestamp, String format) {
            // Mask 2 with a null zone makes the formatter use GMT+08:00, so the result does not
            // follow the device's time zone.
            String result = DateFormatUtils.Companion.getDateFormat$default(DateFormatUtils.instance, format, null, 2, null).format(new Date(timestamp));
            return result;
        }

        // Applies the text size to the last count characters.
        public final Spannable setTrailingTextSize(String str, int count, int size) {
            SpannableString spannableString = new SpannableString(str);
            // A count larger than the string makes this start negative, and clamping it to 0 sizes
            // the whole string; for "100 pts" with count 3 the span covers "pts".
            int length = str.length() - count;
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size);
            int fullLength = str.length();
            int max = Math.max(0, Math.min(length, fullLength));
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not take
            // the span.
            spannableString.setSpan(absoluteSizeSpan, max, str.length(), 33);
            return spannableString;
        }

        // Colors the characters from start to end, clamped to the string bounds.
        public final Spannable setTextColorRange(String str, int start, int end, int color) {
            SpannableString spannableString = new SpannableString(str);
            int length = str.length();
            int max = Math.max(0, Math.min(start, length));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            int fullLength = str.length();
            // The end is clamped to the length and to no less than the start, so an end before the
            // start gives an empty span instead of an invalid range.
            spannableString.setSpan(foregroundColorSpan, max, Math.max(max, Math.min(end, fullLength)), 33);
            return spannableString;
        }

        // Formats the string resource with param and colors the first occurrence of param.
        public final Spannable highlightText(Context context, int resId, String param, int color) {
            String formattedString = ToastExtKt.getFormattedString(resId, context, param);
            // The search is case-sensitive, and the end index is start plus the parameter's
            // length, so the whole parameter text is covered.
            int start = StringsKt.indexOf(formattedString, param, 0, false);
            return setTextColorRange(formattedString, start, param.length() + start, color);
        }
    }
}
