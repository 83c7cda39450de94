package com.fentetra.intf.opt;

/**
 * Defines available connector statistic options for use with SIMPROCOptimization objects.  
 */
public enum ConnectorOptStat {
	
	NUMBER_TRAVELING( "Number Entities Traveling" ),
	/**
	 * Same label as CYCLE_TIME in ActivityOptStat and ProcessOptStat.
	 */
	CYCLE_TIME( "Entity Cycle Time" );
	
	/*Text Values for the enum*/
	private final String stat;
	
	/**
	 * Enum Constructor
	 */
	ConnectorOptStat(String stat) {
		this.stat = stat;
	}
	
	public String getDisplayValue() {
		return stat;
	}

}
