package com.fentetra.sp.statistics;

/**
 * CONTRACT STUB (issue B writes it): one statistic of one owner, with its value for each replication.
 */
public class StatMonitor {
	/** The owner's name: activity/process or connector full name, entity type, resource or attribute name. */
	public String getOwnerName() { return null; }

	/** The statistic tag: "tokenlevel", "tokendelay", "resrcbusy", "UDV", "byactivitybusy.level", a cost type... */
	public String getStatName() { return null; }

	/** True for a time-weighted level, false for observations. */
	public boolean isTimeWeighted() { return false; }

	/**
	 * statType "avg", "stdev", "min", "max", "count" or "runlength"; replication 1..N (the current one is computed up to
	 * now), -1 the average and -2 the sum over the replications completed. NaN when there is no value.
	 */
	public double getValue(String statType, int replication) { return Double.NaN; }
}
