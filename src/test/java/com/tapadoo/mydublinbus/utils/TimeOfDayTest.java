/*
 * Checks the hour boundaries of TimeOfDay's period by making the current local hour 6, 7, 18 and
 * 19 in turn. The default time zone is JVM-wide, so it is restored in finally.
 */
package com.tapadoo.mydublinbus.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/** Day is 07:00 to 18:59: the local hour is moved by choosing the time zone, the clock itself is left alone. */
public class TimeOfDayTest {

    @Test
    public void dayRunsFromSevenUntilNineteen() {
        TimeZone saved = TimeZone.getDefault();
        try {
            assertEquals(2, periodAt(6));
            assertEquals(0, periodAt(7));
            assertEquals(0, periodAt(18));
            assertEquals(2, periodAt(19));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    private static int periodAt(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // This picks the whole-hour zone offset that makes the local hour the wanted one. With UTC
        // hour 22 and wanted hour 6, (6 − 22) % 24 is −16, and adding 24 then taking % 24 gives 8,
        // so GMT+08:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", ((hour - utcHour) % 24 + 24) % 24)));
        TimeOfDay.getInstance().update();
        return TimeOfDay.getInstance().getPeriod();
    }
}
