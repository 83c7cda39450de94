package com.fentetra.intf.opt;

/**
 * Defines available activity statistic options for use with SIMPROCOptimization objects.  
 */
public enum ActivityOptStat {
	
	NUMBER_IN( "Number Entities In Activity" ),
	NUMBER_WAITING( "Number Entities Waiting" ),
	NUMBER_ON_HOLD( "Number Entities On Hold" ),
	NUMBER_PROCESSING( "Number Entities Processing" ),
	NUMBER_ACCEPTED( "Number Entities Accepted" ),
	NUMBER_RELEASED( "Number Entities Released" ),
	NUMBER_BALKED( "Number Entities Balked" ),
	CYCLE_TIME( "Entity Cycle Time" ),
	WAIT_TIME( "Entity Wait Time" ),
	ON_HOLD_TIME( "Entity On Hold Time" ),
	PROCESSING_TIME( "Entity Processing Time" );
	
	/*Text Values for the enum*/
	private final String stat;
	
	/**
	 * Enum Constructor
	 */
	ActivityOptStat(String stat) {
		this.stat = stat;
	}
	
	/**
	 * Returns the label text. Several labels, such as 'Entity Cycle Time', also appear in other
	 * opt enums, so a label alone does not identify its enum.
	 */
	public String getDisplayValue() {
		return stat;
	}

}
