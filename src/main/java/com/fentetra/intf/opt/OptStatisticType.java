package com.fentetra.intf.opt;

/**
 * Defines available statistic data types for optimization constraints.  
 */
public enum OptStatisticType {
	
	AVERAGE( "avg" ),
	/**
	 * Mixed-case 'stDev', unlike 'stdev' in StatisticType; there is also no COUNT or RUN_LENGTH
	 * here.
	 */
	STD_DEV( "stDev" ),
	MINIMUM( "min" ),
	MAXIMUM( "max" );
	
	/*Text Values for the enum*/
	private final String statType;
	
	/**
	 * Enum Constructor
	 */
	OptStatisticType(String statType) {
		this.statType = statType;
	}
	
	public String getDisplayValue() {
		return statType;
	}

}
