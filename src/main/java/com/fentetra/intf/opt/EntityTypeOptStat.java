package com.fentetra.intf.opt;

/**
 * Defines available entity type statistic options for use with SIMPROCOptimization objects.  
 */
public enum EntityTypeOptStat {
	
	CYCLE_TIME( "Cycle Time" ),
	WAIT_TIME( "Wait Time" ),
	ON_HOLD_TIME( "On Hold Time" ),
	PROCESSING_TIME( "Processing Time" ),
	TRAVEL_TIME( "Travel Time" ),
	NUMBER_IN_SYSTEM( "Number In System" ),
	/**
	 * Labels here omit 'Entities': this is 'Number Waiting' while ActivityOptStat.NUMBER_WAITING
	 * is 'Number Entities Waiting'.
	 */
	NUMBER_WAITING( "Number Waiting" ),
	NUMBER_ON_HOLD( "Number On Hold" ),
	NUMBER_PROCESSING( "Number Processing" ),
	NUMBER_TRAVELING( "Number Traveling" ),
	NUMBER_CREATED( "Number Created" ),
	NUMBER_DISPOSED( "Number Disposed" ),
	NUMBER_REMAINING( "Number Remaining" );
	
	/*Text Values for the enum*/
	private final String stat;
	
	/**
	 * Enum Constructor
	 */
	EntityTypeOptStat(String stat) {
		this.stat = stat;
	}
	
	public String getDisplayValue() {
		return stat;
	}

}
