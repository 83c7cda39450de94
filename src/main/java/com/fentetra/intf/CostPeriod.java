/*
 * Named cost period with start and end date and time strings; only the name is settable.
 */
package com.fentetra.intf;

public interface CostPeriod
{
	String getName();

	String getStartDate();

	String getStartTime();

	String getEndDate();

	String getEndTime();

	void setName(String name);
}
