package com.valbelor.xtreamplay.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats the listings' UTC times ("yyyy-MM-dd HH:mm:ss") in a chosen "GMT+hh:mm" zone. Text
 * that does not parse is returned unchanged.
 */
public class EpgUtils {

    public static String formatTime(String time, String gmt) {
        return format(time, gmt, "HH:mm");
    }

    /** For example "Mon 05/02". */
    public static String formatDay(String time, String gmt) {
        return format(time, gmt, "EEE dd/MM");
    }

    /** Keeps the offset, so CalendarEvents recovers the exact instant. */
    public static String convertTime(String time, String gmt) {
        return format(time, gmt, "yyyy-MM-dd HH:mm:ss Z");
    }

    private static String format(String time, String gmt, String pattern) {
        // Formatters are built per call because SimpleDateFormat is not thread-safe; one shared
        // across threads can mix up results.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // For example 12:30:00 in UTC with "GMT+02:00" gives "14:30". An ID TimeZone cannot
        // understand yields GMT.
        out.setTimeZone(TimeZone.getTimeZone(gmt));
        try {
            return out.format(in.parse(time));
        } catch (ParseException e) {
            // parse reads from the start and ignores trailing text; only a ParseException comes
            // back here.
            return time;
        }
    }
}
