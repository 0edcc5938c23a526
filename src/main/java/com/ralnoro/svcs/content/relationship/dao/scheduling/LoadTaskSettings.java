/*
 * Answers the load task's TaskSettings queries from relsvc.load.* properties, falling back to
 * disabled, hourly, weekdays only and a 60-minute custom frequency.
 */
package com.ralnoro.svcs.content.relationship.dao.scheduling;

import java.util.Date;
import java.util.Properties;

public class LoadTaskSettings extends AbstractTaskSettings
{
   static final String PROPERTY_LOAD_ENABLED = "relsvc.load.enabled";
   static final String PROPERTY_LOAD_RECURRENCE = "relsvc.load.recurrence";
   static final String PROPERTY_LOAD_STARTTIME = "relsvc.load.starttime";
   static final String PROPERTY_LOAD_DAYSOFWEEK = "relsvc.load.dayofweek";
   static final String PROPERTY_LOAD_WEEKDAY = "relsvc.load.weekday";
   static final String PROPERTY_LOAD_CUSTOM_FREQUENCY = "relsvc.load.frequency";

   static final boolean DEFAULT_ENABLED = false;
   static final boolean DEFAULT_WEEKDAYS = true;
   static final Recurrence DEFAULT_RECURRENCE = Recurrence.HOURLY;
   static final int DEFAULT_FREQUENCY = 60;

   public LoadTaskSettings(Properties props)
   {
      super(props);
   }

   @Override
   public boolean isEnabled()
   {
      return isEnabled(PROPERTY_LOAD_ENABLED, DEFAULT_ENABLED);
   }

   @Override
   public Date getStartTime()
   {
      // With no default, a missing or empty property resolves to the current time, so an hourly
      // load starts at once; a value such as 02:30 resolves to the next 02:30, today or tomorrow.
      return getStartTime(PROPERTY_LOAD_STARTTIME, null);
   }

   @Override
   public Recurrence getRecurrence()
   {
      return getRecurrence(PROPERTY_LOAD_RECURRENCE, DEFAULT_RECURRENCE);
   }

   @Override
   public int getCustomFrequency()
   {
      return getCustomFrequency(PROPERTY_LOAD_CUSTOM_FREQUENCY, DEFAULT_FREQUENCY);
   }

   @Override
   public DayOfWeek[] getDaysOfWeek()
   {
      // The cast makes null the varargs array itself; an absent key yields null days.
      return getDaysOfWeek(PROPERTY_LOAD_DAYSOFWEEK, (DayOfWeek[])null);
   }

   @Override
   public boolean isWeekdaysOnly()
   {
      return isWeekdaysOnly(PROPERTY_LOAD_WEEKDAY, DEFAULT_WEEKDAYS);
   }
}
