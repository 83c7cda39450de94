package com.fentetra.sp.primitives;

import com.fentetra.sp.statistics.StatMonitor;

import java.util.LinkedHashMap;

/**
 * The statistics monitors of one kind, by key.
 */
public class MonitorQueue extends LinkedHashMap<String, StatMonitor> {
	private static final long serialVersionUID = 1L;
}
