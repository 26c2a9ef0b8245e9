/*
 * Stand-in for the app's payment backend, which can't be had here: the date formats its
 * query parameters use, read and written in the app's zone (GMT+08:00), whatever the host's.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class Dates {
    private Dates() {}

    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");

    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM", "yyyyMMdd"};

    /** Millis for a date text or millis text; def when empty or unreadable. */
    static long parse(String s, long def) {
        if (s == null || s.trim().isEmpty()) return def;
        s = pad(s);
        if (s.matches("\\d{10,}")) return Long.parseLong(s);
        for (String f : FORMATS) {
            try {
                SimpleDateFormat sdf = formatter(f);
                sdf.setLenient(false);
                if (s.length() == f.replace("'", "").length()) return sdf.parse(s).getTime();
            } catch (ParseException ignored) {
            }
        }
        return def;
    }

    /** End of the range: a bare day (or month) text covers the whole day (or month). */
    static long parseEnd(String s, long def) {
        long t = parse(s, Long.MIN_VALUE);
        if (t == Long.MIN_VALUE) return def;
        String v = pad(s);
        if (v.length() == 10 || v.length() == 8) return t + 86_400_000L - 1;
        if (v.length() == 7) {
            java.util.Calendar c = java.util.Calendar.getInstance(ZONE);
            c.setTimeInMillis(t);
            c.add(java.util.Calendar.MONTH, 1);
            return c.getTimeInMillis() - 1;
        }
        return t;
    }

    /** "2024-3-1" as "2024-03-01": the apps send months and days unpadded. */
    static String pad(String s) {
        return s.trim().replaceAll("^(\\d{4})-(\\d)(?=-|$)", "$1-0$2").replaceAll("^(\\d{4}-\\d{2})-(\\d)(?=$|[ T])", "$1-0$2");
    }

    static String format(long t, String f) { return formatter(f).format(new Date(t)); }

    private static SimpleDateFormat formatter(String f) {
        SimpleDateFormat sdf = new SimpleDateFormat(f);
        sdf.setTimeZone(ZONE);
        return sdf;
    }

    static long dayStart(long t) { return parse(format(t, "yyyy-MM-dd"), t); }
}
