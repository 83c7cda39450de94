package com.fentetra.sp.statistics;

/**
 * CONTRACT STUB (issue B writes it).
 */
public class StatMonitor {
	public String getOwnerName() { return null; }
}
