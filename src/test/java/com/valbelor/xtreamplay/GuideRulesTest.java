/*
 * Checks three groups of guide rules without opening any screen: loading an XMLTV file through
 * GuideRepositoryImpl, turning guide time strings into text for a chosen GMT offset, and working
 * out how far through a programme the current time is. The XMLTV test builds its listings relative
 * to the current clock, so "on air" always holds whenever it runs. It also writes the file into
 * the directory held in the static AppConfig.directory before loading.
 */
package com.valbelor.xtreamplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valbelor.xtreamplay.Models.Programme;
import com.valbelor.xtreamplay.Utils.AppUtils;
import com.valbelor.xtreamplay.Utils.EpgUtils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.epg.AppConfig;
import app.epg.GuideRepository;
import app.epg.GuideRepositoryImpl;

/** The guide rules the live screens rest on. */
public class GuideRulesTest extends ProviderTestCase {

    @Test
    public void xmltvGivesChannelProgrammesAndTheOneOnAir() throws Exception {
        // Both values are in milliseconds, so an hour is 60 × 60 × 1000 = 3600000.
        long now = System.currentTimeMillis(), hour = 3600000;
        // One channel element maps id a.st to the display name Alpha. Id b.st gets a programme but
        // no channel element, and a.st has one past and one current programme.
        String xml = "<tv><channel id=\"a.st\"><display-name>Alpha</display-name></channel>"
                + programme("a.st", now - 2 * hour, now - hour, "Past") + programme("b.st", now - hour, now + hour, "Other")
                + programme("a.st", now - hour, now + hour, "Now") + "</tv>";
        // The test expects loadGuide to read epg.xml from AppConfig.directory, so the file must be
        // written there first; the URL set below is not a reachable address.
        AppConfig.directory = context.getFilesDir().toString();
        File file = new File(AppConfig.directory, "epg.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        GuideRepository guide = new GuideRepositoryImpl();
        guide.setUrl("unused");
        guide.loadGuide(context, 0);
        assertTrue(AppConfig.enabled);
        List<String> titles = new ArrayList<>();
        // The upper-case lookup still finds Alpha, so the name match ignores case; the b.st
        // programme must not appear, and the order is file order.
        for (Programme programme : guide.getProgrammes("ALPHA")) {
            titles.add(programme.getTitle());
        }
        assertEquals(Arrays.asList("Past", "Now"), titles);
        // The expected values are 2 for a known display name, 1 for a bare channel id that has no
        // channel element, and 0 for a name the guide does not hold.
        assertEquals(Arrays.asList(2, 1, 0), Arrays.asList(guide.findProgrammeIndex("Alpha"),
                guide.findProgrammeIndex("b.st"), guide.findProgrammeIndex("Gamma")));

        // With the file gone, a reload must clear enabled and the earlier listings rather than
        // keep them.
        assertTrue(file.delete());
        guide.loadGuide(context, 0);
        assertFalse(AppConfig.enabled);
        assertEquals(0, guide.findProgrammeIndex("Alpha"));
    }

    /** An XMLTV programme with its times given at +02:00. */
    private static String programme(String channel, long start, long stop, String title) {
        // "Z" writes the offset as +0200, so the parser only gets the right instants if it applies
        // that offset; 10:00 UTC is written as 12:00 +0200.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        return "<programme start=\"" + format.format(new Date(start)) + "\" stop=\"" + format.format(new Date(stop))
                + "\" channel=\"" + channel + "\"><title>" + title + "</title><desc>-</desc></programme>";
    }

    @Test
    public void guideTimesShowInChosenOffset() {
        // 23:30 at +0000 moved to +02:00 is 01:30. Unparseable text gives an empty string here.
        assertEquals("01:30", AppUtils.formatTimeFromCompact("20240105233000 +0000", "GMT+02:00"));
        assertEquals("", AppUtils.formatTimeFromCompact("soon", "GMT+02:00"));
        // Text without an offset is read as UTC: 23:30 − 5:30 = 18:00. Unlike AppUtils, EpgUtils
        // hands unparseable text back unchanged.
        assertEquals("18:00", EpgUtils.formatTime("2024-01-05 23:30:00", "GMT-05:30"));
        // At +02:00 the time passes midnight, so the day label moves to the next day.
        assertEquals("Sat 06/01", EpgUtils.formatDay("2024-01-05 23:30:00", "GMT+02:00"));
        assertEquals("2024-01-06 01:30:00 +0200", EpgUtils.convertTime("2024-01-05 23:30:00", "GMT+02:00"));
        assertEquals("soon", EpgUtils.formatTime("soon", "GMT+02:00"));
    }

    @Test
    public void progressIsShareOfProgrammeElapsed() {
        // 30 of 60 minutes gone gives 50.
        assertEquals(50, AppUtils.getProgressPercent("10:30", "10:00", "11:00"));
        // The window crosses midnight: from 23:30 to 00:00 is 30 of 60 minutes, so the result is
        // still 50.
        assertEquals(50, AppUtils.getProgressPercent("00:00", "23:30", "00:30"));
        // A time past the end is capped at 100, and one before the start is floored at 0.
        assertEquals(100, AppUtils.getProgressPercent("11:15", "10:00", "11:00"));
        assertEquals(0, AppUtils.getProgressPercent("09:00", "10:00", "11:00"));
        // An empty current time yields 0 instead of failing.
        assertEquals(0, AppUtils.getProgressPercent("", "10:00", "11:00"));
    }
}
