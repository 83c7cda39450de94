/*
 * Mixed into activities such as Assemble and Batch alongside Duration and ResourceUsage.
 */
package com.fentetra.intf;

/**
 * Used to set rank criteria for an Activity that supports a Conditional Hold.
 */
public interface ConditionalHold
{
	void setRankMethod(RankMethod rankMethod, Attribute rankAttribute);

	/**
	 * Eight orderings, each with a display label such as "First In First Out". Only the two
	 * ATTRIBUTE entries name an attribute value as their key.
	 */
	enum RankMethod
	{
		FIRST_IN_FIRST_OUT("First In First Out"),
		FIRST_IN_LAST_OUT("First In Last Out"),
		EARLIEST_CREATED_FIRST("Earliest Created First"),
		LATEST_CREATED_FIRST("Latest Created First"),
		HIGHEST_PRIORITY_FIRST("Highest Priority Value First"),
		LOWEST_PRIORITY_FIRST("Lowest Priority Value First"),
		HIGHEST_ATTRIBUTE_FIRST("Highest Attribute Value First"),
		LOWEST_ATTRIBUTE_FIRST("Lowest Attribute Value First");

		private final String displayValue;

		private RankMethod(String displayValue)
		{
			this.displayValue = displayValue;
		}

		public String getDisplayValue()
		{
			return displayValue;
		}
	}
}
