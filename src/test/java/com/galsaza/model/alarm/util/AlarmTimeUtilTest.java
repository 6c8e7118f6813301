/*
 * Pins the default zone to a fixed offset, converts a local Calendar to UTC and formats it; the
 * saved zone is restored after each test so the shared JVM default does not leak.
 */
package com.galsaza.model.alarm.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** Alarm times go to the speaker as UTC wall time, whatever the phone's zone. */
public class AlarmTimeUtilTest {
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void localAlarmTimeIsSentAsUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        Calendar local = Calendar.getInstance();
        // At GMT+8, 07:30 on 2 January minus eight hours crosses midnight to 23:30 on 1 January,
        // which the expected string shows.
        local.set(2024, Calendar.JANUARY, 2, 7, 30, 0);
        assertEquals("2024-01-01 23:30:00", AlarmTimeUtil.formatTime(AlarmTimeUtil.toUtc(local)));
    }
}
