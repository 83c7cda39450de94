package com.fentetra.intf;

/**
 * How often a calendar schedule recurs: every hour, week, month or year, or once on a date.
 */
public enum CalendarType
{
	HOURLY("Hourly"),
	WEEKLY("Weekly"),
	MONTHLY("Monthly"),
	YEARLY("Yearly"),
	DATE("Date");

	private final String type;

	private CalendarType(String type)
	{
		this.type = type;
	}

	public String getDisplayValue()
	{
		return type;
	}
}
