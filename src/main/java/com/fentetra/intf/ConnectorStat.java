package com.fentetra.intf;

/**
 * Enumeration which is used to indicate the type of statistic to retrieve
 * for a specific Connector by the runtime. Each ConnectorStat type corresponds
 * to a statistic that may be retrieved directly by the Connector and another
 * statistic that may be retrieved for the same Connector by a specific entity
 * type.
 */
public enum ConnectorStat
{
	/**
	 * The number entering the Connector statistic. Is Observation.
	 */
	NUMBER_ENTERED("tokentotalin", "bytokenin", false),
	/**
	 * The number exiting the Connector statistic. Is Observation.
	 */
	NUMBER_EXITED("tokentotalout", "bytokenout", false),
	/**
	 * The number remaining in the Connector statistic. Is Observation.
	 */
	NUMBER_REMAINING("tokentotalhere", "bytokenhere", false),
	/**
	 * The number traveling in the Connector statistic. Is time weighted.
	 */
	NUMBER_TRAVELING("tokenlevel", "bytoken.level", true),
	/**
	 * The cycle time statistic for the Connector. Is Observation.
	 */
	CYCLE_TIME("tokendelay", "bytoken.delay", false);

	/**
	 * Keys match ActivityStat's for the same measures. For example, NUMBER_TRAVELING uses
	 * "tokenlevel" like ActivityStat.NUMBER_IN. Only NUMBER_TRAVELING is time weighted.
	 */
	private final String stat;
	private final String connByEntStat;
	private final boolean timeWeighted;

	private ConnectorStat(String stat, String connByEntStat,
						  boolean timeWeighted)
	{
		this.stat = stat;
		this.connByEntStat = connByEntStat;
		this.timeWeighted = timeWeighted;
	}

	/**
	 * Get the Connector value string.
	 * @return The Connector value string.
	 */
	public String getConnectorValue()
	{
		return stat;
	}

	/**
	 * Get the Connector by Entity value string.
	 * @return The Connector by Entity value string.
	 */
	public String getConnByEntValue()
	{
		return connByEntStat;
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
