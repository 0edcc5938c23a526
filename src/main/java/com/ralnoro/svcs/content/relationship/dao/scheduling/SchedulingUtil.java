/*
 * Turns a task's start time and day settings into text for the scheduler: a short locale time for
 * log messages and a six-field cron expression for daily and weekly tasks.
 */
package com.ralnoro.svcs.content.relationship.dao.scheduling;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class SchedulingUtil
{
   static String getFormattedTime(Date date)
   {
      DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
      return df.format(date);
   }

   /**
    * Only the hour and minute of startTime are used; seconds are always 0 and the day of month is
    * left as ?. For 23:00 with no days and weekdaysOnly true, the result is 0 0 23 ? * MON-FRI.
    */
   static String getCronExpression(Date startTime, TaskSettings.DayOfWeek[] days, boolean weekdaysOnly)
   {
      String SPACE = " ";
      StringBuilder expression = new StringBuilder();

      Calendar cal = Calendar.getInstance();
      cal.setTime(startTime);
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      int minute = cal.get(Calendar.MINUTE);

      // seconds
      expression.append("0").append(SPACE);
      // minutes
      expression.append(minute).append(SPACE);
      // hours
      expression.append(hour).append(SPACE);
      // day of month (not specified)
      expression.append("?").append(SPACE);
      // month
      expression.append("*").append(SPACE);

      // Configured days take precedence over weekdaysOnly.
      if (days != null && days.length != 0)
      {
         // days are specified
         int count = 0;
         for (TaskSettings.DayOfWeek day : days)
         {
            if (count > 0) expression.append(",");
            expression.append(day.getCronValue());
            count++;
         }
      }
      else
      {
         if (weekdaysOnly)
            expression.append("MON-FRI");
         else
            expression.append("?");
      }

      return expression.toString();
   }
}
