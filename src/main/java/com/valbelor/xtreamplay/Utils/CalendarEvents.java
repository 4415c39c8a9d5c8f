/*
 * Turns two formatted times into a calendar event and inserts it through the CalendarContract
 * provider.
 */
package com.valbelor.xtreamplay.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarEvents {

    /**
     * Adds an event to calendar 1. begin and end are EpgUtils.convertTime strings
     * ("yyyy-MM-dd HH:mm:ss Z").
     */
    public static void addEvent(Context context, String title, String begin, String end, String description)
            throws ParseException {
        // The pattern includes the zone offset, so parsing recovers the exact instant; text that
        // does not match throws ParseException before anything is inserted.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        ContentValues values = new ContentValues();
        // Milliseconds since the epoch, which DTSTART and DTEND take.
        values.put(CalendarContract.Events.DTSTART, format.parse(begin).getTime());
        values.put(CalendarContract.Events.DTEND, format.parse(end).getTime());
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        // The event always goes to the calendar with id 1.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        // The provider needs a time zone for events that are not all-day.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Writing needs calendar write permission; the returned Uri is not used.
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }
}
