package com.fentetra.intf;

/**
 * The days of the week, Sunday first: <code>ordinal() + 1</code> is the day number 1..7.
 */
public enum DayOfWeek
{
	SUNDAY("Sunday"),
	MONDAY("Monday"),
	TUESDAY("Tuesday"),
	WEDNESDAY("Wednesday"),
	THURSDAY("Thursday"),
	FRIDAY("Friday"),
	SATURDAY("Saturday");

	private final String day;

	private DayOfWeek(String day)
	{
		this.day = day;
	}

	public String getDisplayValue()
	{
		return day;
	}
}
