package com.valbelor.xtreamplay.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

public class TimeZoneLabels {

    /**
     * The zone's current offset, e.g. "GMT+01:00", "GMT-05:30" or "GMT+00:00".
     */
    public static String formatGmtOffset(TimeZone zone) {
        // Includes any daylight saving now in effect. Example: -19800000 ms is -330 minutes, which
        // is 5 h 30 min, "GMT-05:30".
        int minutes = zone.getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /**
     * One label per current offset, west to east, e.g. "GMT+01:00 Africa/Algiers": the offset,
     * a space, then an example zone.
     */
    public static ArrayList<String> getAllTimeZoneLabels() {
        long now = System.currentTimeMillis();
        TreeMap<Integer, String> labels = new TreeMap<>();
        for (String id : TimeZone.getAvailableIDs()) {
            TimeZone zone = TimeZone.getTimeZone(id);
            // Keyed by offset in ms, so entries sort west to east; the first ID seen for an offset
            // names it.
            labels.putIfAbsent(zone.getOffset(now), formatGmtOffset(zone) + " " + id);
        }
        // The settings list selects by position in this list, so its order must stay stable.
        return new ArrayList<>(labels.values());
    }
}
