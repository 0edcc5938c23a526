/*
 * Answers the clean task's TaskSettings queries from relsvc.clean.* properties through the
 * AbstractTaskSettings helpers, falling back to disabled, daily, weekdays only, a 1440-minute
 * custom frequency and a late-evening start.
 */
package com.ralnoro.svcs.content.relationship.dao.scheduling;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class CleanTaskSettings extends AbstractTaskSettings
{
   static final String PROPERTY_CLEAN_ENABLED = "relsvc.clean.enabled";
   static final String PROPERTY_CLEAN_RECURRENCE = "relsvc.clean.recurrence";
   static final String PROPERTY_CLEAN_STARTTIME = "relsvc.clean.starttime";
   static final String PROPERTY_CLEAN_DAYSOFWEEK = "relsvc.clean.dayofweek";
   static final String PROPERTY_CLEAN_WEEKDAY = "relsvc.clean.weekday";
   static final String PROPERTY_CLEAN_CUSTOM_FREQUENCY = "relsvc.clean.frequency";

   static final boolean DEFAULT_ENABLED = false;
   static final boolean DEFAULT_WEEKDAYS = true;
   static final Recurrence DEFAULT_RECURRENCE = Recurrence.DAILY;
   static final int DEFAULT_FREQUENCY = 1440;
   /**
    * Set once when the class loads, to 23:00 on that day, and returned unchanged when the start
    * time property is missing or empty; a daily cron schedule uses only its hour and minute.
    */
   static Date DEFAULT_START_TIME = null;
   static 
   {
      // the default start time is to clean last thing each night
      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.HOUR_OF_DAY, 23);
      cal.set(Calendar.MINUTE, 0);

      DEFAULT_START_TIME = cal.getTime();
   }

   public CleanTaskSettings(Properties props)
   {
      super(props);
   }

   @Override
   public boolean isEnabled()
   {
      return isEnabled(PROPERTY_CLEAN_ENABLED, DEFAULT_ENABLED);
   }

   @Override
   public Date getStartTime()
   {
      return getStartTime(PROPERTY_CLEAN_STARTTIME, DEFAULT_START_TIME);
   }

   @Override
   public Recurrence getRecurrence()
   {
      return getRecurrence(PROPERTY_CLEAN_RECURRENCE, DEFAULT_RECURRENCE);
   }

   @Override
   public int getCustomFrequency()
   {
      return getCustomFrequency(PROPERTY_CLEAN_CUSTOM_FREQUENCY, DEFAULT_FREQUENCY);
   }

   @Override
   public DayOfWeek[] getDaysOfWeek()
   {
      // The cast passes null as the varargs array itself rather than as an array holding one null;
      // an absent key yields null days, so the cron builder falls back to the weekday flag.
      return getDaysOfWeek(PROPERTY_CLEAN_DAYSOFWEEK, (DayOfWeek[])null);
   }

   @Override
   public boolean isWeekdaysOnly()
   {
      return isWeekdaysOnly(PROPERTY_CLEAN_WEEKDAY, DEFAULT_WEEKDAYS);
   }
}
