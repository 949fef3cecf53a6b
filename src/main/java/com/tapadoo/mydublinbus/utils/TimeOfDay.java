/*
 * Keeps one shared object holding the day-or-night period, recomputed from the device clock each
 * time update runs.
 */
package com.tapadoo.mydublinbus.utils;

import java.util.Calendar;

/**
 * The current part of the day: 0 for day (07:00 to 18:59), 2 for night. It only changes when
 * update() is called.
 */
public class TimeOfDay {
    private static TimeOfDay instance;

    private int period;

    /**
     * Created lazily. Before the first update the period is 0, the day value.
     */
    public static synchronized TimeOfDay getInstance() {
        if (instance == null) {
            instance = new TimeOfDay();
        }
        return instance;
    }

    public void update() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // For example, 06:59 gives 2, 07:00 gives 0 and 19:00 gives 2.
        period = hour >= 7 && hour < 19 ? 0 : 2;
    }

    public int getPeriod() {
        return period;
    }
}
