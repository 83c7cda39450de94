package com.fentetra.intf;

/**
 * Enumeration which is used to indicate the type of statistic to retrieve
 * for a specific Activity by the runtime. Each ActivityStat type corresponds
 * to a statistic that may be retrieved directly by the Activity and another
 * that may be retrieved for the same Activity by a specific entity type.
 */
public enum ActivityStat
{
	/**
	 * The number in Activity statistic. Is time weighted.
	 */
	NUMBER_IN("tokenlevel", "bytoken.level", true),
	/**
	 * The number waiting in other Activity statistic. Is time weighted.
	 */
	NUMBER_WAITING("tokenwaitlevel", "bytokenwait.level", true),
	/**
	 * The number on hold in Activity statistic. Is time weighted.
	 */
	NUMBER_ON_HOLD("tokenholdlevel", "bytokenhold.level", true),
	/**
	 * The number being processed in Activity statistic. Is time weighted.
	 */
	NUMBER_PROCESSING("tokenprocesslevel", "bytokenprocess.level", true),
	/**
	 * The number accepted by Activity statistic. Is Observation.
	 */
	NUMBER_ACCEPTED("tokentotalin", "bytokenin", false),
	/**
	 * The number released by Activity statistic. Is Observation.
	 */
	NUMBER_RELEASED("tokentotalout", "bytokenout", false),
	/**
	 * The number balked by Activity statistic. Is Observation.
	 */
	NUMBER_BALKED("tokentotalearlyout", "bytokenoutearly", false),
	/**
	 * The number remaining in Activity statistic. Is Observation.
	 */
	NUMBER_REMAINING("tokentotalhere", "bytokenhere", false),
	/**
	 * The cycle time statistic. Is Observation.
	 */
	CYCLE_TIME("tokendelay", "bytoken.delay", false),
	/**
	 * The wait time statistic. Is Observation.
	 */
	WAIT_TIME("tokenwaitdelay", "bytokenwait.delay", false),
	/**
	 * The on hold time statistic. Is Observation.
	 */
	ON_HOLD_TIME("tokenholddelay", "bytokenhold.delay", false),
	/**
	 * The processing time statistic. Is Observation.
	 */
	PROCESSING_TIME("tokenprocessdelay", "bytokenprocess.delay", false);

	/**
	 * stat is the key for the activity as a whole, and actByEntStat the key broken down by entity
	 * type. ConnectorStat reuses several of the same keys, e.g. "tokentotalin" is NUMBER_ACCEPTED
	 * here and NUMBER_ENTERED there.
	 */
	private final String stat;
	private final String actByEntStat;
	/**
	 * True only for the four level statistics, whose by-entity keys end in ".level". All the count
	 * and time entries are observations.
	 */
	private final boolean timeWeighted;

	private ActivityStat(String stat, String actByEntStat,
						 boolean timeWeighted)
	{
		this.stat = stat;
		this.actByEntStat = actByEntStat;
		this.timeWeighted = timeWeighted;
	}

	/**
	 * Get the Activity value string.
	 * @return The Activity value string.
	 */
	public String getActivityValue()
	{
		return stat;
	}

	/**
	 * Get the Activity by Entity value string.
	 * @return The Activity by Entity value string.
	 */
	public String getActByEntValue()
	{
		return actByEntStat;
	}

	/**
	 * Indicates if the statistic is time weighted.
	 * @return true if time weighted, false otherwise.
	 */
	public boolean isTimeWeighted()
	{
		return timeWeighted;
	}
}
