package com.ralnoro.svcs.content.relationship.dao.scheduling;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Base for task settings read from one Properties object. Every getter re-reads the properties on
 * each call, so nothing is cached here.
 */
public abstract class AbstractTaskSettings implements TaskSettings
{
   private static final Logger logger = Logger.getLogger(AbstractTaskSettings.class);

   private Properties props;

   public AbstractTaskSettings(Properties props)
   {
      this.props = props;
   }

   /**
    * Convenience method for determining whether the specified property can
    * be treated as a boolean.
    * 
    * @param propKey the property key 
    * @param defaultValue the default value
    * 
    * @return <code>true</code> if this property is set to "true" and 
    * <code>false</code> if set to anything else.
    */
   protected final boolean isEnabled(String propKey, boolean defaultValue)
   {
      // Only the exact text "true", in any letter case, gives true. Any other present value,
      // including an empty one, gives false. The default applies only when the key is absent.
      return this.parseBoolean(propKey, defaultValue);
   }

   /**
    * Returns the preferred start time for the given configuration property.
    * If the property does not exist, then the default value is returned.
    * If a start time exists but has already passed for the current day, 
    * the time is set to tomorrow.
    * 
    * @param propKey the property key
    * @param defaultValue the default start time
    * @return the start time
    */
   protected final Date getStartTime(String propKey, Date defaultValue)
   {
      // A present, non-empty value always yields the next future occurrence of that hour and
      // minute. The default, when used, is returned unchanged, even if it lies in the past.
      Date startTime = null;

      String propValue = props.getProperty(propKey);
      if (propValue != null && !propValue.isEmpty())
      {
         // if the property exists, parse it and update the current day
         DateFormat df = new SimpleDateFormat("HH:mm");

         try
         {
            startTime = df.parse(propValue);
         }
         catch(ParseException e)
         {
            logger.warn("Invalid start time setting: " + propValue);
            // On a parse failure the current hour and minute are used. Because seconds are then
            // zeroed, this normally falls just before now and is pushed to the same minute
            // tomorrow.
            startTime = new Date();
         }

         // Only the hour and minute are kept from the parsed value. The date part of a parsed time
         // is meaningless.
         Calendar cal = Calendar.getInstance();
         cal.setTime(startTime);
         int hours = cal.get(Calendar.HOUR_OF_DAY);
         int minutes = cal.get(Calendar.MINUTE);

         Date now = new Date();
         cal.setTime(now);
         cal.set(Calendar.HOUR_OF_DAY, hours);
         cal.set(Calendar.MINUTE, minutes);
         // Milliseconds still come from now and are not cleared.
         cal.set(Calendar.SECOND, 0);

         startTime = cal.getTime();
         // Example: at 14:30 a setting of 09:00 gives 09:00:00 tomorrow, while 16:00 gives
         // 16:00:00 today.
         if (now.after(startTime))
         {
            // push to tomorrow if already passed for today
            cal.add(Calendar.DATE, 1);
            startTime = cal.getTime();
         }
      }
      else if (defaultValue != null)
      {
         // use the default if no property value is available
         startTime = defaultValue;
      }
      else
      {
         // fallback to the current time
         startTime = new Date();
      }

      return startTime;
   }

   /**
    * Returns the recurrence value that is defined for the given configuration
    * property key.  If no value is found, the default is returned.
    * 
    * @param propKey the property key to lookup
    * @param defaultValue the default recurrence value
    * 
    * @return the parsed recurrence value or the default
    */
   protected final Recurrence getRecurrence(String propKey, Recurrence defaultValue)
   {
      Recurrence recurrence = null;

      String propValue = props.getProperty(propKey);
      if (propValue != null)
      {
         recurrence = Recurrence.getRecurrence(propValue);
      }

      // An unrecognised value falls back to the default in the same way as a missing key.
      return (recurrence == null) ? defaultValue : recurrence;
   }

   /**
    * Returns the custom frequency value that is defined for the given 
    * configuration property key.  If the key doesn't exist or the value
    * is not properly formatted as an integer, then the default is returned.
    * 
    * @param propKey the property key to lookup
    * @param defaultValue the default frequency
    * 
    * @return the parsed frequency or the default
    */
   protected final int getCustomFrequency(String propKey, int defaultValue)
   {
      int frequency = 0;

      String propValue = props.getProperty(propKey);
      if (propValue != null)
      {
         try
         {
            // Zero and negative numbers are accepted here. The scheduler then skips a custom task
            // whose frequency is not positive. An empty value fails to parse and yields the
            // default.
            frequency = Integer.parseInt(propValue);
         }
         catch(NumberFormatException e)
         {
            logger.warn("Invalid frequency setting: " + propValue);
            frequency = defaultValue;
         }
      }
      else
      {
         frequency = defaultValue;
      }

      return frequency;
   }

   /**
    * Indicates whether the recurrence rule for the given key should only
    * trigger during weekdays or everyday.
    * 
    * @param propKey the property key to lookup
    * @param defaultValue the default value
    * @return the parsed boolean value or the default
    */
   protected final boolean isWeekdaysOnly(String propKey, boolean defaultValue)
   {
      return parseBoolean(propKey, defaultValue);
   }

   /**
    * Parses and returns the days of the week for the given configuration
    * property key.  If the value doesn't exist, then <code>null</code> is returned.
    * 
    * @param propKey the property key to lookup
    * @param defaultValue the default list of days
    * 
    * @return the parsed days of the week
    */
   protected final DayOfWeek[] getDaysOfWeek(String propKey, DayOfWeek... defaultValue)
   {
      // The default argument is never consulted. An absent key gives null, and callers treat null
      // the same as an empty array.
      String propValue = props.getProperty(propKey);
      if (propValue != null)
      {
         List<DayOfWeek> list = new ArrayList<DayOfWeek>();
         String[] days = propValue.split(",");

         for (String day : days)
         {
            DayOfWeek sd = DayOfWeek.getDayOfWeek(day);
            // Unrecognised entries are dropped silently, so a value with no valid days yields an
            // empty array rather than null.
            if (sd != null)
            {
               list.add(sd);
            }
         }

         return list.toArray(new DayOfWeek[list.size()]);
      }

      return null;
   }

   /**
    * Convenience method for determining whether the specified property can
    * be treated as a boolean.
    * 
    * @param propKey the property key
    * @param defaultValue the value used when the property is not set
    * 
    * @return <code>true</code> if this property is set to "true" and 
    * <code>false</code> if set to anything else.
    */
   private boolean parseBoolean(String propKey, boolean defaultValue)
   {
      String propValue = props.getProperty(propKey);
      // Same rule as isEnabled: the default applies only when the key is missing.
      return propValue != null ? Boolean.parseBoolean(propValue) : defaultValue;
   }
}
