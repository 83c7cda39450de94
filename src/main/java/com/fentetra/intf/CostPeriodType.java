/*
 * Fixed set of cost period lengths from yearly down to weekly, each with a display label such as
 * "Half-Yearly".
 */
package com.fentetra.intf;

public enum CostPeriodType
{
	YEARLY("Yearly"),
	HALF_YEARLY("Half-Yearly"),
	QUARTERLY("Quarterly"),
	MONTHLY("Monthly"),
	WEEKLY("Weekly");

	private final String period;

	private CostPeriodType(String period)
	{
		this.period = period;
	}

	public String getDisplayValue()
	{
		return period;
	}
}
