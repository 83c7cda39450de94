package com.fentetra.sp.statistics;

import com.fentetra.sp.primitives.MonitorQueue;

/**
 * CONTRACT STUB (issue B writes it).
 */
public class SimTime {
	public MonitorQueue getActivityStatList() { return null; }
	public MonitorQueue getActByEntStatList() { return null; }
	public MonitorQueue getAttributeStatList() { return null; }
	public MonitorQueue getConnectorStatList() { return null; }
	public MonitorQueue getConnByEntStatList() { return null; }
	public MonitorQueue getCostStatList() { return null; }
	public MonitorQueue getEntityStatList() { return null; }
	public MonitorQueue getResByActStatList() { return null; }
	public MonitorQueue getResourceStatList() { return null; }
}
