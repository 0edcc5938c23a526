/*
 * Checks how the load and clean task settings read "relsvc.load." and "relsvc.clean." keys from a
 * Properties object, and how unreadable or missing values fall back to defaults. It also checks
 * the six-field cron strings that SchedulingUtil builds from a start time and a set of days. The
 * start-time checks compare against the wall clock through inMinutes and minutesAway, so they
 * allow a window of a couple of minutes rather than exact instants.
 */
package com.ralnoro.svcs.content.relationship.dao.scheduling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.svcs.content.relationship.dao.scheduling.TaskSettings.DayOfWeek;
import com.ralnoro.svcs.content.relationship.dao.scheduling.TaskSettings.Recurrence;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.scheduling.support.CronSequenceGenerator;

/**
 * The settings of the load and clean tasks as the registry gives them, and the cron expressions
 * of the daily and weekly tasks.
 */
public class TaskSettingsTest {

    /**
     * Builds Properties from alternating key and value arguments; an odd count would read past the
     * array on the last key, so each call here passes pairs.
     */
    private static Properties settings(String... keysAndValues) {
        Properties settings = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return settings;
    }

    /**
     * Formats the clock time the given number of minutes from now as HH:mm, dropping the seconds:
     * with 90 at 10:15:40 it gives "11:45", and a negative count gives a time that has already
     * passed today.
     */
    private static String inMinutes(long minutes) {
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes)));
    }

    /**
     * Whole minutes from now to the date; toMinutes truncates, so a date 89 minutes 59 seconds
     * away counts as 89.
     */
    private static long minutesAway(Date date) {
        return TimeUnit.MILLISECONDS.toMinutes(date.getTime() - System.currentTimeMillis());
    }

    @Test
    public void aStartTimeIsTheNextTimeOfDayGiven() {
        // Dropping the seconds and truncating both shorten the gap, so a time 90 minutes ahead
        // reads back as 88 to 90 minutes away, depending on where in the minute the test runs.
        long ahead = minutesAway(new LoadTaskSettings(settings("relsvc.load.starttime", inMinutes(90))).getStartTime());
        assertTrue(ahead + " minutes", ahead >= 88 && ahead <= 90);
        // A time 90 minutes ago has passed today, so the start moves to the same clock time
        // tomorrow: 1440 - 90 = 1350 minutes away, give or take two.
        long tomorrow = minutesAway(new CleanTaskSettings(settings("relsvc.clean.starttime", inMinutes(-90))).getStartTime());
        assertTrue(tomorrow + " minutes", tomorrow >= 24 * 60 - 92 && tomorrow <= 24 * 60 - 90);

        // An empty value yields the DEFAULT_START_TIME constant itself, not a time computed from
        // now.
        assertEquals("the clean default", CleanTaskSettings.DEFAULT_START_TIME, new CleanTaskSettings(settings("relsvc.clean.starttime", "")).getStartTime());
        // An unreadable time is taken as now, which has passed by the time it is compared, so the
        // start lands about a day ahead, at least 1438 minutes away.
        long unreadable = minutesAway(new LoadTaskSettings(settings("relsvc.load.starttime", "late evening")).getStartTime());
        assertTrue("now, pushed to tomorrow: " + unreadable, unreadable >= 24 * 60 - 2);
    }

    @Test
    public void settingsFallBackToTheDefaults() {
        // "TRUE" and "custom" are accepted whatever their case, and the unknown day "Funday" is
        // dropped while the valid days keep their given order.
        TaskSettings load = new LoadTaskSettings(settings("relsvc.load.enabled", "TRUE", "relsvc.load.recurrence", "custom",
                                                          "relsvc.load.frequency", "2", "relsvc.load.dayofweek", "monday,Funday,Thursday"));
        assertTrue(load.isEnabled());
        assertEquals(Recurrence.CUSTOM, load.getRecurrence());
        assertEquals(2, load.getCustomFrequency());
        assertArrayEquals(new DayOfWeek[] {DayOfWeek.MONDAY, DayOfWeek.THURSDAY}, load.getDaysOfWeek());
        // No relsvc.load.weekday key is set, yet the load settings report weekdays only.
        assertTrue(load.isWeekdaysOnly());

        // None of "yes", "Monthly" or "1.5" is taken, so the task is disabled, recurs DAILY and
        // gets a frequency of 1440, which is 24 * 60 minutes; only the weekday value "false" is
        // read.
        TaskSettings clean = new CleanTaskSettings(settings("relsvc.clean.enabled", "yes", "relsvc.clean.recurrence", "Monthly",
                                                            "relsvc.clean.frequency", "1.5", "relsvc.clean.weekday", "false"));
        assertFalse(clean.isEnabled());
        assertEquals(Recurrence.DAILY, clean.getRecurrence());
        assertEquals(1440, clean.getCustomFrequency());
        // Without a day key the days are null, not an empty array.
        assertNull(clean.getDaysOfWeek());
        assertFalse(clean.isWeekdaysOnly());
        // An empty Properties object gives the load task HOURLY, unlike the DAILY that the clean
        // task falls back to above.
        assertEquals(Recurrence.HOURLY, new LoadTaskSettings(new Properties()).getRecurrence());
    }

    @Test
    public void cronExpressionsRunAtTheStartTimeOnTheDaysGiven() {
        // Only the hour and minute are set; the expected strings still put 0 in the seconds field,
        // so the current seconds don't reach the expression.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 6);
        start.set(Calendar.MINUTE, 30);
        // Null days with weekdays-only give MON-FRI, while explicit days take precedence even when
        // weekdays-only is true and are listed as comma-separated abbreviations.
        assertEquals("0 30 6 ? * MON-FRI", SchedulingUtil.getCronExpression(start.getTime(), null, true));
        assertEquals("0 30 6 ? * SAT,SUN", SchedulingUtil.getCronExpression(start.getTime(), new DayOfWeek[] {DayOfWeek.SATURDAY, DayOfWeek.SUNDAY}, true));

        // An empty day array without weekdays-only leaves "?" in the day-of-week field.
        String everyDay = SchedulingUtil.getCronExpression(start.getTime(), new DayOfWeek[0], false);
        assertEquals("0 30 6 ? * ?", everyDay);
        Calendar saturday = Calendar.getInstance();
        saturday.set(2024, Calendar.JUNE, 1, 7, 0, 0);
        // Spring's CronSequenceGenerator accepts the expression, and from Saturday 7:00 its next
        // run is Sunday 6:30, so the "?" day field lets the task fire on any day.
        Date next = new CronSequenceGenerator(everyDay).next(saturday.getTime());
        saturday.set(2024, Calendar.JUNE, 2, 6, 30, 0);
        // set(year, month, day, hour, minute, second) leaves the milliseconds of getInstance in
        // place, so they are cleared to match the whole-second Date that next returns.
        saturday.set(Calendar.MILLISECOND, 0);
        assertEquals("Sunday 6:30", saturday.getTime(), next);
    }
}
