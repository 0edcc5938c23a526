package com.ralnoro.svcs.content.relationship.dao.scheduling;

import java.util.Date;

public interface TaskSettings {

	static enum Recurrence {
		HOURLY("Hourly"), DAILY("Daily"), WEEKLY("Weekly"), CUSTOM("Custom");

		private String label;

		private Recurrence(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}

		/**
		 * Matches a label ignoring case, so "daily" and "DAILY" both give DAILY. Returns null for
		 * null or any other text, so callers must check the result.
		 */
		public static Recurrence getRecurrence(String schedule) {

			if (HOURLY.getLabel().equalsIgnoreCase(schedule)) {
				return HOURLY;
			} else if (DAILY.getLabel().equalsIgnoreCase(schedule)) {
				return DAILY;
			} else if (WEEKLY.getLabel().equalsIgnoreCase(schedule)) {
				return WEEKLY;
			} else if (CUSTOM.getLabel().equalsIgnoreCase(schedule)) {
				return CUSTOM;
			}

			return null;
		}
	}

	static enum DayOfWeek {
		/**
		 * The label is the display name and lookup key. The cron value is the three-letter name
		 * used in a cron day-of-week field.
		 */
		SUNDAY("Sunday", "SUN"), MONDAY("Monday", "MON"), TUESDAY("Tuesday", "TUE"), WEDNESDAY("Wednesday", "WED"), THURSDAY(
				"Thursday", "THU"), FRIDAY("Friday", "FRI"), SATURDAY("Saturday", "SAT");

		private String cronValue;
		private String label;

		private DayOfWeek(String label, String cronValue) {
			this.label = label;
			this.cronValue = cronValue;
		}

		public String getLabel() {
			return this.label;
		}

		public String getCronValue() {
			return this.cronValue;
		}

		/**
		 * Looks up only by full label, ignoring case. An abbreviation such as "MON" returns null,
		 * as does null.
		 */
		public static DayOfWeek getDayOfWeek(String day) {

			if (SUNDAY.getLabel().equalsIgnoreCase(day)) {
				return SUNDAY;
			} 
			else if (MONDAY.getLabel().equalsIgnoreCase(day)) {
				return MONDAY;
			} else if (TUESDAY.getLabel().equalsIgnoreCase(day)) {
				return TUESDAY;
			} else if (WEDNESDAY.getLabel().equalsIgnoreCase(day)) {
				return WEDNESDAY;
			} else if (THURSDAY.getLabel().equalsIgnoreCase(day)) {
				return THURSDAY;
			} else if (FRIDAY.getLabel().equalsIgnoreCase(day)) {
				return FRIDAY;
			} else if (SATURDAY.getLabel().equalsIgnoreCase(day)) {
				return SATURDAY;
			}

			return null;
		}
	}

	boolean isEnabled();


	/**
	 * Get the date and time when the task should be initially started.
	 * 
	 * @return date and time when task should be started.
	 */

	Date getStartTime();

	/**
	 * Get the frequency schedule for the task.
	 * 
	 * @return frequency the task should run.
	 */

	Recurrence getRecurrence();


	/**
	 * Get the interval between task executions if task execution's frequency is {@code Recurrence#CUSTOM}.
	 * 
	 * @return interval between task executions when frequency is {@code Recurrence#CUSTOM}.
	 */
	int getCustomFrequency();

	/**
	 * Get the days of the week when schedule executes if the task execution's frequency is {@code Recurrence#WEEKLY}.
	 * 
	 * @return an array with days when schedule is to execute.
	 */

	DayOfWeek[] getDaysOfWeek();

	/**
	 * Determine if the task execution should be restricted to weekdays only.
	 * 
	 * @return {@code true} if schedule restricted to weekdays, {@code false} if it can execute any day
	 */

	boolean isWeekdaysOnly();
}
