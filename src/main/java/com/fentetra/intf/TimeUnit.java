package com.fentetra.intf;

/**
 * Units of time used for durations, run lengths and statistics. A day is 86,400 seconds, a Month 30 days,
 * a BYear (business year) 360 days and an FYear (full year) 365 days.
 */
public enum TimeUnit
{
	SECONDS("Seconds"),
	MINUTES("Minutes"),
	HOURS("Hours"),
	DAYS("Days"),
	MONTH("Month"),
	BYEAR("BYear"),
	FYEAR("FYear");

	private final String unit;

	private TimeUnit(String unit)
	{
		this.unit = unit;
	}

	public String getDisplayValue()
	{
		return unit;
	}
}
