package com.fentetra.intf;

/**
 * Enumeration which is used to indicate the type of statistic to retrieve
 * for a specific Activity by the FENTETRA application at design time.
 */
public enum ActivityValue
{
	/**
	 * Number Entities In Activity statistic.
	 */
	NUMBER_IN("Number Entities In Activity"),
	/**
	 * Number Entities Waiting in other Activity statistic.
	 */
	NUMBER_WAITING("Number Entities Waiting"),
	/**
	 * Number Entities On Hold in Activity statistic.
	 */
	NUMBER_ON_HOLD("Number Entities On Hold"),
	/**
	 * Number Entities Processing in Activity statistic.
	 */
	NUMBER_PROCESSING("Number Entities Processing"),
	/**
	 * Number Entities Accepted by Activity statistic.
	 */
	NUMBER_ACCEPTED("Number Entities Accepted"),
	/**
	 * Number Entities Released by Activity statistic.
	 */
	NUMBER_RELEASED("Number Entities Released"),
	/**
	 * Number Entities Balked by Activity statistic.
	 */
	NUMBER_BALKED("Number Entities Balked"),
	/**
	 * Cycle Time statistic.
	 */
	CYCLE_TIME("Entity Cycle Time"),
	/**
	 * Wait Time statistic.
	 */
	WAIT_TIME("Entity Wait Time"),
	/**
	 * On Hold Time statistic.
	 */
	ON_HOLD_TIME("Entity On Hold Time"),
	/**
	 * Processing Time statistic.
	 */
	PROCESSING_TIME("Entity Processing Time");


	/**
	 * Every name here also exists in ActivityStat, but ActivityStat.NUMBER_REMAINING has no
	 * counterpart. Mapping by name therefore works only from this enum to ActivityStat.
	 */
	private final String value;

	private ActivityValue(String value)
	{
		this.value = value;
	}

	public String getDisplayValue()
	{
		return value;
	}
}
