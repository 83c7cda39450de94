package com.fentetra.intf;

/**
 * Enumeration which is used to indicate the type of Connector value to retrieve
 * for a specific Connector by the FENTETRA runtime engine.
 */
public enum ConnectorValue
{
	/**
	 * Number Entities Traveling statistic for the Connector. Is Time weighted.
	 */
	NUMBER_TRAVELING("Number Entities Traveling"),
	/**
	 * Cycle Time statistic for the Connector. Is Observation.
	 */
	CYCLE_TIME("Entity Cycle Time");

	/**
	 * Only two labels. Their names match ConnectorStat.NUMBER_TRAVELING and CYCLE_TIME, and the
	 * other ConnectorStat entries have no label here.
	 */
	private final String value;

	private ConnectorValue(String value)
	{
		this.value = value;
	}

	public String getDisplayValue()
	{
		return value;
	}
}
