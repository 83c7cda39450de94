package com.fentetra.intf;

/**
 * Defines available statistic data types for gathered model statistics.  
 */
public enum StatisticType {
	
	AVERAGE("avg"),
	/**
	 * Lower-case 'stdev', unlike 'stDev' in OptStatisticType, so display strings from the two
	 * enums do not match.
	 */
	STD_DEV("stdev"),
	MINIMUM("min"),
	MAXIMUM("max"),
	COUNT("count"),
	RUN_LENGTH("runlength");
	
	/*Text Values for the enum*/
	private final String statType;
	
	/**
	 * Enum Constructor
	 */
	StatisticType(String statType) {
		this.statType = statType;
	}
	
	public String getDisplayValue() {
		return statType;
	}

}
