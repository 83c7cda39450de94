package com.fentetra.intf.opt;

/**
 * Defines available process statistic options for use with SIMPROCOptimization objects.  
 */
public enum ProcessOptStat {
	
	
	NUMBER_IN( "Number Entities In Process" ),
	/**
	 * The label 'Entity Cycle Time' is shared with the activity and connector enums.
	 */
	CYCLE_TIME( "Entity Cycle Time" );
	
	/*Text Values for the enum*/
	private final String stat;
	
	/**
	 * Enum Constructor
	 */
	ProcessOptStat(String stat) {
		this.stat = stat;
	}
	
	public String getDisplayValue() {
		return stat;
	}

}
