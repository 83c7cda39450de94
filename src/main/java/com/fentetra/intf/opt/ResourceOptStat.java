package com.fentetra.intf.opt;

/**
 * Defines available resource statistic options for use with SIMPROCOptimization objects.  
 */
public enum ResourceOptStat {
	
	/**
	 * These constants are for optimization only. SIMPROCEngine.getResourceStatistic takes the
	 * separate ResourceStat type, so the two enums are not interchangeable.
	 */
	CAPACITY( "Capacity" ),
	UNITS_IDLE( "Units Idle" ),
	UNITS_BUSY( "Units Busy" ),
	UNITS_DOWN( "Units Down" ),
	UNITS_PLANNED_DOWN( "Units Planned Down" ),
	UNITS_UNPLANNED_DOWN( "Units Unplanned Down" ),
	UNITS_RESERVED( "Units Reserved" ),
	CAPACITY_COST( "Capacity Cost" ),
	ABSORPTION_COST( "Absorption Cost" );
	
	/*Text Values for the enum*/
	private final String stat;
	
	/**
	 * Enum Constructor
	 */
	ResourceOptStat(String stat) {
		this.stat = stat;
	}
	
	public String getDisplayValue() {
		return stat;
	}

}
